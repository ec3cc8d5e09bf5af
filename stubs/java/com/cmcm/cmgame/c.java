// Stand-in for the mini-game SDK (not served by any registry): the callback the app registers for ad actions inside a game (the stand-in shows no ads, so it is never called).
package com.cmcm.cmgame;

public interface c {
    void a(String gameId, int adType, int adAction);
}
