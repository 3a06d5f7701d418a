/*
 * Pairs an nid with a Percorso, plus a selected flag the constructor always leaves false.
 */
package com.minotec.ortobotanicopd.model;

import com.minotec.ortobotanicopd.utilities.Percorso;

public class CronElement {
    public String nid = "";
    public boolean selected = false;
    public Percorso percorso;

    public CronElement(String nid,  Percorso percorso){

        this.nid = nid;
        this.percorso = percorso;

    }
}
