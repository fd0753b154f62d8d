package com.pelmefen.sdk.bluetooth;

import java.util.Calendar;

/**
 * 蓝牙设备监听器
 */
public abstract class BluetoothListener {

	// =============================================
	//						基本
	// =============================================

	/**
	 * 当连接成功或失败时调用
	 * @param isConnect 是否连接成功
	 */
	public void onConnectStateChanged(boolean isConnect) {

	}

	/**
	 * 当获取到设备蓝牙信号强度时调用
	 * @param rssi 信号强度
	 */
	public void onReadRssi(int rssi) {

	}

	/**
	 * 当接收到设备返回指令错误时调用
	 * @param bytResponse 返回的指令
	 */
	public void onError(byte[] bytResponse) {

	}

	/**
	 * 当接收到设备数据时调用
	 *
	 * @param bytRecv 接收到的数据包
	 */
	@Deprecated
	public void onDataReceived(byte[] bytRecv) {

	}

	/**
	 * 当获取设备时间时调用
	 *
	 * @param nYear   年
	 * @param nMonth  月
	 * @param nDays   日
	 * @param nHour   时
	 * @param nMinute 分
	 * @param nSecond 秒
	 */
	@Deprecated
	public void onGetTimeResponse(int nYear, int nMonth, int nDays, int nHour, int nMinute, int nSecond) {

	}

	/**
	 * 当获取设备时间时调用
	 *
	 * @param calendar 设备时间
	 */
	public void onGetTimeResponse(Calendar calendar) {

	}

	/**
	 * 当设置设备时间时调用
	 */
	public void onSetTimeResponse() {

	}

	// =============================================
	//						绑定
	// =============================================

	/**
	 * 当绑定设备时调用
	 *
	 * @param bytStatus 绑定状态
	 */
	public void onBindResponse(int bytStatus) {

	}

	/**
	 * 当解绑设备时调用
	 *
	 * @param bytStatus 解绑状态
	 */
	public void onUnbindResponse(int bytStatus) {

	}

	/**
	 * 当查询设备是否绑定时调用
	 *
	 * @param isBound 是否绑定
	 */
	public void onGetBindStateResponse(boolean isBound) {

	}

	/**
	 * 当写蓝牙标识后调用
	 * @param sBluetoothId 当前蓝牙标识
	 */
	public void onWriteSerialResponse(String sBluetoothId) {

	}

	/**
	 * 当写密钥后调用
	 *
	 * @param bytStatus 写密钥状态
	 */
	public void onWriteKeyResponse(int bytStatus) {

	}

	// =============================================
	//						认证
	// =============================================

	/**
	 * 当校验设备密码或二维码后调用
	 *
	 * @param isSet 是否校验通过
	 */
	public void onVerifyResponse(boolean isSet) {

	}

	/**
	 * 当协商凭证时调用
	 * @param bytEncData 凭证数据
	 * @param sCredential 凭证信息
	 * @param nEncA 凭证标志字节的高 4 位
	 * @param nEncT 凭证标志字节的低 4 位
	 */
	public void onSendRandResponse(byte[] bytEncData, String sCredential, int nEncA, int nEncT) {
		
	}

	// =============================================
	//						记录
	// =============================================

	/**
	 * 当开门时调用
	 *
	 * @param nRecordCount 新增记录数
	 * @param nOpenTime 开门时间
	 * @param nBlueConnId 蓝牙唯一 id
	 * @param nUser 用户 id
	 */
	public void onOpenDoorResponse(int nRecordCount, int nOpenTime, long nBlueConnId, long nUser) {

	}

	/**
	 * 当获取记录总数时调用
	 *
	 * @param nTotal 记录总数
	 */
	public void onReadRecordCountResponse(int nTotal) {

	}

	/**
	 * 当读取设备记录时调用
	 *
	 * @param bytResponse 设备返回数据
	 */
	@Deprecated
	public void onReadRecordResponse(byte[] bytResponse) {

	}

	/**
	 * 当读取钥匙记录时调用
	 * @param nUserId 发送者 ID
	 * @param nCardId 钥匙 ID
	 * @param nVerifyWay 校验方式
	 * @param isSuccess 状态
	 */
	public void onReadRecordResponse(long nUserId, long nCardId, int nVerifyWay, boolean isSuccess) {

	}

