package com.sylarex.ctrac.helper;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.sylarex.ctrac.dataset.SQLiteHandler;

/**
 * The application object: holds the one Volley request queue of the app. It must be the
 * android:name of the manifest's application, or getInstance() is null.
 */
public class AppController extends Application {

    private RequestQueue mRequestQueue;

    private static AppController mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;

        // Creates the shared database file before any other helper can, see SQLiteHandler.
        new SQLiteHandler(getApplicationContext());
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * Created on first use.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
