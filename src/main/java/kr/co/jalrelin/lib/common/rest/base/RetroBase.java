/*
 * Creates a Retrofit instance with a Gson converter, running over an OkHttp client chosen by the
 * base URL's scheme. makeOkHttpClient uses an explicitly configured TLS setup for https URLs and a
 * default builder otherwise. In debug mode it also adds an interceptor that logs full bodies. The
 * constructor builds that client once, and create() then produces API service proxies from the
 * single Retrofit instance it holds.
 */
package kr.co.jalrelin.lib.common.rest.base;

import android.content.Context;
import android.text.TextUtils;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.internal.tls.OkHostnameVerifier;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetroBase {

    private Retrofit retrofit;

    public RetroBase(final Context context, final String baseUrl, final boolean isDebug) {

        // Throws NullPointerException from isHttps when baseUrl is null or empty, so the object is
        // never built without a base URL.
        OkHttpClient okHttpClient = makeOkHttpClient(baseUrl, isDebug).build();

        retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create()).baseUrl(baseUrl)
                .client(okHttpClient).build();

    }

    public static OkHttpClient.Builder makeOkHttpClient(final String baseUrl, final boolean isDebug) {

        OkHttpClient.Builder builder = null;

        // The check is a case-sensitive prefix match, so a URL beginning with uppercase "HTTPS"
        // takes the default-builder branch.
        if (isHttps(baseUrl)) {
            builder = getSecureOkHttpClient();
        } else {
            builder = new OkHttpClient.Builder();
        }

        if (isDebug) {
            // Added only in debug builds because BODY level logs headers and complete request and
            // response bodies.
            builder.addInterceptor(getHttpLoggingInterceptor());
        }

        return builder;
    }

    /**
     * Empty and null are both reported as NullPointerException, not IllegalArgumentException.
     */
    public static boolean isHttps(final String uri) throws NullPointerException {
        if (TextUtils.isEmpty(uri)) {
            throw new NullPointerException("isHttps, uri is empty!");
        }

        return uri.startsWith("https");
    }

    private static HttpLoggingInterceptor getHttpLoggingInterceptor() {

        final HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();

        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        return httpLoggingInterceptor;
    }

    public <T> T create(final Class<T> apiService) {

        if (apiService == null) {
            // Fails fast with a clear message rather than letting Retrofit fail on a null class.
            throw new RuntimeException("Api service is null!");
        }

        return retrofit.create(apiService);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // SSL 인증서를 시스템의 신뢰 인증서와 호스트 이름으로 확인하는 함수

    private static OkHttpClient.Builder getSecureOkHttpClient() {

        try {
            // Create a trust manager that validates certificate chains against the system's trusted certificates
            final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trusted CA
            // certificates.
            trustManagerFactory.init((KeyStore) null);
            // Takes the first manager and assumes it is an X509TrustManager; the cast throws if
            // the platform returns another type, which becomes the RuntimeException below.
            final X509TrustManager systemTrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            // Wrapper that forwards all three checks to the platform manager, so chains are
            // accepted or rejected exactly as the system would.
            final TrustManager[] trustCerts = new TrustManager[]{
                    new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) throws CertificateException {
                            systemTrustManager.checkClientTrusted(chain, authType);
                        }

                        @Override
                        public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) throws CertificateException {
                            systemTrustManager.checkServerTrusted(chain, authType);
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return systemTrustManager.getAcceptedIssuers();
                        }
                    }
            };

            // Install the validating trust manager
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            // A null KeyManager array means the client presents no client certificate.
            sslContext.init(null, trustCerts, new SecureRandom());
            // Create an ssl socket factory with our validating manager
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // OkHttp needs the same trust manager that the socket factory uses, so the wrapper at
            // index 0 is passed again here.
            builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustCerts[0]);
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // Delegates to OkHttp's standard verifier, which matches the host name against
                    // the certificate's subject alternative names.
                    return OkHostnameVerifier.INSTANCE.verify(hostname, session);
                }
            });

            return builder;

        } catch (Exception e) {
            // Setup failures are rethrown unchecked, so the constructor fails instead of returning
            // a client without the TLS setup.
            throw new RuntimeException(e);
        }
    }

}
