package com.pelmefen.sdk.bluetooth;

/**
 * 设备类型定义
 * 
 */
public class DeviceType
{
	/**
	 * 定义门禁主机
	 */
	public static final DeviceType Controller = new DeviceType(0x00);
	/**
	 * 定义读卡器-26位卡号输出
	 */
	public static final DeviceType Reader_WG26 = new DeviceType(0x01);
	/**
	 * 定义读卡器-34位卡号输出
	 */
	public static final DeviceType Reader_WG34 = new DeviceType(0x02);
	/**
	 * 当前设备类型的整数值
	 */
	private int value = 0;

	/**
	 * 自定义构造函数
	 * 
	 * @param value 设备类型代码 (参考ReaderHelper子类声明的静态类型和控制器的返回结果定义)
	 */
	public DeviceType(int value)
	{
		if (value >= 0 && value <= 2)
			this.value = value;
	}

	/**
	 * 获取当前设备类型代码的整数值
	 * 
	 * @return 设备类型代码
	 */
	public int getValue()
	{
		return value;
	}
}
