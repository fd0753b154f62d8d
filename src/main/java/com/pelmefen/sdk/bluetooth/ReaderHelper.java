package com.pelmefen.sdk.bluetooth;

import android.content.Context;

import java.util.Random;

/**
 * 门禁Reader蓝牙帮助类
 * 
 */
public class ReaderHelper extends BluetoothSession<ReaderCallback>
{
	DeviceType deviceType = DeviceType.Reader_WG26;

	public ReaderHelper(Context context, BluetoothItem item, ReaderCallback callback)
	{
		super(context, item, callback);
	}

	public ReaderHelper(Context context, BluetoothItem item, String password, EncryptType encryptType,
			ReaderCallback callback)
	{
		super(context, item, password, encryptType, callback);
	}

	/**
	 * 重写创建监听器方法
	 * 
	 * @param autoVerify 连接后是否自动校验密钥
	 * @return 当前的SDK创建的BluetoothVerifier对象
	 */
	@Override
	protected BluetoothVerifier createListener(boolean autoVerify)
	{
		return new ReaderSession(this, getCommands(), getLink(), autoVerify);
	}

	/**
	 * 发送绑定Reader到控制器的指令
	 * 
	 * @param distance
	 *            感应距离
	 * @param type
	 *            设备类型
	 * @param maxCardCount
	 *            允许最大登记的卡数量 @param 0：标准模式允许128张卡
	 *            1：扩展模式允许1024张卡
	 * @param deviceNumber
	 *            设备编号
	 */
	public void bind(DeviceDistance distance, DeviceType type, int maxCardCount, String deviceNumber)
	{
		int rand = new Random().nextInt();
		byte[] cmd = getCommands().bindCommand(distance.getValue(), type.getValue(), rand, maxCardCount,
				deviceNumber);

		getLink().sendData(cmd);
	}

	/**
	 * 发送绑定Reader到控制器的指令
	 * 
	 * @param distance
	 *            感应距离
	 * @param type
	 *            设备类型
	 * @param deviceNumber
	 *            设备编号
	 */
	@Deprecated
	public void bind(DeviceDistance distance, DeviceType type, String deviceNumber)
	{
		int rand = new Random().nextInt();
		byte[] cmd = getCommands().bindCommand(distance.getValue(), type.getValue(), rand, 8,
				deviceNumber);

		getLink().sendData(cmd);
	}

	/**
	 * 发送启用Reader读卡刷新指令
	 * 
	 * @param enable
	 *            启用或关闭
	 */
	public void enableBrushCard(boolean enable)
	{
		getLink().sendData(getCommands().enableBrushCardCommand(enable));
	}

	/**
	 * 发送获取Reader绑定状态的指令
	 */
	public void getBind()
	{
		getLink().sendData(getCommands().getBindCommand());
	}

	/**
	 * 控制Reader向门禁打开出入权限
	 * 
	 * @param open 是否打开
	 * @param cardNumber
	 *            卡号
	 */
	public void openDoor(boolean open, String cardNumber)
	{
		if (cardNumber.indexOf("-") != -1)
		{
			cardNumber = cardNumber.substring(cardNumber.indexOf("-") + 1);
		}
		long cardNum = Long.parseLong(cardNumber);

		String cnHex = String.format("%08X", cardNum);
		String doorHex = String.format("%04X", Integer.parseInt("0000"));
		String cn = "";
		String dr = "";
		// Reverse the byte order of both hex strings
		for (int i : new int[] { 8, 6, 4, 2 })
		{
			cn += cnHex.substring(i - 2, i);
		}

		for (int i : new int[] { 4, 2 })
		{
			dr += doorHex.substring(i - 2, i);
		}

		byte[] cmd = getCommands().openDoorCommand(open, cn, dr);
		getLink().sendData(cmd);
	}

	/**
	 * 发送设置Reader参数的指令
	 * 
	 * @param enableThief 启用防撬功能
	 */
	@Deprecated 
	public void setConfig(boolean enableThief)
	{
		setConfig(enableThief, 0x06);
	}
	/**
	 * 发送设置Reader参数的指令
	 * 
	 * @param enableThief 启用防撬功能
	 * @param flags flags参数对应启用门禁板的数据权限控制点，值可通过或得到：
	 * 0x01启用第一个权限控制点sector0
	 * 0x02启用第二个权限控制点sector1
	 * 0x04启用第三个权限控制点sector2
	 * 0x08启用第四个权限控制点sector3
	 * 例如：0x01+0x04 表示启用第一个第三个两个权限控制点
	 */
	public void setConfig(boolean enableThief, int flags)
	{
		byte[] cmd = getCommands().writeParamCommand((byte) (enableThief ? 1 : 0), (byte) flags);
		getLink().sendData(cmd);
	}

	/**
	 * 发送解绑当前已经设置的Reader的指令
	 * 
	 * @param type
	 *            设备类型
	 * @param deviceNumber
	 *            设备编号
	 */
	public void unbind(DeviceType type, String deviceNumber)
	{
		int rand = new Random().nextInt();
		byte[] cmd = getCommands().unbindCommand(type.getValue(), rand, deviceNumber);

		getLink().sendData(cmd);
	}
}
