// Stand-in for Answers analytics (not the real SDK): logs the events it is given.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() { return INSTANCE; }

    /**
     * Only logs; real Answers sends events to its service.
     */
    public void logContentView(ContentViewEvent event) { Log.d("Answers", "logContentView " + event); }

    public void logLogin(LoginEvent event) { Log.d("Answers", "logLogin " + event); }

    public void logCustom(CustomEvent event) { Log.d("Answers", "logCustom " + event); }
}
