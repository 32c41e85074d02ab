/*
 * Stand-in for the game's server (MJGameApi.php?a=…) and for Facebook's graph "me" endpoint: one
 * okhttp3 mockwebserver on 127.0.0.1. pointClient() makes HttpRequestUtil's OkHttp client send
 * every request here, whatever host the SDK names, so no run calls the real hosts.
 */
package stubs;

import com.dradania.game.utiltools.AESEncodeUtil;
import com.dradania.game.utiltools.HttpRequestUtil;
import com.dradania.game.utiltools.MD5Tools;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Answers each action with the fields its caller reads, worked out from the request and what the
 * server holds (accounts, orders, used purchase tokens). Every action but getPrivacy and
 * showRedPoint must carry a paramSign that matches the client secret, else Status "0" and a msg.
 */
public class GameServerStub extends Dispatcher {

    private static final List<String> UNSIGNED = Arrays.asList("getPrivacy", "showRedPoint");

    public final MockWebServer server = new MockWebServer();
    /** The form of the last request of each action, paramSign included. */
    public final Map<String, Map<String, String>> lastParams = new HashMap<>();

    // The back office's settings.
    /** checkVersion's Code: "100" must update, "101" may update, null up to date. */
    public String updateCode;
    /** Where the update is: a link, or null for the store page of the asking package. */
    public String updateLink;
    /** Orders are paid on a web page (Code "400") instead of Google Play. */
    public boolean webPay;
    public String logoflag = "0";
    public String cusflag = "0";
    public final Set<String> refundUsers = new HashSet<>();

    private final String secret;
    private final AESEncodeUtil aes = new AESEncodeUtil();
    private final Map<String, String[]> accounts = new HashMap<>(); // userName -> {uid, pwd}
    private final Map<String, String> deviceUsers = new HashMap<>();
    private final Map<String, String> facebookUsers = new HashMap<>();
    private final Set<String> users = new HashSet<>();
    private final Map<String, String[]> orders = new HashMap<>(); // cpOrderId -> {sku, amount}
    private final Set<String> usedTokens = new HashSet<>();
    private int nextUid = 10001;

