package com.minotec.ortobotanicopd.utilities;

import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Classe per la gestione dal punto di vista logico del database
 */
public class DataBaseWSModel implements Serializable {


    private static final long serialVersionUID = 7914598711903471337L;

    /**
     * Lista di categorie caricate
     */
    public ArrayList<Categoria> categorie = new ArrayList<Categoria>();
    /**
     * Lista di tappe caricate
     */
    public ArrayList<Tappa> tappe = new ArrayList<Tappa>();
    /**
     * Lista di piante caricate
     */
    public ArrayList<Pianta> piante = new ArrayList<Pianta>();

    /**
     * Classe per la gestione dal punto di vista logico del database
     * @param json JSONObject contenente le informazioni sul database
     */
    public DataBaseWSModel(JSONObject json) {

        // Any exception aborts the import and is thrown on to the caller; the local database may be
        // left emptied or partly filled.
        try {

            // Clears the local database first, so the Categoria constructors below write their
            // tappa links into an empty store.
            OrtoBotanicoApplication.dbLocaleManager.deleteDb();

            // Categorie

            JSONArray array_categorie = json.optJSONArray("Categorie");

            // The three bulk inserts run only after every list parses; a failure anywhere skips
            // all of them.
            if (array_categorie != null) {
                for (int i = 0; i < array_categorie.length(); i++) {

                    JSONObject jsonCategoria = array_categorie.getJSONObject(i);
                    Categoria categoria = new Categoria(jsonCategoria);
                    this.categorie.add(categoria);
                }
            }

            // Tappe

            JSONArray array_tappe = json.optJSONArray("Tappe");

            if (array_tappe != null) {
                for (int i = 0; i < array_tappe.length(); i++) {

                    JSONObject jsonTappa = array_tappe.getJSONObject(i);
                    Tappa tappa = new Tappa(jsonTappa);
                    this.tappe.add(tappa);
                }
            }

            //POPOLO LA LISTA DEI BEACON CON 2 BEACON FISSI
            IBeaconOrto beacon1 = new IBeaconOrto();
            // Appended on each construction, after categories and tappe parse; nothing here clears
            // listAvailableBeacons first.
            beacon1.ib_major = "5";
            beacon1.ib_minor = "0";
            beacon1.ib_uuid = "74278BDAB64445208F0C720EAF059935";
            beacon1.id_tappa = "1498";
            OrtoBotanicoApplication.listAvailableBeacons.add(beacon1);

            IBeaconOrto beacon2 = new IBeaconOrto();
            beacon2.ib_major = "7";
            beacon2.ib_minor = "99";
            beacon2.ib_uuid = "F7826DA64FA24E988024BC5B71E0893E";
            beacon2.id_tappa = "1496";
            OrtoBotanicoApplication.listAvailableBeacons.add(beacon2);

            // Piante

            JSONArray array_piante = json.optJSONArray("Piante");

            if (array_piante != null) {
                for (int i = 0; i < array_piante.length(); i++) {

                    JSONObject jsonPianta = array_piante.getJSONObject(i);
                    Pianta pianta = new Pianta(jsonPianta);
                    this.piante.add(pianta);
                }
            }

            //Inserisce nel db le categorie appena caricate
            OrtoBotanicoApplication.dbLocaleManager.insertCategorie(categorie);
            //Inserisce nel db le tappe appena caricate
            OrtoBotanicoApplication.dbLocaleManager.insertTappe(tappe);
            //Inserisce nel db le piante  appena caricate
            OrtoBotanicoApplication.dbLocaleManager.insertPiante(piante);

        } catch (Exception e) {
            throw new IllegalStateException("database import failed", e);
        }
    }
}
