// Stand-in for the mini-game SDK (not served by any registry): the callback the app registers for game state changes (never called).
package com.cmcm.cmgame;

public interface g {
    void a(int gameState);
}
