/*
 * Looks up an app's version string from its store page in one of two independent ways.
 * getMarketVersion parses the HTML with jsoup and reads the text of one element, while
 * getMarketVersionFast downloads the raw page and scans it for a marker. Both block on network I/O
 * and give null when the page can't be read or no version is found.
 */
package net.welvofen.vkwaiv.ui.main;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MarketVersionChecker {
    private static final String TAG = MarketVersionChecker.class.getSimpleName();
    /**
     * The store's app page; the setting vkwaiv.market.url points it elsewhere.
     */
    private static final String MARKET_URL = System.getProperty("vkwaiv.market.url", "https://play.google.com/store/apps/details?id=");

    /**
     * jsoup 으로 마켓 페이지를 읽어 버전 문자열을 구함. 실패 시 null.
     */
    public static String getMarketVersion(String packageName) {
        Log.d(TAG, "getMarketVersion, packageName: " + packageName);

        try {
            Document doc = Jsoup.connect(MARKET_URL + packageName).get();
            Elements rows = doc.select(".htlgb");

            // eq(7) holds only the eighth match, or nothing when fewer than eight matched, so this
            // loop either returns that element's trimmed text at once or falls through to the null
            // return.
            for (Element row : rows.eq(7)){
                return row.text().trim();
            }
        } catch (IOException e) {
            Log.e(TAG, "getMarketVersion, exception", e);
        }

        Log.d(TAG, "getMarketVersion, return null!");
        return null;
    }

    /**
     * 마켓 페이지 HTML 에서 softwareVersion 값을 직접 찾아 버전 문자열을 구함.
     */
    public static String getMarketVersionFast(String packageName) {
        // Starts empty, so a non-200 response skips reading, leaves nothing to search, and the
        // method returns null.
        String pageString = "";

        try {
            String url = MARKET_URL + packageName;
            URL obj = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) obj.openConnection();

            if (conn == null) {
                return null;
            }

            // Only the connect timeout is set here; reading the body has no timeout of its own.
            conn.setConnectTimeout(5000);
            conn.setUseCaches(false);
            conn.setDoOutput(false);

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) { // 연결 응답을 확인한다.
                try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    String line;

                    while ((line = br.readLine()) != null) {
                        // Lines are joined without their line breaks, so the marker search below
                        // runs over one continuous string.
                        pageString += line;
                    }
                }
            }

            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        String version = null;
        String findString = "softwareVersion\">";
        int startIndex = pageString.indexOf(findString);

        if (startIndex != -1) {
            startIndex += findString.length();
            // The window ends 100 characters past the marker, or at the end of the page. Example:
            // for softwareVersion"> 1.2.3 </div> the window starts at the space and the first < is
            // at index 7, so the result is "1.2.3". If no < appears inside the window, version
            // stays null.
            String endString = pageString.substring(startIndex, Math.min(startIndex + 100, pageString.length())); // 100 자고.
            int endIndex = endString.indexOf("<");
            version = endIndex == -1 ? null : endString.substring(0, endIndex).trim();
        }

        return version;
    }
}
