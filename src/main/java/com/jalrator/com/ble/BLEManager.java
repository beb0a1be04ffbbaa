/*
 * Keeps one shared Bluetooth LE link to a device chosen by MAC address, and reports progress to
 * the page through an OnListenerEvents listener and through toasts. connectToDevice checks the
 * address and the adapter, closes any earlier GATT and opens a new one. The callback then requests
 * an MTU, starts service discovery once the MTU reply arrives, and on finding the fff6
 * characteristic stores it and turns on its notifications. sendMessage writes bytes to that stored
 * characteristic; a successful write is followed by a read back, and incoming notifications are
 * shown as toasts. BLE_DEVICE_STATE is shared by connectToDevice and the callback, and decides
 * which message a disconnect shows.
 */
package com.jalrator.com.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.jalrator.com.util.ScreenSwitchUtils;

import java.util.UUID;

public class BLEManager {

    private final static String TAG = "BLEManager";
    /**
     * The device's service. Notifications are turned on through the characteristic's client
     * configuration descriptor (0x2902), not through this UUID.
     */
    private static UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    /**
     * Compared as a string against UUID.toString(), which always gives lowercase hex, so this
     * value must stay lowercase or no characteristic will match.
     */
    public static String UUID_CHAR6 = "0000fff6-0000-1000-8000-00805f9b34fb";

    /**
     * Single shared manager created by init; disconnect sets it back to null, so the next init
     * builds a new manager.
     */
    private static BLEManager mInstance;
    public Activity mContext;

    BluetoothAdapter bluetoothAdapter;
    BluetoothLeScanner bluetoothLeScanner;
    BluetoothDevice device;
    /**
     * Address of the last device that passed the format and adapter checks; sendMessage refuses to
     * write while it is empty.
     */
    public String BLE_ADDRESS;
    BluetoothManager bluetoothManager;
    BluetoothGatt bluetoothGatt;
    BluetoothGattService service;
    BluetoothGattCharacteristic mCharacteristic;

    // 1: waiting to connect, 2: connected, -1: connection failed, -2: disconnected
    public int BLE_DEVICE_STATE = 1;
    Boolean ConnectionStatus = false;
    public OnListenerEvents onListenerEvents;

    public BLEManager(Activity context) {
        mContext = context;
        initBlue();
    }

