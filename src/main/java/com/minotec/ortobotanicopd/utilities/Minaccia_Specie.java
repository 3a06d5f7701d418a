/*
 * Holds one threat category read from a JSON object. Code, name and abbreviation are copied with
 * optString, so a missing key leaves that field empty.
 */
package com.minotec.ortobotanicopd.utilities;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Model per le categorie di minaccia delle specie
 */
public class Minaccia_Specie implements Serializable {

	private static final long serialVersionUID = 7959191117632450468L;
	public String codice = "";
	public String nome = "";
	public String sigla = "";
	
	
	public Minaccia_Specie(JSONObject json) {
		
		try {
			
			codice = json.optString("Codice");
			nome = json.optString("Nome");
			sigla = json.optString("Sigla");

		} catch (Exception e) {
		}
	}

}
