// Stand-in for RetrofitUrlManager (me.jessyan.retrofiturlmanager), written from this app's callers (not the real library).
// with(builder) adds an interceptor that, once setGlobalDomain(url) has been called, sends every
// request to that url's scheme, host and port (path and query kept). Unset: requests go unchanged.
package me.jessyan.retrofiturlmanager;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class RetrofitUrlManager {
    private static final RetrofitUrlManager INSTANCE = new RetrofitUrlManager();

    private volatile HttpUrl globalDomain;

    private final Interceptor interceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            return chain.proceed(rewrite(chain.request()));
        }
    };

    private RetrofitUrlManager() {
    }

    public static RetrofitUrlManager getInstance() {
        return INSTANCE;
    }

    public OkHttpClient.Builder with(OkHttpClient.Builder builder) {
        return builder.addInterceptor(interceptor);
    }

    /** Base url every request is sent to, e.g. "http://127.0.0.1:8080/"; null puts requests back. */
    public void setGlobalDomain(String url) {
        if (url == null) {
            globalDomain = null;
            return;
        }
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) throw new IllegalArgumentException("not an http(s) url: " + url);
        globalDomain = parsed;
    }

    public HttpUrl getGlobalDomain() {
        return globalDomain;
    }

    private Request rewrite(Request request) {
        HttpUrl domain = globalDomain;
        if (domain == null) return request;
        HttpUrl url = request.url().newBuilder()
                .scheme(domain.scheme())
                .host(domain.host())
                .port(domain.port())
                .build();
        return request.newBuilder().url(url).build();
    }
}