	/**
	 * 当设置读取记录条数时调用
	 */
	public void onSetReadRecordCountResponse() {

	}

	/**
	 * 当获取设置读取记录条数时调用
	 * @param nTotal 记录总数
	 */
	public void onGetReadRecordCountResponse(int nTotal) {

	}

	/**
	 * 当接收到刷卡数据时调用
	 *
	 * @param sCardId 刷卡数据
	 */
	@Deprecated
	public void onReceiveCardResponse(String sCardId) {

	}

	/**
	 * 当接收到刷卡数据时调用
	 *
	 * @param nCardId 刷卡数据
	 */
	public void onReceiveCardResponse(long nCardId) {

	}

	/**
	 * 当接收到钥匙数据时调用
	 * @param nAddressVal 数据地址
	 */
	public void onReadAddResponse(long nAddressVal) {

	}

	/**
	 * 当接收到钥匙数据时调用
	 * @param nAddressVal 数据地址
	 */
	public void onReadDelResponse(long nAddressVal) {

	}

	/**
	 * 当删除文件时调用
	 */
	public void onDelFileResponse() {

	}

	// =============================================
	//						配置
	// =============================================

	/**
	 * 当配置设置设备时调用
	 * @param isSuccess 是否设置成功
	 */
	public void onSetConfigResponse(boolean isSuccess) {

	}

	/**
	 * 当添加新记录时调用
	 * @param isSuccess 是否添加成功
	 */
	public void onAddRecordResponse(boolean isSuccess) {

	}

	/**
	 * 当删除记录时调用
	 * @param isSuccess 是否删除成功
	 */
	public void onDelRecordResponse(boolean isSuccess) {

	}

	/**
	 * 当设置 wifi 名称时调用
	 */
	public void onSetWifiSSIDResponse() {

	}

	/**
	 * 当设置 wifi 密码时调用
	 */
	public void onSetWifiPasswordResponse() {

	}

	/**
	 * 当设置 MQTT 域名时调用
	 */
	public void onSetMqttDomainResponse() {

	}

	/**
	 * 当设置 MQTT 密码时调用
	 */
	public void onSetMqttPasswordResponse() {

	}

	/**
	 * 当设置云端刷脸地址时调用
	 */
	public void onSetFaceIdResponse() {

	}

	/**
	 * 当设置二维码服务时调用
	 */
	public void onSetQRCodeDomainResponse() {

	}

	/**
	 * 当设置是启用刷卡功能时调用
	 *
	 * @param isEnable 是否允许刷卡
	 */
	public void onEnableBrushCardResponse(boolean isEnable) {

	}

	/**
	 * 当查询设备版本号
	 *
	 * @param bytVersion 版本号
	 */
	public void onGetVersionResponse(byte bytVersion) {

	}

	// =============================================
	//						指纹
	// =============================================

	/**
	 * 当打开指纹机灯发出回调时调用
	 * @param nStatus 状态值
	 */
	public void onFPOpenLEDResponse(int nStatus) {

	}

	/**
	 * 当关闭指纹机灯发出回调时调用
	 * @param nStatus 状态值
	 */
	public void onFPCloseLEDResponse(int nStatus) {

	}

	/**
	 * 当录入指纹完毕发出回调时调用
	 * @param nStatus 状态值
	 */
	public void onFPRegisterResponse(int nStatus) {

	}

	/**
	 * 当设置指纹机工作模式发出回调时调用
	 * @param nStatus 状态值
	 */
	public void onFPSetModeResponse(int nStatus) {

	}

	/**
	 * 当指纹机重设发出回调时调用
	 * @param nStatus 状态值
	 */
	public void onFPResetResponse(int nStatus) {

	}

	/**
	 * 当查找指纹发出回调时调用
	 * @param nUserId 用户 id
	 * @param nScore 分数
	 */
	public void onFPFindResponse(int nUserId, int nScore) {

	}

	/**
	 * 当读取模板数量发出回调时调用
	 * @param nStatus 状态值
	 */
	public void onFPReadTempCountResponse(int nStatus) {

	}

