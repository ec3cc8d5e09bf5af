// Stand-in for the ad SDK's constants (ad SDK not served by any registry).
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {
    int INTERACTION_TYPE_DOWNLOAD = 4;
}
