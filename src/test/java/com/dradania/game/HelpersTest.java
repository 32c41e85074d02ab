/*
 * Checks the SDK's small helpers after startSdk from SdkTestBase: the order JSON, URL query
 * building, the email check, the Play Store intent, the request signature, the AES round trip, and
 * how HttpRequestUtil reports failures through onError.
 */
package com.dradania.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dradania.game.utiltools.AESEncodeUtil;
import com.dradania.game.utiltools.HttpRequestUtil;
import com.dradania.game.utiltools.HttpcallBack;
import com.dradania.game.utiltools.MD5Tools;
import com.dradania.game.utiltools.MgameUtil;

import org.junit.Test;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

public class HelpersTest extends SdkTestBase {

    @Test
    public void publicHelpersWorkAsTheirCodeSays() throws Exception {
        startSdk();
        assertEquals("{\"cpOrderId\":\"A1\",\"cText\":\"x\"}", MGameSdk.getInstance().mGamePay.jsonToStr("A1", "x"));
        // A null cText is left out of the JSON rather than written as null.
        assertEquals("{\"cpOrderId\":\"A1\"}", MGameSdk.getInstance().mGamePay.jsonToStr("A1", null));
        Map<String, String> params = new LinkedHashMap<>();
        params.put("a", "1");
        params.put("b", "2");
        // LinkedHashMap keeps insertion order, so the expected query is fixed; an empty map gives
        // an empty string with no question mark.
        assertEquals("?a=1&b=2", MgameUtil.encodeUrl(params));
        assertEquals("", MgameUtil.encodeUrl(new HashMap<>()));
        assertTrue(MgameUtil.isEmail("player.one@mail.example.com"));
        assertFalse(MgameUtil.isEmail("player.one"));

        assertTrue(MgameUtil.getInstance().goGooglePlay(activity, "com.other.game"));
        // goGooglePlay returns true and starts an intent aimed at the Play Store package with a
        // market details URI.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("market://details?id=com.other.game", store.getDataString());
    }

    @Test
    public void signAndEncryptionFollowTheProtocol() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("gameId", "1001");
        params.put("userName", "player1");
        String sign = MD5Tools.getMd5Sign(params, SECRET);
        assertTrue(sign.matches("[0-9a-f]{32}"));
        // Reversing the key order gives the same sign because getMd5Sign sorts the keys itself.
        assertEquals(sign, MD5Tools.getMd5Sign(new TreeMap<>(params).descendingMap(), SECRET));
        params.put("userName", "player2");
        assertNotEquals(sign, MD5Tools.getMd5Sign(params, SECRET));
        assertNotEquals(sign, MD5Tools.getMd5Sign(params, "other-secret"));

        AESEncodeUtil aes = new AESEncodeUtil();
        // Mixed Chinese and ASCII text checks that UTF-8 survives the round trip.
        String secret = aes.encrypt("密碼 secret1");
        assertNotEquals("密碼 secret1", secret);
        assertEquals("密碼 secret1", aes.decrypt(secret));
    }

    @Test
    public void failedRequestsGoToOnError() throws Exception {
        HttpcallBack callBack = new HttpcallBack() {
            @Override
            public void onResponse(String response, int id) {
                heard.add("response " + id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                heard.add("error " + id);
            }
        };
        // A null URL fails while the request is being built, before any call exists, so the id is
        // 0.
        HttpRequestUtil.post(null, new HashMap<>(), callBack);
        await(() -> heard.contains("error 0"));
        HttpRequestUtil.get("https://gameapi.example/no-such-page", callBack);
        // A 404 answer goes to onError with the status code as its id, not to onResponse.
        await(() -> heard.contains("error 404"));
    }
}
