/*
 * Serializable result of a login web-service call, copying the cookie, token, version strings,
 * taxonomy size and notification time from the response JSON. Every field defaults to an empty
 * string, and missing keys also yield empty strings.
 */
package com.minotec.ortobotanicopd.utilities;

import java.io.Serializable;

import org.json.JSONObject;

public class LoginWSModel implements Serializable {

	private static final long serialVersionUID = 5002050987687140153L;

    public String cookie;
	
	public String token;
	public String versione_api;
	public String versione_tassonomia;
	public String versione_piante;
    public String dimensione_tassonomia;
    public String tempo_notifica;

	public LoginWSModel(JSONObject object) {
		cookie = "";
		token = "";
		versione_api = "";
		versione_tassonomia = "";
		versione_piante = "";
        dimensione_tassonomia = "";
        tempo_notifica = "";

		try {
            cookie = object.optString("Cookie");
			token = object.optString("Token");
			versione_api = object.optString("Versione_API");
			versione_tassonomia = object.optString("Versione_Tassonomia");
			versione_piante = object.optString("Versione_Piante");
            dimensione_tassonomia = object.optString("Dimensione_Tassonomia");
            tempo_notifica = object.optString("Tempo_Notifica");

		} catch (Exception e) {
		}
	}
	
}
