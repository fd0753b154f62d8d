package com.pelmefen.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 蓝牙搜索到的设备对象
 * 
 */
public class BluetoothItem implements Parcelable
{
	/**
	 * 定义Parcelable对象的Creator对象
	 */
	public static final Parcelable.Creator<BluetoothItem> CREATOR = new BluetoothItemCreator();
	/**
	 * 蓝牙设备的物理地址 (MAC)
	 */
	private String address;
	/**
	 * 实际的蓝牙设备对象
	 */
	private BluetoothDevice device;
	/**
	 * 蓝牙设备对象的类型 , BLE 或者SPP
	 */
	private BluetoothType deviceType;
	/**
	 * 蓝牙设备的名称
	 */
	private String name;
	/**
	 * 信号强度
	 */
	private int rssi;

	private DeviceDistance distance = DeviceDistance.Unlimited;

	/**
	 * 构造函数
	 */
	public BluetoothItem()
	{
	}

	/**
	 * 重载构造函数
	 * 
	 * @param name
	 *            设备名称
	 * @param address
	 *            设备地址
	 * @param rssi
	 *            信号强度
	 * @param type
	 *            设备类型
	 */
	public BluetoothItem(String name, String address, int rssi, BluetoothType type)
	{
		this.name = name;
		this.address = address;
		this.rssi = rssi;
		this.deviceType = type;

		parseDistance(name);
	}

	private void parseDistance(String name)
	{
		if (name != null && name.indexOf("work") == 1)
		{
			if (name.length() > 5)
			{
				try
				{
					distance = new DeviceDistance(Integer.parseInt(name.substring(5, 6), 16));
				}
				catch (Exception ex)
				{

				}
			}
		}
	}

	/**
	 * parcelable函数
	 */
	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * 蓝牙地址
	 * 
	 * @return address
	 */
	public String getAddress()
	{
		return address;
	}

	/**
	 * 获取蓝牙实际的设备对象
	 * 
	 * @return BluetoothDevice 对象
	 */
	public BluetoothDevice getDevice()
	{
		return device;
	}

	/**
	 * 获取设备类型
	 * 
	 * @return BluetoothType 值
	 */
	public BluetoothType getDeviceType()
	{
		return deviceType;
	}
	
	public DeviceDistance getDistance()
	{
		return distance;
	}

	/**
	 * 获取蓝牙名称
	 * 
	 * @return String 当前蓝牙设备的名称
	 */
	public String getName()
	{
		return this.name;
	}

	/**
	 * 获取信号强度
	 * 
	 * @return 整数值，代表设备信号强度
	 */
	public int getRssi()
	{
		return this.rssi;
	}

	/**
	 * 设置蓝牙设备的物理地址 (MAC)
	 * 
	 * @param address
	 *            MAC地址
	 */
	public void setAddress(String address)
	{
		this.address = address;
	}

	/**
	 * 设置实际的蓝牙设备对象
	 * 
	 * @param device
	 *            Android系统提供的 Bluetooth
	 */
	public void setDevice(BluetoothDevice device)
	{
		this.device = device;
	}

	/**
	 * 设置蓝牙设备对象的类型 , BLE 或者SPP
	 * 
	 * @param deviceType
	 *            BluetoothType类型
	 */
	public void setDeviceType(BluetoothType deviceType)
	{
		this.deviceType = deviceType;
	}

	/**
	 * 设置蓝牙设备名称
	 * 
	 * @param name
	 *            自定义的名称字符串
	 */
	public void setName(String name)
	{
		this.name = name;
		
		parseDistance(name);
	}

	/**
	 * 设置信号强度
	 * 
	 * @param rssi
	 *            整数值
	 */
	public void setRssi(int rssi)
	{
		this.rssi = rssi;
	}

	/**
	 * 转换对象为字符串的方法
	 */
	@Override
	public String toString()
	{
		return name;
	}

	/**
	 * parcelable函数
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeParcelable(device, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		dest.writeInt(deviceType.getValue());
		dest.writeInt(rssi);
		dest.writeString(name);
		dest.writeString(address);
	}
}
