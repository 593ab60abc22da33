// Stand-in for Crashlytics crash reporting (not the real SDK): a kit that only carries its core.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {
    private final CrashlyticsCore core;

    Crashlytics(CrashlyticsCore core) { this.core = core; }

    @Override public String toString() { return "Crashlytics(" + core + ")"; }

    public static class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) { this.core = core; return this; }

        public Crashlytics build() { return new Crashlytics(core); }
    }
}
