/*
 * Rebuilds a BluetoothItem from a Parcel by reading device, type code, RSSI, name and address in
 * that order, which has to match the order the item was written in.
 */
package com.pelmefen.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

final class BluetoothItemCreator implements Parcelable.Creator<BluetoothItem> {

	@Override
	public BluetoothItem createFromParcel(Parcel in) {
		BluetoothItem item = new BluetoothItem();
		item.setDevice(in.readParcelable(BluetoothDevice.class.getClassLoader()));
		item.setDeviceType(BluetoothType.valueOf(in.readInt()));
		item.setRssi(in.readInt());
		item.setName(in.readString());
		item.setAddress(in.readString());
		return item;
	}

	@Override
	public BluetoothItem[] newArray(int size) {
		return new BluetoothItem[size];
	}

}
