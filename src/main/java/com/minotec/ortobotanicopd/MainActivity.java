/*
 * Home screen: onCreate applies the app's language to the resources, then either launches a
 * font-size wizard when no size is saved or builds the layout at once; onActivityResult builds it
 * after the wizard returns. The layout shows up to two area panels from the taxonomy model, and
 * each panel opens MenuActivity with its area nid after sending an analytics screen view. A
 * slide-in menu fragment and the content fragments share fragmentContainer, and changeFragment,
 * the drawer callbacks and the header home icon add, replace or remove them. After an iBeacon
 * search ends successfully, scanning is rescheduled on a Timer every 30 seconds until onDestroy
 * cancels it.
 */
package com.minotec.ortobotanicopd;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication;
import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication.TrackerName;
import com.minotec.ortobotanicopd.fragment.MenuFragment;
import com.minotec.ortobotanicopd.ibeacon.IBeacon;
import com.minotec.ortobotanicopd.ibeacon.IBeaconListener;
import com.minotec.ortobotanicopd.ibeacon.IBeaconProtocol;
import com.minotec.ortobotanicopd.ibeacon.IBeaconService;
import com.minotec.ortobotanicopd.interfaces.ChangeFragmentInterface;
import com.minotec.ortobotanicopd.utilities.Area;
import com.minotec.ortobotanicopd.utilities.Info;
import com.minotec.ortobotanicopd.utilities.TassonomiaWSModel;
import com.minotec.ortobotanicopd.utilities.Utilities;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseNormalActivity implements IBeaconListener, ChangeFragmentInterface, DrawerMenuListener {
	
	private static final String TAG = MainActivity.class.getSimpleName();

	private static final int MY_NOTIFICATION_ID = 1;
	private NotificationManager notificationManager;
	private Notification myNotification;
	/**
	 * Protocol singleton obtained in scanBeacons; searchState reads it, so it must be set before a
	 * search result arrives.
	 */
	private IBeaconProtocol ibp;
	/**
	 * Replaced with a fresh Timer on each successful search, because a cancelled Timer cannot
	 * schedule again; onDestroy cancels whichever one is current.
	 */
	Timer timer = new Timer();
	
	// Set my UUID to scan for beacons
	public static final byte[] UUID = new byte[]{
		(byte) Integer.parseInt("F7",16), 
		(byte) Integer.parseInt("82",16), 
		(byte) Integer.parseInt("6D",16), 
		(byte) Integer.parseInt("A6",16), 
		(byte) Integer.parseInt("4F",16), 
		(byte) Integer.parseInt("A2",16), 
		(byte) Integer.parseInt("4E",16), 
		(byte) Integer.parseInt("98",16), 
		(byte) Integer.parseInt("80",16), 
		(byte) Integer.parseInt("24",16), 
		(byte) Integer.parseInt("BC",16), 
		(byte) Integer.parseInt("5B",16), 
		(byte) Integer.parseInt("71",16), 
		(byte) Integer.parseInt("E0",16), 
		(byte) Integer.parseInt("11",16), 
		(byte) Integer.parseInt("11",16)
	};

	// Set my iBeacon to scan for
    private IBeacon _sampleIBeacon1 = new IBeacon(
    		MainActivity.UUID,					// UUID specified
    		23,									// Major
    		99);								// Minor
    
    /**
     * Request codes that onActivityResult uses to tell the Bluetooth prompt apart from the font
     * wizard, so the two values must stay distinct.
     */
    public static final int REQUEST_BLUETOOTH_ENABLE = 1;
    public static final int REQUEST_FONT = 2;
    private ViewGroup fragmentContainer;
    
    /**
     * The single menu instance: renderMenuFragment adds it under the tag "MenuFragment", and
     * hideMenuFragment looks up that tag before removing it.
     */
    protected final MenuFragment menuFragment = MenuFragment.getInstance(true);
	
    /**
     * Holds the latest rescan task, which is rebuilt each time searchState sees a successful end.
     */
    private TimerTask searchIbeaconTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		fragmentContainer = (ViewGroup) findViewById(R.id.fragmentContainer);
		fragmentContainer.setBackgroundResource(Utilities.getSfondoByStagione());
		
		// The locale is overridden after setContentView but before setLayout, so the getString
		// calls that fill the titles resolve in OrtoBotanicoApplication.currentLanguage.
		Resources res = this.getResources();
	    DisplayMetrics dm = res.getDisplayMetrics();
	    Configuration conf = res.getConfiguration();
	    conf.locale = new Locale(OrtoBotanicoApplication.currentLanguage);
	    res.updateConfiguration(conf, dm);
	    
	    // al primo avvio, se la dimensione del font non è salvata, apre il wizard
	    if (OrtoBotanicoApplication.getSizeFromPrefs(this) == null) {
	    	// setLayout is deferred until onActivityResult with REQUEST_FONT, so titles and panels
	    	// are sized only after the wizard returns, whatever its result code.
	    	Intent i = new Intent(this, FontWizardActivity.class);
	    	startActivityForResult(i, REQUEST_FONT);
		}
	    else {
	    	setLayout();
		}
	    
	    ImageView actionBarHome = (ImageView) findViewById(R.id.actionBarHome);
	    actionBarHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The header home icon opens the menu with the slide animation, adding it over any
				// content fragment.
				renderMenuFragment(true);
			}
		});
	    
	}
	
	/**
	 * Builds the home layout from the size and typeface fields held by OrtoBotanicoApplication:
	 * background first, then logo, titles and area panels.
	 */
	private void setLayout() {
		// sfondo
		ImageView imageViewSfondo = (ImageView) findViewById(R.id.imageViewSfondo);
		Utilities.setSfondoByStagioneNonOpaco(imageViewSfondo);
		
		setLogoUnivePd();
		
		setTitolo1_2_3_4();
		
		setLayoutGiardinoOrto();
		
	}

	private void setLogoUnivePd() {
		// varibili
		int height = 20;
		// The top margin is 20% of screen height, multiplied before dividing; for mHeightScreen
		// 800 it gives 20*800/100 = 160 px, and for 799 the integer division truncates 15980/100
		// to 159.
		int mTopMargin = height * OrtoBotanicoApplication.mHeightScreen / 100;
		
		// logo University of Padua
		ImageView imageViewLogoUnivePd = (ImageView) findViewById(R.id.imageViewLogoUnivePd);
		RelativeLayout.LayoutParams layoutParams_ImageViewLogoUnivePd = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams_ImageViewLogoUnivePd.setMargins(0, mTopMargin, 0, 0);
		layoutParams_ImageViewLogoUnivePd.addRule(RelativeLayout.CENTER_HORIZONTAL);
		imageViewLogoUnivePd.setLayoutParams(layoutParams_ImageViewLogoUnivePd);
	}

	/**
	 * The titles take their text from resources again, so they follow the locale set in onCreate;
	 * titles 1 and 2 share one typeface and size, titles 3 and 4 share another.
	 */
	private void setTitolo1_2_3_4() {
		TextView textViewTitolo1 = (TextView) findViewById(R.id.textViewTitolo1);
		textViewTitolo1.setText(getResources().getString(R.string.titolo1));
		textViewTitolo1.setTextColor(getResources().getColor(R.color.white));
		textViewTitolo1.setTypeface(OrtoBotanicoApplication.dinengsc);
		textViewTitolo1.setTextSize(OrtoBotanicoApplication.mTitolo1E2TextSize);
		
		TextView textViewTitolo2 = (TextView) findViewById(R.id.textViewTitolo2);
		textViewTitolo2.setText(getResources().getString(R.string.titolo2));
		textViewTitolo2.setTextColor(getResources().getColor(R.color.white));
		textViewTitolo2.setTypeface(OrtoBotanicoApplication.dinengsc);
		textViewTitolo2.setTextSize(OrtoBotanicoApplication.mTitolo1E2TextSize);
		
		TextView textViewTitolo3 = (TextView) findViewById(R.id.textViewTitolo3);
		textViewTitolo3.setText(getResources().getString(R.string.titolo3));
		textViewTitolo3.setTextColor(getResources().getColor(R.color.white));
		textViewTitolo3.setTypeface(OrtoBotanicoApplication.cuprum_regular);
		textViewTitolo3.setTextSize(OrtoBotanicoApplication.mTitolo3E4TextSize);
		
		TextView textViewTitolo4 = (TextView) findViewById(R.id.textViewTitolo4);
		textViewTitolo4.setText(getResources().getString(R.string.titolo4));
		textViewTitolo4.setTextColor(getResources().getColor(R.color.white));
		textViewTitolo4.setTypeface(OrtoBotanicoApplication.cuprum_regular);
		textViewTitolo4.setTextSize(OrtoBotanicoApplication.mTitolo3E4TextSize);
	}

	/**
	 * Sizes are percentages of the screen with truncating integer math: on 480x800 the panel
	 * height is 13% = 104, the left strip 2*480/100 = 9, the gap below panel 2 is 24 (3%), and the
	 * gap below panel 1 and the left margin are both 8 (1%).
	 */
	private void setLayoutGiardinoOrto() {
		// varibili
		int height = 13;
		int mHeightGiardinoOrto = height * OrtoBotanicoApplication.mHeightScreen / 100;
		int width = 2;
		int mWidthSpazioSinistra = width * OrtoBotanicoApplication.mWidthScreen / 100;
		int height2 = 3;
		int mHeightNeGiardinoOrtoSopraGiardinoBiodiversita = height2 * OrtoBotanicoApplication.mHeightScreen / 100;
		int height3 = 1;
		int mHeightNeGiardinoBiodiversitaSopraGiardinoOrto = height3 * OrtoBotanicoApplication.mHeightScreen / 100;
		int margin_sx = mHeightNeGiardinoBiodiversitaSopraGiardinoOrto;
		int margin_sx_2 = margin_sx;
		
		TassonomiaWSModel model;
		// Prefers the in-memory taxonomy and falls back to preferences; a null model gives null
		// areas, which hides both panels.
		if (OrtoBotanicoApplication.tassonomia != null) {
			model = OrtoBotanicoApplication.tassonomia;
		} else {
			model = OrtoBotanicoApplication.getTassonomiaObjFromPrefs(MainActivity.this);
		}
		final ArrayList<Area> areas = model != null ? model.area : null;
		// ordina le due aree secondo il campo ordine e salva la tassonomia
		if(areas != null && areas.size() == 2){
			// Sorting happens only when there are exactly two areas, with ordine parsed as an int,
			// so a non-numeric value throws NumberFormatException. For ordine "2" and "1" the
			// areas swap in the model's own list, and the model is saved only when a swap
			// happened.
			if(Integer.parseInt(areas.get(0).ordine) > Integer.parseInt(areas.get(1).ordine)){
				Area temp = areas.get(0);
				areas.set(0, areas.get(1));
				areas.set(1, temp);
				OrtoBotanicoApplication.setTassonomiaObjToPrefs(MainActivity.this, model);
			}
		}
		if (areas != null && areas.size() > 0) {
			// Captured for the click listener below, so the panel opens the area that was first
			// after sorting.
			String nidFirst = areas.get(0).nid;
			
			// Giardino Orto
			RelativeLayout relativeLayoutGiardinoOrto = (RelativeLayout) findViewById(R.id.relativeLayout1);
			RelativeLayout.LayoutParams layoutParams_RelativeLayoutGiardinoOrto = new RelativeLayout.LayoutParams(
	                ViewGroup.LayoutParams.MATCH_PARENT, mHeightGiardinoOrto);
		    layoutParams_RelativeLayoutGiardinoOrto.setMargins(margin_sx, 0, 0, mHeightNeGiardinoBiodiversitaSopraGiardinoOrto);
		    
		    // With two areas, panel 1 stacks above panel 2; with one area, panel 2 is hidden, so
		    // panel 1 anchors to the parent bottom instead.
		    if (areas.size() >= 2) {
				layoutParams_RelativeLayoutGiardinoOrto.addRule(RelativeLayout.ABOVE, R.id.relativeLayout2);
			} else {
				layoutParams_RelativeLayoutGiardinoOrto.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}
		    
		    relativeLayoutGiardinoOrto.setLayoutParams(layoutParams_RelativeLayoutGiardinoOrto);
		    
		    FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout1);
		    // The width of the left strip is set on the existing params object in place.
		    ViewGroup.LayoutParams layoutParams_FrameLayout = frameLayout.getLayoutParams(); 
		    layoutParams_FrameLayout.width = mWidthSpazioSinistra;
		    
		    TextView textView = (TextView) findViewById(R.id.textView1);
		    textView.setText(areas.get(0).nome);
		    textView.setTypeface(OrtoBotanicoApplication.cuprum_regular);
		    textView.setTextColor(getResources().getColor(R.color.black));
		    textView.setTextSize(OrtoBotanicoApplication.mTestoGiardinoOrtoTextSize);
		    
		    relativeLayoutGiardinoOrto.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// A click sends an analytics screen view, then opens MenuActivity with
					// NID_AREA_SCELTA set to the first area's nid.
					Tracker t = ((OrtoBotanicoApplication) getApplication()).getTracker(
				            TrackerName.APP_TRACKER);
				    t.setScreenName("Orto Botanico 1545");
				    t.send(new HitBuilders.AppViewBuilder().build());
					Intent i = new Intent(MainActivity.this, MenuActivity.class);
					i.putExtra("NID_AREA_SCELTA", nidFirst);
					startActivity(i);
				}
			});
		    
		    if (areas.size() >= 2) {
		    	String nidSecond = areas.get(1).nid;
		    	// Giardino Biodiversità
				RelativeLayout relativeLayoutGiardinoBiodiversita = (RelativeLayout) findViewById(R.id.relativeLayout2);
				// Panel 2 gets the same height as panel 1, anchors to the bottom with the 3% gap,
				// and panel 1 sits above it.
				RelativeLayout.LayoutParams layoutParams_RelativeLayoutGiardinoBiodiversita = new RelativeLayout.LayoutParams(
		                ViewGroup.LayoutParams.MATCH_PARENT, mHeightGiardinoOrto);
			    layoutParams_RelativeLayoutGiardinoBiodiversita.setMargins(margin_sx_2, 0, 0, mHeightNeGiardinoOrtoSopraGiardinoBiodiversita);
			    layoutParams_RelativeLayoutGiardinoBiodiversita.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			    relativeLayoutGiardinoBiodiversita.setLayoutParams(layoutParams_RelativeLayoutGiardinoBiodiversita);
			    
			    FrameLayout frameLayout2 = (FrameLayout) findViewById(R.id.frameLayout2);
				ViewGroup.LayoutParams layoutParams_FrameLayout2 = frameLayout2.getLayoutParams(); 
				layoutParams_FrameLayout2.width = mWidthSpazioSinistra;
				
				TextView textView2 = (TextView) findViewById(R.id.textView2);
				textView2.setText(areas.get(1).nome);
				textView2.setTypeface(OrtoBotanicoApplication.cuprum_regular);
				textView2.setTextColor(getResources().getColor(R.color.black));
				textView2.setTextSize(OrtoBotanicoApplication.mTestoGiardinoOrtoTextSize);
				
				relativeLayoutGiardinoBiodiversita.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Same flow as panel 1, but with its own screen name and the second area's
						// nid.
						Tracker t = ((OrtoBotanicoApplication) getApplication()).getTracker(
					            TrackerName.APP_TRACKER);
					    t.setScreenName("Giardino della biodiversita");
					    t.send(new HitBuilders.AppViewBuilder().build());
						Intent i = new Intent(MainActivity.this, MenuActivity.class);
						i.putExtra("NID_AREA_SCELTA", nidSecond);
						startActivity(i);
					}
				});
			} else {
				RelativeLayout relativeLayoutGiardinoBiodiversita = (RelativeLayout) findViewById(R.id.relativeLayout2);
				// With a single area only panel 1 remains.
				relativeLayoutGiardinoBiodiversita.setVisibility(View.GONE);
			}
		} else {
			// nessuna area disponibile: nasconde entrambi i riquadri
			RelativeLayout relativeLayoutGiardinoOrto = (RelativeLayout) findViewById(R.id.relativeLayout1);
			RelativeLayout relativeLayoutGiardinoBiodiversita = (RelativeLayout) findViewById(R.id.relativeLayout2);
			relativeLayoutGiardinoOrto.setVisibility(View.GONE);
			relativeLayoutGiardinoBiodiversita.setVisibility(View.GONE);
		}
		
	}
	
	private void scanBeacons() {
		// Initiate IBeaconProtocol instance
		ibp = IBeaconProtocol.getInstance(this);
		
		// Initialize Bluetooth
		Boolean bluetoothInitialised = IBeaconProtocol.initializeBluetoothAdapter(this);
		
		// If Bluetooth isn't initialized, ask the user to enable it; otherwise search for iBeacons
		if (!bluetoothInitialised) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_BLUETOOTH_ENABLE);
		} 
		else {
			
			// Set listener
			ibp.setListener(this);

			// Stop the scan if already searching
			if (ibp.isScanning()) {
				ibp.scanIBeacons(false);
			}

			// Reset iBeacon array list
			ibp.reset();
			// Start searching for iBeacons
			ibp.scanIBeacons(true);					
		}
	}

	/**
	 * Handles the result of the Bluetooth enable request and of the font wizard
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK starts the service; a declined Bluetooth prompt leaves scanning off.
		if (requestCode == REQUEST_BLUETOOTH_ENABLE) {
			if (resultCode == RESULT_OK) {
				// Bluetooth was enabled so lets start the iBeacon service
				Intent ibeaconService = new Intent(this, IBeaconService.class); 
				this.startService(ibeaconService);
			}
		} else if (requestCode == REQUEST_FONT) {
			// The layout is built whatever the wizard returns, since onCreate skipped it on first
			// run.
			setLayout();
		}
	}
	
	/**
	 * The four callbacks from here to exitRegion ignore their events; only searchState acts on the
	 * protocol.
	 */
	@Override
	public void operationError(int error) {
	}

	@Override
	public void beaconFound(final IBeacon beacon) {
	}

	@Override
	public void enterRegion(final IBeacon beacon) {
	}

	@Override
	public void exitRegion(final IBeacon beacon) {
	}

	@Override
	public void searchState(final int state) {
		// Runs on the UI thread, so the timer swap and ibp access happen in order with the other
		// UI work.
		runOnUiThread(new Runnable() {
			public void run() {
 				switch (state) {
				case IBeaconProtocol.SEARCH_END_SUCCESS:
				    
					ibp.getIBeaconNotification();
					searchIbeaconTask = new TimerTask() {
						@Override
						public void run() {
							scanBeacons();
						}
					};
					// A cancelled Timer cannot be rescheduled, hence the new one.
					timer.cancel();
					timer = new Timer();
					// The first rescan runs after 1 s and then every 30 s; each run calls
					// scanBeacons on the timer's thread.
					timer.scheduleAtFixedRate(searchIbeaconTask, 1000, 30000);
				      	       
					break;
				default:
					break;
				}

			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A HOME_PAGE screen view is sent on every resume, including each return from
		// MenuActivity.
		Tracker t = ((OrtoBotanicoApplication) getApplication()).getTracker(
	            TrackerName.APP_TRACKER);
	    t.setScreenName("HOME_PAGE");
	    t.send(new HitBuilders.AppViewBuilder().build());
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled before super.onDestroy so that no rescan fires against a
		// destroyed activity.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void changeFragment(Info info, int position) {
		// info is dereferenced here for logging, so it must be non-null even for the codes 100 to
		// 103.
		Log.d(TAG, "changeFragment(), info.nid=" + info.nid);
		Log.d(TAG, "changeFragment(), selected=" + position);
		
		// Codes 101 to 103 show the profile, notifications and settings fragments, and 100 only
		// closes the menu; any other position shows InfoActivity built from info.
		switch (position) {
		
		case 101:
			renderFragment(ProfiloActivity.newInstance(true), "Profilo");
			break;
		case 102:
			renderFragment(NotificheActivity.newInstance(true), "Notifiche");
			break;
		case 103:
			renderFragment(ImpostazioniActivity.newInstance(true), "Impostazioni");
			break;
		case 100:
			hideMenuFragment();
			break;
		default:
			renderFragment(InfoActivity.newInstance(info, true), "Info");
		}
	}
	
	public void hideMenuFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// The menu is removed only if it is currently attached under its tag, so calling this when
		// the menu is closed does nothing.
		if (fragmentManager.findFragmentByTag("MenuFragment") != null) {
			fragmentManager.beginTransaction()
			.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
			.remove(menuFragment)
			.commitAllowingStateLoss();
		}
	}
	
	/**
	 * The last fragment shown by renderFragment; onHomeClicked removes it.
	 */
	private  Fragment currentFragment;
	
	private void renderMenuFragment(boolean isAnimated) {
		fragmentContainer.setVisibility(View.VISIBLE);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (isAnimated) {
			ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_left, R.anim.slide_out_right);
		}
		// add rather than replace, so the menu overlays the current content fragment.
		// commitAllowingStateLoss lets this run even after state was saved, at the cost of the
		// change not being restored.
		ft.add(R.id.fragmentContainer, menuFragment, "MenuFragment").commitAllowingStateLoss();
	}
	
	private void renderFragment(Fragment fragment, String tag) {
		fragmentContainer.setVisibility(View.VISIBLE);
    	// replace removes every fragment in the container, the menu included, before adding the
    	// new one.
    	getSupportFragmentManager().beginTransaction()
    	.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
    	.replace(R.id.fragmentContainer, fragment, tag)
    	.commitAllowingStateLoss();
    	currentFragment = fragment;
	}

	@Override
	public void onHomeClicked() {
		// Closes the menu, hides the shared container and removes the last content fragment,
		// returning to the bare home layout.
		hideMenuFragment();
		fragmentContainer.setVisibility(View.GONE);
		if (currentFragment != null) {
			getSupportFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
		}
	}
	
	@Override
	public void onCloseMenuClicked() {
		hideMenuFragment();
	}

	@Override
	public void onDrawerIconClicked() {
		renderMenuFragment(true);
	}

    
}
