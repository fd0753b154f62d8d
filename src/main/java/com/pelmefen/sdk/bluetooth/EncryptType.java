package com.pelmefen.sdk.bluetooth;

/**
 * 加密类型定义
 * 
 */
public enum EncryptType
{
	/**
	 * AES加密
	 */
	AES(0),
	/**
	 * TEA加密
	 */
	TEA(1);

	/**
	 * 从代码值获取加密类型
	 * 
	 * @param value 代码值 0 or 1
	 * @return EncryptType.AES 或 EncryptType.TEA
	 */
	public static EncryptType valueOf(int value)
	{
		switch (value)
		{
			case 0:
				return AES;
			case 1:
				return TEA;
		}

		return TEA;
	}

	/**
	 * 当前加密类型整数值
	 */
	private int value = 0;

	/**
	 * 构造函数
	 * 
	 * @param value 代码值
	 */
	private EncryptType(int value)
	{
		this.value = value;
	}

	/**
	 * 获取当前加密类型代码值
	 * 
	 * @return 0 or 1
	 */
	public int getValue()
	{
		return value;
	}
}
