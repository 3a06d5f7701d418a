package com.minotec.ortobotanicopd.interfaces;

/**
 * Callback that receives an asynchronous task's result as a raw JSON string.
 */
public interface AsyncResponseInterface {
    /**
     * @param output Lista in formato JSON da elaborare
     */
    public void getAsyncResponse(String output);
}
