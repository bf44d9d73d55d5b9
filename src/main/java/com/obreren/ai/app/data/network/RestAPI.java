/*
 * Builds and holds the one Retrofit client behind ApiService. Each call passes through three
 * interceptors in the order they are added. The first moves sync uploads to a separate host, the
 * second reports network failures and non-2xx codes to analytics and treats 401 or 403 as a lost
 * session, and the third stamps the language, bearer-token and fixed headers. On a 401 the
 * authenticator retries with a freshly read token, up to a limit. The Retrofit instance and the
 * ApiService proxy are built lazily on first use and then reused.
 */
package com.obreren.ai.app.data.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rallero.ble.BleMasterManager;
import com.umeng.analytics.MobclickAgent;
import com.obreren.ai.app.App;
import com.obreren.ai.app.Constants;
import com.obreren.ai.app.ui.login.LoginActivity;
import com.obreren.ai.app.util.LocaleUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

public class RestAPI {

    /**
     * Retrofit rejects a base URL whose path does not end in a slash, so an override must keep the
     * trailing slash. SYNC_FILE_V2_HOST takes its host from this value only when the property is
     * set, and HttpUrl.get throws on a malformed value, which fails class initialization.
     */
    private final static String API_URL = System.getProperty("recorder.api.url", "https://recorder.example/api/");

    /** With the API address set, uploads go to the same host. */
    private final static String SYNC_FILE_V2_HOST = System.getProperty("recorder.api.url") == null
            ? "upload.recorder.example" : HttpUrl.get(API_URL).host();

    /**
     * The server's SM2 public key, a setting read beside the API address; without it the key the
     * caller gives stays.
     */
    public static String sm2PublicKey(String given) {
        return System.getProperty("recorder.sm2.publicKey", given);
    }

    /**
     * Date fields in both directions use this pattern with no zone, so they are read and written
     * in the device's default time zone.
     */
    private static final Gson GSON = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .create();

    private static final int DISK_CACHE_SIZE = 20 * 1024 * 1024; // 20MB

    private ApiService apiService;

    private Retrofit retrofit;

    public static RestAPI getInstance() {
        return RestAPI.InstanceHolder.INSTANCE;
    }

    private Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = createRetrofit(API_URL);
        }
        return retrofit;
    }

    private Retrofit createRetrofit(String baseUrl) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(60L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .cache(getCache())
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    HttpUrl url = request.url();
                    HttpUrl newUrl = null;
                    // The labeled block lets a matching rule break out early. Only the syncFileV2
                    // path matches, and it swaps just the host, keeping the scheme, port, path and
                    // query.
                    encodedPath:
                    {
                        if (url.encodedPath().contains("point-operation/file-s3/syncFileV2")) {
                            newUrl = url.newBuilder().host(SYNC_FILE_V2_HOST).build();
                            break encodedPath;
                        }
                    }
                    if (newUrl != null) {
                        request = request.newBuilder().url(newUrl).build();
                    }
                    return chain.proceed(request);
                })
                .addInterceptor(chain -> {
                    Response response;
                    // An IOException such as a timeout or lost connection is reported with the
                    // path and exception class name, then rethrown, so the caller's Single or Call
                    // still fails.
                    try {
                        response = chain.proceed(chain.request());
                    } catch (IOException e) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("url", chain.request().url().encodedPath());
                        map.put("error", e.getClass().getSimpleName());
                        MobclickAgent.onEventObject(App.getInstance(), "app_global_load_fail", map);
                        throw e;
                    }
                    // Application interceptors sit above OkHttp's retry and authenticator logic,
                    // so this one sees only the final response, after any authenticator retries. A
                    // 401 or 403 here clears the session, and it also falls through to the failure
                    // report below.
                    if (response.code() == 401
                            || response.code() == 403) {
                        handleUnauthorized();
                    }
                    if (!response.isSuccessful()) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("url", chain.request().url().encodedPath());
                        map.put("code", String.valueOf(response.code()));
                        MobclickAgent.onEventObject(App.getInstance(), "app_global_request_fail", map);
                    }
                    return response;
                })
                .addInterceptor(chain -> {
                    // header() replaces any same-named value. Because Accept-Encoding is set by
                    // hand to identity, OkHttp neither requests nor unpacks gzip on its own.
                    Request request = chain.request();
                    request = request.newBuilder()
                            .header("Accept-Language", LocaleUtils.getAcceptLanguage())
                            .header("point-auth", "Bearer " + getAccessToken())
                            .header("Accept-Encoding", "identity")
                            .header("User-Agent", "Android")
                            .build();
                    return chain.proceed(request);
                })
                .authenticator((route, response) -> {
                    // responseCount counts this response and all prior ones. The first 401 counts
                    // 1 and the retry's 401 counts 2, so the third 401 returns null and the call
                    // ends with that response.
                    if (responseCount(response) >= 3) {
                        return null;
                    }
                    // Authenticator retries do not run back through the application interceptors,
                    // so every header is rebuilt here, rereading the token in case it has changed.
                    return response.request().newBuilder()
                            .header("Accept-Language", LocaleUtils.getAcceptLanguage())
                            .header("point-auth", "Bearer " + getAccessToken())
                            .header("Accept-Encoding", "identity")
                            .header("User-Agent", "Android")
                            .build();
                });
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(GSON))
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .client(builder.build())
                .build();
    }

    private static Response selectLoggingInterceptor(HttpLoggingInterceptor loggingInterceptor, HttpLoggingInterceptor defaultLoggingInterceptor, Interceptor.Chain chain) throws IOException {

        HttpUrl uri = chain.request().url();
        if (uri.encodedPath().contains("syncFileV2")
                || uri.encodedPath().contains("uploadFile")
                || uri.encodedPath().contains("getAudioLanguage")) {
            return loggingInterceptor.intercept(chain);
        } else {
            return defaultLoggingInterceptor.intercept(chain);
        }
    }

    private static int responseCount(Response response) {
        int result = 1;
        while ((response = response.priorResponse()) != null) {
            result++;
        }
        return result;
    }

    /**
     * OkHttp accepts a null cache, so if the directory cannot be used, the client runs without
     * caching.
     */
    private static Cache getCache() {
        try {
            return new Cache(Constants.HTTP_DIR, DISK_CACHE_SIZE);
        } catch (Exception e) {
            Timber.e(e, "Unable to install disk cache.");
        }
        return null;
    }

    private String getAccessToken() {
        return App.getInstance().getDataStoreManager().getAccessToken();
    }

    public ApiService apiService() {
        if (apiService == null) {
            apiService = getRetrofit().create(ApiService.class);
        }
        return apiService;
    }

    /**
     * Clears the stored user first. If the login screen is already current, it stops there, so
     * repeated 401s do not stack new login screens; otherwise it clears the BLE manager and starts
     * LoginActivity from the application context.
     */
    private void handleUnauthorized() {
        App.getInstance().getDataStoreManager().saveUser(null).subscribe();
        if (App.getInstance().getCurrentActivity() instanceof LoginActivity) {
            return;
        }
        BleMasterManager.getInstance().clear();
        LoginActivity.start(App.getInstance());
    }

    /**
     * The JVM initializes this holder on the first getInstance call, which creates exactly one
     * RestAPI without explicit locking.
     */
    private static final class InstanceHolder {
        private static final RestAPI INSTANCE = new RestAPI();
    }
}
