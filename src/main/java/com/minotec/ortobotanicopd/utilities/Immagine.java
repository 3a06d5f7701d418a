/*
 * Serializable image entry parsed from a JSON object's Url, Thumbnail, Descrizione and Titolo
 * keys. Every field starts as an empty string, and missing keys also leave empty strings through
 * optString.
 */
package com.minotec.ortobotanicopd.utilities;

import java.io.Serializable;

import org.json.JSONObject;

public class Immagine implements Serializable {

	private static final long serialVersionUID = 7242259047089168558L;
	public String url;
	public String thumbnail;
	public String descrizione;
	public String titolo;
	
	public Immagine() {
		url = "";
		thumbnail = "";
		descrizione = "";
		titolo = "";
	}
	public Immagine(JSONObject object) {
		
		url = "";
		thumbnail = "";
		descrizione = "";
		titolo = "";
		
		try {
			this.url = object.optString("Url");
			this.thumbnail = object.optString("Thumbnail");
			this.descrizione = object.optString("Descrizione");
			this.titolo = object.optString("Titolo");
 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
