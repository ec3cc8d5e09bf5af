// Stand-in for the mini-game SDK (not served by any registry): the callback the app registers for game exit info (never called).
package com.cmcm.cmgame;

public interface e {
    void b(String gameExitInfo);
}
