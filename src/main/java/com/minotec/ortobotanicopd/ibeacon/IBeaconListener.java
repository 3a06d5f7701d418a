/*
 * Callbacks through which the scanner reports region changes, found beacons, errors and search
 * states.
 */
package com.minotec.ortobotanicopd.ibeacon;

public interface IBeaconListener {
	public void enterRegion(IBeacon beacon);
	public void exitRegion(IBeacon beacon);	
	public void beaconFound(IBeacon beacon);
	public void operationError(int code);
	public void searchState(int state);	
}
