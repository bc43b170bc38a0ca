/*
 * Connects the Unity game to a login SDK (HTSdk), a payment SDK (HPay) and AppsFlyer analytics,
 * and reports results back to Unity as named Connector messages such as CBUserLoginSuccess,
 * CBPayOrderResult, CBCheckUpdateFinish and CBExit. A single shared instance holds session state:
 * GameLoginSuccess stores account and server, PlayerRoleInfo stores the role, and PayStartOrder
 * stores the current order. Analytics events and payment calls later read that state back. InitSdk
 * has to run first, because login, logout, switchAccount and ShowUserCenter do nothing until it
 * sets mIsInitFinish. Most SDK work is posted to the Android main looper instead of running on the
 * caller's thread.
 */
package cn.branefen.unity3d;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.anjlab.android.iab.v3.TransactionDetails;
import com.appsflyer.AppsFlyerLib;
import com.ht.htsdk_library.activity.JudgeActivity;
import com.ht.htsdk_library.bean.LoginBean;
import com.ht.htsdk_library.utils.HTSdk;
import com.ht.htsdk_library.utils.HeTuCallback;
import com.ht.htsdk_library.utils.HtLoginManager;
import com.ht.htsdk_library.utils.LoginUtils;
import com.hywx.pay.HPay;
import com.hywx.sdkconnector.Connector;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GameSdk {
    private static GameSdk _instance = null;
    private static String TAG = "SDK";

    /**
     * Creates the instance lazily on the first call. SDK callbacks and posted tasks reach the
     * shared state through this method, not through a captured reference.
     */
    public static GameSdk getInstance() {
        if (_instance == null) {
            _instance = new GameSdk();
        }

        return _instance;
    }

    /**
     * The posted payment task in PayStartOrder reads these order fields when it runs, not when it
     * is posted.
     */
    public String orderId = "";
    public String productName = "";
    public double productPrice = 0.0;
    public String productId = "";
    /**
     * Holds the '|'-separated tokens of the last PayStartOrder pay type. The payment task only
     * checks it for "100005" and "OnlyMyCard".
     */
    public ArrayList<String> payTypeSelect = new ArrayList<String>();
    public String roleId = "";
    public String accountId = "";
    public String serverId = "";
    public String serverName = "";
    public String playerId = "";
    public String playerName = "";
    public String playerLevel = "";
    public String sdkParam = "";

    /**
     * mIsInitFinish is set by the InitSdk task and again by onBillingInitialized. mIsCheckFinish
     * becomes true in GameLoginSuccess and false after each login result; none of the shown code
     * reads it.
     */
    public boolean mIsInitFinish = false;
    public boolean mIsCheckFinish = false;

    public void GameLoginSuccess(String account, String serverId, String serverName, String userParam1, String userParam2) {
        mIsCheckFinish = true;
        // Before storing the session, any Google purchase that HPay still holds is re-sent to
        // Unity with the same CBPayOrderResult fields used by onProductPurchased: the purchase
        // data as orderId and the signature as verify.
        TransactionDetails transDetails = HPay.getGoogleBilling();
        if (transDetails != null && transDetails.purchaseInfo != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("isSuccess", "YES");
            params.put("orderId", transDetails.purchaseInfo.responseData);
            params.put("verify", transDetails.purchaseInfo.signature);
            Connector.unity3dSendMessageToMain("CBPayOrderResult", params);
        }
        accountId = account;
        this.serverId = serverId;
        this.serverName = serverName;
    }

    /**
     * Stores the role first, so the events below carry the new playerId and playerName. serverId
     * and serverName come from the last GameLoginSuccess and are "" if it has not run. A null
     * userParam throws at the first equals.
     */
    public void PlayerRoleInfo(String playerid, String playername, String playerlevel,String userParam,String version) {


        roleId = playerid;
        playerId = playerid;
        playerName = playername;
        playerLevel = playerlevel;


        SetPlayerInfo();

        if (userParam.equals("1")) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_param_1", playerId);
            eventValue.put("af_param_2", playerName);
            eventValue.put("af_param_3", serverId);
            eventValue.put("af_param_4", serverName);
            AppsFlyerLib.trackEvent(UnityPlayer.currentActivity, "af_create_role", eventValue);
            sdkParam = "reg";
            Log.d(TAG, "Appsflyer创建角色成功!");
        } else if (userParam.equals("2")) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_param_1", playerId);
            eventValue.put("af_param_2", playerName);
            eventValue.put("af_param_3", serverId);
            eventValue.put("af_param_4", serverName);
            AppsFlyerLib.trackEvent(UnityPlayer.currentActivity, "af_login", eventValue);
            sdkParam = "log";
            Log.d(TAG, "Appsflyer登录游戏成功!");
        } else if (userParam.equals("LevelUp")) {

            // Only the exact levels "3", "5", "10" and "20" send an event. For example "4" or "03"
            // sends nothing.
            if (playerLevel.equals("3")) {
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_level", playerLevel);
                eventValue.put("af_param_1", playerId);
                eventValue.put("af_param_2", playerName);
                eventValue.put("af_param_3", serverId);
                eventValue.put("af_param_4", serverName);
                AppsFlyerLib.trackEvent(UnityPlayer.currentActivity, "af_level3_achieved", eventValue);
                Log.d(TAG, "Appsflyer角色升级事件!等级=" + playerLevel);
            } else if (playerLevel.equals("5")) {
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_level", playerLevel);
                eventValue.put("af_param_1", playerId);
                eventValue.put("af_param_2", playerName);
                eventValue.put("af_param_3", serverId);
                eventValue.put("af_param_4", serverName);
                AppsFlyerLib.trackEvent(UnityPlayer.currentActivity, "af_level5_achieved", eventValue);
                Log.d(TAG, "Appsflyer角色升级事件!等级=" + playerLevel);
            } else if (playerLevel.equals("10")) {
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_level", playerLevel);
                eventValue.put("af_param_1", playerId);
                eventValue.put("af_param_2", playerName);
                eventValue.put("af_param_3", serverId);
                eventValue.put("af_param_4", serverName);
                AppsFlyerLib.trackEvent(UnityPlayer.currentActivity, "af_level10_achieved", eventValue);
                Log.d(TAG, "Appsflyer角色升级事件!等级=" + playerLevel);
            } else if (playerLevel.equals("20")) {
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_level", playerLevel);
                eventValue.put("af_param_1", playerId);
                eventValue.put("af_param_2", playerName);
                eventValue.put("af_param_3", serverId);
                eventValue.put("af_param_4", serverName);
                AppsFlyerLib.trackEvent(UnityPlayer.currentActivity, "af_level20_achieved", eventValue);
                Log.d(TAG, "Appsflyer角色升级事件!等级=" + playerLevel);
            }
        }
        // LevelUp leaves sdkParam unchanged, so bindStatistics below gets whatever "reg" or "log"
        // an earlier call set, or "" if there was none.
        if(!userParam.equals("LevelUp")) {
            Log.d(TAG, "SdkParam: " + sdkParam.toString());
        }
        Log.d(TAG,"version: "+version.toString());
        // Runs for every userParam, including values that match no branch above.
        LoginUtils.bindStatistics(UnityPlayer.currentActivity, sdkParam, version, serverId, playerId);

    }


    public void SetPlayerInfo() {
        if (roleId == "") {

        }
    }

    /**
     * The posted task runs these steps in order: initialize HTSdk, register the login callback,
     * mark init finished, tell the launcher the update check is done, then initialize HPay with
     * the purchase handlers.
     */
    public void InitSdk() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "开始初始化");
                HTSdk.sdkInitialize(UnityPlayer.currentActivity, "100005", "default");
                HtLoginManager.getInstance().registerCallback(new HeTuCallback<LoginBean>() {


                    @Override
                    public void onSuccess(LoginBean responseInfo) {
                        // Only code 0 is forwarded. A response with any other code produces no
                        // message to Unity.
                        if (responseInfo.getCode() == 0) {
                            Log.d(TAG, "登录成功?");
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("uid", responseInfo.getData().getUid());
                            params.put("token", responseInfo.getData().getToken());
                            Connector.unity3dSendMessageToMain("CBUserLoginSuccess", params);
                            GameSdk.getInstance().mIsCheckFinish = false;
                            Log.d(TAG, "登录成功，UID：" + responseInfo.getData().getUid());
                            Log.e("---devlog---", "" + responseInfo.toString());
                        }
                    }

                    @Override
                    public void onFailure(Throwable ex, boolean isOnCallback) {
                        // After a failure the login activity is opened again through login();
                        // Unity gets no failure message.
                        GameSdk.getInstance().login();
                        Log.d(TAG, "登录失败...");
                        GameSdk.getInstance().mIsCheckFinish = false;
                    }
                });

                // Set before HPay.init, so login does not wait for billing to initialize.
                mIsInitFinish = true;
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("isSuccess", "1");
                params.put("needUpdate", "0");
                params.put("isForce", "0");
                // Always reports success with no update and no forced update, and sends it to the
                // launcher, not to main.
                Connector.unity3dSendMessageToLauncher("CBCheckUpdateFinish", params);
                Log.d(TAG, "SDK初始化成功，更新检测完成");

                HPay.init(UnityPlayer.currentActivity, new HPay.IHPayHandler() {
                    @Override
                    public void onPaySuccess() {

                    }

                    @Override
                    public void onPayFailed() {

                    }

                    @Override
                    public void onPayCancel() {

                    }

                    @Override
                    public void onPurchaseHistoryRestored() {
                        Log.d(TAG, "支付恢复成功！");
                    }

                    @Override
                    public void onProductPurchased(String productId, TransactionDetails details) {
                        Log.d(TAG, "支付成功：" + productId);
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("isSuccess", "YES");
                        params.put("orderId", details.purchaseInfo.responseData);
                        params.put("verify", details.purchaseInfo.signature);
                        Connector.unity3dSendMessageToMain("CBPayOrderResult", params);
                    }

                    @Override
                    public void onBillingError(int errorCode, Throwable error) {
                        Log.d(TAG, "Google支付失败：" + errorCode);
                    }

                    @Override
                    public void onBillingInitialized() {
                        mIsInitFinish = true;
                    }
                });
            }
        });
    }

    /**
     * Opens JudgeActivity with the extra stats=login on the main thread. A call made before init
     * finishes is dropped, not queued.
     */
    public void login() {
        if (mIsInitFinish) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {

                    Log.d(TAG, "登录ing：");
                    Intent login = new Intent(UnityPlayer.currentActivity, JudgeActivity.class);
                    login.putExtra("stats", "login");
                    UnityPlayer.currentActivity.startActivity(login);
                    Log.d(TAG, "登录end：");
                }
            });
        }
    }

    /**
     * Posts a task that calls login(), which posts again, so the login activity starts two
     * main-loop turns later. switchAccount below does the same.
     */
    public void logout() {
        if (mIsInitFinish) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    GameSdk.this.login();
                }
            });
        }
    }

    public void switchAccount() {
        if (mIsInitFinish) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    GameSdk.this.login();
                }
            });
        }
    }

    public void ShowUserCenter() {
        if (mIsInitFinish) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }

    public boolean IsLogin() {
        return false;
    }

    public void PayStartOrder(String orderId, String productName, double productPrice, String productId, String payTypeSelect) {
        try {

            this.orderId = orderId;
            this.productName = productName;
            this.productPrice = productPrice;
            // Keeps only the part after the first '|', e.g. "pack|gem_100" gives "gem_100". An id
            // with no '|' throws here and is caught below, so no payment starts and Unity is told
            // the order failed. orderId, productName and productPrice have already been
            // overwritten by then.
            this.productId = productId.split("\\|")[1];
            // The list is rebuilt on every call. An empty pay type splits into one empty token,
            // which matches neither check, so that order goes to Google Play.
            this.payTypeSelect.clear();
            String[] temp = payTypeSelect.split("\\|");
            for (int i = 0; i < temp.length; i++)
                this.payTypeSelect.add(temp[i]);

            //支付用户方法
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {

                    // "100005" wins over "OnlyMyCard" if both are present. The price is scaled by
                    // 0.01 and sent with "USD", so 499 becomes 4.99.
                    if (GameSdk.getInstance().payTypeSelect.contains("100005")) {
                        HPay.startSelectPay(UnityPlayer.currentActivity, GameSdk.getInstance().orderId, GameSdk.getInstance().productPrice * 0.01, "USD", GameSdk.getInstance().productName, GameSdk.getInstance().playerId, GameSdk.getInstance().serverId, GameSdk.getInstance().productName, GameSdk.getInstance().productId);
                    } else if (GameSdk.getInstance().payTypeSelect.contains("OnlyMyCard")) {
                        HPay.startMycardPay(GameSdk.getInstance().orderId, GameSdk.getInstance().productPrice * 0.01, "USD", GameSdk.getInstance().productName, GameSdk.getInstance().playerId, GameSdk.getInstance().serverId, GameSdk.getInstance().productName, GameSdk.getInstance().productId);
                    } else {
                        // If startGooglePay returns an existing transaction with purchaseInfo, it
                        // is reported to Unity at once. Otherwise the result arrives through
                        // onProductPurchased.
                        TransactionDetails oldDetail = HPay.startGooglePay(UnityPlayer.currentActivity,GameSdk.getInstance().productId,GameSdk.getInstance().orderId);
                        if (oldDetail != null && oldDetail.purchaseInfo != null) {
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("isSuccess", "YES");
                            params.put("orderId", oldDetail.purchaseInfo.responseData);
                            params.put("verify", oldDetail.purchaseInfo.signature);
                            Connector.unity3dSendMessageToMain("CBPayOrderResult", params);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Only covers setup before the post, such as the productId split. An exception thrown
            // later inside the posted task does not reach this handler, so no "NO" result is sent
            // for it.
            e.printStackTrace();
            Log.e(TAG, e.getMessage(), e);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("isSuccess", "NO");
            Connector.unity3dSendMessageToMain("CBPayOrderResult", params);
        }
    }

    /**
     * Takes one of two paths. A plain id consumes the purchase through HPay. "id|amount" only
     * sends an af_purchase event and consumes nothing: for "gem_100|4.99", the content id is
     * gem_100 and the revenue is 4.99. An amount that is not numeric throws NumberFormatException
     * out of this method.
     */
    public void ConsumeProduct(String productId) {
        if (!productId.contains("|")) {
            HPay.consumePurchase(productId);
        } else {
            String[] temp = productId.split("\\|");
            float money = Float.parseFloat(temp[1]);
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_revenue", money);
            eventValue.put("af_content_type", "category_a");
            eventValue.put("af_content_id", temp[0]);
            eventValue.put("af_currency", "USD");
            AppsFlyerLib.trackEvent(UnityPlayer.currentActivity.getApplicationContext(), "af_purchase", eventValue);
        }
    }


    /**
     * Sends CBExit to Unity with null params. The log line runs before the message, because post
     * returns before the task runs.
     */
    public void ExitSDK() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Connector.unity3dSendMessageToMain("CBExit", null);
            }
        });
        Log.d(TAG, "ExitSDK...");

    }

}
