/*
 * Adapts a native ad SDK to the BaseADAgent contract for four formats: splash, interstitial
 * (plaque), banner and message ads. Every ad request builds NativeAdParams from adParam.getCode(),
 * creates a VivoNativeAd with an inline listener and calls loadAd. The listener uses the first
 * NativeResponse, fetches a picture through NormalLoadPictrue and fills an inflated layout.
 * Splash, interstitial and message loads report success only after that picture arrives, and they
 * cache the result in SparseArrays keyed by the ADParam id. The matching open method takes the
 * cached item from there and hands the view to ADManager, so a load must finish before its open
 * can succeed.
 */
package com.norneVio.ADAgents;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.androidquery.AQuery;
import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;
import com.norneVio.BaseADAgent;
import com.norneVio.Vivo.R;
import com.norneVio.VivoNativeAD.VivoNativeSplash;
import com.norneVio.VivoUtils.PermissionUtil;
import com.norneVio.VivoUtils.VivoADAPI;
import com.norneVio.utils.NormalLoadPictrue;
import com.libVigame.VigameLog;
import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.nativead.NativeAdParams;
import com.vivo.mobilead.nativead.VivoNativeAd;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class VivoNativeAgent extends BaseADAgent {
    private static final String TAG = "VivoNativeAgent";

    /**
     * The three splash maps are filled together once the icon bitmap has loaded, and emptied
     * together by openSplash, so an id has entries only between a finished load and its open.
     */
    private SparseArray<NativeResponse> mSplashAdMap = new SparseArray<>();
    private SparseArray<Bitmap> mSplashAdPicMap = new SparseArray<>();
    private SparseArray<VivoNativeSplash> mSplashViewMap = new SparseArray<>();
    /**
     * Cleared by the first loadIntersitial call, so only that first call waits 5 seconds before
     * requesting.
     */
    private boolean isFirstTime = true;

    /**
     * Holds each loaded interstitial's fully built view, keyed by ADParam id, for openIntersitial
     * to add to the screen.
     */
    private SparseArray<RelativeLayout> plaqueViewMap = new SparseArray<>();
    /**
     * Does no SDK work here and calls onInitFinish at once, returning true; the SDK itself is
     * initialised in loadAdSource.
     */
    @Override
    public boolean init(Activity activity) {
        super.init(activity);
        this.onInitFinish();
        return true;
    }

    @Override
    public String getAgentName(){
        return "vivoNative";
    }

    /**
     * Initialises the ad SDK with the source's app id only while VivoADAPI reports it is not yet
     * initialised, after asking PermissionUtil to check and request permissions. Any exception
     * from either step is printed and swallowed, so the agent stays usable after a failed init.
     */
    @Override
    public void loadAdSource(ADSourceParam adParam) {
        if (!VivoADAPI.getInstance().isInited()) {
            try {
                PermissionUtil.checkAndRequestPermissions(mActivity);
                VivoAdManager config = VivoAdManager.getInstance();
                config.init(mActivity.getApplication(), adParam.getAppId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests one native ad for a splash and, on success, caches it together with its icon bitmap
     * and a new VivoNativeSplash under adParam.getId(). Without write-external-storage permission
     * it reports a load failure at once and makes no request.
     */
    @Override
    public void loadSplash(final ADParam adParam) {
        VigameLog.i(TAG, "loadSplash");

        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            VigameLog.i(TAG, "loadSplash:onNoStoragePermission,loadFail");
            adParam.setStatusLoadFail();
            ADManager.getInstance().onADTJ(adParam, 0, 0);
            return;
        }

        NativeAdParams.Builder builder = new NativeAdParams.Builder(adParam.getCode());
        final VivoNativeSplash vivoNativeSplash = new VivoNativeSplash();
        final VivoNativeAd vivoNativeAd = new VivoNativeAd(mActivity, builder.build(), new NativeAdListener() {
            @Override
            public void onADLoaded(List<NativeResponse> list) {
                // Only the first response is used; a null or empty list counts as a failed load.
                if (list != null && list.size() > 0) {
                    final NativeResponse mAdData = list.get(0);
                    final NormalLoadPictrue normalLoadPictrue = new NormalLoadPictrue(mActivity);
                    // The cache entries are written only after the icon bitmap has been fetched,
                    // so openSplash never finds a response without its picture; a failed fetch
                    // reports a load failure instead.
                    normalLoadPictrue.getPicture(mAdData.getIconUrl(), new NormalLoadPictrue.PicLoadListener() {
                        @Override
                        public void onLoaded(Bitmap bitmap) {
                            VigameLog.i(TAG, "loadSplash:onAdSuccess");
                            mSplashAdMap.put(adParam.getId(), mAdData);
                            mSplashAdPicMap.put(adParam.getId(), bitmap);
                            mSplashViewMap.put(adParam.getId(), vivoNativeSplash);
                            ADManager.getInstance().onADTJ(adParam, 0, 1);
                            adParam.setStatusLoadSuccess();
                        }

                        @Override
                        public void onFail() {
                            VigameLog.i(TAG, "loadSplash:loadFail");
                            adParam.setStatusLoadFail();
                            ADManager.getInstance().onADTJ(adParam, 0, 0);
                        }
                    });
                } else {
                    VigameLog.i(TAG, "loadSplash:loadFail");
                    adParam.setStatusLoadFail();
                    ADManager.getInstance().onADTJ(adParam, 0, 0);
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                VigameLog.i(TAG, "loadSplash:onNoAD");
                adParam.setStatusLoadFail();
                ADManager.getInstance().onADTJ(adParam, 0, 0);
            }

            @Override
            public void onClick(NativeResponse nativeResponse) {
                // A click closes the splash view with closeAD(false) before the click is reported;
                // this is the same VivoNativeSplash object that was cached for the id.
                vivoNativeSplash.closeAD(false);
                adParam.onClicked();
                ADManager.getInstance().onADTJ(adParam, 2, 1);
            }
        });
        vivoNativeAd.loadAd();
    }

    /**
     * Both the response and the view must be cached for the id. The splash is opened from them and
     * then all three entries are removed, so each load can be opened at most once and a second
     * open fails until the next load.
     */
    @Override
    public void openSplash(ADParam adParam) {
        if (mSplashAdMap != null && mSplashAdMap.get(adParam.getId()) != null && mSplashViewMap.get(adParam.getId()) != null) {
            //激活广告开屏
            mSplashViewMap.get(adParam.getId()).openSplash(adParam, mSplashAdMap.get(adParam.getId()), mSplashAdPicMap.get(adParam.getId()));
            mSplashAdMap.remove(adParam.getId());
            mSplashAdPicMap.remove(adParam.getId());
            mSplashViewMap.remove(adParam.getId());
        } else {
            adParam.openFail();
        }
    }

    /**
     * The first call is deferred 5000 ms through a Handler on the calling thread's looper.
     * isFirstTime is cleared before the post, so calls made during the wait go straight to
     * loadVivoNativeInterstitial.
     */
    @Override
    public void loadIntersitial(ADParam adParam) {
        VigameLog.i(TAG, "loadIntersitial adParam:" + adParam.getId());

        if (isFirstTime) {
            VigameLog.d(TAG, "It's the first time to loadVivoNativeInterstitial, delay 5s");
            isFirstTime = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    VigameLog.d(TAG, "5s gone, loadVivoNativeInterstitial");
                    loadVivoNativeInterstitial(adParam);
                }
            }, 5000);
        } else {
            loadVivoNativeInterstitial(adParam);
        }
    }

    /**
     * Shows exactly one of the mark logo and the mark text. When a mark URL exists, it waits for
     * that image and falls back to text only if the fetch fails. The text is the mark text, else
     * the ad tag, else the built-in default label; both branches use the same chain.
     */
    private void renderAdLogoAndTag(NativeResponse mNativeResponse, final ImageView ivAdMarkLogo, final TextView tvAdMarkText) {
        if (!TextUtils.isEmpty(mNativeResponse.getAdMarkUrl())) {
            new NormalLoadPictrue(mActivity).getPicture(mNativeResponse.getAdMarkUrl(), new NormalLoadPictrue.PicLoadListener() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    ivAdMarkLogo.setVisibility(View.VISIBLE);
                    tvAdMarkText.setVisibility(View.GONE);
                    ivAdMarkLogo.setImageBitmap(bitmap);
                }

                @Override
                public void onFail() {
                    String renderText = !TextUtils.isEmpty(mNativeResponse.getAdMarkText()) ? mNativeResponse.getAdMarkText() : !TextUtils.isEmpty(mNativeResponse.getAdTag()) ? mNativeResponse.getAdTag() : "广告";
                    tvAdMarkText.setVisibility(View.VISIBLE);
                    ivAdMarkLogo.setVisibility(View.GONE);
                    tvAdMarkText.setText(renderText);
                }
            });
        } else {
            String renderText = !TextUtils.isEmpty(mNativeResponse.getAdMarkText()) ? mNativeResponse.getAdMarkText() : !TextUtils.isEmpty(mNativeResponse.getAdTag()) ? mNativeResponse.getAdTag() : "广告";
            tvAdMarkText.setVisibility(View.VISIBLE);
            ivAdMarkLogo.setVisibility(View.GONE);
            tvAdMarkText.setText(renderText);
        }
    }

    /**
     * Picks the install button background from the app status: 0 gives the install drawable, 1 the
     * open drawable, and any other value the detail drawable.
     */
    private void setButton(NativeResponse nativeResponse, Button btnInstall) {
        switch (nativeResponse.getAPPStatus()) {
            case 0:
                btnInstall.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.bg_install_btn));
                break;
            case 1:
                btnInstall.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.bg_open_btn));
                break;
            default:
                btnInstall.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.bg_detail_btn));
                break;
        }
    }

    /**
     * 加载插屏广告
     *
     * @param adParam
     */
    private void loadVivoNativeInterstitial(final ADParam adParam) {
        // The complete interstitial view is prepared here. The request fails without a fetch
        // unless the first image URL is present, and it succeeds only once that picture has loaded
        // and the view is cached.
        String positionId = adParam.getCode();

        int screenWidth = VivoADAPI.getInstance().getScreenWidth(mActivity);
        int screenHeight = VivoADAPI.getInstance().getScreenHeight(mActivity);
        // The close icon scale is the shorter screen side divided by 350 in integer division. For
        // a 1080 x 1920 screen that is 3, and the icon is later scaled by 3 x 0.9 = 2.7.
        final int scale = screenWidth < screenHeight ? screenWidth / 350 : screenHeight / 350;
        // The layout is inflated and its child views looked up before the request, so the listener
        // callbacks only fill them in.
        final RelativeLayout rootLayout = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.layout_stream_large_image, null);
        final ImageView ivImage = rootLayout.findViewById(R.id.iv_image);
        final LinearLayout llAppInfo = rootLayout.findViewById(R.id.ll_app_info);
        final TextView tvAppTitle = rootLayout.findViewById(R.id.tv_app_title);
        final Button btnInstall = rootLayout.findViewById(R.id.btn_install);
        final TextView tvTitle = rootLayout.findViewById(R.id.tv_title);
        final ImageView ivAdMarkLogo = rootLayout.findViewById(R.id.iv_ad_mark_logo);
        final TextView tvAdMarkText = rootLayout.findViewById(R.id.tv_ad_mark_text);

        NativeAdParams.Builder builder = new NativeAdParams.Builder(positionId);
        NativeAdParams params = builder.build();
        NativeAdListener listener = new NativeAdListener() {
            @Override
            public void onADLoaded(List<NativeResponse> list) {
                if (list != null && list.size() >0) {
                    final NativeResponse mAdData = list.get(0);

                    // The ad must carry a non-empty image list whose first entry is non-null;
                    // otherwise the load fails without any picture fetch.
                    if (mAdData != null && mAdData.getImgUrl() != null && mAdData.getImgUrl().size() > 0 && mAdData.getImgUrl().get(0) != null) {
                        new NormalLoadPictrue(mActivity).getPicture(mAdData.getImgUrl().get(0), new NormalLoadPictrue.PicLoadListener() {
                            @Override
                            public void onLoaded(final Bitmap bitmap) {

                                // The image height depends on ivImage's measured width, which
                                // exists only after layout. So the bitmap is set from a global
                                // layout callback, not right away, and only once: the new
                                // height lays the view out again.
                                rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        int realWidth = mAdData.getImgDimensions()[0];
                                        int realHeight = mAdData.getImgDimensions()[1];
                                        // Keeps the picture's aspect ratio at the measured width.
                                        // For a 1000 px wide view and a 1280 x 720 image, 1000 /
                                        // 1280 x 720 = 562.5, which rounds to 563 px.
                                        int dstHeight = Math.round((float) ivImage.getMeasuredWidth() / (float) realWidth * realHeight);
                                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivImage.getLayoutParams();
                                        layoutParams.height = dstHeight;
                                        ivImage.setLayoutParams(layoutParams);

                                        ivImage.setImageBitmap(bitmap);
                                    }
                                });

                                // Ad type 1 hides the app-info row and puts the title in tvTitle.
                                // Other types hide tvTitle and put the title in the app row. Type
                                // 8 also hides the install button, while the rest get a
                                // status-based background from setButton.
                                if (mAdData.getAdType() == 1) {
                                    llAppInfo.setVisibility(View.GONE);
                                    tvTitle.setText(mAdData.getTitle());
                                } else {
                                    tvTitle.setVisibility(View.GONE);
                                    tvAppTitle.setText(mAdData.getTitle());
                                    if (mAdData.getAdType() == 8) {
                                        btnInstall.setVisibility(View.GONE);
                                    } else {
                                        setButton(mAdData, btnInstall);
                                    }
                                }
                                renderAdLogoAndTag(mAdData, ivAdMarkLogo, tvAdMarkText);
                                mAdData.registerView(rootLayout, btnInstall);

                                // The close button is an ImageView pinned to the top right corner
                                // of rootLayout; tapping it calls closeIntersitial for the same
                                // adParam.
                                ImageView close = new ImageView(mActivity);
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                close.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        closeIntersitial(adParam);
                                    }
                                });


                                // The close picture is read from the bnclose.png asset. If it
                                // cannot be read, the button is still added but shows no image.
                                AssetManager mgr = mActivity.getResources().getAssets();
                                Bitmap mBitmap = null;
                                try {
                                    InputStream inputStream = mgr.open("bnclose.png");
                                    mBitmap = BitmapFactory.decodeStream(inputStream);
                                    inputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (mBitmap != null) {
                                    Matrix matrix = new Matrix();
                                    matrix.postScale((float) (scale * 0.9), (float) (scale * 0.9));
                                    // createBitmap with the matrix returns a scaled copy, filtered
                                    // because the last argument is true.
                                    mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);

                                    close.setImageBitmap(mBitmap);

                                }

                                rootLayout.addView(close, layoutParams);


                                // Caching the view is what makes the load usable, since
                                // openIntersitial fails for ids missing from this map.
                                plaqueViewMap.put(adParam.getId(), rootLayout);

                                // Success is reported only here. Each failure path in this
                                // listener calls onADTJ with 0 as the last argument instead of 1
                                // and sets the load-fail status.
                                ADManager.getInstance().onADTJ(adParam, 0, 1);
                                adParam.setStatusLoadSuccess();
                                VigameLog.i(TAG, "原生插屏加载成功");

                            }

                            @Override
                            public void onFail() {
                                VigameLog.i(TAG, "NormalLoadPictrue onFail, setStatusLoadFail");
                                ADManager.getInstance().onADTJ(adParam, 0, 0);
                                adParam.setStatusLoadFail();
                            }
                        });
                    } else {
                        VigameLog.i(TAG, "imgurl is null, setStatusLoadFail");
                        ADManager.getInstance().onADTJ(adParam, 0, 0);
                        adParam.setStatusLoadFail();
                    }
                } else {
                    VigameLog.i(TAG, "NativeResponse is null, setStatusLoadFail");
                    ADManager.getInstance().onADTJ(adParam, 0, 0);
                    adParam.setStatusLoadFail();
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                VigameLog.d(TAG, "onNoAD: " + adError.getErrorMsg());
                ADManager.getInstance().onADTJ(adParam, 0, 0);
                adParam.setStatusLoadFail();
            }

            @Override
            public void onClick(NativeResponse nativeResponse) {
                VigameLog.d(TAG, "onClick，原生插屏广告点击");

                adParam.onClicked();
                ADManager.getInstance().onADTJ(adParam, 2, 1);

            }
        };
        VivoNativeAd nativeAd = new VivoNativeAd(mActivity, params, listener);
        nativeAd.loadAd();
    }
    /**
     * Adds the cached view through ADManager.addPlaque with wrap-content size and reports the
     * open. If no view is cached for the id, it reports openFail.
     */
    @Override
    public void openIntersitial(ADParam adParam) {
        VigameLog.i(TAG, "openIntersitial adParam.getId:" + adParam.getId());
        RelativeLayout plaqueView = plaqueViewMap.get(adParam.getId());
        if (plaqueView != null) {
            ADManager.getInstance().addPlaque(plaqueView, adParam, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            ADManager.getInstance().onADTJ(adParam, 1, 1);
            adParam.openSuccess();
        }else {
            adParam.openFail();
        }
    }

    /**
     * Closes whatever ADManager holds under the "plaque" key and marks adParam closed.
     */
    @Override
    public void closeIntersitial(ADParam adParam) {
        ADManager.getInstance().closeAd("plaque");
        adParam.setStatusClosed();
    }

    @Override
    public void loadVideo(ADParam adParam) {

    }

    @Override
    public void openVideo(ADParam adParam) {

    }

    @Override
    public void closeVideo(ADParam adParam) {

    }


    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
    }

    @Override
    public void loadOfferWall(ADParam adParam) {

    }

    @Override
    public void openOfferWall(ADParam adParam) {

    }

    /**
     * Makes no request and marks the banner loaded at once; the ad is actually fetched each time
     * openBanner runs.
     */
    @Override
    public void loadBanner(ADParam adParam) {
        VigameLog.i(TAG, "loadBanner adParam.getId:" + adParam.getId());
        adParam.setStatusLoadSuccess();
    }

    /**
     * 控制banner是出现还是隐藏
     */
    private boolean canOpenBanner;
    /**
     * Sets canOpenBanner and requests a fresh ad. The listener builds a native_banner view and, if
     * canOpenBanner is still true when the ad arrives, registers it and adds it to ADManager under
     * "banner50". A closeBanner call between the request and its answer therefore keeps the view
     * from being shown.
     */
    @Override
    public void openBanner(final ADParam adParam) {
        VigameLog.i(TAG, "openBanner adParam.getId:" + adParam.getId());
        canOpenBanner = true;
        NativeAdParams.Builder builder = new NativeAdParams.Builder(adParam.getCode());
        NativeAdParams params = builder.build();
        NativeAdListener listener = new NativeAdListener() {
            @Override
            public void onADLoaded(List<NativeResponse> list) {
                // A null or empty list, or a null first entry, is reported through openFail,
                // because by this point the banner was already marked loaded.
                if (list == null || list.size() <= 0 || list.get(0) == null) {
                    adParam.openFail();
                    VigameLog.i(TAG, "banner ads is empty" + adParam.getId());
                    return;
                }
                NativeResponse nativeResponse = list.get(0);
                final RelativeLayout bannerView = (RelativeLayout) mActivity.getLayoutInflater().inflate(R.layout.native_banner, null);
                // The picture is the icon URL, falling back to the first image URL when there is
                // no icon; with neither, the banner is built without an image.
                String imgUrl = nativeResponse.getIconUrl();
                if (imgUrl == null) {
                    if (nativeResponse.getImgUrl() != null && nativeResponse.getImgUrl().size() > 0) {
                        imgUrl = nativeResponse.getImgUrl().get(0);
                    }
                }
                if (imgUrl != null) {
                    NormalLoadPictrue normalLoadPictrue = new NormalLoadPictrue();
                    // The picture is fetched asynchronously, so the banner may be added to the
                    // screen before the bitmap is set into img_icon.
                    normalLoadPictrue.getPicture(imgUrl, new NormalLoadPictrue.PicLoadListener() {
                        @Override
                        public void onLoaded(Bitmap bitmap) {
                            ((ImageView) bannerView.findViewById(R.id.img_icon)).setImageBitmap(bitmap);
                        }

                        @Override
                        public void onFail() {
                            adParam.openFail();
                            VigameLog.i(TAG, "banner icon load failed" + adParam.getId());
                        }
                    });
                }
                ((TextView) bannerView.findViewById(R.id.tv_tittle)).setText(nativeResponse.getTitle() != null ? nativeResponse.getTitle() : "");
                ((TextView) bannerView.findViewById(R.id.tv_desc)).setText(nativeResponse.getDesc() != null ? nativeResponse.getDesc() : "");
                // The close icon inside the banner calls closeBanner for the same adParam.
                bannerView.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeBanner(adParam);
                    }
                });

                if (canOpenBanner) {
                    adParam.openSuccess();
                    nativeResponse.registerView(bannerView, null);
                    ADManager.getInstance().addView("banner50", bannerView);
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                adParam.openFail();
                VigameLog.i(TAG, "banner onNoAD,errorCode=" + adError.getErrorCode() + ",errorMsg=" + adError.getErrorMsg());
            }

            @Override
            public void onClick(NativeResponse nativeResponse) {
                VigameLog.i(TAG, "banner clicked");
                adParam.onClicked();

            }
        };

        VivoNativeAd nativeAd = new VivoNativeAd(mActivity, params, listener);
        nativeAd.loadAd();
    }

    /**
     * Clearing canOpenBanner first stops any still-pending openBanner response from adding its
     * view. ADManager then removes the view under "banner50", the key that openBanner adds it
     * under.
     */
    @Override
    public void closeBanner(ADParam adParam) {
        canOpenBanner = false;
        ADManager.getInstance().closeAd("banner50");
        adParam.setStatusClosed();
    }

    /**
     * Kept separate from isFirstTime, so the first message load waits 5 seconds even if
     * interstitials have loaded before.
     */
    private boolean isMsgFirstTime = true;

    /**
     * 加载消息广告，首次加载延迟5秒
     *
     * @param adParam
     */

    @Override
    public void loadMsg(final ADParam adParam) {
        // Clearing the flag before posting means that calls made during the wait load at once
        // instead of each waiting 5 seconds.
        VigameLog.i(TAG, "loadMsg adParam:" + adParam.getId());
        if (isMsgFirstTime) {
            VigameLog.d(TAG, "It's the first time to loadVivoMsgPlaque, delay 5s");
            isMsgFirstTime = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    VigameLog.d(TAG, "5s gone, loadVivoMsgPlaque");
                    loadVivoMsg(adParam);
                }
            }, 5000);
        } else {
            loadVivoMsg(adParam);
        }
    }

    /**
     * Holds each loaded message view, keyed by ADParam id, until openMsg takes it out.
     */
    private SparseArray<RelativeLayout> msgViewMap = new SparseArray<>();

    /**
     * Builds the message view from the native_msg layout, resolving the layout and view ids by
     * name with getIdentifier against the activity's package. The text fields, action label and
     * icon are filled right after the picture fetch starts. Load success is reported from the
     * fetch callback.
     */
    private void loadVivoMsg(final ADParam adParam) {
        NativeAdParams.Builder builder = new NativeAdParams.Builder(adParam.getCode());
        NativeAdParams params = builder.build();
        NativeAdListener listener = new NativeAdListener() {
            @Override
            public void onADLoaded(final List<NativeResponse> list) {
                if (list == null || list.size() <= 0 || list.get(0) == null) {
                    adParam.setStatusLoadFail();
                    ADManager.getInstance().onADTJ(adParam, 0, 0);
                    return;
                }
                final NativeResponse nativeResponse = list.get(0);
                int layoutId = mActivity.getResources().getIdentifier("native_msg", "layout", mActivity.getPackageName());
                final RelativeLayout msgAdView = (RelativeLayout) mActivity.getLayoutInflater().inflate(layoutId, null);

                AQuery aq = new AQuery(msgAdView);
                String imgUrl = null;
                // The big picture is the first image URL, or the icon URL when that first entry is
                // null. With a null or empty image list, imgUrl stays null and the load fails just
                // below.
                if (nativeResponse != null && nativeResponse.getImgUrl() != null && nativeResponse.getImgUrl().size() > 0) {
                    if (nativeResponse.getImgUrl().get(0) != null) {
                        imgUrl = nativeResponse.getImgUrl().get(0);
                    } else {
                        imgUrl = nativeResponse.getIconUrl();
                    }
                }
                final ImageView imgBig = msgAdView.findViewById(R.id.img_big);
                if (imgUrl == null) {
                    adParam.setStatusLoadFail();
                    ADManager.getInstance().onADTJ(adParam, 0, 0);
                    return;
                }
                VigameLog.i(TAG, "nativeM Msg ImgUrl=" + imgUrl);
                NormalLoadPictrue normalLoadPictrue = new NormalLoadPictrue();
                normalLoadPictrue.getPicture(imgUrl, new NormalLoadPictrue.PicLoadListener() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        // The view is cached and the load is reported only once the big picture
                        // has been set, so openMsg never receives a message without its image.
                        imgBig.setImageBitmap(bitmap);
                        VigameLog.i(TAG, "Msg load success");
                        nativeResponse.registerView(msgAdView, null);
                        adParam.setStatusLoadSuccess();
                        msgViewMap.put(adParam.getId(), msgAdView);
                        ADManager.getInstance().onADTJ(adParam, 0, 1);
                    }

                    @Override
                    public void onFail() {
                        VigameLog.i(TAG, "Msg load failed");
                        adParam.setStatusLoadFail();
                        ADManager.getInstance().onADTJ(adParam, 0, 0);
                    }
                });

                if (nativeResponse.getTitle() != null) {
                    aq.id(mActivity.getResources().getIdentifier("tv_tittle", "id", mActivity.getPackageName())).text(nativeResponse.getTitle());
                }
                if (nativeResponse.getDesc() != null) {
                    aq.id(mActivity.getResources().getIdentifier("tv_desc", "id", mActivity.getPackageName())).text(nativeResponse.getDesc());
                }
                Log.i(TAG, "type=" + nativeResponse.getAdType());
                // The action label is chosen first by ad type 1, then by app status 0, with any
                // other status taking the third label.
                if (nativeResponse.getAdType() == 1) {
                    aq.id(mActivity.getResources().getIdentifier("tv_action", "id", mActivity.getPackageName())).text("立即查看");
                } else {
                    if (nativeResponse.getAPPStatus() == 0) {
                        aq.id(mActivity.getResources().getIdentifier("tv_action", "id", mActivity.getPackageName())).text("立即下载");
                    } else {
                        aq.id(mActivity.getResources().getIdentifier("tv_action", "id", mActivity.getPackageName())).text("立即打开");
                    }
                }
                if (nativeResponse.getIconUrl() != null) {
                    // AQuery loads the icon into img_icon by itself; its result does not affect
                    // whether the load succeeds.
                    aq.id(mActivity.getResources().getIdentifier("img_icon", "id", mActivity.getPackageName())).image(nativeResponse.getIconUrl());
                }


                // The video container in the layout is hidden, since this view shows a static
                // picture only.
                msgAdView.findViewById(mActivity.getResources().getIdentifier("fl_videoView", "id", mActivity.getPackageName())).setVisibility(View.GONE);
                msgAdView.findViewById(mActivity.getResources().getIdentifier("close", "id", mActivity.getPackageName())).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VigameLog.i(TAG, "Msg closed");
                        closeMsg(adParam);
                    }
                });
                nativeResponse.registerView(msgAdView, null);
            }

            @Override
            public void onNoAD(AdError error) {
                adParam.setStatusLoadFail();
                VigameLog.e(TAG, "Msg load failed.errorCode=" + error.getErrorCode() + ", errorMsg=" + error.getErrorMsg());
            }

            @Override
            public void onClick(NativeResponse nativeResponse) {
                VigameLog.i(TAG, "Msg onClick");
                adParam.onClicked();
                ADManager.getInstance().onADTJ(adParam, 2, 1);

            }
        };
        VivoNativeAd nativeAd = new VivoNativeAd(mActivity, params, listener);
        nativeAd.loadAd();
    }

    /**
     * Lays out the cached message view from the width, height, x and y values on adParam, taken as
     * pixels, and adds it under "msg". An empty value leaves -1. The entry is removed from
     * msgViewMap before the null check, so a view opens at most once and a second open for the
     * same id adds nothing.
     */
    @Override
    public void openMsg(ADParam adParam) {
        FrameLayout.LayoutParams popupMsgParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        //设置高度和宽度
        int width = -1;
        String widthStr = adParam.getValue("width");

        // A non-numeric value makes Integer.parseInt throw NumberFormatException, which this
        // method does not catch.
        if (widthStr.length() > 0) {
            width = Integer.parseInt(widthStr);
        }
        //设置高度
        int height = -1;
        String heightStr = adParam.getValue("height");
        if (heightStr.length() > 0) {
            height = Integer.parseInt(heightStr);
        }
        //设置位置
        int marginLeft = -1;
        String xStr = adParam.getValue("x");
        if (xStr.length() > 0) {
            marginLeft = Integer.parseInt(xStr);
        }
        int marginTop = -1;
        String yStr = adParam.getValue("y");
        if (yStr.length() > 0) {
            // The top margin is the given y moved up by 30 dp.
            marginTop = Integer.parseInt(yStr) - dip2px(30);
        }

        // A width of -1, left when no width is given, equals MATCH_PARENT for these params. The
        // popup height sums the content height, 50 dp, the action button height (width x 110 /
        // 598) and a 5 dp gap. With width 598, height 300 and density 2, that is 300 + 100 + 110 +
        // 10 = 520 px.
        popupMsgParam.width = width;
        //自适应高度
        popupMsgParam.height = height + dip2px(50) + (width * 110 / 598) + dip2px(5);


        popupMsgParam.setMargins(marginLeft, marginTop, -1, -1);
        VigameLog.i(TAG, "x=" + marginLeft + "  y=" + marginTop + " with=" + popupMsgParam.width + " height=" + popupMsgParam.height);
        RelativeLayout msgView = msgViewMap.get(adParam.getId());

        msgViewMap.remove(adParam.getId());

        if (msgView != null) {
            RelativeLayout rl_adContent = msgView.findViewById(mActivity.getResources().getIdentifier("rl_adContent", "id", mActivity.getPackageName()));

            // The content area gets the given width and the given height plus 50 dp, which matches
            // the first two parts of the popup height.
            RelativeLayout.LayoutParams rl_adContent_params = new RelativeLayout.LayoutParams(width, height + dip2px(50));

            rl_adContent.setLayoutParams(rl_adContent_params);

            TextView tv_action = msgView.findViewById(mActivity.getResources().getIdentifier("tv_action", "id", mActivity.getPackageName()));

            // The action button is half the width wide and width x 110 / 598 tall, in integer
            // arithmetic; for width 598 that is 299 x 110 px. Its text size is px2dip(110) x 4 /
            // 10, which at density 2 is 55 x 4 / 10 = 22 in integer arithmetic.
            RelativeLayout.LayoutParams tv_action_params = new RelativeLayout.LayoutParams(width / 2, (width * 110 / 598));
            tv_action.setTextSize(px2dip(width * 110.0f / 598.0f) * 4 / 10);
            tv_action_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            tv_action_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            tv_action_params.setMargins(0, dip2px(5), 0, 0);
            tv_action.setLayoutParams(tv_action_params);
            ADManager.getInstance().addView("msg", msgView, popupMsgParam);
        }
    }

    /**
     * Removes the view that ADManager holds under "msg", the key openMsg adds it with, and marks
     * adParam closed.
     */
    @Override
    public void closeMsg(ADParam adParam) {
        ADManager.getInstance().closeAd("msg");
        adParam.setStatusClosed();
    }

    /**
     * dp转px
     */
    private static int dip2px(int dp) {
        // Reads the system display density rather than the activity's. For example, 30 dp at
        // density 2.75 gives 82.5, which Math.round makes 83 px.
        float density = Resources.getSystem().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * px转换dip
     **/
    private int px2dip(float pxValue) {
        // Rounds to the nearest integer by adding 0.5 before truncating, which holds for
        // non-negative input; 110 px at density 2 gives 55 + 0.5, which truncates to 55.
        final float scale = mActivity.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Returns the static isAdOpen flag of VivoNativeSplash, so the result depends only on that
     * flag and not on the interstitial, banner or message state held here.
     */
    @Override
    public boolean onBackPressed() {
        return VivoNativeSplash.isAdOpen;
    }

}
