package com.pelmefen.sdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

/**
 * SPP (RFCOMM) link to a classic reader. State: 0 none, 1 listen, 2 connecting, 3 connected; each
 * change goes to the handler as message 1 with the state in arg1.
 */
class ClassicService {
	static UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	final BluetoothAdapter adapter;
	final Handler handler;
	int state;

	private AcceptThread acceptThread;
	private Thread connectThread;
	private BluetoothSocket connectSocket;
	private ConnectedThread connectedThread;

	ClassicService(Context context, Handler handler) {
		this.adapter = BluetoothAdapter.getDefaultAdapter();
		this.handler = handler;
	}

	private synchronized void setState(int state) {
		this.state = state;
		handler.obtainMessage(1, state, -1).sendToTarget();
	}

	synchronized int getState() {
		return state;
	}

	private void cancelConnect() {
		if (connectSocket != null) {
			try {
				connectSocket.close();
			} catch (IOException ignored) {}
			connectSocket = null;
		}
		connectThread = null;
	}

	synchronized void reset() {
		cancelConnect();
		if (connectedThread != null) {
			connectedThread.cancel();
			connectedThread = null;
		}
	}

	/**
	 * Listens for an incoming connection.
	 */
	synchronized void start() {
		reset();
		if (acceptThread == null) {
			acceptThread = new AcceptThread(this);
			acceptThread.start();
		}
		setState(1);
	}

	synchronized void connect(final BluetoothDevice device) {
		reset();
		try {
			connectSocket = device.createRfcommSocketToServiceRecord(uuid);
		} catch (IOException e) {
			Log.e("BluetoothSPPService", "create() failed", e);
			setState(0);
			return;
		}
		final BluetoothSocket socket = connectSocket;
		connectThread = new Thread("ConnectThread") {
			public void run() {
				adapter.cancelDiscovery();
				try {
					socket.connect();
				} catch (IOException e) {
					Log.e("BluetoothSPPService", "connect() failed", e);
					try {
						socket.close();
					} catch (IOException ignored) {}
					setState(0);
					return;
				}
				synchronized (ClassicService.this) {
					connectThread = null;
					connectSocket = null;
				}
				connected(socket, device);
			}
		};
		setState(2);
		connectThread.start();
	}

	synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		reset();
		if (acceptThread != null) {
			acceptThread.cancel();
			acceptThread = null;
		}
		connectedThread = new ConnectedThread(this, socket);
		connectedThread.start();
		setState(3);
	}

	synchronized void stop() {
		reset();
		if (acceptThread != null) {
			acceptThread.cancel();
			acceptThread = null;
		}
		setState(0);
	}

	void write(byte[] out) {
		ConnectedThread thread;
		synchronized (this) {
			if (state != 3) return;
			thread = connectedThread;
		}
		thread.write(out);
	}
}
