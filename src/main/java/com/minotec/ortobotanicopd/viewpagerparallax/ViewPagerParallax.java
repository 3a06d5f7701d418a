package com.minotec.ortobotanicopd.viewpagerparallax;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that draws one background image behind all its pages and slides it more slowly than
 * the pages: across max_pages pages the image moves by its own extra width only.
 */
public class ViewPagerParallax extends ViewPager {

	private Bitmap background;
	private int max_pages = 1;
	private final Rect src = new Rect();
	private final Rect dst = new Rect();

	public ViewPagerParallax(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void set_max_pages(int max_pages) {
		this.max_pages = Math.max(1, max_pages);
		invalidate();
	}

	/** Decodes the raw image resource that lies behind the pages. */
	public void setBackgroundAsset(int rawResId) {
		background = BitmapFactory.decodeStream(getResources().openRawResource(rawResId));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (background != null && getWidth() > 0 && getHeight() > 0) {
			// The image is scaled to the pager's height; the part that is wider than one page is
			// what the scroll pans across.
			float scale = getHeight() / (float) background.getHeight();
			int visibleWidth = Math.min(background.getWidth(), Math.round(getWidth() / scale));
			int travel = background.getWidth() - visibleWidth;
			float progress = max_pages > 1 ? Math.min(1f, getScrollX() / (float) (getWidth() * (max_pages - 1))) : 0f;
			int left = Math.round(travel * progress);
			src.set(left, 0, left + visibleWidth, background.getHeight());
			dst.set(getScrollX(), 0, getScrollX() + getWidth(), getHeight());
			canvas.drawBitmap(background, src, dst, null);
		}
		super.onDraw(canvas);
	}
}
