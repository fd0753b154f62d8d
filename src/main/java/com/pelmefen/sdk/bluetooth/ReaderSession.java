/*
 * Turns the response and connection events of BluetoothVerifier into calls on the callback held by
 * a ReaderHelper. Each override looks up reader.getCallback() when the event arrives and forwards
 * the values; the reader reference is the only state kept here, and the builder, connection and
 * autoGetResponse flag go unchanged to the superclass.
 */
package com.pelmefen.sdk.bluetooth;

import java.util.Calendar;

class ReaderSession extends BluetoothVerifier {
    final ReaderHelper reader;

    ReaderSession(ReaderHelper reader, CommandBuilder builder, BluetoothConnection connection, boolean autoGetResponse) {
        super(builder, connection, autoGetResponse);
        this.reader = reader;
    }

    @Override
    public void onBindResponse(int resultCode) {
        reader.getCallback().onBind(resultCode);
    }

    @Override
    public void onEnableBrushCardResponse(boolean enabled) {
        reader.getCallback().onEnableBrushCard(enabled);
    }

    @Override
    public void onError(byte[] result) {
        reader.getCallback().onError(result);
    }

    @Override
    public void onGetBindStateResponse(boolean bind) {
        reader.getCallback().onGetBind(bind);
    }

    @Override
    public void onGetTimeResponse(int year, int month, int day, int hour, int minute, int second) {
        reader.getCallback().onGetTime(year, month, day, hour, minute, second);
    }

    @Override
    public void onGetTimeResponse(Calendar cl) {
        reader.getCallback().onGetTime(cl);
    }

    @Override
    public void onGetVersionResponse(byte version) {
        reader.getCallback().onGetVersion(version);
    }

    @Override
    public void onOpenDoorResponse(int resultCode, int reserved, long cardNumber, long entryTime) {
        // Only the result code is passed on; reserved, card number and entry time are dropped
        // here.
        reader.getCallback().onOpenDoor(resultCode);
    }

    @Override
    public void onReadRssi(int rssi) {
        reader.getCallback().onReadRssi(rssi);
    }

    @Override
    public void onReceiveCardResponse(long id) {
        reader.getCallback().onReceiveCard(id);
    }

    @Override
    public void onSetConfigResponse(boolean success) {
        reader.getCallback().onSetConfig(success);
    }

    @Override
    public void onSetTimeResponse() {
        reader.getCallback().onSetTime();
    }

    @Override
    public void onUnbindResponse(int resultCode) {
        reader.getCallback().onUnbind(resultCode);
    }


    @Override
    protected void onDeviceFound(String deviceName, boolean canConnect, DeviceType type) {
        // The device type is stored on the reader before the callback runs, so code reached from
        // the callback sees the new value.
        reader.deviceType = type;
        reader.getCallback().onReceiveParams(deviceName, canConnect, type);
    }


    @Override
    protected void onReady() {
        reader.getCallback().onConnectSuccess();
    }

    /**
     * Every status reported here reaches the callback as a connection failure with the same code.
     */
    @Override
    protected void onStatus(int status) {
        reader.getCallback().onConnectFail(status);
    }

    @Override
    protected void onVerifyFinished(boolean result) {
        reader.getCallback().onVerify(result);
    }
}
