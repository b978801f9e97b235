/*
 * Builds a Retrofit instance for one base URL on a fresh OkHttp client. The client comes from
 * RetroBase and gets fixed connect, write and read timeouts.
 */
package kr.co.jalrelin.webrtclib.network.retrofit;

import java.util.concurrent.TimeUnit;

import kr.co.jalrelin.lib.common.rest.base.RetroBase;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitFactory {
    private static final String logPrefix = "waiv, call message, file_upload, ";

    private static final boolean debugEnabled = false;

    private static final long connectTimeoutSeconds = 30;

    private static final long writeTimeoutSeconds = 30;

    /**
     * 60 * 3 = 180 seconds, the wait for the server's reply after the body is sent.
     */
    private static final long readTimeoutSeconds = 60 * 3;

    /**
     * Retrofit.Builder rejects a base URL whose path does not end in "/", and upload() does not
     * catch that exception.
     */
    public static Retrofit create(String baseUrl) {
        // okhttp builder
        OkHttpClient.Builder okHttpBuilder = RetroBase.makeOkHttpClient(baseUrl, debugEnabled);
        okHttpBuilder.connectTimeout(connectTimeoutSeconds, TimeUnit.SECONDS);
        okHttpBuilder.writeTimeout(writeTimeoutSeconds, TimeUnit.SECONDS);
        okHttpBuilder.readTimeout(readTimeoutSeconds, TimeUnit.SECONDS);

        OkHttpClient okHttpClient = okHttpBuilder.build();

        return createRetrofit(baseUrl, okHttpClient);
    }

    private static Retrofit createRetrofit(String baseUrl, OkHttpClient okHttpClient) {
        // Gson is registered, but ResponseBody results use Retrofit's built-in converter.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
    }

}
