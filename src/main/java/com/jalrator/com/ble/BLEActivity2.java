/*
 * Runs a device session for one BLE instrument: a scanned device code and address are checked with
 * the server, the instrument is connected over GATT, and start, pause and end commands are written
 * to it as framed hex bytes. Control passes from a scan result to BLEComplete, then BLEScanCode
 * and connectToDevice, and then through the GATT callbacks: connect, an optional MTU request,
 * service discovery, descriptor write, characteristic read, and analysis_list, which reports power
 * frames to the server. Scanned consumables fill mater_list and set the run time sent with start.
 * BLE_ADDRESS, BLE_Code, MATE and is_operate gate every command.
 */
package com.jalrator.com.ble;

import android.Manifest;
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
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.jalrator.com.R;
import com.jalrator.com.client.TaskCon;
import com.jalrator.com.dialog.ConfimDialog;
import com.jalrator.com.dialog.OKAlertDialog;
import com.jalrator.com.pojo.BleMaterPojo;
import com.jalrator.com.pojo.BlePojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BLEActivity2 extends AppCompatActivity implements View.OnClickListener {


    Button ble_start_button, ble_pause_button, ble_off_button;
    private final static String TAG = "BluetoothActivity";
    RecyclerView ble_operate_recyc, material_recyc;
    /**
     * Filled by BLE_ListLog with a fixed header row followed by the server's log entries for the
     * device.
     */
    List<BLEOperateInfo> list = new ArrayList<>();
    Handler handler;
    BluetoothGatt bluetoothGatt;
    BluetoothDevice device;
    BluetoothManager bluetoothManager;
    BluetoothLeScanner bluetoothLeScanner;
    BluetoothAdapter bluetoothAdapter;
    BluetoothGattService service;
    BluetoothGattCharacteristic mCharacteristic;
    Button scanButton;
    TextView ble_state_tv, material_state_tv;
    /**
     * Rows for the record list shown in ble_operate_recyc: a fixed header row at index 0, then
     * entries parsed from the logs endpoint by BLE_MateListLog.
     */
    List<BLEMaterRecordInfo> Materlist = new ArrayList<>();
    /**
     * Consumables accepted in this session, in scan order. Their durations add up to
     * mater_time_sum, their ids go to the power-on request, and the whole list is sent as JSON to
     * device_check.
     */
    List<BleMaterPojo> mater_list = new ArrayList<>();
    /**
     * What materAdapter displays: a copy of mater_list plus one trailing total-duration row,
     * rebuilt on each addition.
     */
    List<BleMaterPojo> mater_list_show = new ArrayList<>();
    // 是否正在扫描
    Boolean isScanning = false;
    // 扫描到的设备列表
    private List<BlePojo> deviceList = new ArrayList<>();
    // 是否已连接
    Boolean ConnectionStatus = false;
    /**
     * Command state: 0 before start or after a confirmed end, 1 after a start write is queued, 2
     * after pause is sent. It is also reset to 0 when the link drops.
     */
    public int BLE_STATE = 0;
    /**
     * Link state read by the disconnect handler: 1 while a connection attempt is pending, 2 once
     * connected, -1 when the link drops before connecting, and -2 when it drops after. Because it
     * starts at 1, a disconnect before any connection is treated as a failed attempt.
     */
    public int BLE_DEVICE_STATE = 1;
    /**
     * Address in colon form, as matched by isValidMacAddress. Frames and the device_check request
     * use it with the colons removed, which leaves 12 hex digits.
     */
    private String BLE_ADDRESS = "";
    private String BLE_Name = "";
    /**
     * Two hex digits appended to the start frame. updateMaterialStatus recomputes them from the
     * summed consumable durations.
     */
    private String BLE_RUN_TIME = "0a";  //运行时间
    boolean is_operate = false;  //是否可以操作,授权完成,(true),可以进行下一步操作

    private String MATE = "";  //耗材编码
    /**
     * Scan length in milliseconds: startBleScan stops the scan after 10 seconds.
     */
    private static final long SCAN_PERIOD = 10000;
    /**
     * Descriptor write retries allowed per connection. descriptor_retries counts them and
     * connectToDevice resets it.
     */
    private static final int DESCRIPTOR_RETRIES = 3;
    private int descriptor_retries = 0;
    public static final String QR_SACN_TYPE = "qr_type";
    public static final String QR_SACN_CONTEXT = "qr_context";
    public static final String QR_SACN_DEVICE = "DEVICE";
    public static final String QR_SACN_MATE = "MATE";
    /**
     * Compared with UUID.toString(), which yields lowercase hex, so this value must stay lowercase
     * for the match in onServicesDiscovered.
     */
    public static String UUID_CHAR6 = "0000fff6-0000-1000-8000-00805f9b34fb";
    /**
     * Standard Client Characteristic Configuration descriptor (0x2902). Writing
     * ENABLE_NOTIFICATION_VALUE to it makes the peripheral send notifications.
     */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");

    /**
     * Scan results land in deviceList. The single and batch paths filter and add entries the same
     * way.
     */
    private ScanCallback leScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();
            // Results are posted to the UI thread so deviceList is only changed there.
            // Unnamed devices and signals at or below -90 dBm are dropped. Entries are appended
            // without de-duplication, so a device appears once per report.
            if (device != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 可以在这里处理扫描到的设备
                        // 例如：更新UI列表
                        String deviceName = device.getName();
                        int rssi = result.getRssi();
                        // 设备名称筛选（按需修改）
                        if (deviceName == null) {
                            return;
                        }
                         if (rssi <= -90) {
                             return;
                        }
                        String rssiInfo = "RSSI: " + rssi;
                        String BLE_ADDRESS = device.getAddress();
                        BlePojo cur = new BlePojo(deviceName,BLE_ADDRESS,rssiInfo);
                        deviceList.add(cur);
                    }
                });
            }
        }

        @Override
            public void onBatchScanResults(List<ScanResult> results) {
                super.onBatchScanResults(results);
                // 批量扫描结果处理（可选）
            for (ScanResult result : results) {
                // Each batch entry goes through the same name and signal filter as a single
                // result, and each is posted to the UI thread on its own.
                BluetoothDevice device = result.getDevice();
                if (device != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String deviceName = device.getName();
                            int rssi = result.getRssi();
                            if (deviceName == null) {
                                return;
                            }else if (rssi <= -90) {
                                return;
                            }
                            String BLE_ADDRESS = device.getAddress();
                            String rssiInfo = "RSSI: " + rssi;
                            String deviceInfo = deviceName + " (" + BLE_ADDRESS + ") " + rssiInfo;
                            BlePojo cur = new BlePojo(deviceName,BLE_ADDRESS,rssiInfo);
                            deviceList.add(cur);
                        }
                    });
                }
            }
            }

            // The failure code is only shown to the user; isScanning is not changed here.
            @Override
            public void onScanFailed(final int errorCode) {
                super.onScanFailed(errorCode);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("BLE扫描失败，错误码: " + errorCode);
                    }
                });
            }
    };

    BLEMaterRecordAdapter bleMaterRecordAdapter;
    BLEMaterAdapter materAdapter;
    /**
     * Server base URL and auth token from the launching intent. Every request below is built from
     * them.
     */
    private String baseurl;
    private String jwt;
    /**
     * device_keyid comes from the intent and keys the log, consumable-scan and status requests.
     * req_device_keyid is set from get_device_info and keys power-on, power-off and
     * get_consumable_info.
     */
    private String device_keyid;
    private String req_device_keyid;
    private String device_on_keyid;  //本次请求的开机记录keyid
    private String device_code;//设备编号
    private String model_name;
    private String model_keyid;
    ActivityResultLauncher<Intent> ble_scan_launcher;//蓝牙二维码扫描
    ActivityResultLauncher<Intent> QR_scan_launcher;//二维码扫描
    TextView ble_title_tv;

    /**
     * Registers the two result handlers. It runs from onCreate because the Activity Result API
     * requires registration before the activity is started.
     */
    public void initResult() {
        // The Bluetooth scan screen returns the chosen device's address and name. The name is used
        // as the device code and authorization starts at once. In this path device_code keeps the
        // value it got from the intent.
        ble_scan_launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();
                        // 根据返回结果完成一系列的业务
                        BLE_ADDRESS = data.getStringExtra("address");
                        BLE_Code = data.getStringExtra("name");
                        BLEComplete();
                    }
                });
        QR_scan_launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();
                        // type says which scan was asked for: QR_SACN_DEVICE for the instrument,
                        // QR_SACN_MATE for a consumable.
                        String type = data.getStringExtra(QR_SACN_TYPE);
                        String con = data.getStringExtra(QR_SACN_CONTEXT);
                        if (TextUtils.equals(type, QR_SACN_DEVICE)) {
                            // Device codes must look like "code@address". Content with fewer than
                            // five ':'-separated parts, or with nothing on either side of an "@", is
                            // turned away here. The address is fully checked later in connectToDevice.
                            if(con.split(":").length < 5 || con.split("@").length < 2){
                                //设备二维码格式校验: 设备编码@蓝牙地址
                                showToast("请扫描正确的设备二维码");
                                return;
                            }
                            // Part 0 is the device code and part 1 the address.
                            String [] addcon  = con.split("@");
                            BLE_ADDRESS = addcon[1];
                            BLE_Code = addcon[0];
                            // device_code is overwritten so that device_check and the status
                            // reports carry the scanned code rather than the one from the intent.
                            device_code = BLE_Code;
                            BLEComplete();
                        } else if (TextUtils.equals(type, QR_SACN_MATE)) {
                            // Consumable codes accumulate, joined by '/': scanning A and then B
                            // leaves MATE as "A/B". A non-empty MATE is what lets isQRComplete
                            // pass.
                            if (TextUtils.isEmpty(MATE)) {
                                MATE = con;
                            } else {
                                MATE = MATE + "/" + con;
                            }
                          // Only the newly scanned code is sent; the server reply adds its
                          // consumables to the list.
                          BLEScanMateAnother(BLE_ADDRESS, con);

                        }
                    }
                });
    }
    /**
     * Device code from the last device scan. isQRComplete requires it to be non-empty, and it is
     * shown as the status text once a LAN-SG device connects.
     */
    private String BLE_Code = "";
    /**
     * GATT events arrive on a Binder thread, so every UI change below goes through runOnUiThread
     * or a helper that posts to it.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // Devices named LAN-SG ask for a 23-byte MTU first and discover services from
            // onMtuChanged. Any other device discovers services right away and leaves the status
            // text unchanged.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                BLE_DEVICE_STATE = 2;
                BLE_Name = gatt.getDevice().getName();
                if (TextUtils.equals(BLE_Name,"LAN-SG")) {
                    // The status text becomes the device code. Since that text is not "仪器扫码", this
                    // also disables the status view as a scan button.
                    updateConnectionStatus(BLE_Code);
                    Log.i(TAG, "Connected to GATT server.");
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        // 23 bytes is the BLE default ATT MTU, which leaves 20 bytes per write.
                        // The longest frame sent here, the 13-byte start frame, fits.
                        gatt.requestMtu(23); // 请求MTU
                    }
                } else {
                    discoverServices(gatt);
                }

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A drop while the state is still 1 means the connection never came up; a drop at
                // 2 ends an established link. Both cases restore the scan button and reset
                // BLE_STATE.
                if (BLE_DEVICE_STATE == 1) {
                    updateConnectionStatus("仪器扫码");
                    showToast("无法连接设备，可重启设备或查看是否有其他设备连接");
                    BLE_DEVICE_STATE = -1;
                    BLE_STATE = 0;
                } else if (BLE_DEVICE_STATE == 2) {
                    updateConnectionStatus("仪器扫码");
                    showToast("已断开连接");
                    BLE_DEVICE_STATE = -2;
                    BLE_STATE = 0;
                }
                updateOffOnStatus();
                // The client is closed here, whether the link dropped or onDestroy called
                // disconnect. The field is cleared only when the activity is finishing; otherwise
                // it keeps the closed client until the next connectToDevice.
                gatt.close();
                if (isFinishing()) {
                    bluetoothGatt = null;
                }
                Log.i(TAG, "Disconnected from GATT server.");
            }


        }


        // Service discovery continues whether or not the MTU request succeeded, so a refused MTU
        // does not stall the connection.
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i(TAG, "MTU changed successfully: " + mtu + " bytes");
            } else {
                Log.w(TAG, "MTU change failed, status: " + status);
            }
            discoverServices(gatt);
        }

        // The boolean only says whether discovery was queued; the services arrive in
        // onServicesDiscovered.
        private void discoverServices(BluetoothGatt gatt) {
            if (gatt.discoverServices()) {
                Log.i(TAG, "Service discovery started");
            } else {
                Log.w(TAG, "Service discovery failed");
            }
        }

        // A successful write is followed by a read of the same characteristic. Its value goes to
        // analysis_list through onCharacteristicRead.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i(TAG, "Characteristic write successful");
                // 添加读取返回值的逻辑
                gatt.readCharacteristic(characteristic);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BLEActivity2.this, "消息发送成功", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                Log.e(TAG, "Characteristic write failed, status: " + status);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BLEActivity2.this, "消息发送失败，错误码: " + status, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        // Picks the characteristic that sendMessage writes to and enables its notifications. The
        // descriptor write continues the chain in onDescriptorWrite.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // LAN-SG devices are matched by characteristic UUID, all other devices by
                // characteristic properties.
                if (TextUtils.equals(BLE_Name,"LAN-SG")) {
                    for (BluetoothGattService service : gatt.getServices()) {
                        Log.i("Bluetooth", "Service UUID: " + service.getUuid().toString());
                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            UUID characteristicUUID = characteristic.getUuid();
                            // 记录特征UUID
                            Log.i("Bluetooth", "  Characteristic UUID: " + characteristicUUID.toString());
                            // 检查特征属性

                            if (TextUtils.equals(characteristicUUID.toString(),UUID_CHAR6)) {
                                // mCharacteristic stays null until a match is found, and
                                // sendMessage refuses to send without it.
                                mCharacteristic = characteristic;
                                // setCharacteristicNotification only turns on local delivery of
                                // notifications. The descriptor write is what asks the peripheral
                                // to send them.
                                gatt.setCharacteristicNotification(characteristic, true);
                                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID);
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                gatt.writeDescriptor(descriptor);

                            }
                        }
                    }
                } else {
                    // Any characteristic that is readable, writable without response and
                    // notifiable qualifies. When several do, each gets a descriptor write and
                    // mCharacteristic ends up as the last one found.
                    for (BluetoothGattService service : gatt.getServices()) {
                        Log.i("Bluetooth", "Service UUID: " + service.getUuid().toString());
                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            // 记录特征UUID
                            Log.i("Bluetooth", "  Characteristic UUID: " + characteristic.getUuid().toString());
                            // 检查特征属性
                            boolean isReadable = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0;
                            boolean isWritable = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0;
                            boolean isWriteNoResp = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0;
                            boolean isNotifiable = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;
                            characteristic.getProperties();
                            // 记录特征属性
                            Log.i("Bluetooth", "    可读: " + isReadable);
                            Log.i("Bluetooth", "    可写: " + isWritable);
                            Log.i("Bluetooth", "    无响应写: " + isWriteNoResp);
                            Log.i("Bluetooth", "    通知: " + isNotifiable);

                            if (isReadable && isWriteNoResp && isNotifiable) {
                                // 获取目标特征值并启用通知
                                mCharacteristic = characteristic;
                                gatt.setCharacteristicNotification(characteristic, true);
                                // 写法1:常规写法，getDescriptor传入UUID
                                BluetoothGattDescriptor descriptor = null;
                                descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID);
                                // When there is no configuration descriptor, the characteristic's
                                // first descriptor is written instead.
                                if (null == descriptor) {
                                    descriptor = characteristic.getDescriptors().get(0);
                                }
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                gatt.writeDescriptor(descriptor);

                            }
                        }
                    }
                }
                Log.i(TAG, "Services discovered");
            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);
                // The status view shows the error code and stays disabled, since only the text
                // "仪器扫码" re-enables it.
                updateConnectionStatus("服务发现失败，错误码: " + status);
            }
        }

        // The value is handed to analysis_list whatever the read status was.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.d("Bluetooth", "接收数据:" + characteristic.getValue());
            analysis_list(characteristic.getValue());
            // Reads the second descriptor next, when the characteristic has one.
            if (characteristic.getDescriptors().size() > 1) {
                gatt.readDescriptor(characteristic.getDescriptors().get(1));
            }
        }

        // Notified data is parsed from the characteristic's stored value rather than from the
        // value argument.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            // No super call: from Android 13 it calls the two-argument form below, which comes
            // back here.
            Log.d("Bluetooth", "外设主动发送数据:" + new String(characteristic.getValue()));
            analysis_list(characteristic.getValue());

        }

        // Android 12 and older call only this two-argument form, with the data in the
        // characteristic's value.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
        }

        // The chain is: descriptor write succeeds, the characteristic is read, then
        // onCharacteristicRead parses it. On failure the same write is repeated, at most
        // DESCRIPTOR_RETRIES times per connection.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.d("Bluetooth", "--------onDescriptorWrite-----");
            if ((status != BluetoothGatt.GATT_SUCCESS)) {
                Log.e(TAG, "描述符写入失败，状态码: " + status + ", UUID: " + descriptor.getUuid());
                // 重新尝试写入 添加重试逻辑
                if (descriptor_retries++ < DESCRIPTOR_RETRIES) {
                    // descriptor_retries is compared before it is incremented. With a limit of 3,
                    // the counts 0, 1 and 2 pass, so three rewrites are made and a fourth failure
                    // is only logged.
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
            } else {
                Log.d(TAG, "描述符写入成功: " + descriptor.getUuid());
                // 读取特征值
                gatt.readCharacteristic(descriptor.getCharacteristic());
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            Log.d("Bluetooth", "--------onReadRemoteRssi-----" + rssi);
        }
    };

    /**
     * Address that SendStart last sent a start for, so that adding more consumables does not send
     * start to the same device again.
     */
    private String oldBLE_ADDRESS = "";
    public int mater_count = 0;
    public int mater_time_sum = 0;
    /**
     * Shared Gson instance that serializes mater_list and the goods ids and parses log rows.
     */
    Gson gson = new Gson();

    /**
     * Requests the Bluetooth permissions for the running Android version and opens this activity
     * only when all of them are granted; a partial grant opens nothing. device_name is passed on
     * under the "model_name" key, which onCreate shows as the title.
     */
    public static void startPermissionBLEActivity(Context context, String baseurl,
                                                  String jwt, String device_keyid,
                                                  String device_name, String model_keyid,
                                                  String device_code, String mc) {
        List<String> permission = new ArrayList<>();
        // Android 12 (API 31) and later use the runtime BLUETOOTH_SCAN and BLUETOOTH_CONNECT
        // permissions, and fine location is requested with them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {//高版本
            permission.add(Manifest.permission.BLUETOOTH_SCAN);
            permission.add(Manifest.permission.BLUETOOTH_CONNECT);
            permission.add(Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            permission.add(Manifest.permission.BLUETOOTH_ADVERTISE);
        }

        XXPermissions.with(context)
                .permission(permission)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            //已获得所有权限
                            Intent intent = new Intent(context, BLEActivity2.class);
                            intent.putExtra("baseurl", baseurl);
                            intent.putExtra("jwt", jwt);
                            intent.putExtra("model_name", device_name);
                            intent.putExtra("device_code", device_code);
                            intent.putExtra("device_keyid", device_keyid);
                            intent.putExtra("model_keyid", model_keyid);
                            context.startActivity(intent);
                        }
                    }
                });
    }

    private String Startup;

    /**
     * Setup order matters. initView creates the handler and finds the recycler views that
     * initAdapter uses. The intent extras must be read before BLE_MateListLog, which builds its
     * request from baseurl, jwt and device_keyid.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble);
        initView();
        initAdapter();
        Intent intent = getIntent();
        baseurl = intent.getStringExtra("baseurl");
        jwt = intent.getStringExtra("jwt");
        device_keyid = intent.getStringExtra("device_keyid");
        device_code = intent.getStringExtra("device_code");
        model_name = intent.getStringExtra("model_name");
        model_keyid = intent.getStringExtra("model_keyid");
        ble_title_tv.setText(model_name);
        // Gets the adapter and the LE scanner. Both stay null on hardware without Bluetooth, which
        // isBluetoothEnabled and startBleScan check for.
        initBlue();
        initResult();
        // Loads the record list for the device named in the intent.
        BLE_MateListLog(device_keyid);

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * The buttons map to command codes: start "11", pause "12", end "13". The status view opens
     * the device QR scanner, and the consumable view opens it only once a device address is known.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scanButton://蓝牙扫描
                // The scan screen is opened only while Bluetooth is on.
                if (!isBluetoothEnabled()) {
                    // 蓝牙未开启时提示用户
                    Toast.makeText(this, "请开启蓝牙", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(this, BLEScanActivity.class);
                ble_scan_launcher.launch(intent);
                break;
            case R.id.ble_state_tv://仪器状态（连接，扫描）
                intent = new Intent(this, BLEScanQRActivity.class);
                intent.putExtra(QR_SACN_TYPE, QR_SACN_DEVICE);
                QR_scan_launcher.launch(intent);
                break;
            case R.id.ble_start_button://开始
                sendMessageFront("11");

                break;
            case R.id.ble_pause_button://暂停
                sendMessageFront("12");
                break;
            case R.id.ble_off_button://结束
                sendMessageFront("13");
                break;
            case R.id.material_state_tv://耗材扫码
                if (TextUtils.isEmpty(BLE_ADDRESS)) {
                    showToast("请先扫描仪器设备");
                    return;
                } else {
                    intent = new Intent(this, BLEScanQRActivity.class);
                    intent.putExtra(QR_SACN_TYPE, QR_SACN_MATE);
                    QR_scan_launcher.launch(intent);
                }
                break;
            case R.id.braek:
                finish();
                break;

        }

    }

    /**
     * getAdapter returns null when the device has no Bluetooth adapter, and the scanner is fetched
     * only when there is one.
     */
    public void initBlue() {
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter != null) {
            bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        }
    }

    private boolean isBluetoothEnabled() {
        if (bluetoothAdapter == null) {
            return false;
        }
        return bluetoothAdapter.isEnabled();
    }

    /**
     * Runs an unfiltered low-latency scan into deviceList and stops it after SCAN_PERIOD. Without
     * fine location permission or a scanner, it returns without scanning or telling the user.
     */
    private void startBleScan() {

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            // 这里可以优化成请求权限
            return;
        }

        // 检查蓝牙扫描器是否初始化
        if (bluetoothLeScanner == null) {
            return;
        }
        // 清空列表
        deviceList.clear();

        // isScanning lets stopBleScan tell whether a scan is running, so the timed stop does
        // nothing after a manual stop.
        isScanning = true;
        updateScanButtonText();

        // 配置扫描模式（低延迟模式）
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                .build();

        // 开始扫描（无过滤条件）
        bluetoothLeScanner.startScan(null, settings, leScanCallback);

        // 设置扫描超时
        handler.postDelayed(new Runnable() {
            // The timed stop is posted on handler. onDestroy clears handler's queue, so the stop
            // does not fire after the activity is gone.
            @Override
            public void run() {
                stopBleScan();
            }
        }, SCAN_PERIOD);
    }

    /**
     * Stops only when a scan is marked as running, then clears the flag.
     */
    private void stopBleScan() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            return;
        }


        if (isScanning) {
            bluetoothLeScanner.stopScan(leScanCallback);
            isScanning = false;
            updateScanButtonText();
        }
    }

    /**
     * 连接时需要检测蓝牙是否可用
     * 及必须先开启蓝牙,且获取到正在使用的特殊MAC
     *
     * @param address
     */
    private void connectToDevice(String address) {
        // The format check comes first because getRemoteDevice throws IllegalArgumentException for
        // a malformed address.
        if (!isValidMacAddress(address)) {
            showToast("请扫码正确的蓝牙设备");
            return;
        }

        // The status view is disabled while connecting. Each failure path below sets it back to
        // "仪器扫码", which re-enables scanning.
        updateConnectionStatus("正在连接...");
        if (!isBluetoothEnabled()) {
            showToast("蓝牙功能受限");
            updateConnectionStatus("仪器扫码");
            return;
        }
        device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            updateConnectionStatus("仪器扫码");
            showToast("连接失败，设备未找到");
            ConnectionStatus = false;
            return;
        }

        // 先断开现有连接
        if (bluetoothGatt != null) {
            // Any earlier client is disconnected and closed before a new one is made, since each
            // connectGatt call opens its own client.
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            bluetoothGatt = null;
        }

        // 连接到新设备
        if (bluetoothGatt == null) {
            // Setting the state to 1 lets the disconnect handler tell a failed attempt from a
            // dropped link. The retry counter starts fresh for this connection.
            BLE_DEVICE_STATE = 1;
            descriptor_retries = 0;

            // Both branches request the LE transport with autoConnect off, so one direct
            // connection attempt is made.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                bluetoothGatt = device.connectGatt(this, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
            } else {
                bluetoothGatt = device.connectGatt(this, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
            }
        }

    }

    /**
     * Any text can be shown. Only the exact text "仪器扫码" turns the view back into a blue, clickable
     * scan button; any other text makes it black and disabled.
     */
    private void updateConnectionStatus(final String status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.equals("仪器扫码", status)) {
                    ble_state_tv.setEnabled(true);
                    Drawable blueDrawable = getResources().getDrawable(R.drawable.bg_text_blue, getTheme());
                    ble_state_tv.setBackground(blueDrawable);
                    ble_state_tv.setTextColor(getResources().getColor(R.color.white));
                } else {
                    ble_state_tv.setEnabled(false);
                    ble_state_tv.setBackground(null);
                    ble_state_tv.setTextColor(getResources().getColor(R.color.black));
                }
                ble_state_tv.setText(status);
            }
        });
    }


    /**
     * A command may be sent only after a device address, a device code and at least one consumable
     * code are all known.
     */
    public boolean isQRComplete() {
        return !TextUtils.isEmpty(BLE_ADDRESS) && !TextUtils.isEmpty(BLE_Code) && !TextUtils.isEmpty(MATE);
    }

    private void updateOffOnStatus() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Sends start on its own once a consumable is added while connected, at most once per address
     * as tracked by oldBLE_ADDRESS. The checks and debounce in sendMessageFront still apply.
     */
    private void SendStart() {
        if (isQRComplete() && BLE_DEVICE_STATE == 2 && (oldBLE_ADDRESS != BLE_ADDRESS)) {
            sendMessageFront("11");
            oldBLE_ADDRESS = BLE_ADDRESS;
        }
    }

    /**
     * Enables the button with the blue background or disables it with the grey one. A null button
     * is ignored.
     */
    public void MySetButton(Button btn, boolean is_enead) {
        if (btn == null) {
            return;
        }
        if (is_enead) {
            btn.setEnabled(is_enead);
            btn.setBackground(getResources().getDrawable(R.drawable.bg_text_blue, getTheme()));
        } else {
            btn.setEnabled(false);
            btn.setBackground(getResources().getDrawable(R.drawable.bg_text_grey, getTheme()));
        }
    }

    /**
     * Adds one consumable on the UI thread: it grows the duration total, rebuilds the displayed
     * list with its total row, and recomputes BLE_RUN_TIME. A null entry changes nothing.
     */
    private void updateMaterialStatus(BleMaterPojo blePojo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (blePojo == null) {
                    return;
                }
                // The sum is taken before the adapter check, so the run time includes the item
                // even when there is no adapter.
                mater_time_sum = mater_time_sum + blePojo.getGoods_time();
                if (materAdapter != null) {
                    mater_list.add(blePojo);
                    mater_list_show.clear();
                    mater_list_show.addAll(mater_list);
                    BleMaterPojo p = new BleMaterPojo("", "总时长", mater_time_sum);//固定显示总时长
                    mater_list_show.add(p);
                    // The show list is the item list plus one trailing total row. Going from [a,
                    // b, total] to [a, b, c, total], index 3 is reported as inserted and index 2,
                    // which held the old total, as changed. Going from [] to [a, total], both rows
                    // are reported as inserted.
                    if (mater_list.size() == 1) {
                        materAdapter.notifyItemRangeInserted(0, 2);
                    } else {
                        materAdapter.notifyItemInserted(mater_list_show.size() - 1);
                        materAdapter.notifyItemChanged(mater_list_show.size() - 2);
                    }
                }
                // Run time is the total work duration plus 0xa, written in hex. Example: a total
                // of 0 gives "0a", which is the field's initial value, and a total of 20 gives 30
                // = "1e". The frame carries it in one byte, so totals of 246 and more send the
                // largest value it holds, "ff".
                BLE_RUN_TIME = Integer.toHexString(Math.min(mater_time_sum + 0xa, 0xff));
                // toHexString drops leading zeros, so a value such as 0xa comes back as "a" and is
                // padded to two digits.
                if (BLE_RUN_TIME.length() == 1) {
                    BLE_RUN_TIME = "0" + BLE_RUN_TIME;
                }
            }
        });
    }

    /**
     * Can be called from GATT and network callbacks because the toast is posted to the UI thread.
     */
    private void showToast(final String message) {
        // 确保在UI线程中运行
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BLEActivity2.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows ss in a one-button dialog whose button only closes it.
     */
    private void ShowAlertDialog(String ss) {
        OKAlertDialog okAlertDialog = new OKAlertDialog(this, ss);
        okAlertDialog.okClick("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okAlertDialog.dismiss();
            }
        });
        okAlertDialog.show();
    }

    /**
     * Only asks for the link to drop. Closing the client happens in onConnectionStateChange when
     * the disconnect arrives.
     */
    private void disconnect() {
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }
    }

    /**
     * Debounce for sendMessageFront: presses within 1000 ms of the last accepted one are dropped,
     * for all three commands together.
     */
    long lastClickTime1 = 0, MIN_CLICK_DELAY_TIME1 = 1000;

    /**
     * Entry point for the three command buttons and for SendStart. Example: after a press accepted
     * at time 1000 ms, a press at 1500 ms is ignored and one at 2000 ms is accepted, because 2000
     * - 1000 is not below the limit.
     */
    public void sendMessageFront(String command) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime1 < MIN_CLICK_DELAY_TIME1) {
            return;
        }
        lastClickTime1 = currentTime;
        if (isQRComplete()) {
            // Until device_check has succeeded, a press runs authorization again instead of
            // sending anything.
            if (is_operate) {
                // Start is sent at once and, once written, opens a power-on record. End goes
                // through a confirmation dialog first.
                if (TextUtils.equals(command, "11")) {
                    if (sendMessage(command)) {
                        BLE_ON();
                        BLE_STATE = 1;
                    }
                } else if (TextUtils.equals(command, "12")) {
                    // The pause state is set even if the write could not be queued.
                    sendMessage(command);
                    BLE_STATE = 2;
                } else if (TextUtils.equals(command, "13")) {
                    String ss = "确定结束本次操作吗？";
                    mConfimDialog(ss, command);
                }
                updateOffOnStatus();
            } else {
                BLEComplete(command); //不能操作，重新进行授权
            }
        } else {
            showToast("请扫描设备二维码");
        }
    }

    /**
     * 自定义对话框
     *
     * @param ss
     * @param command
     */
    public void mConfimDialog(String ss, String command) {
        // Confirmation for a command. "否" only closes the dialog. "是" sends start or end, and an
        // end also closes the server power record through BLE_OFF; for any other command it only
        // refreshes.
        ConfimDialog confimDialog = new ConfimDialog(this, ss);
        confimDialog.leftClick("否", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confimDialog.dismiss();
            }
        });
        confimDialog.rightClick("是", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confimDialog.dismiss();
                if (TextUtils.equals(command, "11")) {
                    sendMessage(command);
                    BLE_STATE = 1;
                } else if (TextUtils.equals(command, "13")) {
                    sendMessage(command);
                    // BLE_OFF is called whatever sendMessage returned.
                    BLE_OFF();
                    BLE_STATE = 0;
                }
                updateOffOnStatus();
            }
        });
        confimDialog.show();
    }
    /**
     * Wraps the command in a frame and writes it to mCharacteristic. Without a characteristic the
     * status resets to "仪器扫码" so the user can scan the device again. Returns whether the
     * write was queued.
     */
    private boolean sendMessage(String message) {
        if (bluetoothGatt == null || BLE_ADDRESS == "") {
            showToast("未连接到设备,请先连接蓝牙");

        }
        String command = "";
        if (mCharacteristic == null) {
            Log.e(TAG, "Characteristic not found");
            showToast("特征未找到");
            updateConnectionStatus("仪器扫码");
            return false;
        }
        // Start frames carry 9 payload bytes: 0a, the command, the 6 address bytes and the run
        // time. Other commands carry 8: 09, the command and the address. With a 12-digit address,
        // start builds an 18-digit hex string, and the framed result is 13 bytes.
        if (TextUtils.equals(message, "11")) {
            command = "0a" + message + BLE_ADDRESS.replace(":", "") + BLE_RUN_TIME;
        } else {
            command = "09" + message + BLE_ADDRESS.replace(":", "");
        }
        // hexStringToByteArray_montage9 adds the 5A A5 header, a checksum and the AA tail, four
        // bytes in all.
        byte[] sendByte = hexStringToByteArray_montage9(command);
        mCharacteristic.setValue(sendByte);
        // writeCharacteristic only queues the write; the outcome arrives in onCharacteristicWrite.
        // It returns false when the write could not be queued, for example while another GATT
        // operation is pending.
        boolean success = bluetoothGatt.writeCharacteristic(mCharacteristic);

        // 记录写入结果
        if (!success) {
            Log.e(TAG, "Failed to write characteristic");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BLEActivity2.this, "写入特征失败", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Log.i(TAG, "Writing characteristic...");
        }
        return success;
    }

    /**
     * Debounce for analysis_list: data arriving within 800 ms of the last accepted data is
     * dropped.
     */
    long lastClickTime = 0;
    int MIN_CLICK_DELAY_TIME = 800;

    /**
     * Turns the received bytes into a hex string and looks for the power-on or power-off frame
     * prefix anywhere in it, then reports the matching event for the intent's device_keyid. When
     * both prefixes appear, only power-on is reported; data with neither reports nothing.
     */
    public void analysis_list(byte[] data) {
        long currentTime = System.currentTimeMillis();
        // The timestamp is updated before parsing, so any data, matching or not, restarts the 800
        // ms window.
        if (currentTime - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return;
        }
        lastClickTime = currentTime;
        String ss = BLE_ADDRESS.replace(":", "").toUpperCase();
        String result_ss = ByteOnString.bytesToHexString(data);
        // 开机帧 5AA50955，关机帧 5AA50956
        int is_start = result_ss.indexOf("5AA50955");
        int is_end = result_ss.indexOf("5AA50956");
        if (is_start > -1) {
            BLEDeviceKey(device_keyid, "device_open");
        } else if (is_end > -1) {
            BLEDeviceKey(device_keyid, "device_close");
        }
    }

    /**
     * Converts pairs of hex digits into bytes, high digit first: "1e" gives 0x1e. The length must
     * be even, since each step reads two characters.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    // 帧格式: 5A A5 + 数据 + 校验和 + AA
    public static byte[] hexStringToByteArray_montage9(String s) {
        // The payload starts at index 2, which leaves room for the two header bytes. The checksum
        // and the tail take the last two slots.
        int len = s.length();
        byte[] data = new byte[len / 2 + 4];
        for (int i = 0; i < len; i += 2) {
            data[i / 2 + 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        // The sum is taken before the header is written, so bytes 0 and 1 and the checksum slot
        // are still zero and only payload bytes count. Java bytes are signed, but the low 8 bits
        // of the sum match an unsigned sum. Example: "0912" gives payload 09 12, sum 0x1b, and
        // frame 5A A5 09 12 1B AA.
        int num = 0;
        for (int j = 0; j < len / 2 + 3; j++) {
            num = num + data[j];
        }
        data[0] = (byte) 0x5a;
        data[1] = (byte) 0xa5;
        data[len / 2 + 2] = (byte) num;
        data[len / 2 + 3] = (byte) 0xaa;

        return data;
    }

    /**
     * Authorization without a command, used after device scans.
     */
    public void BLEComplete() {
        BLEComplete("");
    }

    /**
     * Asks device_check whether this device may be used with the scanned consumables. On status
     * 200, is_operate is set and the flow goes on to BLEScanCode, which connects; on 422 the
     * server's message is shown and the flow stops. The command argument is not part of the
     * request.
     */
    public void BLEComplete(String command) {
        String url = baseurl + "/api/myzl/device/device_check";
        Map<String, String> map = new HashMap<>();
        // An empty consumable list is sent as an empty string rather than as a JSON array.
        if (mater_list.size() == 0) {
            map.put("device_list", "");
        } else {
            map.put("device_list", gson.toJson(mater_list));
        }
        map.put("auth", jwt);
        map.put("device_code", device_code);
        // device_check gets the address without colons, while BLEScanCode below is given the colon
        // form, which connectToDevice requires.
        map.put("ble_addr", BLE_ADDRESS.replace(":", ""));
        new TaskCon("", url, map, new TaskCon.TaskHttpUrlCallback() {
            @Override
            public void Success(String result) {
                try {
                    // The response is dropped once the activity is finishing, so no state or UI is
                    // touched after it closes.
                    if (isFinishing()) {
                        return;
                    }
                    JSONObject json = new JSONObject(result);
                    int states = json.getInt("status");
                    if (states == 200) {
                        is_operate = true;
                        BLEScanCode(BLE_ADDRESS, BLE_Code);
                        showToast("授权验证通过，可以使用设备");
                    } else if (states == 422) {
                        String msg = json.getString("statusText");
                        showToast(msg);
                        //终止操作
                        return;
                    } else {
                        Log.i(TAG, result);
                    }

                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

            }

            // Failure bodies are parsed as JSON too. When that parsing fails, a fixed message is
            // shown instead.
            @Override
            public void fail(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int states = json.getInt("status");
                    if (states == 200) {

                    } else {
                        String msg = json.getString("statusText");
                        showToast(msg);
                    }
                } catch (JSONException e) {
                    showToast("编号服务器请求失败");

                }
            }
        }).execute();
    }

    /**
     * Looks up the device record. On 200, its key_id is stored as req_device_keyid for the power
     * requests and the Bluetooth connection starts. The parameter shadows the BLE_ADDRESS field.
     */
    public void BLEScanCode(String BLE_ADDRESS, String code) {
        String url = baseurl + "/api/myzl/device/get_device_info";
        Map<String, String> map = new HashMap<>();
        map.put("auth", jwt);
        map.put("device_code", code);
        map.put("ble_addr", BLE_ADDRESS);
        map.put("model_keyid", model_keyid);
        new TaskCon("", url, map, new TaskCon.TaskHttpUrlCallback() {
            @Override
            public void Success(String result) {
                if (isFinishing()) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result);
                    int states = json.getInt("status");
                    if (states == 200) {
                        JSONObject jsd = json.getJSONObject("data");
                        // req_device_keyid is set before connecting, because the power-on and
                        // power-off requests that follow a start use it.
                        req_device_keyid = jsd.getString("key_id");
                        // 编码校验成功后连接蓝牙
                        connectToDevice(BLE_ADDRESS);
                    } else {
                        String msg = json.getString("statusText");
                        showToast(msg);
                        //终止操作
                    }

                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

            }

            @Override
            public void fail(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int states = json.getInt("status");
                    if (states == 200) {

                    } else {
                        String msg = json.getString("statusText");
                        showToast(msg);
                    }
                } catch (JSONException e) {
                    Toast.makeText(BLEActivity2.this, "仪器编号请求失败", Toast.LENGTH_SHORT).show();

                }
            }
        }).execute();
    }

    /**
     * Registers one scanned consumable with the device. Each consumable model in the reply becomes
     * a list entry; then the record list is reloaded and an automatic start is tried.
     */
    public void BLEScanMateAnother(String ble_mac, String MATE1) {
        String url = baseurl + "/api/myzl/device/scan_device_consumable";
        Map<String, String> map = new HashMap<>();
        map.put("auth", jwt);
        map.put("consumable_code", MATE1);
        map.put("device_keyid", device_keyid);
        map.put("ble_addr", ble_mac);
        new TaskCon("", url, map, new TaskCon.TaskHttpUrlCallback() {
            @Override
            public void Success(String result) {
                if (isFinishing()) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result);
                    int states = json.getInt("status");
                    if (states == 200) {
                        // The data.consumable_model_info array may hold several models for one
                        // code. Each is added separately, so one scan can add several rows and
                        // durations.
                        JSONArray jsonArray = json.getJSONObject("data").getJSONArray("consumable_model_info");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            BleMaterPojo mater_list_content = new BleMaterPojo();
                            mater_list_content.setGoods_name(jsonObject.getString("name"));
                            mater_list_content.setGoods_time(jsonObject.getInt("work_duration"));
                            mater_list_content.setGoods_id(jsonObject.getString("key_id"));
                            updateMaterialStatus(mater_list_content);
                        }
                        BLE_MateListLog(device_keyid);
                        updateOffOnStatus();
                        // SendStart acts only while connected and when no start has been sent yet
                        // for this address.
                        SendStart();
                    } else {
                        String msg = json.getString("statusText");
                        showToast(msg);
                        //终止操作
                    }

                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

            }

            @Override
            public void fail(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int states = json.getInt("status");
                    if (states == 200) {

                    } else {
                        String msg = json.getString("statusText");
                        showToast(msg);
                    }
                } catch (JSONException e) {
                    showToast("编号服务器请求失败");
                }

            }
        }).execute();
    }

    /**
     * Variant keyed by req_device_keyid that reads the consumables from a plain data array and
     * adds them without reloading records or sending start.
     */
    public void BLEScanMate(String ble_mac, String MATE1) {
        String url = baseurl + "/api/myzl/device/get_consumable_info";
        Map<String, String> map = new HashMap<>();
        map.put("auth", jwt);
        map.put("ble_addr", ble_mac);
        map.put("consumable_code", MATE1);

        map.put("device_keyid", req_device_keyid);
        new TaskCon("", url, map, new TaskCon.TaskHttpUrlCallback() {
            @Override
            public void Success(String result) {
                if (isFinishing()) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result);
                    int states = json.getInt("status");
                    if (states == 200) {
                        JSONArray jsonArray = json.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            BleMaterPojo mater_list_content = new BleMaterPojo();
                            mater_list_content.setGoods_name(jsonObject.getString("name"));
                            mater_list_content.setGoods_time(jsonObject.getInt("work_duration"));
                            mater_list_content.setGoods_id(jsonObject.getString("key_id"));
                            updateMaterialStatus(mater_list_content);
                        }
                    } else {
                        String msg = json.getString("statusText");
                        showToast(msg);
                        //终止操作
                    }

                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

            }

            @Override
            public void fail(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int states = json.getInt("status");
                    if (states == 200) {

                    } else {
                        String msg = json.getString("statusText");
                        showToast(msg);
                    }
                } catch (JSONException e) {
                    showToast("编号服务器请求失败");
                }

            }
        }).execute();
    }

    /**
     * Opens a power-on record that lists the ids of all consumables in mater_list. The returned
     * key_id is kept in device_on_keyid for BLE_OFF.
     */
    public void BLE_ON() {
        List<String> goods = new ArrayList<>();
        for (int i = 0; i < mater_list.size(); i++) {
            goods.add(mater_list.get(i).getGoods_id());
        }
        String url = baseurl + "/api/myzl/device/device_poweron";
        Map<String, String> map = new HashMap<>();
        map.put("auth", jwt);
        map.put("device_keyid", req_device_keyid);
        // The ids are sent as a JSON array string, for example ["x","y"].
        map.put("consumable_info", gson.toJson(goods));
        new TaskCon("", url, map, new TaskCon.TaskHttpUrlCallback() {
            @Override
            public void Success(String result) {
                if (isFinishing()) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result);
                    int states = json.getInt("status");
                    if (states == 200) {
                        JSONObject jso = json.getJSONObject("data");
                        device_on_keyid = jso.getString("key_id");
                    } else {
                        String msg = json.getString("statusText");
                        showToast(msg);
                        //终止操作
                    }

                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

            }

            @Override
            public void fail(String result) {
                Toast.makeText(BLEActivity2.this, "开机请求记录失败", Toast.LENGTH_SHORT).show();


            }
        }).execute();

    }

    /**
     * Closes the power record. session_keyid is the key_id saved from the last successful BLE_ON.
     */
    public void BLE_OFF() {
        String url = baseurl + "/api/myzl/device/device_poweroff";
        Map<String, String> map = new HashMap<>();
        map.put("auth", jwt);
        map.put("device_keyid", req_device_keyid);
        map.put("session_keyid", device_on_keyid);
        new TaskCon("", url, map, new TaskCon.TaskHttpUrlCallback() {
            @Override
            public void Success(String result) {
                if (isFinishing()) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result);
                    int states = json.getInt("status");
                    if (states == 200) {
                    } else {
                        String msg = json.getString("statusText");
                        showToast(msg);
                        //终止操作
                    }

                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

            }

            @Override
            public void fail(String result) {
                Toast.makeText(BLEActivity2.this, "关机记录请求失败", Toast.LENGTH_SHORT).show();
            }
        }).execute();
    }

    /**
     * Fetches page 1 of the device logs into list after the fixed header row. Gson maps each JSON
     * object to a BLEOperateInfo.
     */
    public void BLE_ListLog(String keyid) {
        String url = baseurl + "/api/myzl/device/logs";
        Map<String, String> map = new HashMap<>();
        map.put("auth", jwt);
        map.put("page", "1");
        map.put("device_keyid", keyid);
        new TaskCon("", url, map, new TaskCon.TaskHttpUrlCallback() {
            @Override
            public void Success(String result) {
                try {
                    if (isFinishing()) {
                        return;
                    }
                    JSONObject json = new JSONObject(result);
                    int states = json.getInt("status");
                    if (states == 200) {
                        JSONObject jsonobj = json.getJSONObject("data");
                        JSONArray jsonArray = jsonobj.getJSONArray("data");
                        // The list is cleared only on a 200 reply, so a failed request keeps the
                        // previous rows.
                        list.clear();
                        BLEOperateInfo ble = new BLEOperateInfo();  //固定表头
                        ble.setDevice_code("仪器编号");
                        ble.setStart_date("启动时间");
                        ble.setEnd_date("结束时间");
                        list.add(ble);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            BLEOperateInfo device = gson.fromJson(jsonObject.toString(), BLEOperateInfo.class);
                            list.add(device);
                        }

                    } else {
                        showToast("请求失败");
                    }

                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

            }

            @Override
            public void fail(String result) {
                Toast.makeText(BLEActivity2.this, "扫描操作失败", Toast.LENGTH_SHORT).show();

            }
        }).execute();

    }

    /**
     * Calls the same logs endpoint without a page parameter. Rows become BLEMaterRecordInfo
     * entries and are handed to bleMaterRecordAdapter, with the header row kept first as
     * initAdapter set it up.
     */
    public void BLE_MateListLog(String keyid) {
        String url = baseurl + "/api/myzl/device/logs";
        Map<String, String> map = new HashMap<>();
        map.put("auth", jwt);
        map.put("device_keyid", keyid);
        new TaskCon("", url, map, new TaskCon.TaskHttpUrlCallback() {
            @Override
            public void Success(String result) {
                try {
                    if (isFinishing()) {
                        return;
                    }
                    JSONObject json = new JSONObject(result);
                    int states = json.getInt("status");
                    if (states == 200) {
                        JSONObject jsonobj = json.getJSONObject("data");
                        JSONArray jsonArray = jsonobj.getJSONArray("data");
                        Materlist.clear();
                        BLEMaterRecordInfo ble = new BLEMaterRecordInfo();  //固定表头
                        ble.setConsumable_name("仪器卡编码");
                        ble.setUse_num("次数");
                        ble.setDate("扫码时间");
                        Materlist.add(ble);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            BLEMaterRecordInfo device = gson.fromJson(jsonObject.toString(), BLEMaterRecordInfo.class);
                            Materlist.add(device);
                        }
                        bleMaterRecordAdapter.notifyData(Materlist);
                    } else {
                        showToast("消耗记录请求失败");
                    }

                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

            }

            @Override
            public void fail(String result) {
                showToast("消耗记录请求失败");

            }
        }).execute();

    }

    /**
     * Reports a power-on or power-off seen in the device's data. The ble_addr sent here keeps its
     * colons, unlike in device_check.
     */
    public void BLEDeviceKey(String keyid, String log_type) {
        String url = baseurl + "/api/myzl/device/device_changestatus";
        Map<String, String> map = new HashMap<>();
        map.put("auth", jwt);
        map.put("log_type", log_type);
        map.put("ble_addr", BLE_ADDRESS);
        map.put("device_code", device_code);
        map.put("device_keyid", keyid);
        new TaskCon("", url, map, new TaskCon.TaskHttpUrlCallback() {
            @Override
            public void Success(String result) {
                try {
                    if (isFinishing()) {
                        return;
                    }
                    JSONObject json = new JSONObject(result);
                    int states = json.getInt("status");
                    if (states == 200) {
                        showToast("已收到仪器信息上传成功");
                    } else {
                        showToast("已收到仪器信息上传失败");
                    }

                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

            }

            @Override
            public void fail(String result) {
                showToast("已收到仪器信息上传失败");

            }
        }).execute();

    }

    /**
     * Accepts exactly six two-digit hex groups joined by colons, in either case, 17 characters in
     * all. Empty or null input is rejected before the regex runs.
     */
    public static boolean isValidMacAddress(String macAddress) {
        if (TextUtils.isEmpty(macAddress)) {
            return false;
        }
        String regex = "^([0-9A-Fa-f]{2}[:]){5}([0-9A-Fa-f]{2})$";
        return macAddress.matches(regex);
    }

    /**
     * Like hexStringToByteArray_montage9 but one byte shorter. The payload starts at index 2, and
     * the low byte of the sum of bytes 0 through len/2 + 1 is written at index len/2 + 1, just
     * before the AA tail.
     */
    public static byte[] hexStringToByteArray_montage8(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2 + 3];
        for (int i = 0; i < len; i += 2) {
            data[i / 2 + 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        int num = 0;
        for (int j = 0; j < len / 2 + 2; j++) {
            num = num + data[j];
        }
        data[0] = (byte) 0x5a;
        data[1] = (byte) 0xa5;
        data[len / 2 + 1] = (byte) num;
        data[len / 2 + 2] = (byte) 0xaa;

        return data;
    }

    private void updateScanButtonText() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * disconnect only requests the drop. onConnectionStateChange then closes the client and,
     * because the activity is finishing, clears bluetoothGatt.
     */
    @Override
    protected void onDestroy() {

        disconnect();
        // Clearing the handler's queue cancels a pending timed scan stop.
        handler.removeCallbacksAndMessages(null);

        device = null;
        bluetoothManager = null;
        bluetoothLeScanner = null;
        bluetoothAdapter = null;
        handler.removeCallbacks(null);
        service = null;
        mCharacteristic = null;

        super.onDestroy();
    }

    /**
     * Creates the handler used for scan timeouts and wires each view handled in onClick to this
     * activity.
     */
    public void initView() {
        handler = new Handler();
        scanButton = findViewById(R.id.scanButton);
        ble_start_button = findViewById(R.id.ble_start_button);
        ble_pause_button = findViewById(R.id.ble_pause_button);
        ble_off_button = findViewById(R.id.ble_off_button);
        ble_operate_recyc = findViewById(R.id.ble_operate_recyc);
        ble_state_tv = findViewById(R.id.ble_state_tv);
        material_state_tv = findViewById(R.id.material_state_tv);
        material_recyc = findViewById(R.id.material_recyc);
        ble_state_tv.setOnClickListener(this);
        material_state_tv.setOnClickListener(this);
        findViewById(R.id.braek).setOnClickListener(this);
        ble_title_tv = findViewById(R.id.ble_title_tv);
        scanButton.setOnClickListener(this);
        ble_start_button.setOnClickListener(this);
        ble_pause_button.setOnClickListener(this);
        ble_off_button.setOnClickListener(this);
    }

    /**
     * Both lists are cleared and given to their adapters once. Later updates change these same
     * list objects and notify the adapters. The record list starts with only its header row.
     */
    public void initAdapter() {
        Materlist.clear();
        BLEMaterRecordInfo ble = new BLEMaterRecordInfo();  //固定表头
        ble.setConsumable_name("仪器卡编码");
        ble.setUse_num("次数");
        ble.setDate("扫码时间");
        Materlist.add(ble);
        bleMaterRecordAdapter = new BLEMaterRecordAdapter(this, Materlist);
        ble_operate_recyc.setAdapter(bleMaterRecordAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        ble_operate_recyc.addItemDecoration(new DividerItemDecoration(this, RecyclerView.VERTICAL));
        ble_operate_recyc.setLayoutManager(manager);
        //        耗材清单
        mater_list.clear();
        mater_list_show.clear();
        // materAdapter shows mater_list_show rather than mater_list, which is why
        // updateMaterialStatus copies the list and appends the total row.
        materAdapter = new BLEMaterAdapter(this, mater_list_show);
        material_recyc.setAdapter(materAdapter);
        LinearLayoutManager manager_show = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        material_recyc.setLayoutManager(manager_show);
    }


    /**
     * Enables or disables the three command buttons together.
     */
    public void clickEnabled(Boolean btn) {
        ble_start_button.setEnabled(btn);
        ble_pause_button.setEnabled(btn);
        ble_off_button.setEnabled(btn);
    }
}
