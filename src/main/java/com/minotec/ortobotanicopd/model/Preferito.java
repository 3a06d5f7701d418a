/*
 * Pairs an nid and its Percorso with a type string, such as the TIPO_PREF constants below, and a
 * selected flag that starts false.
 */
package com.minotec.ortobotanicopd.model;

import com.minotec.ortobotanicopd.utilities.Percorso;

public class Preferito {

    public static final String TIPO_PREF_PIANTA = "TIPO_PREF_PIANTA";
    public static final String TIPO_PREF_TAPPA = "TIPO_PREF_TAPPA";

    public String nid = "";
    public String tipo_pref = "";
    public boolean selected = false;
    public Percorso percorso;


    public Preferito(String nid, String tipo_pref, Percorso percorso){

        this.nid = nid;
        this.tipo_pref = tipo_pref;
        this.percorso = percorso;

    }
}
