/*
 * Runs Google Play purchases for the game and has each completed purchase checked by the game's
 * server before it is consumed. The constructor builds a BillingGoogleManager whose listener
 * receives purchase updates, and googlePlay starts a purchase flow for one sku with a JSON
 * payload. Each update in the PURCHASED state goes to googlePay, which posts the signed purchase
 * data to the server. The purchase is consumed once the reply parses, and a Status of "1" also
 * reports the returned amount for tracking. The fields holding the last purchase, its order id,
 * signature and original JSON are overwritten by each update.
 */
package com.dradania.game;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dradania.game.googlePayUtil.BillingGoogleManager;
import com.dradania.game.utiltools.AESEncodeUtil;
import com.dradania.game.utiltools.HttpRequestUtil;
import com.dradania.game.utiltools.HttpcallBack;
import com.dradania.game.utiltools.LanucherEventTools;
import com.dradania.game.utiltools.LogTools;
import com.dradania.game.utiltools.MD5Tools;
import com.dradania.game.utiltools.MgameUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MGamePay {

    private static final int ERROR_OPERATE_DB = 2020;
    static final int PAYACTIVITY_ALIREQUEST = 1000;
    static final int GOOGLE_CHECK_ORDER = 2000;
    static final int RC_REQUEST = 10001;
    static final int PAY_DEL = 10002;
    static final int PAY_UPDATE = 10003;
    static final int PAY_INSERT = 10004;
    BillingGoogleManager mBillingGoogleManager;
    private String product;
    /**
     * Set true in init; googlePlay starts a purchase flow only while it is true.
     */
    private boolean iap_is_ok = false;
    private String[] skus = new String[1];
    private int payStyle;
    private String signture = "";
    private String originalJson = "";
    private String token = "";
    private Purchase mPurchase;
    private String transactionId = "";
    private String encodeTransactionId = "";
    private String sku;
    private Activity activity;
    private String json_string;
    private Context context;
    private String Ctext;
    private String coOrderId;
    private String sdkuid;
    private String coin;
    private String roleid;
    private String serverId;
    private String gameId;

    public MGamePay(Activity activity) {
        LogTools.k("iiugpay-iigampay==初始化BEGIN");
        this.context = activity;
        init(activity);
        LogTools.k("iiugpay-iigampay==初始化END");
    }


    /**
     * iap_is_ok is set before the manager is created, and nothing in the listener below changes
     * it; finishing setup is only logged.
     */
    public void init(Activity activity) {

        iap_is_ok = true;

        mBillingGoogleManager = new BillingGoogleManager(activity, new BillingGoogleManager.BillingUpdatesListener() {
            @Override
            public void onBillingClientSetupFinished() {
                LogTools.d("andUIReady-----version purcahse 2.5");
            }

            @Override
            public void onConsumeFinished(BillingResult billingResult, String token) {
                // The consume result is only logged here; no field changes, whatever the response
                // code.
                LogTools.d("Consumption finished. Purchase token: %s, result: %s" + token + billingResult.getResponseCode());

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    LogTools.d("Consumption successful. Provisioning.");
                } else {
                    LogTools.d("Error while consuming: %1$s" + billingResult.getResponseCode());
                }
                LogTools.d("End consumption flow.");
            }

            @Override
            public void onPurchasesUpdated(List<Purchase> purchasesList) {

                LogTools.d("update purchase size====" + purchasesList.size());

                if (purchasesList.size() > 0) {
                    for (final Purchase purchase : purchasesList) {
                        LogTools.d("stats=====" + purchase.getPurchaseState());
                        LogTools.d("id====" + purchase.getOriginalJson());

                        LogTools.i("谷歌支付结果: " + purchase);
                        payStyle = 1;


                        if (purchase != null) {
                            mPurchase = purchase;
                            transactionId = mPurchase.getOrderId();
                            signture = mPurchase.getSignature();
                            originalJson = mPurchase.getOriginalJson();
                            int ptState = purchase.getPurchaseState();             //交易状态
                            LogTools.i("支付成功  purchaseState=" + ptState);

                            if (Purchase.PurchaseState.PURCHASED == ptState) {
                                //支付成功
                                LogTools.k("谷歌支付成功结果: " + purchase);
                                googlePay(purchase);
                            } else {
                                LogTools.i("其他情况");
                            }
                        }
                    }
                }
            }


        });
    }


    /**
     * Queries details for the given category and skus and only logs each returned sku; nothing is
     * stored or returned to the caller.
     */
    private void handleManagerAndUiReady(String category, List<String> skus) {
        mBillingGoogleManager.querySkuDetailsAsync(category, skus,
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(
                            BillingResult billingResult,
                            List<SkuDetails> skuDetailsList) {
                        LogTools.d(skuDetailsList.toString());
                        // Process the result.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && skuDetailsList.size() > 0) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                LogTools.d(skuDetails.getSku());
                                sku.equals(skuDetails.getSku());
                            }
                        }
                    }
                });
    }

    /**
     * Builds a JSON object with the keys cpOrderId and cText, for example ("A1", "x") gives
     * {"cpOrderId":"A1","cText":"x"}; if a put throws, the trace is printed and the partly filled
     * object is still returned.
     */
    public String jsonToStr(String cpOrderId, String cText) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("cpOrderId", cpOrderId);
            jb.put("cText", cText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogTools.e("jsonStr===" + jb.toString());
        return jb.toString();
    }


    public void test(String orderNum, String coOrderId) {
        mBillingGoogleManager.initiatePurchaseFlow("com.yxxls.1.99", "daadda");

    }


    /**
     * Queries existing purchases, keeps the activity and payload, then starts the flow for sku.
     * The purchase outcome is not returned here; it reaches googlePay only through the listener's
     * onPurchasesUpdated.
     */
    public void googlePlay(Activity mactivity, String json_string, final String sku) {

        LogTools.k("Iiugamepay-googlepay==BEGIN");

        mBillingGoogleManager.queryPurchases();

        activity = mactivity;

        this.json_string = json_string;
        LogTools.d("json_string==" + this.json_string);

        // The package name is only logged in this method; googlePay reads it again from context.
        final String packname = mactivity.getPackageName();
        LogTools.k("packname=" + packname);


        if (iap_is_ok) {
            mBillingGoogleManager.initiatePurchaseFlow(sku, this.json_string);
        } else {
            LogTools.k("google初始化失败");
        }

        LogTools.k("Iiugamepay-googlepay==END");

    }

    /**
     * 查询谷歌支付订单是否正确，在支付成功结果中回调
     */
    private void googlePay(final Purchase purchase) {
        // Verifies one purchase with the server. Nothing is sent when the purchase is null, when
        // its text form is exactly "Purchase. Json: " or 30 characters or shorter, or when its
        // sku, signature or original JSON is null.
        if (purchase == null) {
            LogTools.i("正常支付： 查询谷歌订单是否正确，purchase为空 ");
            return;
        } else {
            String toString = purchase.toString();
            if (!"Purchase. Json: ".equals(toString) && toString.length() > 30) {
                String sku = purchase.getSku();
                String paySign = purchase.getSignature();
                String paramOriginalJson = purchase.getOriginalJson();
                if (sku == null) {
                    LogTools.d("purchase sku is empty");
                    return;
                } else if (paySign == null) {
                    LogTools.d("purchase Sign is empty");
                    return;
                } else if (paramOriginalJson == null) {
                    LogTools.d("purchase json is empty");
                    return;
                } else {
                    //将参数发送给服务器区验证
                    HashMap<String, String> map = new HashMap<>();

                    // Receive_data carries the original JSON encrypted by aes, which yields an
                    // empty string if encryption throws.
                    map.put("gameId", MgameUtil.getInstance().GAME_ID);
                    map.put("Receive_data", aes(paramOriginalJson));//原始的
                    map.put("version", getVersionName(context));
                    map.put("sku", sku);
                    map.put("paySign", paySign);
                    map.put("packname", context.getPackageName());
                    // paramSign must be put after every other entry, because MD5Tools.getMd5Sign
                    // is given the map as filled so far together with the client secret.
                    map.put("paramSign", MD5Tools.getMd5Sign(map, MgameUtil.getInstance().CLIENT_SECRET));
                    HttpRequestUtil.post(MgameUtil.getInstance().GOOGLE_PAY, map, new HttpcallBack() {
                        @Override
                        public void onResponse(String res, int status) {
                            try {
                                JSONObject jsonObject = new JSONObject(res);
                                String str = jsonObject.getString("Status");
                                // Only a Status of "1" reports the amount; a reply with any other
                                // status still reaches consumeAsync below. A JSONException, for
                                // instance from a missing Status or amount, skips consumption.
                                if (str.equals("1")) {
                                    String amount = jsonObject.getString("amount");
                                    LogTools.k("amount = " + amount);
                                    LanucherEventTools.getInstance().payTrack(context, "", amount, "");
                                }
                                LogTools.d("google pay的充值订单消耗处理");
                                mBillingGoogleManager.consumeAsync(purchase);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            LogTools.i("检查谷歌订单网络连接错误");
                        }
                    });

                }
            } else {
                LogTools.d("Purchase. Json:  is empty,parse not value ");
                return;
            }
        }

    }

    /**
     * Returns the versionName of this app's own package, or an empty string when the package
     * manager cannot find it.
     */
    public static String getVersionName(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES);
            return packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";

    }

    /**
     * Copies the installed packages, fetched with flags 0, into a new list in the order the
     * package manager returns them.
     */
    public static List<PackageInfo> getAllApps(Context context) {
        List<PackageInfo> apps = new ArrayList<PackageInfo>();
        PackageManager pManager = context.getPackageManager();
        //获取手机内所有应用
        List<PackageInfo> paklist = pManager.getInstalledPackages(0);
        for (int i = 0; i < paklist.size(); i++) {
            PackageInfo pak = paklist.get(i);
            apps.add(pak);
        }
        return apps;
    }

    /**
     * Returns the AES-encrypted form of str, or an empty string when encryption throws.
     */
    private String aes(String str) {
        String d = "";
        try {
            AESEncodeUtil aes = new AESEncodeUtil();
            d = aes.encrypt(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Returns the AES-decrypted form of str, or an empty string when decryption throws.
     */
    private String dec(String str) {
        String d = "";
        try {
            AESEncodeUtil aes = new AESEncodeUtil();
            d = aes.decrypt(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Releases the billing manager; safe to call before init has created it.
     */
    public void onDestroy() {
        if (mBillingGoogleManager != null) {
            mBillingGoogleManager.destroy();
        }
    }

}
