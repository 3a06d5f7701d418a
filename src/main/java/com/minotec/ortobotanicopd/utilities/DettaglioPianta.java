/*
 * Reads one JSON object into public string fields and lists. Scalar keys are copied with
 * optString. The "Usi_Pianta" and "Regioni" arrays are kept as lists of strings. The "Immagini",
 * "Video" and "Tappe_correlate" arrays are turned into Immagine, Video and TappaCorrelata objects
 * by their own constructors. The whole read sits in one try block, so the first exception ends it,
 * and every field not yet reached keeps its empty default.
 */
package com.minotec.ortobotanicopd.utilities;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Classe Dettaglio Pianta
 */
public class DettaglioPianta implements Serializable{
    /**
     * This value keeps the serialized form stable; changing it makes instances written earlier
     * fail to deserialize.
     */
    private static final long serialVersionUID = 8207941412691699634L;
    /** Proprietà Data **/
    public String nid = "";
    public String nome = "";
    public String nome_scientifico = "";
    public String famiglia = "";
    public String descrizione = "";
    public String descrizione_studente = "";
    public String descrizione_professore = "";
    public String codice = "";
    public String ordine = "";
    public String minacce = "";
    /**
     * String lists start empty, so a missing or non-array key leaves an empty list instead of
     * null.
     */
    public ArrayList<String> usi_pianta = new ArrayList<String>();
    public String icona = "";
    public String immagine_principale = "";
    public String mappa = "";
    public ArrayList<Immagine> immagini = new ArrayList<Immagine>();
    public ArrayList<Video> video = new ArrayList<Video>();
    public ArrayList<String> regioni = new ArrayList<String>();
    /**
     * Elements are added in the same order as the JSON array, with no de-duplication.
     */
    public ArrayList<TappaCorrelata> tappe_correlate = new ArrayList<TappaCorrelata>();
    public String stato = "";

    public String timestamp = "";
    public String gps_lat = "";
    public String gps_long = "";
    public String video_lis_label = "";
    public String video_lis_url = "";
    public String audio_p_sonori_label = "";
    public String audio_p_sonori_url = "";
    /** Parsing proprietà **/
    public DettaglioPianta(JSONObject jo) {
        // Valore Nativo
        try {
            // A missing key gives "", and a non-string value gives its text, e.g. true becomes
            // "true". A null jo throws at once, and the whole object stays at its defaults.
            this.nid = jo.optString("nid");
                this.nome = jo.optString("Nome");
                this.nome_scientifico = jo.optString("Nome_Scientifico");
                this.famiglia = jo.optString("Famiglia");
                this.descrizione = jo.optString("Descrizione");
                this.descrizione_studente = jo.optString("Descrizione_Studente");
                this.descrizione_professore = jo.optString("Descrizione_Professore");
                this.codice = jo.optString("Codice");
                this.ordine = jo.optString("Ordine");
                this.minacce = jo.optString("Minacce");
                // Valore Array
                JSONArray JArray_arrays;
                // optJSONArray gives null for an absent key or a value that is not an array, and
                // both cases skip the loop.
                JArray_arrays = jo.optJSONArray("Usi_Pianta");
                if (JArray_arrays != null) {
                    for (int i = 0; i < JArray_arrays.length(); i++) {
                        String tmp = JArray_arrays.optString(i);
                        // The value from optString is added directly because it is already a
                        // non-null String.
                        this.usi_pianta.add(tmp);
                    }
                }
                // Valore Nativo
                this.icona = jo.optString("Icona");
                this.immagine_principale = jo.optString("Immagine_Principale");
                this.mappa = jo.optString("Mappa");
                // Valore Array json
                JSONArray jImmagini = jo.optJSONArray("Immagini");
                if (jImmagini != null) {
                    for (int i = 0; i < jImmagini.length(); i++) {
                        JSONObject tmp = jImmagini.getJSONObject(i);
                        Immagine immTmp = new Immagine(tmp);
                        this.immagini.add(immTmp);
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
                // Valore Array
                JSONArray JArray_arrays2;
                JArray_arrays2 = jo.optJSONArray("Regioni");
                if (JArray_arrays2 != null) {
                    for (int i = 0; i < JArray_arrays2.length(); i++) {
                        String tmp = JArray_arrays2.optString(i);
                        this.regioni.add(tmp);
                    }
                }
                // Valore Array json
                JSONArray jTappa_correlate = jo.optJSONArray("Tappe_correlate");
                if (jTappa_correlate != null) {
                    for (int i = 0; i < jTappa_correlate.length(); i++) {
                        // getJSONObject throws on an element that is not an object, and so can the
                        // TappaCorrelata constructor. Either case ends parsing with this list
                        // partial and every key from "Stato" on unread.
                        JSONObject tmp = jTappa_correlate.getJSONObject(i);
                        TappaCorrelata tappa_correlataTmp = new TappaCorrelata(tmp);
                        this.tappe_correlate.add(tappa_correlataTmp);
                    }

                }
                // Valore Nativo
                this.stato = jo.optString("Stato");
                this.timestamp = jo.optString("Timestamp");
                // The coordinates are kept as text, exactly as in the JSON, with no numeric
                // parsing or range check; the fields take their values from "GPS_Latitude" and
                // "GPS_Longitude".
                this.gps_lat = jo.optString("GPS_Latitude");
                this.gps_long = jo.optString("GPS_Longitude");
                this.video_lis_label = jo.optString("Video_Lis_Label");
                this.video_lis_url = jo.optString("Video_Lis_Url");
                this.audio_p_sonori_label = jo.optString("Audio_p_sonori_Label");
                // This is the last key read, so if parsing reaches this line every earlier field
                // has been filled.
                this.audio_p_sonori_url = jo.optString("Audio_p_sonori_Url");
        } catch (Exception e) {

        }
    }
}
