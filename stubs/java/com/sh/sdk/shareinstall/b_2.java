// Stand-in for the install-attribution SDK (not served by any registry): the app's other name for
// ShareInstall; a() is getInstance().
package com.sh.sdk.shareinstall;

public class b_2 {
    public static ShareInstall a() {
        return ShareInstall.getInstance();
    }
}
