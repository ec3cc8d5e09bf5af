// Stand-in for the install-attribution SDK's install-parameters callback (not served by any registry):
// receives the parameters as a JSON string.
package com.sh.sdk.shareinstall.f;

public interface c_2 {
    void a(String info);
}
