/*
 * Holds one stop type as a code and name read from a JSON object. A missing key leaves the
 * matching field empty.
 */
package com.minotec.ortobotanicopd.utilities;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Model per i possibili tipi di Tappa
 */
public class Tipo_Tappa implements Serializable {

	private static final long serialVersionUID = 3056239028945254412L;
	public String codice = "";
	public String nome = "";
	
	
	public Tipo_Tappa(JSONObject json) {
		
		try {
			
			codice = json.optString("Codice");
			nome = json.optString("Nome");

		} catch (Exception e) {
		}
	}

}
