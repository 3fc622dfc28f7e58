package com.norneVio;

/**
 * One ad source's settings: the app id registered with the ad SDK.
 */
public class ADSourceParam {
    private final String appId;

    public ADSourceParam(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
