/*
 * NorroViaManager ignores the string handleCommand returns, and it passes every module the same
 * object in fillSupportInfo.
 */
package cn.norrovia.base;

import com.eclipsesource.json.JsonObject;

/**
 * A module that NorroViaManager starts with onInit() and hands each JSON command of the game.
 */
public abstract class ULModuleBase {

    public abstract void onInit();

    public abstract void onDestroy();

    // 填充支持的参数
    public abstract JsonObject fillSupportInfo(JsonObject o);

    public abstract String handleCommand(String jsonString);

    public abstract String onMessage(String jsonString);
}
