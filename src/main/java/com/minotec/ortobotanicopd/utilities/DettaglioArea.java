package com.minotec.ortobotanicopd.utilities;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Classe necessaria ad ottenere i dettagli di un'area dal database del server
 */
public class DettaglioArea implements Serializable {


    /**
     * Fixed id keeps serialized instances readable after compatible class changes.
     */
    private static final long serialVersionUID = 7058032572537160529L;

    /**
     * Id programmatore dell'Area
     */
    public String nid = "";

    /**
     * Nome dell'Area
     */
    public String nome = "";

    /**
     * Descrizione dell'Area per i normali visitatori
     */
    public String descrizione = "";

    /**
     * Descrizione dell'Area per gli studenti
     */
    public String descrizione_studente = "";

    /**
     * Descrizione dell'Area per i professori
     */
    public String descrizione_professore = "";

    /**
     * Codice dell'Area
     */
    public String codice = "";

    /**
     * Mappa dell'Area
     */
    public String mappa = "";

    /**
     * Ordine di visualizzazione dell'Area
     */
    public String ordine = "";

    /**
     * Icona dell'Area
     */
    public String icona = "";

    /**
     * Immagine principale dell'Area
     */
    public String immagine_principale = "";

    /**
     * Lista immagini contenute nell'area
     */
    public ArrayList<Immagine> immagini = new ArrayList<Immagine>();

    /**
     * Lista ibeacon contenuti nell'area
     */
    public ArrayList<IBeaconOrto> ibeacon = new ArrayList<IBeaconOrto>();

    /**
     * Lista di percorsi nell'area
     */
    public ArrayList<String> percorsi = new ArrayList<>();

    /**
     * Stato
     */
    public String stato = "";

    /**
     * Timestamp
     */
    public String timestamp = "";


    /**
     * Classe necessaria ad ottenere i dettagli di un'area dal database del server
     * @param json JSONObject contenente le informazioni sull'area
     */
    public DettaglioArea(JSONObject json) {

        // Errors are swallowed; fields before the failure keep parsed values, later ones their
        // defaults.
        try {

            // optString gives an empty string for a missing key, so text fields never become null.
            this.nid = json.optString("nid");
            this.nome = json.optString("Nome");
            this.descrizione = json.optString("Descrizione");
            this.descrizione_studente = json.optString("Descrizione_Studente");
            this.descrizione_professore = json.optString("Descrizione_Professore");
            this.codice = json.optString("Codice");
            this.mappa = json.optString("Mappa");
            this.ordine = json.optString("Ordine");
            this.icona = json.optString("Icona");
            this.immagine_principale = json.optString("Immagine_Principale");


            // Immagini
            JSONArray array_immagini = json.optJSONArray("Immagini");

            if (array_immagini != null) {
                for (int i = 0; i < array_immagini.length(); i++) {

                    // A non-object entry throws here, skipping Percorsi, IBeacon, Stato and
                    // Timestamp too.
                    JSONObject jsonImmagine = array_immagini.getJSONObject(i);
                    Immagine img = new Immagine(jsonImmagine);
                    this.immagini.add(img);
                }
            }

            // Percorsi
            JSONArray array_percorsi = json.optJSONArray("Percorsi");

            if (array_percorsi != null) {
                for (int i = 0; i < array_percorsi.length(); i++) {

                    // Entries are kept as text; a numeric id 42 becomes "42".
                    String percorso = array_percorsi.optString(i);
                    this.percorsi.add(String.valueOf(percorso));
                }
            }

            // iBeacon
            JSONArray array_ibeacon = json.optJSONArray("IBeacon");

            if (array_ibeacon != null) {
                for (int i = 0; i < array_ibeacon.length(); i++) {

                    JSONObject json_ibeacon = array_ibeacon.getJSONObject(i);

                    IBeaconOrto ibeacon = new IBeaconOrto(json_ibeacon);
                    this.ibeacon.add(ibeacon);

                }
            }

            // Read after the lists, so a bad list entry leaves stato and timestamp empty.
            this.stato = json.optString("Stato");
            this.timestamp = json.optString("Timestamp");


        } catch (Exception e) {
        }
    }
}
