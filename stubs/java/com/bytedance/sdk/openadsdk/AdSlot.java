// Stand-in for the ad SDK's ad request description (ad SDK not served by any registry): holds what the app
// sets on the builder; the stand-in ads read the sizes and the reward from it.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    String codeId, rewardName, userId, mediaExtra;
    boolean supportDeepLink;
    int adCount = 1, imageWidth, imageHeight, rewardAmount, orientation;
    float expressWidth, expressHeight;

    public static class Builder {
        private final AdSlot s = new AdSlot();

        public Builder setCodeId(String codeId) { s.codeId = codeId; return this; }

        public Builder setSupportDeepLink(boolean b) { s.supportDeepLink = b; return this; }

        public Builder setAdCount(int n) { s.adCount = n; return this; }

        public Builder setExpressViewAcceptedSize(float w, float h) { s.expressWidth = w; s.expressHeight = h; return this; }

        public Builder setImageAcceptedSize(int w, int h) { s.imageWidth = w; s.imageHeight = h; return this; }

        public Builder setRewardName(String name) { s.rewardName = name; return this; }

        public Builder setRewardAmount(int amount) { s.rewardAmount = amount; return this; }

        public Builder setUserID(String userId) { s.userId = userId; return this; }

        public Builder setMediaExtra(String extra) { s.mediaExtra = extra; return this; }

        public Builder setOrientation(int orientation) { s.orientation = orientation; return this; }

        public AdSlot build() { return s; }
    }
}
