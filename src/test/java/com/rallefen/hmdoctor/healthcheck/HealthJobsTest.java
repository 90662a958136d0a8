/*
 * Drives the app's health-check screens under Robolectric against the stub backend, checking both
 * what the screens show and what ends up in the backend's store. setUp starts the backend and
 * keeps its store, and each test signs in and opens an activity through open. The test then taps
 * views or feeds results and Bluetooth events through Robolectric shadows and asserts on view text
 * and store records. For the cuff, bluetoothReady must run first; connectCuff then scans, serves a
 * GATT service through serve and remembers the GATT in cuffGatt, which send later uses. listOf and
 * collect find RecyclerView adapters that live inside fragment pages.
 */
package com.rallefen.hmdoctor.healthcheck;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.Backend;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.dao.BasicDataDao;
import com.rallefen.hmdoctor.consultation.bean.SelectPhoneBean;
import com.rallefen.hmdoctor.healthcheck.activity.BloodPressureCheckActivity;
import com.rallefen.hmdoctor.healthcheck.activity.BloodSpoCheckActivity;
import com.rallefen.hmdoctor.healthcheck.activity.BloodSugarCheckActivity;
import com.rallefen.hmdoctor.healthcheck.activity.CheckBloodOxygenActivity;
import com.rallefen.hmdoctor.healthcheck.activity.CheckBloodPressureActivity;
import com.rallefen.hmdoctor.healthcheck.activity.CheckBloodSugarActivity;
import com.rallefen.hmdoctor.healthcheck.activity.HealthCheckPatientDataActivity;
import com.rallefen.hmdoctor.healthcheck.activity.HealthMonitoringSelectActivity;
import com.rallefen.hmdoctor.healthcheck.activity.HistoryBloodOxygenActivity;
import com.rallefen.hmdoctor.healthcheck.activity.HistoryBloodSugarActivity;
import com.rallefen.hmdoctor.healthcheck.adapter.BloodOxygenListAdapter;
import com.rallefen.hmdoctor.healthcheck.adapter.BloodOxygenRecyclerAdapter;
import com.rallefen.hmdoctor.healthcheck.adapter.BloodPressureListAdapter;
import com.rallefen.hmdoctor.healthcheck.adapter.BloodSugarHistoryAdapter;
import com.rallefen.hmdoctor.healthcheck.adapter.BloodSugarListAdapter;
import com.rallefen.hmdoctor.healthcheck.bean.CheckBloodOxygenBean;
import com.rallefen.hmdoctor.healthcheck.bean.PatientInfoBean;
import com.rallefen.stubserver.Store;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric supplies the Android framework and its shadows, and JUnit builds a fresh instance
 * for every test, so store and cuffGatt never carry over from one test to the next.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthJobsTest {

    /**
     * The patient id that the seeded store data uses for the main patient; records filters every
     * table by it.
     */
    private static final String PID = "40001";

    /**
     * The stub backend's data, read and seeded directly by the tests so the results the screens
     * save can be checked without going through the app.
     */
    private Store store;

    @Before
    public void setUp() {
        // A new backend is started before every test, so rows that a test adds to or deletes from
        // store do not leak into the next one.
        store = Backend.start().store();
    }

    /**
     * Points the intent at the given screen class within the test application, then runs the
     * activity through its setup lifecycle, so the returned screen has already laid out its views
     * and started whatever loading it does on start.
     */
    private static Activity open(Class<? extends Activity> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /**
     * Returns the rows of one store table that belong to PID, in the table's own order, so a
     * reading appended by a save shows up last (for example index 2 after two seeded readings).
     */
    private List<Map<String, Object>> records(String table) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> rec : store.table(table)) {
            if (PID.equals(rec.get("pid"))) {
                out.add(rec);
            }
        }
        return out;
    }

    /**
     * Text of the most recent toast shown in this test, or null if none has been shown.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    // ------------------------------------------------------------------ job 15

    /**
     * Job 15: the blood pressure path from the health-check choice: the collection screen refuses an empty form, takes
     * the member the phone picker returns and saves the patient; the cuff found by the Bluetooth scan sends its
     * result frame, the project's parser reads systolic / diastolic / pulse out of it, and saving stores the reading.
     */
    @Test
    public void measureBloodPressureWithTheCuffAndSaveIt() {
        // Signing in comes first because the screens' requests need the signed-in doctor.
        Backend.signIn();
        // Must run before the measuring screen opens, since that screen looks for BLE support, an
        // enabled adapter and granted permissions.
        bluetoothReady();

        Activity select = open(HealthMonitoringSelectActivity.class, new Intent());
        Backend.tap(select.findViewById(R.id.iv_blood_press));
        // The blood pressure icon on the selection screen leads to the collection screen, which is
        // taken here as the next started activity.
        Activity collect = Backend.follow("the collection screen");

        Backend.tap(collect.findViewById(R.id.btn_tl));
        // With no phone number picked yet, the save button only shows this toast and opens
        // nothing.
        assertEquals("请输入手机号码", toast());

        // The phone picker (SelectPhoneActivity) answers with the stored member.
        Backend.tap(collect.findViewById(R.id.ll_phone_clinicreg));
        // Tapping the phone row starts the picker for a result; its request intent is kept so that
        // the answer can be delivered against it.
        ShadowActivity.IntentForResult picker = shadowOf(collect).getNextStartedActivityForResult();
        assertNotNull(picker);
        // Empties the application's queue of started activity intents so that the picker's launch
        // is not left waiting there.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the picker itself is not run here
        }
        // The picked member is built from the seeded patient row so that its id, name and contact
        // match what the store holds.
        Map<String, Object> pat = store.find("patients", "pid", PID);
        // Area fields come from the store too: a province by code, a city whose parent is that
        // province, and a county whose parent is that city.
        Map<String, Object> province = store.find("areas", "areaCode", "110000");
        SelectPhoneBean member = new SelectPhoneBean();
        member.setPid(PID);
        member.setMid((String) pat.get("mid"));
        member.setTelNo((String) pat.get("telNo"));
        member.setMemberName((String) pat.get("memberName"));
        member.setSex((String) pat.get("sex"));
        member.setSexId((String) pat.get("sexId"));
        member.setBirthDate((String) pat.get("birthDate"));
        member.setAgeNum("68");
        member.setAgeUnit("岁");
        member.setAgeUnitId("1");
        member.setProvince((String) province.get("areaId"));
        member.setProvinceCode((String) province.get("areaCode"));
        member.setProvinceName((String) province.get("areaName"));
        Map<String, Object> city = store.find("areas", "parentCode", province.get("areaCode"));
        Map<String, Object> county = store.find("areas", "parentCode", city.get("areaCode"));
        member.setCity((String) city.get("areaId"));
        member.setCityCode((String) city.get("areaCode"));
        member.setCityName((String) city.get("areaName"));
        member.setCounty((String) county.get("areaId"));
        member.setCountyCode((String) county.get("areaCode"));
        member.setCountyName((String) county.get("areaName"));
        member.setAddr("健康路12号");
        // Delivers the picker's answer as if the user had chosen the member; the member travels as
        // a serializable or parcelable bean under the key the screen reads.
        shadowOf(collect).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("extra.member", member));
        // With a member now filled in, the same button saves the patient and moves on to the blood
        // pressure records.
        Backend.tap(collect.findViewById(R.id.btn_tl));

        Activity check = Backend.follow("the blood pressure records");
        assertTrue(check instanceof CheckBloodPressureActivity);
        ListView list = (ListView) check.findViewById(R.id.lv_checkbloodsugar);
        // The records list has one extra row before the readings (its row 0 carries the history
        // link), so 1 + 2 means the patient's two seeded readings.
        Backend.waitFor("the stored readings", () -> list.getAdapter().getCount() == 1 + 2);
        Backend.tap(check.findViewById(R.id.btn_tl));
        Activity measure = Backend.follow("the measuring screen");
        // The reference range text comes from loading done after the screen opens, so the test
        // waits for it before connecting the cuff.
        Backend.waitFor("the reference ranges", () -> ((TextView) measure.findViewById(R.id.tv_highpressuremid)).getText().toString().equals("90~139"));

        // Leaves cuffGatt set to the cuff's GATT so that send can deliver notifications on it.
        BluetoothGattCharacteristic notify = connectCuff(measure);
        // A good frame (error byte 0) carrying 148/92 with pulse 72, which the screen is expected
        // to show as "148/92" and "72".
        send(notify, frame(148, 92, 72, 0x00));
        Backend.waitFor("the result", () -> ((TextView) measure.findViewById(R.id.tv_ptpressure)).getText().toString().equals("148/92"));
        assertEquals("72", ((TextView) measure.findViewById(R.id.tv_ptrate)).getText().toString());

        Backend.tap(measure.findViewById(R.id.btn_tl));
        Activity back = Backend.follow("the records again");
        assertTrue(back instanceof CheckBloodPressureActivity);
        // Two seeded readings plus the one just saved make three, and the new one is appended
        // last, which is why index 2 is checked.
        List<Map<String, Object>> saved = records("bloodPressures");
        assertEquals(3, saved.size());
        Map<String, Object> rec = saved.get(2);
        assertEquals("148", rec.get("spValue"));
        assertEquals("92", rec.get("dpValue"));
        assertEquals("72", rec.get("hrValue"));
        // After the save, the doctor's patient entry 31001 is expected to carry the blood pressure
        // type name.
        assertEquals("血压", store.find("myPatients", "htpId", "31001").get("htTypeName"));
    }


    /**
     * Job 15, SpO2: the records screen opens the oximeter screen for the patient; with the doctor's bound oximeter the
     * tap scans for its address, connects over GATT and starts the oximeter driver on the notified bytes; the driver
     * parses the device's parameter packet into SpO2 and pulse, the screen shows them, and saving stores the reading.
     */
    @Test
    public void measureSpo2WithTheBoundOximeterAndSaveIt() {
        Backend.signIn();
        bluetoothReady();
        // Binds an oximeter to the signed-in doctor in the store, so the measuring screen finds it
        // and scans for its address rather than by name.
        Map<String, Object> bound = new LinkedHashMap<>();
        bound.put("recId", "55001");
        bound.put("docId", "10001");
        bound.put("deviceName", "POD-01");
        bound.put("mac", "00:11:22:33:44:66");
        bound.put("htType", "3");
        bound.put("phoneType", "2");
        store.table("boundDevices").add(bound);

        // Opens the oxygen records screen directly, with the patient id and name passed as extras.
        Activity check = open(CheckBloodOxygenActivity.class, new Intent().putExtra("patName", "李秀英").putExtra("pid", PID));
        ListView list = (ListView) check.findViewById(R.id.lv_checkbloodsugar);
        // Header row plus the one seeded oxygen reading.
        Backend.waitFor("the stored readings", () -> list.getAdapter().getCount() == 1 + 1);
        Backend.tap(check.findViewById(R.id.btn_tl));
        Activity measure = Backend.follow("the oximeter screen");
        assertTrue(measure instanceof BloodSpoCheckActivity);
        // Both the bound state and the pulse reference range arrive asynchronously, so the wait
        // covers both before the scan starts.
        Backend.waitFor("the bound oximeter", () -> ((TextView) measure.findViewById(R.id.tv_bindstate)).getText().toString().equals("已绑定")
                && ((TextView) measure.findViewById(R.id.tv_ratemid)).getText().toString().equals("60~100"));

        // Tapping the circle starts an LE scan; the single registered scan callback is then given
        // the bound oximeter's address.
        Backend.tap(measure.findViewById(R.id.img_circle));
        BluetoothDevice oximeter = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(oximeter, -48, new byte[0]);
        // The screen connects from its scan callback, and the GATT it opens only shows up after
        // that has run.
        Backend.waitFor("the connection attempt", () -> !shadowOf(oximeter).getBluetoothGatts().isEmpty());
        BluetoothGatt gatt = shadowOf(oximeter).getBluetoothGatts().get(0);
        // The oximeter offers its service with a notify and a write characteristic and then
        // reports itself connected; the write characteristic is where the driver's commands go.
        BluetoothGattCharacteristic notify = serve(oximeter, "0000ffe0", "0000ffe1", "0000ffe2");
        Backend.waitFor("the oximeter connected", () -> ((TextView) measure.findViewById(R.id.tv_devicestate)).getText().toString().equals("设备已连接"));

        // The oximeter's parameter packet: 0xAA, type 1, length 8, SpO2, pulse (2 bytes), PI x100 (2 bytes),
        // status (bit 0 valid), mode, battery x10, then the sum of type, length and payload.
        byte[] payload = {96, 0, 78, 0x01, 0x2c, 0x01, 0x00, 30};
        // The packet has four bytes of framing around the payload: start byte, type, length and
        // the trailing checksum, which makes 8 + 4 = 12 bytes.
        byte[] packet = new byte[payload.length + 4];
        packet[0] = (byte) 0xAA;
        packet[1] = 0x01;
        packet[2] = (byte) payload.length;
        // Checksum worked through: payload bytes 96+0+78+1+44+1+0+30 = 250, plus type 1 and length
        // 8 gives 259, and the byte cast keeps 259 - 256 = 3.
        int sum = 0x01 + payload.length;
        for (int i = 0; i < payload.length; i++) {
            packet[3 + i] = payload[i];
            // The mask reads each payload byte as unsigned, so a value above 127 adds its positive
            // value to the sum.
            sum += payload[i] & 0xFF;
        }
        // Pulse bytes 0 and 78 read high byte first give 78, and PI bytes 0x01 0x2c give 300,
        // which is 3.00 at x100.
        packet[packet.length - 1] = (byte) sum;
        // Delivered as two notifications, as a BLE link splits it.
        notify.setValue(Arrays.copyOfRange(packet, 0, 5));
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        notify.setValue(Arrays.copyOfRange(packet, 5, packet.length));
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        Backend.waitFor("the reading", () -> ((TextView) measure.findViewById(R.id.tv_ptspo)).getText().toString().equals("96"));
        assertEquals("78", ((TextView) measure.findViewById(R.id.tv_ptrate)).getText().toString());
        assertEquals(View.VISIBLE, measure.findViewById(R.id.tv_date).getVisibility());
        // The driver's last command to the oximeter, through the written characteristic: measuring on.
        assertArrayEquals(new byte[]{(byte) 0xAA, (byte) 0x82, 1, 1, (byte) 0x84}, shadowOf(gatt).getLatestWrittenBytes());

        // Saving with a reading shown stores it and returns to the oxygen records.
        Backend.tap(measure.findViewById(R.id.btn_tl));
        Activity back = Backend.follow("the oxygen records again");
        assertTrue(back instanceof CheckBloodOxygenActivity);
        List<Map<String, Object>> saved = records("bloodOxygens");
        // One seeded reading plus the saved one; the new one is last.
        assertEquals(2, saved.size());
        assertEquals("96", saved.get(1).get("boValue"));
        assertEquals("78", saved.get(1).get("pulserateValue"));
        assertEquals("血氧", store.find("myPatients", "htpId", "31001").get("htTypeName"));
    }

    // ------------------------------------------------------------------ the cuff (BLE, through Robolectric's shadows)

    private BluetoothGatt cuffGatt;

    /**
     * Enables BLE support and the adapter on the shadows, which the measuring screens need before
     * they will scan.
     */
    private static void bluetoothReady() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The measuring screen checks PermissionBaseActivity's list of hidden permission names (permsAll): granted,
        // as a user does at the prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("");
    }

    /**
     * The meter's GATT (the one the app opened) offers a service with a notify and a write characteristic (16-bit
     * UUIDs on the Bluetooth base), then the link connects; returns the notify characteristic.
     */
    private static BluetoothGattCharacteristic serve(BluetoothDevice meter, String service, String notify, String write,
                                                     BluetoothGattDescriptor... notifyDescriptors) {
        // Uses the first GATT the app opened on this device, so it must be called after the app
        // has tried to connect.
        BluetoothGatt gatt = shadowOf(meter).getBluetoothGatts().get(0);
        BluetoothGattService offered = new BluetoothGattService(UUID.fromString(service + "-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notifying = new BluetoothGattCharacteristic(UUID.fromString(notify + "-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        // Extra descriptors go only on the notify characteristic, so a test can check which
        // descriptor the app writes.
        for (BluetoothGattDescriptor descriptor : notifyDescriptors) {
            notifying.addDescriptor(descriptor);
        }
        offered.addCharacteristic(notifying);
        offered.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(write + "-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        // The service is registered as discoverable before the connection change, so that
        // discovery finds it once the app reacts to the connection.
        shadowOf(gatt).addDiscoverableService(offered);
        shadowOf(gatt).allowCharacteristicNotification(notifying);
        // Reporting a successful connect fires the app's GATT callback, which is expected to
        // discover services and subscribe to notifications.
        shadowOf(meter).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        return notifying;
    }

    /** The blood pressure measuring screen for 李秀英, once its reference ranges have come. */
    private Activity pressureMeasureForLiXiuying() {
        // Opens the blood pressure measuring screen directly with a patient bean, which skips the
        // selection and collection screens that the first test walks through.
        Backend.signIn();
        bluetoothReady();
        PatientInfoBean patient = new PatientInfoBean();
        patient.setPid(PID);
        patient.setMemberName("李秀英");
        Activity measure = open(BloodPressureCheckActivity.class, new Intent().putExtra("PatientInfo", patient));
        // Returns only once the reference ranges are shown, so later checks do not race the
        // screen's start-up loading.
        Backend.waitFor("the reference ranges", () -> ((TextView) measure.findViewById(R.id.tv_highpressuremid)).getText().toString().equals("90~139"));
        return measure;
    }

    /** Taps the circle; the scan finds a cuff named BPM-01, which connects and shows its service; returns its notify characteristic. */
    private BluetoothGattCharacteristic connectCuff(Activity measure, BluetoothGattDescriptor... notifyDescriptors) {
        Backend.tap(measure.findViewById(R.id.img_circle));
        BluetoothAdapter.LeScanCallback scan = shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback();
        // The cuff is found by its name, BPM-01, rather than by a bound address, which is why the
        // name is set before the scan result is delivered.
        BluetoothDevice cuff = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(cuff).setName("BPM-01");
        scan.onLeScan(cuff, -50, new byte[0]);
        // Stored in the field so that send reaches the same GATT; the app has opened it from
        // within onLeScan.
        cuffGatt = shadowOf(cuff).getBluetoothGatts().get(0);
        // Uses the Bluetooth base UUID with short ids 1810 for the service and 2af0 and 2af1 for
        // the notify and write characteristics.
        BluetoothGattCharacteristic notify = serve(cuff, "00001810", "00002af0", "00002af1", notifyDescriptors);
        Backend.waitFor("the cuff connected", () -> ((TextView) measure.findViewById(R.id.tv_devicestate)).getText().toString().equals("设备已连接"));
        return notify;
    }

    /**
     * A 17-byte result frame: systolic in bytes 5-6 (byte 5 is 0 for a good result, anything else is an error code),
     * diastolic in 7-8, pulse in 11-12, byte 16 the XOR of bytes 1..15.
     */
    private static byte[] frame(int sys, int dia, int pulse, int errorByte) {
        // Fields are written one byte each with the high bytes zero, so values must lie in 0..255;
        // for example 148 goes into byte 6 and 0 into byte 7.
        byte[] f = {0x02, 0x40, (byte) 0xdd, 0x0c, 0x0d, (byte) errorByte, (byte) sys, 0x00, (byte) dia, 0x00, 0x00, 0x00,
                (byte) pulse, 0x00, 0x00, 0x00, 0};
        // Byte 16 starts at 0 and ends as the XOR of bytes 1 through 15, so flipping any bit in
        // that range or in byte 16 breaks the match.
        for (int i = 1; i < 16; i++) {
            f[16] ^= f[i];
        }
        return f;
    }

    /**
     * Requires connectCuff to have run first, since it delivers the value through cuffGatt's
     * callback as a change notification.
     */
    private void send(BluetoothGattCharacteristic notify, byte[] bytes) {
        notify.setValue(bytes);
        shadowOf(cuffGatt).getGattCallback().onCharacteristicChanged(cuffGatt, notify);
    }

    // ------------------------------------------------------------------ job 16

    private static void collect(View v, List<RecyclerView> out) {
        // Walks the view tree depth first and gathers every RecyclerView, including those inside
        // fragment pages that do not exist in the activity layout itself.
        if (v instanceof RecyclerView) {
            out.add((RecyclerView) v);
        }
        // A RecyclerView is also a ViewGroup, so its children are searched too.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Returns the adapter of the first RecyclerView found whose adapter is of the given class, or
     * null when no such list has been built yet, for example before a pager page is created.
     */
    private static RecyclerView.Adapter<?> listOf(Activity screen, Class<?> adapterClass) {
        List<RecyclerView> views = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), views);
        for (RecyclerView v : views) {
            if (adapterClass.isInstance(v.getAdapter())) {
                return v.getAdapter();
            }
        }
        return null;
    }

    /**
     * Job 16: a patient's health data: each tab lists that patient's stored readings newest first (a sugar row shows
     * its period, value and status); the records screen offers delete only on today's readings, and confirming it
     * removes the record from the server.
     */
    @Test
    public void reviewHistoryAndDeleteTodaysReading() {
        Backend.signIn();
        // Pid and name go in under the screen's own companion keys; the title is then built from
        // the name.
        Activity data = open(HealthCheckPatientDataActivity.class, new Intent()
                .putExtra(HealthCheckPatientDataActivity.Companion.getPidKey(), PID)
                .putExtra(HealthCheckPatientDataActivity.Companion.getPatientNameKey(), "李秀英"));
        assertEquals("李秀英健康数据", ((TextView) data.findViewById(R.id.tv_titlebar_title)).getText().toString());
        // The sugar page builds its list asynchronously, so the wait checks that the adapter
        // exists before asking it for its size.
        Backend.waitFor("the sugar list", () -> {
            RecyclerView.Adapter<?> a = listOf(data, BloodSugarListAdapter.class);
            return a != null && ((BloodSugarListAdapter) a).getData().size() == 2;
        });
        BloodSugarListAdapter sugars = (BloodSugarListAdapter) listOf(data, BloodSugarListAdapter.class);
        ViewGroup parent = new android.widget.FrameLayout(data);
        // A row is created and bound by hand against a throwaway parent, which checks the binding
        // without relying on the list's layout pass.
        RecyclerView.ViewHolder row = sugars.onCreateViewHolder(parent);
        sugars.onBindViewHolder(row, 0);
        assertEquals("早餐后", ((TextView) row.itemView.findViewById(R.id.tv_food_time)).getText().toString());
        assertEquals("8.4", ((TextView) row.itemView.findViewById(R.id.tv_result_num)).getText().toString());
        assertEquals("偏高", ((TextView) row.itemView.findViewById(R.id.tv_warn_text)).getText().toString());
        // With readings present, the sugar column header is visible; the test for patient 40002
        // checks the opposite case.
        assertEquals(View.VISIBLE, data.findViewById(R.id.ll_bloodsugar_header).getVisibility());

        ((androidx.viewpager.widget.ViewPager) data.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Switching the pager page creates the pressure page, whose adapter listOf can then find.
        Backend.waitFor("the pressure list", () -> {
            RecyclerView.Adapter<?> a = listOf(data, BloodPressureListAdapter.class);
            return a != null && ((BloodPressureListAdapter) a).getData().size() == 2;
        });
        ((androidx.viewpager.widget.ViewPager) data.findViewById(R.id.viewpager)).setCurrentItem(2);
        Backend.waitFor("the oxygen list", () -> {
            RecyclerView.Adapter<?> a = listOf(data, BloodOxygenListAdapter.class);
            return a != null && ((BloodOxygenListAdapter) a).getData().size() == 1;
        });

        // A reading taken today, among the older ones.
        Map<String, Object> today = new LinkedHashMap<>();
        // A pressure reading for PID whose measure time is now, so the records screen treats it as
        // today's.
        today.put("brId", "53900");
        today.put("pid", PID);
        today.put("docId", "10001");
        today.put("spValue", "131");
        today.put("dpValue", "84");
        today.put("hrValue", "70");
        // The same pattern as the rest of the store's times; the screen compares the day part to
        // decide whether a row may be deleted.
        today.put("measureTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        store.table("bloodPressures").add(today);

        Activity check = open(CheckBloodPressureActivity.class, new Intent().putExtra("patName", "李秀英").putExtra("pid", PID));
        ListView list = (ListView) check.findViewById(R.id.lv_checkbloodsugar);
        // Header row plus two seeded readings plus today's.
        Backend.waitFor("the records", () -> list.getAdapter().getCount() == 1 + 3);
        // The screen's top display is expected to show the newest reading, which here is today's
        // 131/84.
        assertEquals("131/84", ((TextView) check.findViewById(R.id.tv_ptpressure)).getText().toString());
        // Row 1 is the newest reading and row 2 an older one, because position 0 is the header
        // row.
        View newest = list.getAdapter().getView(1, null, list);
        View older = list.getAdapter().getView(2, null, list);
        // Only today's reading offers delete; older rows hide the icon.
        assertEquals(View.GONE, older.findViewById(R.id.iv_delete).getVisibility());
        assertEquals(View.VISIBLE, newest.findViewById(R.id.iv_delete).getVisibility());

        newest.findViewById(R.id.iv_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Deleting goes through a confirmation dialog, and only its OK button sends the request.
        confirm.findViewById(R.id.btn_ok_dialog_hint2).performClick();
        Backend.waitFor("the deletion", () -> "删除成功".equals(toast()));
        // The server has removed the row itself, not just the screen.
        assertNull(store.find("bloodPressures", "brId", "53900"));
        Backend.waitFor("the list again", () -> list.getAdapter().getCount() == 1 + 2);
        // Once today's reading is gone, the top display falls back to the next newest reading,
        // 152/95.
        assertEquals("152/95", ((TextView) check.findViewById(R.id.tv_ptpressure)).getText().toString());
    }

    /**
     * Job 16, the history screens the records screens open: the sugar history lists this month's readings of the
     * patient (today's, which offers delete); confirming the delete removes it from the server and from the list.
     * The oxygen history lists what the store holds between the two days the date picker returns (given in reverse
     * order, the screen puts them in order), the newer reading of this month left out.
     */
    @Test
    public void historyScreensListTheChosenPeriodAndDeleteTodaysReading() {
        Backend.signIn();
        // Both added readings carry the current time, so they count as this month's and as
        // today's.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        Map<String, Object> sugar = new LinkedHashMap<>();
        sugar.put("bsId", "52900");
        sugar.put("pid", PID);
        sugar.put("docId", "10001");
        sugar.put("tiId", "1");
        sugar.put("tiName", "空腹");
        sugar.put("resultNum", "5.6");
        sugar.put("measureTime", now);
        store.table("bloodSugars").add(sugar);
        Map<String, Object> oxygen = new LinkedHashMap<>();
        oxygen.put("boId", "54900");
        oxygen.put("pid", PID);
        oxygen.put("docId", "10001");
        oxygen.put("boValue", "93");
        oxygen.put("pulserateValue", "88");
        oxygen.put("measureTime", now);
        store.table("bloodOxygens").add(oxygen);

        Activity sugars = open(CheckBloodSugarActivity.class, new Intent().putExtra("patName", "李秀英").putExtra("pid", PID));
        ListView sugarList = (ListView) sugars.findViewById(R.id.lv_checkbloodsugar);
        // Header row plus the two seeded sugar readings plus the one added above.
        Backend.waitFor("the sugar records", () -> sugarList.getAdapter().getCount() == 1 + 3);
        // The history link lives on the header row at position 0.
        Backend.tap(sugarList.getAdapter().getView(0, null, sugarList).findViewById(R.id.tv_historydata));
        Activity sugarHistory = Backend.follow("the sugar history");
        assertTrue(sugarHistory instanceof HistoryBloodSugarActivity);
        // Taken from the screen's own rv_list, which is part of the activity layout.
        BloodSugarHistoryAdapter rows = (BloodSugarHistoryAdapter) ((RecyclerView) sugarHistory.findViewById(R.id.rv_list)).getAdapter();
        // Only the reading added today falls in the current month, so the history shows one row.
        Backend.waitFor("this month's sugar", () -> rows.getList().size() == 1);
        // a frame drawn before the list has laid out a change keeps its day header
        rows.notifyDataSetChanged();
        // Draws the list into an offscreen bitmap right after the change notice, before any layout
        // has run, which is the case the comment above refers to.
        sugarHistory.findViewById(R.id.rv_list).draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
        // Bound by hand as in the tab test, so the row's text and delete icon can be checked
        // directly.
        RecyclerView.ViewHolder row = rows.onCreateViewHolder(new android.widget.FrameLayout(sugarHistory));
        rows.onBindViewHolder(row, 0);
        assertEquals("5.6mmol/L", ((TextView) row.itemView.findViewById(R.id.tv_hisBloodsugar_num)).getText().toString());
        // The history row for today's reading shows its delete icon.
        View delete = row.itemView.findViewById(R.id.iv_hisBloodsugar_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog_hint2).performClick();
        Backend.waitFor("the deletion", () -> "删除成功".equals(toast()));
        assertNull(store.find("bloodSugars", "bsId", "52900"));
        // The deletion also takes the row out of the history list, not only out of the server.
        Backend.waitFor("the emptied history", () -> rows.getList().isEmpty());

        Activity oxygens = open(CheckBloodOxygenActivity.class, new Intent().putExtra("patName", "李秀英").putExtra("pid", PID));
        ListView oxygenList = (ListView) oxygens.findViewById(R.id.lv_checkbloodsugar);
        // Header row plus one seeded oxygen reading plus the one added today.
        Backend.waitFor("the oxygen records", () -> oxygenList.getAdapter().getCount() == 1 + 2);
        Backend.tap(oxygenList.getAdapter().getView(0, null, oxygenList).findViewById(R.id.tv_historydata));
        Activity oxygenHistory = Backend.follow("the oxygen history");
        assertTrue(oxygenHistory instanceof HistoryBloodOxygenActivity);
        // This history list is located with listOf and not by id, so the wait also covers the list
        // not existing yet.
        Backend.waitFor("this month's oxygen", () -> {
            RecyclerView.Adapter<?> a = listOf(oxygenHistory, BloodOxygenRecyclerAdapter.class);
            return a != null && ((BloodOxygenRecyclerAdapter) a).getList().size() == 1;
        });
        // Tapping the date row starts the date picker for a result with request code 100.
        Backend.tap(oxygenHistory.findViewById(R.id.tv_selectdate));
        ShadowActivity.IntentForResult picker = shadowOf(oxygenHistory).getNextStartedActivityForResult();
        assertEquals(100, picker.requestCode);
        // The picker answers with the start later than the end; the screen is expected to order
        // the two before showing and querying them.
        shadowOf(oxygenHistory).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra("SelectDateActivity.start", "2024-06-30").putExtra("SelectDateActivity.end", "2024-06-01"));
        // The range text shows the earlier day first, which proves the reordering.
        assertEquals("2024-06-01至2024-06-30", ((TextView) oxygenHistory.findViewById(R.id.tv_selectdate)).getText().toString());
        BloodOxygenRecyclerAdapter oxygenRows = (BloodOxygenRecyclerAdapter) listOf(oxygenHistory, BloodOxygenRecyclerAdapter.class);
        // Only the seeded reading 54001 lies in the chosen range; today's reading is outside it
        // and is left out.
        Backend.waitFor("June's oxygen", () -> oxygenRows.getList().size() == 1
                && "54001".equals(((CheckBloodOxygenBean.OxygensBean) oxygenRows.getList().get(0)).getBoId()));
    }

    /**
     * The cuff's frames: one whose checksum does not match is dropped (no reading, still connected); an error frame
     * (byte 5 not 0) ends the measurement with no reading, and saving then stores nothing (the app asks for a measurement).
     */
    @Test
    public void badOrErrorCuffFramesGiveNoReading() {
        Activity measure = pressureMeasureForLiXiuying();
        // Kept so that the test can show that neither bad frame changes the displayed result.
        String before = ((TextView) measure.findViewById(R.id.tv_ptpressure)).getText().toString();
        BluetoothGattCharacteristic notify = connectCuff(measure);

        // A valid frame copied and then spoiled in its checksum byte alone, so only the checksum
        // test can reject it.
        byte[] garbled = frame(148, 92, 72, 0x00);
        // Flipping bit 0 of byte 16 makes it differ from the XOR of bytes 1 to 15 whatever their
        // values.
        garbled[16] ^= 0x01;
        send(notify, garbled);
        // The condition is already true; the checks after it confirm that the garbled frame
        // changed neither the reading nor the connection state.
        Backend.waitFor("the frame handled", () -> true);
        assertEquals(before, ((TextView) measure.findViewById(R.id.tv_ptpressure)).getText().toString());
        assertEquals("设备已连接", ((TextView) measure.findViewById(R.id.tv_devicestate)).getText().toString());

        // The same values with error byte 1, which the cuff uses to report a failed measurement.
        send(notify, frame(148, 92, 72, 0x01));
        Backend.waitFor("the error shown", () -> ((TextView) measure.findViewById(R.id.tv_circle_tip)).getText().toString().equals("重新测量"));
        assertEquals(before, ((TextView) measure.findViewById(R.id.tv_ptpressure)).getText().toString());

        // With no reading taken, saving is refused with a toast asking for a measurement first.
        Backend.tap(measure.findViewById(R.id.btn_tl));
        Backend.waitFor("the refusal", () -> "请先完成测量".equals(toast()));
        // Only the two seeded readings remain, so nothing was stored.
        assertEquals(2, records("bloodPressures").size());
    }

    /**
     * A cuff whose result characteristic carries its client configuration descriptor (0x2902), as a real cuff's does,
     * sends its notifications only once the app has written "enable" to that descriptor.
     */
    @Test
    public void cuffNotificationsAreEnabledOnItsConfigDescriptor() {
        Activity measure = pressureMeasureForLiXiuying();
        // The standard client configuration descriptor, writable so the app can switch
        // notifications on through it.
        BluetoothGattDescriptor config = new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
        connectCuff(measure, config);
        // The app wrote the enable value to the descriptor while it was subscribing during
        // connectCuff.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, config.getValue());
    }

    /** A patient with no blood sugar readings: the sugar tab hides its column header (BloodSugarListFragment page 1). */
    @Test
    public void sugarTabHidesItsHeaderWithoutReadings() {
        Backend.signIn();
        Activity data = open(HealthCheckPatientDataActivity.class, new Intent()
                .putExtra(HealthCheckPatientDataActivity.Companion.getPidKey(), "40002"));
        // With no name extra passed, the title carries no name prefix.
        assertEquals("健康数据", ((TextView) data.findViewById(R.id.tv_titlebar_title)).getText().toString());
        // The header is looked up again on each check because the sugar page may not exist yet.
        Backend.waitFor("the empty sugar list", () -> data.findViewById(R.id.ll_bloodsugar_header) != null
                && data.findViewById(R.id.ll_bloodsugar_header).getVisibility() == View.GONE);
    }

    // ------------------------------------------------------------------ job 15: the glucose meter's SDK licence

    private static void waitForDictionaries() {
        // Loads the dictionaries into the local database; the glucose screen reads the sugar
        // periods from there.
        Backend.syncDictionaries();
        BasicDataDao dao = new BasicDataDao(RuntimeEnvironment.getApplication());
        // Waits for all seven periods, which the glucose screen later lays out as seven children
        // of fl_dic.
        Backend.waitFor("the sugar periods", () -> dao.getTimeIntervalList().size() == 7);
    }

    /**
     * Job 15 guard: the glucose meter's SDK must be authorised (code 10000) by its licence service before the screen
     * measures. The test lets no request leave the machine: the SDK's licence host is routed to a closed local port, so
     * the licence check fails as it does without the service. The screen still sets itself up from the local
     * dictionaries (the periods, the fasting range) and the server (no bound meter), then shows the refusal and closes.
     */
    @Test
    public void glucoseMeterScreenRefusesWithoutTheSdkLicence() throws IOException {
        Backend.signIn();
        waitForDictionaries();
        // The default selector is saved here and put back in finally, so no other test keeps the
        // altered routing.
        ProxySelector system = ProxySelector.getDefault();
        final int closedPort;
        // Binding to port 0 gets a free local port; closing the socket at once leaves nothing
        // listening there, so connections to it are refused.
        try (ServerSocket probe = new ServerSocket(0)) {
            closedPort = probe.getLocalPort();
        }
        // From here until finally, every lookup of a proxy for the whole JVM goes through this
        // selector.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only hosts under the reserved .example domain are sent to the closed port;
                // everything else, including the stub backend, keeps the system's routing.
                if (uri.getHost() != null && uri.getHost().endsWith(".example")) {
                    return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closedPort)));
                }
                // The system's own selector handles every other host.
                return system.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        // The glucose screen is opened and checked inside try, so the selector is restored even
        // when an assertion fails.
        try {
            Activity check = open(CheckBloodSugarActivity.class, new Intent().putExtra("patName", "陈晓燕").putExtra("pid", "40003"));
            ListView list = (ListView) check.findViewById(R.id.lv_checkbloodsugar);
            Backend.waitFor("the sugar records", () -> list.getAdapter().getCount() == 1 + 1);
            Backend.tap(check.findViewById(R.id.btn_tl));
            Activity measure = Backend.follow("the glucose meter screen");
            assertTrue(measure instanceof BloodSugarCheckActivity);
            // Seven period options from the local dictionary, and below that the fasting range,
            // show that setup from local data still ran.
            assertEquals(7, ((ViewGroup) measure.findViewById(R.id.fl_dic)).getChildCount());
            assertEquals("3.9~6.1", ((TextView) measure.findViewById(R.id.tv_sugarmid)).getText().toString());
            Backend.waitFor("the bound meters", () -> ((TextView) measure.findViewById(R.id.tv_bindstate)).getText().toString().equals("未绑定"));
            // The licence check failing brings this toast and closes the screen, which the
            // following assertion on isFinishing confirms.
            Backend.waitFor("the refusal", () -> "sdk权鉴失败，请联系管理员".equals(toast()));
            assertTrue(measure.isFinishing());
        } finally {
            // Restores the selector saved before the test changed it.
            ProxySelector.setDefault(system);
        }
    }
}
