package com.norneVio;

import android.app.Activity;

import com.libVigame.VigameLog;

/**
 * The base of every ad agent that the framework loads. init keeps the activity that the ads show
 * in; each hook is called with one ADParam per ad placement.
 */
public abstract class BaseADAgent {
    protected Activity mActivity;
    private boolean initFinished;

    public boolean init(Activity activity) {
        mActivity = activity;
        ADManager.getInstance().mActivity = activity;
        return true;
    }

    /** Reports that the agent is ready for loadAdSource and the ad calls. */
    public void onInitFinish() {
        initFinished = true;
        VigameLog.i("BaseADAgent", getAgentName() + " init finished");
    }

    public boolean isInitFinished() {
        return initFinished;
    }

    public void onDestroy(Activity activity) {
    }

    public abstract String getAgentName();

    public abstract void loadAdSource(ADSourceParam adSourceParam);

    public abstract void loadSplash(ADParam adParam);

    public abstract void openSplash(ADParam adParam);

    public abstract void loadIntersitial(ADParam adParam);

    public abstract void openIntersitial(ADParam adParam);

    public abstract void closeIntersitial(ADParam adParam);

    public abstract void loadVideo(ADParam adParam);

    public abstract void openVideo(ADParam adParam);

    public abstract void closeVideo(ADParam adParam);

    public abstract void loadOfferWall(ADParam adParam);

    public abstract void openOfferWall(ADParam adParam);

    public abstract void loadBanner(ADParam adParam);

    public abstract void openBanner(ADParam adParam);

    public abstract void closeBanner(ADParam adParam);

    public abstract void loadMsg(ADParam adParam);

    public abstract void openMsg(ADParam adParam);

    public abstract void closeMsg(ADParam adParam);

    /** True when the agent handles the back key itself. */
    public abstract boolean onBackPressed();
}
