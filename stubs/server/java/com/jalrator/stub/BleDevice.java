/*
 * Stand-in for the LAN-SG treatment device, a Bluetooth LE peripheral that can't be had here, built
 * on Robolectric's Bluetooth shadows (ShadowBluetoothAdapter, ShadowBluetoothDevice,
 * ShadowBluetoothLeScanner, ShadowBluetoothGatt). It switches the phone's Bluetooth on, shows up in
 * LE scans under its name, and when the app connects it offers service fff0 with characteristic
 * fff6 (read, write without response, notify; descriptors 0x2902 and 0x2901). It checks each frame
 * written to fff6 (5AA5 len cmd MAC [run time] checksum AA, addressed to it), keeps what it was
 * told (on, paused, off; the run time in minutes) and answers a start with 5AA50955 and an end
 * with 5AA50956, both in the characteristic's value and as a notification (delivered as a phone
 * before Android 13 delivers it when beforeAndroid13 is set).
 */
package com.jalrator.stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class BleDevice {
    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHAR = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");
    public static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID DESCRIPTION = UUID.fromString("00002901-0000-1000-8000-00805f9b34fb");

    public final String name, address;
    /** Every well-formed frame addressed to this device, in order. */
    public final List<byte[]> frames = new ArrayList<>();
    /** "off", "on" or "paused". */
    public String state = "off";
    public int runTime, mtu;
    public boolean notifying, beforeAndroid13;
    private final BluetoothDevice device;
    private BluetoothGattCharacteristic characteristic;

    public BleDevice(String name, String address) {
        this.name = name;
        this.address = address;
        BluetoothAdapter adapter = adapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::connected);
    }

    private static BluetoothAdapter adapter() {
        return RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
    }

    /** Shows up in scans started from now on and in those running, at this signal strength. */
    public void advertise(int rssi) {
        BluetoothLeScanner scanner = adapter().getBluetoothLeScanner();
        ShadowBluetoothLeScanner shadow = shadowOf(scanner);
        ScanResult result = new ScanResult(device, null, rssi, SystemClock.elapsedRealtimeNanos());
        shadow.addScanResult(result);
        for (ScanCallback callback : shadow.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** A new GATT client: offer the service and accept the link on the next turn of the looper. */
    private void connected(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.setGattCallback(new Link(gatt, shadow.getGattCallback()));
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(CHAR, BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        characteristic.addDescriptor(new BluetoothGattDescriptor(DESCRIPTION, BluetoothGattDescriptor.PERMISSION_READ));
        service.addCharacteristic(characteristic);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(characteristic);
        new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(address));
    }

    private byte[] frame(String payloadHex) {
        byte[] payload = new byte[payloadHex.length() / 2];
        int sum = 0;
        for (int i = 0; i < payload.length; i++) {
            payload[i] = (byte) Integer.parseInt(payloadHex.substring(2 * i, 2 * i + 2), 16);
            sum += payload[i] & 0xff;
        }
        byte[] f = new byte[payload.length + 4];
        f[0] = 0x5a;
        f[1] = (byte) 0xa5;
        System.arraycopy(payload, 0, f, 2, payload.length);
        f[f.length - 2] = (byte) sum;
        f[f.length - 1] = (byte) 0xaa;
        return f;
    }

    /** Acts on a frame written to fff6; returns the answer, or null. */
    private byte[] receive(byte[] f) {
        if (f == null || f.length < 12 || f[0] != 0x5a || f[1] != (byte) 0xa5 || f[f.length - 1] != (byte) 0xaa
                || (f[2] & 0xff) != f.length - 3) {
            return null;
        }
        int sum = 0;
        StringBuilder mac = new StringBuilder();
        for (int i = 2; i < f.length - 2; i++) sum += f[i] & 0xff;
        for (int i = 4; i < 10; i++) mac.append(String.format("%02X", f[i] & 0xff));
        if ((byte) sum != f[f.length - 2] || !mac.toString().equals(address.replace(":", ""))) {
            return null;
        }
        frames.add(f);
        switch (f[3]) {
            case 0x11:
                if (f.length != 13) return null;
                state = "on";
                runTime = f[10] & 0xff;
                return frame("0955" + mac);
            case 0x12:
                if (state.equals("on")) state = "paused";
                return null;
            case 0x13:
                state = "off";
                return frame("0956" + mac);
            default:
                return null;
        }
    }

    /** The radio link: the app's GATT calls reach the device here on their way to the app's callback. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGatt gatt;
        private final BluetoothGattCallback app;

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            BleDevice.this.mtu = mtu;
            app.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (d.getUuid().equals(CONFIG)) {
                notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] answer = receive(c.getValue());
            app.onCharacteristicWrite(g, c, status);
            if (answer != null) {
                characteristic.setValue(answer);
                if (notifying) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (beforeAndroid13) app.onCharacteristicChanged(gatt, characteristic);
                        else app.onCharacteristicChanged(gatt, characteristic, answer);
                    });
                }
            }
        }
    }
}
