package com.minotec.ortobotanicopd.utilities;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Model che rappresenta un omonimo slot in ogni Tappa
 */
public class Slot implements Serializable {

	private static final long serialVersionUID = 8150794337824895761L;
	public String titolo = "";
	public String descrizione = "";
	public String descrizione_studente = "";
	public String descrizione_professore = "";
	public ArrayList<Immagine> immagini = new ArrayList<Immagine>();

	/**
	 * Costruttore che genera un oggetto Model partendo da un oggetto JSONObject
	 * @param json: l'oggetto JSONObject di riferimento
	 */
	public Slot(JSONObject json) {
		
		// Text fields are read before the images, so they survive a failure in the image loop.
		try {	
			titolo = json.optString("Titolo");
			descrizione = json.optString("Descrizione");
			descrizione_studente = json.optString("Descrizione_Studente");
			descrizione_professore = json.optString("Descrizione_Professore");
			JSONArray myArrayTipoProfiloUtente = json.optJSONArray("Immagini");
			if (myArrayTipoProfiloUtente != null) {
				for (int i = 0; i < myArrayTipoProfiloUtente.length(); i++) {
					// A non-object entry throws, and the catch keeps only the images added before
					// it.
					JSONObject jsonObj = myArrayTipoProfiloUtente.getJSONObject(i);
					
					Immagine myImmagine = new Immagine(jsonObj);
					immagini.add(myImmagine);

				}
			}
		} catch (Exception e) {
		}
	}

}
