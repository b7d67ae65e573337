package app.welnotra.WebServices;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import app.welnotra.Utils.MyTools;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Webservice {
    public static final String HEADER_CACHE_CONTROL = "Cache-Control";
    public static final String HEADER_PRAGMA = "Pragma";
    // Hold a reference to the current instance of Webservice
    private static Webservice instance = null;
    /**
     * Used only while offline. max-age 0 with max-stale 365 days lets the cache answer with any
     * stored response up to a year old.
     */
    private static final Interceptor REWRITE_CACHE_CONTROL_INTERCEPTOR = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            CacheControl cacheControl = new CacheControl.Builder()
                    .maxAge(0, TimeUnit.SECONDS)
                    .maxStale(365, TimeUnit.DAYS)
                    .build();

            Request request = chain.request().newBuilder()
                    .cacheControl(cacheControl)
                    .build();

            Response originalResponse = chain.proceed(request);
            // Callers see max-age=50000 seconds, about 13.9 hours, whatever the stored response
            // said.
            return originalResponse.newBuilder()
                    .removeHeader(HEADER_PRAGMA)
                    .removeHeader(HEADER_CACHE_CONTROL)
                    .header(HEADER_CACHE_CONTROL, String.format(Locale.ENGLISH, "max-age=%d", 50000))
                    .build();
        }
    };
    private Api api;
    /**
     * Tag used on log messages.
     */
    public static final String TAG = "RetrofitManager";

    private Retrofit mCachedRetrofit;
    private Cache mCache;

    /**
     * Initializes retrofit and OkHttp.
     */
    public Webservice(Context context) {

        // Cache
        File cacheDir = new File(context.getCacheDir(), "responses");
        int cacheSize = 10485760; // 10 MB
        Cache cache = new Cache(cacheDir, cacheSize);

        // The connect, read and write timeouts are 300 seconds each, so a stalled call can wait
        // five minutes per phase.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(300, TimeUnit.SECONDS)
                .readTimeout(300, TimeUnit.SECONDS)
                .writeTimeout(300, TimeUnit.SECONDS)
                .cache(cache);


        // Logs: whole requests and replies in a debuggable build only
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BODY copies whole request and response bodies into the log. Release builds log nothing.
        logging.setLevel((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        // Added before the offline interceptor, so it logs the request as built, before any
        // cache-control rewrite.
        builder.addInterceptor(logging);

        // Offline, checked at each request: serve cached responses even when stale
        final Context appContext = context.getApplicationContext();
        // Holds the application context, so the long-lived client keeps no activity alive. Online,
        // the request passes unchanged and the server's cache headers apply.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                if(!MyTools.haveNetworkConnection(appContext)) {
                    return REWRITE_CACHE_CONTROL_INTERCEPTOR.intercept(chain);
                }
                return chain.proceed(chain.request());
            }
        });


        // Build Retrofit
        Gson gson = new GsonBuilder().setLenient().create();

        // Lenient Gson accepts loosely formed JSON instead of failing the parse.
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(URrls.MAIN_URL)
                .client(builder.build())
                .build();
        api = retrofit.create(Api.class);
    }

    /**
     * Access point to call all of the rest api's methods.
     * <p/>
     * Returns a new instance if it isn't already running or returns the current running instance
     *
     * @return - the shared Webservice
     */
    public static Webservice getInstance(Context context) {
        // This check is unsynchronized, so two threads arriving first at once can each build an
        // instance. Only the first context is used; later ones are ignored.
        if (instance == null) {
            instance = new Webservice(context);
        }

        return instance;
    }

    public Api getApi() {
        return this.api;
    }

    /**
     * Starts a new activity
     *
     * @param context         - context calling the method
     * @param activityToStart - the new activity to be started
     */
    public static void startActivity(Context context, Class<?> activityToStart) {
        // No FLAG_ACTIVITY_NEW_TASK is added, so context should be an Activity.
        context.startActivity(new Intent(context, activityToStart));
    }


}
