/*
 * Pairs a stop id with a plant id as strings. The constructor always overwrites the "0" defaults
 * with its arguments.
 */
package com.minotec.ortobotanicopd.utilities;

import java.io.Serializable;

/**
 * Model per il collegamento Tappa - Pianta
 */
public class TappaPianta implements Serializable {

	private static final long serialVersionUID = -4227674965393900049L;
	public String tappa_id = "0";
	public String pianta_id = "0";
	
	public TappaPianta(String tappaID, String piantaID){
		tappa_id = tappaID;
		pianta_id = piantaID;
	}

}
