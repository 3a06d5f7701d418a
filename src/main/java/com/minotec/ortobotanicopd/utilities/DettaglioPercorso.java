/*
 * Fills a Serializable record from one JSON object. Scalar keys are stored as strings, and the
 * "Categorie" array is stored as a list of strings. The "Immagini", "IBeacon" and "Video" arrays
 * are turned element by element into objects through their own constructors. Keys are read in a
 * fixed order inside one try block, so the first exception stops parsing. Everything read before
 * it stays set, and everything after it keeps its empty default.
 */
package com.minotec.ortobotanicopd.utilities;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Classe Dettaglio Percorso
 */
public class DettaglioPercorso implements Serializable{
    /**
     * This value pins the serialized form; changing it makes instances written earlier unreadable.
     */
    private static final long serialVersionUID = 6204486719910378571L;
    /** Proprietà Data **/
    public String nid = "";
    public String nome = "";
    public String descrizione = "";
    public String descrizione_studente = "";
    public String descrizione_professore = "";
    public String codice = "";
    public String durata = "";
    public String ordine = "";
    public String colore = "";
    public String immagine_principale = "";
    public ArrayList<Immagine> immagini = new ArrayList<Immagine>();
    public ArrayList<IBeaconOrto> ibeacon = new ArrayList<IBeaconOrto>();
    /**
     * The list holds the raw text of each "Categorie" element; nothing here checks or resolves
     * those values.
     */
    public ArrayList<String> categorie = new ArrayList<String>();
    public String stato = "";

    public String timestamp = "";
    public String immagine_principale2 = "";
    public String icona_percorso_notifiche = "";
    public String icona_pianta = "";
    public String icona_durata = "";
    public String icona_tappa = "";
    public String mappa = "";
    public ArrayList<Video> video = new ArrayList<Video>();
    /** Parsing proprietà **/
    public DettaglioPercorso(JSONObject jo) {
        // Valore Nativo
        try {
            // A missing key yields "" rather than an exception, so only a null jo or a bad array
            // element can end parsing early.
            this.nid = jo.optString("nid");
                this.nome = jo.optString("Nome");
                this.descrizione = jo.optString("Descrizione");
                this.descrizione_studente = jo.optString("Descrizione_Studente");
                this.descrizione_professore = jo.optString("Descrizione_Professore");
                this.codice = jo.optString("Codice");
                this.durata = jo.optString("Durata");
                this.ordine = jo.optString("Ordine");
                this.colore = jo.optString("Colore");
                this.immagine_principale = jo.optString("Immagine_Principale");
                // Valore Array json
                JSONArray jImmagini = jo.optJSONArray("Immagini");
                // optJSONArray returns null when the key is missing or holds a non-array. For
                // example, a string under "Immagini" leaves the list empty without any error.
                if (jImmagini != null) {
                    for (int i = 0; i < jImmagini.length(); i++) {
                        JSONObject tmp = jImmagini.getJSONObject(i);
                        Immagine immTmp = new Immagine(tmp);
                        this.immagini.add(immTmp);
                    }

                }
                // Valore Array
                JSONArray JArray_arrays;
                JArray_arrays = jo.optJSONArray("Categorie");
                if (JArray_arrays != null) {
                    for (int i = 0; i < JArray_arrays.length(); i++) {
                        // Non-string elements are stored as their text, so a number 12 becomes
                        // "12".
                        String tmp = JArray_arrays.optString(i);
                        this.categorie.add(String.valueOf(tmp));
                    }
                }
                // Valore Array json
                JSONArray jIBeacon = jo.optJSONArray("IBeacon");
                if (jIBeacon != null) {
                    for (int i = 0; i < jIBeacon.length(); i++) {
                        JSONObject tmp = jIBeacon.getJSONObject(i);
                        // If the IBeaconOrto constructor throws, the remaining IBeacon elements
                        // and every key from "Stato" onward are skipped.
                        IBeaconOrto iBeaconTmp = new IBeaconOrto(tmp);
                        this.ibeacon.add(iBeaconTmp);
                    }

                }
                // Valore Nativo
                this.stato = jo.optString("Stato");
                this.timestamp = jo.optString("Timestamp");
                this.immagine_principale2 = jo.optString("Immagine_Principale2");
                // These icon and map values are copied as plain strings with no check of their
                // format.
                this.icona_percorso_notifiche = jo.optString("Icona_Percorso_Notifiche");
                this.icona_pianta = jo.optString("Icona_Pianta");
                this.icona_durata = jo.optString("Icona_Durata");
                this.icona_tappa = jo.optString("Icona_Tappa");
                this.mappa = jo.optString("Mappa");
                // Valore Array json
                JSONArray jVideo = jo.optJSONArray("Video");
                if (jVideo != null) {
                    for (int i = 0; i < jVideo.length(); i++) {
                        // "Video" is read last, so a failure here leaves every other field already
                        // filled.
                        JSONObject tmp = jVideo.getJSONObject(i);
                        Video videoTmp = new Video(tmp);
                        this.video.add(videoTmp);
                    }

                }
        } catch (Exception e) {

        }
    }
}
