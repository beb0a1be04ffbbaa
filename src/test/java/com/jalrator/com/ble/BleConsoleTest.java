/*
 * Drives the BLE console activity end to end under Robolectric, against a local Backend that
 * records each request and a BleDevice that records the frames written to it. The helpers chain:
 * open grants the permissions and builds the console, picker taps a view and builds the activity
 * it launched, deliver hands that activity's result back, scan adds a camera decode, and connected
 * leaves the device with notifications on. calls filters the recorded requests by endpoint. Each
 * test starts a fresh back end, device and host page, and tearDown stops the back end.
 */
package com.jalrator.com.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalrator.com.R;
import com.jalrator.com.Wait;
import com.jalrator.stub.Backend;
import com.jalrator.stub.BleDevice;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class BleConsoleTest {
    /**
     * A scanned device code has the form code@ADDR, and the back end receives this address without
     * colons (AABBCCDDEEFF).
     */
    static final String ADDR = "AA:BB:CC:DD:EE:FF";
    /**
     * The exact permissions, in this order, that the console must request before it opens; open
     * compares the request against this list.
     */
    static final String[] PERMISSIONS = {Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Started in setUp and stopped in tearDown; its requests list is what calls reads.
     */
    Backend backend;
    BleDevice device;
    /**
     * A bare activity that launches the console the way the web page's bridge would.
     */
    Activity page;
    /**
     * The intent of the last picker launched, kept so that deliver answers exactly that request.
     */
    Intent asked;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        device = new BleDevice("LAN-SG", ADDR);
        page = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The console as the page's bridge opens it, the user granting the permissions asked. */
    BLEActivity2 open(String deviceCode) {
        // The arguments reappear later: jwt1 as auth and DK1 as device_keyid in the recorded
        // requests, and 理疗仪 as the screen title.
        BLEActivity2.startPermissionBLEActivity(page, "https://api.example", "jwt1", "DK1", "理疗仪",
                "MK1", deviceCode, "1");
        // Idle so the posted permission request is started before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent ask = shadowOf(page).getNextStartedActivityForResult().intent;
        String[] names = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(List.of(PERMISSIONS), List.of(names));
        assertEquals(ask, shadowOf(page).peekNextStartedActivity()); // nothing opened before the grant
        // Grant in the shadow application first, then answer the request with every result 0,
        // which is PERMISSION_GRANTED and is what new int[n] holds.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        shadowOf(page).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra(
                "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names).putExtra(
                "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
        // The console is started only after the grant; its intent builds the activity under test.
        Intent started = shadowOf(page).getNextStartedActivity();
        return Robolectric.buildActivity(BLEActivity2.class, started).setup().get();
    }

    /** Taps view and opens the picker the console launched for its result. */
    <T extends Activity> T picker(BLEActivity2 console, int view, Class<T> type) {
        console.findViewById(view).performClick();
        // Saved in asked for deliver; the assertion checks that the console launched the expected
        // picker class.
        asked = shadowOf(console).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), asked.getComponent().getClassName());
        return Robolectric.buildActivity(type, asked).setup().get();
    }

    /** Hands the finished picker's result back to the console, as Android does. */
    void deliver(BLEActivity2 console, Activity picker) {
        // The picker must already have finished itself with a result before that result is handed
        // back.
        assertTrue(picker.isFinishing());
        shadowOf(console).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The camera's decoder reports text to the scanner view. */
    static void camera(BLEScanQRActivity qr, String text) {
        DecoratedBarcodeView view = qr.findViewById(R.id.zxing_barcode_scanner);
        // Posts a decode-success message straight to the barcode view's internal result handler,
        // as the decoder would, so no camera frames are needed.
        Handler results = ReflectionHelpers.getField(view.getBarcodeView(), "resultHandler");
        results.obtainMessage(com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null)).sendToTarget();
        // Idling runs the handler, which passes the text on to the scanner activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void scan(BLEActivity2 console, int view, String text) {
        BLEScanQRActivity qr = picker(console, view, BLEScanQRActivity.class);
        camera(qr, text);
        deliver(console, qr);
    }

    /**
     * Opens the console for SG001 and scans the matching device code. It then waits for
     * notifications, the point at which the tests treat the device as connected.
     */
    BLEActivity2 connected() {
        BLEActivity2 console = open("SG001");
        scan(console, R.id.ble_state_tv, "SG001@" + ADDR);
        Wait.until("notifications on", () -> device.notifying);
        return console;
    }

    /**
     * Renders one adapter row off-screen by creating and binding a holder, then joins its texts
     * with |; for example, the history header becomes 仪器卡编码|次数|扫码时间.
     */
    static String row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        List<String> texts = new ArrayList<>();
        collect(holder.itemView, texts);
        return String.join("|", texts);
    }

    /**
     * Walks the view tree depth-first, parent before children, so the joined texts follow layout
     * order.
     */
    static void collect(View v, List<String> into) {
        if (v instanceof TextView) into.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), into);
        }
    }

    /**
     * Collects the parameters of every recorded request to /api/myzl/device/<endpoint>. Each map
     * is copied into a TreeMap so keys print sorted, e.g. {auth=jwt1, device_keyid=DK1}.
     */
    List<String> calls(String endpoint) {
        List<String> out = new ArrayList<>();
        // Holds the list's lock while iterating, since requests may be added from another thread
        // while the test reads.
        synchronized (backend.requests) {
            for (Backend.Request r : backend.requests) {
                if (r.path.equals("/api/myzl/device/" + endpoint)) out.add(new TreeMap<>(r.params).toString());
            }
        }
        return out;
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        // Masking gives 0–255, so each byte prints as exactly two hex digits, e.g. 0xAA as AA.
        for (byte x : b) s.append(String.format("%02X", x & 0xff));
        return s.toString();
    }

    static void pause() throws InterruptedException {
        Thread.sleep(1100); // the buttons and the device reader each ignore a repeat within a second
    }

    @Test
    public void opensWithTitleAndUsageHistory() {
        BLEActivity2 console = open("SG001");
        assertEquals("理疗仪", ((TextView) console.findViewById(R.id.ble_title_tv)).getText().toString());
        RecyclerView history = console.findViewById(R.id.ble_operate_recyc);
        // History comes from the logs endpoint: a header row plus two records, hence a count of 3.
        Wait.until("history", () -> history.getAdapter().getItemCount() == 3);
        assertEquals("仪器卡编码|次数|扫码时间", row(history, 0));
        assertEquals("理疗贴套装|1|2025-03-02 10:00:00", row(history, 1));
        assertEquals("理疗贴|1|2025-03-01 09:30:00", row(history, 2));
        assertEquals("{auth=jwt1, device_keyid=DK1}", calls("logs").get(0));
    }

    @Test
    public void cameraCodeAuthorisesAndConnectsTheDevice() {
        BLEActivity2 console = connected();
        // The scanned code splits at @. SG001 becomes device_code and the address is sent without
        // colons; device_list is still empty at this point.
        assertEquals("[{auth=jwt1, ble_addr=AABBCCDDEEFF, device_code=SG001, device_list=}]", calls("device_check").toString());
        assertEquals(1, calls("get_device_info").size());
        // A non-zero MTU shows the connection reached the device; the refusal test expects 0 when
        // it never does.
        assertEquals(23, device.mtu);
        assertEquals("SG001", ((TextView) console.findViewById(R.id.ble_state_tv)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryImageCodeComesBackUnderQrContext() throws Exception {
        BLEActivity2 console = open("SG001");
        BLEScanQRActivity qr = picker(console, R.id.ble_state_tv, BLEScanQRActivity.class);
        // Encodes the same device code as a 300x300 QR bitmap saved as PNG, so the gallery path
        // decodes a real image file.
        BitMatrix m = new QRCodeWriter().encode("SG001@" + ADDR, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap image = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) for (int y = 0; y < 300; y++) image.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
        File file = new File(qr.getCacheDir(), "code.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        qr.findViewById(R.id.photo_scan_tx).performClick();
        Intent pick = shadowOf(qr).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the ACTION_PICK with a file URI to that PNG; the test then waits for the scanner
        // to finish.
        shadowOf(qr).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Wait.until("decoded", qr::isFinishing);
        // The decoded text returns under the qr_context extra, which deliver hands to the console.
        assertEquals("SG001@" + ADDR, shadowOf(qr).getResultIntent().getStringExtra("qr_context"));
        deliver(console, qr);
        Wait.until("connected", () -> device.notifying);
    }

    @Test
    public void bluetoothScanListsTheDeviceAndPicksIt() {
        BLEActivity2 console = open("SG001");
        // One advertisement at -50 comes before the scan page opens and one at -60 after. The list
        // still shows a single row with RSSI -50, so a repeated address neither adds a row nor
        // updates it.
        device.advertise(-50);
        BLEScanActivity scan = picker(console, R.id.scanButton, BLEScanActivity.class);
        RecyclerView list = scan.findViewById(R.id.ble_list);
        shadowOf(Looper.getMainLooper()).idle();
        device.advertise(-60);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("LAN-SG|" + ADDR + ",RSSI: -50|连接", row(list, 0));
        // Binds a separate holder for row 0 to reach that row's connect_tv.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, 0);
        holder.itemView.findViewById(R.id.connect_tv).performClick();
        // The chosen address returns under the address extra; once connected, the console shows
        // the advertised name LAN-SG.
        assertEquals(ADDR, shadowOf(scan).getResultIntent().getStringExtra("address"));
        deliver(console, scan);
        Wait.until("connected", () -> device.notifying);
        assertEquals("LAN-SG", ((TextView) console.findViewById(R.id.ble_state_tv)).getText().toString());
    }

    @Test
    public void consumablesShowWithTotalAndSetTheRunTime() {
        BLEActivity2 console = connected();
        RecyclerView rows = console.findViewById(R.id.material_recyc);
        // A one-element array lets the anonymous observer add to the count.
        int[] inserted = {0};
        rows.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] += count;
            }
        });
        // C100 yields two consumables plus a total row: 30 + 15 = 45 minutes.
        scan(console, R.id.material_state_tv, "C100");
        Wait.until("rows", () -> rows.getAdapter().getItemCount() == 3);
        assertEquals(3, inserted[0]); // the list is told of every row it shows
        assertEquals("理疗贴A|30分钟", row(rows, 0));
        assertEquals("理疗贴B|15分钟", row(rows, 1));
        assertEquals("总时长|45分钟", row(rows, 2));
        // with the device connected the start goes out at once: 45 + 10 minutes = 0x37
        Wait.until("start", () -> device.frames.size() == 1);
        assertEquals("5AA50A11AABBCCDDEEFF374DAA", hex(device.frames.get(0)));
        // The run time of 55 is the 0x37 carried in the start frame.
        assertEquals(55, device.runTime);
    }

    @Test
    public void startPauseEndReachTheDeviceAndItsAnswersAreReported() throws Exception {
        BLEActivity2 console = connected();
        // C200 yields one consumable, CM3 in the power-on request. The device is already
        // connected, so the start goes out without a press.
        scan(console, R.id.material_state_tv, "C200");
        Wait.until("auto start", () -> device.frames.size() == 1);
        Wait.until("powered on", () -> calls("device_poweron").size() == 1);
        assertEquals("{auth=jwt1, consumable_info=[\"CM3\"], device_keyid=DK1}", calls("device_poweron").get(0));
        // After the start, power-on is reported first and then a device_open status change.
        Wait.until("open reported", () -> calls("device_changestatus").size() == 1);
        assertTrue(calls("device_changestatus").get(0).contains("log_type=device_open"));
        Wait.until("toast", () -> "已收到仪器信息上传成功".equals(ShadowToast.getTextOfLatestToast()));
        pause();
        console.findViewById(R.id.ble_pause_button).performClick();
        // Pause is written at once on the click, with no confirmation, and the device moves to
        // paused.
        assertEquals("5AA50912AABBCCDDEEFF16AA", hex(device.frames.get(1)));
        assertEquals("paused", device.state);
        pause();
        console.findViewById(R.id.ble_off_button).performClick();
        // End first asks for confirmation: no frame goes out until the dialog's right button is
        // pressed.
        assertEquals(2, device.frames.size());
        ShadowDialog.getLatestDialog().findViewById(R.id.right_tv).performClick();
        assertEquals("5AA50913AABBCCDDEEFF17AA", hex(device.frames.get(2)));
        // Closing reports power-off with the session S1 opened at power-on, plus a second status
        // change, device_close.
        Wait.until("closed", () -> calls("device_poweroff").size() == 1 && calls("device_changestatus").size() == 2);
        assertTrue(calls("device_poweroff").get(0).contains("session_keyid=S1"));
        assertTrue(calls("device_changestatus").get(1).contains("log_type=device_close"));
        assertEquals("off", device.state);
    }

    @Test
    public void pressBeforeAConsumableIsScannedIsTurnedAway() {
        BLEActivity2 console = connected();
        // Start with no consumable scanned only shows a toast and writes nothing to the device.
        console.findViewById(R.id.ble_start_button).performClick();
        assertEquals("请扫描设备二维码", ShadowToast.getTextOfLatestToast());
        assertTrue(device.frames.isEmpty());
    }

    @Test
    public void unknownDeviceIsRefusedAndAPressReRunsTheAuthorisation() {
        BLEActivity2 console = open("SG999");
        // The back end refuses SG999, so no device info is fetched and nothing connects.
        scan(console, R.id.ble_state_tv, "SG999@" + ADDR);
        Wait.until("refused", () -> "设备未登记或编号与蓝牙地址不符".equals(ShadowToast.getTextOfLatestToast()));
        scan(console, R.id.material_state_tv, "C200");
        Wait.until("rows", () -> ((RecyclerView) console.findViewById(R.id.material_recyc)).getAdapter().getItemCount() == 2);
        // The press runs device_check again, which fails again: still no frame and an MTU of 0.
        console.findViewById(R.id.ble_start_button).performClick();
        Wait.until("checked again", () -> calls("device_check").size() == 2);
        assertTrue(calls("get_device_info").isEmpty());
        assertTrue(device.frames.isEmpty());
        assertEquals(0, device.mtu);
    }

    @Test
    public void deviceCodeWithoutAtIsTurnedAway() {
        BLEActivity2 console = open("SG001");
        // A code without @ is rejected before any request, so device_check is never called.
        scan(console, R.id.ble_state_tv, ADDR);
        assertEquals("请扫描正确的设备二维码", ShadowToast.getTextOfLatestToast());
        assertTrue(calls("device_check").isEmpty());
    }

    @Test
    public void deviceCodeScannedWithBluetoothOffLeavesTheScanOpenAndStartsNothing() throws Exception {
        BLEActivity2 console = open("SG001");
        // With the adapter disabled, the device scan only warns. The state label keeps its prompt
        // 仪器扫码 and stays enabled, so the user can scan again.
        shadowOf(console.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(false);
        scan(console, R.id.ble_state_tv, "SG001@" + ADDR);
        Wait.until("warned", () -> ShadowToast.showedToast("蓝牙功能受限"));
        shadowOf(Looper.getMainLooper()).idle();
        TextView state = console.findViewById(R.id.ble_state_tv);
        assertEquals("仪器扫码", state.getText().toString());
        assertTrue(state.isEnabled());
        assertEquals(0, device.mtu);
        scan(console, R.id.material_state_tv, "C200");
        Wait.until("rows", () -> ((RecyclerView) console.findViewById(R.id.material_recyc)).getAdapter().getItemCount() == 2);
        pause();
        // With no connection, no characteristic is found and the start is not written.
        console.findViewById(R.id.ble_start_button).performClick();
        assertEquals("特征未找到", ShadowToast.getTextOfLatestToast());
        pause();
        assertTrue(calls("device_poweron").isEmpty()); // no session opened for a start never sent
    }

    @Test
    public void notificationOnAPhoneBeforeAndroid13IsReported() {
        BLEActivity2 console = connected();
        // Makes the device deliver notifications as phones before Android 13 do; the open report
        // must still arrive.
        device.beforeAndroid13 = true;
        scan(console, R.id.material_state_tv, "C200");
        Wait.until("open reported", () -> calls("device_changestatus").size() == 1);
    }

    @Test
    public void consumablesOver245MinutesStartWithTheLongestRunTime() throws Exception {
        BLEActivity2 console = connected();
        // Six C100 scans give 12 consumables plus a total row, 13 rows of 6 x 45 = 270 minutes.
        // Since 270 + 10 does not fit a byte, the start sends 255, the largest value one byte
        // holds.
        for (int i = 0; i < 6; i++) scan(console, R.id.material_state_tv, "C100");
        Wait.until("rows", () -> ((RecyclerView) console.findViewById(R.id.material_recyc)).getAdapter().getItemCount() == 13);
        // Waits out the one-second repeat guard after the automatic start, so the press is not
        // dropped as a repeat.
        pause();
        console.findViewById(R.id.ble_start_button).performClick();
        assertEquals(255, device.runTime);
    }

    @Test
    public void droppedLinkClosesTheClient() {
        BLEActivity2 console = connected();
        BluetoothGatt gatt = console.bluetoothGatt;
        // A disconnection must close the GATT client and return the label to its scan prompt.
        shadowOf(gatt).notifyDisconnection(ADDR);
        assertTrue(shadowOf(gatt).isClosed());
        assertEquals("仪器扫码", ((TextView) console.findViewById(R.id.ble_state_tv)).getText().toString());
    }

    @Test
    public void scanRestartedByTheButtonRunsItsFullTime() {
        // Presses twice 5 s apart, then idles 6 s more. The button still offers to stop, so a
        // timeout scheduled before the second press does not end the restarted scan.
        BLEScanActivity scan = picker(open("SG001"), R.id.scanButton, BLEScanActivity.class);
        Button button = scan.findViewById(R.id.scanButton);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        button.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("停止扫描", button.getText().toString());
    }

    @Test
    public void galleryImageThatCannotBeReadShowsNoCode() {
        BLEScanQRActivity qr = picker(open("SG001"), R.id.ble_state_tv, BLEScanQRActivity.class);
        qr.findViewById(R.id.photo_scan_tx).performClick();
        Intent pick = shadowOf(qr).getNextStartedActivityForResult().intent;
        // Points at a file that does not exist: no code is found, a toast says so, and the scanner
        // stays open.
        shadowOf(qr).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(qr.getCacheDir(), "gone.png"))));
        Wait.until("no code", () -> ShadowToast.showedToast("图片中未扫描到二维码"));
        assertFalse(qr.isFinishing());
    }
}
