/*
 * Stand-in for the YouTube Android Player API. The YouTube app that plays the videos is a host
 * program that no machine here has; this plain stand-in lets the app's own code run.
 */
package com.google.android.youtube.player;

public class YouTubeThumbnailLoader {

    public enum ErrorReason { NETWORK_ERROR, UNKNOWN }

    public interface OnThumbnailLoadedListener {
        void onThumbnailLoaded(YouTubeThumbnailView view, String videoId);

        void onThumbnailError(YouTubeThumbnailView view, ErrorReason errorReason);
    }

    private final YouTubeThumbnailView view;
    private OnThumbnailLoadedListener listener;

    YouTubeThumbnailLoader(YouTubeThumbnailView view) {
        this.view = view;
    }

    public void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener) {
        this.listener = listener;
    }

    /** Drops the listener; no service connection is held here. */
    public void release() {
        listener = null;
    }

    /** No thumbnail service is reachable: the view keeps what it shows, and the id is reported. */
    public void setVideo(String videoId) {
        view.setContentDescription(videoId);
        if (listener == null) return;
        if (videoId == null || videoId.isEmpty()) listener.onThumbnailError(view, ErrorReason.UNKNOWN);
        else listener.onThumbnailLoaded(view, videoId);
    }
}
