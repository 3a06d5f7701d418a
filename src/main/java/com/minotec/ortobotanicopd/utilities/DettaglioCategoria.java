/*
 * Copies the keys of one JSON object into public fields. Scalar values become strings, arrays of
 * objects become lists built through the Immagine, IBeaconOrto and Video constructors, and the
 * "Tappe" array becomes a list of strings. All work happens in the constructor, in the order the
 * keys are read. A single catch-all handler ends parsing at the first exception, so fields read
 * before a failure keep their values and later ones keep their empty defaults.
 */
package com.minotec.ortobotanicopd.utilities;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Classe Dettaglio Categoria
 */
public class DettaglioCategoria implements Serializable{
    /**
     * This value is fixed so that serialized instances stay readable after a rebuild as long as
     * the fields match; changing it makes previously written instances fail to load.
     */
    private static final long serialVersionUID = -1991691065101001164L;
    /** Proprietà Data **/
    public String nid = "";
    public String nome = "";
    public String tipo = "";
    public String descrizione = "";
    public String descrizione_studente = "";
    public String descrizione_professore = "";
    public String mappaX = "";
    public String mappaY = "";
    public String codice = "";
    public String ordine = "";
    public String immagine_principale = "";
    /**
     * Lists start empty rather than null, so callers can iterate them even when a key is absent or
     * parsing stopped early.
     */
    public ArrayList<Immagine> immagini = new ArrayList<Immagine>();
    public ArrayList<IBeaconOrto> ibeacon = new ArrayList<IBeaconOrto>();
    public String stato = "";

    public String timestamp = "";
    public String immagine_principale2 = "";
    public ArrayList<String> tappe = new ArrayList<String>();
    public ArrayList<Video> video = new ArrayList<Video>();
    /** Parsing proprietà **/
    public DettaglioCategoria(JSONObject jo) {
        // Valore Nativo
        try {
            // optString gives "" for a missing key and the text of a non-string value, so a number
            // 7 becomes "7". Keys are case-sensitive, so "nid" must stay lower case. A null jo
            // throws here and leaves every field at its default.
            this.nid = jo.optString("nid");
                this.nome = jo.optString("Nome");
                this.tipo = jo.optString("Tipo");
                this.descrizione = jo.optString("Descrizione");
                this.descrizione_studente = jo.optString("Descrizione_Studente");
                this.descrizione_professore = jo.optString("Descrizione_Professore");
                this.mappaX = jo.optString("MappaX");
                this.mappaY = jo.optString("MappaY");
                this.codice = jo.optString("Codice");
                this.ordine = jo.optString("Ordine");
                this.immagine_principale = jo.optString("Immagine_Principale");
                // Valore Array json
                JSONArray jImmagini = jo.optJSONArray("Immagini");
                if (jImmagini != null) {
                    for (int i = 0; i < jImmagini.length(); i++) {
                        // getJSONObject throws if an element is not an object. That exception, or
                        // one from the Immagine constructor, skips every remaining key and leaves
                        // this list partly filled.
                        JSONObject tmp = jImmagini.getJSONObject(i);
                        Immagine immTmp = new Immagine(tmp);
                        this.immagini.add(immTmp);
                    }

                }
                // Valore Array json
                JSONArray jIBeacon = jo.optJSONArray("IBeacon");
                if (jIBeacon != null) {
                    for (int i = 0; i < jIBeacon.length(); i++) {
                        JSONObject tmp = jIBeacon.getJSONObject(i);
                        IBeaconOrto iBeaconTmp = new IBeaconOrto(tmp);
                        this.ibeacon.add(iBeaconTmp);
                    }

                }
                // Valore Nativo
                this.stato = jo.optString("Stato");
                this.timestamp = jo.optString("Timestamp");
                this.immagine_principale2 = jo.optString("Immagine_Principale2");
                // Valore Array
                JSONArray JArray_arrays;
                JArray_arrays = jo.optJSONArray("Tappe");
                if (JArray_arrays != null) {
                    for (int i = 0; i < JArray_arrays.length(); i++) {
                        String tmp = JArray_arrays.optString(i);
                        // optString never returns null here, so String.valueOf passes the text
                        // through unchanged; array order and duplicates are kept.
                        this.tappe.add(String.valueOf(tmp));
                    }
                }
                // Valore Array json
                JSONArray jVideo = jo.optJSONArray("Video");
                if (jVideo != null) {
                    for (int i = 0; i < jVideo.length(); i++) {
                        JSONObject tmp = jVideo.getJSONObject(i);
                        Video videoTmp = new Video(tmp);
                        this.video.add(videoTmp);
                    }

                }
        } catch (Exception e) {

        }
    }
}
