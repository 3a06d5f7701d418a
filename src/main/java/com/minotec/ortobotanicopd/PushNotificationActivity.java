/*
 * Shows a full-screen notification card in one of two modes, chosen by the boolean extra
 * INFO_NOTIFICA. In stop mode it loads the Tappa whose id arrives in the intent, attaches the
 * first Percorso whose categories include the stop's category, and shows the stop's name and
 * image. There, read-now marks the stop as notified and opens LeggiInfoActivity on it. In info
 * mode it shows the title, description and image from OrtoBotanicoApplication.notificaInfo, and
 * read-now returns RESULT_OK to the caller. The close banner, onChiudiTapped, back and stop-mode
 * read-now each reset the shared flag OrtoBotanicoApplication.stopNotifiche to false.
 */
package com.minotec.ortobotanicopd;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication;
import com.minotec.ortobotanicopd.utilities.CategoriaTappa;
import com.minotec.ortobotanicopd.utilities.DrawableManager;
import com.minotec.ortobotanicopd.utilities.Percorso;
import com.minotec.ortobotanicopd.utilities.TassonomiaWSModel;
import com.minotec.ortobotanicopd.utilities.Tappa;
import com.minotec.ortobotanicopd.utilities.Utilities;

import java.util.Locale;

public class PushNotificationActivity extends FragmentActivity {

	private int tappa_id;
	private Tappa tappa;
	private ImageView imageViewSfondo;
	private int imageWidth, imageHeight;
	private ImageView imageViewLoader;
	
	public RelativeLayout fakeActionBarNavGeo;
	public TextView textViewActionBarTitle;
	
