/*
 * Game actions the page can trigger; pay and addPlayerInfo take JSON strings.
 */
package com.torderex.ezbkm.oas.androidback;

public interface ISDKlogic {

    /**
     * 触发游戏ＳＤＫ的登录
     */
    void login();

    /**
     * 触发游戏SDK的支付 <br>
     * 参数为JSON串
     */
    void pay(String paramData);

    /**
     * 添加游戏角色信息
     */
    void addPlayerInfo(String paramData);
}
