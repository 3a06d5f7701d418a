/*
 * Builds a serializable route model from one JSON object. Scalar fields are copied as strings, and
 * the Categorie and IBeacon arrays are expanded into lists, the latter through IBeaconOrto's own
 * JSON constructor. Parsing runs top to bottom inside one try block, so a failure partway leaves
 * every later field at its initial value. The empty constructor leaves all strings and both lists
 * empty for code that fills the fields itself.
 */
package com.minotec.ortobotanicopd.utilities;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Model che rappresenta un percorso dell'orto botanico
 */
public class Percorso implements Serializable {

	private static final long serialVersionUID = -1742764623178358549L;
	public String nid = "";
	public String nome = "";
	public String ordine = "";
	public String codice = "";
	public String colore = "";
	public String durata = "";
	public String icona_tappa = "";
	public String icona_pianta = "";
	public String icona_durata = "";
	public String icona_percorso_notifiche = "";
	public String mappa = "";
	public String immagine_principale = "";
	public ArrayList<String> categorie = new ArrayList<String>();
	public ArrayList<IBeaconOrto> ibeacon = new ArrayList<IBeaconOrto>();
	public String timestamp = "";
	public String Percorso_Principale = "";
	public String percorso_in_evidenza = "";
	public String descrizione = "";

	/**
	 * Costruttore vuoto
	 */
	public Percorso() {

	}

	/**
	 * Costruttore che genera un oggetto Model partendo da un oggetto JSONObject
	 * @param json: l'oggetto JSONObject di riferimento
	 */
	public Percorso(JSONObject json) {
		
		try {
			
			nid = json.optString("nid");
			nome = json.optString("Nome");
			ordine = json.optString("Ordine");
			codice = json.optString("Codice");
			colore = json.optString("Colore");
			durata = json.optString("Durata");
			icona_tappa = json.optString("Icona_Tappa");
			icona_pianta = json.optString("Icona_Pianta");
			icona_durata = json.optString("Icona_Durata");
			icona_percorso_notifiche = json.optString("Icona_Percorso_Notifiche");
			mappa = json.optString("Mappa");
			immagine_principale = json.optString("Immagine_Principale");
			Percorso_Principale = json.optString("Percorso_Principale");
			
			JSONArray myArray = json.optJSONArray("Categorie");
			// optJSONArray returns null for a missing or non-array Categorie key, which leaves
			// categorie empty.
			if (myArray != null) {
				for (int i = 0; i < myArray.length(); i++) {
					String categoria = myArray.optString(i);
					categorie.add(""+categoria);
				}
			}
			
			
			JSONArray myArrayIbeacon = json.optJSONArray("IBeacon");
			if (myArrayIbeacon != null) {
				for (int i = 0; i < myArrayIbeacon.length(); i++) {
					// getJSONObject throws when an entry is not an object. That jumps to the catch
					// and skips Timestamp, Percorso_In_Evidenza and Descrizione, since they are
					// read after the arrays.
					JSONObject jsonObj = myArrayIbeacon.getJSONObject(i);
					
					IBeaconOrto ibeaconOrto = new IBeaconOrto(jsonObj);
					ibeacon.add(ibeaconOrto);

				}
			}
			
			timestamp = json.optString("Timestamp");
			percorso_in_evidenza = json.optString("Percorso_In_Evidenza");
			descrizione = json.optString("Descrizione");

		} catch (Exception e) {
		}
	}

}
