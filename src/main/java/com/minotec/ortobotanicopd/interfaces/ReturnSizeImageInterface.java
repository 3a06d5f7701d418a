package com.minotec.ortobotanicopd.interfaces;

/**
 * Callback through which a size is handed back to the calling page.
 */
public interface ReturnSizeImageInterface {
    /**
     * @param size Dimensione da passare alla pagina chiamante
     */
    public void returnSize(int size);
}
