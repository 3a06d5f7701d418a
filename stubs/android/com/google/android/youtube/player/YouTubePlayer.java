/*
 * Stand-in for the YouTube Android Player API. The YouTube app that plays the videos is a host
 * program that no machine here has; this plain stand-in lets the app's own code run.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {
    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
