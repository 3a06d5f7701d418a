/*
 * Holds one group of beacons that share a UUID, together with their mean proximity and nearest
 * member, as built by getIBeaconNotification.
 */
package com.minotec.ortobotanicopd.ibeacon;

import java.io.Serializable;
import java.util.ArrayList;

public class RegionBeacon implements Serializable {
	
	private static final long serialVersionUID = 9147529119337078297L;
	
	public double media = 0;
	public IBeacon nearestBeacon;
	public ArrayList<IBeacon> listBeacons = new ArrayList<IBeacon>();
	public String uid;
	public String nome = "";
	public RegionBeacon(){
		uid = "";
	}
	
	public RegionBeacon(String uid){
		this.uid = uid;
	}
	
	/**
	 * Two regions are equal when their uid strings match; all other fields are ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
	          return false;
	      }
	      if (getClass() != obj.getClass()) {
	          return false;
	      }
	      final RegionBeacon other = (RegionBeacon) obj;
	      if (this.uid.equals(other.uid)) {
	          return true;
	      }
	      return false;
	}
}
