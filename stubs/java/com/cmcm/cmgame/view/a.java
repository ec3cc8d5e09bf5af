// Stand-in for the mini-game SDK (not served by any registry): the floating view type the app sets (to null).
package com.cmcm.cmgame.view;

public interface a {
}
