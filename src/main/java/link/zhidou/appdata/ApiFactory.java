/*
 * Builds and caches Retrofit service implementations for the app's HTTP APIs. The public create
 * looks up a proxy per interface class in sApis. On a miss it gets a Retrofit per base URL from
 * the private create, which wires Gson conversion, RxJava2 call adapting and an OkHttpClient from
 * getOkHttpClient. Both caches check, lock, then check again before building.
 */
package link.zhidou.appdata;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class ApiFactory {
    private static final Map<String, Retrofit> sRetrofits = new HashMap<>();
    /**
     * Keyed by interface class alone, so once cls is cached, later calls return the same proxy
     * whatever baseUrl or timeout they pass.
     */
    private static final Map<Class, Object> sApis = new HashMap<>();

    public static void clear() {
        sRetrofits.clear();
        sApis.clear();
    }

    public static <T> T create(String baseUrl, Class<T> cls) {
        // The default of 5000 ms applies to the connect, write and read timeouts alike.
        return create(baseUrl, cls, 5000L);
    }

    public static OkHttpClient getOkHttpClient(long timeout) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // A timeout of zero or below leaves OkHttp's own default timeouts in place.
        if (timeout > 0) {
            builder.connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS);
        }

        return builder.build();
    }

    public static <T> T create(String baseUrl, Class<T> cls, long timeout) {
        Object api = sApis.get(cls);
        if (api == null) {
            synchronized (sApis) {
                api = sApis.get(cls);
                if (api == null) {
                    api = create(baseUrl, timeout).create(cls);
                    sApis.put(cls, api);
                }
            }
        }
        return (T) api;
    }

    private static Retrofit create(String baseUrl, long timeout) {
        // A new client is built on every call, but it is used only when no Retrofit exists yet for
        // baseUrl.
        OkHttpClient okHttpClient = getOkHttpClient(timeout);
        Retrofit retrofit = sRetrofits.get(baseUrl);
        if (retrofit == null) {
            synchronized (sRetrofits) {
                retrofit = sRetrofits.get(baseUrl);
                if (retrofit == null) {
                    retrofit = new Retrofit.Builder().baseUrl(baseUrl)
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .client(okHttpClient)
                            .build();
                    sRetrofits.put(baseUrl, retrofit);
                }
            }
        }
        return retrofit;
    }
}
