package com.norneVio.VivoUtils;

import android.app.Activity;

/**
 * Shared state of the vivo agents. Nothing here sets isInited: VivoNativeAgent inits the SDK
 * itself.
 */
public class VivoADAPI {
    private static final VivoADAPI instance = new VivoADAPI();

    private boolean inited;

    public static VivoADAPI getInstance() {
        return instance;
    }

    public boolean isInited() {
        return inited;
    }

    public int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }
}
