/*
 * Holds the SDK's shared configuration and talks to the game server. uInitialize must run first:
 * it stores the static context, reads the game ID, the Facebook app ID and the client secret from
 * manifest metadata, and builds every endpoint URL from UGAMURL. The request methods each fill a
 * parameter map, add a paramSign built from that map and CLIENT_SECRET, and post it through
 * HttpRequestUtil. They parse the JSON reply in an HttpcallBack and then update the "login"
 * SharedPreferences, start activities or call the caller's listener. Helpers for preferences,
 * device data, validation, screenshots and Google Play links share the same static context.
 */
package com.dradania.game.utiltools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import com.dradania.game.MGamePay;
import com.dradania.game.listener.GameUrlListener;
import com.dradania.game.listener.OnInitListener;
import com.dradania.game.listener.RequestPoint;
import com.dradania.game.listener.onUpdateListener;
import com.dradania.game.servicetools.FloatService;
import com.dradania.game.ui.LoadTips;
import com.dradania.game.widgetView.FloatView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MgameUtil {


    /**
     * Public name of a properties file; nothing in this class reads it.
     */
    public static final String PROPER_NAME = "app.properties";

    public static final int ClOSE_RESULTCODE = 402;

    /**
     * Context saved by every uInitialize call, even when the instance already exists.
     * getClientUserId, saveClientUserId, getStringResource and the refund branch of saveRoleInfo
     * all depend on it being set.
     */
    public static Context mycontext;
    /**
     * Lazily created singleton that uInitialize and getInstance both guard with a lock on
     * MgameUtil.class; clean resets it to null.
     */
    private static MgameUtil instance;


    /**
     * Base address that the constructor prefixes to every endpoint; the endpoints are only built
     * from it inside the constructor, so a later change has no effect on them.
     */
    public String UGAMURL = "https://gameapi.example/";
    public String EVENT_NAME_COMPLETED_LOGIN = "fb_mobile_complete_login";
    public String LOGINURL, GUESTLOG, FACEBOOK_BINDING_VERIFY, CHECK_FUNCTION, GET_UPGRADEWINDOS, GET_REDPOINT;
    public String GOOGLE_PAY, GOOGLE_ORDER, UPDTAE_INFO, PRICAVY, PLAYGAMEURL;
    public OnInitListener onInitListener;
    public Boolean ISGMPAY;
    public String GOOGLE_ORDER_CHECK;
    public String CURRENCY_CODE;
    public final String GOOGLE_PLAY_PACKAGE = "com.android.vending";
    public String GoogleLogin, google_client_id;
    public String GAME_ID;
    public String FBAPP_ID;
    public String CLIENT_SECRET;
    public int PAY_STATE = 0;
    public static String LOSS_BILL_URL;
    /**
     * Lowercase manufacturer names; isMIUIRom compares the lowercased Build.MANUFACTURER against
     * them.
     */
    private static String[] BuildType = {"zte", "xiaomi"};

    private MgameUtil() {
    }

    /**
     * If context is null nothing is read and every endpoint field stays null. The toast calls cast
     * context to Activity, so passing a non-Activity context throws ClassCastException as soon as
     * a required value is missing.
     */
    private MgameUtil(final Context context) {

        if (context == null) {
            return;
        }
        // Set before the metadata checks, so the static preferences exist whenever a non-null
        // context was given, even if a check below returns early.
        preferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        LogTools.d("UgameUtil init＝＝＝＝＝＝＝＝＝＝＝");
        GAME_ID = getDatainfo(context, "UGAME_ID");
        FBAPP_ID = getDatainfo(context, "FACEBOOK_APP_ID");
        CLIENT_SECRET = getDatainfo(context, "UGAME_CLIENT_SECRET");
        LogTools.k("UgameUtil,UGAMURL=" + UGAMURL);
        LogTools.k("UgameUtil,GAME_ID=" + GAME_ID);
        LogTools.k("UgameUtil,FBAPP_ID=" + FBAPP_ID);
        LogTools.k("UgameUtil,CLIENT_SECRET set=" + (CLIENT_SECRET != null));
        ToastTools toastTools = new ToastTools();
        // Each missing metadata value shows a toast and returns before any URL is built, so a
        // later request posts to a null URL.
        if (GAME_ID == null) {
            toastTools.toast((Activity) context, "游戏ID不能为空");
            return;
        }
        if (FBAPP_ID == null) {
            toastTools.toast((Activity) context, "Facebook ID 不能为空");
            return;
        }
        if (CLIENT_SECRET == null) {
            toastTools.toast((Activity) context, "客户端的key不能为空");
            return;
        }
        // Every endpoint differs only by its "a" query action; all of them share the same API
        // script on UGAMURL.
        LOGINURL = UGAMURL + "MJGameApi.php?a=userLogin";
        GUESTLOG = UGAMURL + "MJGameApi.php?a=vistorLogin";
        FACEBOOK_BINDING_VERIFY = UGAMURL + "MJGameApi.php?a=facebookLogin";
        GOOGLE_PAY = UGAMURL + "MJGameApi.php?a=new_google_pay";
        GOOGLE_ORDER = UGAMURL + "MJGameApi.php?a=google_pay_order";
        CHECK_FUNCTION = UGAMURL + "MJGameApi.php?a=saveRoleInfo";
        GET_UPGRADEWINDOS = UGAMURL + "MJGameApi.php?a=checkVersion";
        GET_REDPOINT = UGAMURL + "MJGameApi.php?a=showRedPoint";
        UPDTAE_INFO = UGAMURL + "MJGameApi.php?a=updateUser";
        PRICAVY = UGAMURL + "MJGameApi.php?a=getPrivacy";
        PLAYGAMEURL = UGAMURL + "MJGameApi.php?a=getGameUrl";
    }

    /**
     * Double-checked creation: only the first call with no instance runs the constructor, and
     * later calls just replace mycontext. To rebuild with a new context, call clean before this.
     */
    public static MgameUtil uInitialize(Context context1) {
        mycontext = context1;
        if (instance == null) {
            synchronized (MgameUtil.class) {
                if (instance == null) {
                    instance = new MgameUtil(mycontext);
                }
            }
        }
        return instance;
    }

    /**
     * If no instance exists yet, builds one from whatever mycontext was stored last. A null
     * mycontext gives an instance with no endpoints.
     */
    public static MgameUtil getInstance() {
        if (instance == null) {
            synchronized (MgameUtil.class) {
                if (instance == null) {
                    uInitialize(mycontext);
                }
            }
        }
        return instance;
    }

    /**
     * Clears only the singleton reference; mycontext and the static preferences remain, so the
     * next getInstance rebuilds from the old context.
     */
    public void clean() {
        instance = null;

    }

    /**
     * The context is cast to Activity to build MGamePay, which is handed straight to the
     * listener's initGooglePay; the listener is kept in onInitListener.
     */
    public void init(Context context, OnInitListener initListener) {

        onInitListener = initListener;
        final MGamePay mGamePay = new MGamePay((Activity) context);
        onInitListener.initGooglePay(mGamePay);

    }


    /**
     * Asks the server whether this app version needs an update. The request carries the game ID,
     * the version name, the package name and ANDROID_ID, with the signature added last.
     */
    public void getInitUpdate(final Activity activity, final onUpdateListener onUpdateListener) {
        Map<String, String> map = new HashMap<>();
        map.put("gameId", GAME_ID);
        map.put("version", getVersionName(activity));
        map.put("packname", activity.getPackageName());
        map.put("deviceId", getDeviceId(activity));
        // paramSign must be put after the other four entries so that the map passed to getMd5Sign
        // already holds them.
        map.put("paramSign", MD5Tools.getMd5Sign(map, CLIENT_SECRET));
        HttpRequestUtil.post(GET_UPGRADEWINDOS, map, new HttpcallBack() {
            @Override
            public void onResponse(String response, int id) {
                LogTools.d("update res" + response);
                // Success is called before the reply is parsed, and onError calls it too, so the
                // caller always continues whether or not an update prompt follows.
                onUpdateListener.Success();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String Status = jsonObject.getString("Status");
                    if (Status.equals("1")) {
                        String Code = jsonObject.getString("Code");
                        String message = jsonObject.getString("message");
                        String btn = jsonObject.getString("btnOk");
                        String cencle = jsonObject.getString("cancelBtn");
                        String packname = jsonObject.getString("packname");
                        LoadTips loadTips = new LoadTips(activity);
                        // Only when Status is "1": Code "100" shows updateMakeTips and Code "101"
                        // shows updateCancelTips, both with the server's message, button texts and
                        // package name. Any other code shows nothing.
                        if (Code.equals("100")) {
                            loadTips.updateMakeTips(message, btn, cencle, packname);
                        } else if (Code.equals("101")) {
                            loadTips.updateCancelTips(message, btn, cencle, packname);
                        }

                    }
                } catch (JSONException e) {
                    new ToastTools().toast(activity, "json error" + e.getMessage());
                }

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                onUpdateListener.Success();

            }
        });


    }


    /**
     * Resolves a string resource through the static mycontext, so uInitialize must have run.
     */
    public String getStringResource(int id) {
        return mycontext.getResources().getString(id);
    }

    /**
     * Returns the installed versionName, or an empty string if the package lookup fails. The
     * signature flag is requested but its data goes unused.
     */
    public static String getVersionName(Context context) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }
        return "";


    }

    /**
     * For each signing certificate, logs the Base64 text of its SHA digest. Lookup or algorithm
     * failures are swallowed, so nothing is logged at all.
     */
    public void getKeyhash(Context context) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getApplicationContext().getPackageName(),
                            PackageManager.GET_SIGNATURES);
            for (Signature signature : packageInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                LogTools.d("KeyHash:" + (Base64.encodeToString(md.digest(), Base64.DEFAULT)));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }


    }

    /**
     * Shows a short toast with the code, skipping null or empty codes.
     */
    private static void switchCode(String code, Context context) {
        if (TextUtils.isEmpty(code)) {
            return;
        }
        Toast.makeText(context, "" + code, Toast.LENGTH_SHORT).show();
    }

    /**
     * Always returns "cn", whatever the context.
     */
    public String getLang(Context context) {
        return "cn";
    }

    public void changeLang(Context context) {
    }

    public void getAdvertisingId(final Context context, final String gameId, final String mUrl, final String clientSecret) {
    }


    /**
     * True for any orientation other than portrait, so landscape and undefined orientations both
     * count.
     */
    public boolean isVer(Context context) {
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * True only for exactly eleven ASCII digits: "12345678901" matches, while "+12345678901" or
     * ten digits does not. A null argument throws NullPointerException.
     */
    public static boolean isMoble(String phoneStr) {
        return phoneStr.matches("^\\d{11}$");
    }


    /**
     * Whitespace-only strings count as empty; for example "  " trims to "" and returns true.
     */
    public static boolean isNullOrEmpty(String str) {
        return str == null || "".equals(str.trim());
    }


    /**
     * The pattern allows zero digits, so an empty string returns true. Signs, decimal points and
     * spaces make it false, and null throws.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }


    public static boolean isEmail(String email) {
        //试着去匹配字符串
        return Pattern.compile("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$").matcher(email).matches();
    }

    /**
     * Builds a query string that starts with "?", URI-encodes each key and value and joins the
     * pairs with "&". For example a map of a to "1" and b to "x y" gives "?a=1&b=x%20y". Pair
     * order follows the map's iteration order, which a HashMap does not fix.
     */
    public static String encodeUrl(Map<String, String> param) {
        if (param == null || param.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String key : param.keySet()) {
            if (first) {
                first = false;
                sb.append("?" + Uri.encode(key) + "=" + Uri.encode(param.get(key)) + "&");
            } else {
                sb.append(Uri.encode(key) + "=" + Uri.encode(param.get(key)) + "&");
            }
        }
        String str = sb.toString();
        // Removes the "&" appended after the last pair.
        return str.substring(0, str.length() - 1);
    }


    /**
     * Reads a string from the application's manifest meta-data. It returns null when the key is
     * absent, when there is no meta-data bundle (the NullPointerException is caught), or when the
     * package lookup fails.
     */
    public static String getDatainfo(Context context, String key) {
        String value = null;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            /*这里是Metadata的使用  在清单文件的application取值*/
            value = applicationInfo.metaData.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }


    /**
     * Bound to the "login" preferences file in the constructor; the red-point and role-info
     * callbacks write their flags into it.
     */
    private static SharedPreferences preferences;

    /**
     * Stores the flag under "flag2" in a separate "MyCount" preferences file. commit writes
     * synchronously on the calling thread.
     */
    public void setAutoLoginStauts(Context context, boolean flag) {

        SharedPreferences sp = context.getSharedPreferences("MyCount", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putBoolean("flag2", flag);

        editor.commit();
    }

    /**
     * Opens the Play Store page for this app's own package.
     */
    public boolean goGooglePlay(Context context) {
        return goGooglePlay(context, context.getPackageName());
    }

    /**
     * Opens the package page at Google Play
     *
     * @param context     context
     * @param packageName android app package name
     * @return true if google play started successfully
     */
    public boolean goGooglePlay(Context context, String packageName) {
        // The market scheme plus setPackage limits the intent to the Play Store app, so the intent
        // is not offered to other store apps.
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.setPackage(GOOGLE_PLAY_PACKAGE);
        try {
            context.startActivity(goToMarket);
            return true;
        } catch (Exception e) {
            LogTools.w(e.getMessage());
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="
                            + packageName)));
            return false;
        }
    }

    /**
     * 获取整个View截图
     */
    public static Bitmap getViewBitmap(View view) {
        // Clearing focus and pressed state keeps focus and press highlights out of the captured
        // image.
        view.clearFocus();
        view.setPressed(false);
        // 能够将View缓存到Bitmap内
        boolean willNotCache = view.willNotCacheDrawing();
        view.setWillNotCacheDrawing(false);
        int color = view.getDrawingCacheBackgroundColor();
        view.setDrawingCacheBackgroundColor(0);
        // An existing cache drawn with a non-zero background is discarded so the rebuild uses the
        // transparent background just set.
        if (color != 0) {
            view.destroyDrawingCache();
        }
        // 如果View要显示在窗体上，该方法会调用measure以及layout的处理过程，如果指定了背景，那么也会进行背景的绘制。接着通知childs绘制Cache，如果View重载了dispatchDraw（）方法，那么也会调用该方法。
        view.buildDrawingCache();
        // 通过getDrawingCache()获得Bitmap
        Bitmap cacheBitmap = view.getDrawingCache();
        // Returns null when no cache could be built, for example for a view too large for the
        // drawing cache. The view's caching flag and background colour stay as changed above.
        if (cacheBitmap == null) {
            return null;
        }
        // Bitmap副本
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
        // 销毁缓存信息
        view.destroyDrawingCache();
        view.setWillNotCacheDrawing(willNotCache);
        view.setDrawingCacheBackgroundColor(color);
        return bitmap;
    }

    /**
     * 存储截图
     */
    public static void saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "uPic");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The current time in milliseconds names the file, so two saves in the same millisecond
        // overwrite each other.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        // try-with-resources closes the stream even if compress throws; write errors are only
        // printed.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 其次把文件插入到系统图库
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 最后通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
    }

    /**
     * Returns Settings.Secure.ANDROID_ID for the activity's content resolver and logs it;
     * getInitUpdate sends this as deviceId.
     */
    public String getDeviceId(Activity mActivity) {

        final String android_id = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        LogTools.d("android_id=======" + android_id);
        return android_id;
    }

    /**
     * Encrypts with AESEncodeUtil. On any exception it returns "", so a caller cannot tell a
     * failure from an empty result.
     */
    public String aes(String str) {
        try {

            return new AESEncodeUtil().encrypt(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }

    /**
     * Decrypts with AESEncodeUtil, returning "" on any exception. It turns the encrypted URLs from
     * saveRoleInfo and googlePayOrder into loadable addresses.
     */
    public String dec(String str) {
        try {

            return new AESEncodeUtil().decrypt(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }


    /**
     * Fetches the logoflag and cusflag display flags for the stored user and saves them to the
     * "login" preferences.
     */
    public void getShowRedPoint(final RequestPoint requestPoint) {


        Map<String, String> map = new HashMap<>();
        map.put("gameId", GAME_ID);
        map.put("userId", getClientUserId());
        HttpRequestUtil.post(GET_REDPOINT, map, new HttpcallBack() {
            @Override
            public void onResponse(String response, int id) {
                LogTools.k("显示红点接口===" + response);

                try {
                    JSONObject object = new JSONObject(response);
                    String Status = object.getString("Status");
                    if ("1".equals(Status)) {
                        String logoflag = object.getString("logoflag");//红点
                        String cusflag = object.getString("cusflag");//菜单客服
                        SharedPreferences.Editor edit = preferences.edit();
                        edit.putString("logoflag", logoflag);
                        edit.putString("cusflag", cusflag);
                        edit.commit();

                    }
                    // Reports "1" whenever the reply parses and contains Status, even if Status is
                    // not "1" and no flags were saved. A parse failure or a network error reports
                    // "0".
                    requestPoint.Success("1");


                } catch (JSONException e) {
                    requestPoint.Success("0");
                }

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                requestPoint.Success("0");


            }
        });

    }


    /**
     * Sends the server and role IDs for the stored user. A Status "1" reply stores the float and
     * customer-service flags, shows the floating view, and may redirect to customer service.
     */
    public void saveRoleInfo(final String serverId, final String roleId, final FloatService floatViewService, final FloatView floatView) {

        Map<String, String> map = new HashMap<>();
        map.put("gameId", GAME_ID);
        map.put("userId", getClientUserId());
        map.put("roleId", roleId);
        map.put("serverId", serverId);
        map.put("paramSign", MD5Tools.getMd5Sign(map, CLIENT_SECRET));
        final String url = MgameUtil.getInstance().CHECK_FUNCTION;
        HttpRequestUtil.post(url, map, new HttpcallBack() {
            @Override
            public void onResponse(String response, int id) {
                LogTools.k("saveRoleInfo result=====" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String Status = jsonObject.getString("Status");

                    if ("1".equals(Status)) {
                        String logoflag = jsonObject.getString("logoflag");
                        String cusflag = jsonObject.getString("cusflag");
                        String isRefund = jsonObject.getString("isRefund");
                        String cusUrl = jsonObject.getString("cusBase");
                        SharedPreferences.Editor edit = preferences.edit();
                        // floatStatus is always reset to "0" together with the new flags, in one
                        // commit.
                        edit.putString("floatStatus", "0");
                        edit.putString("logoflag", logoflag);
                        edit.putString("cusflag", cusflag);
                        edit.putString("cusBase", cusUrl);
                        edit.commit();
                        // The service is only used when floatView is non-null; a null service with
                        // a non-null view throws.
                        if (floatView != null) {
                            floatViewService.showFloat(floatView);
                        }
                        // When isRefund is "1", the encrypted cusBase address is decrypted and
                        // opened in LoadViewActivty with title "2". A toast is shown first through
                        // mycontext, which must therefore be an Activity.
                        if ("1".equals(isRefund)) {
                            String cusBase = MgameUtil.getInstance().dec(cusUrl);

                            new ToastTools().toast((Activity) mycontext, "系統檢測到您有退款行為,請聯繫客服");
                            Intent intent = new Intent(mycontext, LoadViewActivty.class);
                            intent.putExtra("loadUrl", cusBase);
                            intent.putExtra("title", "2");
                            mycontext.startActivity(intent);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }
        });


    }


    /**
     * 方法描述：通过shell命令获取系统属性
     *
     * @param prop 属性名称
     * @return value 属性值
     * method name: getSystemProperty
     */
    public static String getSystemProperty(String prop) {

        String value = null;
        BufferedReader input = null;
        try {
            // Runs the getprop shell command and keeps only the first line of its output.
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + prop);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            value = input.readLine();

        } catch (IOException e) {

        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e2) {
                }
            }
        }
        // Null when the command fails to start or prints nothing.
        return value;
    }

    /**
     * 方法描述：判断手机厂商是否在BuildType列表中
     *
     * @return true:在列表中，false:不在列表中
     * method name: isMIUIRom
     */
    public static boolean isMIUIRom() {
        // Lowercases the manufacturer, then checks for an exact match in BuildType; a manufacturer
        // string that only contains one of the names does not match.
        String deviceBuild = MgameUtil.getMachinType();
        return Arrays.asList(BuildType).contains(deviceBuild);
    }

    /**
     * 手机厂商
     */
    public static String getMachinType() {
        String deviceBuild = Build.MANUFACTURER;
        LogTools.k("deviceBuild===" + deviceBuild);
        return deviceBuild.toLowerCase();
    }


    /**
     * Places a server order for the product before any billing starts; the paramSign covers all
     * seven fields put before it.
     */
    public void googlePayOrder(final MGamePay mGamePay, final Activity activity, final String userId, final String roleId, final String serverId,
                               final String cpOrderId, final String cText, final String productId) {

        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("roleId", roleId);
        map.put("serverId", serverId);
        map.put("cpOrderId", cpOrderId);
        map.put("cText", cText);
        map.put("sku", productId);
        map.put("gameId", MgameUtil.getInstance().GAME_ID);
        map.put("paramSign", MD5Tools.getMd5Sign(map, CLIENT_SECRET));
        String url = MgameUtil.getInstance().GOOGLE_ORDER;

        HttpRequestUtil.post(url, map, new HttpcallBack() {
            @Override
            public void onResponse(String response, int id) {
                LogTools.d("下单支付结果======" + response);
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    String Status = jsonObject.getString("Status");
                    if ("1".equals(Status)) {
                        String sdkSku = jsonObject.getString("sdkSku");
                        String Code = jsonObject.getString("Code");
                        // Code "100" and any code other than "400" both start Google billing with
                        // the server-returned sdkSku, not the caller's productId.
                        if (Code.equals("100")) {
                            LogTools.d("發起google支付1" + cpOrderId);
                            mGamePay.googlePlay(activity, cpOrderId, sdkSku);
                        } else if (Code.equals("400")) {
                            String url = jsonObject.getString("url");
                            String cusBase = MgameUtil.this.dec(url);

                            Intent intent = new Intent(activity, LoadViewActivty.class);
                            intent.putExtra("loadUrl", cusBase);
                            intent.putExtra("title", "1");
                            activity.startActivity(intent);
                        } else {
                            LogTools.d("發起google支付2" + cpOrderId);
                            mGamePay.googlePlay(activity, cpOrderId, sdkSku);
                        }


                    } else {

                        // When Status is not "1", the server's msg is shown as a toast. A reply
                        // without msg throws JSONException, and the exception text is toasted
                        // instead.
                        String msg = jsonObject.getString("msg");
                        new ToastTools().toast(activity, msg);
                    }
                } catch (JSONException e) {
                    new ToastTools().toast(activity, e.getMessage());

                }

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogTools.d("网络错误");
                new ToastTools().toast(activity, e.getMessage());

            }
        });

    }

    /**
     * Reads userId from the "login" preferences, with "" when none has been saved; all three
     * user-scoped requests send this value.
     */
    public String getClientUserId() {
        SharedPreferences preferences1 = mycontext.getSharedPreferences("login", Context.MODE_PRIVATE);
        return preferences1.getString("userId", "");
    }

    /**
     * Stores the user ID read back by getClientUserId; commit writes synchronously, so the value
     * is on disk when the call returns.
     */
    public void saveClientUserId(String userId) {
        SharedPreferences preferences1 = mycontext.getSharedPreferences("login", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences1.edit();


        edit.putString("userId", userId);

        edit.commit();
    }

    /**
     * Requests the play URL for the stored user and passes it to the listener. Status is not
     * checked, and a reply without url or a network error never calls the listener.
     */
    public void getPlayGameUrl(final GameUrlListener gameUrlListener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", getClientUserId());
        map.put("gameId", MgameUtil.getInstance().GAME_ID);
        map.put("paramSign", MD5Tools.getMd5Sign(map, CLIENT_SECRET));

        HttpRequestUtil.post(PLAYGAMEURL, map, new HttpcallBack() {
            @Override
            public void onResponse(String response, int id) {
                LogTools.d("下单支付结果======" + response);
                try {
                    String url;
                    JSONObject jsonObject = new JSONObject(response);
                    url = jsonObject.getString("url");
                    gameUrlListener.getUrl(url);


                } catch (JSONException e) {

                }

            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }
        });
    }
}
