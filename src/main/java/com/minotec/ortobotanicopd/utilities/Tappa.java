/*
 * Builds a serializable stop model from one JSON object and, while doing so, writes to shared
 * application state. The stop's plant links are passed to OrtoBotanicoApplication.dbLocaleManager,
 * and each beacon is added to OrtoBotanicoApplication.listAvailableBeacons. Plants are kept three
 * ways: a list of ids, a comma-joined string, and TappaPianta rows pairing each id with the stop's
 * nid. Fields percorso, nidCategoria and isLetta are not read from JSON and stay at their defaults
 * until other code sets them.
 */
package com.minotec.ortobotanicopd.utilities;

import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication;
import com.minotec.ortobotanicopd.model.LocationModel;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Model che rappresenta una Tappa dell'orto botanico
 */
public class Tappa implements Serializable {

	private static final long serialVersionUID = 9095018468164229392L;
	public String nid = "";
	public String nome = "";
	public String ordine = "";
	public String codice = "";
	public String mappaX = "";
	public String mappaY = "";
	public String immagine_principale = "";
	public String immagine_notifica = "";
	public String pianteString = "";
	public String iBeaconString = "";
	public ArrayList<String> piante = new ArrayList<String>();
	public ArrayList<IBeaconOrto> ibeacon = new ArrayList<IBeaconOrto>();
	public String timestamp = "";
	public String nidCategoria = "";
	public Percorso percorso;
	public boolean isLetta = false;
	public String descrizione = "";
	public String urlVideoLis = "";
	public String urlPercorsoSonoro = "";
	private LocationModel locationModel;

	/**
	 * Costruttore vuoto
	 */
	public Tappa() {

	}

	/**
	 * Costruttore che genera un oggetto Model partendo da un oggetto JSONObject
	 * @param json: l'oggetto JSONObject di riferimento
	 */
	public Tappa(JSONObject json) {
		
		try {
			
			// nid must be read first, because the TappaPianta rows and each beacon's id_tappa
			// below copy it.
			nid = json.optString("nid");
			nome = json.optString("Nome");
			ordine = json.optString("Ordine");
			codice = json.optString("Codice");
			mappaX = json.optString("MappaX");
			mappaY = json.optString("MappaY");
			immagine_principale = json.optString("Immagine_Principale");
			immagine_notifica = json.optString("Immagine_Notifica");
			JSONArray myArray = json.optJSONArray("Piante");
			ArrayList<TappaPianta> piantePerTappa = new ArrayList<TappaPianta>();
			if (myArray != null) {
				for (int i = 0; i < myArray.length(); i++) {
					String pianta = myArray.optString(i);
					piantePerTappa.add(new TappaPianta(nid, pianta));
					piante.add(""+pianta);
					pianteString+=pianta+",";
				}
				// Trims the trailing comma: plants ["7","9"] give "7,9," then "7,9".
				if(pianteString.length()>0){
					pianteString = pianteString.substring(0, pianteString.length()-1);
				}
			}
			// The database insert runs only when at least one plant was read. It runs before
			// beacon parsing, so a later exception leaves the inserted rows in place.
			if(piantePerTappa.size()>0){
				OrtoBotanicoApplication.dbLocaleManager.insertTappaPianta(piantePerTappa);
			}
			
			JSONArray myArrayIbeacon = json.optJSONArray("IBeacon");
			if (myArrayIbeacon != null) {
				for (int i = 0; i < myArrayIbeacon.length(); i++) {
					JSONObject jsonObj = myArrayIbeacon.getJSONObject(i);
					
					IBeaconOrto ibeaconOrto = new IBeaconOrto(jsonObj);
					ibeaconOrto.id_tappa = nid;
					ibeacon.add(ibeaconOrto);
					OrtoBotanicoApplication.listAvailableBeacons.add(ibeaconOrto);

				}
			}
			
			timestamp = json.optString("Timestamp");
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

}
