/*
 * Wraps a Preferito list: empty with the no-argument constructor, otherwise the given list itself,
 * not a copy.
 */
package com.minotec.ortobotanicopd.model;

import java.util.ArrayList;

public class PreferitiArray {

    public ArrayList<Preferito> array_preferiti = new ArrayList<>();

    public PreferitiArray(){}

    public PreferitiArray(ArrayList<Preferito> array_preferiti){

        this.array_preferiti = array_preferiti;
    }
}
