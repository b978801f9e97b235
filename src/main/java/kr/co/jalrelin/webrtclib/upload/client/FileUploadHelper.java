/*
 * Builds a Retrofit instance with fixed timeouts for each upload, on top of the shared OkHttp
 * builder from RetroBase. It also turns a content Uri into a File and applies the upload size
 * limit. FileUploader.upload calls createRetrofit once per upload.
 */
package kr.co.jalrelin.webrtclib.upload.client;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.concurrent.TimeUnit;

import kr.co.jalrelin.lib.common.rest.base.RetroBase;
import kr.co.jalrelin.lib.common.util.FileUtil;
import kr.co.jalrelin.lib.common.util.LogUtil;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FileUploadHelper {
    private static final String logTag = "waiv, chat, file_upload, ";

    // BODY logging would write the file body once more, sending progress 0..100 twice.
    private static final boolean verbose = false;

    /**
     * OkHttp applies the connect timeout to opening the connection and the write timeout to each
     * write, not to the whole body.
     */
    private static final long connectTimeoutSeconds         = 30;
    private static final long writeTimeoutSeconds           = 30;
    /**
     * Covers the wait for the server's reply after the body has been sent, as well as each later
     * read.
     */
    private static final long readTimeoutSeconds            = 180;

    public static Retrofit createRetrofit(String baseUrl) {
        OkHttpClient.Builder okBuilder = RetroBase.makeOkHttpClient(baseUrl, verbose);

        // Set after makeOkHttpClient, so these replace any timeouts it put on the builder.
        okBuilder.connectTimeout(connectTimeoutSeconds, TimeUnit.SECONDS);
        okBuilder.writeTimeout(writeTimeoutSeconds, TimeUnit.SECONDS);
        okBuilder.readTimeout(readTimeoutSeconds, TimeUnit.SECONDS);

        OkHttpClient okHttpClient = okBuilder.build();

        return buildRetrofit(baseUrl, okHttpClient);
    }

    private static Retrofit buildRetrofit(String baseUrl, OkHttpClient okHttpClient) {
        // Retrofit rejects a baseUrl whose path does not end in "/", so a malformed baseUrl throws
        // here.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
    }

    /**
     * Returns null when FileUtil throws, so callers must check for null.
     */
    public static File getFile(Context context, Uri fileUri) {
        File file = null;

        try {
            file = FileUtil.getFile(context, fileUri);
        } catch (Exception e) {
            LogUtil.error(logTag + "getFile, exception", e);
        }

        return file;
    }

    // returns true when the file is larger than the 20 MB upload limit
    public static boolean isFileTooLarge(File file) {
        // The long literal keeps the arithmetic in long. The limit is 20 × 1048576 = 20971520
        // bytes, and a file of exactly that size is not too large.
        final long megaByte = 1024 * 1024l;
        final long maxFileSize = 20 * megaByte;

        long fileSize = 0;

        try {
            fileSize = file.length();
        } catch (Exception e) {
            LogUtil.error(logTag + "checkUploadFileSize, exception", e);
            // When the length cannot be read, for example for a null file, the answer is false, so
            // the file is not reported as too large.
            return false;
        }

        return fileSize > maxFileSize;
    }
}
