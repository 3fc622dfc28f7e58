// Stand-in for the vivo native ad SDK, which is not rebuilt here: see README.
package com.vivo.mobilead.manager;

import android.app.Application;

/** The SDK's set-up: records the app id that ads are requested for. */
public class VivoAdManager {
    private static final VivoAdManager instance = new VivoAdManager();

    private String appId;

    public static VivoAdManager getInstance() {
        return instance;
    }

    public void init(Application application, String appId) {
        this.appId = appId;
    }

    /** The app id given to init, or null before it. */
    public String getAppId() {
        return appId;
    }
}
