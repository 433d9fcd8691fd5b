/*
 * Shows the HTML5 game in a WebView and connects it to MimeBexPlatform. onCreate sets up the SDK,
 * registers MimeBexInterfaceImpl and starts login. When reloadGame receives a user, it loads
 * GAME_URL with the uid through loadWebViewUrl and creates the progress HUD. When loading reaches
 * 100, the WebChromeClient sends message 1000 to MyHandler, which calls showOGMenu. pay stores
 * gameOrderId for getExtendValue to hand back, and onResume and onPause report game state 1 or 0
 * to the page via setGameState.
 */
package com.torderex.ezbkm.oas.androidback.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.torderex.ezbkm.oas.androidback.AppConstant;
import com.torderex.ezbkm.oas.androidback.ISDKlogic;
import com.torderex.ezbkm.oas.androidback.JSInterface;
import com.torderex.ezbkm.oas.androidback.R;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.mimebex.sdk.CurrencyCode;
import com.mimebex.sdk.MimeBexCallback;
import com.mimebex.sdk.MimeBexPlatform;
import com.mimebex.sdk.MimeBexPlatformInterface;
import com.mimebex.sdk.base.entity.FBPageInfo;
import com.mimebex.sdk.base.entity.FriendInfo;
import com.mimebex.sdk.base.entity.UserInfo;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the HTML5 game in a WebView and bridges it to the MimeBex SDK. The page is loaded only
 * after the SDK login callback returns a user.
 */
public class GameShellActivity extends Activity implements ISDKlogic {

