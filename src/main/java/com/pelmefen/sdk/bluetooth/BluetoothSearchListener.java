package com.pelmefen.sdk.bluetooth;

/**
 * 蓝牙搜索监听器接口
 */
public interface BluetoothSearchListener
{
	/**
	 * 搜索到设备后的回调处理
	 * 
	 * @param item 当前搜索到的BluetoothItem对象引用
	 */
	public void onBluetoothFound(BluetoothItem item);
}
