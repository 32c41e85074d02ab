/*
 * Drives one whole session of the sample game under Robolectric and asserts nothing; it only
 * prints lines. Each step waits for a visible effect before the next one: the login dialog
 * appearing, the uid being set, a visible FloatView on the decor, and a billing log line. It waits
 * because the SDK answers asynchronously. The SDK's own results are read back from its log tag,
 * which is where sdkLog looks.
 */
package example;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.dradania.game.widgetView.FloatView;
import com.dradania.usdklib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubs.GameHost;
import stubs.GameServerStub;

/**
 * Runs GameActivity under Robolectric (mvn -Pexample test). It does the host's part: the stand-in
 * server, the phone's part through GameHost, and the user's tap on the guest button; then it
 * prints what came back that the game itself cannot see.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    /**
     * Returns the first message logged under the SDK tag that contains the text, or null when none
     * does yet; the waits below treat that null as not happened yet.
     */
    private static String sdkLog(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MGameSdk")) {
            if (item.msg.contains(text)) {
                return item.msg;
            }
        }
        return null;
    }

    @Test
    public void playTheGame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Server and host setup come first because setup() below runs onCreate, and onCreate
        // starts the SDK immediately; the same client-secret text goes to both the stub and
        // GameHost.install.
        GameServerStub server = new GameServerStub("example-client-secret");
        server.pointClient();
        GameHost.install(app, "example-device", "UGAME_ID", "1001", "FACEBOOK_APP_ID", "example-fb-app",
                "UGAME_CLIENT_SECRET", "example-client-secret");

        // setup() runs onCreate through onResume, but the login dialog only appears after SDK init
        // succeeds, so the test waits for it instead of reading it at once.
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        GameHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog login = ShadowDialog.getLatestDialog();
        System.out.println("user: taps the guest login button");
        login.findViewById(R.id.btn_vistor_login).performClick();
        // uid is set only by GameActivity's LoginCallback, so a non-null uid means the guest login
        // finished.
        GameHost.idleUntil(() -> game.get().uid != null);

        System.out.println("user: chooses the role hero-1 on server-1");
        game.get().onRoleChosen("server-1", "hero-1");
        // FloatView.show adds the ball straight to this decor view, so its children are scanned
        // for a visible one.
        ViewGroup decor = (ViewGroup) game.get().getWindow().getDecorView();
        boolean shown = GameHost.idleUntil(() -> {
            for (int i = 0; i < decor.getChildCount(); i++) {
                if (decor.getChildAt(i) instanceof FloatView && decor.getChildAt(i).getVisibility() == View.VISIBLE) {
                    return true;
                }
            }
            return false;
        });
        System.out.println("sdk: " + sdkLog("saveRoleInfo result") + ", floating ball shown: " + shown);

        System.out.println("user: buys gem_099");
        game.get().onBuyGem("server-1", "hero-1");
        GameHost.idleUntil(() -> sdkLog("谷歌支付未完成") != null);
        System.out.println("server: " + sdkLog("下单支付结果"));
        System.out.println("billing stand-in: purchase flow ended unpaid (" + sdkLog("谷歌支付未完成") + ")");

        // Stopping and destroying the activity forwards onStop and onDestroy to the SDK through
        // GameActivity.
        game.pause().stop().destroy();
        System.out.println("game: closed, SDK shut down");
        server.stop();
    }
}
