package com.jalrator.com.pojo;

/**
 * One device found by a Bluetooth scan: its name, address and signal text ("RSSI: -50").
 * toString leaves the signal out, so the same device reported again with another RSSI counts as
 * the same row.
 */
public class BlePojo {

    private String deviceName;

    private String deviceAddress;

    private String rssiInfo;

    public BlePojo(String deviceName, String deviceAddress, String rssiInfo) {
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
        this.rssiInfo = rssiInfo;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public String getRssi() {
        return rssiInfo;
    }

    @Override
    public String toString() {
        return "BlePojo{" +
                "deviceName='" + deviceName + '\'' +
                ", deviceAddress='" + deviceAddress + '\'' +
                '}';
    }
}
