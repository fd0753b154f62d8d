package com.pelmefen.sdk.bluetooth;

/**
 * 门禁Reader回调处理类
 * 
 */
public abstract class ReaderCallback extends DeviceCallback
{
	/**
	 * 发送Reader绑定控制指令的回复
	 * 
	 * @param state
	 *            返回结果
	 */
	public void onBind(int state)
	{
	}

	/**
	 * 启用Reader读卡刷新的回复
	 * 
	 * @param status
	 *            返回状态
	 */
	public void onEnableBrushCard(boolean status)
	{
	}

	/**
	 * 获取Reader绑定状态的回复
	 * 
	 * @param bind
	 *            绑定状态
	 */
	public void onGetBind(boolean bind)
	{
	}

	/**
	 * 开门时返回结果
	 * 
	 * @param type
	 *            保留-未使用
	 */
	public void onOpenDoor(int type)
	{
	}

	/**
	 * 控制Reader向门禁打开出入权限的回复
	 * 
	 * @param state
	 *            控制成功或失败
	 * @param reserved
	 *            保留
	 * @param cardNumber
	 *            卡号
	 * @param entryTime
	 *            刷卡时间
	 */
	@Deprecated
	public void onOpenDoor(int state, int reserved, long cardNumber, long entryTime)
	{
	}

	/**
	 * 接收到Reader读到的卡
	 * 
	 * @param cardNumber
	 *            卡号
	 */
	public void onReceiveCard(long cardNumber)
	{
	}

	/**
	 * 设置Reader配置的返回
	 * 
	 * @param status
	 *            设置结果
	 */
	public void onSetConfig(boolean status)
	{
	}

	/**
	 * 发送Reader解绑控制指令的回复
	 * 
	 * @param state
	 *            返回结果
	 */
	public void onUnbind(int state)
	{
	}
}
