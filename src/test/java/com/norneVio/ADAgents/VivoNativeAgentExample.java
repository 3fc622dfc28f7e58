/*
 * Drives one agent through every ad kind in turn. It reuses the test class's load, await and
 * passTime helpers so that delayed loads and picture fetches complete on the paused main looper.
 * After each step it prints the ADParam status, whether the ad was clicked, and the texts of the
 * view that ADManager holds under the ad's key. It asserts nothing of its own beyond the helpers'
 * time-outs.
 */
package com.norneVio.ADAgents;

import static com.norneVio.ADAgents.VivoNativeAgentTest.await;
import static com.norneVio.ADAgents.VivoNativeAgentTest.load;
import static com.norneVio.ADAgents.VivoNativeAgentTest.passTime;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;
import com.norneVio.Vivo.R;
import com.vivo.mobilead.nativead.VivoNativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the game's ad framework for VivoNativeAgent, with Robolectric as the Android host: inits
 * the agent on an activity, stocks one ad per kind in the vivo SDK stand-in from -Dtitle and
 * -Dpicture (a URL), then loads, opens and closes a splash, an interstitial, a banner and a
 * message ad, printing what happens.
 */
@RunWith(RobolectricTestRunner.class)
public class VivoNativeAgentExample {
    @Test
    public void run() throws InterruptedException {
        // The defaults let it run with no -D flags; PICTURE points at the test resource, so no
        // network is needed.
        String title = System.getProperty("title", "Example ad");
        String picture = System.getProperty("picture", VivoNativeAgentTest.PICTURE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VivoNativeAgent agent = new VivoNativeAgent();
        // Prints init's result and whether init had already finished when it returned.
        System.out.println("init " + agent.init(activity) + ", finished " + agent.isInitFinished());
        // The app id can be set with -DappId; the default is only a label.
        agent.loadAdSource(new ADSourceParam(System.getProperty("appId", "example-app")));
        // The player grants the permissions that the agent asked for.
        shadowOf(activity.getApplication()).grantPermissions(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // One ad under each code that the ADParams below use; the picture URL serves as both icon
        // and image, so each kind finds the pictures it needs.
        for (String code : new String[]{"splash", "plaque", "banner", "msg"}) {
            VivoNativeAd.stock(code, VivoNativeAgentTest.ad(title, picture, picture));
        }

        ADParam splash = load(agent::loadSplash, new ADParam(1, "splash"));
        agent.openSplash(splash);
        report("splash", splash, "splash");
        // The click reaches the response's listener through registerView; the next report shows
        // what the agent did with it.
        ADManager.getInstance().getView("splash").performClick();
        report("splash clicked", splash, "splash");

        ADParam plaque = load(agent::loadIntersitial, new ADParam(2, "plaque"));
        agent.openIntersitial(plaque);
        report("interstitial", plaque, "plaque");
        ViewGroup plaqueView = (ViewGroup) ADManager.getInstance().getView("plaque");
        // The close control is the plaque view's last child, as in the tests.
        plaqueView.getChildAt(plaqueView.getChildCount() - 1).performClick();
        report("interstitial closed", plaque, "plaque");

        ADParam banner = new ADParam(3, "banner");
        // Banners are not passed through load: loading answers at once, and the view appears under
        // banner50 only after the open's answer has come back, hence the await.
        agent.loadBanner(banner);
        agent.openBanner(banner);
        await(() -> ADManager.getInstance().getView("banner50") != null);
        report("banner", banner, "banner50");
        ADManager.getInstance().getView("banner50").findViewById(R.id.img_close).performClick();
        report("banner closed", banner, "banner50");

        ADParam msg = new ADParam(4, "msg");
        // A 598x300 message ad at x 0, y 100, given as strings through ADParam values.
        msg.setValue("width", "598");
        msg.setValue("height", "300");
        msg.setValue("x", "0");
        msg.setValue("y", "100");
        load(agent::loadMsg, msg);
        agent.openMsg(msg);
        report("message ad", msg, "msg");
        ADManager.getInstance().getView("msg").findViewById(R.id.close).performClick();
        report("message ad closed", msg, "msg");
    }

    private static void report(String step, ADParam adParam, String key) {
        // Lets 100 ms of fake time run, so posted picture results land before printing.
        passTime(100);
        View view = ADManager.getInstance().getView(key);
        // Starts with the view's class and size, or with nothing when the key holds no view.
        StringBuilder shown = new StringBuilder(view == null ? "nothing" : view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight());
        texts(view, shown);
        System.out.println(step + ": " + adParam.getStatus() + (adParam.isClicked() ? ", clicked" : "") + "; ADManager shows under " + key + ": " + shown);
    }

    private static void texts(View view, StringBuilder out) {
        // Depth-first: each non-empty TextView text, buttons included, is quoted in child order;
        // other leaf views add nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" '").append(((TextView) view).getText()).append('\'');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
