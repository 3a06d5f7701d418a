/*
 * Parses the taxonomy response into ten lists, one per top-level JSON array, by passing each array
 * entry to the matching model's JSON constructor. Arrays are read in a fixed order inside a single
 * try block. An exception in one array, such as an entry that is not an object, stops parsing
 * there, leaving that list partly filled and every later list empty. A missing key leaves its list
 * empty. While reading Info it also sets the static OrtoBotanicoApplication.notificaInfo.
 */
package com.minotec.ortobotanicopd.utilities;

import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Model per i dati della tassonomia
 */
public class TassonomiaWSModel implements Serializable {

	private static final long serialVersionUID = 8393665997130192215L;
	public ArrayList<Area> area = new ArrayList<Area>();
	public ArrayList<Percorso> percorsi = new ArrayList<Percorso>();
	public ArrayList<Regione> regioni = new ArrayList<Regione>();
	public ArrayList<Info> info = new ArrayList<Info>();
	public ArrayList<Azione> azioni = new ArrayList<Azione>();
	public ArrayList<Minaccia_Specie> minaccia_specie = new ArrayList<Minaccia_Specie>();
	public ArrayList<Tipo_Profilo_Utente> tipo_profilo_utente = new ArrayList<Tipo_Profilo_Utente>();
	public ArrayList<Usi_Pianta> usi_pianta = new ArrayList<Usi_Pianta>();
	public ArrayList<Tipo_Tappa> tipo_tappa = new ArrayList<Tipo_Tappa>();
	public ArrayList<Tipo_Categoria> tipo_categoria = new ArrayList<Tipo_Categoria>();
	
	/**
	 * Costruttore che genera un oggetto Model partendo da un oggetto JSONObject
	 * @param json: l'oggetto JSONObject di riferimento
	 */
	public TassonomiaWSModel(JSONObject json) {
		
		// A null json throws on the first optJSONArray call and is caught, leaving all ten lists
		// empty.
		try {
			
			
			// Each block follows the same pattern. optJSONArray returns null for a missing or
			// non-array key, so the block is skipped. getJSONObject throws for a non-object entry,
			// which ends all remaining parsing.
			JSONArray myArrayArea = json.optJSONArray("Area");
			if (myArrayArea != null) {
				for (int i = 0; i < myArrayArea.length(); i++) {
					JSONObject jsonObj = myArrayArea.getJSONObject(i);
					
					Area area = new Area(jsonObj);
					// this.area is needed because the local variable area shadows the field.
					this.area.add(area);

				}
			}
			
			JSONArray myArrayPercorsi = json.optJSONArray("Percorsi");
			if (myArrayPercorsi != null) {
				for (int i = 0; i < myArrayPercorsi.length(); i++) {
					JSONObject jsonObj = myArrayPercorsi.getJSONObject(i);
					
					Percorso percorso = new Percorso(jsonObj);
					percorsi.add(percorso);

				}
			}
			
			JSONArray myArrayRegioni = json.optJSONArray("Regioni");
			if (myArrayRegioni != null) {
				for (int i = 0; i < myArrayRegioni.length(); i++) {
					JSONObject jsonObj = myArrayRegioni.getJSONObject(i);
					
					Regione regione = new Regione(jsonObj);
					regioni.add(regione);

				}
			}
			
			JSONArray myArrayInfo = json.optJSONArray("Info");
			if (myArrayInfo != null) {
				for (int i = 0; i < myArrayInfo.length(); i++) {
					JSONObject jsonObj = myArrayInfo.getJSONObject(i);
					Info infoO = new Info(jsonObj);
					info.add(infoO);
					// Only an Info whose notifica equals "1" becomes the notification info. If
					// several match, the last one in the array wins because each match overwrites
					// the field. If none match, the static field is not touched here.
					if(infoO.notifica.equals("1")){
						OrtoBotanicoApplication.notificaInfo = infoO;
					}

				}
			}
			
			JSONArray myArrayAzioni = json.optJSONArray("Azioni");
			if (myArrayAzioni != null) {
				for (int i = 0; i < myArrayAzioni.length(); i++) {
					JSONObject jsonObj = myArrayAzioni.getJSONObject(i);
					
					Azione azione = new Azione(jsonObj);
					azioni.add(azione);

				}
			}
			
			JSONArray myArrayMinacciaSpecie = json.optJSONArray("Minaccia_Specie");
			if (myArrayMinacciaSpecie != null) {
				for (int i = 0; i < myArrayMinacciaSpecie.length(); i++) {
					JSONObject jsonObj = myArrayMinacciaSpecie.getJSONObject(i);
					
					Minaccia_Specie minacciaSpecie = new Minaccia_Specie(jsonObj);
					minaccia_specie.add(minacciaSpecie);

				}
			}
			
			JSONArray myArrayTipoProfiloUtente = json.optJSONArray("Tipo_Profilo_Utente");
			if (myArrayTipoProfiloUtente != null) {
				for (int i = 0; i < myArrayTipoProfiloUtente.length(); i++) {
					JSONObject jsonObj = myArrayTipoProfiloUtente.getJSONObject(i);
					
					Tipo_Profilo_Utente tipoProfiloUtente = new Tipo_Profilo_Utente(jsonObj);
					tipo_profilo_utente.add(tipoProfiloUtente);

				}
			}
			
			JSONArray myArrayUsiPianta = json.optJSONArray("Usi_Pianta");
			if (myArrayUsiPianta != null) {
				for (int i = 0; i < myArrayUsiPianta.length(); i++) {
					JSONObject jsonObj = myArrayUsiPianta.getJSONObject(i);
					
					Usi_Pianta usiPianta = new Usi_Pianta(jsonObj);
					usi_pianta.add(usiPianta);

				}
			}
			
			JSONArray myArrayTipiTappa = json.optJSONArray("Tipo_Tappa");
			if (myArrayTipiTappa != null) {
				for (int i = 0; i < myArrayTipiTappa.length(); i++) {
					JSONObject jsonObj = myArrayTipiTappa.getJSONObject(i);
					
					Tipo_Tappa tipoTappa = new Tipo_Tappa(jsonObj);
					tipo_tappa.add(tipoTappa);

				}
			}
			
			JSONArray myArrayTipiCategoria = json.optJSONArray("Tipo_Categoria");
			if (myArrayTipiCategoria != null) {
				for (int i = 0; i < myArrayTipiCategoria.length(); i++) {
					JSONObject jsonObj = myArrayTipiCategoria.getJSONObject(i);
					
					Tipo_Categoria tipoCategoria = new Tipo_Categoria(jsonObj);
					// Tipo_Categoria is read last, so a failure in any earlier array leaves this
					// list empty.
					tipo_categoria.add(tipoCategoria);
		
				}
			}
			
		} catch (Exception e) {
		}
	}

}