    public GameServerStub(String secret) throws IOException {
        this.secret = secret;
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    public void pointClient() {
        final HttpUrl base = server.url("/");
        HttpRequestUtil.client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                HttpUrl url = request.url().newBuilder().scheme("http").host(base.host()).port(base.port()).build();
                return chain.proceed(request.newBuilder().url(url).build());
            }
        }).build();
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        try {
            if ("/me".equals(url.encodedPath())) {
                return graphMe(url.queryParameter("access_token"));
            }
            if (!"/MJGameApi.php".equals(url.encodedPath())) {
                return new MockResponse().setResponseCode(404);
            }
            String action = url.queryParameter("a");
            Map<String, String> params = form(request.getBody().readUtf8());
            lastParams.put(action, new HashMap<>(params));
            String sign = params.remove("paramSign");
            if (!UNSIGNED.contains(action) && !MD5Tools.getMd5Sign(params, secret).equals(sign)) {
                return fail("簽名錯誤");
            }
            return new MockResponse().setBody(answer(action, params).toString());
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    private JSONObject answer(String action, Map<String, String> p) throws Exception {
        String userId = p.get("userId");
        switch (action) {
            case "checkVersion":
                if (updateCode == null) {
                    return status("0").put("msg", "已是最新版本");
                }
                boolean must = "100".equals(updateCode);
                return status("1").put("Code", updateCode)
                        .put("message", "發現新版本，當前版本 " + p.get("version"))
                        .put("btnOk", must ? "更新" : "稍後")
                        .put("cancelBtn", must ? "退出" : "更新")
                        .put("packname", updateLink != null ? updateLink : p.get("packname"));
            case "userLogin": {
                String pwd = aes.decrypt(p.get("pwd"));
                String[] account = accounts.get(p.get("userName"));
                if (account == null) {
                    account = new String[]{newUser(), pwd};
                    accounts.put(p.get("userName"), account);
                } else if (!account[1].equals(pwd)) {
                    return status("0").put("msg", "密碼錯誤");
                }
                return status("1").put("Sdkuid", account[0]);
            }
            case "vistorLogin":
                return status("1").put("Sdkuid", userOf(deviceUsers, p.get("deviceId")));
            case "facebookLogin":
                return status("1").put("Sdkuid", userOf(facebookUsers, p.get("token")));
            case "getPrivacy":
                return status("1").put("url", aes.encrypt(page("privacy.html?gameId=" + p.get("gameId"))));
            case "getGameUrl":
                return users.contains(userId) ? status("1").put("url", page("play.html?gameId=" + p.get("gameId") + "&userId=" + userId)) : noUser();
            case "showRedPoint":
            case "saveRoleInfo":
                if (!users.contains(userId)) {
                    return noUser();
                }
                return status("1").put("logoflag", logoflag).put("cusflag", cusflag)
                        .put("isRefund", refundUsers.contains(userId) ? "1" : "0")
                        .put("cusBase", aes.encrypt(page("service.html?userId=" + userId + "&serverId=" + p.get("serverId"))));
            case "updateUser":
                return updateUser(userId, p.get("userName"), aes.decrypt(p.get("pwd")));
            case "google_pay_order":
                if (!users.contains(userId)) {
                    return noUser();
                }
                orders.put(p.get("cpOrderId"), new String[]{p.get("sku"), p.get("cText")});
                if (webPay) {
                    return status("1").put("Code", "400").put("sdkSku", p.get("sku"))
                            .put("url", aes.encrypt(page("pay.html?cpOrderId=" + p.get("cpOrderId"))));
                }
                return status("1").put("Code", "100").put("sdkSku", p.get("sku"));
            case "new_google_pay":
                return checkPurchase(new JSONObject(aes.decrypt(p.get("Receive_data"))), p.get("sku"));
            default:
                return status("0").put("msg", "unknown action " + action);
        }
    }

    private JSONObject updateUser(String userId, String name, String pwd) throws JSONException {
        if (!users.contains(userId)) {
            return noUser();
        }
        String[] taken = accounts.get(name);
        if (taken != null && !taken[0].equals(userId)) {
            return status("0").put("msg", "帳號已存在");
        }
        accounts.values().removeIf(account -> account[0].equals(userId));
        accounts.put(name, new String[]{userId, pwd});
        return status("1").put("msg", "保存成功");
    }

    private JSONObject checkPurchase(JSONObject receipt, String sku) throws JSONException {
        String[] order = orders.get(receipt.optString("obfuscatedAccountId"));
        if (order == null || !order[0].equals(sku) || !sku.equals(receipt.optString("productId"))) {
            return status("0").put("msg", "訂單不存在");
        }
        if (!usedTokens.add(receipt.optString("purchaseToken"))) {
            return status("0").put("msg", "訂單已處理");
        }
        return status("1").put("amount", order[1]);
    }

    private MockResponse graphMe(String accessToken) throws JSONException {
        if (accessToken == null || accessToken.isEmpty()) {
            return new MockResponse().setResponseCode(400)
                    .setBody(new JSONObject().put("error", new JSONObject().put("message", "An access token is required")).toString());
        }
        // This stub accepts any non-empty token and always builds token_for_business from it,
        // whatever fields are asked for, while Facebook's Graph API answers an unknown token with
        // an error.
        return new MockResponse().setBody(new JSONObject().put("token_for_business", "business-" + accessToken).toString());
    }

    private String userOf(Map<String, String> byKey, String key) {
        if (!byKey.containsKey(key)) {
            byKey.put(key, newUser());
        }
        return byKey.get(key);
    }

    private String newUser() {
        String uid = String.valueOf(nextUid++);
        users.add(uid);
        return uid;
    }

    private String page(String path) {
        return server.url("/" + path).toString();
    }

    private static JSONObject noUser() throws JSONException {
        return status("0").put("msg", "用戶不存在");
    }

    private static JSONObject status(String status) throws JSONException {
        return new JSONObject().put("Status", status);
    }

    private static MockResponse fail(String msg) {
        return new MockResponse().setBody("{\"Status\":\"0\",\"msg\":\"" + msg + "\"}");
    }

    private static Map<String, String> form(String body) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
