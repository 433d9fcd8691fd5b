/*
 * Constants for the game shell: the game page address, the server type sent with player info, and
 * the command names the HTML5 page uses.
 */
package com.torderex.ezbkm.oas.androidback;

public class AppConstant {

    /**
     * Passed as the server type to MimeBexPlatform.setUserInfo in GameShellActivity.addPlayerInfo.
     */
    public static final String SERVER_TYPE_ANDROID = "android";

    public static final int SPLASH_DEPLOY_TIMES = 2000;

    /**
     * isGameUrl compares only this URL's scheme and host, and reloadGame appends "&uid=", which
     * relies on the query string already here.
     */
    public static final String GAME_URL="https://cdn.webgame.example/aosa.html?sdkType=aosa&channel=aosa&pkgType=osaback";

    /** html5传给sdk的js调用名 */
    /** Native call name for HTML5 to send to SDK */
    public static final String SDK_FUNC_TYPE = "functionType";

    public static final String SDK_LOGIN = "login";

    public static final String SDK_ADD_PLAYER = "addPlayerInfo";

    public static final String SDK_BIND_OPENID = "bindOpenId";

    public static final String SDK_PAY = "pay";

    public static final String SDK_CONNECT_KE_FU = "connectKeFu";

    public static final String SDK_TRACK_ROLE_LEVEL = "trackRoleLevel";

    public static final String SDK_SHARE_FACEBOOK = "shareByFacebook";

    public static final String SDK_SWITCH_ACCOUNT = "switchAccount";

    /** 游戏的FB主页 */
    public static final String SDK_FACEBOOK_APP_URL="https://www.facebook.com/examplegamepage/";
}
