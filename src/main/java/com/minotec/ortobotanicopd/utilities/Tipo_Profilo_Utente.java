package com.minotec.ortobotanicopd.utilities;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Model che rappresenta i possibili profili utenti
 */
public class Tipo_Profilo_Utente implements Serializable {

	private static final long serialVersionUID = 6073166468429527744L;
	public String codice = "";
	public String nome = "";
	
	
	/**
	 * Costruttore che genera un oggetto Model partendo da un oggetto JSONObject
	 * @param json: l'oggetto JSONObject di riferimento
	 */
	public Tipo_Profilo_Utente(JSONObject json) {
		
		// Missing keys give "" through optString; any failure is swallowed, leaving the defaults
		// in place.
		try {
			
			codice = json.optString("Codice");
			nome = json.optString("Nome");

		} catch (Exception e) {
		}
	}

}
