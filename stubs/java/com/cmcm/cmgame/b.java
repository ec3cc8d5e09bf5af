// Stand-in for the mini-game SDK (not served by any registry): the callback the app registers for the play time of a game that ended.
package com.cmcm.cmgame;

public interface b {
    void a(String gameId, int playTimeInSeconds);
}
