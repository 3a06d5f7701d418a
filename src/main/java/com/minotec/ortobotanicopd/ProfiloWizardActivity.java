/*
 * Runs a profile picker: a ViewPager shows one ProfiloWizardFragment per user profile type taken
 * from the taxonomy, and two arrow buttons step through the pages. onCreate builds the pager
 * first, then wires the arrows, then sizes and styles the other views as percentages of the screen
 * size held by OrtoBotanicoApplication. Both exit buttons go through setSelectedProfiloUtente and
 * then finish. The close button stores the visitor profile, while the confirm button sends the
 * profile currently under the pager. adapterProfili is the state they share: it tells
 * setSelectedProfiloUtente whether any profile list was loaded.
 */
package com.minotec.ortobotanicopd;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication;
import com.minotec.ortobotanicopd.fragment.ProfiloWizardFragment;
import com.minotec.ortobotanicopd.utilities.TassonomiaWSModel;
import com.minotec.ortobotanicopd.utilities.Tipo_Profilo_Utente;
import com.minotec.ortobotanicopd.utilities.Utilities;
import com.minotec.ortobotanicopd.utilities.WebServices;

import java.util.ArrayList;

public class ProfiloWizardActivity extends FragmentActivity{
	
	/**
	 * Assigned in setPagerProfili. The arrow listeners and setSelectedProfiloUtente read it at
	 * click time to learn which profile is showing.
	 */
	private ViewPager pagerProfili;
	/**
	 * Stays null when no taxonomy could be loaded, which makes setSelectedProfiloUtente fall back
	 * to the visitor profile.
	 */
	private ProfiliAdapter adapterProfili;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    // Must run before setContentView, since Android rejects window feature requests once
	    // content has been set.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.activity_profilo_wizard);
	    Utilities.setSfondoByStagione((ImageView)findViewById(R.id.imageViewSfondo));
	    setPagerProfili();
	    setLayoutFrecce();
	    setLayoutComponents();
	    
	}

	private void setLayoutComponents() {
		
		((RelativeLayout)findViewById(R.id.layoutChiudiWizard)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing without confirming still stores a profile, the visitor one, before the
				// activity ends.
				setSelectedProfiloUtente(true);
				finish();
			}
		});
	
		RelativeLayout layoutImageWizard = (RelativeLayout)findViewById(R.id.layoutImageWizard);
		RelativeLayout.LayoutParams paramsImgWiz = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Margins are percentages of the screen height with integer division. On a 1920 px tall
		// screen the top margin is 1920*10/100 = 192 px and the bottom is 1920*3/100 = 57 px, with
		// the fraction dropped.
		paramsImgWiz.setMargins(0, (OrtoBotanicoApplication.mHeightScreen*10)/100, 0, (OrtoBotanicoApplication.mHeightScreen*3)/100);
		layoutImageWizard.setLayoutParams(paramsImgWiz);
		
		TextView textViewBenvenuto = (TextView)findViewById(R.id.textViewBenvenuto);
		textViewBenvenuto.setText(getResources().getString(R.string.benvenuto));
		textViewBenvenuto.setTextColor(getResources().getColor(R.color.white));
		textViewBenvenuto.setTypeface(OrtoBotanicoApplication.dinengsc);
		textViewBenvenuto.setTextSize(OrtoBotanicoApplication.mTitolo1E2TextSize);
		
		RelativeLayout frame = (RelativeLayout) findViewById(R.id.layoutFrame);
		frame.getLayoutParams().height = (OrtoBotanicoApplication.mHeightScreen*6)/100;
		
		((FrameLayout)findViewById(R.id.frame)).getLayoutParams().width = (OrtoBotanicoApplication.mWidthScreen*33)/100;
		
		TextView textViewDescr1 = (TextView)findViewById(R.id.textViewDescrWizard1);
		textViewDescr1.setText(getResources().getString(R.string.textViewDescrWizard1));
		textViewDescr1.setTextColor(getResources().getColor(R.color.white));
		textViewDescr1.setTypeface(OrtoBotanicoApplication.cuprum_regular);
		textViewDescr1.setTextSize(OrtoBotanicoApplication.mVeryUltraBigTextSize);
		
		TextView textViewDescr2 = (TextView)findViewById(R.id.textViewDescrWizard2);
		textViewDescr2.setText(getResources().getString(R.string.textViewDescrWizard2));
		textViewDescr2.setTextColor(getResources().getColor(R.color.white));
		textViewDescr2.setTypeface(OrtoBotanicoApplication.cuprum_regular);
		textViewDescr2.setTextSize(OrtoBotanicoApplication.mVeryUltraBigTextSize);
		
		RelativeLayout layoutprofili = (RelativeLayout)findViewById(R.id.layoutProfili);
		RelativeLayout.LayoutParams paramsProfLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		paramsProfLayout.setMargins(0, (OrtoBotanicoApplication.mHeightScreen*8)/100, 0, (OrtoBotanicoApplication.mHeightScreen*2)/100);
		// The new params replace the ones from the layout file, so the BELOW rule has to be added
		// again here to keep the profile block under the second description.
		paramsProfLayout.addRule(RelativeLayout.BELOW, R.id.textViewDescrWizard2);
		layoutprofili.setLayoutParams(paramsProfLayout); 
		
		RelativeLayout contProfiloWizard = (RelativeLayout)findViewById(R.id.layoutShapeWhite);
		// The white box around the pager takes 90% of the screen width and 10% of its height, e.g.
		// 972 x 192 px on a 1080 x 1920 screen.
		contProfiloWizard.getLayoutParams().width = (OrtoBotanicoApplication.mWidthScreen*90)/100;
		contProfiloWizard.getLayoutParams().height = (OrtoBotanicoApplication.mHeightScreen*10)/100;
				
		RelativeLayout confermaProfilo = (RelativeLayout)findViewById(R.id.layoutConfermaProfilo);
		confermaProfilo.getLayoutParams().width = (OrtoBotanicoApplication.mWidthScreen*40)/100;
		confermaProfilo.getLayoutParams().height = (OrtoBotanicoApplication.mHeightScreen*10)/100;
		
		TextView textViewConfermaProfilo = (TextView)findViewById(R.id.textViewConfermaProfilo);
		textViewConfermaProfilo.setText(getResources().getString(R.string.textViewConfermaProfilo));
		textViewConfermaProfilo.setTextColor(getResources().getColor(R.color.white));
		textViewConfermaProfilo.setTypeface(OrtoBotanicoApplication.dinengsc);
		textViewConfermaProfilo.setTextSize(OrtoBotanicoApplication.mVeryUltraBigTextSize);
		
		confermaProfilo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing false sends the code of the page currently shown. If no adapter was set,
				// the call still falls back to the visitor profile.
				setSelectedProfiloUtente(false);
				finish();
			}
		});
		
	}

	private void setPagerProfili() {
		
		pagerProfili = (ViewPager)findViewById(R.id.pagerProfili);
		ArrayList<Tipo_Profilo_Utente> tipi_profilo_utente = null;
		
		// Uses the taxonomy already in memory and reads the copy saved in preferences only when
		// that is null. If both are missing, the pager is left without an adapter and only a toast
		// is shown.
		TassonomiaWSModel tassonomia = null;
		if (null!=OrtoBotanicoApplication.tassonomia) tassonomia = OrtoBotanicoApplication.tassonomia;
		else tassonomia = OrtoBotanicoApplication.getTassonomiaObjFromPrefs(this);
		if (null!=tassonomia) {
			tipi_profilo_utente = tassonomia.tipo_profilo_utente;
			adapterProfili = new ProfiliAdapter(getSupportFragmentManager(),tipi_profilo_utente);
			pagerProfili.setAdapter(adapterProfili);
		} else Toast.makeText(this, getResources().getString(R.string.toast_tassonomia_fallito), Toast.LENGTH_SHORT).show();
		
	}

	private void setLayoutFrecce() {

		RelativeLayout frecciaSinistra = (RelativeLayout)findViewById(R.id.layoutFrecciaSinistra);
		RelativeLayout frecciaDestra = (RelativeLayout)findViewById(R.id.layoutFrecciaDestra);
		
		frecciaSinistra.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index is not range-checked here; ViewPager clamps a request below page 0 or
				// past the last page into the valid range.
				int currentPosition = pagerProfili.getCurrentItem();
				pagerProfili.setCurrentItem(currentPosition-1);
			}
		});
		
		frecciaDestra.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int currentPosition = pagerProfili.getCurrentItem();
				pagerProfili.setCurrentItem(currentPosition+1);
			}
		});

	}

	/**
	 * default_user true, or no profile list to choose from, writes the fixed profile type
	 * PROFILO_VISITATORE to preferences. False sends the profile under the pager instead.
	 */
	private void setSelectedProfiloUtente(boolean default_user) {
		
		if (default_user || adapterProfili == null) { OrtoBotanicoApplication.setProfiloTypeToPrefs(this, OrtoBotanicoApplication.PROFILO_VISITATORE); } 
		else { 
			// The pager position indexes the same list the adapter was built from, so page 2 maps
			// to the third Tipo_Profilo_Utente. Its codice string is parsed as an int, e.g. "4"
			// gives 4, and a non-numeric code throws NumberFormatException.
			int selectedProfiloPosition = pagerProfili.getCurrentItem();
			int selectedProfiloId = Integer.parseInt(adapterProfili.tipi_profilo_utente.get(selectedProfiloPosition).codice);
			WebServices.SetProfiloTask profiloTask = new WebServices.SetProfiloTask(this, selectedProfiloId);
			profiloTask.execute();
		}
		
	}
	
	/**
	 * Creates a new ProfiloWizardFragment for each page, passing the Tipo_Profilo_Utente at that
	 * position as the serializable argument TIPO_PROFILO. As a state adapter it may destroy pages
	 * scrolled away and rebuild them through getItem.
	 */
	private class ProfiliAdapter extends FragmentStatePagerAdapter {
		
		/**
		 * setSelectedProfiloUtente also reads this list to turn the current page into a profile
		 * code. It must be non-null because getCount returns its size.
		 */
		ArrayList<Tipo_Profilo_Utente> tipi_profilo_utente;

		public ProfiliAdapter(FragmentManager fm, ArrayList<Tipo_Profilo_Utente> tipi_profilo_utente) {
			super(fm);
			this.tipi_profilo_utente = tipi_profilo_utente;
		}

		@Override
		public Fragment getItem(int position) {
			Bundle args = new Bundle();
			ProfiloWizardFragment fragment = new ProfiloWizardFragment();
			args.putSerializable("TIPO_PROFILO", tipi_profilo_utente.get(position));
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return tipi_profilo_utente.size();
		}
		
	}
	
}
