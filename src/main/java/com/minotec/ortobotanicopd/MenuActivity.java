/*
 * Hosts a two-page parallax pager for the chosen area: page 0 is the menu and page 1 is either the
 * area's content or a detail page picked from the menu. onCreate reads the area nid from the
 * intent, sets up the pager and starts on page 1. changeFragment swaps in a new adapter whose
 * second page depends on the selection, then slides back to page 1. When the application holds a
 * pending notification, onCreate opens PushNotificationActivity with request code 1, and
 * onActivityResult routes a confirmed notification through changeFragment and clears the shared
 * notification flags.
 */
package com.minotec.ortobotanicopd;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.DisplayMetrics;
import android.view.Window;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication;
import com.minotec.ortobotanicopd.fragment.MenuFragment;
import com.minotec.ortobotanicopd.fragment.SecondoFragment;
import com.minotec.ortobotanicopd.interfaces.ChangeFragmentInterface;
import com.minotec.ortobotanicopd.utilities.Info;
import com.minotec.ortobotanicopd.utilities.Utilities;
import com.minotec.ortobotanicopd.viewpagerparallax.ViewPagerParallax;

import java.util.Locale;

// classe che gestisce il viewPagerParallax della MenuActivity
public class MenuActivity extends BaseActivity implements ChangeFragmentInterface{
	
	// costanti per il passaggio di informazioni
	public static final String NID_AREA_SCELTA = "NID_AREA_SCELTA";
	/**
	 * Replaced by changeFragment with a new adapter built from the selection; the one built in
	 * onCreate always shows SecondoFragment as page 1.
	 */
	private MyPagerParallaxAdapter adapter;
	
	/**
	 * Copied into every page's arguments by the adapter, so each page created later sees the same
	 * area.
	 */
	private String nid_area_scelta = "";
	private static final int MAX_PAGES = 2;
	
