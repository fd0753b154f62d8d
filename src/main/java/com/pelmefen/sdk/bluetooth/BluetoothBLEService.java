package com.pelmefen.sdk.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;
import java.util.UUID;

/**
 * Service for managing connection and data communication with a GATT server
 * hosted on a given Bluetooth LE device.
 */
public class BluetoothBLEService extends Service
{
	public final static String WRITE_STATUS = "com.pelmefen.bluetooth.EXTRA_DATA";
	final static String TAG = BluetoothBLEService.class.getSimpleName();
	BluetoothGatt gatt;

	public final static UUID UUID_HEART_RATE_MEASUREMENT = UUID.fromString(GattUuids.HEART_RATE_MEASUREMENT);

	private String address;
	private final IBinder binder = new LocalBinder(this);
	private BluetoothAdapter adapter;
	private BluetoothManager manager;
	boolean descriptorWritten = false;

	Object descriptorLock = new Object();

	boolean withResponse = false;

	boolean characteristicWritten = false;

	Object characteristicLock = new Object();

	// Implements callback methods for GATT events that the app cares about. For
	// example, connection change and services discovered.
	private final BluetoothGattCallback gattCallback = new BleGattCallback(this);

	final void broadcast(final String action)
	{
		final Intent intent = new Intent(action);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	void broadcastInt(final String action, final int extra)
	{
		final Intent intent = new Intent(action);
		intent.putExtra(WRITE_STATUS, extra);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	void broadcastCharacteristic(final String action, final BluetoothGattCharacteristic characteristic)
	{
		final Intent intent = new Intent(action);
		// This is special handling for the Heart Rate Measurement profile.
		// Data parsing is
		// carried out as per profile specifications.
		if (UUID_HEART_RATE_MEASUREMENT.equals(characteristic.getUuid()))
		{
			final int format;
			int heartRate = 0;
			if ((characteristic.getProperties() & 0x01) != 0)
			{
				format = BluetoothGattCharacteristic.FORMAT_UINT16;
				Log.d(TAG, "Heart rate format UINT16.");
				heartRate = characteristic.getIntValue(format, 1);
				Log.d(TAG, String.format("Received heart rate: %d", heartRate));
			}
			else
			{
				format = BluetoothGattCharacteristic.FORMAT_UINT8;
				Log.d(TAG, "Heart rate format UINT8.");
				return;
			}

			intent.putExtra("com.pelmefen.bluetooth.EXTRA_DATA", String.valueOf(heartRate));
		}
		else
		{
			// For all other profiles, passes the raw value and the characteristic UUID.
			final byte[] data = characteristic.getValue();
			if (data != null && data.length > 0)
			{
				intent.putExtra("com.pelmefen.bluetooth.EXTRA_DATA", data);
				intent.putExtra("com.pelmefen.bluetooth.EXTRA_CHARC", characteristic.getUuid().toString());
			}
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private synchronized void closeGatt()
	{
		try
		{

			gatt.disconnect();
			gatt.close();
			gatt = null;
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * After using a given device, you should make sure that
	 * BluetoothGatt.close() is called such that resources are cleaned up
	 * properly. In this particular example, close() is invoked when the UI is
	 * disconnected from the Service.
	 */
	public synchronized void close()
	{
		if (gatt == null)
			return;
		closeGatt();
	}

	/**
	 * Connects to the GATT server hosted on the Bluetooth LE device.
	 * 
	 * @param address
	 *            The device address of the destination device.
	 * @return Return true if the connection is initiated successfully. The
	 *         connection result is reported asynchronously through the
	 *         {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
	 *         callback.
	 */
	public boolean connect(String address)
	{
		if (adapter == null || address == null)
		{
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}

		// Close any previous connection first.
		if (gatt != null)
		{
			closeGatt();
		}

		BluetoothDevice device = adapter.getRemoteDevice(address);
		if (device == null)
		{
			Log.w(TAG, "Device not found.  Unable to connect.");
			return false;
		}
		// We want to directly connect to the device, so we are
		// setting the autoConnect
		// parameter to false.
		gatt = device.connectGatt(this, false, gattCallback);
		Log.d(TAG, "Trying to create a new connection.");
		this.address = address;
		return true;
	}

	/**
	 * Disconnects an existing connection or cancel a pending connection. The
	 * disconnection result is reported asynchronously through the
	 * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
	 * callback.
	 */
	public void disconnect()
	{
		if (adapter == null || gatt == null)
		{
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		gatt.disconnect();
	}

	public BluetoothGattService getService(UUID uuid)
	{
		return gatt.getService(uuid);
	}

	/**
	 * Retrieves a list of supported GATT services on the connected device. This
	 * should be invoked only after {@code BluetoothGatt#discoverServices()}
	 * completes successfully.
	 * 
	 * @return A {@code List} of supported services.
	 */
	public List<BluetoothGattService> getSupportedGattServices()
	{
		if (gatt == null)
			return null;

		return gatt.getServices();
	}

	/**
	 * Initializes a reference to the local Bluetooth adapter.
	 * 
	 * @return Return true if the initialization is successful.
	 */
	public boolean initialize()
	{
		// For API level 18 and above, get a reference to BluetoothAdapter
		// through
		// BluetoothManager.
		if (manager == null)
		{
			manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
			if (manager == null)
			{
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}

		adapter = manager.getAdapter();
		if (adapter == null)
		{
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}

		return true;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		// After using a given device, you should make sure that
		// BluetoothGatt.close() is called
		// such that resources are cleaned up properly. In this particular
		// example, close() is
		// invoked when the UI is disconnected from the Service.
		close();
		return super.onUnbind(intent);
	}

	/**
	 * Request a read on a given {@code BluetoothGattCharacteristic}. The read
	 * result is reported asynchronously through the
	 * {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
	 * callback.
	 * 
	 * @param characteristic
	 *            The characteristic to read from.
	 */
	public void readCharacteristic(BluetoothGattCharacteristic characteristic)
	{
		if (adapter == null || gatt == null)
		{
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		gatt.readCharacteristic(characteristic);
	}

	/**
	 * 读取信号强度
	 * 
	 * @return 读取请求是否已发出
	 */
	public boolean readRssi()
	{
		if (gatt != null)
			return gatt.readRemoteRssi();
		else
			return false;

	}

	/**
	 * Enables or disables notification on a give characteristic.
	 * 
	 * @param characteristic
	 *            Characteristic to act on.
	 * @param enabled
	 *            If true, enable notification. False otherwise.
	 */
	public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled)
	{
		boolean ret = false;

		if (adapter == null || gatt == null)
		{
			Log.w(TAG, "BluetoothAdapter not initialized");
			return false;
		}
		if (gatt.setCharacteristicNotification(characteristic, enabled))
		{
			try
			{
				Thread.sleep(200); // 延迟200毫秒
				List<BluetoothGattDescriptor> descList = characteristic.getDescriptors();

				if (descList != null && descList.size() > 0)
				{
					for (final BluetoothGattDescriptor desc : descList)
					{
						if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0)
							desc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

						if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0)
							desc.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);

						if (writeDescriptor(desc))
						{
							Log.d(TAG, "write desc. OK");
							ret = true;
						}
					}
				}
				return ret;
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
				Log.d(TAG, "can't write desc.");
				return false;
			}
		}
		else if (UUID_HEART_RATE_MEASUREMENT.equals(characteristic.getUuid()))
		{
			BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(GattUuids.CLIENT_CHARACTERISTIC_CONFIG));
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			writeDescriptor(descriptor);
			Log.d(TAG, "write desc2. OK");
			ret = true;
		}

		return ret;
	}

	/**
	 * Write a given string to a GATT server.
	 * 
	 * @param characteristic
	 *            The characteristic to write to.
	 * @param value
	 *            The value to write to the given characteristic.
	 */
	public void writeCharacteristic(BluetoothGattCharacteristic characteristic, String value)
	{
		characteristic.setValue(value);
		gatt.writeCharacteristic(characteristic);
	}

	/**
	 * 写入二进制数据
	 * 
	 * @param characteristic
	 *            写入的特征
	 * @param value
	 *            写入的数据
	 * @return 都成功返回TRUE
	 */
	public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value)
	{
		return writeCharacteristic(characteristic, value, false);
	}

	/**
	 * 写入二进制数据
	 * 
	 * @param characteristic
	 *            写入的特征
	 * @param value
	 *            写入的数据
	 * @param withResponse
	 *            需要回复
	 * @return 都成功返回TRUE
	 */
	public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value,
			boolean withResponse)
	{
		this.withResponse = withResponse;
		characteristic.setValue(value);
		characteristicWritten = false;
		if (gatt.writeCharacteristic(characteristic))
		{
			synchronized (characteristicLock)
			{
				try
				{
					if (!characteristicWritten) characteristicLock.wait(2000);
				}
				catch (InterruptedException ex)
				{
					ex.printStackTrace();
				}
			}
			return characteristicWritten;
		}
		else
		{
			return false;
		}
	}

	/**
	 * 写入描述信息并等待写入结果
	 * 
	 * @param descriptor
	 *            需要写入的描述信息
	 */
	public boolean writeDescriptor(BluetoothGattDescriptor descriptor)
	{
		descriptorWritten = false;
		if (gatt.writeDescriptor(descriptor))
		{
			synchronized (descriptorLock)
			{
				try
				{
					if (!descriptorWritten) descriptorLock.wait(5000);
				}
				catch (InterruptedException ex)
				{
					ex.printStackTrace();
				}
			}
			return descriptorWritten;
		}
		else
		{
			return false;
		}
	}
}
