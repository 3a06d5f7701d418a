/*
 * Builds a Serializable record from one JSON object. Scalar keys are stored as strings, and the
 * "Piante" array is stored as a list of strings. The "Video", "Immagini", "Slot" and "IBeacon"
 * arrays become lists built through the Video, Immagine, Slot and IBeaconOrto constructors. All
 * parsing runs in the constructor in a fixed key order under one catch-all handler. Any exception
 * therefore leaves earlier fields set and later ones at their empty defaults, with no sign to the
 * caller that parsing stopped.
 */
package com.minotec.ortobotanicopd.utilities;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Classe Dettaglio Tappa
 */
public class DettaglioTappa implements Serializable{
    /**
     * This value is fixed so that instances written by one build can be read by another while the
     * fields match; changing it breaks reading older data.
     */
    private static final long serialVersionUID = -4162415425325444623L;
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
    /**
     * Every list starts empty rather than null, so readers need no null check even after a failed
     * parse.
     */
    public ArrayList<Video> video = new ArrayList<Video>();
    public String immagine_principale = "";
    public ArrayList<Immagine> immagini = new ArrayList<Immagine>();
    public ArrayList<String> piante = new ArrayList<String>();
    public ArrayList<Slot> slot = new ArrayList<Slot>();
    public ArrayList<IBeaconOrto> ibeacon = new ArrayList<IBeaconOrto>();
    public String stato = "";

    public String timestamp = "";
    public String immagine_principale2 = "";
    public String immagine_notifica = "";
    public String gps_lat = "";
    public String gps_long = "";
    public String video_lis_label = "";
    public String video_lis_url = "";
    public String audio_p_sonori_label = "";
    public String audio_p_sonori_url = "";
    /** Parsing proprietà **/
    public DettaglioTappa(JSONObject jo) {
        // Valore Nativo
        try {
            // optString returns "" for an absent key, and keys must match exactly, including the
            // lower-case "nid". A null jo throws here, leaving every field at its default.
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
                // Valore Array json
                JSONArray jVideo = jo.optJSONArray("Video");
                // The "Video" array is read before "Immagine_Principale", so a bad video element
                // also leaves that field and everything after it empty.
                if (jVideo != null) {
                    for (int i = 0; i < jVideo.length(); i++) {
                        JSONObject tmp = jVideo.getJSONObject(i);
                        Video videoTmp = new Video(tmp);
                        this.video.add(videoTmp);
                    }

                }
                // Valore Nativo
                this.immagine_principale = jo.optString("Immagine_Principale");
                // Valore Array json
                JSONArray jImmagini = jo.optJSONArray("Immagini");
                if (jImmagini != null) {
                    for (int i = 0; i < jImmagini.length(); i++) {
                        JSONObject tmp = jImmagini.getJSONObject(i);
                        Immagine immTmp = new Immagine(tmp);
                        this.immagini.add(immTmp);
                    }

                }
                // Valore Array
                JSONArray JArray_arrays;
                JArray_arrays = jo.optJSONArray("Piante");
                if (JArray_arrays != null) {
                    for (int i = 0; i < JArray_arrays.length(); i++) {
                        String tmp = JArray_arrays.optString(i);
                        // optString never returns null, so String.valueOf keeps the text as is.
                        // Numbers are stored as their text, e.g. 5 becomes "5".
                        this.piante.add(String.valueOf(tmp));
                    }
                }
                // Valore Array json
                JSONArray jSlot = jo.optJSONArray("Slot");
                if (jSlot != null) {
                    for (int i = 0; i < jSlot.length(); i++) {
                        JSONObject tmp = jSlot.getJSONObject(i);
                        // If an element is not an object or the Slot constructor throws, the
                        // remaining slots, the "IBeacon" array and all later scalar keys are
                        // skipped.
                        Slot slotTmp = new Slot(tmp);
                        this.slot.add(slotTmp);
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
                this.immagine_notifica = jo.optString("Immagine_Notifica");
                // Coordinates stay as strings copied from "GPS_Latitude" and "GPS_Longitude", with
                // no numeric conversion or validation.
                this.gps_lat = jo.optString("GPS_Latitude");
                this.gps_long = jo.optString("GPS_Longitude");
                this.video_lis_label = jo.optString("Video_Lis_Label");
                this.video_lis_url = jo.optString("Video_Lis_Url");
                this.audio_p_sonori_label = jo.optString("Audio_p_sonori_Label");
                // This is the final key, so reaching it means no earlier step threw.
                this.audio_p_sonori_url = jo.optString("Audio_p_sonori_Url");
        } catch (Exception e) {

        }
    }
}