    /**
     * Builds the manager on the first call only; later calls return it and ignore the Activity
     * passed. The null test is repeated inside the lock so two threads that both pass the outer
     * check still create one instance.
     */
    public static BLEManager init(Activity context) {
        if (mInstance == null) {
            synchronized (ScreenSwitchUtils.class) {
                if (mInstance == null) {
                    mInstance = new BLEManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * With no Activity, or no Bluetooth adapter on the device, the adapter and scanner stay null
     * and isBluetoothEnabled later reports false.
     */
    public void initBlue() {
        if (null == mContext) {
            return;
        }
        bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (null != bluetoothAdapter)
            bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
    }

    private boolean isBluetoothEnabled() {
        if (null == bluetoothAdapter) {
            return false;
        }
        return bluetoothAdapter.isEnabled();
    }

    /**
     * Rejects badly formatted addresses before touching the adapter. A disabled or absent adapter
     * triggers a warning and no connect attempt.
     */
    private void connectToDevice(String deviceAddress) {
        if (!isValidMacAddress(deviceAddress)) {
            showToast("请扫码正确的蓝牙设备");
            return;
        } else {
            updateConnectionStatus("正在连接...");
            if (!isBluetoothEnabled()) {
                showToast("蓝牙功能受限");
                updateConnectionStatus("仪器扫码");
                return;
            }
            // Stored before the device lookup, so it keeps this address even when the lookup
            // fails.
            BLE_ADDRESS = deviceAddress;
            device = bluetoothAdapter.getRemoteDevice(deviceAddress);
            if (null == device) {
                updateConnectionStatus("仪器扫码");
                showToast("连接失败，设备未找到");
                ConnectionStatus = false;
                return;
            }
            // Any earlier GATT is disconnected and closed before a new connect, so this manager
            // holds at most one open client; the null check below is then always true.
            if (null != bluetoothGatt) {
                bluetoothGatt.disconnect();
                bluetoothGatt.close();
                bluetoothGatt = null;
            }
            if (null == bluetoothGatt) {
                // State 1 marks a pending attempt, so a disconnect before the link reaches state 2
                // is reported as a failed connection. Passing false for autoConnect makes this a
                // direct, one-time attempt.
                BLE_DEVICE_STATE = 1;
                bluetoothGatt = device.connectGatt(mContext, false, gattCallback);
            }
        }
    }

    /**
     * Needs an open GATT, a stored address and a characteristic found by service discovery; each
     * missing piece ends with a message and no write. A true return from writeCharacteristic means
     * only that the write was started; its result arrives in onCharacteristicWrite.
     */
    private void sendMessage(byte[] message) {

        if (null == bluetoothGatt || TextUtils.isEmpty(BLE_ADDRESS)) {
            showToast("未连接到设备,请先连接蓝牙");
            return;
        }

        if (null == mCharacteristic) {
            Log.e(TAG, "Characteristic not found");
            showToast("特征未找到");
            updateConnectionStatus("仪器扫码");
            return;
        }
        mCharacteristic.setValue(message);
        if (!bluetoothGatt.writeCharacteristic(mCharacteristic)) {
            Log.e(TAG, "Failed to write characteristic");
            (mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("写入特征失败");
                }
            });
        } else {
            Log.i(TAG, "Writing characteristic...");
        }
    }

    /**
     * Runs the steps after connectGatt in order: connection state, MTU request, service discovery,
     * then notification setup; write results, reads and notifications also return here.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                onListenerEvents.updateConnectionSuccessful();
                // Setting state 2 here makes a later drop count as a disconnection rather than a
                // failed connect.
                BLE_DEVICE_STATE = 2;
                Log.i(TAG, "Connected to GATT server.");
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // 23 bytes is the default ATT MTU, so each write still carries at most 20
                    // bytes of data; the reply to this request is what starts service discovery.
                    gatt.requestMtu(23);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The state at the moment of the drop picks the message: 1 means the connect never
                // succeeded and becomes -1, 2 means an established link dropped and becomes -2;
                // any other state shows nothing.
                if (BLE_DEVICE_STATE == 1) {
                    updateConnectionStatus("仪器扫码");
                    showToast("无法连接设备，可重启设备或查看是否有其他设备连接");
                    BLE_DEVICE_STATE = -1;
                } else if (BLE_DEVICE_STATE == 2) {
                    updateConnectionStatus("仪器扫码");
                    showToast("已断开连接");
                    BLE_DEVICE_STATE = -2;
                }
                // The GATT is released here, whether the link dropped or disconnect was called.
                // The field is cleared only when the Activity is finishing; otherwise it keeps
                // the closed GATT until the next connectToDevice.
                gatt.close();
                if (mContext.isFinishing()) {
                    bluetoothGatt = null;
                }
                Log.i(TAG, "Disconnected from GATT server.");
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i(TAG, "MTU changed successfully: " + mtu + " bytes");
                discoverServices(gatt);
            } else {
                Log.w(TAG, "MTU change failed, status: " + status);
                discoverServices(gatt); // 不论MTU是否成功更改，继续发现服务
            }
        }

        // A false return means the request could not be started; when it does start, the result
        // arrives in onServicesDiscovered.
        private void discoverServices(BluetoothGatt gatt) {
            if (gatt.discoverServices()) {
                Log.i(TAG, "Service discovery started");
            } else {
                Log.w(TAG, "Service discovery failed");
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // On success the same characteristic is read back, which leads to
            // onCharacteristicRead; on failure the GATT status code is shown to the user.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i(TAG, "Characteristic write successful");
                // Optionally, read the characteristic back
                gatt.readCharacteristic(characteristic);

                showToast("消息发送成功");
            } else {
                Log.e(TAG, "Characteristic write failed, status: " + status);
                showToast("消息发送失败，错误码:" + status);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // 获取所有支持的服务UUID及其特征UUID
                for (BluetoothGattService service : gatt.getServices()) {
                    Log.i("Bluetooth", "Service UUID: " + service.getUuid().toString());
                    for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                        UUID characteristicUuid = characteristic.getUuid();
                        Log.i("Bluetooth", "  Characteristic UUID: " + characteristicUuid.toString());
                        if (TextUtils.equals(characteristicUuid.toString(), UUID_CHAR6)) {
                            mCharacteristic = characteristic;
                            // Notifications need both the local flag set here and
                            // ENABLE_NOTIFICATION_VALUE written to the client configuration
                            // descriptor on the device; the flag alone makes the device send
                            // nothing.
                            bluetoothGatt.setCharacteristicNotification(characteristic, true);
                            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BLEActivity2.CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID);
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            bluetoothGatt.writeDescriptor(descriptor);
                        }
                    }
                }

                Log.i(TAG, "Services discovered");
                // Reported whether or not the characteristic was found; sendMessage checks
                // mCharacteristic on its own before writing.
                updateConnectionStatus("服务发现成功");

            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);
                updateConnectionStatus("服务发现失败，错误码: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.d("Bluetooth", "接收数据:" + characteristic.getValue());
            // Only a successful read of a characteristic with a second descriptor goes on to read
            // that descriptor.
            if (status == BluetoothGatt.GATT_SUCCESS && characteristic.getDescriptors().size() > 1) {
                BluetoothGattDescriptor descriptor = characteristic.getDescriptors().get(1);
                gatt.readDescriptor(descriptor);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            // No super call: from Android 13 it calls the two-argument form below, which comes
            // back here.
            Log.d("Bluetooth", "发送数据:" + characteristic.getValue());
            if (null != characteristic.getValue()) {
                // getStringValue(0) turns the whole value, from offset 0, into text for the toast.
                showToast(characteristic.getStringValue(0));
            }
        }

        // Android 12 and older call only this two-argument form, with the data in the
        // characteristic's value.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.d("Bluetooth", "--------onDescriptorWrite-----");
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            Log.d("Bluetooth", "--------onReadRemoteRssi-----" + rssi);
        }


    };

    /**
     * Implemented by the screen that uses this manager; of its methods, only
     * updateConnectionSuccessful and updateConnectionStatus are called here.
     */
    interface OnListenerEvents {

        public void OnClick(View v, int position);

        public void connect(String address);

        public void updateConnectionSuccessful();

        public void updateConnectionFailed();

        public void updateConnectionStatus(String Status);

    }

    /**
     * Runs only when a GATT exists: it closes the GATT and clears every held reference, the
     * singleton included, so a later init starts from scratch with a new Activity.
     */
    private void disconnect() {
        if (null != bluetoothGatt) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            bluetoothGatt = null;
            bluetoothAdapter = null;
            bluetoothLeScanner = null;
            device = null;
            bluetoothManager = null;
            mCharacteristic = null;
            mInstance = null;
            mContext = null;
            onListenerEvents = null;
        }
    }

    /**
     * 页面UI提示
     *
     * @param Status
     */
    public void updateConnectionStatus(String Status) {
        // Status text sent before setListenerEvents is called is dropped.
        if (onListenerEvents != null) {
            onListenerEvents.updateConnectionStatus(Status);
        }
    }

    /**
     * Posts to the Activity's UI thread so it can be called from GATT callbacks, which do not run
     * on that thread.
     */
    private void showToast(String Message) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, Message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 正则验证蓝牙地址
     *
     * @param mac
     * @return
     */
    public static boolean isValidMacAddress(String mac) {
        // Accepts six pairs of hex digits joined by colons, in either case: "AA:bb:0C:1d:2E:3f"
        // passes, while dashes, a missing colon or a seventh pair fail. Null and empty strings are
        // rejected before the regex runs.
        if (TextUtils.isEmpty(mac)) {
            return false;
        }
        return mac.matches("^([0-9A-Fa-f]{2}[:]){5}([0-9A-Fa-f]{2})$");
    }

    /**
     * 解耦
     *
     * @param listenerEvents
     */
    public void setListenerEvents(OnListenerEvents listenerEvents) {
        onListenerEvents = listenerEvents;
    }

}
