// Stand-in for the mini-game SDK (not served by any registry): the SDK's app info, which holds the game
// user. (Its obfuscated name com.cmcm.cmgame.gamedata.a cannot be a Java class next to the package
// com.cmcm.cmgame.gamedata.a that the user info lives in, so it has this name; callers hold it untyped.)
package com.cmcm.cmgame.gamedata;

public class GameAppInfo {
    private com.cmcm.cmgame.gamedata.a.a user;

    public void a(com.cmcm.cmgame.gamedata.a.a userInfo) {
        user = userInfo;
    }

    /** The name of the game user the app set, or "". */
    public String playerName() {
        return user == null ? "" : user.name();
    }
}
