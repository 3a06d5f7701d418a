package com.minotec.ortobotanicopd.utilities;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Model che implementa una Regione dell'orto botanico
 */
public class Regione implements Serializable {

	private static final long serialVersionUID = -2475572997882625936L;
	public String nid = "";
	public String nome = "";
	public String mappaX = "";
	public String mappaY = "";
	public String timestamp = "";

	/**
	 * Costruttore che genera un oggetto Model partendo da un oggetto JSONObject
	 * @param json l'oggetto JSONObject di riferimento
	 */
	public Regione(JSONObject json) {
		
		// Map coordinates are kept as text exactly as received; missing keys give "" and failures
		// are swallowed.
		try {
			
			nid = json.optString("nid");
			nome = json.optString("Nome");
			mappaX = json.optString("MappaX");
			mappaY = json.optString("MappaY");
			timestamp = json.optString("Timestamp");

		} catch (Exception e) {
		}
	}

}