	/**
	 * Tied to the thread that creates the activity, so the delayed pager move in changeFragment
	 * runs on the UI thread.
	 */
	Handler handler = new Handler();
	public ViewPagerParallax pager;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        // imposta il titolo come non visibile (il nuovo titolo è costituito
        // dalla classe ViewPager)
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.activity_menu);
               

        // Switches the resources' locale to the application's current language, so string lookups
        // made through these resources from here on use that language.
        Resources resources = getResources();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		Configuration configuration = resources.getConfiguration();
		configuration.locale = new Locale(OrtoBotanicoApplication.currentLanguage);
		resources.updateConfiguration(configuration, displayMetrics);

		// nid della regione / area scelta dall'utente
		nid_area_scelta =
		getIntent().getExtras().getString(NID_AREA_SCELTA);
		
		// inizializza il viewPagerParallax
        pager = (ViewPagerParallax) findViewById(R.id.pager);
        
        // imposta il numero di pagine massime che può contenere
        pager.set_max_pages(MAX_PAGES); 
        
        // Sets the pager's seasonal background once; the pager itself is kept when changeFragment
        // swaps adapters, so the background stays.
        Utilities.setPagerBackgroundByStagione(pager);
        
        // inizializza l'adapter del viewPagerParallax
        adapter = new MyPagerParallaxAdapter(getSupportFragmentManager(), false, null, 0);
        pager.setAdapter(adapter);
        // Starts on page 1 (the area content) rather than the menu at page 0.
        pager.setCurrentItem(1);
        
        // aggiunge l'immagineCache del singleton
        OrtoBotanicoApplication.mImageFetcher.addImageCache(getSupportFragmentManager(), OrtoBotanicoApplication.cacheParams);
        
        // A pending notification is taken as a request to show it. Setting stopNotifiche first
        // marks it as being handled. Request code 1 is the value onActivityResult checks.
        if(OrtoBotanicoApplication.notificaInfo != null) {
        	OrtoBotanicoApplication.stopNotifiche = true;
        	Intent intentToNotifiche = new Intent(this, PushNotificationActivity.class);
        	intentToNotifiche.putExtra(PushNotificationActivity.INFO_NOTIFICA, true);
        	startActivityForResult(intentToNotifiche, 1);
        }

    }
    
    @Override 
    public void changeFragment(Info info, int selected) {
        // A new adapter drops the old pages, so page 1 is rebuilt from info and selected. The
        // codes 101, 102 and 103 pick the profile, notification and settings pages; any other
        // value, such as the 200 passed by onActivityResult, shows InfoActivity for info.
        pager.setAdapter(new MyPagerParallaxAdapter(getSupportFragmentManager(), true, info, selected));
        
      //get tracker
		Tracker t = ((OrtoBotanicoApplication) MenuActivity.this.getApplication()).getTracker(
                OrtoBotanicoApplication.TrackerName.APP_TRACKER);
		t.setScreenName(info.titolo);
    	t.send(new HitBuilders.AppViewBuilder().build());

        // Jumps to the menu page without animation, then after 100 ms animates to page 1, so the
        // new page visibly slides in from the menu.
        pager.setCurrentItem(0, false);
        
        handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pager.setCurrentItem(1, true);
			}
		}, 100);
    }
    
    @Override 
    public void onBackPressed() {
    	// Clears the shared menu selection before leaving, so the menu shows no highlighted item
    	// the next time it is built.
    	MenuFragment.position_menu_item_selected = -1;
    	super.onBackPressed();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    // adapter contenente le pagine utilizzate effettivamente nel viewPagerParallax
    private class MyPagerParallaxAdapter extends FragmentStatePagerAdapter {
       
    	private boolean isInfo = false;
    	private Info info;
    	private int selected;
    	
        public MyPagerParallaxAdapter(FragmentManager fm, boolean isInfo, Info info, int selected) {
            super(fm);
            this.isInfo = isInfo;
            this.info = info;
            this.selected = selected;
        }
       
        /**
         * Each page gets a fresh Bundle holding the area nid. Positions above 1 return null;
         * getCount limits the pager to positions 0 and 1.
         */
        @Override
        public Fragment getItem(int position) {
           
        	Bundle args = new Bundle();
           	args.putString(MenuActivity.NID_AREA_SCELTA, nid_area_scelta);
           	
           	switch (position) {
        		case 0:
    		        MenuFragment tab_menu = new MenuFragment();
    		        tab_menu.setArguments(args);
    		        return tab_menu;
        		case 1:
        			// With isInfo false (the adapter built in onCreate) the second page is the
        			// area content, and selected and info are ignored.
        			if(!isInfo) {
	        			SecondoFragment secondoFragment = new SecondoFragment();
	        			secondoFragment.setArguments(args);
	        			
	        			return secondoFragment;
        			} else {
        				switch(selected) {
        				case 101:
        					return ProfiloActivity.newInstance(false);
        				case 102:
        					return NotificheActivity.newInstance(false);
        				case 103:
        					return ImpostazioniActivity.newInstance(false);
        				default:
        					return InfoActivity.newInstance(info, false);
        				}
        			}
        		default:
        			return null;
           	}
        }
       
        @Override
        public int getCount() {
            return MAX_PAGES;
        }
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Request code 1 matches the notification screen started in onCreate. The extra "result"
    	// must be true, with RESULT_OK, for the notification to be opened.
    	if (requestCode == 1) {
            if(resultCode == RESULT_OK){ 
            	if(data.getBooleanExtra("result", false)) {
            		try {
            			// Sets the menu highlight to the notification's ordine plus one, for
            			// example ordine "3" gives 4. If ordine does not parse, the exception is
            			// swallowed and the highlight is left as it was.
            			MenuFragment.position_menu_item_selected = Integer.valueOf(OrtoBotanicoApplication.notificaInfo.ordine) + 1;
            		} catch (Exception e) {}
            		changeFragment(OrtoBotanicoApplication.notificaInfo, 200);
            	}
            }
    		// Runs for every result of request 1, including a cancel, so the pending notification
    		// is dropped and notifications resume either way.
    		OrtoBotanicoApplication.stopNotifiche = false;
    		OrtoBotanicoApplication.notificaInfo = null;
        }
    }
}
