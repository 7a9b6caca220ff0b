/*
 * Hosts the H5 game in a full-screen WebView and bridges it to the native SDK. Page scripts call
 * JsToClient.call with a JSON message holding action and param; login and pay go to the SDK on the
 * UI thread, and their outcomes return to the page through postToJs as loginResult or PayResult
 * messages, while report actions only forward event codes. onCreate runs analytics setup and login
 * only once a stored privacy-consent flag is set, and otherwise shows a consent dialog first.
 * Lifecycle methods keep the SDK floating view attached here and pass pause and resume to the
 * analytics trackers.
 */
package com.dorratia.h5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htsd.sdk.pay.PayActivity;
import com.shzl.qm.R;

import app.h5.ExitDialogListener;
import app.h5.JsCallbackRunnable;
import app.h5.WebViewController;
import app.sdk.ConfigInfo;
import app.sdk.LoginCallback;
import app.sdk.LoginResult;
import app.sdk.PayCallback;
import app.sdk.PermissionRequest;
import app.sdk.SdkManager;
import app.sdk.SdkState;
import analytics.AnalyticsManager;
import analytics.GdtAnalytics;
import analytics.KsAnalytics;
import analytics.ReyunAnalytics;
import analytics.ToutiaoAnalytics;
import app.sdk.core.config.ThirdPartyConfig;
import app.sdk.core.permission.PermissionCancelListener;
import app.sdk.core.permission.PermissionHelper;
import app.sdk.core.permission.PermissionSettingsListener;
import app.sdk.core.privacy.AgreeClickListener;
import app.sdk.core.privacy.AgreementLinkSpan;
import app.sdk.core.privacy.ExitClickListener;
import app.sdk.core.privacy.PrivacyLinkSpan;
import app.sdk.ui.floating.FloatView;
import app.sdk.ui.floating.FloatViewManager;
import app.login.util.StringUtils;
import app.sdk.util.AppInfoUtils;
import app.sdk.util.Logger;
import app.sdk.util.SharedPrefs;
import app.tracking.PageTracker;
import app.tracking.TrackingState;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    public String logTag = "H5WeiDuan";
    public ImageView startIcon;
    /**
     * Assigned in onCreate, where the JavaScript bridge and the WebViewClient are attached to it.
     */
    public WebView webView;

    public class JsBridge {

        /**
         * WebView runs this on its own background thread, not the UI thread, so any work that
         * shows UI is posted with runOnUiThread.
         */
        @JavascriptInterface
        public void call(String json) {
            try {
                // The message must hold a string action and an object param; if either is missing,
                // getString or getJSONObject throws and the catch at the end drops the whole
                // request without a reply.
                JSONObject request = new JSONObject(json);
                String action = request.getString("action");
                JSONObject param = request.getJSONObject("param");
                if ("login".equalsIgnoreCase(action)) {
                    // SDK login shows its own UI, so it is started from the UI thread rather than
                    // the bridge thread.
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SdkManager.getInstance().login(MainActivity.this, new LoginCallback() {
                                @Override
                                public void onLoginSuccess(LoginResult loginResult) {
                                    Log.i("H5WeiDuan", "登录成功");
                                    try {
                                        JSONObject result = new JSONObject();
                                        result.put("action", "loginResult");
                                        // With a null result the page still gets a loginResult
                                        // message, but it has no param object, so page code has to
                                        // handle param being absent.
                                        if (loginResult != null) {
                                            JSONObject resultParam = new JSONObject();
                                            resultParam.put("code", 1);
                                            resultParam.put("playerId", loginResult.playerId);
                                            resultParam.put("timestamp", loginResult.timestamp);
                                            resultParam.put("age", loginResult.age);
                                            resultParam.put("sign", loginResult.sign);
                                            result.put("param", resultParam);
                                        }
                                        // The SDK callback may arrive on any thread; postToJs
                                        // moves delivery onto the UI thread before the WebView is
                                        // touched.
                                        MainActivity.postToJs(MainActivity.this, result.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                } else if ("pay".equalsIgnoreCase(action)) {
                    // The order is built on the bridge thread before posting; it is final so the
                    // Runnable below can capture it.
                    final ConfigInfo configInfo = new ConfigInfo();
                    // Each JSON key is copied into a ConfigInfo field with a different name, for
                    // example playerId into channelId, amount into gameId and gameOrderNo into
                    // appKey; absent keys fall back to defaults, so a request without amount is
                    // sent with 100 and one without roleLevel with 1.
                    configInfo.channelId = param.optString("playerId", "");
                    param.optInt("gameId", 0);
                    configInfo.platformId = param.optInt("roleLevel", 1);
                    configInfo.deviceModel = param.optString("roleName", "");
                    configInfo.secret = param.optString("roleId", "");
                    configInfo.region = param.optString("productId", "");
                    configInfo.version = param.optString("productName", "");
                    configInfo.gameId = param.optInt("amount", 100);
                    configInfo.buildNumber = param.optString("ext", "");
                    configInfo.ageLimit = param.optInt("time", 0);
                    configInfo.appKey = param.optString("gameOrderNo", "");
                    configInfo.packageName = param.optString("sign", "");
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Failure and error are reported to the page the same way, as
                            // PayResult with code 0; only success sends code 1, and the message
                            // text is never forwarded.
                            PayCallback payCallback = new PayCallback() {
                                @Override
                                public void onPayFailed(String message) {
                                    Log.i(MainActivity.this.logTag, "支付失败");
                                    try {
                                        JSONObject result = new JSONObject();
                                        result.put("action", "PayResult");
                                        JSONObject resultParam = new JSONObject();
                                        resultParam.put("code", 0);
                                        result.put("param", resultParam);
                                        MainActivity.postToJs(MainActivity.this, result.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onPayError(String message) {
                                    Log.i(MainActivity.this.logTag, "支付失败");
                                    try {
                                        JSONObject result = new JSONObject();
                                        result.put("action", "PayResult");
                                        JSONObject resultParam = new JSONObject();
                                        resultParam.put("code", 0);
                                        result.put("param", resultParam);
                                        MainActivity.postToJs(MainActivity.this, result.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onPaySuccess(String message) {
                                    Log.i(MainActivity.this.logTag, "支付成功");
                                    try {
                                        JSONObject result = new JSONObject();
                                        result.put("action", "PayResult");
                                        JSONObject resultParam = new JSONObject();
                                        resultParam.put("code", 1);
                                        result.put("param", resultParam);
                                        MainActivity.postToJs(MainActivity.this, result.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            Logger.info("pay invoking");
                            // PayActivity picks up the order and callback from these static
                            // fields, so they are set before the activity starts; a second pay
                            // request made before the first completes replaces both.
                            PayActivity.orderInfo = configInfo;
                            PayActivity.payCallback = payCallback;
                            Intent intent = new Intent();
                            // NEW_TASK lets PayActivity start even when the launching context is
                            // not taken as an activity task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setClass(MainActivity.this, PayActivity.class);
                            MainActivity.this.startActivity(intent);
                        }
                    });
                } else if ("report".equalsIgnoreCase(action)) {
                    // reportType is mapped to SDK event codes: 2 (role created) sends code 1 and 3
                    // (role login) sends code 3; any other value, including the default 0, is
                    // ignored.
                    int reportType = param.optInt("reportType", 0);
                    String roleId = param.optString("roleId", "");
                    if (reportType == 2) {
                        Log.i(MainActivity.this.logTag, "创角上报");
                        SdkManager.getInstance().reportEvent(MainActivity.this, 1, roleId);
                    } else if (reportType == 3) {
                        Log.i(MainActivity.this.logTag, "角色登录上报");
                        SdkManager.getInstance().reportEvent(MainActivity.this, 3, roleId);
                    }
                } else if ("gameEventReport".equalsIgnoreCase(action)) {
                    // Names are compared without regard to case: CreateRoleValid sends event code
                    // 2 and gameExit sends code 4, both with an empty role id; other names do
                    // nothing.
                    String eventName = param.optString("eventName", "");
                    if (eventName.equalsIgnoreCase("CreateRoleValid")) {
                        Log.i(MainActivity.this.logTag, eventName + "有效创角数据上报成功");
                        SdkManager.getInstance().reportEvent(MainActivity.this, 2, "");
                    } else if (eventName.equalsIgnoreCase("gameExit")) {
                        Log.i(MainActivity.this.logTag, eventName + "退出游戏上报成功");
                        SdkManager.getInstance().reportEvent(MainActivity.this, 4, "");
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * All replies to the page go through here so that JsCallbackRunnable runs on the UI thread,
     * where WebView calls must be made.
     */
    public static void postToJs(MainActivity mainActivity, String message) {
        mainActivity.runOnUiThread(new JsCallbackRunnable(mainActivity, message));
    }

    @Override
    @SuppressLint("JavascriptInterface")
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // requestWindowFeature must come before setContentView, or Android throws when the window
        // feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);
        this.startIcon = (ImageView) findViewById(R.id.imageView);
        this.webView = (WebView) findViewById(R.id.webView);
        WebSettings settings = this.webView.getSettings();
        // JavaScript must be on for the page to reach the JsToClient bridge at all.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // DOM storage and database support let the game keep local state across page loads.
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // The name given here is the global object the page uses, as in JsToClient.call(json).
        this.webView.addJavascriptInterface(new JsBridge(), "JsToClient");
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setVerticalScrollBarEnabled(false);
        // setMixedContentMode exists only from Lollipop on, so older devices keep their default
        // mixed-content behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // Payment schemes are handed to the WeChat / Alipay apps
                    if (url.startsWith("weixin://") || url.startsWith("alipays://")) {
                        Log.d(MainActivity.this.logTag, "支付宝微信支付");
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        MainActivity.this.startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    Log.d(MainActivity.this.logTag, "支付宝微信支付异常");
                    return false;
                }
                // Every other link is loaded inside this WebView instead of an external browser,
                // and returning true marks it as handled.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, so a page with an invalid certificate
                // never displays.
                handler.cancel();
            }
        });
        // The controller acts both as the SDK state listener and as the object that starts login,
        // so it is registered before the consent check below.
        WebViewController webViewController = new WebViewController(this);
        SdkState sdkState = SdkState.getInstance();
        Logger.info("init invoking");
        SdkState.listener = webViewController;
        // The QQ and WeChat app ids come from manifest meta-data and are kept in static config for
        // later SDK use.
        ThirdPartyConfig.qqAppId = AppInfoUtils.getMetaDataString(this, "QQ_APP_ID");
        ThirdPartyConfig.weixinAppId = AppInfoUtils.getMetaDataString(this, "WEIXIN_APPID");
        AppInfoUtils.getMetaDataString(this, "WEIXIN_SECRET");
        AppInfoUtils.getMetaDataString(this, "HTSD_QUDAO");
        // Without a stored true value for privacy_is_agree the consent dialog is shown and
        // onCreate returns early, so analytics init and startLogin at the end run only when
        // consent was given before.
        if (!(Boolean) SharedPrefs.getInstance(this).getValue("privacy_is_agree", Boolean.FALSE)) {
            PermissionRequest permissionRequest = new PermissionRequest(sdkState, this, webViewController);
            View dialogView = LayoutInflater.from(this).inflate(StringUtils.getLayoutRes(this, "htsd_privacy_dialog"), null);
            LinearLayout dialogLayout = (LinearLayout) dialogView.findViewById(StringUtils.getIdRes(this, "htsd_privacy_dialog"));
            TextView contentText = (TextView) dialogView.findViewById(StringUtils.getIdRes(this, "htsd_tv_content"));
            Button exitButton = (Button) dialogView.findViewById(StringUtils.getIdRes(this, "htsd_bt_exit"));
            Button agreeButton = (Button) dialogView.findViewById(StringUtils.getIdRes(this, "htsd_bt_agree"));
            // The style is looked up by name; if it does not exist getIdentifier returns 0 and the
            // dialog uses the default theme.
            Dialog dialog = new Dialog(this, getResources().getIdentifier("htsd_dialog", "style", getPackageName()));
            dialog.setContentView(dialogLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            // Back and outside taps cannot dismiss the dialog, so the user must press exit or
            // agree.
            dialog.setCancelable(false);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(StringUtils.getString(this, "htsd_privacy_tip"));
            AgreementLinkSpan agreementSpan = new AgreementLinkSpan(this);
            PrivacyLinkSpan privacySpan = new PrivacyLinkSpan(this);
            // The offsets are character positions in the htsd_privacy_tip string: 16 to 22 is the
            // agreement link and 22 to 28 the privacy link, so the string must be at least 28
            // characters long or setSpan throws.
            spannableStringBuilder.setSpan(agreementSpan, 16, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(privacySpan, 22, 28, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan agreementColor = new ForegroundColorSpan(StringUtils.getColor(this, "htsd_blue"));
            // A separate span object is needed for each range, because attaching the same span
            // instance a second time moves it instead of adding it.
            ForegroundColorSpan privacyColor = new ForegroundColorSpan(StringUtils.getColor(this, "htsd_blue"));
            spannableStringBuilder.setSpan(agreementColor, 16, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(privacyColor, 22, 28, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod the TextView does not pass taps to the clickable spans in
            // its text.
            contentText.setMovementMethod(LinkMovementMethod.getInstance());
            contentText.setText(spannableStringBuilder);
            exitButton.setOnClickListener(new ExitClickListener());
            // The agree listener gets the dialog and the permission request so that it can close
            // the one and continue with the other.
            agreeButton.setOnClickListener(new AgreeClickListener(dialog, this, permissionRequest));
            dialog.show();
            return;
        }
        // Reached only when consent was stored earlier; analytics are initialized before login
        // begins.
        AnalyticsManager.getInstance().initAnalytics(this);
        webViewController.startLogin();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Only the back key is handled here; every other key keeps its default behaviour.
        if (KeyEvent.KEYCODE_BACK != keyCode) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定要退出游戏吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new ExitDialogListener(this));
        builder.setNegativeButton("取消", null);
        builder.create().show();
        // Returning true consumes the back press, so the activity does not finish unless the user
        // confirms in the dialog.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The floating view is paused on every pause, whatever the state of the analytics SDKs.
        FloatViewManager.getInstance().pause();
        if (ToutiaoAnalytics.getInstance().inited) {
            Logger.info("ToutiaoAnalyticsonPause");
            if (TrackingState.lifecycleCallbacks != null) {
                // The Toutiao lifecycle callback is invoked with a null activity and only when
                // Toutiao was initialized and callbacks were registered.
                TrackingState.lifecycleCallbacks.onActivityPaused(null);
            }
        }
        GdtAnalytics.getInstance();
        if (GdtAnalytics.initialized) {
            Logger.info("GdtAnalytics onPause");
        }
        // Kuaishou always receives onPause, with no initialization check here.
        KsAnalytics.InstanceHolder.instance.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The shared PermissionHelper is created lazily, so this callback works even if nothing
        // created it before.
        if (PermissionHelper.instance == null) {
            PermissionHelper.instance = new PermissionHelper();
        }
        PermissionHelper permissionHelper = PermissionHelper.instance;
        Log.e("sdk", "------ 权限申请回调结果 ------");
        // Only request code 1024 is handled; results for other codes are passed only to the
        // superclass.
        if (1024 == requestCode) {
            boolean denied = false;
            // Any denied entry marks the whole request as denied; an empty result array, as when
            // the request is interrupted, leaves denied false and counts as granted.
            for (int index = 0; index < grantResults.length; index++) {
                if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                    denied = true;
                }
            }
            if (denied) {
                String packageName = getPackageName();
                // The denied dialog is built once and kept on the helper, so repeated denials show
                // the same dialog again.
                if (permissionHelper.deniedDialog == null) {
                    permissionHelper.deniedDialog = new AlertDialog.Builder(this).setMessage("电话权限或者存储权限已禁用，请手动授予").setPositiveButton("设置", new PermissionSettingsListener(permissionHelper, packageName, this)).setNegativeButton("取消", new PermissionCancelListener(permissionHelper)).create();
                }
                permissionHelper.deniedDialog.show();
                return;
            }
            // Runs only when no permission was denied, so the flow waiting on the helper resumes
            // only after a full grant.
            permissionHelper.callback.onPermissionGranted();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both stored values must be non-empty, meaning a signed-in account, before the floating
        // view is attached.
        String accountName = (String) SharedPrefs.getInstance(this).getValue("dorratia_account_name", "");
        String openId = (String) SharedPrefs.getInstance(this).getValue("dorratia_open_id", "");
        if (!TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(openId)) {
            FloatViewManager floatViewManager = FloatViewManager.getInstance();
            FrameLayout content;
            try {
                // A failing lookup is logged and treated as a missing container instead of ending
                // onResume.
                content = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
            } catch (Exception e) {
                e.printStackTrace();
                content = null;
            }
            // Move the floating view into this activity's content view
            FrameLayout floatView;
            // If the view already exists and sits in another container, it is removed there first,
            // because a view can have only one parent and addView would throw otherwise.
            if (content != null && (floatView = floatViewManager.floatView) != null) {
                if (floatView.getParent() != content) {
                    if (floatViewManager.getContainer() != null && floatViewManager.floatView.getParent() == floatViewManager.getContainer()) {
                        floatViewManager.getContainer().removeView(floatViewManager.floatView);
                    }
                    // The container is held through a WeakReference, so the manager does not keep
                    // this activity's content view alive after the activity is gone.
                    floatViewManager.containerRef = new WeakReference<>(content);
                    content.addView(floatViewManager.floatView);
                }
            } else {
                // When there is no view yet, only the container is recorded, so the block below
                // can create the view inside it.
                floatViewManager.containerRef = new WeakReference<>(content);
            }
            // Locking the manager keeps two callers from each creating a floating view.
            synchronized (floatViewManager) {
                if (floatViewManager.floatView == null) {
                    // The new view takes the container's context, so it belongs to the activity
                    // whose content view was recorded above.
                    FloatView newFloatView = new FloatView(floatViewManager.getContainer().getContext());
                    floatViewManager.floatView = newFloatView;
                    newFloatView.setLayoutParams(floatViewManager.layoutParams);
                    if (floatViewManager.getContainer() != null) {
                        floatViewManager.getContainer().addView(newFloatView);
                    }
                }
            }
        }
        if (ReyunAnalytics.getInstance().enabled) {
            Logger.info("ReyunAnalytics onResume");
        }
        if (ToutiaoAnalytics.getInstance().inited) {
            Logger.info("ToutiaoAnalyticsonResume");
            String name = MainActivity.class.getName();
            int hashCode = hashCode();
            if (TrackingState.lifecycleCallbacks != null) {
                // A page record is created for this activity with the current time and linked to
                // the previous page.
                PageTracker.currentPage = PageTracker.createPage(name, "", System.currentTimeMillis(), PageTracker.lastPage);
                // freshStart is 1 when this activity's hash was not in pausedHashes and 0 when it
                // was; for example the first resume after launch finds no entry and gets 1, and
                // removing the entry means each pause entry is counted only once.
                PageTracker.currentPage.freshStart = !PageTracker.pausedHashes.remove(hashCode) ? 1 : 0;
            }
        }
        // GDT and Kuaishou always receive onResume, unlike Toutiao which is checked for
        // initialization first.
        GdtAnalytics.getInstance().onResume();
        KsAnalytics.InstanceHolder.instance.onResume(this);
    }
}
