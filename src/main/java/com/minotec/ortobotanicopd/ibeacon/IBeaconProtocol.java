/*
 * Scans for Bluetooth LE iBeacon advertisements through one shared instance and ranks the accepted
 * ones by estimated distance. scanIBeacons(true) clears the shared list and starts the Android LE
 * scan. The scan callback runs each advertisement through parseAdvertisementData and
 * calculateDistance, and keeps the accepted beacons sorted nearest first. scanIBeacons(false)
 * stops the scan and reports the end to the listener, which can then call getIBeaconNotification
 * to group the collected beacons by UUID and pick one. A listener must be set before scanning
 * starts, because both scan paths and the callback call it directly.
 */
package com.minotec.ortobotanicopd.ibeacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Log;

import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication;
import com.minotec.ortobotanicopd.utilities.IBeaconOrto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class IBeaconProtocol {
	
	public static final String EASIBEACON_IDPREFIX = "easiBeacon_";
	
	public static final int SEARCH_STARTED = 1;
	public static final int SEARCH_END_EMPTY = 2;
	public static final int SEARCH_END_SUCCESS = 3;
	
	private BluetoothAdapter _bluetoothAdapter;
	private static IBeaconProtocol _ibp = null;
	private IBeaconListener _listener;
	private boolean _scanning;

	/**
	 * Optional scan filter set by setScanUUID; null accepts advertisements with any UUID.
	 */
	private byte[] _uuid = null;
	public static final int UUID_LEN = 16;

	public static final byte[] ADV_PREFIX = new byte[] { (byte) 0x02, (byte) 0x01,
			(byte) 0x06, (byte) 0x1A, (byte) 0xFF, (byte) 0x4C, (byte) 0x00,
			(byte) 0x02, (byte) 0x15 };

	public static int SCANNING_PERIOD = 1000;

	private RegionBeacon _currentRegion;

	private IBeacon _previousNearestIBeacon = null;
	/**
	 * Beacons heard since the current scan started, kept sorted by proximity with the nearest at
	 * index 0; cleared at each scan start.
	 */
	private ArrayList<IBeacon> _arrOrderedIBeacons = new ArrayList<IBeacon>();

	/**
	 * Rebuilt on every getIBeaconNotification call, with one entry per run of equal UUIDs.
	 */
	private ArrayList<RegionBeacon> _listRegions = new ArrayList<RegionBeacon>();

	/**
	 * Constructor
	 */
	private IBeaconProtocol() {
		super();

	}

	/**
	 * Singleton
	 * 
	 * @param ctx
	 *            context
	 * @return obj instance
	 */
	public static IBeaconProtocol getInstance(Context ctx){
		boolean bleEnabled;
		
		// Only the first call creates the instance and checks Bluetooth; if that check fails it
		// returns null but keeps the instance, so later calls return it without checking again.
		if (_ibp == null) {
			_ibp = new IBeaconProtocol();

			bleEnabled = initializeBluetoothAdapter(ctx);

			if (!bleEnabled){
				return null;				
			}
		}
		return _ibp;
	}
	
	/**
	 * Return registered listener
	 * @return listener
	 */
	public IBeaconListener getListener()
	{
		return this._listener;		
	}
	
	/**
	 * Set listener
	 * @param listener
	 */
	public void setListener(IBeaconListener listener)
	{
		this._listener = listener;
	}
	
	/**
	 * Returns the live list, not a copy. The scan callback adds to it, nearest first.
	 */
	public ArrayList<IBeacon> getIBeaconsByProximity(){
		return _arrOrderedIBeacons;
	}
	
	/**
	 * Aggregate IBeacon detected in more region accordin to the proximity
	 * @return 
	 */
	public IBeacon getIBeaconNotification(){
		IBeacon nearestIBeacon = null;
		try{
			// Works in three passes: runs of equal UUID after sorting become RegionBeacon entries,
			// one region is picked, and its nearest beacon not in the removed list is returned.
			this._listRegions.clear();
			// A copy is sorted by UUID, so the shared list keeps its distance order.
			ArrayList<IBeacon> orderedIBeacons = new ArrayList<IBeacon>(this._arrOrderedIBeacons);
			Collections.sort(orderedIBeacons, new IBeaconRegionComparator());
			
			// An empty uuid marks that no run has started yet, so the first beacon opens the first
			// run.
			String uuid = "";
			RegionBeacon region = new RegionBeacon();
			double media = 0;
			ArrayList<IBeacon> regionBeaconList = new ArrayList<IBeacon>();
			
			nearestIBeacon = new IBeacon();
			double nearestDistance = -1;
			
			
			for(IBeacon beacon : orderedIBeacons){
				if(beacon.getUuidHexString().equals(uuid) || uuid.equals("")){
					uuid = beacon.getUuidHexString();
					media += beacon.getProximity(); 
					// A nearestDistance of -1 means unset, so the first beacon of a run always
					// becomes its nearest.
					if(beacon.getProximity() < nearestDistance || nearestDistance == -1){
						nearestDistance = beacon.getProximity();
						nearestIBeacon = beacon;
					}
					regionBeaconList.add(beacon);
				}else{
					// A new UUID closes the current run by storing its mean proximity, nearest
					// beacon and list, then opens a region for the new beacon.
					region.media = media / regionBeaconList.size();
					region.nearestBeacon = nearestIBeacon;
					region.listBeacons = regionBeaconList;
					this._listRegions.add((RegionBeacon)region);
					
					uuid = beacon.getUuidHexString();
					region = new RegionBeacon(beacon.getUuidHexString());
					media = beacon.getProximity();
					regionBeaconList = new ArrayList<IBeacon>();
					regionBeaconList.add(beacon);
					region.media = media / regionBeaconList.size();
					region.listBeacons = regionBeaconList;
					
					// The new region's nearestBeacon is assigned when it is closed, either at the
					// next UUID change or after the loop.
					nearestIBeacon = beacon;
					nearestDistance = beacon.getProximity();
				}
				
			}
			
			// Closes the last run. With no beacons at all, this adds a region with an empty list
			// and a NaN mean from 0.0/0, so the final loop finds nothing and null is returned.
			region.media = media / regionBeaconList.size();
			region.nearestBeacon = nearestIBeacon;
			region.listBeacons = regionBeaconList;
			this._listRegions.add((RegionBeacon)region);
				
			double nearestRegion = -1;
			region = new RegionBeacon();
			for(RegionBeacon rb : this._listRegions){
				// The first region is taken unconditionally; a later one replaces it only if both
				// its mean and its nearest beacon's proximity are smaller. Example: with the
				// current region at mean 2.0 and nearest 1.0, a region at mean 1.5 and nearest 0.8
				// replaces it, and one at mean 1.5 and nearest 1.2 does not.
				if((rb.media < nearestRegion && rb.nearestBeacon.getProximity() < region.nearestBeacon.getProximity()) || nearestRegion == -1){
					nearestRegion = rb.media;
					region = rb;
				}
			}
			
			// Sorting nearest first makes the first beacon not in the application's removed list
			// the closest one still eligible; if every beacon is removed, null is returned.
			Collections.sort(region.listBeacons, new IBeaconProximityComparator());
			int i = 0;
			for(IBeacon beacon : region.listBeacons){
				if(!OrtoBotanicoApplication._arrRemovedIBeacons.contains(beacon)){
					return region.listBeacons.get(i);
				}
				i++;
			}
		}
		catch(Exception e){
			// Any exception thrown during grouping or selection also yields null.
			return null;
		}
		//we return null if there are no ibeacon or there is no nearest ibeacon 
		return null;
		
	}

	/**
	 * Reset land acquisition and evaluation parameters
	 */
	public void reset()
	{		
		// Clearing this makes notifyListener treat the next nearest beacon as a fresh enterRegion.
		_previousNearestIBeacon=null;
	}
	
	/**
	 * Says if the mechanism is actually scanning for IBeacons
	 * @return <code>true</code> if it is scanning
	 */
	public boolean isScanning() {
		return this._scanning;
	}
	
	/**
	 * Requires the shared instance to exist already, because it stores the adapter on _ibp.
	 * Returns true only when the device has an adapter and that adapter is enabled.
	 */
	public static boolean initializeBluetoothAdapter(Context ctx) {		
		BluetoothManager bluetoothManager
	    	= (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
		
		_ibp._bluetoothAdapter = bluetoothManager.getAdapter();

		return (_ibp._bluetoothAdapter != null && _ibp._bluetoothAdapter.isEnabled());
    }
	
	/**
	 * Turns changes of the nearest beacon at index 0 into listener events. None to some fires
	 * enterRegion; one beacon to a different one fires exitRegion then enterRegion; some to none
	 * fires exitRegion; an unchanged nearest fires nothing.
	 */
	private void notifyListener() {			
		IBeacon nearestIBeacon = null;
		
		if (this._arrOrderedIBeacons.size() > 0) {
			nearestIBeacon = this._arrOrderedIBeacons.get(0);
		}

		if (this._previousNearestIBeacon == null && nearestIBeacon != null) {
			this._listener.enterRegion(nearestIBeacon);			
			this._previousNearestIBeacon = nearestIBeacon;
		} else if (this._previousNearestIBeacon != null && nearestIBeacon != null && this._previousNearestIBeacon.equals(nearestIBeacon)) {
			this._previousNearestIBeacon = nearestIBeacon;
		} else if (this._previousNearestIBeacon != null && nearestIBeacon != null && !this._previousNearestIBeacon.equals(nearestIBeacon)) {
			this._listener.exitRegion(this._previousNearestIBeacon);
			this._listener.enterRegion(nearestIBeacon);
			this._previousNearestIBeacon = nearestIBeacon;
		} else if (this._previousNearestIBeacon != null && nearestIBeacon == null) {
			this._listener.exitRegion(this._previousNearestIBeacon);
			this._previousNearestIBeacon = null;
		}
	}
	
	/**
	 * Return the remote device with the given mac address
	 * @param macAddress
	 */
	public BluetoothDevice getDevice(String macAddress)
	{
		return this._bluetoothAdapter.getRemoteDevice(macAddress);
	}
	
	public void setScanUUID(byte[] uuid) {
		this._uuid = uuid;
	}
	
	/**
	 * Start or stop scanning
	 * @param start <code>true</code> start scanning otherwise stop it
	 */
	public void scanIBeacons(boolean start) {				
		
		// Requires a listener, since both branches call it. Stopping always reports
		// SEARCH_END_SUCCESS, whether or not any beacon was collected, and that event drives
		// IBeaconService's notification logic.
		if (start) {
			this._scanning = true;
			// Clearing before the scan starts means each scan ranks only the beacons heard during
			// that scan.
			this._arrOrderedIBeacons.clear();
			this._bluetoothAdapter.startLeScan(mLeScanCallback);
			this._listener.searchState(SEARCH_STARTED);			
		} else {
			this._scanning = false;			
			this._bluetoothAdapter.stopLeScan(mLeScanCallback);
			this._listener.searchState(SEARCH_END_SUCCESS);
		}
	}

	// Device scan callback.
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
			
			// Records that are not iBeacons, and iBeacons rejected by the scan UUID filter, parse
			// to null and are dropped.
			IBeacon bd = parseAdvertisementData(scanRecord);
			
			
			if (bd == null) return;
			
			bd.setMacAddress(device.getAddress());
			
			if(device.getName()!=null && device.getName().startsWith(EASIBEACON_IDPREFIX))
			{
				bd.setEasiBeacon(true);			
			}else{
				bd.setEasiBeacon(false);
			}
			
			Log.i(Utils.LOG_TAG, device.getName() + " " + device.getAddress() + " " + bd.getPowerValue() + " " + rssi + " " + bd.getMajor() + " " + bd.getMinor());
			
			// Distance is estimated from the advertised calibrated power and the received signal
			// strength; see calculateDistance.
			bd.setProximity(calculateDistance(bd.getPowerValue(), (double) rssi));
			
			Log.i("BEACON UDID", bd.getUuidHexString());
			
			
			// A beacon equal to one already held is not added again, so its proximity stays at the
			// value from its first sighting in this scan. Beacons missing from the application's
			// available list are ignored. Re-sorting after each add keeps the nearest at index 0.
			if(!_arrOrderedIBeacons.contains(bd) && (OrtoBotanicoApplication.listAvailableBeacons.contains(new IBeaconOrto(bd)))){
				_arrOrderedIBeacons.add(bd);
				Collections.sort(_arrOrderedIBeacons, new IBeaconProximityComparator());
				IBeaconProtocol.this._listener.beaconFound(bd);
			}
			
		}
	};
	
	/**
	 * Returns null unless the record starts with the 9-byte ADV_PREFIX. After the prefix come 16
	 * UUID bytes at offsets 9 to 24, major at 25 to 26, minor at 27 to 28 and the power byte at
	 * 29.
	 */
	private IBeacon parseAdvertisementData(byte[] advertisedData) {
		IBeacon iBeacon = null;
		
		byte[] prefix = Arrays.copyOfRange(advertisedData, 0, ADV_PREFIX.length);

		// check the iBeacon advertisement prefix
		if (Arrays.equals(ADV_PREFIX, prefix)) {
			int idx = ADV_PREFIX.length;

			byte[] uuid = Arrays.copyOfRange(advertisedData, idx, idx
					+ UUID_LEN);
			
			if(this._uuid!=null && !Arrays.equals(this._uuid, uuid)){
				return iBeacon;
			}
			
			idx += UUID_LEN;

			iBeacon = new IBeacon();

			iBeacon.setUuid(uuid);

			// Major and minor are big-endian 16-bit values, and the masks drop the sign extension
			// of Java's signed bytes. Example: bytes 0x01, 0x2C give (0x01 << 8) | 0x2C = 300, and
			// 0xFF, 0xFF give 65535 rather than -1.
			int major = (advertisedData[idx] << 8) & 0xFF00;
			iBeacon.setMajor(major | (advertisedData[idx + 1] & 0xFF));

			int minor = ((advertisedData[idx + 2] << 8)) & 0xFF00;
			iBeacon.setMinor(minor | (advertisedData[idx + 3] & 0xFF));

			// Stored as the signed byte value, so a power byte 0xC5 becomes -59.
			iBeacon.setPowerValue(advertisedData[idx + 4]);
		}
		return iBeacon;
	}

	private double calculateDistance(int txPower, double rssi) {
		// A -1 result sorts ahead of every positive distance in IBeaconProximityComparator.
		if (rssi == 0) {
			return -1.0; // if we cannot determine distance, return -1.
		}
		
		// Both values are normally negative, so a weaker signal gives a larger ratio and a larger
		// distance. Example with txPower -59: rssi -59 gives ratio 1.0 and 0.89976 × 1 + 0.111 ≈
		// 1.01; rssi -30 gives ratio about 0.51 and 0.51^10 ≈ 0.0012.
		double ratio = rssi * 1.0 / txPower;
		if (ratio < 1.0) {
			return Math.pow(ratio, 10);
		} else {
			double accuracy = (0.89976) * Math.pow(ratio, 7.7095) + 0.111;
			return accuracy;
		}
	}
	
	/**
	 * Requires setScanUUID first. Two hex digits per byte, so byte 0x0A becomes "0A".
	 */
	public String getUuidHexString() {
		String uuid = "";
		for(int i=0; i<_uuid.length; i++){
			uuid+=String.format("%02X", _uuid[i]);
		}
		return uuid;
	}
	
	/**
	 * Orders beacons by UUID hex string so that equal UUIDs end up adjacent for grouping; a
	 * comparison that throws counts as equal.
	 */
	private class IBeaconRegionComparator implements Comparator<IBeacon> {

		@Override
		public int compare(IBeacon arg0, IBeacon arg1) {
			
			try {
				return arg0.getUuidHexString().compareTo(arg1.getUuidHexString());
			} catch (Exception e) {
				return 0;	
			}
			
			
			
		}
	}
	
	/**
	 * Orders by ascending proximity, so the smallest estimated distance comes first.
	 */
	private class IBeaconProximityComparator implements Comparator<IBeacon> {

		@Override
		public int compare(IBeacon arg0, IBeacon arg1) {

			if (arg0.getProximity() > arg1.getProximity())
				return 1;			
			else if (arg0.getProximity() == arg1.getProximity())
				return 0;
			else 
				return -1;
			
		}
		
	}
}
