// Stand-in for the Answers content view event (not the real SDK).
package com.crashlytics.android.answers;

public class ContentViewEvent extends AnswersEvent {
    public ContentViewEvent putContentName(String name) { attributes.put("contentName", name); return this; }

    public ContentViewEvent putContentId(String id) { attributes.put("contentId", id); return this; }
}
