package com.minotec.ortobotanicopd.utilities;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Classe usata per la gestione delle azioni della base di dati
 */
public class Azione implements Serializable {


    private static final long serialVersionUID = 5432350961937308504L;
    /**
     * Codice dell'azione della base di datri
     */
    public String codice = "";

    /**
     * Nome dell'azione della base di datri
     */
    public String nome = "";

    /**
     * Classe usata per la gestione delle azioni della base di dati
     * @param json JSONObject contenente l'azione
     */
    public Azione(JSONObject json) {

        // With a null json both fields stay empty strings; missing keys also give empty strings.
        try{
            this.codice = json.optString("Codice");
            this.nome = json.optString("Nome");
        } catch(Exception e){
        }
    }
}
