/*
 * Builds a serializable plant model from one JSON object. Scalar fields are copied as strings, the
 * Regioni array is kept both as a list and as a comma-joined string, and the location comes from
 * JsonUtilsKt.getLocationModel on the same object. Parsing happens in one try block, so an
 * exception leaves later fields at their initial values and locationModel null. Instances order by
 * the ordine string.
 */
package com.minotec.ortobotanicopd.utilities;

import com.minotec.ortobotanicopd.model.LocationModel;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Model che rappresenta una Pianta dell'orto botanico
 */
public class Pianta implements Serializable, Comparable<Pianta> {

	private static final long serialVersionUID = -5396966067682969807L;
	public String nid = "";
	public String nome = "";
	public String ordine = "";
	public String codice = "";
	public ArrayList<String> regioni = new ArrayList<String>();
	public String regioniString = "";
	public String icona = "";
	public String timestamp = "";
	public String urlVideoLis = "";
	public String urlPercorsoSonoro = "";
	public String famiglia = "";
	public String nomeScientifico = "";
	public String descrizione = "";
	private LocationModel locationModel;

	/**
	 * Costruttore vuoto
	 */
	public Pianta() {

	}

	/**
	 * Costruttore che genera un oggetto Model partendo da un oggetto JSONObject
	 * @param json: l'oggetto JSONObject di riferimento
	 */
	public Pianta(JSONObject json) {
		
		try {
			
			nid = json.optString("nid");
			nome = json.optString("Nome");
			ordine = json.optString("Ordine");
			codice = json.optString("Codice");
			JSONArray myArray = json.optJSONArray("Regioni");
			if (myArray != null) {
				for (int i = 0; i < myArray.length(); i++) {
					String categoria = myArray.optString(i);
					regioni.add(""+categoria);
					// Each region is followed by a comma and the trailing one is cut afterwards:
					// ["A","B"] gives "A,B," then "A,B". An empty array leaves the string empty
					// and skips the cut.
					regioniString+=categoria + ",";
				}
				if(regioniString.length()>0){
					regioniString = regioniString.substring(0, regioniString.length()-1);
				}
			}
			
			icona = json.optString("Icona");
			timestamp = json.optString("Timestamp");
			famiglia = json.optString("Famiglia");
			nomeScientifico = json.optString("Nome_Scientifico");
			descrizione = json.optString("Descrizione");
			urlVideoLis = json.optString("Url_Video_Lis");
			urlPercorsoSonoro = json.optString("Url_Percorso_Sonoro");
			locationModel = JsonUtilsKt.getLocationModel(json);

		} catch (Exception e) {
		}
	}

	public LocationModel getLocationModel() {
		return locationModel;
	}

	public void setLocationModel(LocationModel locationModel) {
		this.locationModel = locationModel;
	}

	@Override
	public int compareTo(Pianta another) {
		// The comparison is lexicographic on the string, so "10" orders before "9".
		return this.ordine.compareTo(another.ordine);
	}

}
