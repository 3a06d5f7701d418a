/*
 * Stand-in for the YouTube Android Player API. The YouTube app that plays the videos is a host
 * program that no machine here has; this plain stand-in lets the app's own code run.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;

public final class YouTubeStandalonePlayer {
    public static final String ACTION_PLAY = "com.google.android.youtube.api.StandalonePlayerActivity.START";
    public static final String EXTRA_VIDEO_ID = "video_id";
    private static final String EXTRA_RESULT = "initialization_result";

    private YouTubeStandalonePlayer() {
    }

    /** The player intent of the YouTube app for one video. */
    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId,
            int timeMillis, boolean autoplay, boolean lightboxMode) {
        return new Intent(ACTION_PLAY)
                .setPackage("com.google.android.youtube")
                .putExtra("developer_key", developerKey)
                .putExtra(EXTRA_VIDEO_ID, videoId)
                .putExtra("start_time_millis", timeMillis)
                .putExtra("autoplay", autoplay)
                .putExtra("lightbox_mode", lightboxMode);
    }

    public static YouTubeInitializationResult getReturnedInitializationResult(Intent result) {
        if (result == null || result.getStringExtra(EXTRA_RESULT) == null) {
            return YouTubeInitializationResult.SERVICE_MISSING;
        }
        return YouTubeInitializationResult.valueOf(result.getStringExtra(EXTRA_RESULT));
    }
}
