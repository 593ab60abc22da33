package com.eltero.data;

import android.content.Context;

import com.android.volley.toolbox.r;

public class RequestManager {

    /**
     * The first caller's context is kept for the life of the process. Later getInstance calls
     * ignore their argument.
     */
    private static RequestManager instance;
    private static Context appContext;
    private com.android.volley.j requestQueue;

    private RequestManager(Context context) {
        appContext = context;
        requestQueue = getRequestQueue();
    }

    /**
     * RequestManager holds a static reference to the ApplicationContext.
     * See {@link Context#getApplicationContext()}
     * @param context Context whose ApplicationContext is kept.
     * @return {@link RequestManager}
     */
    public static synchronized RequestManager getInstance(Context context) {
        // The application context is stored rather than the caller's, so a static field does not
        // keep an Activity alive.
        if (instance == null) instance = new RequestManager(context.getApplicationContext());
        return instance;
    }

    public synchronized com.android.volley.j getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = r.a(appContext);
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(com.android.volley.i<T> request) {
        getRequestQueue().a(request);
    }

    public <T> void addToRequestQueue(com.android.volley.i<T> request, String tag, boolean cancelExisting) {
        request.a((Object) tag);
        // This step runs before the new request is handed to the queue, so it can only reach
        // requests added earlier under the same tag.
        if(cancelExisting) getRequestQueue().a(tag);
        getRequestQueue().a(request);
    }
}
