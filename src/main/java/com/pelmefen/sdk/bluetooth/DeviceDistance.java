/*
 * Reader sensing distance as a value from 0 to 15, with named presets spaced three apart from 0x00
 * to 0x0F.
 */
package com.pelmefen.sdk.bluetooth;

/**
 * Reader距离定义
 */
public class DeviceDistance
{
	/**
	 * 无限定
	 */
	public static final DeviceDistance Unlimited = new DeviceDistance(0x00);
	/**
	 * 最近
	 */
	public static final DeviceDistance Nearest = new DeviceDistance(0x03);
	/**
	 * 较近
	 */
	public static final DeviceDistance Near = new DeviceDistance(0x06);
	/**
	 * 中等
	 */
	public static final DeviceDistance Medium = new DeviceDistance(0x09);
	/**
	 * 较远
	 */
	public static final DeviceDistance Far = new DeviceDistance(0x0C);
	/**
	 * 最远
	 */
	public static final DeviceDistance Farthest = new DeviceDistance(0x0F);

	private int value = 0;

	public DeviceDistance(int value)
	{
		// Values outside 0 to 15, such as 16 or -1, leave the value at 0, the same as Unlimited.
		if (value >= 0x00 && value <= 0x0F)
			this.value = value;
	}

	/**
	 * 获取整数值
	 * 
	 * @return 距离值
	 */
	public int getValue()
	{
		return value;
	}
}
