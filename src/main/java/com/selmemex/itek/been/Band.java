package com.selmemex.itek.been;

/**
 * A band: its advertised name and address, the signal strength of its latest scan result, and
 * the row id of TABLE_DEVICE once it is stored.
 */
public class Band {
	private String name;
	private String address;
	private int rssi;
	private int deviceID;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public int getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(int deviceID) {
		this.deviceID = deviceID;
	}
}
