// Stand-in for the mini-game SDK (not served by any registry): c() clears the SDK's game cache; the
// stand-in caches nothing, so it only logs.
package com.cmcm.cmgame;

import android.util.Log;

public class a_2 {
    public static void c() {
        Log.i("CmGameSdk", "cache cleared");
    }
}
