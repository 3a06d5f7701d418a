/*
 * Wraps a CronElement list: empty by default, or the very list passed in, not a copy.
 */
package com.minotec.ortobotanicopd.model;

import java.util.ArrayList;

public class Cronologia {

    public ArrayList<CronElement> array_cron_elements = new ArrayList<>();

    public Cronologia(){}

    public Cronologia(ArrayList<CronElement> array_cron_elements){

        this.array_cron_elements = array_cron_elements;
    }
}
