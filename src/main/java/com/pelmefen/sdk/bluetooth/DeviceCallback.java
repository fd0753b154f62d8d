package com.pelmefen.sdk.bluetooth;

import java.util.Calendar;

/**
 * 定义设备主机的回调处理接口
 * 
 */
public abstract class DeviceCallback
{
	/**
	 * 连接成功后的回调
	 */
	public void onConnectSuccess()
	{
	}

	/**
	 * 连接失败的回调
	 * 
	 * @param errorCode
	 *            错误代码
	 */
	public void onConnectFail(int errorCode)
	{
	}

	/**
	 * 校验通过或不通过后的回调
	 * 
	 * @param status
	 *            校验的状态
	 */
	public void onVerify(boolean status)
	{
	}

	/**
	 * 获取硬件时间的回调处理
	 * 
	 * @param calendar
	 *            返回的日历对象
	 */
	public void onGetTime(Calendar calendar)
	{
	}

	/**
	 * 获取硬件时间的回调处理
	 * 
	 * @param year 年
	 * @param month 月
	 * @param day 日
	 * @param hour 时
	 * @param minute 分
	 * @param second 秒
	 */
	@Deprecated
	public void onGetTime(int year, int month, int day, int hour, int minute, int second)
	{
	}

	/**
	 * 获取硬件当前版本的回调处理
	 * 
	 * @param version
	 *            硬件版本代码
	 */
	public void onGetVersion(byte version)
	{
	}

	/**
	 * 读取当前蓝牙模块的RSSI的回调
	 * 
	 * @param rssi 信号强度值
	 */
	public void onReadRssi(int rssi)
	{
	}
	
	/**
	 * 接收到设备参数的回调处理
	 * 
	 * @param type
	 *            Reader类型定义
	 */
	public void onReceiveParams(String deviceName, boolean canConnect, DeviceType type)
	{
	}

	/**
	 * 发送设置设备时间的回调处理
	 */
	public void onSetTime()
	{
	}

	/**
	 * 发生错误后的回调处理
	 * 
	 * @param buffer
	 *            返回的数据内容
	 */
	public void onError(byte[] buffer)
	{
	}
}
