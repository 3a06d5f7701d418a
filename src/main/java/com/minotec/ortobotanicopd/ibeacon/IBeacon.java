package com.minotec.ortobotanicopd.ibeacon;

import java.io.Serializable;
import java.util.Arrays;

/**
 * One iBeacon as read from a BLE advertisement: its 16-byte proximity UUID, major, minor and
 * calibrated power, the device's MAC address and the estimated distance in metres. Two beacons are
 * the same beacon when UUID, major and minor match.
 */
public class IBeacon implements Serializable {

	private static final long serialVersionUID = 3954121862376420441L;

	private byte[] uuid = new byte[0];
	private int major;
	private int minor;
	private int powerValue;
	private String macAddress = "";
	private boolean easiBeacon;
	private double proximity = -1;
	/** Id of the tappa this beacon announces, set once it is matched against the garden's beacons. */
	public int _tappaID;

	public IBeacon() {
	}

	public IBeacon(byte[] uuid, int major, int minor) {
		this.uuid = uuid;
		this.major = major;
		this.minor = minor;
	}

	/** Upper-case hex digits without dashes, two per byte, as the garden's beacon list stores them. */
	public String getUuidHexString() {
		StringBuilder hex = new StringBuilder();
		for (byte b : uuid) {
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}

	public void setUuid(byte[] uuid) {
		this.uuid = uuid;
	}

	public int getMajor() {
		return major;
	}

	public void setMajor(int major) {
		this.major = major;
	}

	public int getMinor() {
		return minor;
	}

	public void setMinor(int minor) {
		this.minor = minor;
	}

	public int getPowerValue() {
		return powerValue;
	}

	public void setPowerValue(int powerValue) {
		this.powerValue = powerValue;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public void setEasiBeacon(boolean easiBeacon) {
		this.easiBeacon = easiBeacon;
	}

	public double getProximity() {
		return proximity;
	}

	public void setProximity(double proximity) {
		this.proximity = proximity;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof IBeacon)) return false;
		IBeacon other = (IBeacon) o;
		return major == other.major && minor == other.minor && Arrays.equals(uuid, other.uuid);
	}

	@Override
	public int hashCode() {
		return 31 * (31 * Arrays.hashCode(uuid) + major) + minor;
	}

	@Override
	public String toString() {
		return "UUID:" + getUuidHexString() + " M:" + major + " m:" + minor + " mac:" + macAddress + " d:" + proximity;
	}
}
