package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the ad SDK's AdSlot (a plain stand-in, no real SDK): the request for one ad
 * position, built by its Builder.
 */
public class AdSlot {
    private String mCodeId;
    private boolean mSupportDeepLink;
    private int mImgAcceptedWidth, mImgAcceptedHeight;
    private float mExpressViewAcceptedWidth, mExpressViewAcceptedHeight;
    private String mRewardName;
    private int mRewardAmount;
    private String mUserID;
    private String mMediaExtra;
    private int mOrientation;

    public String getCodeId() {
        return mCodeId;
    }

    public static class Builder {
        private final AdSlot mSlot = new AdSlot();

        public Builder setCodeId(String codeId) {
            mSlot.mCodeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean supportDeepLink) {
            mSlot.mSupportDeepLink = supportDeepLink;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            mSlot.mImgAcceptedWidth = width;
            mSlot.mImgAcceptedHeight = height;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            mSlot.mExpressViewAcceptedWidth = width;
            mSlot.mExpressViewAcceptedHeight = height;
            return this;
        }

        public Builder setRewardName(String rewardName) {
            mSlot.mRewardName = rewardName;
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            mSlot.mRewardAmount = rewardAmount;
            return this;
        }

        public Builder setUserID(String userID) {
            mSlot.mUserID = userID;
            return this;
        }

        public Builder setMediaExtra(String mediaExtra) {
            mSlot.mMediaExtra = mediaExtra;
            return this;
        }

        public Builder setOrientation(int orientation) {
            mSlot.mOrientation = orientation;
            return this;
        }

        public AdSlot build() {
            return mSlot;
        }
    }
}
