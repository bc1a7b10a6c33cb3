package com.galleren.utilities;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

/**
 * Application class is created first when the app is launched, useful for
 * initializing global variables, data Below class is simple class to set if
 * logs are enable or not
 */
public class SchoolApplication extends MultiDexApplication {

    public static final String TAG = "SchoolApplication";

    /**
     * A singleton instance of the application class for easy access in other
     * places
     */
    public static SchoolApplication mInstance;
    private static Context mContext;
    private static RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();

        // Set flag to enable/disable logs
        mContext = getApplicationContext();
        // Logging is turned off at each start, before anything else runs.
        SchoolPreferences.setLog(mContext, false);

        // initialize the singleton
        mInstance = this;
    }

    /**
     * @return application context
     */
    public static Context getContext() {
        return mContext;
    }

    /**
     * @return SchoolApplication singleton instance
     */
    public static synchronized SchoolApplication getInstance() {
        return mInstance;
    }

    /**
     * One Volley queue for the app: a queue made for each request starts worker threads that
     * never stop.
     */
    public static synchronized RequestQueue getRequestQueue(Context c) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(c.getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Must run before the base context is attached so that classes in secondary dex files can
        // be loaded.
        MultiDex.install(this);
        super.attachBaseContext(base);
    }
}
