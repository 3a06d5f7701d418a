package com.minotec.ortobotanicopd.utilities;

import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication;
import com.minotec.ortobotanicopd.model.LocationModel;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Classe necessaria alla gestione dal punto di vista logico della categoria
 */
public class Categoria implements Serializable {


    private static final long serialVersionUID = -7748966825232922983L;
    /**
     * Id programmatore
     */
    public String nid = "";
    /**
     * Nome della Categoria
     */
    public String nome = "";
    /**
     * Ordine di visualizzazione della Categoria
     */
    public String ordine = "";
    /**
     * Codice della Categoria
     */
    public String codice = "";

    /**
     * Coordinata X sulla mappa
     */
    public String mappaX = "";

    /**
     * Coordinata Y sulla mappa
     */
    public String mappaY = "";

    /**
     * Immagine principale della Categoria
     */
    public String immagine_principale = "";
    /**
     * Lista di id delle tappe associate a quella Categoria
     */
    public ArrayList<String> tappe = new ArrayList<>();
    /**
     * Lista degli iBeacon associati a quella Categoria
     */
    public ArrayList<IBeaconOrto> ibeacon = new ArrayList<>();
    /**
     * Timestamp
     */
    public String timestamp = "";
    /**
     * Tipo categoria
     */
    public String tipo_categoria = "";

    /**
     * Lista di stringhe degli iBeacon associati a quella Categoria
     */
    public String iBeaconString = "";
    /**
     * Lista di stringhe delle tappe associate a quella Categoria
     */
    public String tappeString = "";

    /**
     * Descrizione della Categoria
     */
    public String descrizione = "";

    private LocationModel locationModel;

    /**
     * Necessaria alla gestione dal punto di vista logico della categoria
     */
    public Categoria() {

    }

    /**
     * Necessaria alla gestione dal punto di vista logico della categoria
     * @param json JSONObject nel quale è presente la Categoria
     */
    public Categoria(JSONObject json) {

        // Errors are swallowed: fields parsed before the failure stay, later ones keep their
        // defaults.
        try {

            // nid must be set before the Tappe loop, which stores it with each link.
            this.nid = json.optString("nid");
            this.nome = json.optString("Nome");
            this.ordine = json.optString("Ordine");
            this.codice = json.optString("Codice");
            this.mappaX = json.optString("MappaX");
            this.mappaY = json.optString("MappaY");
            this.immagine_principale = json.optString("Immagine_Principale");

            // Tappe

            JSONArray array_tappe = json.optJSONArray("Tappe");

            if (array_tappe != null) {
                for (int i = 0; i < array_tappe.length(); i++) {
                    String tappa = array_tappe.optString(i);
                    // Side effect: every link goes into the local database during parsing, with
                    // its array index as order.
                    OrtoBotanicoApplication.dbLocaleManager.insertCategoriaTappa(this.nid, tappa, "" + i);
                    this.tappe.add(String.valueOf(tappa));
                    this.tappeString += tappa + ",";

                }

                // Drops the trailing comma: tappe 12 and 15 give "12,15"; an empty array leaves
                // "".
                if (this.tappeString.length() > 0)
                    this.tappeString = this.tappeString.substring(0, this.tappeString.length() - 1);
            }

            // iBeacon
            JSONArray array_ibeacon = json.optJSONArray("IBeacon");

            if (array_ibeacon != null) {
                for (int i = 0; i < array_ibeacon.length(); i++) {

                    // A non-object entry throws here, skipping remaining beacons, timestamp, type,
                    // description and location.
                    JSONObject json_ibeacon = array_ibeacon.getJSONObject(i);

                    IBeaconOrto ibeacon = new IBeaconOrto(json_ibeacon);
                    this.ibeacon.add(ibeacon);


                }
            }

            this.timestamp = json.optString("Timestamp");
            this.tipo_categoria = json.optString("Tipo_Categoria");
            this.descrizione = json.optString("Descrizione");

            // Read last, so any earlier failure leaves locationModel null.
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