    private static final String TAG = GameShellActivity.class.getSimpleName();
    // 进度条
    private ProgressBar mProgressBar;
    // 游戏页面WebView
    private WebView mWebView;
    /**
     * Splash image, hidden together with the progress bar once the page reaches 100.
     */
    private ImageView mImageView;
    /**
     * Null until reloadGame gets a user; onProgressChanged uses it without a null check.
     */
    private KProgressHUD hud = null;
    // 游戏订单ID
    private String gameOrderId = null;
    /**
     * Set to this in onCreate; showOGMenu passes it to the SDK.
     */
    public GameShellActivity activity;
    /**
     * Built in onCreate; receives message 1000 when the page finishes loading.
     */
    public MyHandler myHandler = null;
    /**
     * Read by showOGMenu, which returns right after showing the menu when this is null or empty.
     */
    String uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_game_shell);
        activity = this;
        // The handler holds the activity weakly, so queued messages do not keep it alive.
        myHandler = new MyHandler(activity);
        // 加载进度条
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mWebView = (WebView) findViewById(R.id.x5_webview);
        mImageView = (ImageView)findViewById(R.id.myImageView);

        // init and the interface implementation must be set before login, because login results
        // arrive through MimeBexInterfaceImpl.reloadGame.
        MimeBexPlatform.init(this);
        MimeBexPlatform.setMimeBexPlatformInterfaceImpl(new MimeBexInterfaceImpl());
        Log.e(TAG, getPackageName());
        MimeBexPlatform.trackOnCreate(this);
        //在进入界面立即执行登录操作
        MimeBexPlatform.login(this, -1);

        //获取包内KeyHash
        getFBKeyHash();
    }

    /**
     * 游戏支付
     */
    @Override
    public void pay(String data) {
        try {
            // Any missing or mistyped key throws JSONException and skips the purchase, e.g.
            // {"buyCount":1,"price":0.99,"productId":"p1","gameOrderId":"g7"} is valid.
            JSONObject jsonData=new JSONObject(data);
            int buyCount=jsonData.getInt("buyCount");
            double orderAmount=jsonData.getDouble("price");
            String productId=jsonData.getString("productId");
            // Read last, so a failure on an earlier key keeps the previous order ID; it is stored
            // before the purchase page opens so getExtendValue can return it.
            gameOrderId=jsonData.getString("gameOrderId");

            // Currency is fixed to USD and the amount is the page's price as a double.
            MimeBexPlatform.toGoogleBillPayPage(this, 100001, productId, CurrencyCode.USD, orderAmount, buyCount);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void login() {

    }

    @Override
    public void addPlayerInfo(String data) {
        try {
            // Keys are case-sensitive: serverId, serverName, userName and roleID.
            JSONObject jsonObj = new JSONObject(data);
            String serverID = jsonObj.getString("serverId");
            String serverName = jsonObj.getString("serverName");
            String userName = jsonObj.getString("userName");
            String roleID = jsonObj.getString("roleID");
            MimeBexPlatform.setUserInfo(serverID, serverName, AppConstant.SERVER_TYPE_ANDROID, userName, roleID);
            BuglyLog.d(TAG, data);
        } catch (JSONException e) {
            // Parse failures go to the crash reporter instead of the log.
            CrashReport.postCatchedException(e);
        }

    }

    /**
     * 客服服务
     */
    public void openCustomerService() {
        MimeBexPlatform.openCustomerService(this);
    }

    /**
     * 游戏切换账号
     */
    public void switchUser() {
        MimeBexPlatform.switchUser(this);
    }

    /**
     * OpenID 的绑定
     */
    public void bindOpenId() {
        MimeBexPlatform.openBindFunction(this);
    }

    /**
     * facebook分享
     */
    public void shareByFacebook() {
        String link = AppConstant.SDK_FACEBOOK_APP_URL;
        String picture = "http://t.tl/1ib0j";
        String name = "Catch Them";
        String caption = null;
        String description = "A game where you can catch Pokémons, train them and start a Pokémon battle. Join us！";

        // Shares fixed text with the game's page link; caption is passed as null.
        MimeBexPlatform.shareByFacebook(this, link, picture, name, caption, description);
    }

    /**
     * 上传角色等级
     */
    public void trackRoleLevel(String data) {

        try {
            JSONObject jsonObj = new JSONObject(data);
            String level= jsonObj.getString("level");
            // Builds the event name from the level string, e.g. {"level":"12"} gives "lv12".
            String eventName="lv"+level;
            MimeBexPlatform.trackEvent(this, 1, eventName, null, null);
            Log.d(TAG, "trackRoleLevel: " + data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MimeBexPlatform.trackOnResume(this);
        if(mWebView != null) {
            // Tells the page the game is active; onPause sends 0. The result string is only
            // logged.
            mWebView.evaluateJavascript("javascript:setGameState(1)",new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    Log.d("app", "onReceiveValue: "+s);
                }
            } );
        }
    }

    @Override
    protected void onStart () {
        super.onStart();
        MimeBexPlatform.trackOnStart(this);
    }

    @Override
    protected void onRestart(){
        super.onRestart();
        MimeBexPlatform.trackOnRestart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MimeBexPlatform.trackOnPause(this);
        if(mWebView != null) {
            mWebView.evaluateJavascript("javascript:setGameState(0)", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    Log.d("app", "onReceiveValue: "+s);
                }
            });
        }
    }

    @Override
    protected void onStop() {
        // Tracking runs before super here and in onDestroy.
        MimeBexPlatform.trackOnStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        MimeBexPlatform.trackOnDestroy(this);
        // Comes after trackOnDestroy, so the last tracking call reaches the SDK before it is
        // destroyed.
        MimeBexPlatform.destroy(this);
        super.onDestroy();
    }

    /**
     * 加载游戏域名
     *
     * @param url
     */
    private void loadWebViewUrl(String url) {
        // Called only from reloadGame. JavaScript must be enabled for the game and for the
        // JSInterface bridge.
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSupportZoom(false); //禁止缩放
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptEnabled(true);//允许使用js
        webSettings.setBuiltInZoomControls(false);
        mWebView.loadUrl(url);
        //设置WebView
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Pages on the game's scheme and host stay in the WebView; any other URL goes to
                // an ACTION_VIEW intent, e.g. a different host opens outside the app.
                if (isGameUrl(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Log.w(TAG, "No activity to open url: " + url);
                    }
                }
                // Returning true stops the WebView from loading the URL itself, since it was
                // handled above.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
                // A load error hides the progress bar.
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                CookieManager cookieManager = CookieManager.getInstance();
                // getCookie returns null when the page has no cookies, so nothing is logged then.
                String cookieStr = cookieManager.getCookie(url);
                if (cookieStr != null) {
                    Log.i("cookie", cookieStr);
                }
            }
        });
        //设置webchromeclient

        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                CrashReport.setJavascriptMonitor(view, true);
                // 加载完成隐藏进度条
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                    mImageView.setVisibility(View.GONE);
                    mWebView.setVisibility(View.VISIBLE);

                    // hud is non-null here because reloadGame creates it when it loads the page.
                    hud.dismiss();
                    // The page is up: the platform menu shows.
                    myHandler.sendEmptyMessage(1000);
                } else {
                    // The HUD's max is 100, so page progress maps directly onto it.
                    hud.setProgress(newProgress);
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(newProgress);//设置进度值
                }
            }

        });

        // The page reaches this object under the global name JSInterface; it gets the WebView and
        // this activity.
        mWebView.addJavascriptInterface(new JSInterface(mWebView,this), "JSInterface");
    }

    /**
     * 显示平台菜单
     *
     * @param showFlag
     */
    public void showOGMenu(boolean showFlag) {
        // Called from MyHandler with true once the page has loaded.
        MimeBexPlatform.showMenu(activity,1, showFlag);
        if (uri == null || TextUtils.isEmpty(uri)) {
            return;
        }

        String requestIDs = Uri.parse(uri).getQueryParameter("request_ids");
        if (TextUtils.isEmpty(requestIDs)) {
            return;
        }
    }

    private void showNotice(String s) {
        Toast.makeText(this, s, Toast.LENGTH_LONG).show();
    }

    private static boolean isGameUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri game = Uri.parse(AppConstant.GAME_URL);
        Uri target = Uri.parse(url);
        // A target without a host fails because equalsIgnoreCase(null) is false.
        return game.getHost() != null
                && game.getHost().equalsIgnoreCase(target.getHost())
                && game.getScheme() != null
                && game.getScheme().equalsIgnoreCase(target.getScheme());
    }


    private void getFBKeyHash() {
        PackageInfo info;
        try {
            // The loop logs one hash for each signing certificate in the package.
            info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // "SHA" selects SHA-1, and the Base64 digest is the key hash form Facebook asks
                // for; Base64.DEFAULT adds a trailing newline.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String sign = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.e("MY KEY HASH:", sign);
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {

        }
    }

    /**
     * Registered in onCreate; the SDK reports login, payment, Facebook and order-ID requests
     * through it.
     */
    class MimeBexInterfaceImpl implements MimeBexPlatformInterface {
        /**
         * 登录回调接口
         *
         * @param userInfo 用户信息（如果为null则表示用户未登录）
         */
        @Override
        public void reloadGame(UserInfo userInfo) {
            // A null user means login did not complete: only a toast shows and no page loads.
            if (userInfo==null){
                Toast.makeText(GameShellActivity.this,"登录失败！用户取消操作",Toast.LENGTH_LONG).show();
            }else{
                String uId = userInfo.getUid();

                String gameStr = AppConstant.GAME_URL;
                // For example, uid "u42" gives "...pkgType=osaback&uid=u42".
                gameStr=gameStr+ "&uid=" + uId;
                loadWebViewUrl(gameStr);

                // The determinate pie uses max 100 to match the WebChromeClient progress.
                hud = KProgressHUD.create(GameShellActivity.this)
                        .setStyle(KProgressHUD.Style.PIE_DETERMINATE)
                        .setLabel("Please wait")
                        .setMaxProgress(100)
                        .show();
            }
        }

        /**
         * 支付回调
         *
         * @param paymentWay  支付渠道
         * @param paymentCode 支付码（-1=成功）
         * @param errorMessage
         */
        @Override
        public void paymentCallback(String paymentWay, int paymentCode, String errorMessage) {
            // -1 means success; 0, 1, 2 and 11 show the SDK's message; other codes show nothing.
            switch (paymentCode) {
                case 0:
                case 1:
                case 2:
                case 11:
                    showNotice("游戏提示：" + errorMessage);
                    break;
                case -1:
                    showNotice("游戏提示：充值成功");
                    break;
            }
        }

        /* fb请求回调 */

        @Override
        public void fbRequestCallback(int requestAction, int resultCode, String fbRequestId) {
            Log.d("MainActvity", "动作：" + requestAction + "   resultCode：" + resultCode);
            // -1 is success; only requestAction 0 shows a notice, and other actions are only
            // logged.
            if (resultCode == -1) {
                switch (requestAction) {
                    case 0:
                        showNotice("游戏方提示：分享成功");
                        break;
                }
            } else {
                switch (requestAction) {
                    case 0:
                        showNotice("游戏方提示：分享失败");
                        break;
                }
            }
        }

        /* 好友列表 */
        @Override
        public void fbFriendsListCallback(int type, int resultCode, FBPageInfo info) {
            // Only on resultCode -1 does this print each friend and put the page info into an
            // intent.
            if (resultCode == -1) {
                for (FriendInfo user : info.data) {
                    System.out.println("id=" + user.id + "  name=" + user.name + " \n " + user.picture);
                }
                Intent in = new Intent();
                in.putExtra("fbpageinfo", info);
                // friendType is 1 for 100100, 2 for 100101, and left unset for any other type.
                if (type == 100100) {
                    in.putExtra("friendType", 1);
                } else if (type == 100101) {
                    in.putExtra("friendType", 2);
                }
                startActivity(in);
            }

        }

        @Override
        public void getExtendValue(MimeBexCallback callback) {
            // 把游戏订单ID作为扩展字段回传
            // Returns null if pay has not yet stored an order ID.
            callback.success(gameOrderId);
        }
    }

    /**
     * Static so that it holds no implicit reference to the activity; mOuter is the only link to
     * it.
     */
    public static class MyHandler extends Handler {
        private WeakReference<GameShellActivity> mOuter;

        public MyHandler(GameShellActivity activity) {
            mOuter = new WeakReference<GameShellActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GameShellActivity outer = mOuter.get();
            switch (msg.what){
                // Sent by onProgressChanged when the page reaches 100.
                case 1000:
                    outer.showOGMenu(true);
                    break;
                // Shows a long toast for a successful Facebook request.
                case 100:
                    Toast.makeText(outer, "FB请求操作成功",Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }
}
