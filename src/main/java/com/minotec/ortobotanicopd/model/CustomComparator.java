package com.minotec.ortobotanicopd.model;

import com.minotec.ortobotanicopd.utilities.Info;

import java.util.Comparator;

/**
 * Classe usata per l'ordinamento degli oggetti di tipo Info.
 */
public class CustomComparator implements Comparator<Info> {
    @Override
    public int compare(Info o1, Info o2) {
        Integer a = Integer.valueOf(o1.ordine);
        Integer b =  Integer.valueOf(o2.ordine);
        // Ascending by ordine; equal values return zero and keep their order in stable sorts.
        return a.compareTo(b);

    }
}
