// Stand-in for the Crashlytics core kit (not the real SDK): holds whether reporting is disabled.
package com.crashlytics.android.core;

public class CrashlyticsCore {
    private final boolean disabled;

    CrashlyticsCore(boolean disabled) { this.disabled = disabled; }

    @Override public String toString() { return "CrashlyticsCore(disabled=" + disabled + ")"; }

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean disabled) { this.disabled = disabled; return this; }

        public CrashlyticsCore build() { return new CrashlyticsCore(disabled); }
    }
}
