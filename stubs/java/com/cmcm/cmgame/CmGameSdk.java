// Stand-in for the mini-game SDK (not served by any registry): holds the app info and the callbacks the app
// registers with a(..), and clears them with the no-argument calls. Which letter names which callback is
// obfuscated; the pairing below is a choice (the app registers and clears them all together).
package com.cmcm.cmgame;

import com.cmcm.cmgame.gamedata.GameAppInfo;

public class CmGameSdk {
    private static final GameAppInfo APP_INFO = new GameAppInfo();
    static volatile b playTime;
    static volatile c adAction;
    static volatile d account;
    static volatile e exitInfo;
    static volatile g state;
    static volatile h gameClick;
    static volatile com.cmcm.cmgame.view.a moveView;

    public static GameAppInfo getCmGameAppInfo() { return APP_INFO; }

    public static void a(b cb) { playTime = cb; }

    public static void a(c cb) { adAction = cb; }

    public static void a(d cb) { account = cb; }

    public static void a(e cb) { exitInfo = cb; }

    public static void a(g cb) { state = cb; }

    public static void a(h cb) { gameClick = cb; }

    public static void a(com.cmcm.cmgame.view.a v) { moveView = v; }

    public static void d() { playTime = null; }

    public static void e() { adAction = null; }

    public static void g() { account = null; }

    public static void h() { exitInfo = null; }

    public static void m() { state = null; }

    public static void f() { gameClick = null; }
}
