/*
 * Sends the SDK's form POST calls through the shared HTTP client: one verification call, and get,
 * rename and upload calls for devices, each addressed either by numeric device id or by Bluetooth
 * name. Every call except verification first checks WorkSDK's init and verification state, then
 * sends the stored token and a platform field. Each method hands the request to a callback object
 * built with this instance and returns this for chaining, as WorkSDK.init does with setCallback
 * after verifyApp.
 */
package com.pelmefen.sdk.net;

import com.lzy.okgo.OkGo;

import java.util.Date;

public class SDKRequest {
    // 工作平台服务器
	private static String baseUrl = "https://www.sdk-platform.example/sdk/index.php?s=";
	SDKRequestCallback callback;

	/**
	 * This changes the builder of the shared library instance, so it is not a per-request setting.
	 */
	public SDKRequest() {
		OkGo.getInstance().getOkHttpClientBuilder()
				.retryOnConnectionFailure(false);
	}

	public SDKRequest(SDKRequestCallback callback) {
		this();
		this.callback = callback;
	}

	/**
	 * Throws instead of sending when init has not run or the stored flag for the current signature
	 * is not true, so a call made before the first verification reply has been stored also throws.
	 */
	private void checkInitialized() {
		if (!WorkSDK.isInited()) {
			throw new RuntimeException("Please call WorkSDK.init first!");
		}
		if (!WorkSDK.isVerified()) {
			throw new RuntimeException(
					"Please check your appKey or appSecret!");
		}
	}

	/**
	 * Not guarded by checkInitialized, because WorkSDK.init calls it to obtain verification in the
	 * first place; it sends the package name and raw credentials.
	 */
	protected SDKRequest verifyApp(String packageName, String appId,
			String appKey, String appSecret) {
		OkGo.<String> post(baseUrl + "api/Verify")
				.params("package", packageName).params("appid", appId)
				.params("appkey", appKey).params("appsecret", appSecret)
				.params("platform", "android")
				.execute(new VerifyCallback(this));
		return this;
	}

	public SDKRequest getDeviceInfo(int btNameId) {
		checkInitialized();
		// token_id is read from preferences and is 0 when none has been stored.
		OkGo.<String> post(baseUrl + "api/Action")
				.params("method", "sdk.device.info.get")
				.params("token_id", WorkSDK.getLong2("token_id"))
				.params("device_id", btNameId)
				.params("platform", "android")
				.execute(new GetDeviceInfoCallback(this));
		return this;
	}

	/**
	 * Same call as the id variant, but the device is addressed by btname and a different callback
	 * class handles the reply.
	 */
	public SDKRequest getDeviceInfo(String btName) {
		checkInitialized();
		OkGo.<String> post(baseUrl + "api/Action")
				.params("method", "sdk.device.info.get")
				.params("token_id", WorkSDK.getLong2("token_id"))
				.params("btname", btName).params("platform", "android")
				.execute(new GetDeviceInfoByBtNameCallback(this));
		return this;
	}

	/**
	 * Dates go out as whole Unix seconds, truncated by the division, so 1500 ms becomes 1; both
	 * dates must be non-null.
	 */
	public SDKRequest getDeviceRecords(int btNameId, Date startTime,
			Date endTime, int pageIndex, int pageSize) {
		checkInitialized();
		OkGo.<String> post(baseUrl + "api/Action")
				.params("method", "sdk.device.record.get")
				.params("token_id", WorkSDK.getLong2("token_id"))
				.params("device_id", btNameId)
				.params("datestart", startTime.getTime() / 1000)
				.params("dateend", endTime.getTime() / 1000)
				.params("pageindex", pageIndex).params("pagesize", pageSize)
				.params("platform", "android")
				.execute(new GetDeviceRecordsCallback(this));
		return this;
	}

	public SDKRequest getDeviceRecords(String btName, Date startTime,
			Date endTime, int pageIndex, int pageSize) {
		checkInitialized();
		OkGo.<String> post(baseUrl + "api/Action")
				.params("method", "sdk.device.record.get")
				.params("token_id", WorkSDK.getLong2("token_id"))
				.params("btname", btName)
				.params("datestart", startTime.getTime() / 1000)
				.params("dateend", endTime.getTime() / 1000)
				.params("pageindex", pageIndex).params("pagesize", pageSize)
				.params("platform", "android")
				.execute(new GetDeviceRecordsByBtNameCallback(this));
		return this;
	}

	/**
	 * Replaces any callback given to the constructor.
	 */
	public SDKRequest setCallback(SDKRequestCallback callback) {
		this.callback = callback;
		return this;
	}

	public SDKRequest updateDeviceName(int btNameId, String name) {
		checkInitialized();
		OkGo.<String> post(baseUrl + "api/Action")
				.params("method", "sdk.device.name.update")
				.params("token_id", WorkSDK.getLong2("token_id"))
				.params("device_id", btNameId)
				.params("name", name).params("platform", "android")
				.execute(new UpdateDeviceNameCallback(this));
		return this;
	}

	public SDKRequest updateDeviceName(String btName, String name) {
		checkInitialized();
		OkGo.<String> post(baseUrl + "api/Action")
				.params("method", "sdk.device.name.update")
				.params("token_id", WorkSDK.getLong2("token_id"))
				.params("btname", btName)
				.params("name", name).params("platform", "android")
				.execute(new UpdateDeviceNameByBtNameCallback(this));
		return this;
	}

	/**
	 * Only the record's item list is serialized, not its code or message; a null record throws
	 * before the request is executed.
	 */
	public SDKRequest uploadDeviceRecord(int btNameId, DeviceRecord record) {
		checkInitialized();
		OkGo.<String> post(baseUrl + "api/Action")
				.params("method", "sdk.device.record.upload")
				.params("token_id", WorkSDK.getLong2("token_id"))
				.params("device_id", btNameId)
				.params("records", JsonUtils.objectToJson(record.getData()))
				.params("platform", "android")
				.execute(new UploadDeviceRecordCallback(this));
		return this;
	}

	public SDKRequest uploadDeviceRecord(String btName, DeviceRecord record) {
		checkInitialized();
		OkGo.<String> post(baseUrl + "api/Action")
				.params("method", "sdk.device.record.upload")
				.params("token_id", WorkSDK.getLong2("token_id"))
				.params("btname", btName)
				.params("records", JsonUtils.objectToJson(record.getData()))
				.params("platform", "android")
				.execute(new UploadDeviceRecordByBtNameCallback(this));
		return this;
	}

}
