package com.minotec.ortobotanicopd.model;

import com.minotec.ortobotanicopd.utilities.SubInfo;

import java.util.Comparator;

/**
 * Classe usata per l'ordinamento degli oggetti di tipo SubInfo.
 */
public class CustomComparator2 implements Comparator<SubInfo> {
    @Override
    public int compare(SubInfo o1, SubInfo o2) {
        Integer a = Integer.valueOf(o1.ordine);
        Integer b =  Integer.valueOf(o2.ordine);
        // Ascending by ordine, as CustomComparator does for Info; equal values return zero.
        return a.compareTo(b);

    }
}
