/*
 * Drives the SDK's login dialog and account screen through their views under Robolectric, using
 * the server stub from SdkTestBase to read what each request carried. Each test starts the SDK,
 * opens the dialog and taps buttons. It then waits on the heard list or the latest toast, because
 * requests and callbacks finish asynchronously on the main looper. The checks cover account, guest
 * and Facebook login, the input rules that stop a request before it is sent, the agreement page,
 * and the account screen's save.
 */
package com.dradania.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dradania.game.ui.UserActvity;
import com.dradania.game.utiltools.AESEncodeUtil;
import com.dradania.game.utiltools.LoadViewActivty;
import com.dradania.game.utiltools.MgameUtil;
import com.dradania.usdklib.R;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

public class LoginTest extends SdkTestBase {

    /**
     * Sets the name, the password and the agreement box, then taps login; the box is set on every
     * call, so each call states agreement explicitly.
     */
    private void fill(Dialog dialog, String name, String pwd, boolean agree) {
        ((EditText) dialog.findViewById(R.id.edt_general_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.edt_psw)).setText(pwd);
        ((CheckBox) dialog.findViewById(R.id.reg_service)).setChecked(agree);
        tap(dialog.findViewById(R.id.btn_login));
    }

    /**
     * Waits until the newest toast has exactly this text; older toasts do not count.
     */
    private void awaitToast(String text) throws Exception {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void accountLoginReturnsUidAndPrefillsNextTime() throws Exception {
        startSdk();
        Dialog dialog = openLogin();
        fill(dialog, "player1", "secret1", true);
        // Two entries are awaited, and the second one is used as the uid below.
        await(() -> heard.size() == 2);

        String uid = heard.get(1);
        assertEquals(uid, MgameUtil.getInstance().getClientUserId());
        // The stub received the password encrypted: decrypting its pwd with AESEncodeUtil gives
        // back secret1.
        assertEquals("secret1", new AESEncodeUtil().decrypt(server.lastParams.get("userLogin").get("pwd")));
        String events = ShadowLog.getLogsForTag("AppEventsLogger").toString();
        assertTrue(events.contains("fb_mobile_complete_registration") && events.contains("fb_mobile_complete_login"));
        // Success closes the dialog; reopening it shows the saved name, while the login
        // preferences never hold userPwd.
        assertFalse(dialog.isShowing());
        Dialog again = openLogin();
        assertEquals("player1", ((EditText) again.findViewById(R.id.edt_general_name)).getText().toString());
        assertFalse(app.getSharedPreferences("login", 0).contains("userPwd"));
    }

    @Test
    public void loginRefusals() throws Exception {
        // Clearing ANDROID_ID before startSdk makes the guest button fail at once with the network
        // error toast.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        startSdk();
        Dialog dialog = openLogin();
        tap(dialog.findViewById(R.id.btn_vistor_login));
        assertEquals("network error", ShadowToast.getTextOfLatestToast());
        fill(dialog, "player1", "secret1", false);
        assertEquals("請同意用戶協議", ShadowToast.getTextOfLatestToast());
        // The local checks refuse abc as a name and 12345 as a password, while player1 and secret1
        // pass.
        fill(dialog, "abc", "secret1", true);
        assertEquals(app.getString(R.string.user_input_username_tips), ShadowToast.getTextOfLatestToast());
        fill(dialog, "player1", "12345", true);
        assertEquals(app.getString(R.string.user_input_pwd_tips), ShadowToast.getTextOfLatestToast());
        // None of the refused attempts reached the server, so no userLogin parameters were
        // recorded.
        assertNull(server.lastParams.get("userLogin"));

        fill(dialog, "player1", "secret1", true);
        await(() -> heard.size() == 2);
        Dialog second = openLogin();
        fill(second, "player1", "wrong-pwd", true);
        // A wrong password after a valid login shows 密碼錯誤 and keeps the dialog open for another
        // try.
        awaitToast("密碼錯誤");
        assertTrue(second.isShowing());
    }

    @Test
    public void guestLoginSendsDeviceId() throws Exception {
        String uid = guestLogin();

        // The guest request carries the device id as deviceId, and the uid it returns becomes the
        // client user id.
        assertEquals("device-1", server.lastParams.get("vistorLogin").get("deviceId"));
        assertEquals(uid, MgameUtil.getInstance().getClientUserId());
    }

    @Test
    public void facebookLoginFinishesThroughActivityResult() throws Exception {
        startSdk();
        Dialog dialog = openLogin();
        tap(dialog.findViewById(R.id.btn_fb_login));
        // Tapping Facebook login starts an activity for result with the Facebook login request
        // code, which is why results must be forwarded to MGameSdk.onActivityResult.
        assertEquals(CallbackManager.LOGIN_REQUEST_CODE, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // A failed verification leaves the dialog up, so the player can try again.
        String verifyUrl = MgameUtil.getInstance().FACEBOOK_BINDING_VERIFY;
        // Pointing the verify URL at a missing path makes the verification request answer 404.
        MgameUtil.getInstance().FACEBOOK_BINDING_VERIFY = server.server.url("/missing").toString();
        MGameSdk.getInstance().onActivityResult(CallbackManager.LOGIN_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "fb-token").putExtra("expires_in", 3600L));
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("404"));
        assertTrue(dialog.isShowing());
        // The URL is a field on the shared MgameUtil instance, so it is restored before the retry
        // and for later tests.
        MgameUtil.getInstance().FACEBOOK_BINDING_VERIFY = verifyUrl;
        tap(dialog.findViewById(R.id.btn_fb_login));
        await(() -> heard.size() == 2);

        // The SDK sends business-fb-token to facebookLogin, not the raw fb-token from the result
        // intent.
        assertEquals("business-fb-token", server.lastParams.get("facebookLogin").get("token"));
        assertEquals(heard.get(1), MgameUtil.getInstance().getClientUserId());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void facebookLoginBranches() throws Exception {
        startSdk();
        tap(openLogin().findViewById(R.id.btn_fb_login));
        // Two cancels are fed in: one with no intent, and one whose error extra must end up as the
        // latest toast.
        MGameSdk.getInstance().onActivityResult(CallbackManager.LOGIN_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        MGameSdk.getInstance().onActivityResult(CallbackManager.LOGIN_REQUEST_CODE, Activity.RESULT_CANCELED,
                new Intent().putExtra("error", "no network"));
        assertEquals("no network", ShadowToast.getTextOfLatestToast());

        // An unexpired token goes straight to the graph request; no new Facebook login starts.
        AccessToken.setCurrentAccessToken(new AccessToken("kept-token", new Date(System.currentTimeMillis() + 60000)));
        shadowOf(activity).clearNextStartedActivities();
        tap(openLogin().findViewById(R.id.btn_fb_login));
        await(() -> heard.size() == 2);
        // No started activity shows that the Facebook login screen was skipped; the kept token is
        // sent as business-kept-token.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("business-kept-token", server.lastParams.get("facebookLogin").get("token"));
    }

    @Test
    public void agreementOpensDecryptedUrl() throws Exception {
        startSdk();
        tap(openLogin().findViewById(R.id.btn_log_user_service));
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda store the intent it finds while polling.
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);

        assertEquals(LoadViewActivty.class.getName(), started[0].getComponent().getClassName());
        String url = started[0].getStringExtra("loadUrl");
        // The agreement URL begins with the stub's privacy page address.
        assertTrue(url, url.startsWith(server.server.url("/privacy.html").toString()));
        LoadViewActivty page = Robolectric.buildActivity(LoadViewActivty.class, started[0]).setup().get();
        assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());
        // No title extra was set, so the page falls back to the agreement caption; tapping the
        // caption finishes the page.
        assertEquals("< 用戶協議", page.titleView.getText().toString());
        page.titleView.performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void accountScreenShowsAndSavesAccount() throws Exception {
        startSdk();
        fill(openLogin(), "player1", "secret1", true);
        await(() -> heard.size() == 2);
        ActivityController<UserActvity> controller = Robolectric.buildActivity(UserActvity.class).setup();
        UserActvity screen = controller.get();
        // The account screen shows the uid and the saved name but leaves the password blank.
        assertEquals(heard.get(1), screen.show_userId.getText().toString());
        assertEquals("player1", screen.username.getText().toString());
        assertEquals("", screen.user_pwd.getText().toString());

        screen.username.setText("ab");
        tap(screen.btn_login);
        // ab is refused locally, like abc in the login dialog.
        assertEquals(app.getString(R.string.user_input_username_tips), ShadowToast.getTextOfLatestToast());
        screen.username.setText("player2");
        screen.user_pwd.setText("secret2");
        tap(screen.btn_login);
        awaitToast("保存成功");
        // Saving sends the new password encrypted to updateUser and stores only the name in the
        // login preferences.
        assertEquals("secret2", new AESEncodeUtil().decrypt(server.lastParams.get("updateUser").get("pwd")));
        assertEquals("player2", app.getSharedPreferences("login", 0).getString("userName", ""));
        assertFalse(app.getSharedPreferences("login", 0).contains("userPwd"));
        screen.user_title.performClick();
        assertTrue(screen.isFinishing());
    }
}
