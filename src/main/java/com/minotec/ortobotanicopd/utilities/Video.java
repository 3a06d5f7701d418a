package com.minotec.ortobotanicopd.utilities;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Model che rappresenta i Video
 */
public class Video implements Serializable {

	private static final long serialVersionUID = 7242259047089168558L;
	public String url = "";
	public String thumbnail = "";
	public String descrizione = "";
	public String titolo = "";
	public String immagine_large = "";

	/**
	 * Costruttore vuoto
	 */
	public Video() {

	}

	/**
	 * Costruttore che genera un oggetto Model partendo da un oggetto JSONObject
	 * @param json: l'oggetto JSONObject di riferimento
	 */
	public Video(JSONObject json) {
		
		// Unlike the other models, this prints the stack trace on failure, but it still returns a
		// partly filled object. The key for url is upper-case "URL".
		try {
			
			url = json.optString("URL");
			thumbnail = json.optString("Thumbnail");
			descrizione =  json.optString("Descrizione");
			titolo = json.optString("Titolo");
			immagine_large = json.optString("Immagine_Large");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
