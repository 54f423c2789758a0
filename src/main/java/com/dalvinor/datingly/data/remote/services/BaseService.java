package com.dalvinor.datingly.data.remote.services;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class BaseService {
    /**
     * Date patterns for parsing and formatting. Received and sent forms differ, e.g. a dob of
     * 03-15-1990 is sent as 1990-03-15.
     */
    public static final String DATE_FORMAT_RECEIVED_API_MESSAGE = "yyyy-MM-dd HH:mm";
    /**
     * hh with a is a 12-hour clock, so 14:05 shows as 02:05 PM.
     */
    public static final String DATE_FORMAT_TO_SHOW_MESSAGE = "MM/dd/yyyy - hh:mm a";
    public static final String DATE_FORMAT_RECEIVED_API_DOB = "MM-dd-yyyy";
    public static final String DATE_FORMAT_TO_SEND_DOB = "yyyy-MM-dd";
    public static final String DATE_FORMAT_RECEIVED_API_VIP_END_TIME = "MM-dd-yyyy";
    public static final String DATE_FORMAT_TO_SEND_VIP_END_TIME = "MM-dd-yyyy";
    public static final String DATE_FORMAT_RECEIVED_API_FREE_TRIAL = "MM-dd-yyyy";
    public static final String DATE_FORMAT_TO_SEND_API = "yyyy/MM/dd";
    public static final String DATE_FORMAT_APP = "MM/dd/yyyy";

    /**
     * Base URLs must end with a slash for Retrofit to resolve relative endpoint paths.
     */
    protected static String sAPI_URL = "https://control.backend.example/api/v1/";
    protected static String sDEVELOPMENT_API_URL = "https://staging.backend.example/api/v1/";

    // Adapter for rest
    protected static Retrofit sRestAdapter;

    // Gets the instance of rest adapter
    public static Retrofit getsRestAdapter() {
        // Null until createService has run at least once.
        return sRestAdapter;
    }

    /**
     * Creates a methods service for the given class with a retrofit instance
     *
     * @param serviceClass - class to create the method implementation
     * @return service interface instance
     */
    public static <S> S createService(Class<S> serviceClass) {
        // Creates a new http interceptor
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // Logs request and response lines only: bodies and headers carry passwords, tokens and
        // personal data
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Sets a new okhttp client before creating the retrofit instance
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(interceptor);

        // Connect and read waits are capped at 30 seconds each; a slower server fails the call.
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);

        // Creates a new retrofit adapter instance
        sRestAdapter = new Retrofit.Builder()
                .baseUrl(url)
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        // Every call builds a new client and replaces the shared adapter, so getsRestAdapter
        // returns the latest one.
        return sRestAdapter.create(serviceClass);
    }

    /**
     * The system property datingly.api.url when set, else sAPI_URL; read once at class
     * initialization. It must end with a slash.
     */
    public static final String url = System.getProperty("datingly.api.url", sAPI_URL);
}
