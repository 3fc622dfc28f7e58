// Stand-in for the vivo native ad SDK, which is not rebuilt here: see README.
package com.vivo.ad.nativead;

import android.view.View;

import java.util.List;

/** One native ad as plain data, filled by whoever stocks it (see VivoNativeAd.stock). */
public class NativeResponse {
    public String title;
    public String desc;
    public String iconUrl;
    public List<String> imgUrl;
    /** Width and height of the images. */
    public int[] imgDimensions = {0, 0};
    /** 1 a web page, 8 no install button, else an app. */
    public int adType;
    /** 0 not installed, 1 installed. */
    public int appStatus;
    public String adMarkUrl;
    public String adMarkText;
    public String adTag;
    /** The listener of the request that last served this ad; set by VivoNativeAd. */
    public NativeAdListener listener;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public List<String> getImgUrl() {
        return imgUrl;
    }

    public int[] getImgDimensions() {
        return imgDimensions;
    }

    public int getAdType() {
        return adType;
    }

    public int getAPPStatus() {
        return appStatus;
    }

    public String getAdMarkUrl() {
        return adMarkUrl;
    }

    public String getAdMarkText() {
        return adMarkText;
    }

    public String getAdTag() {
        return adTag;
    }

    /** A click on view or on button is reported to the listener's onClick. */
    public void registerView(View view, View button) {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(NativeResponse.this);
            }
        };
        view.setOnClickListener(click);
        if (button != null) {
            button.setOnClickListener(click);
        }
    }
}
