/*
 * Builds one Retrofit Api for the CDN and one for direct calls the first time each is requested,
 * and keeps each in a static field for reuse. Both use the same timeouts, 5 MiB cache limit and a
 * Jackson converter that ignores unknown JSON fields. Each has its own OkHttp client, cache
 * directory and base URL, taken from a system property or a built-in default. A shared Picasso
 * instance is built in the same lazy way.
 */
package com.evrotia.goscreenlock.theme.golockercutetheme.net;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evrotia.goscreenlock.theme.golockercutetheme.BasicApplication;
import com.squareup.okhttp.HttpResponseCache;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.JacksonConverter;

public class NetService {
    private static Api directApi;
    private static Api cdnApi;
    
    private static final int CONNECT_TIMEOUT_MILLIS = 9 * 1000; // 9s
    private static final int READ_TIMEOUT_MILLIS = 5 * 1000; // 5s

    private static HttpResponseCache directRetrofitCache;
    private static HttpResponseCache cdnRetrofitCache;

    private static final int RETROFIT_CACHE_SIZE = 5 * 1024 * 1024; // 5 MiB

    private static final String RETROFIT_CACHE_DIR = "retrofit-cache";

    public static Api getRestApi(String what) {

        // Only the exact string "cdn" selects the CDN client. Any other value, such as the
        // "direct" passed when registering for push, falls through to the direct client, and a
        // null argument throws NullPointerException.
        if (what.equals("cdn")) {

            if (cdnApi == null) {

                final ObjectMapper mapper = new ObjectMapper();
                // Turning this off lets responses carry fields that the response classes do not
                // declare without failing deserialization.
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                final OkHttpClient okHttpclient = new OkHttpClient();
                // Connection setup may take up to 9,000 ms, but each read gives up after 5,000 ms.
                okHttpclient.setConnectTimeout(CONNECT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
                okHttpclient.setReadTimeout(READ_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
                try {
                    // The CDN and direct clients open separate HttpResponseCache objects, each on
                    // its own directory, because a cache owns its directory. Each has a 5 MiB limit
                    // (5 * 1024 * 1024 = 5,242,880 bytes).
                    final File cacheDir = new File(BasicApplication.getContext().getCacheDir(),
                            RETROFIT_CACHE_DIR);
                    if (!cacheDir.exists()) {
                        cacheDir.mkdirs();
                    }
                    // If creating the cache throws IOException, the exception is only printed and
                    // the client goes on without a response cache, so requests still run,
                    // uncached.
                    cdnRetrofitCache = new HttpResponseCache(cacheDir, RETROFIT_CACHE_SIZE);
                    okHttpclient.setResponseCache(cdnRetrofitCache);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }

                RestAdapter restAdapter = new RestAdapter.Builder()
                        .setServer(System.getProperty("theme.cdn", "https://themecdn.example"))
                        .setConverter(new JacksonConverter(mapper))
                        .setClient(new OkClient(okHttpclient)).build();

                restAdapter.setLogLevel(RestAdapter.LogLevel.NONE);

                // Assigning the field here means later calls skip all the setup above and return
                // this same instance.
                cdnApi = restAdapter.create(Api.class);
                
            }
            
            return cdnApi;

        } else {
            // Direct Call to our API

            if (directApi == null) {

                final ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                final OkHttpClient okHttpclient = new OkHttpClient();
                okHttpclient.setConnectTimeout(CONNECT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
                okHttpclient.setReadTimeout(READ_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
                try {
                    final File cacheDir = new File(BasicApplication.getContext().getCacheDir(),
                            RETROFIT_CACHE_DIR + "-direct");
                    if (!cacheDir.exists()) {
                        cacheDir.mkdirs();
                    }
                    directRetrofitCache = new HttpResponseCache(cacheDir, RETROFIT_CACHE_SIZE);
                    okHttpclient.setResponseCache(directRetrofitCache);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }

                RestAdapter restAdapter = new RestAdapter.Builder()
                        .setServer(System.getProperty("theme.api", "https://api.example/"))
                        .setConverter(new JacksonConverter(mapper))
                        .setClient(new OkClient(okHttpclient)).build();

                restAdapter.setLogLevel(RestAdapter.LogLevel.NONE);

                directApi = restAdapter.create(Api.class);
            }
            
            return directApi;
        }

    }

    private static Picasso sPicasso;

    /**
     * Created once on the application context with debugging turned off, then returned on every
     * later call.
     */
    public static Picasso getPicasso() {
        if (sPicasso == null) {
            sPicasso = new Picasso.Builder(BasicApplication.getContext()).debugging(false).build();
        }
        return sPicasso;
    }
}
