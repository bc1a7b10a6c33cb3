package com.galleren.apihelp;

import android.os.Handler;
import android.os.Looper;

import com.galleren.R;
import com.galleren.utilities.SchoolApplication;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for ApiConfig, on the API_SERVER_URL setting. That setting is a full endpoint ending
 * with '?' (for example http://host/api.php?); its folder is the base URL, so ApiConfig's
 * relative "json.api?" goes to the same server as every other call. Callbacks run on the main
 * thread, as Retrofit does on a device.
 */
public class AppConfig {

    public static Retrofit getRetrofit() {
        String url = SchoolApplication.getContext().getResources().getString(R.string.API_SERVER_URL);
        int query = url.indexOf('?');
        if (query >= 0) {
            url = url.substring(0, query);
        }
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        String baseUrl = pathStart < 0 ? url + "/" : url.substring(0, url.lastIndexOf('/') + 1);
        final Handler mainThread = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .callbackExecutor(mainThread::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