	/**
	 * Set once in onCreate. setElements and onLeggiOraTapped branch on it, and in info mode tappa
	 * stays null.
	 */
	private boolean isFromInfo = false;
	public static String INFO_NOTIFICA = "INFO_NOTIFICA";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_notifica);
		
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		// Forces the app's chosen language onto the resources, so strings read later, such as
		// tappa_rilevata in setElements, come in that language rather than the device one.
		conf.locale = new Locale(OrtoBotanicoApplication.currentLanguage);
		res.updateConfiguration(conf, dm);
		
		Intent intent = getIntent();
		isFromInfo = intent.getExtras().getBoolean(INFO_NOTIFICA, false); 
		
		if (!isFromInfo) {
			
			// The stop id arrives as an int and is turned into its decimal string for
			// getTappaById, e.g. 42 becomes "42".
			tappa_id = intent.getExtras().getInt("com.minotec.ortobotanicopd.STATUS");
			tappa = OrtoBotanicoApplication.getTappaById(String.valueOf(tappa_id));
			
			CategoriaTappa categoria = OrtoBotanicoApplication.dbLocaleManager.getCategoriaIdByTappaId(tappa_id);
			
			TassonomiaWSModel tassonomia = null;
			if (null!=OrtoBotanicoApplication.tassonomia) tassonomia = OrtoBotanicoApplication.tassonomia;
			else tassonomia = OrtoBotanicoApplication.getTassonomiaObjFromPrefs(this);
			
			// assegna alla tappa il primo percorso che contiene la sua categoria
			for (Percorso percorso : tassonomia.percorsi) {
				// categorie stores ids as strings, so the numeric category id is converted to its
				// string form before the lookup, e.g. 7 is matched as "7". When no path matches,
				// tappa.percorso keeps whatever value it had.
				if (percorso.categorie.contains(categoria.categoria_id+"")) {
					tappa.percorso = percorso;
					break;
				}	
			}
			
		}
		
		imageViewSfondo = (ImageView)findViewById(R.id.imageViewSfondo);
		setElements();
		
	}

	private void setElements() {

		RelativeLayout rlContainer = (RelativeLayout) findViewById(R.id.rlContainer);
		((RelativeLayout) findViewById(R.id.layoutChiudi)).getLayoutParams().height = (OrtoBotanicoApplication.mHeightScreen*8)/100;
		((RelativeLayout) findViewById(R.id.layoutRicercaVeloce)).getLayoutParams().height = (OrtoBotanicoApplication.mHeightScreen*10)/100;
		
		RelativeLayout immagine_bordo = (RelativeLayout) findViewById(R.id.layoutImmagini);
		immagine_bordo.getLayoutParams().width = (OrtoBotanicoApplication.mWidthScreen*70)/100;
		// Height is also taken from the screen width so the frame is square: 70% of a 1080 px wide
		// screen gives 756 x 756 px.
		immagine_bordo.getLayoutParams().height = (OrtoBotanicoApplication.mWidthScreen*70)/100;
		ImageView immagine_cerchio = (ImageView) findViewById(R.id.imgNotificaRound);
		immagine_cerchio.getLayoutParams().width = (OrtoBotanicoApplication.mWidthScreen*70)/100;
		immagine_cerchio.getLayoutParams().height = (OrtoBotanicoApplication.mWidthScreen*70)/100; 
				
		Utilities.setSfondoByStagione(rlContainer);

		RelativeLayout banner = (RelativeLayout) findViewById(R.id.layoutImageViewChiudi);
		banner.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				OrtoBotanicoApplication.stopNotifiche = false;
				finish();
				
			}
		});
		
		DrawableManager imagemanager = new DrawableManager();
		
		TextView txt_chiusura = (TextView)findViewById(R.id.textViewTitleNotifica);
		txt_chiusura.setTextColor(getResources().getColor(R.color.green_testi_ricerca));
		txt_chiusura.setTypeface(OrtoBotanicoApplication.dinengsc);
		txt_chiusura.setTextSize(OrtoBotanicoApplication.mIperUltraBigTextSize);
		// Info mode shows the notification's own title and stop mode shows the generic
		// detected-stop string, both upper-cased.
		txt_chiusura.setText((isFromInfo ? OrtoBotanicoApplication.notificaInfo.titolo : getString(R.string.tappa_rilevata)).toUpperCase());
		
		TextView txt_tappa_rilevata = (TextView)findViewById(R.id.textViewSubTitle);
		txt_tappa_rilevata.setTextColor(getResources().getColor(R.color.black));
		txt_tappa_rilevata.setTypeface(OrtoBotanicoApplication.cuprum_regular);
		txt_tappa_rilevata.setTextSize(OrtoBotanicoApplication.mVeryBigTextSize);
		txt_tappa_rilevata.setText((isFromInfo ? OrtoBotanicoApplication.notificaInfo.descrizione : tappa.nome).toUpperCase());
		
		TextView txt_vuoi_approfondire = (TextView)findViewById(R.id.textViewLeggiOra);
		txt_vuoi_approfondire.setTextColor(getResources().getColor(R.color.white));
		txt_vuoi_approfondire.setTypeface(OrtoBotanicoApplication.dinengsc);
		txt_vuoi_approfondire.setTextSize(OrtoBotanicoApplication.mBigTextSize);
		
		TextView txt_non_ora = (TextView)findViewById(R.id.textViewNonOra);
		txt_non_ora.setTextColor(getResources().getColor(R.color.black));
		txt_non_ora.setTypeface(OrtoBotanicoApplication.dinengsc);
		txt_non_ora.setTextSize(OrtoBotanicoApplication.mBigTextSize);
		
		ImageView iv_tappa_rilevata = (ImageView)findViewById(R.id.imgNotifica);
		iv_tappa_rilevata.getLayoutParams().width = (OrtoBotanicoApplication.mWidthScreen*70)/100;
		iv_tappa_rilevata.getLayoutParams().height = (OrtoBotanicoApplication.mWidthScreen*70)/100;
		
		String nomeimg = (isFromInfo ? OrtoBotanicoApplication.notificaInfo.immagine_notifica : tappa.immagine_notifica);
		// Picasso scales the image to the same square as the view, 70% of the screen width per
		// side. centerInside keeps the aspect ratio, so one side may come out shorter than the
		// square.
		Picasso.get()
				.load(nomeimg)
				.resize((OrtoBotanicoApplication.mWidthScreen*70)/100, (OrtoBotanicoApplication.mWidthScreen*70)/100)
				.centerInside()
				.into(iv_tappa_rilevata);
		
	}

	public void onLeggiOraTapped(View view) {
		
		if (!isFromInfo) {
			
			// The stop's notification flag is written as 1 in the local database first, and the
			// app's notification data is reloaded after it. nid is held as a string and is parsed
			// to an Integer here.
			OrtoBotanicoApplication.dbLocaleManager.updateTappaNotifica(Integer.valueOf(tappa.nid), 1);

			// aggiorno il numero di tappe
			OrtoBotanicoApplication.getNotificheApp(getApplicationContext());
			
			Intent intent = new Intent(this, LeggiInfoActivity.class);
			// Opens LeggiInfoActivity on the stop's nid with pager index 3. The flag below is
			// still reset because finish() does not end this method.
			intent.putExtra("INDICE_VISUALIZZAZIONE_PAGER", 3);
			intent.putExtra("NID", tappa.nid);
			startActivity(intent);
			finish();
			
			OrtoBotanicoApplication.stopNotifiche = false;
			
		} else {
			
			// In info mode nothing is written locally; the caller that started this activity for a
			// result receives RESULT_OK with result=true.
			Intent returnIntent = new Intent();
			returnIntent.putExtra("result",true);
			setResult(RESULT_OK,returnIntent);     
			finish();
			
		}

	}
	
	public void onChiudiTapped(View v) {
		
		OrtoBotanicoApplication.stopNotifiche = false;
		finish();
		
	}
	
	@Override
	public void onBackPressed() {
		
		OrtoBotanicoApplication.stopNotifiche = false;
		finish();
		
	}
	
}
