package com.norneVio.VivoNativeAD;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.libVigame.VigameLog;
import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.vivo.ad.nativead.NativeResponse;

/**
 * A native splash ad: the response's picture full-screen over the game, with its title and a
 * skip control. A click on the ad reaches the response's listener.
 */
public class VivoNativeSplash {
    private static final String TAG = "VivoNativeSplash";
    private static final String KEY = "splash";

    /** True while a splash is shown. */
    public static boolean isAdOpen;

    private ADParam mAdParam;

    public void openSplash(ADParam adParam, NativeResponse response, Bitmap bitmap) {
        mAdParam = adParam;
        Activity activity = ADManager.getInstance().getActivity();
        FrameLayout splashView = new FrameLayout(activity);
        splashView.setBackgroundColor(Color.BLACK);

        ImageView picture = new ImageView(activity);
        picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        picture.setImageBitmap(bitmap);
        splashView.addView(picture, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        TextView title = label(activity, response.getTitle());
        splashView.addView(title, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        TextView skip = label(activity, "跳过");
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAD(true);
            }
        });
        splashView.addView(skip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        response.registerView(splashView, null);
        ADManager.getInstance().addView(KEY, splashView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        isAdOpen = true;
        adParam.openSuccess();
        ADManager.getInstance().onADTJ(adParam, 1, 1);
    }

    /** White text on a dark band, readable over the picture. */
    private static TextView label(Activity activity, String text) {
        TextView label = new TextView(activity);
        label.setText(text);
        label.setTextColor(Color.WHITE);
        label.setBackgroundColor(0x99000000);
        label.setPadding(30, 20, 30, 20);
        return label;
    }

    /** Removes the splash; skipped tells a skip from a click on the ad. */
    public void closeAD(boolean skipped) {
        VigameLog.i(TAG, "closeAD skipped=" + skipped);
        ADManager.getInstance().closeAd(KEY);
        isAdOpen = false;
        mAdParam.setStatusClosed();
    }
}
