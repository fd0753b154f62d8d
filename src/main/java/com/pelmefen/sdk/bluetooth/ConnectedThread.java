package com.pelmefen.sdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 在已经建立连接后与远程设备进行数据交换
 */
class ConnectedThread extends Thread {
	private final BluetoothSocket socket;
	private final InputStream inputStream;
	private final OutputStream outputStream;

	final ClassicService service;

	// 连接成功后，从socket中获取输入/输出流
	public ConnectedThread(ClassicService classicService,
			BluetoothSocket socket) {
		service = classicService;
		Log.d("BluetoothSPPService", "create ConnectedThread");
		this.socket = socket;
		InputStream tmpIn = null;
		OutputStream tmpOut = null;
		// Get the BluetoothSocket input and output streams
		try {
			tmpIn = socket.getInputStream();
			tmpOut = socket.getOutputStream();
		} catch (IOException e) {
			Log.e("BluetoothSPPService", "temp sockets not created", e);
		}

		inputStream = tmpIn;
		outputStream = tmpOut;
	}

	/**
	 * Closing the socket makes the blocked read in run() throw. That path then restarts listening
	 * if the adapter is still enabled.
	 */
	public void cancel() {
		try {
			socket.close();
		} catch (IOException e) {
			Log.e("BluetoothSPPService", "close() of connect socket failed", e);
		}
	}

	public void run() {
		Log.i("BluetoothSPPService", "BEGIN mConnectedThread");
		// Every message carries this same array, with arg1 as the count of valid bytes. Consumers
		// should copy those bytes before the next read overwrites them.
		byte[] buffer = new byte[1024];
		int bytes;

		// Keep listening to the InputStream while connected
		while (true) {
			try {
				// Read from the InputStream
				bytes = inputStream.read(buffer);

				// Send the obtained bytes to the UI Activity
				service.handler.obtainMessage(2,
						bytes, -1, buffer).sendToTarget();
			} catch (IOException e) {
				Log.e("BluetoothSPPService", "disconnected", e);
				// If the adapter is still enabled, the stream failure counts as a dropped link and
				// listening restarts. Otherwise the service stops.
				if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
					// 如果在非断开蓝牙连接时，发生InputStream异常，重启监听
					service.reset();
					service.start();
				} else {
					// Bluetooth is off, stop the service
					service.stop();
				}
				// The thread exits after any read failure.
				break;
			}
		}
	}

	/**
	 * 向远程设备发送数据
	 * 
	 * @param buffer
	 *            The bytes to write
	 */
	public void write(byte[] buffer) {
		// A failed write is only logged, and no message 3 is sent to the handler.
		try {
			outputStream.write(buffer);

			// Share the sent message back to the UI Activity
			service.handler.obtainMessage(3, -1,
					-1, buffer).sendToTarget();
			Log.e("BluetoothSPPService", "share to the ui");
		} catch (IOException e) {
			Log.e("BluetoothSPPService", "Exception during write", e);
		}
	}
}
