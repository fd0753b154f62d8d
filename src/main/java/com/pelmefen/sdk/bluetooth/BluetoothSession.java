/*
 * Base class for a session with one device: it owns a BluetoothConnection and a CommandBuilder,
 * and each public operation builds a command and sends it over the link. A key, decoded from hex,
 * is stored in the builder. At connect time that key decides whether the verifier from
 * createListener runs verification automatically. Subclasses supply that verifier and receive the
 * typed callback.
 */
package com.pelmefen.sdk.bluetooth;

import android.content.Context;

import com.pelmefen.sdk.net.WorkSDK;

import java.util.Calendar;

public abstract class BluetoothSession<T extends DeviceCallback> {
    private BluetoothConnection link;
    private CommandBuilder commands;

    private Context context;
    private BluetoothItem item;
    private T callback;
    private String key;

    public BluetoothSession(Context context, BluetoothItem item, T callback) {
        this.context = context;
        this.item = item;
        this.callback = callback;
        commands = new CommandBuilder();
        link = new BluetoothConnection(context, this.item);

        // Both checks run after the link is created; either failure throws RuntimeException out of
        // the constructor.
        if(!WorkSDK.isInited())
            throw new RuntimeException("Please call WorkSDK.init in Application first!");
        if(!WorkSDK.isVerified())
            throw new RuntimeException("Your appKey is an invalid key!");
    }

    public BluetoothSession(Context context, BluetoothItem item, String key, EncryptType encryptType, T callback) {
        this(context, item, callback);
        // Key and encryption type are applied only after the SDK checks of the other constructor
        // have passed.
        setKey(key, encryptType);
    }

    protected abstract BluetoothVerifier createListener(boolean autoVerify);

    protected BluetoothConnection getLink() {
        return link;
    }

    protected CommandBuilder getCommands() {
        return commands;
    }

    protected T getCallback() {
        return callback;
    }

    // Decodes a hex string, XOR-ing every byte with the combined mask bytes
    private String decodeKey(String skey) {
        // XOR mask (placeholder values)
        byte key[] = new byte[5];
        key[0] = (byte)0x00;
        key[1] = (byte)0x00;
        key[2] = (byte)0x00;
        key[3] = (byte)0x00;
        key[4] = (byte)0x00;

        String realKey = "";

        // Empty or odd-length input yields an empty key. Each two-character pair becomes one byte,
        // e.g. "0a1b" is read as "0a" and "1b", and a non-hex pair makes parseInt throw
        // NumberFormatException.
        if (skey.length() > 0 && skey.length() % 2 == 0) {
            byte[] bkey = new byte[skey.length() / 2];
            for (int i = 0, j = 0; i < bkey.length; i++, j += 2) {
                bkey[i] = (byte)Integer.parseInt(skey.substring(j, j + 2), 16);
                // The mask is the OR of all five mask bytes, so every byte is XORed with the same
                // value.
                bkey[i] ^= key[0] | key[4] | key[1] | key[3] | key[2];
            }

            // Bytes are turned back into text with the platform default charset.
            realKey = new String(bkey);
        }

        return realKey;
    }

    /**
     * Auto verification is chosen only when a non-empty key was set, and the listener is installed
     * before link.connect is called.
     */
    public void connect() {
        // add listener
        link.setListener(createListener(key!=null? (key.length() > 0) : false));
        link.connect();
    }

    public void disconnect() {
        link.disconnect();
    }

    public void getTime() {
        link.sendData(commands.getTimeCommand());
    }

    public void getVersion() {
        link.sendData(commands.getVersionCommand());
    }

    public void readRssi() {
        link.readRssi();
    }

    public void setKey(String key, EncryptType encryptType) {
        // A null key throws NullPointerException, since decodeKey calls length on it.
        key = decodeKey(key);
        this.key = key;

        // set our key
        commands.setKey(key.getBytes(), 0);
        commands.setEncryptType(encryptType);
    }

    public void setTime(Calendar time) {
        link.sendData(commands.setTimeCommand(time));
    }

    public void verify() {
        link.sendData(commands.sendRandCommand());
    }
}
