/*
 * Displays one user profile type's name in large black text, taking the Tipo_Profilo_Utente from
 * the fragment arguments.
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
import com.minotec.ortobotanicopd.utilities.Tipo_Profilo_Utente;

public class ProfiloWizardFragment extends Fragment {

	public static final String TIPO_PROFILO = "TIPO_PROFILO";
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	private Tipo_Profilo_Utente tipo_profilo_utente;
	
	private View view ;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		
		view = inflater.inflate(R.layout.profilo_wizard_fragment, container, false);
		
		// The caller must store a Tipo_Profilo_Utente under TIPO_PROFILO; only its nome field is
		// shown.
		tipo_profilo_utente = (Tipo_Profilo_Utente) getArguments().getSerializable(TIPO_PROFILO);
		
		
		TextView nome_profilo_utente = (TextView) view.findViewById(R.id.textViewNomeProfilo);
		nome_profilo_utente.setTextSize(OrtoBotanicoApplication.mVeryBigTextSize);
		nome_profilo_utente.setTextColor(getResources().getColor(R.color.black_nome_profilo));
		nome_profilo_utente.setTypeface(OrtoBotanicoApplication.dinengsc);
		nome_profilo_utente.setText(tipo_profilo_utente.nome);
		
		return view;
	}

}
