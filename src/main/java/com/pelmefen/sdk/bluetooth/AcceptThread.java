package com.pelmefen.sdk.bluetooth;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;

/**
 * 服务器端监听
 */
class AcceptThread extends Thread {
	// The local server socket
	private final BluetoothServerSocket serverSocket;

	/**
	 * A failed listen is only logged, not thrown, so construction always completes and
	 * serverSocket is left null.
	 */
	public AcceptThread(ClassicService classicService) {
		service = classicService;
		BluetoothServerSocket tmp = null;

		// Create a new listening server socket
		try {
			tmp = classicService.adapter.listenUsingRfcommWithServiceRecord(
					"BluetoothChat", ClassicService.uuid);
		} catch (IOException e) {
			Log.e("BluetoothSPPService", "listen() failed", e);
		}
		serverSocket = tmp;
	}

	final ClassicService service;

	/**
	 * Closing the server socket makes a blocked accept() in run() throw, which ends the loop. After
	 * a failed listen there is no socket to close.
	 */
	public void cancel() {
		Log.d("BluetoothSPPService", "cancel " + this);
		try {
			if (serverSocket != null) serverSocket.close();
		} catch (IOException e) {
			Log.e("BluetoothSPPService", "close() of server failed", e);
		}
	}

	public void run() {
		Log.d("BluetoothSPPService", "BEGIN mAcceptThread" + this);
		setName("AcceptThread");
		BluetoothSocket socket = null;

		// Listen to the server socket if we're not connected; after a failed listen there is none
		while (serverSocket != null && service.state != 3) {
			try {
				// This is a blocking call and will only return on a
				// successful connection or an exception
				socket = serverSocket.accept();
			} catch (IOException e) {
				Log.e("BluetoothSPPService", "accept() failed", e);
				// Any accept failure, including the one cancel() causes, ends this thread without
				// retrying.
				break;
			}

			// If a connection was accepted
			if (socket != null) {
				// Locking the service means the state read here cannot change before connected()
				// or close() runs, as long as other code that changes state also locks service.
				synchronized (service) {
					switch (service.state) {
					case 1:
					case 2:
						// Situation normal. Start the connected thread.
						service.connected(socket, socket.getRemoteDevice());
						break;
					case 0:
					case 3:
						// Either not ready or already connected. Terminate new
						// socket.
						try {
							socket.close();
						} catch (IOException e) {
							Log.e("BluetoothSPPService",
									"Could not close unwanted socket", e);
						}
						break;
					}
				}
			}
		}
		Log.i("BluetoothSPPService", "END mAcceptThread");

	}

}
