/*
 * Robolectric tests for VivoNativeAgent, each starting from a fresh activity and an agent inited
 * with app id app-1. Ads are stocked by code on VivoNativeAd before a load. Loads go through load,
 * which advances the fake clock past the first-load delay and then polls with await. Shown views
 * are fetched from ADManager by key: splash, plaque, banner50 or msg. Each kind is checked for its
 * status sequence, its layout and its close control; further tests cover absent ads, unreadable
 * pictures, the first-load delay and an early banner close. The static helpers and PICTURE are
 * shared with VivoNativeAgentExample.
 */
package com.norneVio.ADAgents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;
import com.norneVio.Vivo.R;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.nativead.VivoNativeAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class VivoNativeAgentTest {
    /**
     * A file URL to the test resource ad.png, so picture reads in tests need no network.
     */
    static final String PICTURE = VivoNativeAgentTest.class.getResource("/ad.png").toString();
    /**
     * A file URL that names no file: opening it throws, which the tests use to make a picture load
     * fail.
     */
    private static final String MISSING = "file:/no/such/picture.png";

    private Activity activity;
    private VivoNativeAgent agent;

    /** Runs the main looper until done holds: pictures arrive from worker threads. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Measured in wall time, because worker threads run outside Robolectric's fake clock.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // idle runs the main-looper tasks already due, such as results posted back by worker
            // threads, without advancing the fake clock; the short sleep gives those threads time
            // to post.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Rechecks after the loop, so a time-out fails the test instead of returning silently.
        assertTrue("timed out", done.getAsBoolean());
    }

    static void passTime(long millis) {
        // Advances the paused main looper's fake clock by millis and runs every task that falls
        // due, which is how delayed work such as the first-load wait is crossed without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static NativeResponse ad(String title, String iconUrl, String imgUrl) {
        NativeResponse response = new NativeResponse();
        response.title = title;
        response.desc = title + " text";
        response.iconUrl = iconUrl;
        // A null imgUrl leaves the list null, not empty; badPicturesFailTheLoad sets an empty list
        // itself to cover that other case.
        response.imgUrl = imgUrl == null ? null : Arrays.asList(imgUrl);
        // Every ad claims 320x180 images, whatever picture is used.
        response.imgDimensions = new int[]{320, 180};
        return response;
    }

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so views can be added to
        // it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        agent = new VivoNativeAgent();
        assertTrue(agent.init(activity));
        // Every test starts after init and loadAdSource with app-1, which
        // startInitsTheSdkAndRequestsPermissions checks.
        agent.loadAdSource(new ADSourceParam("app-1"));
    }

    /** Calls load with adParam, lets the first-load delay pass and waits for the answer. */
    static ADParam load(Consumer<ADParam> load, ADParam adParam) throws InterruptedException {
        load.accept(adParam);
        // 5000 ms is the first-load wait that onlyTheFirstLoadOfEachKindWaitsFiveSeconds pins
        // down; later loads of a kind do not need it, and the extra fake time does them no harm.
        passTime(5000);
        // Any status other than NONE counts as an answer, so callers assert LOAD_SUCCESS or
        // LOAD_FAIL themselves.
        await(() -> adParam.getStatus() != ADParam.Status.NONE);
        return adParam;
    }

    /** A click on control removes what ADManager shows under key and marks the ad closed. */
    private static void assertClosedBy(View control, String key, ADParam adParam) {
        // Taken before the click, since the click is expected to drop the key from ADManager, and
        // this reference is needed to check that the view left its parent.
        View shown = ADManager.getInstance().getView(key);
        control.performClick();
        assertNull(ADManager.getInstance().getView(key));
        assertNull(shown.getParent());
        assertEquals(ADParam.Status.CLOSED, adParam.getStatus());
    }

    @Test
    public void startInitsTheSdkAndRequestsPermissions() {
        assertTrue(agent.isInitFinished());
        assertEquals("vivoNative", agent.getAgentName());
        assertEquals("app-1", VivoAdManager.getInstance().getAppId());
        // containsAll, not equality, so the request may carry further permissions; only the last
        // request is inspected.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
    }

    @Test
    public void splashShowsPictureFullScreenAndClosesOnClick() throws InterruptedException {
        // Granted before the splash load, as in every test here that loads a splash.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // This ad has an icon URL but no image list, yet the open is still expected to show a
        // picture as child 0 of the splash view.
        VivoNativeAd.stock("splash", ad("Splash", PICTURE, null));
        ADParam adParam = load(agent::loadSplash, new ADParam(1, "splash"));
        assertEquals(ADParam.Status.LOAD_SUCCESS, adParam.getStatus());

        agent.openSplash(adParam);
        View splash = ADManager.getInstance().getView("splash");
        assertEquals(ADParam.Status.OPEN_SUCCESS, adParam.getStatus());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, splash.getLayoutParams().height);
        assertNotNull(((ImageView) ((ViewGroup) splash).getChildAt(0)).getDrawable());
        // While a splash is shown the agent claims the back key; after the close it is expected
        // not to.
        assertTrue(agent.onBackPressed());

        // A click on the splash view reaches the response's listener through registerView; the
        // test expects it both to mark the click and to close the splash.
        splash.performClick();
        assertTrue(adParam.isClicked());
        assertEquals(ADParam.Status.CLOSED, adParam.getStatus());
        assertNull(splash.getParent());
        assertFalse(agent.onBackPressed());

        // Opening an ad that has already been shown and closed is expected to fail rather than
        // show it again.
        agent.openSplash(adParam);
        assertEquals(ADParam.Status.OPEN_FAIL, adParam.getStatus());
    }

    @Test
    public void interstitialShowsItsViewAndClosesByItsIcon() throws InterruptedException {
        // An image but no icon, the reverse of the splash's ad.
        NativeResponse response = ad("Plaque", null, PICTURE);
        VivoNativeAd.stock("plaque", response);
        ADParam adParam = load(agent::loadIntersitial, new ADParam(2, "plaque"));
        assertEquals(ADParam.Status.LOAD_SUCCESS, adParam.getStatus());

        agent.openIntersitial(adParam);
        ViewGroup plaque = (ViewGroup) ADManager.getInstance().getView("plaque");
        assertEquals(ADParam.Status.OPEN_SUCCESS, adParam.getStatus());
        // Gives the main looper 100 ms of fake time before the image is checked.
        passTime(100);
        assertNotNull(((ImageView) plaque.findViewById(R.id.iv_image)).getDrawable());
        assertEquals("Plaque", ((TextView) plaque.findViewById(R.id.tv_app_title)).getText().toString());
        Button install = plaque.findViewById(R.id.btn_install);
        // adType is 0 here, an app by the response's own doc, and the install button is expected
        // to be visible.
        assertEquals(View.VISIBLE, install.getVisibility());
        // A click on the install button counts as a click on the ad.
        install.performClick();
        assertTrue(adParam.isClicked());

        // The close icon is the last child of the plaque view and carries its own drawable.
        ImageView close = (ImageView) plaque.getChildAt(plaque.getChildCount() - 1);
        assertNotNull(close.getDrawable());
        assertClosedBy(close, "plaque", adParam);
    }

    @Test
    public void bannerShowsAtTheBottomAndClosesByItsIcon() throws InterruptedException {
        VivoNativeAd.stock("banner", ad("Banner", PICTURE, null));
        ADParam adParam = new ADParam(3, "banner");
        agent.loadBanner(adParam);
        // A banner load answers at once, with no delay to pass, unlike the other kinds.
        assertEquals(ADParam.Status.LOAD_SUCCESS, adParam.getStatus());

        agent.openBanner(adParam);
        // The view arrives under the key banner50, not banner, once the open's answer has come
        // back through the main looper.
        await(() -> ADManager.getInstance().getView("banner50") != null);
        View banner = ADManager.getInstance().getView("banner50");
        assertEquals(ADParam.Status.OPEN_SUCCESS, adParam.getStatus());
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals("Banner", ((TextView) banner.findViewById(R.id.tv_tittle)).getText().toString());
        // The icon picture arrives later than the view, so it is awaited separately.
        await(() -> ((ImageView) banner.findViewById(R.id.img_icon)).getDrawable() != null);

        assertClosedBy(banner.findViewById(R.id.img_close), "banner50", adParam);
    }

    @Test
    public void messageAdIsSizedFromItsParamAndClosesByItsIcon() throws InterruptedException {
        NativeResponse response = ad("Message", PICTURE, PICTURE);
        // adType 1 is a web page by the response's doc; the action text checked below is the one
        // expected for it.
        response.adType = 1;
        VivoNativeAd.stock("msg", response);
        ADParam adParam = new ADParam(4, "msg");
        // Sizes pass as strings through ADParam values; getValue gives an empty string for any key
        // that is not set.
        adParam.setValue("width", "598");
        adParam.setValue("height", "300");
        adParam.setValue("x", "10");
        adParam.setValue("y", "500");
        load(agent::loadMsg, adParam);
        assertEquals(ADParam.Status.LOAD_SUCCESS, adParam.getStatus());

        agent.openMsg(adParam);
        View msg = ADManager.getInstance().getView("msg");
        assertNotNull(((ImageView) msg.findViewById(R.id.img_big)).getDrawable());
        assertEquals("Message", ((TextView) msg.findViewById(R.id.tv_tittle)).getText().toString());
        assertEquals("Message text", ((TextView) msg.findViewById(R.id.tv_desc)).getText().toString());
        assertEquals("立即查看", ((TextView) msg.findViewById(R.id.tv_action)).getText().toString());
        // At density 1: 300 + 50 dp of text + 598 * 110 / 598 + 5 dp; y less 30 dp.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) msg.getLayoutParams();
        assertEquals(598, params.width);
        // 465 is the sum 300 + 50 + 110 + 5.
        assertEquals(465, params.height);
        assertEquals(10, params.leftMargin);
        // 470 = 500 - 30: the top margin sits 30 dp above the requested y, while x passes through
        // unchanged as 10.
        assertEquals(470, params.topMargin);
        // 350 = 300 + 50: the content area holds the requested height plus the text, without the
        // 110 and 5 of the outer height.
        assertEquals(350, msg.findViewById(R.id.rl_adContent).getLayoutParams().height);

        assertClosedBy(msg.findViewById(R.id.close), "msg", adParam);
    }

    @Test
    public void withNoAdStockedLoadsAndOpensFail() throws InterruptedException {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The code none is never stocked, so each kind gets the no-ad answer.
        ADParam splash = load(agent::loadSplash, new ADParam(5, "none"));
        assertEquals(ADParam.Status.LOAD_FAIL, splash.getStatus());
        agent.openSplash(splash);
        assertEquals(ADParam.Status.OPEN_FAIL, splash.getStatus());

        ADParam plaque = load(agent::loadIntersitial, new ADParam(6, "none"));
        assertEquals(ADParam.Status.LOAD_FAIL, plaque.getStatus());
        agent.openIntersitial(plaque);
        assertEquals(ADParam.Status.OPEN_FAIL, plaque.getStatus());

        ADParam banner = new ADParam(7, "none");
        // Opened with no load: the banner request happens on open, and its failure arrives
        // asynchronously, hence the await.
        agent.openBanner(banner);
        await(() -> banner.getStatus() == ADParam.Status.OPEN_FAIL);
        assertNull(ADManager.getInstance().getView("banner50"));

        ADParam msg = load(agent::loadMsg, new ADParam(8, "none"));
        assertEquals(ADParam.Status.LOAD_FAIL, msg.getStatus());
        // With the load failed, opening the message ad is expected to show nothing.
        agent.openMsg(msg);
        assertNull(ADManager.getInstance().getView("msg"));
    }

    @Test
    public void badPicturesFailTheLoad() throws InterruptedException {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The splash's only picture is MISSING and the load fails, so the picture is fetched
        // before the load is reported.
        VivoNativeAd.stock("badSplash", ad("Splash", MISSING, null));
        ADParam splash = load(agent::loadSplash, new ADParam(9, "badSplash"));
        assertEquals(ADParam.Status.LOAD_FAIL, splash.getStatus());

        VivoNativeAd.stock("badPlaque", ad("Plaque", null, MISSING));
        ADParam plaque = load(agent::loadIntersitial, new ADParam(10, "badPlaque"));
        assertEquals(ADParam.Status.LOAD_FAIL, plaque.getStatus());

        // A message ad needs an image: an icon alone fails its load.
        VivoNativeAd.stock("noImage", ad("Message", PICTURE, null));
        ADParam msg = load(agent::loadMsg, new ADParam(11, "noImage"));
        assertEquals(ADParam.Status.LOAD_FAIL, msg.getStatus());

        // An empty image list fails the interstitial; the banner shows its text alone.
        NativeResponse noImages = ad("Plaque", null, null);
        noImages.imgUrl = Collections.emptyList();
        VivoNativeAd.stock("noImages", noImages);
        ADParam empty = load(agent::loadIntersitial, new ADParam(18, "noImages"));
        assertEquals(ADParam.Status.LOAD_FAIL, empty.getStatus());
        ADParam banner = new ADParam(19, "noImages");
        agent.openBanner(banner);
        // passTime(0) runs only the tasks already due, which is enough for a banner with no
        // picture to open.
        passTime(0);
        assertEquals(ADParam.Status.OPEN_SUCCESS, banner.getStatus());
    }

    @Test
    public void onlyTheFirstLoadOfEachKindWaitsFiveSeconds() throws InterruptedException {
        VivoNativeAd.stock("plaque", ad("Plaque", null, PICTURE));
        VivoNativeAd.stock("msg", ad("Message", null, PICTURE));
        ADParam plaque = new ADParam(12, "plaque");
        ADParam msg = new ADParam(13, "msg");
        agent.loadIntersitial(plaque);
        agent.loadMsg(msg);
        // 4990 ms of fake time, then a real 200 ms sleep so that any worker thread could finish,
        // then passTime(0) to run what it posted: neither ad may have answered yet. The next 10 ms
        // reach 5000.
        passTime(4990);
        Thread.sleep(200);
        passTime(0);
        assertEquals(ADParam.Status.NONE, plaque.getStatus());
        assertEquals(ADParam.Status.NONE, msg.getStatus());
        passTime(10);
        await(() -> plaque.getStatus() == ADParam.Status.LOAD_SUCCESS && msg.getStatus() == ADParam.Status.LOAD_SUCCESS);

        // The second loads of each kind are answered through await alone, which never advances the
        // fake clock, so they must not wait again.
        ADParam secondPlaque = new ADParam(14, "plaque");
        ADParam secondMsg = new ADParam(15, "msg");
        agent.loadIntersitial(secondPlaque);
        agent.loadMsg(secondMsg);
        await(() -> secondPlaque.getStatus() == ADParam.Status.LOAD_SUCCESS && secondMsg.getStatus() == ADParam.Status.LOAD_SUCCESS);
    }

    @Test
    public void bannerClosedBeforeItsResponseShowsNothing() {
        VivoNativeAd.stock("banner", ad("Banner", PICTURE, null));
        ADParam adParam = new ADParam(16, "banner");
        agent.openBanner(adParam);
        agent.closeBanner(adParam);
        // Closed in the same turn as the open, before the looper has run the answer; passTime(0)
        // then delivers it, and nothing may be shown.
        passTime(0);
        assertNull(ADManager.getInstance().getView("banner50"));
        assertEquals(ADParam.Status.CLOSED, adParam.getStatus());
    }

    @Test
    public void messageAdWithNoSizeFillsTheWidth() throws InterruptedException {
        VivoNativeAd.stock("msg", ad("Message", null, PICTURE));
        // No width, height, x or y is set, so every getValue returns an empty string.
        ADParam adParam = load(agent::loadMsg, new ADParam(17, "msg"));
        agent.openMsg(adParam);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ADManager.getInstance().getView("msg").getLayoutParams();
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, params.width);
        // The expected height is 54, that is -1 plus the 50 and 5 dp terms with no picture term,
        // and the top margin is -1 with no 30 dp taken off.
        assertEquals(-1 + 50 + 5, params.height);
        assertEquals(-1, params.topMargin);
    }
}
