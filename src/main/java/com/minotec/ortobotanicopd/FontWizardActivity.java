/*
 * Presents a swipeable wizard in which the user picks the app's text size. A ViewPager shows one
 * FontWizardFragment for each OrtoBotanicoApplication.Size constant. The left and right arrow
 * areas step the pager by one page. The close area and the confirm button both save the constant
 * currently on screen and then finish the activity. The pager is built first, and the arrow and
 * button handlers installed after it read the pagerFont field when clicked. Header, frame and
 * button sizes are integer percentages of the screen dimensions cached in OrtoBotanicoApplication.
 */
package com.minotec.ortobotanicopd;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication;
import com.minotec.ortobotanicopd.fragment.FontWizardFragment;
import com.minotec.ortobotanicopd.utilities.Utilities;

/**
 * @descr Classe che gestisce la selezione del font di caratteri dell app
 *
 */
public class FontWizardActivity extends FragmentActivity {

   
    /**
     * Its current index is also the ordinal of the chosen Size: the arrow handlers move it and
     * setSelectedFont reads it.
     */
    private ViewPager pagerFont;
    private FontAdapter adapterFont;
    
    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_font_wizard);
        ImageView iv=(ImageView)findViewById(R.id.imageViewSfondo);
        // Hands the background ImageView to Utilities, which chooses its image.
        Utilities.setSfondoByStagione(iv);

        setPagerProfili();
        setLayoutFrecce();
        setLayoutComponents();
    }

    /** 
     * Metodo utilizzato per settare le caratteristiche grafiche dei vari componenti
     */
	private void setLayoutComponents() {

		RelativeLayout layoutClose=(RelativeLayout)findViewById(R.id.layoutChiudiWizard);
		layoutClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Saving before finish() makes closing the wizard keep whatever page is shown,
				// exactly like the confirm button below.
				setSelectedFont();
				finish();			
			}
		});
		//Stampa del messaggio di benvenuto
		TextView textViewBenvenuto=(TextView)findViewById(R.id.textViewBenvenuto);
		textViewBenvenuto.setText(getResources().getString(R.string.wizard_font));
		textViewBenvenuto.setTextColor(getResources().getColor(R.color.white));
		textViewBenvenuto.setTypeface(OrtoBotanicoApplication.dinengsc);
		textViewBenvenuto.setTextSize(OrtoBotanicoApplication.mTitolo1E2TextSize);

		//Setting del layout icona utente e frasi associate
		RelativeLayout layoutFrame=(RelativeLayout)findViewById(R.id.layoutFrame);
		LayoutParams paramsFrame=layoutFrame.getLayoutParams();
		// Integer arithmetic truncates, so a screen 1920 px tall gives 1920*6/100 = 115 px (115.2
		// dropped to 115).
		paramsFrame.height=(OrtoBotanicoApplication.mHeightScreen*6)/100;
		FrameLayout mImpostazioni=(FrameLayout) findViewById(R.id.frame);
		mImpostazioni.getLayoutParams().width=(OrtoBotanicoApplication.mWidthScreen*33)/100;

		TextView textViewDescrWizard1=(TextView)findViewById(R.id.textViewDescrWizard1);
		textViewDescrWizard1.setText(getResources().getString(R.string.textViewDescrWizardFont1));
		textViewDescrWizard1.setTextColor(getResources().getColor(R.color.white));
		textViewDescrWizard1.setTypeface(OrtoBotanicoApplication.cuprum_regular);
		textViewDescrWizard1.setTextSize(OrtoBotanicoApplication.mVeryUltraBigTextSize);

		TextView textViewDescrWizard2=(TextView)findViewById(R.id.textViewDescrWizard2);
		textViewDescrWizard2.setText(getResources().getString(R.string.textViewDescrWizardFont2));
		textViewDescrWizard2.setTextColor(getResources().getColor(R.color.white));
		textViewDescrWizard2.setTypeface(OrtoBotanicoApplication.cuprum_regular);
		textViewDescrWizard2.setTextSize(OrtoBotanicoApplication.mVeryUltraBigTextSize);
		
		RelativeLayout layoutProfili=(RelativeLayout)findViewById(R.id.layoutProfili);
		// Fresh params replace the XML ones, so the block sits below the second description with
		// margins of 8% and 2% of screen height; on a 1280 px screen that is 102 px above and 25
		// px below.
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, (OrtoBotanicoApplication.mHeightScreen*8)/100, 0, (OrtoBotanicoApplication.mHeightScreen*2)/100);
		params.addRule(RelativeLayout.BELOW,R.id.textViewDescrWizard2);
		layoutProfili.setLayoutParams(params);
		
		RelativeLayout layoutProfiloScelto=(RelativeLayout)findViewById(R.id.layoutShapeWhite);
		// 90% of the width and 10% of the height; a 1080 px wide screen gives a 972 px wide box.
		layoutProfiloScelto.getLayoutParams().width=(OrtoBotanicoApplication.mWidthScreen*90)/100;
		layoutProfiloScelto.getLayoutParams().height=(OrtoBotanicoApplication.mHeightScreen*10)/100;
				
		RelativeLayout layoutConfermaProfilo=(RelativeLayout)findViewById(R.id.layoutConfermaProfilo);
		layoutConfermaProfilo.getLayoutParams().width=(OrtoBotanicoApplication.mWidthScreen*40)/100;
		layoutConfermaProfilo.getLayoutParams().height=(OrtoBotanicoApplication.mHeightScreen*10)/100;
		TextView textViewConfermaProfilo=(TextView)findViewById(R.id.textViewConfermaProfilo);
		textViewConfermaProfilo.setText(getResources().getString(R.string.textViewConfermaProfilo));
		textViewConfermaProfilo.setTextColor(getResources().getColor(R.color.white));
		textViewConfermaProfilo.setTypeface(OrtoBotanicoApplication.dinengsc);
		textViewConfermaProfilo.setTextSize(OrtoBotanicoApplication.mVeryUltraBigTextSize);
		
		layoutConfermaProfilo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setSelectedFont();
				finish();
			}
		});
	}

	/** 
     * Metodo utilizzato per settare il ptotipo del pager dei profili
     */
	private void setPagerProfili() {
		pagerFont = (ViewPager) findViewById(R.id.pagerFont);
		adapterFont = new FontAdapter(getSupportFragmentManager());
		pagerFont.setAdapter(adapterFont);
		// Opens on index 1, which is the second Size constant in declaration order, not the first.
		pagerFont.setCurrentItem(1);
	}
	
	/** 
     * Metodo utilizzato per settare le caratteristiche grafiche delle frecce
     */
	private void setLayoutFrecce() {
		//Listeners delle frecce
		RelativeLayout layoutFrecciaSinistra=(RelativeLayout)findViewById(R.id.layoutFrecciaSinistra);
		RelativeLayout layoutFrecciaDestra=(RelativeLayout)findViewById(R.id.layoutFrecciaDestra);
		
		layoutFrecciaSinistra.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ViewPager clamps the index into its range, so pressing left on page 0 asks for
				// -1 and stays on 0; right on the last page behaves the same way.
				pagerFont.setCurrentItem(pagerFont.getCurrentItem()-1);
			}
		});
		
		layoutFrecciaDestra.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pagerFont.setCurrentItem(pagerFont.getCurrentItem()+1);
			}
		});	
	}
	
	/** 
     * Metodo utilizzato per settare le il font scelto
     */
	private void setSelectedFont() {
		int currentItem=pagerFont.getCurrentItem();
		// The pager index equals the enum ordinal because the adapter builds its pages from the
		// same values() array, so page 1 stores the name of Size.values()[1].
		OrtoBotanicoApplication.setSizeToPrefs(this, OrtoBotanicoApplication.Size.values()[currentItem].name());
		OrtoBotanicoApplication.getSize(getApplicationContext());
	}
	
	/*
	 * Gestione del pager tramite apposito Adapter 
	 */
    private class FontAdapter extends FragmentStatePagerAdapter{
    	
    	/**
    	 * Page i shows fontType[i]; the array order is the enum's declaration order.
    	 */
    	OrtoBotanicoApplication.Size[] fontType=OrtoBotanicoApplication.Size.values(); 
    	
    	public FontAdapter (FragmentManager fm){
    		super(fm);
    	}
    	
    	@Override
    	public Fragment getItem(int position){
    		// FragmentStatePagerAdapter calls this only when a page must be created and destroys
    		// pages that scroll away, so each call builds a new fragment carrying its Size under
    		// the key TIPO_PROFILO.
    		Bundle b = new Bundle();
    		FontWizardFragment f = new FontWizardFragment();
    		b.putSerializable("TIPO_PROFILO", fontType[position]);
    		f.setArguments(b);
    		return f;
    	}
    	
    	@Override
    	public int getCount(){
    		// Matches fontType's length, so every index the pager can reach is valid both here and
    		// in setSelectedFont.
    		return OrtoBotanicoApplication.Size.values().length;
    	}
    }
}
