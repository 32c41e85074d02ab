/*
 * Gives each test a fresh process and shared helpers. Before each test, startProcess resets the
 * SDK singletons and the Facebook token, starts a new GameServerStub and points the client at it,
 * installs the host settings and only then builds the Activity. stopServer shuts that server after
 * each test. Tests then build on startSdk, openLogin and guestLogin, and every wait goes through
 * GameHost.idleUntil rather than a sleep.
 */
package com.dradania.game;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.dradania.game.listener.InitGameListener;
import com.dradania.game.listener.LoginCallback;
import com.dradania.game.utiltools.MgameUtil;
import com.facebook.AccessToken;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.GameHost;
import stubs.GameServerStub;

/**
 * A game's process under Robolectric: a fresh SDK, the stand-in server, the host's meta-data,
 * ANDROID_ID and FloatService binder, and a game Activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    /**
     * Given both to the server and to the host as UGAME_CLIENT_SECRET, so request signs can be
     * checked against a single key.
     */
    static final String SECRET = "test-client-secret";

    protected Application app;
    protected Activity activity;
    protected GameServerStub server;
    /** What the SDK handed back to the game, in order: "init", "fail" and each login's uid. */
    protected final List<String> heard = new ArrayList<>();

    @Before
    public void startProcess() throws Exception {
        // Nulls each private static instance field by reflection, so getInstance builds new
        // singletons and no state carries over from the previous test.
        for (Class<?> singleton : new Class<?>[]{StartInitGameSdk.class, MGameSdk.class, MgameUtil.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Clears the Facebook login, so a token from an earlier test cannot carry over.
        AccessToken.setCurrentAccessToken(null);
        app = RuntimeEnvironment.getApplication();
        server = new GameServerStub(SECRET);
        server.pointClient();
        // After the ANDROID_ID value come key and value pairs. StartUpTest installs the same pairs
        // again with a null Facebook id.
        GameHost.install(app, "device-1", "UGAME_ID", "1001", "FACEBOOK_APP_ID", "fb-app-1", "UGAME_CLIENT_SECRET", SECRET);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    protected void startSdk() throws Exception {
        StartInitGameSdk.Initialize(activity, new InitGameListener() {
            @Override
            public void Success() {
                heard.add("init");
            }

            @Override
            public void fail() {
                heard.add("fail");
            }
        });
        // Returns only after Success. A fail callback adds "fail" instead, so this await then
        // times out.
        await(() -> heard.contains("init"));
    }

    /** Opens the login dialog as the game does; the dialog is the latest one shown. */
    protected android.app.Dialog openLogin() {
        MGameSdk.getInstance().login(activity, new LoginCallback() {
            @Override
            public void Success(String uid) {
                heard.add(uid);
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    protected String guestLogin() throws Exception {
        startSdk();
        // Takes the count before tapping, so the callback added after the tap is the newest entry,
        // whatever was heard before.
        int before = heard.size();
        tap(openLogin().findViewById(com.dradania.usdklib.R.id.btn_vistor_login));
        await(() -> heard.size() > before);
        return heard.get(heard.size() - 1);
    }

    /** A user's tap, a moment after the last one. */
    protected void tap(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
    }

    protected void await(Callable<Boolean> done) throws Exception {
        // Fails the test with "timed out" when the condition never turns true.
        assertTrue("timed out", GameHost.idleUntil(done));
    }
}
