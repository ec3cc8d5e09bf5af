// Stand-in for the mini-game SDK (not served by any registry): the callback the app registers for the name and id of a game the user opens.
package com.cmcm.cmgame;

public interface h {
    void a(String gameName, String gameId);
}
