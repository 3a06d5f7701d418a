package com.minotec.ortobotanicopd.model;

import java.io.Serializable;

/**
 * Classe usata per gestire gli elementi dell'immagine nello zoom
 */
public class ZoomElement implements Serializable {


    /**
     * Fixed id keeps serialized instances readable after compatible changes; keep it when editing
     * fields.
     */
    private static final long serialVersionUID = -2868959042055322154L;

    /**
     * URL della thumb
     */
    public String thumb;

    /**
     * URL dell'immagine
     */
    public String url;

    /**
     * Descrizione dell'immagine
     */
    public String descrizione;

    /**
     * true se è un video
     */
    public boolean is_video;

    /**
     * Classe usata per gestire gli elementi dell'immagine nello zoom
     * @param thumb URL della thumb
     * @param url URL dell'immagine
     * @param descrizione Descrizione dell'immagine
     * @param is_video true se è un video
     */
    public ZoomElement(String thumb, String url, String descrizione, boolean is_video) {

        // Nothing is validated; thumb, url and descrizione may be null.
        this.thumb = thumb;
        this.url = url;
        this.descrizione = descrizione;
        this.is_video = is_video;
    }
}
