/*
 * Holds a device name and its service UUID list together with a BluetoothHelper reference.
 */
package com.pelmefen.sdk.bluetooth;

import java.util.List;
import java.util.UUID;

class DeviceInfo {
	final BluetoothHelper helper;
	
	private String name;
	private List<UUID> uuids;
	public DeviceInfo(BluetoothHelper helper, List uuids, String name) {
		this.helper = helper;
		this.uuids = uuids;
		this.name = name;
	}
	
	public String getName() {
		return name;
	}

	public List<UUID> getUuids() {
		return uuids;
	}
}
