// Stand-in for the Answers event base (not the real SDK): the attributes an event carries.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AnswersEvent {
    final Map<String, Object> attributes = new LinkedHashMap<>();

    @Override public String toString() { return getClass().getSimpleName() + attributes; }
}
