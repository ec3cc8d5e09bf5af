// Stand-in for the install-attribution SDK's wake-up listener (not served by any registry): receives the
// wake-up parameters as a JSON string.
package com.sh.sdk.shareinstall.f;

public interface e_2 {
    void a(String info);
}
