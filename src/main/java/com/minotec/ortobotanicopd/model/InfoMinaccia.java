package com.minotec.ortobotanicopd.model;

import com.minotec.ortobotanicopd.utilities.Minaccia_Specie;

/**
 * Contiene le 3 minacce di cui può essere soggetta una specie
 */
public class InfoMinaccia {


    /**
     * Informazioni sulla prima minaccia
     */
    public Minaccia_Specie minaccia1;

    /**
     * Informazioni sulla seconda minaccia
     */
    public Minaccia_Specie minaccia2;

    /**
     * Informazioni sulla terza minaccia
     */
    public Minaccia_Specie minaccia3;

    /**
     * Ordine nella lista totale delle piante
     */
    public int ordine_minaccia_pianta = 0;

    /**
     * Leaves all three threats null and ordine_minaccia_pianta at 0.
     */
    public InfoMinaccia(){}


    /**
     * Classe per contenere le 3 minacce di cui può essere soggetta una specie
     * @param m1 prima Minaccia
     * @param m2 seconda Minaccia
     * @param m3 terza Minaccia
     * @param ord ordine nella lista totale delle piante
     */
    public InfoMinaccia(Minaccia_Specie m1, Minaccia_Specie m2, Minaccia_Specie m3, int ord){

        // Threats are stored as given, with no null check; any of them may be null.
        this.minaccia1 = m1;
        this.minaccia2 = m2;
        this.minaccia3 = m3;
        this.ordine_minaccia_pianta = ord;
    }
}
