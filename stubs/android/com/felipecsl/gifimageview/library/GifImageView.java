/*
 * Replacement for the GifImageView library (not served here): decodes GIF bytes and shows them,
 * animating the frames through android.graphics.Movie once startAnimation is called.
 */
package com.felipecsl.gifimageview.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    private Movie movie;
    private int gifWidth;
    private int gifHeight;
    private boolean animating;
    private long movieStart;

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Reads the logical screen size from the GIF header and shows the first frame. */
    public void setBytes(byte[] bytes) {
        if (bytes == null || bytes.length < 10 || bytes[0] != 'G' || bytes[1] != 'I' || bytes[2] != 'F') {
            throw new IllegalArgumentException("not a GIF");
        }
        gifWidth = (bytes[6] & 0xff) | (bytes[7] & 0xff) << 8;
        gifHeight = (bytes[8] & 0xff) | (bytes[9] & 0xff) << 8;
        movie = Movie.decodeByteArray(bytes, 0, bytes.length);
        Bitmap firstFrame = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (firstFrame != null) setImageBitmap(firstFrame);
    }

    public int getGifWidth() {
        return gifWidth;
    }

    public int getGifHeight() {
        return gifHeight;
    }

    public void startAnimation() {
        animating = movie != null && movie.duration() > 0;
        movieStart = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!animating || getWidth() == 0 || gifWidth == 0) {
            super.onDraw(canvas);
            return;
        }
        movie.setTime((int) ((SystemClock.uptimeMillis() - movieStart) % movie.duration()));
        canvas.save();
        canvas.scale(getWidth() / (float) gifWidth, getHeight() / (float) gifHeight);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        postInvalidateOnAnimation();
    }
}
