package com.pelmefen.sdk.bluetooth;

/**
 * TEA编码解码类
 * 
 */
public class Tea
{
	private static Tea instance = null;

	static {
		System.loadLibrary("Tea");

		instance = new Tea();
	}

	/**
	 * 私有构造函数
	 */
	private Tea()
	{
	}

	/**
	 * Tea解码
	 * 
	 * @param val
	 *            需要解码的数据
	 * @param key
	 *            解码key
	 * @return 解码结果
	 */
	public native byte[] decode(byte[] val, byte[] key);

	/**
	 * Tea编码
	 * 
	 * @param val
	 *            需要编码的数据
	 * @param key
	 *            编码key
	 * @return 编码结果
	 */
	public native byte[] encode(byte[] val, byte[] key);

	/**
	 * 获取Tea模块的唯一对象
	 * 
	 * @return Tea对象引用
	 */
	public static Tea getInstance()
	{
		return instance;
	}
}