	/**
	 * 当写入模板发出回调时调用
	 * @param nStatus 状态值
	 */
	public void onFPWriteTempResponse(int nStatus) {

	}

	/**
	 * 当读出的索引表发出回调时调用
	 * @param nStatus 状态值
	 */
	public void onFPReadIndexResponse(int nStatus) {

	}

	/**
	 * 当读取模板发出回调时调用
	 * @param nStatus 状态值
	 */
	public void onFPReadTempResponse(int nStatus) {

	}

	/**
	 * 当删除模板发出回调时调用
	 * @param nStatus 状态值
	 */
	public void onFPDeleteTempResponse(int nStatus) {

	}

	/**
	 * 当删除指纹机中的所有指纹模板发出回调时调用
	 * @param nStatus 状态值
	 */
	public void onFPDelAllTempResponse(int nStatus) {

	}

	/**
	 * 从指纹机中读出的特征文件发出回调时调用
	 * @param bytData 模板数据
	 * @param isSuccess 是否成功
	 */
	public void onFPReadTempResponse(byte[] bytData, boolean isSuccess) {

	}

	// =============================================
	//						X1000
	// =============================================

	/**
	 * 当 X1000 添加数据时调用
	 * @param isSuccess 是否成功
	 */
	public void onX1000AddData(boolean isSuccess) {

	}

	/**
	 * 当写入 X1000 人脸模板数据时调用
	 */
	public void onX1000WriteFaceTempData() {

	}

	/**
	 * 当 X1000 删除数据时调用
	 * @param isSuccess 是否成功
	 */
	public void onX1000DeleteData(boolean isSuccess) {

	}

	/**
	 * 当 X1000 清空数据时调用
	 * @param isSuccess 是否成功
	 */
	public void onX1000ClearData(boolean isSuccess) {

	}

	/**
	 * 当传输 X1000 读取记录时调用
	 * @param nUserId 用户 Id
	 * @param nCardId 卡号
	 * @param nVerifyType 验证方式
	 * @param isSuccess 是否成功
	 */
	public void onX1000ReadRecord(long nUserId, long nCardId, int nVerifyType, boolean isSuccess) {

	}

	/**
	 * 当传输 X1000 用户信息时调用
	 * @param nUserCount 用户总数
	 * @param nFPTempCount 用户指纹总数
	 * @param nFaceTempCount 用户人脸总数
	 */
	public void onX1000ReadInfo(long nUserCount, long nFPTempCount, long nFaceTempCount) {

	}

	/**
	 * 当注册 X1000 指纹时调用
	 * @param isSuccess 是否注册成功
	 * @param lUserId 用户 id
	 */
	public void onX1000RegisterFP(boolean isSuccess, long lUserId) {

	}

	/**
	 * 当注册 X1000 人脸时调用
	 * @param isSuccess 是否注册成功
	 * @param lUserId 用户 id
	 */
	public void onX1000RegisterFace(boolean isSuccess, long lUserId) {

	}

	/**
	 * 当读取 X1000 用户指纹模板时调用
	 * @param nTempId 指纹模板索引
	 * @param bytTemp 指纹模板
	 */
	public void onX1000ReadFPTempData(int nTempId, byte[] bytTemp) {

	}

	/**
	 * 当读取 X1000 用户人脸模板时调用
	 * @param nTempId 人脸模板索引
	 * @param bytTemp 人脸模板
	 */
	public void onX1000ReadFaceTempData(int nTempId, byte[] bytTemp) {

	}

	/**
	 * 当读取 X1000 指纹时调用
	 * @param nUserId 用户 id
	 */
	public void onX1000ReadFPTemp(long nUserId) {

	}

	/**
	 * 当读取 X1000 人脸时调用
	 * @param nUserId 用户 id
	 */
	public void onX1000ReadFaceTemp(long nUserId) {

	}

	/**
	 * 当写入 X1000 指纹时调用
	 */
	public void onX1000WriteFPTemp() {

	}

	/**
	 * 当写入 X1000 指纹模板数据时调用
	 */
	public void onX1000WriteFPTempData() {

	}

	/**
	 * 当写入 X1000 人脸时调用
	 */
	public void onX1000WriteFaceTemp() {

	}
}
