// Stand-in for the vivo native ad SDK, which is not rebuilt here: see README.
package com.vivo.mobilead.nativead;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.manager.VivoAdManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * One native ad request. It serves the ads stocked for its position id, since no ad server is
 * reached here, and answers on the main thread.
 */
public class VivoNativeAd {
    private static final HashMap<String, List<NativeResponse>> stocked = new HashMap<>();

    private final NativeAdParams params;
    private final NativeAdListener listener;

    public VivoNativeAd(Activity activity, NativeAdParams params, NativeAdListener listener) {
        this.params = params;
        this.listener = listener;
    }

    /** Stocks the ads that requests for positionId are served; none clears them. */
    public static void stock(String positionId, NativeResponse... responses) {
        stocked.put(positionId, Arrays.asList(responses));
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<NativeResponse> responses = stocked.get(params.positionId);
                if (VivoAdManager.getInstance().getAppId() == null) {
                    listener.onNoAD(new AdError(402, "SDK not inited"));
                } else if (responses == null || responses.isEmpty()) {
                    listener.onNoAD(new AdError(404, "no ad for position " + params.positionId));
                } else {
                    for (NativeResponse response : responses) {
                        response.listener = listener;
                    }
                    listener.onADLoaded(new ArrayList<>(responses));
                }
            }
        });
    }
}
