package com.minotec.ortobotanicopd.utilities;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Model che rappresenta le sottosezioni relative alla sezione Info
 */
public class SubInfo implements Serializable {

	private static final long serialVersionUID = -7794644226627233398L;
	public String titolo = "";
	public String descrizione = "";
	public String ordine = "";

	/**
	 * Costruttore che genera un oggetto Model partendo da un oggetto JSONObject
	 * @param json: l'oggetto JSONObject di riferimento
	 */
	public SubInfo(JSONObject json) {
		
		// Missing keys give ""; ordine is kept as text, so any ordering on it is textual. Failures
		// are swallowed.
		try {
			
			titolo = json.optString("Titolo");
			descrizione = json.optString("Descrizione");
			ordine = json.optString("Ordine");

		} catch (Exception e) {
		}
	}

}
