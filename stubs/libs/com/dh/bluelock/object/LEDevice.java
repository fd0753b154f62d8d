// Stands in for the DH lock SDK's device (com.dh.bluelock.object.LEDevice): a lock found by a scan.
package com.dh.bluelock.object;

public class LEDevice {
    private final String deviceName, deviceId;

    public LEDevice(String deviceName, String deviceId) {
        this.deviceName = deviceName;
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
