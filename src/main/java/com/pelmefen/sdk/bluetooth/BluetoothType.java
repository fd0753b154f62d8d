/*
 * Device kinds with integer codes, written out when an item goes into a Parcel.
 */
package com.pelmefen.sdk.bluetooth;

/**
 * 蓝牙的设备类型定义
 * 
 */
public enum BluetoothType
{
	/**
	 * BLE类型
	 */
	BLE(0),
	/**
	 * SPP类型
	 */
	SPP(1);

	/**
	 * Any code other than 0, such as 7, maps to SPP.
	 */
	public static BluetoothType valueOf(int value)
	{
		switch (value)
		{
			case 0:
				return BLE;
			case 1:
				return SPP;
		}

		return SPP;
	}

	private int value = 0;

	private BluetoothType(int value)
	{
		this.value = value;
	}

	/**
	 * 获取枚举项的整数值
	 * 
	 * @return 枚举项对应的整数值
	 */
	public int getValue()
	{
		return value;
	}
}
