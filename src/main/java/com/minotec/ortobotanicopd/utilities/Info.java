/*
 * Serializable info entry parsed from JSON, holding text fields plus a list of SubInfo children
 * built from the optional "SubInfo" array. The fields keep their defaults until overwritten by
 * parsing.
 */
package com.minotec.ortobotanicopd.utilities;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Info implements Serializable {

	private static final long serialVersionUID = 8960595873828396604L;
	public String notifica;
	public String nid;
	public String titolo;
	public String descrizione;
	public String icona;
	public String immagine_notifica;
	public String ordine;

	public ArrayList<SubInfo> subinfo;
	
	public Info() {
		notifica = "0";
		nid = "";
		titolo = "";
		descrizione = "";
		icona = "";
		immagine_notifica = "";
		ordine = "";
		subinfo = new ArrayList<SubInfo>();
	}
	public Info(JSONObject object) {
		
		// The "0" default holds only until parsing starts, because optString replaces it with an
		// empty string when the Notifica key is missing.
		notifica = "0";
		nid = "";
		titolo = "";
		descrizione = "";
		icona = "";
		immagine_notifica = "";
		ordine = "";
		subinfo = new ArrayList<SubInfo>();
		
		try {
            nid = object.optString("nid");
            titolo = object.optString("Titolo");
            descrizione = object.optString("Descrizione");
            icona = object.optString("Icona");
            immagine_notifica = object.optString("Immagine_Notifica");
            ordine = object.optString("Ordine");
            notifica = object.optString("Notifica");

            // An absent or non-array SubInfo leaves the list empty. If an element is not an
            // object, getJSONObject throws, and the silent catch keeps only the children added
            // before it.
            JSONArray jsonArray = object.optJSONArray("SubInfo");
            if (jsonArray != null) {
                for (int i=0; i<jsonArray.length(); i++){
                    JSONObject child = jsonArray.getJSONObject(i);
                    SubInfo subInfo = new SubInfo(child);
                    subinfo.add(subInfo);
                }
            }
 
		} catch (Exception e) {
		}
	}
	
}
