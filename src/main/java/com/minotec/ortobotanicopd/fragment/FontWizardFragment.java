/*
 * Shows one preview label for a chosen font size: onCreateView reads a Size value from the
 * arguments under FONT, applies a fixed color and typeface, then picks the label text and text
 * size for that value in a switch.
 */
package com.minotec.ortobotanicopd.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minotec.ortobotanicopd.R;
import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication;

public class FontWizardFragment extends Fragment {

	/**
	 * Key for the Size argument, which must be set before onCreateView runs, because a null value
	 * makes the switch throw a NullPointerException.
	 */
	public static final String FONT="TIPO_PROFILO";
	private OrtoBotanicoApplication.Size fontSize;
	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.font_wizard_fragment, container, false);
		
		//Recupero la dimensione del font scelta
		fontSize= (OrtoBotanicoApplication.Size) getArguments().getSerializable(FONT);
		
		TextView textViewNomeFon=(TextView) view.findViewById(R.id.textViewNomeFont);
		
		textViewNomeFon.setTextColor(getResources().getColor(R.color.black_nome_profilo));
		textViewNomeFon.setTypeface(OrtoBotanicoApplication.dinengsc);
		
		//Setto il testo 

		switch (fontSize){
		case SMALL:
			textViewNomeFon.setText(getString(R.string.small_font_text));
			textViewNomeFon.setTextSize(OrtoBotanicoApplication.mSmallTextSize);
			break;
		case NORMAL:
			textViewNomeFon.setText(getString(R.string.normal_font_text));
			textViewNomeFon.setTextSize(OrtoBotanicoApplication.mNormalTextSize);
			break;
		case BIG:
			textViewNomeFon.setText(getString(R.string.big_font_text));
			// The BIG case takes mVeryBigTextSize.
			textViewNomeFon.setTextSize(OrtoBotanicoApplication.mVeryBigTextSize);
			break;
		}
		
	
		return view;
	}

	
}
