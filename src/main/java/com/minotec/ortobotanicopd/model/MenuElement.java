/*
 * Pairs an integer id, defaulting to -1, with an Info object.
 */
package com.minotec.ortobotanicopd.model;

import com.minotec.ortobotanicopd.utilities.Info;

public class MenuElement {

    public int id = -1;
    public Info info;

    public MenuElement(int id, Info info){
        this.id = id;
        this.info = info;
    }
}
