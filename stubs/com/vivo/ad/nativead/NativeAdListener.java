// Stand-in for the vivo native ad SDK, which is not rebuilt here: see README.
package com.vivo.ad.nativead;

import com.vivo.ad.model.AdError;

import java.util.List;

/** Answers one native ad request, then reports clicks on the views registered with its ads. */
public interface NativeAdListener {
    void onADLoaded(List<NativeResponse> list);

    void onNoAD(AdError adError);

    void onClick(NativeResponse nativeResponse);
}
