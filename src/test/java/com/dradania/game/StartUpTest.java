/*
 * Tests SDK start-up: what startSdk leaves in place and the signed version check it sends, and how
 * a missing Facebook meta-data value is reported.
 */
package com.dradania.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import com.dradania.game.servicetools.FloatService;
import com.dradania.game.utiltools.MD5Tools;
import com.dradania.game.utiltools.MgameUtil;

import org.junit.Test;
import stubs.GameHost;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

public class StartUpTest extends SdkTestBase {

    @Test
    public void initializeStartsSdkAndChecksVersion() throws Exception {
        startSdk();

        assertEquals(FloatService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNotNull(MGameSdk.getInstance().onFloatLintener);
        assertNotNull(MGameSdk.getInstance().mGamePay);
        assertEquals("https://gameapi.example/MJGameApi.php?a=userLogin", MgameUtil.getInstance().LOGINURL);
        Map<String, String> sent = new HashMap<>(server.lastParams.get("checkVersion"));
        assertEquals("1001", sent.get("gameId"));
        // Takes the sign out before signing again, because the sign covers only the other params
        // together with the client secret.
        String sign = sent.remove("paramSign");
        assertEquals(MD5Tools.getMd5Sign(sent, SECRET), sign);
        // Start-up is expected to write exactly one Facebook app-events log line.
        assertEquals(1, ShadowLog.getLogsForTag("AppEventsLogger").size());
    }

    @Test
    public void missingMetaDataToastsItsMessage() throws Exception {
        // Installs the host again with a null Facebook app id, so start-up is expected to toast
        // that the Facebook ID must not be empty.
        GameHost.install(app, "device-1", "UGAME_ID", "1001", "FACEBOOK_APP_ID", null, "UGAME_CLIENT_SECRET", SECRET);
        startSdk();

        assertEquals("Facebook ID 不能为空", ShadowToast.getTextOfLatestToast());
    }
}
