/*
 * Scans for nearby Bluetooth LE devices and lets the user pick one, which is returned to the
 * calling activity as a result holding its address and name. onCreate builds the list, looks up
 * the Bluetooth adapter and LE scanner, then starts a scan if Bluetooth is on. Scan callbacks hop
 * to the UI thread, drop unnamed or weak devices, skip ones already listed, and append the rest to
 * deviceList, the list the adapter also renders. A scan ends after SCAN_PERIOD, on a second button
 * press, or in onDestroy. isScanning is the shared flag that start, stop and the button label all
 * read.
 */
package com.jalrator.com.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrator.com.R;
import com.jalrator.com.pojo.BlePojo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BLEScanActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "BluetoothActivity";

    private static UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static UUID CHARACTERISTIC_UUID;

    public static String UUID_KEY_DATA = "0000ffe1-0000-1000-8000-00805f9b34fb"; //根据蓝牙硬件的UUID修改

    public static String UUID_CHAR1 = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static String UUID_CHAR2 = "0000fff2-0000-1000-8000-00805f9b34fb";
    public static String UUID_CHAR3 = "0000fff3-0000-1000-8000-00805f9b34fb";
    public static String UUID_CHAR4 = "0000fff4-0000-1000-8000-00805f9b34fb";
    public static String UUID_CHAR5 = "0000fff5-0000-1000-8000-00805f9b34fb";
    public static String UUID_CHAR6 = "0000fff6-0000-1000-8000-00805f9b34fb";
    public static String UUID_CHAR7 = "0000fff7-0000-1000-8000-00805f9b34fb";

    private static final String ADDRESS = "25:05:06:00:01:00";

    private static final byte HEADER_1 = (byte) 0x5A;
    private static final byte HEADER_2 = (byte) 0xA5;
    private static final byte END_FLAG = (byte) 0xAA;

    /**
     * Milliseconds passed to postDelayed, so each scan stops itself after 10 seconds.
     */
    private static final long SCAN_PERIOD = 10000;

    public static String UUID_HERATRATE = "00002a37-0000-1000-8000-00805f9b34fb";
    public static String UUID_TEMPERATURE = "00002a1c-0000-1000-8000-00805f9b34fb";

    BluetoothManager bluetoothManager;
    BluetoothAdapter bluetoothAdapter;
    BluetoothLeScanner bluetoothLeScanner;
    /**
     * True from startBleScan until stopBleScan runs; it picks the button label and whether a press
     * starts or stops a scan.
     */
    Boolean isScanning = false;
    Handler handler;
    RecyclerView recyclerView;
    BleAdapter bleAdapter;
    Button scanButton;
    private static final int REQUEST_ENABLE_BT = 1;
    private static final int REQUEST_FINE_LOCATION = 2;
    /**
     * The same list instance is handed to BleAdapter, which keeps the reference, so appending here
     * and notifying the adapter is what makes rows appear; it is changed only on the UI thread.
     */
    private List<BlePojo> deviceList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_scan);
        // A Handler built with no Looper binds to the calling thread's looper, here the main
        // thread, so the scan timeout runs on the UI thread.
        handler = new Handler();
        recyclerView = findViewById(R.id.ble_list);
        scanButton = findViewById(R.id.scanButton);
        findViewById(R.id.braek).setOnClickListener(this);
        scanButton.setOnClickListener(this);
        initAdapter();
        initBlue();
        // A scan starts by itself only when Bluetooth is already on; otherwise the user has to
        // press the scan button.
        if (isBluetoothEnabled()) {
            startBleScan();
        }
    }

    public void initAdapter() {
        // Cleared before the adapter is built, so the list starts empty.
        deviceList.clear();
        bleAdapter = new BleAdapter(this, deviceList);
        recyclerView.setAdapter(bleAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // addItemDecoration adds another divider on every call, so this setup runs once, from
        // onCreate.
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(layoutManager);
        bleAdapter.setItemClick(new BleAdapter.OnItemClick() {
            @Override
            public void OnClick(View v, int position) {
                Intent intent = new Intent();
                // position indexes deviceList, the list the adapter draws, so the row tapped and
                // the entry read are the same one.
                intent.putExtra("address", deviceList.get(position).getDeviceAddress());
                intent.putExtra("name", deviceList.get(position).getDeviceName());
                // Only a tapped row sets RESULT_OK; leaving through the back control finishes
                // without setResult, so the caller gets RESULT_CANCELED with no data.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.braek:
                //返回
                finish();
                break;
            case R.id.scanButton:
                // The same button both starts and stops, depending on isScanning.
                if (isBluetoothEnabled()) {
                    if (isScanning) {
                        stopBleScan();
                    } else {
                        startBleScan();
                    }
                } else {
                    // Also shown when the device has no Bluetooth adapter, because
                    // isBluetoothEnabled is false then.
                    Toast.makeText(BLEScanActivity.this, "请开启蓝牙", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    public void initBlue() {
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter can return null on hardware without Bluetooth; the scanner then stays null,
        // and startBleScan returns early.
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter != null) {
            bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        }
    }

    /**
     * Treats a missing adapter the same as one that is switched off.
     */
    private boolean isBluetoothEnabled() {
        if (bluetoothAdapter == null) {
            return false;
        }
        return bluetoothAdapter.isEnabled();
    }

    /**
     * Quietly does nothing without location permission or a scanner, since no permission request
     * is made here.
     */
    private void startBleScan() {
        // Android 6.0+ requires location permissions for scanning
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (bluetoothLeScanner == null) {
            return;
        }
        // Old results are removed and the view refreshed before the new scan, so the list shows
        // only what this scan finds.
        deviceList.clear();
        bleAdapter.notifyDataSetChanged();
        // The flag is set before startScan, so the label switches to stop and a second press ends
        // this scan.
        isScanning = true;
        updateScanButtonText();

        // 配置扫描设置
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY) // 高功耗但快速扫描
                .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                .build();
        // 开始扫描（无过滤条件）
        bluetoothLeScanner.startScan(null, settings, leScanCallback);
        // 设置扫描超时
        // An earlier scan's pending stop is dropped first, so it cannot end this one.
        handler.removeCallbacksAndMessages(null);
        // Runs stopBleScan after 10 s; if the user already stopped, the isScanning check inside
        // makes this a no-op.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopBleScan();
            }
        }, SCAN_PERIOD);
    }

    /**
     * Acts only while isScanning is true, so the timeout, a button press and onDestroy can all
     * call it without stopping twice.
     */
    private void stopBleScan() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (isScanning) {
            // stopScan has to get the same callback object passed to startScan, which is why
            // leScanCallback is a single field.
            bluetoothLeScanner.stopScan(leScanCallback);
            isScanning = false;
            updateScanButtonText();
        }
    }

    private void updateScanButtonText() {
        // Posting through runOnUiThread lets the label be updated from any thread; on the UI
        // thread it runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scanButton.setText(isScanning ? "停止扫描" : "开始扫描");
            }
        });
    }

    /**
     * One shared callback instance: it is both registered with startScan and used to stop the
     * scan.
     */
    private ScanCallback leScanCallback =
            new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    final BluetoothDevice device = result.getDevice();
                    if (device != null) {
                        // Posted to the UI thread because the work touches deviceList and the
                        // adapter.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String deviceName = device.getName();
                                // Example: a device at -85 passes the check below, while one at
                                // -90 is dropped because the test is strict.
                                int rssi = result.getRssi();
                                // 过滤掉名称为空的设备并且只显示强信号设备
                                if (deviceName != null && rssi > -90) {
                                    String rssiInfo = "RSSI: " + rssi;
                                    String deviceAddress = device.getAddress();
                                    BlePojo blePojo = new BlePojo(deviceName, deviceAddress, rssiInfo);
                                    // getPosition matches on BlePojo.toString, so an entry is a
                                    // duplicate only when its string form equals that of a listed
                                    // one.
                                    if (bleAdapter.getPosition(blePojo) < 0) {
                                        deviceList.add(blePojo);
                                        // The new item goes on the end, so its index is size - 1:
                                        // a list of 3 grows to 4 and item 3 is announced.
                                        bleAdapter.notifyItemInserted(deviceList.size() - 1);
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    super.onBatchScanResults(results);
                    // Each batched result gets the same name, signal and duplicate checks as a
                    // single result.
                    for (ScanResult result : results) {
                        final BluetoothDevice device = result.getDevice();
                        if (device != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String deviceName = device.getName();
                                    int rssi = result.getRssi();
                                    // 过滤掉名称为空的设备并且只显示强信号设备
                                    if (deviceName != null && rssi > -90) {
                                        String deviceAddress = device.getAddress();
                                        String rssiInfo = "RSSI: " + rssi;
                                        String deviceText = deviceName + " (" + deviceAddress + ") " + rssiInfo;
                                        BlePojo blePojo = new BlePojo(deviceName, deviceAddress, rssiInfo);
                                        if (bleAdapter.getPosition(blePojo) < 0) {
                                            deviceList.add(blePojo);
                                            bleAdapter.notifyItemInserted(deviceList.size() - 1);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The platform error code is shown to the user as is.
                            showToast("扫描失败，错误码: " + errorCode);
                        }
                    });
                }
            };

    private void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BLEScanActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops first, because stopBleScan still needs the scanner that the next lines clear.
        stopBleScan();
        bluetoothManager = null;
        bluetoothLeScanner = null;
        bluetoothAdapter = null;
        // Drops any pending timeout so stopBleScan isn't run after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
