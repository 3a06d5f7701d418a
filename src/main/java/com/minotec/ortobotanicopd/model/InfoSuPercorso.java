package com.minotec.ortobotanicopd.model;

/**
 * Contiene il numero di tappe e il nunmero di piante presenti in un percorso.
 */
public class InfoSuPercorso {

    public int numero_tappe = 0;
    public int numero_piante = 0;

    /**
     * Contiene il numero di tappe e il nunmero di piante presenti in un percorso.
     * @param tappe numero di tappe del percorso.
     * @param piante numero di piante del percorso.
     */
    public InfoSuPercorso(int tappe, int piante){
        // Counts are stored unchecked, so zero or negative values are kept as passed.
        this.numero_tappe = tappe;
        this.numero_piante = piante;
    }
}
