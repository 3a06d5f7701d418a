package com.minotec.ortobotanicopd.utilities;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Classe necessaria alla gestione dal punto di vista logico delle aree
 */
public class Area implements Serializable {

    /**
     * Fixed id keeps serialized areas readable after compatible class changes.
     */
    private static final long serialVersionUID = -275430616326620877L;
    /**
     * Id programmatore dell'Area
     */
    public String nid = "";
    /**
     * Nome dell'Area
     */
    public String nome = "";
    /**
     * Ordine di visualizzazione dell'Area
     */
    public String ordine = "";

    /**
     * Codice dell'Area
     */
    public String codice = "";

    /**
     * Immagine principale dell'Area
     */
    public String immagine_principale = "";

    /**
     * Lista percorsi contenuti nell'Area
     */
    public ArrayList<String> percorsi = new ArrayList<>();
    /**
     * Lista degli iBeacon nell'area
     */
    public ArrayList<IBeaconOrto> ibeacon = new ArrayList<>();
    /**
     * Timestamp
     */
    public String timestamp = "";

    /**
     * Descrizione dell'Area
     */
    public String descrizione = "";

    /**
     * Necessaria alla gestione dal punto di vista logico delle aree
     * @param json JSONObject nel quale c'è l'Area
     */
    public Area(JSONObject json){

        // Any exception stops parsing midway; fields read so far stay set, the rest keep defaults.
        try {

            // optString gives an empty string for a missing key, so text fields never become null.
            this.nid = json.optString("nid");
            this.nome = json.optString("Nome");
            this.ordine = json.optString("Ordine");
            this.codice = json.optString("Codice");
            this.immagine_principale = json.optString("Immagine_Principale");

            // Percorsi
            JSONArray array_percorsi = json.optJSONArray("Percorsi");

            if (array_percorsi != null) {
                for (int i = 0; i < array_percorsi.length(); i++) {
                    // Non-string entries are turned into text, so a numeric id 42 is stored as
                    // "42".
                    String percorso = array_percorsi.optString(i);
                    this.percorsi.add(String.valueOf(percorso));
                }
            }

            // iBeacon
            JSONArray array_ibeacon = json.optJSONArray("IBeacon");

            if (array_ibeacon != null) {
                for (int i = 0; i < array_ibeacon.length(); i++) {

                    // A non-object entry throws here, skipping the remaining beacons as well as
                    // Timestamp and Descrizione.
                    JSONObject json_ibeacon = array_ibeacon.getJSONObject(i);
                    IBeaconOrto ibeacon = new IBeaconOrto(json_ibeacon);
                    this.ibeacon.add(ibeacon);
                }
            }

            this.timestamp = json.optString("Timestamp");
            this.descrizione = json.optString("Descrizione");


        } catch (Exception e) {

            e.printStackTrace();
        }
    }
}
