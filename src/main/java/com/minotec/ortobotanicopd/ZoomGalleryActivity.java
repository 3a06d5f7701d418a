/*
 * Shows full-screen zoomable pages in a ViewPager. When a DettaglioPianta extra is present, its
 * images come first and then its videos, with videos flagged true. Otherwise the pages come from
 * the ARRAY_IMMAGINI image list. Each page is a ZoomFragment that receives its element and the
 * current screen orientation. On a configuration change the adapter is rebuilt with the new
 * orientation.
 */
package com.minotec.ortobotanicopd;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication;
import com.minotec.ortobotanicopd.fragment.ZoomFragment;
import com.minotec.ortobotanicopd.model.ZoomElement;
import com.minotec.ortobotanicopd.utilities.DettaglioPianta;
import com.minotec.ortobotanicopd.utilities.Immagine;
import com.minotec.ortobotanicopd.utilities.Video;

import java.util.ArrayList;

public class ZoomGalleryActivity extends FragmentActivity {
	
	public static final String DETTAGLIO_PIANTA = "DETTAGLIO_PIANTA";
	public static final String ARRAY_IMMAGINI = "ARRAY_IMMAGINI";
	public static final String POSITION = "POSITION";
	private DettaglioPianta dettaglio_pianta;
	private ArrayList<Immagine> listImmaginiFromInfo = new ArrayList<Immagine>();
	public ViewPager pagerImmaginiVideo;
	/**
	 * Start page from the intent. Swiping never updates it.
	 */
	private int position = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_zoom_gallery);
		dettaglio_pianta = (DettaglioPianta) getIntent().getExtras().getSerializable(DETTAGLIO_PIANTA);
		// This is an unchecked cast and can be null. It is only read when dettaglio_pianta is
		// null.
		listImmaginiFromInfo = (ArrayList<Immagine>) getIntent().getExtras().getSerializable(ARRAY_IMMAGINI);
		position = getIntent().getExtras().getInt(POSITION, 0);
		setPager(getResources().getConfiguration().orientation);
		OrtoBotanicoApplication.mImageFetcher.addImageCache(getSupportFragmentManager(), OrtoBotanicoApplication.cacheParams);
	}
	
	private void setPager(final int screen_orientation) {
		
		pagerImmaginiVideo = (ViewPager) findViewById(R.id.pagerImmaginiVideo);
		
		ArrayList<ZoomElement> zoom_elements = new ArrayList<ZoomElement>();
		if (dettaglio_pianta != null) {
			// Images are added before videos. For example, 3 images and 2 videos give images at
			// indices 0–2 and videos at 3–4.
			for (Immagine i : dettaglio_pianta.immagini) {
				zoom_elements.add(new ZoomElement(i.thumbnail, i.url, i.descrizione, false));
			}
			for (Video v : dettaglio_pianta.video) {
				zoom_elements.add(new ZoomElement(v.thumbnail, v.url, v.descrizione, true));
			}
		}
		else {
			for (Immagine i : listImmaginiFromInfo) {
				zoom_elements.add(new ZoomElement(i.thumbnail, i.url, i.descrizione, false));
			}
		}
		
		ZoomPagerAdapter zoom_pager_adapter = new ZoomPagerAdapter(getSupportFragmentManager(), zoom_elements, screen_orientation);
		pagerImmaginiVideo.setAdapter(zoom_pager_adapter);
		try {
			// ViewPager clamps the index to the page count. For example, position 7 with 5
			// elements lands on index 4.
			pagerImmaginiVideo.setCurrentItem(position);
		}
		catch (Exception e) {}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A fresh adapter is built so fragments receive the new orientation. Because position is
		// never updated, the pager jumps back to the page it was opened on, not the one being
		// viewed.
		setPager(newConfig.orientation);
	}
	
	/**
	 * Builds a new ZoomFragment for each page on request. The state adapter can drop fragments
	 * that are off-screen.
	 */
	private class ZoomPagerAdapter extends FragmentStatePagerAdapter {

		private ArrayList<ZoomElement> zoom_elements;
		private int screen_orientation;
		
		public ZoomPagerAdapter(FragmentManager fm, ArrayList<ZoomElement> zoom_elements, int screen_orientation) {
			super(fm);
			this.zoom_elements = zoom_elements;
			this.screen_orientation = screen_orientation;
		}

		@Override
		public Fragment getItem(int position) {
			
			Bundle bundle = new Bundle();
			// ZoomElement is stored with putSerializable, so it must stay Serializable.
			bundle.putSerializable("ELEMENT", zoom_elements.get(position));
			bundle.putInt("ORIENTATION", screen_orientation);
			
			ZoomFragment zoom_fragment = new ZoomFragment();
			zoom_fragment.setArguments(bundle);
			return zoom_fragment;
		}

		@Override
		public int getCount() {
			return zoom_elements.size();
		}

	}

}
