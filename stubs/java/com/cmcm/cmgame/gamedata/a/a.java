// Stand-in for the mini-game SDK (not served by any registry): the game user info the app fills in.
// The app calls a(String) twice, first with the user id and then with the user name (both calls have the
// same name at the call site), so the first value is kept as the id and a later one as the name.
package com.cmcm.cmgame.gamedata.a;

public class a {
    private String userId, userName;

    public a() {
    }

    public void a(String value) {
        if (userId == null) userId = value;
        else userName = value;
    }

    public String name() {
        return userName == null ? "" : userName;
    }
}
