/*
 * Drives the app's whole measuring path under Robolectric. setUp registers an account on the stub
 * server and hosts the real BluetoothService as the bound service. Each test then adds members,
 * opens Home, and lets connectScale answer the service's LE scan and wrap the app's GATT callback.
 * feed pushes scale frames into fff1, and the tests check what the app shows, what it writes back
 * to the scale, and what reached the server, the database, OneNET and MyApplication's static
 * state. Order matters: openHome runs before connectScale, which waits for the scan the app
 * starts, and ACK is fed before measurement frames in most tests.
 */
package com.fs.fsfat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.fs.fsfat.activity.Home_Activity;
import com.fs.fsfat.application.MyApplication;
import com.fs.fsfat.db.DBManager;
import com.fs.fsfat.db.FatData;
import com.fs.fsfat.service.BluetoothService;
import com.fs.fsfat.util.ServerHttp;
import com.google.gson.JsonObject;
import com.holtek.libHTBodyfat.HTPeopleGeneral;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import solrorix.com.ble.blelibrary.FileUtils;
import solrorix.com.ble.blelibrary.UtilSharedPreference;

import stubs.StubServer;

/**
 * Measuring over BLE (with its OneNET upload), switching member and the frame
 * rules they rest on. Robolectric's Bluetooth shadows stand in for the scale: the test answers
 * the service's scan, plays the GATT stack and feeds the scale's frames to fff1.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasureTest {

    /**
     * The address the fake scan reports; connectScale fetches the shadow device by it, so the name
     * it sets and the gatts it reads belong to this one scale.
     */
    private static final String ADDRESS = "C8:FD:19:4A:00:01";
    /** live weight 63.0 kg */
    private static final String LIVE = "02d8" + "0276" + "000000000000" + "00" + "64" + "00" + "aa";
    /** locked weight, old protocol: 64.0 kg, LBM 48.64 kg, visceral 300, BMR 1500.0 */
    private static final String OLD = "02dd" + "0280" + "00be00" + "012c" + "3a98" + "64" + "00" + "aa";
    /** locked weight, new protocol (80 at byte 11): 64.0 kg, impedance 500 */
    private static final String NEW = "02dd" + "0280" + "000001f4" + "000000" + "80" + "00" + "aa";
    /** locked weight whose LBM field is ffffff: the measurement failed */
    private static final String FAILED = "02dd" + "0280" + "ffffff" + "0000" + "0000" + "64" + "00" + "aa";
    /** the MCU took the profile */
    private static final String ACK = "02df" + "00" + "00000000000000000000" + "aa";
    /** 01xx, weight 60.0 only */
    private static final String WEIGHT_ONLY = "0101" + "0000" + "aa" + "0258" + "ffff" + "0000000000000000000000";
    /** 01xx, all values: height 170, 64.0 kg, fat 24.0, water 55.5, bone 2.5, muscle 41.6, visceral 7, BMR 1500, BMI 22.1 */
    private static final String ALL_VALUES = "0101" + "0000" + "aa" + "0280" + "00f0" + "022b" + "0019" + "01a0" + "07" + "05dc" + "00dd";
    /** 0100: the scale asks for the body parameters, weight 61.0 */
    private static final String BODY_REQUEST = "0100" + "000000" + "0262" + "00000000";

    private StubServer server;
    private Application app;
    private BluetoothAdapter adapter;
    private ServiceController<BluetoothService> service;
    private ActivityController<Home_Activity> home;
    /**
     * Account registered in setUp; members added by addMember and the local row inserted in the
     * connectivity test are filed under it.
     */
    private int accountid;
    /**
     * The app's GATT as recorded on the shadow device; what the app writes to the scale is read
     * back through its shadow.
     */
    private BluetoothGatt gatt;
    /**
     * The app's own callback, kept before connectScale installs its wrapper, so feed and the
     * wrapper call the app directly.
     */
    private BluetoothGattCallback gattCallback;
    /**
     * fff1, the characteristic feed sets values on; its notifications are delivered by hand.
     */
    private BluetoothGattCharacteristic notify;
    /** Set before connectScale: the scale's fff6 notifies too. */
    private boolean fff6Notifies;
    /** The GATT stack's descriptor writes, whether one was asked while another was pending. */
    private final List<UUID> descriptorWrites = new ArrayList<>();
    private boolean writeWhilePending;

    @Before
    public void setUp() throws Exception {
        TestHost.resetApp();
        server = TestHost.server();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Location permissions, the BLE feature and an enabled adapter are all in place before any
        // activity or service is started.
        shadowOf(adapter).setEnabled(true);
        // Robolectric does not create bound services: the test hosts the real one.
        service = Robolectric.buildService(BluetoothService.class).create();
        // Maps a bind to BluetoothService onto this hosted instance's binder, so when Home binds
        // the service it gets the same object whose state the tests read.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothService.class), service.get().onBind(null));

        // The e-mail carries nanoTime, so repeated registrations never clash on the address.
        JSONObject reply = post("register", new JSONObject().put("email", "m" + System.nanoTime() + "@mail.example")
                .put("password", "e14fcd72fc01736928c70c08a0328de5"));
        accountid = reply.getJSONObject("params").getInt("accountid");
        UtilSharedPreference.saveString(app, "userName", "member@mail.example");
        // Stored before Home opens; the account id is the one the server returned in its reply.
        UtilSharedPreference.saveInt(app, "accountId", accountid);
    }

    @After
    public void tearDown() {
        // home is null if a test failed before openHome. The activity is torn down before the
        // service it binds.
        if (home != null) {
            home.pause().stop().destroy();
        }
        service.destroy();
    }

    @Test
    public void measurementFromScanToServerAndDatabase() throws Exception {
        String adam = addMember("Adam", "1", "170", "0", 30);
        openHome();
        connectScale("042FatScale01");
        Home_Activity a = home.get();
        assertEquals(a.getString(R.string.device_connect), text(R.id.tv_devStute_home));
        // After the connect, the app's latest write must be Adam's profile: level 0 goes out as 1,
        // then sex 0, age 30, height 170, and the xor of bytes 1 to 6 at byte 12.
        assertArrayEquals(profileFrame(adam, 0, 0, 30, 170), shadowOf(gatt).getLatestWrittenBytes());
        feed(ACK);
        // codeData becomes true with the acknowledging frame; frameKindsOfTheOtherScales shows
        // that a non-zero status byte leaves it false.
        assertTrue(MyApplication.codeData);

        feed(LIVE);
        assertEquals("63.0kg", text(R.id.tv_weight_value));

        feed(OLD);
        // The old-protocol locked weight is answered with 02 d4, ten zeros and checksum d4. That
        // checksum is byte 1 xored with the zero bytes after it, as in profileFrame.
        assertArrayEquals(hex("02d4" + "00000000000000000000" + "d4aa"), shadowOf(gatt).getLatestWrittenBytes());
        assertOldProtocolValues();
        assertEquals(1, MyApplication.historyMap.get(adam).size());
        // The server post and the database row arrive after feed has returned, so both are polled
        // rather than asserted at once.
        TestHost.await(() -> !server.fats(adam).isEmpty() && !new DBManager(a).query().isEmpty());
        JsonObject posted = server.fats(adam).get(0);
        assertEquals("64.0", posted.get("weight").getAsString());
        assertEquals("24.0", posted.get("fat").getAsString());
        FatData stored = new DBManager(a).query().get(0);
        assertEquals(adam, stored.memberid);
        // The stored row must carry the same datetime the server received.
        assertEquals(posted.get("datetime").getAsString(), stored.datatime);
        assertEquals("64.0", stored.weight);
        // The local table holds rows whose post failed; with this post accepted, it stays empty.
        assertTrue(new DBManager(a).queryLocal().isEmpty());

        // OneNET: the member became a OneNET device when loaded, the measurement its data points
        String device = null;
        // The member's OneNET device is the one whose auth_info equals the member id. If there is
        // none, the assert below fails.
        for (JsonObject d : server.devices().values()) {
            if (d.get("auth_info").getAsString().equals(adam)) device = d.get("device_id").getAsString();
        }
        assertTrue(device != null);
        final String deviceId = device;
        TestHost.await(() -> !server.dataPoints(deviceId).isEmpty());
        JsonObject points = server.dataPoints(deviceId).get(0);
        // Data points are keyed by time. The single key under weight is used to look up timeStamp,
        // which must hold the datetime of the fat post.
        String time = points.getAsJsonObject("weight").keySet().iterator().next();
        assertEquals("64.0", points.getAsJsonObject("weight").get(time).getAsString());
        assertEquals(posted.get("datetime").getAsString(), points.getAsJsonObject("timeStamp").get(time).getAsString());
    }

    @Test
    public void failedPostIsKeptLocallyAndPostedOnConnectivityChange() throws Exception {
        String adam = addMember("Adam", "1", "170", "0", 30);
        String bea = addMember("Bea", "0", "160", "2", 25);
        openHome();
        connectScale("FSRKB-ZFC01");
        feed(ACK);
        DBManager db = new DBManager(app);
        // With the server unreachable the post fails, so the measurement is polled for in the
        // local table instead.
        AccountFlows.withoutServer(() -> {
            feed(OLD);
            TestHost.await(() -> !db.queryLocal().isEmpty());
        });
        assertEquals("64.0", db.queryLocal().get(0).weight);
        assertTrue(server.fats(adam).isEmpty());
        // another member is current when the kept row is posted again
        ListView members = (ListView) home.get().findViewById(R.id.lv_userlist);
        // Position 1 is Bea, added second; clicking it makes her current before the retry.
        members.performItemClick(members.getAdapter().getView(1, null, members), 1, 1);
        idle();
        // a row of Bea's kept too, which the server refuses once she is gone: both go at once
        db.addLocal(new FatData(accountid, bea, "1500000000", "50.0", "20.0", "55.0", "25.0", "40.0", "2.5",
                "1300", "25", "5", "", "160", "0"));
        post("delete_member", new JSONObject().put("memberid", bea));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Going online over wifi and broadcasting the connectivity change starts the resend of the
        // local rows. finishEarlierWork lets that background work end before the asserts.
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        idle();
        TestHost.finishEarlierWork();
        // each reply judges its own row
        assertEquals("64.0", server.fats(adam).get(0).get("weight").getAsString());
        // Adam's accepted row has moved from the local table to the regular one, while Bea's
        // refused row stays local. The history gains Adam's measurement even though Bea is now
        // current.
        assertEquals(1, db.queryLocal().size());
        assertEquals(bea, db.queryLocal().get(0).memberid);
        assertEquals(1, db.query().size());
        assertEquals(adam, db.query().get(0).memberid);
        assertEquals("64.0", MyApplication.historyMap.get(adam).get(0).getWeight());
        assertNull(MyApplication.historyMap.get(bea));
    }

    @Test
    public void tappingAMemberMakesItCurrentAndSendsItsProfile() throws Exception {
        addMember("Adam", "1", "170", "0", 30);
        String bea = addMember("Bea", "0", "160", "2", 25);
        openHome();
        connectScale("FSRKB-ZFC01");
        feed(ACK);

        // Opens the member list before the item is clicked.
        home.get().findViewById(R.id.tv_right_bar).performClick();
        ListView members = (ListView) home.get().findViewById(R.id.lv_userlist);
        members.performItemClick(members.getAdapter().getView(1, null, members), 1, 1);
        idle();
        assertEquals(bea, MyApplication.member.getMemberid());
        assertTrue(text(R.id.tv_userName_home).startsWith("Bea"));
        // Bea's level 2 goes out as 3 and her gender "0" as scale sex 1, followed by age 25 and
        // height 160.
        assertArrayEquals(profileFrame(bea, 2, 1, 25, 160), shadowOf(gatt).getLatestWrittenBytes());
    }

    /** A scale whose fff1 and fff6 both notify gets both enabled, one descriptor write at a time. */
    @Test
    public void bothNotifyingCharacteristicsAreEnabledOneWriteAtATime() throws Exception {
        addMember("Adam", "1", "170", "0", 30);
        openHome();
        // Set before connectScale, which gives fff6 the notify property only when this is true.
        fff6Notifies = true;
        connectScale("FSRKB-ZFC01");
        // The wrapper holds each descriptor write until the callback that asked for it has
        // returned. A request made while one is still held sets writeWhilePending.
        assertFalse(writeWhilePending);
        // fff1 is enabled first and fff6 second, each exactly once.
        assertEquals(Arrays.asList(UUID.fromString(BluetoothService.CH_UUID_read),
                UUID.fromString(BluetoothService.SERVICE_NOTIFY)), descriptorWrites);
        assertEquals(home.get().getString(R.string.device_connect), text(R.id.tv_devStute_home));
    }

    /** Both protocols of the locked-weight frame, each measurement taken once. */
    @Test
    public void lockedWeightOfEitherProtocolGivesTheValues() throws Exception {
        String adam = addMember("Adam", "1", "170", "0", 30);
        openHome();
        connectScale("FSRKB-ZFC01");
        feed(ACK);

        feed(OLD);
        assertOldProtocolValues();
        // The repeat carries a different weight field, yet the display keeps the first locked
        // measurement of 64.0kg.
        feed(OLD.replace("02dd0280", "02dd0300"));        // a repeat in the same session is ignored
        assertEquals("64.0kg", text(R.id.tv_weight_value));

        feed(NEW);
        // The new protocol gives impedance instead of body values. The expected values are
        // therefore computed by HTPeopleGeneral from 64.0 kg and impedance 500 with Adam's
        // profile, and a return of 0 is required before its fields are compared.
        HTPeopleGeneral expected = new HTPeopleGeneral(64.0, 170, 1, 30, 500);
        assertEquals(0, expected.getBodyfatParameters());
        assertEquals("64.0kg", text(R.id.tv_weight_value));
        // tenths rounds the library's doubles the way the screen prints them, so 22.06 becomes
        // "22.1".
        assertEquals(tenths(expected.BMI), text(R.id.tv_bmi_value));
        assertEquals(tenths(expected.bodyfatPercentage) + "%", text(R.id.tv_fat_value));
        assertEquals(tenths(expected.waterPercentage) + "%", text(R.id.tv_water_value));
        assertEquals(tenths(expected.boneKg) + "kg", text(R.id.tv_bone_value));
        assertEquals((float) expected.VFAL + "", text(R.id.tv_visceral_value));
        assertEquals(expected.BMR + "kcal", text(R.id.tv_basal_value));
        feed(NEW);                                         // the same frame again is not a new measurement
        // Two history entries, from OLD and the first NEW; the repeated OLD and the repeated NEW
        // added none, and the server gets exactly two posts.
        assertEquals(2, MyApplication.historyMap.get(adam).size());
        TestHost.await(() -> server.fats(adam).size() == 2);
    }

    /** The 01xx frames, the body-parameter request and the MCU acknowledgement. */
    @Test
    public void frameKindsOfTheOtherScales() throws Exception {
        String adam = addMember("Adam", "1", "170", "0", 30);
        openHome();
        connectScale("000FatScale02");                     // its scale asks for the profile (0100) and takes it on fff1

        // A non-zero byte after 02df leaves codeData false; only 00 sets it.
        feed(ACK.replace("02df00", "02df01"));
        assertFalse(MyApplication.codeData);
        feed(ACK);
        assertTrue(MyApplication.codeData);

        feed(WEIGHT_ONLY);
        assertEquals("60.0kg", text(R.id.tv_weight_value));
        // A weight-only frame shows the weight and "-%" for fat.
        assertEquals("-%", text(R.id.tv_fat_value));

        feed(BODY_REQUEST);
        assertEquals("61.0kg", text(R.id.tv_weight_value));
        // The body-parameter request is answered on the scale with 10 01, a zero byte, then Adam's
        // age 30 and height 170, while the request's weight is shown.
        assertArrayEquals(new byte[] {0x10, 0x01, 0x00, 30, (byte) 170}, shadowOf(gatt).getLatestWrittenBytes());

        feed(ALL_VALUES);
        assertEquals("64.0kg", text(R.id.tv_weight_value));
        assertEquals("22.1", text(R.id.tv_bmi_value));
        assertEquals("24.0%", text(R.id.tv_fat_value));
        assertEquals("55.5%", text(R.id.tv_water_value));
        assertEquals("41.6%", text(R.id.tv_muscle_value));
        assertEquals("2.5kg", text(R.id.tv_bone_value));
        // The whole-number visceral value 7 is shown as a float, "7.0".
        assertEquals("7.0", text(R.id.tv_visceral_value));
        assertEquals("1500kcal", text(R.id.tv_basal_value));
        // The complete 01xx frame is one measurement and is posted once.
        TestHost.await(() -> server.fats(adam).size() == 1);

        // with no member current the weight still shows and the profile goes out empty
        MyApplication.member = null;
        feed(BODY_REQUEST);
        assertEquals("61.0kg", text(R.id.tv_weight_value));
        assertArrayEquals(new byte[] {0x10, 0x01, 0, 0, 0}, shadowOf(gatt).getLatestWrittenBytes());
    }

    /** A short or broken frame is logged and skipped; ffffff tells the user the measurement failed. */
    @Test
    public void brokenFramesAreLoggedAndAFailedMeasurementIsShown() throws Exception {
        addMember("Adam", "1", "170", "0", 30);
        openHome();
        connectScale("FSRKB-ZFC01");
        feed(ACK);
        File log = new File(FileUtils.errorFile);
        // The error log is deleted first, so only this test's frames are read back.
        log.delete();

        feed("02");
        feed("02dd0280aa");
        // Each broken frame is logged inside codeString*** and ****. If nothing was logged, the
        // file is missing and the read throws.
        String logged = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(logged, logged.contains("codeString***02****"));
        assertTrue(logged, logged.contains("codeString***02dd0280aa****"));

        feed(FAILED);
        // A failed measurement only raises the test_err toast. A live frame after it is still
        // shown, and the history stays empty.
        assertEquals(home.get().getString(R.string.test_err), ShadowToast.getTextOfLatestToast());
        feed(LIVE);
        assertEquals("63.0kg", text(R.id.tv_weight_value));
        assertTrue(MyApplication.historyMap.isEmpty());
    }

    // ---- the app's side

    private void openHome() throws Exception {
        // setup runs create through resume. The await then waits for the member to load and the
        // service to connect, both of which finish after setup returns.
        home = Robolectric.buildActivity(Home_Activity.class).setup();
        TestHost.await(() -> MyApplication.member != null && MyApplication.bleService != null);
    }

    private void assertOldProtocolValues() {
        assertEquals("64.0kg", text(R.id.tv_weight_value));
        assertEquals("22.1", text(R.id.tv_bmi_value));
        assertEquals("24.0%", text(R.id.tv_fat_value));
        assertEquals("55.5%", text(R.id.tv_water_value));
        assertEquals("41.6%", text(R.id.tv_muscle_value));
        assertEquals("2.5kg", text(R.id.tv_bone_value));
        assertEquals("7.2", text(R.id.tv_visceral_value));
        assertEquals("1500kcal", text(R.id.tv_basal_value));
    }

    private String text(int id) {
        // Reads a view of the current Home as text; an id that is not a TextView throws
        // ClassCastException.
        return ((TextView) home.get().findViewById(id)).getText().toString();
    }

    // ---- the scale's side

    /** Answers the service's scan as the named scale, then plays the GATT stack up to notifications. */
    private void connectScale(String name) throws Exception {
        // The scan starts only after Home is up, so the callback list is polled; the first
        // registered callback is the one answered.
        TestHost.await(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // Copied into a list only to take its first element.
        BluetoothAdapter.LeScanCallback scan = new ArrayList<>(shadowOf(adapter).getLeScanCallbacks()).get(0);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(name);
        scan.onLeScan(device, -60, new byte[0]);
        // The app connects in reaction to the scan result, so the test waits for a gatt to appear
        // on the device.
        TestHost.await(() -> !shadowOf(device).getBluetoothGatts().isEmpty());
        gatt = shadowOf(device).getBluetoothGatts().get(0);

        // Builds fff0: fff1 notifies and takes writes, then the write characteristic, then fff6,
        // which can notify only when fff6Notifies is set. fff1 and fff6 both carry the descriptor
        // the app writes to enable notifications.
        BluetoothGattService fff0 = new BluetoothGattService(UUID.fromString(BluetoothService.SERVICE_UUID),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(UUID.fromString(BluetoothService.CH_UUID_read),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(BluetoothService.CHARACTERISTIC_UUID_RETURN),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        fff0.addCharacteristic(notify);
        fff0.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(BluetoothService.CH_UUID_write),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic fff6 = new BluetoothGattCharacteristic(UUID.fromString(BluetoothService.SERVICE_NOTIFY),
                fff6Notifies ? BluetoothGattCharacteristic.PROPERTY_NOTIFY : BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        fff6.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(BluetoothService.CHARACTERISTIC_UUID_RETURN),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        fff0.addCharacteristic(fff6);
        shadowOf(gatt).addDiscoverableService(fff0);
        // The app's callback is saved before the wrapper replaces it, and the wrapper forwards to
        // it.
        gattCallback = shadowOf(gatt).getGattCallback();
        // As a real stack: one operation pending at a time, a descriptor write answered after the
        // callback that asked for it has returned.
        final List<BluetoothGattDescriptor> pending = new ArrayList<>();
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                // The app's discovery handler runs first. Any descriptor writes it asked for are
                // answered only after it returns, one at a time. An answer that asks for the next
                // write adds to pending, so the loop picks that up too.
                gattCallback.onServicesDiscovered(g, status);
                while (!pending.isEmpty()) {
                    gattCallback.onDescriptorWrite(g, pending.remove(0), BluetoothGatt.GATT_SUCCESS);
                }
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                // A write asked for while another is still held marks the overlap. Every write is
                // also recorded by its characteristic's UUID.
                writeWhilePending |= !pending.isEmpty();
                pending.add(d);
                descriptorWrites.add(d.getCharacteristic().getUuid());
            }
        });
        // The connection is delivered straight to the app's callback; idle then runs whatever the
        // app posted to the main looper.
        gattCallback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
    }

    private void feed(String frame) {
        // The value must be set before the callback, which reads it from the characteristic. idle
        // then runs the posted UI updates before the asserts.
        notify.setValue(hex(frame));
        gattCallback.onCharacteristicChanged(gatt, notify);
        idle();
    }

    /** 02 D2, level+1, sex (the scale's 0 male / 1 female: the app's gender inverted), id, age, height, 5 zeros, xor, AA */
    private static byte[] profileFrame(String memberid, int level, int scaleSex, int age, int height) {
        // memberid must parse as a decimal int, and only its low byte is sent, so an id of 300
        // appears as 44.
        byte[] f = {0x02, (byte) 0xd2, (byte) (level + 1), (byte) scaleSex, (byte) Integer.parseInt(memberid),
                (byte) age, (byte) height, 0, 0, 0, 0, 0, 0, (byte) 0xaa};
        // The checksum is the xor of bytes 1 through 6, placed before the trailing aa; bytes 7 to
        // 11 stay zero.
        f[12] = (byte) (f[1] ^ f[2] ^ f[3] ^ f[4] ^ f[5] ^ f[6]);
        return f;
    }

    // ---- helpers

    private static void idle() {
        // Runs every task queued on the main looper; without it, work the app posts would not run
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] hex(String s) {
        // Two hex digits make one byte, so "aa" gives 0xaa, which is -86 as a byte. An odd final
        // digit is dropped.
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static String tenths(double v) {
        // Rounds to one decimal with a dot in any locale, then prints it as a float does: 22.06
        // gives "22.1" and 64 gives "64.0".
        return "" + Float.parseFloat(String.format(Locale.ENGLISH, "%.1f", v));
    }

    private static JSONObject post(String action, JSONObject params) throws Exception {
        JSONObject json = new JSONObject().put("action", action).put("params", params);
        // Goes to the stub server through the app's own ServerHttp; any reply whose error is not 0
        // fails the test.
        JSONObject reply = new JSONObject(ServerHttp.http("http://api.example/", json));
        assertEquals(0, reply.getInt("error"));
        return reply;
    }

    /** Adds a member to the account on the server; Home loads it from there. */
    private String addMember(String name, String gender, String height, String level, int age) throws Exception {
        // Birth is set age years and ten more days back, so the member is exactly that age in
        // whole years and not on a birthday edge: age 30 gives a birth 30 years and 10 days ago.
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -age);
        birth.add(Calendar.DAY_OF_MONTH, -10);
        JSONObject reply = post("add_member", new JSONObject().put("accountid", accountid).put("name", name)
                .put("gender", gender).put("height", height).put("level", level)
                .put("birth", String.valueOf(birth.getTimeInMillis() / 1000)).put("avatar", ""));
        // The server's id for the member, used as memberid in the frames and asserts.
        return reply.getJSONObject("params").getString("id");
    }
}
