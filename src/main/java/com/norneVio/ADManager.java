package com.norneVio;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.libVigame.VigameLog;

import java.util.HashMap;

/**
 * Shows the agents' ad views over the game, in the activity that the agents were inited with,
 * one view a key, and logs the statistics that the agents report.
 */
public class ADManager {
    private static final String TAG = "ADManager";
    private static final ADManager instance = new ADManager();

    Activity mActivity;
    private final HashMap<String, View> views = new HashMap<>();

    public static ADManager getInstance() {
        return instance;
    }

    /** The activity that the ads show in. */
    public Activity getActivity() {
        return mActivity;
    }

    /** Statistics: type 0 load, 1 open, 2 click; result 1 success, 0 fail. */
    public void onADTJ(ADParam adParam, int type, int result) {
        VigameLog.i(TAG, "onADTJ id=" + adParam.getId() + " code=" + adParam.getCode() + " type=" + type + " result=" + result);
    }

    /** Lays the view as a strip along the bottom of the game. */
    public void addView(String key, View view) {
        addView(key, view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void addView(String key, View view, ViewGroup.LayoutParams params) {
        closeAd(key);
        mActivity.addContentView(view, params);
        views.put(key, view);
    }

    /** Shows an interstitial in the middle of the game, under the key "plaque". */
    public void addPlaque(View view, ADParam adParam, FrameLayout.LayoutParams params) {
        params.gravity = Gravity.CENTER;
        addView("plaque", view, params);
    }

    /** The view shown under key, or null. */
    public View getView(String key) {
        return views.get(key);
    }

    public void closeAd(String key) {
        View view = views.remove(key);
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
