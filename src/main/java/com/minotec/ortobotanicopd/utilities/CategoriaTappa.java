package com.minotec.ortobotanicopd.utilities;

import java.io.Serializable;

/**
 * Classe per riconoscere l'associazione di una tappa a una categoria.
 */
public class CategoriaTappa implements Serializable {


    /**
     * Fixed id keeps serialized instances readable after compatible class changes.
     */
    private static final long serialVersionUID = 2485804146655584818L;

    /**
     * ID della categoria
     */
    public int categoria_id = 0;

    /**
     * ID della tappa associata alla categoria
     */
    public int tappa_id = 0;
    /**
     * Ordine della tappa all'interno della categoria
     */
    public int ordine = 0;
}
