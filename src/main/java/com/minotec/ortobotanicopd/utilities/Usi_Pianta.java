package com.minotec.ortobotanicopd.utilities;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Model che rappresenta gli utilizzi associabili ad una Pianta
 */
public class Usi_Pianta implements Serializable {

	private static final long serialVersionUID = -8088953728578594296L;
	public String codice = "";
	public String nome = "";
	public String icona = "";

	/**
	 * Costruttore vuoto
	 */
	public Usi_Pianta() {

	}

	/**
	 * Costruttore che genera un oggetto Model partendo da un oggetto JSONObject
	 * @param json l'oggetto JSONObject di riferimento
	 */
	public Usi_Pianta(JSONObject json) {
		
		// Missing keys give ""; icona is kept as received. Failures are swallowed, so a partly
		// read object is possible.
		try {
			
			codice = json.optString("Codice");
			nome = json.optString("Nome");
			icona = json.optString("Icona");

		} catch (Exception e) {
		}
	}

}
