/*
 * Stand-in for the ad SDK, which these machines cannot have: only the members that the app calls.
 * It serves placeholder ads at once: an ad loads for any code id, an empty one fails, and a shown
 * ad calls its listeners (shown, reward for a reward ad, then closed on the main thread).
 */
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    LOAD,
    PRELOAD
}
