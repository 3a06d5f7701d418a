package com.minotec.ortobotanicopd.utilities;

import java.io.Serializable;

/**
 * Model per la gestione delle Tappe riferite ad una Notifica
 */
public class TappaNotifica implements Serializable {

	private static final long serialVersionUID = -5249868839405794943L;
	/**
	 * Both fields start at 0 and are set only by callers.
	 */
	public int tappa_id = 0;
	public int letta = 0;

}
