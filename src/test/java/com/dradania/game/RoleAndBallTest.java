/*
 * Tests what the SDK does once a game has logged in: saving role info, the floating ball on the
 * Activity's window, the redirect of refunded users, update prompts, the red-point flag, the
 * play-game URL and shutdown. The ball is found by scanning the decor view's direct children, so
 * the helpers give null until the SDK has attached one. Each test starts from a guest login or
 * from startSdk in SdkTestBase. Server answers arrive asynchronously, so the tests wait with
 * await.
 */
package com.dradania.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.dradania.game.listener.onUpdateListener;
import com.dradania.game.servicetools.FloatService;
import com.dradania.game.ui.UserActvity;
import com.dradania.game.utiltools.LoadViewActivty;
import com.dradania.game.utiltools.MgameUtil;
import com.dradania.game.widgetView.FloatView;
import com.dradania.usdklib.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

public class RoleAndBallTest extends SdkTestBase {

    /**
     * Returns the first direct child of the decor view that is a FloatView, or null when there is
     * none. Nested views are not searched.
     */
    private FloatView ball() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof FloatView) {
                return (FloatView) decor.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Counts as shown only when a ball is attached and VISIBLE, so INVISIBLE and GONE both read as
     * hidden.
     */
    private boolean ballShown() {
        return ball() != null && ball().getVisibility() == View.VISIBLE;
    }

    /**
     * Logs in as a guest, saves a role and waits for the ball to be shown, then returns the guest
     * uid for assertions on the sent params.
     */
    private String saveRole() throws Exception {
        String uid = guestLogin();
        MGameSdk.getInstance().saveRoleInfo("server-3", "role-7");
        await(this::ballShown);
        return uid;
    }

    /**
     * Polls for the next started Activity. The one-element array lets the lambda keep the Intent
     * it found, since a lambda cannot assign a local variable.
     */
    private Intent awaitStarted() throws Exception {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void saveRoleSendsIdsAndShowsBall() throws Exception {
        String uid = saveRole();

        Map<String, String> sent = server.lastParams.get("saveRoleInfo");
        assertEquals("server-3", sent.get("serverId"));
        assertEquals("role-7", sent.get("roleId"));
        assertEquals(uid, sent.get("userId"));
        // Saving the role is expected to leave floatStatus as "0" in the login preferences.
        assertEquals("0", app.getSharedPreferences("login", 0).getString("floatStatus", ""));
    }

    @Test
    public void refundedUserIsSentToCustomerService() throws Exception {
        String uid = guestLogin();
        // Marks this uid as refunded on the server. The test then expects a refund toast and the
        // customer service page, with the uid and server id in its query.
        server.refundUsers.add(uid);
        MGameSdk.getInstance().saveRoleInfo("server-3", "role-7");
        Intent started = awaitStarted();

        assertEquals("系統檢測到您有退款行為,請聯繫客服", ShadowToast.getTextOfLatestToast());
        assertEquals(LoadViewActivty.class.getName(), started.getComponent().getClassName());
        assertEquals("2", started.getStringExtra("title"));
        assertEquals(server.server.url("/service.html?userId=" + uid + "&serverId=server-3").toString(), started.getStringExtra("loadUrl"));
    }

    @Test
    public void floatingBallShowsHidesAndOpensAccountScreen() throws Exception {
        guestLogin();
        // Before any role is saved, onResume must not attach a ball.
        MGameSdk.getInstance().onResume();
        assertNull(ball());
        saveRole();

        // Each pair checks that a hide path and its matching show path toggle the same ball: first
        // the lifecycle calls, then the public calls, then the float listener.
        MGameSdk.getInstance().onStop();
        assertFalse(ballShown());
        MGameSdk.getInstance().onResume();
        assertTrue(ballShown());
        MGameSdk.getInstance().hideFloatingView();
        assertFalse(ballShown());
        MGameSdk.getInstance().showFloatingView();
        assertTrue(ballShown());
        MGameSdk.getInstance().onFloatLintener.hideFt();
        assertFalse(ballShown());
        MGameSdk.getInstance().onFloatLintener.showFt();
        assertTrue(ballShown());

        // Drops intents left from earlier steps, so the next started Activity is the one the tap
        // opens.
        shadowOf(activity).clearNextStartedActivities();
        tap(ball());
        assertEquals(UserActvity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateTipsFollowTheServersCode() throws Exception {
        // Code 101 is expected to give an optional update dialog: ok only closes it, and cancel
        // opens the store listing for this package.
        server.updateCode = "101";
        startSdk();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) tips.findViewById(R.id.message)).getText().toString().startsWith("發現新版本"));
        tips.findViewById(R.id.btn_ok).performClick();
        assertFalse(tips.isShowing());
        // Cancel is clicked after the dialog was closed, and it is still expected to start the
        // market URI built from the package name.
        tips.findViewById(R.id.btn_cancel).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(activity).getNextStartedActivity().getData().toString());

        // Code 100: ok opens the link. Its cancel ends the process, so it is not tapped here.
        server.updateCode = "100";
        server.updateLink = "https://downloads.invalid/game.apk";
        // Runs the update check directly rather than through startSdk. The empty listener ignores
        // the outcome, because only the dialog is checked.
        MgameUtil.getInstance().getInitUpdate(activity, new onUpdateListener() {
            @Override
            public void Success() {
            }

            @Override
            public void fail() {
            }
        });
        // Waits until a dialog other than the first one is the latest.
        await(() -> ShadowDialog.getLatestDialog() != tips);
        Dialog must = ShadowDialog.getLatestDialog();
        assertEquals("退出", ((TextView) must.findViewById(R.id.btn_cancel)).getText().toString());
        must.findViewById(R.id.btn_ok).performClick();
        assertEquals(server.updateLink, shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void redPointStoresFlagsOrReportsNetworkError() throws Exception {
        guestLogin();
        // The server's flag "1" is expected to reach the callback and to be saved under logoflag
        // in the login preferences.
        server.logoflag = "1";
        MgameUtil.getInstance().getShowRedPoint(flag -> heard.add("red" + flag));
        await(() -> heard.contains("red1"));
        assertEquals("1", app.getSharedPreferences("login", 0).getString("logoflag", ""));

        // With the server stopped the request fails, and the callback is expected to get 0.
        server.stop();
        MgameUtil.getInstance().getShowRedPoint(flag -> heard.add("red" + flag));
        await(() -> heard.contains("red0"));
    }

    @Test
    public void playGameUrlComesBack() throws Exception {
        String uid = guestLogin();
        MgameUtil.getInstance().getPlayGameUrl(url -> heard.add(url));

        // Built from the server's base URL, the gameId 1001 installed as host meta-data and the
        // guest uid.
        String expected = server.server.url("/play.html?gameId=1001&userId=" + uid).toString();
        await(() -> heard.contains(expected));
    }

    @Test
    public void shutDownHidesBallEndsBillingAndStopsService() throws Exception {
        saveRole();
        FloatView ball = ball();
        // After onDestroy the ball must be hidden, the billing connection ended, both singletons
        // cleared, FloatService stopped and its one binding released.
        MGameSdk.getInstance().onDestroy();

        assertFalse(ball.getVisibility() == View.VISIBLE);
        assertFalse(BillingClient.getLastClient().isReady());
        // Reads the private static instance fields by reflection to see that onDestroy set them
        // back to null.
        for (Class<?> singleton : new Class<?>[]{MGameSdk.class, MgameUtil.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            assertNull(instance.get(null));
        }
        assertEquals(FloatService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
