// Stand-in for the ad SDK's constants (a plain stand-in, no real SDK).
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    /** Interaction type of an ad that downloads an app. */
    public static final int INTERACTION_TYPE_DOWNLOAD = 1;

    /** Scenes a reward video is shown in. */
    public enum RitScenes {
        CUSTOMIZE_SCENES
    }
}
