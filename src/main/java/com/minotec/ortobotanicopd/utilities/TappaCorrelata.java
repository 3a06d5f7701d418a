package com.minotec.ortobotanicopd.utilities;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Model che descrive le Tappe correlate
 */
public class TappaCorrelata implements Serializable {

	private static final long serialVersionUID = 3644059230998538713L;
	public String nid = "";
	public ArrayList<String> percorsi = new ArrayList<String>();

	/**
	 * Costruttore che genera un oggetto Model partendo da un oggetto JSONObject
	 * @param json: l'oggetto JSONObject di riferimento
	 */
	public TappaCorrelata(JSONObject json) {
		
		try {
			
			nid = json.optString("nid");
			// Entries become strings through optString. A missing or non-array "Percorsi" leaves
			// the list empty, and errors are swallowed.
			JSONArray myArray = json.optJSONArray("Percorsi");
			if (myArray != null) {
				for (int i = 0; i < myArray.length(); i++) {
					String categoria = myArray.optString(i);
					percorsi.add(""+categoria);

				}
			}
		} catch (Exception e) {
		}
	}

}
