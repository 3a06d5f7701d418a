/*
 * Serializable record of an iBeacon, built either from a scanned IBeacon (UUID, major and minor
 * only) or from a JSON object carrying all of the beacon's settings. Two instances count as the
 * same beacon by UUID, major and minor; the other fields, including id_tappa, are ignored.
 */
package com.minotec.ortobotanicopd.utilities;

import com.minotec.ortobotanicopd.ibeacon.IBeacon;

import java.io.Serializable;

import org.json.JSONObject;

public class IBeaconOrto implements Serializable {
    private static final long serialVersionUID = -1455909002162000856L;

    public String ib_uuid = "";
    public String ib_major = "";
    public String ib_minor = "";
    public String ib_distanza = "";
    public String ib_regione = "";
    public String ib_priorita = "";
    public String ib_azione = "";
    public String ib_stato = "";
    /**
     * No constructor sets this, so it stays "0" unless assigned afterwards. It appears in toString
     * but plays no part in equals or hashCode.
     */
    public String id_tappa = "0";

    public IBeaconOrto() {
    }

    public IBeaconOrto(IBeacon ibeacon) {
        this.ib_uuid = ibeacon.getUuidHexString();
        this.ib_major = "" + ibeacon.getMajor();
        this.ib_minor = "" + ibeacon.getMinor();
    }

    /**
     * Missing keys give empty strings through optString. Dashes are stripped from the UUID, which
     * matches the form of the hex string taken from a scanned IBeacon.
     */
    public IBeaconOrto(JSONObject object) {

        try {
            ib_uuid = object.optString("IB_UUID");
            ib_major = object.optString("IB_Major");
            ib_minor = object.optString("IB_Minor");
            ib_distanza = object.optString("IB_Distanza");
            ib_regione = object.optString("IB_Regione");
            ib_priorita = object.optString("IB_Priorita");
            ib_azione = object.optString("IB_Azione");
            ib_stato = object.optString("IB_Stato");

            ib_uuid = ib_uuid.replace("-", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "UUID:" + ib_uuid + " M:" + ib_major + " m:" + ib_minor + " p:" + id_tappa;

    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (getClass() != o.getClass()) {
            return false;
        }
        IBeaconOrto other = (IBeaconOrto) o;
        // Spaces are replaced with '0' in this UUID only, and the other UUID is compared as it
        // stands. hashCode applies the same replacement to its own UUID.
        if (this.ib_uuid.replace(" ", "0").equals(other.ib_uuid) && this.ib_major.equals(other.ib_major) && this.ib_minor.equals(other.ib_minor)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return (ib_uuid.replace(" ", "0") + ":" + ib_major + ":" + ib_minor).hashCode();
    }



}
