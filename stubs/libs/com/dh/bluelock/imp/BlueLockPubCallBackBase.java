// Stands in for the DH lock SDK's callbacks (com.dh.bluelock.imp.BlueLockPubCallBackBase): the app overrides what it needs; result 0 is success.
package com.dh.bluelock.imp;

import com.dh.bluelock.object.LEDevice;

public class BlueLockPubCallBackBase {
    public void scanDeviceCallBack(LEDevice device, int result, int rssi) {
    }

    public void scanDeviceEndCallBack(int result) {
    }

    public void connectingDeviceCallBack(int result) {
    }

    public void connectDeviceCallBack(int result, int deviceType) {
    }

    public void openCloseDeviceCallBack(int result, int battery, String... params) {
    }

    public void disconnectDeviceCallBack(int result, int command) {
    }
}
