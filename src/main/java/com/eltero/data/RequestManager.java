package com.eltero.data;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.eltero.util.PreferenceStore;

public class RequestManager {

    /**
     * PreferenceStore key of a base URL (scheme, host and port, e.g. "http://127.0.0.1:8080") that
     * replaces the scheme and host of every queued request; unset, URLs go out as written.
     */
    public static final String API_BASE_URL = "api_base_url";

    /**
     * The first caller's context is kept for the life of the process. Later getInstance calls
     * ignore their argument.
     */
    private static RequestManager instance;
    private static Context appContext;
    private RequestQueue requestQueue;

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

    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(appContext, new HurlStack(url -> {
                String base = PreferenceStore.INSTANCE.getString(API_BASE_URL, "");
                return base.isEmpty() ? url : url.replaceFirst("^[a-zA-Z]+://[^/]+", base);
            }));
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    public <T> void addToRequestQueue(Request<T> request, String tag, boolean cancelExisting) {
        request.setTag(tag);
        // This step runs before the new request is handed to the queue, so it can only reach
        // requests added earlier under the same tag.
        if(cancelExisting) getRequestQueue().cancelAll(tag);
        getRequestQueue().add(request);
    }
}
