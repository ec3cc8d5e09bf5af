// Stand-in for the mini-game SDK (not served by any registry): the callback the app registers for game account info (never called: the stand-in has no accounts).
package com.cmcm.cmgame;

public interface d {
    void a(String loginInfo);
}
