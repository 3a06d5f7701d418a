/*
 * Holds one plant category as a code and name copied from a JSON object with optString. A missing
 * key leaves that field an empty string.
 */
package com.minotec.ortobotanicopd.utilities;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Model che rappresenta le categorie possibili per le Piante
 */
public class Tipo_Categoria implements Serializable {

	private static final long serialVersionUID = 7606088941878613033L;
	public String codice = "";
	public String nome = "";
	
	
	public Tipo_Categoria(JSONObject json) {
		
		try {
			
			codice = json.optString("Codice");
			nome = json.optString("Nome");

		} catch (Exception e) {
		}
	}

}
