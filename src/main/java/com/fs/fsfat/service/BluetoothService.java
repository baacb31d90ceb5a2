/*
 * Runs as a bound Android service that finds a body-fat scale over Bluetooth LE, connects to it,
 * turns on its notifications and turns its packets into broadcast intents for the UI. Clients
 * bind, get the instance through BLEBinder, call initialize before connect, and send commands with
 * sendLight. The GATT callback drives the flow: a connect starts service discovery, and discovery
 * picks the characteristics and writes their notification descriptors. Each notification is
 * hex-encoded and dispatched on its leading bytes to one of several parsers. On a disconnect or a
 * failed status the link is closed and a repeating scan timer starts, and its scan callback
 * connects to the first matching device.
 */
package com.fs.fsfat.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.fs.fsfat.application.MyApplication;
import com.holtek.libHTBodyfat.HTPeopleGeneral;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.xutils.common.util.LogUtil;

import solrorix.com.ble.blelibrary.FileUtils;
import solrorix.com.ble.blelibrary.TimeUntil;
import solrorix.com.ble.blelibrary.Tools;

/**
 * Holds one GATT connection at a time in mBluetoothGatt, plus the characteristics found on it.
 * Status is shared with the rest of the app through static fields of MyApplication: connected,
 * isThird, codeData and Address.
 */
@SuppressLint("NewApi")
public class BluetoothService extends Service {


    /**
     * UUIDs in the Bluetooth base form. The fff0 service holds every characteristic used here, and
     * SERVICE_NOTIFY is looked up as a characteristic inside that service, not as a service.
     */
    public final static String SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    public final static String SERVICE_NOTIFY = "0000fff6-0000-1000-8000-00805f9b34fb";
    public final static String CH_UUID_read = "0000fff1-0000-1000-8000-00805f9b34fb";
    public final static String CH_UUID_write = "0000fff2-0000-1000-8000-00805f9b34fb";
    /**
     * The 2902 UUID is the standard Client Characteristic Configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it asks the scale to start notifying.
     */
    public final static String CHARACTERISTIC_UUID_RETURN= "00002902-0000-1000-8000-00805f9b34fb";
    /**
     * Last address passed to a connect call that reached connectGatt.
     */
    private String bleAddress;
    /**
     * One hour in milliseconds: 1*60*60*1000 = 3,600,000.
     */
    private static final long TIMEOUT = 1 * 60 * 60 * 1000;
    /**
     * The timer and timerTask pair is built by startTimer and dropped by stopTimer and onDestroy;
     * together they run the periodic rescan.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Set during service discovery, only when the first characteristic supports notify: 1 for the
     * device named "042FatScale01", 0 for any other name.
     */
    public static int oneNet =0;
    // Binder given to clients
    private final IBinder iBinder= new BLEBinder();
    /**
     * Created with no Looper argument, so it posts to the thread that constructs the service; the
     * scan callback uses it to run connect there.
     */
    Handler handler = new Handler();

    // 蓝牙管理器
    private BluetoothManager mBluetoothManager = null;
    // 蓝牙适配器
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Set by connect and set to null by disconnect; sendLight and refreshDeviceCache do nothing
     * while it is null.
     */
    private BluetoothGatt mBluetoothGatt = null;
    /**
     * The three characteristics are filled in by onServicesDiscovered and are not cleared by
     * disconnect. They are replaced on the next discovery.
     */
    private BluetoothGattCharacteristic mBluetoothGattCharacteristic_read = null;
    private BluetoothGattCharacteristic mBluetoothGattCharacteristic_read_second = null;
    private BluetoothGattCharacteristic mBluetoothGattCharacteristic_write = null;

    /**
     * Guards the old protocol so that only one locked reading is handled per session. It is reset
     * to false at each service discovery and set to true after a failed measurement or after
     * sendDataToMcu.
     */
    private boolean receiveData = false;
    /**
     * datainfo keeps the last new-protocol packet that was broadcast, and isSend records whether
     * the current packet equals it. A repeated identical notification is therefore not recomputed
     * or sent again.
     */
    public boolean isSend = false;
    public String datainfo = "";

    /**
     * Only logs; the Bluetooth objects are created later by initialize.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i("----onCreate-----");
    }


    /**
     * Every client gets the same binder, so all of them share one service instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.w("------onUnbind---");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // Stops the rescan before closing the GATT link, so a pending timer run cannot start a
        // scan that reconnects after the service is gone.
        super.onDestroy();
        LogUtil.w("---onDestroy----");
        if (timerTask != null){
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null){
            timer.cancel();
            timer = null;
        }
        // Must pass the same callback instance that startTimer scanned with, or the scan is not
        // stopped.
        if (mBluetoothAdapter != null)
            mBluetoothAdapter.stopLeScan(leScanCallback);
        disconnect();
    }

    /**
     * Local binding only: getService hands out the service object itself, which works only inside
     * the same process.
     */
    public class BLEBinder extends Binder {
        public BluetoothService getService() {
            return BluetoothService.this;
        }
    }

    /**
     * Receives every event for the connection opened by connect; the other private methods are
     * reached from here.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback () {
        @Override
        public void onConnectionStateChange ( BluetoothGatt gatt, int status,
                                              int newState ) {
            LogUtil.i("status==="+status+",newState==="+newState);
            // newState is looked at only when status is GATT_SUCCESS; any other status takes the
            // else branch and is treated as a lost link.
            if (status == BluetoothGatt.GATT_SUCCESS ) {
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:

                        sendBroadCast ( "ble.connecting" , "connecting", "正在连接" );
                        // discoverServices is called inside the log string, so the call still runs
                        // as part of building the message; removing this log line would stop
                        // service discovery.
                        LogUtil.e ( "------发现服务 ： " + gatt.discoverServices () );
                        break;


                    case BluetoothProfile.STATE_DISCONNECTED:
                        LogUtil.e ( "--------蓝牙断开连接-------" );
                        // The cache refresh must come before disconnect, because disconnect sets
                        // mBluetoothGatt to null and refreshDeviceCache then returns false.
                        boolean b = refreshDeviceCache ();
                        LogUtil.d("==断开连接 ；======清除缓存 ： "+b);
                        MyApplication.isThird = false;
                        sendBroadCast ( "ble.disconnect" , "disconnect", "脂肪秤断开连接" );
                        disconnect();
                        // Starts rescanning every 5 seconds, so the scale is reconnected when it
                        // is seen again.
                        startTimer();
                        break;
                    default:
                        break;
                }

            } else {
                LogUtil.i("--------connected==="+MyApplication.connected+",status==="+status);
                // The disconnect broadcast goes out only if a link was marked connected, so a
                // failed attempt that never connected sends none.
                if (MyApplication.connected){
                    sendBroadCast ( "ble.disconnect" , "disconnect", "体重秤断开连接" );
                }
                MyApplication.connected = false;
                LogUtil.i("--------回调异常---------");
                boolean b = refreshDeviceCache ();
                LogUtil.e ( "==回调异常 ；======清除缓存 ： " + b );
                disconnect();
                startTimer();
            }
        }


        @Override
        public void onServicesDiscovered ( BluetoothGatt gatt, int status ) {
            LogUtil.e("-------服务发现状态--------status----"+status);
            if (status == BluetoothGatt.GATT_SUCCESS) {

                // Discovery maps the link onto three fields: the fff1 characteristic, the
                // SERVICE_NOTIFY characteristic, and a write target.
                BluetoothGattService mBluetoothGattService = gatt
                        .getService(UUID.fromString(SERVICE_UUID));
                mBluetoothGattCharacteristic_read = mBluetoothGattService
                        .getCharacteristic(UUID.fromString(CH_UUID_read));

                mBluetoothGattCharacteristic_read_second = mBluetoothGattService
                        .getCharacteristic(UUID.fromString(SERVICE_NOTIFY));

                // The device named "000FatScale02" takes its commands on the fff1 characteristic;
                // every other name uses fff2.
                if (!gatt.getDevice().getName().equals ("000FatScale02") ) {
                    mBluetoothGattCharacteristic_write = mBluetoothGattService
                            .getCharacteristic(UUID.fromString(CH_UUID_write));
                }else {
                    mBluetoothGattCharacteristic_write = mBluetoothGattService
                            .getCharacteristic(UUID.fromString(CH_UUID_read));
                }

                // The characteristic list is only logged, as a trace of what the device offers.
                List<BluetoothGattCharacteristic> list = mBluetoothGattService.getCharacteristics();

                for (int i = 0;i<list.size();i++){

                    LogUtil.e("----uuid---"+list.get(i).getUuid());
                }

                int charaProp = mBluetoothGattCharacteristic_read.getProperties();
                int charaProp_second = mBluetoothGattCharacteristic_read_second.getProperties();
                // Records whether the first descriptor write was queued. The second block reads
                // this flag to decide whether it may start its own write.
                boolean isActivated = false;

                // Checks the PROPERTY_NOTIFY bit; without it, no descriptor is written for this
                // characteristic.
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                    LogUtil.e("--------具有通知属性-----");
                    // setCharacteristicNotification only enables delivery on the phone side; the
                    // descriptor write below is what makes the scale send notifications.
                    mBluetoothGatt.setCharacteristicNotification (
                            mBluetoothGattCharacteristic_read, true);
                    BluetoothGattDescriptor descriptor = mBluetoothGattCharacteristic_read
                            .getDescriptor(UUID.fromString(CHARACTERISTIC_UUID_RETURN));

                    if (gatt.getDevice().getName().equals("042FatScale01")){
                        oneNet = 1;
                    }else {
                        oneNet = 0;
                    }

                    if (descriptor != null) {
                        descriptor
                                .setValue( BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        // writeDescriptor returns true when the write was queued; its completion
                        // arrives later in onDescriptorWrite.
                        isActivated = mBluetoothGatt.writeDescriptor (descriptor);

                        // The success broadcast waits for a queued write, not for the scale's
                        // acknowledgement.
                        if (isActivated){
                            sendBroadCast ( "ble.notifyChange" , "connect", "体重秤连接成功" );
                        }
                        LogUtil.e(mBluetoothGattCharacteristic_read.getUuid()+ "***激活通知属性***"+isActivated);

                        if (gatt.getDevice().getName().equals("000FatScale02")){
                            MyApplication.isThird = true;
                        }

                        LogUtil.e("----体重称连接成功------");
                        // Each successful setup starts a fresh session: receiveData goes back to
                        // false, so the next locked old-protocol reading is handled again.
                        MyApplication.connected = true;
                        receiveData = false;
                    }

                }

                // Same setup for the SERVICE_NOTIFY characteristic, but this block writes its
                // descriptor only when the first block did not queue a write.
                if ((charaProp_second & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {

                    LogUtil.i("--------具有通知属性-------");
                    mBluetoothGatt.setCharacteristicNotification (
                            mBluetoothGattCharacteristic_read_second, true);
                    BluetoothGattDescriptor descriptor = mBluetoothGattCharacteristic_read_second
                            .getDescriptor(UUID.fromString(CHARACTERISTIC_UUID_RETURN));

                    if (descriptor != null) {
                        descriptor
                                .setValue( BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

                        // Only one GATT operation may be pending: after the first descriptor's write,
                        // onDescriptorWrite writes this one.
                        boolean isWritten = !isActivated && mBluetoothGatt.writeDescriptor (descriptor);
                        LogUtil.e(mBluetoothGattCharacteristic_read.getUuid()+"激活通知属性： "+ isWritten);
                        if (gatt.getDevice().getName().equals("000FatScale02")){
                            MyApplication.isThird = true;
                        }
                        LogUtil.e("----------体重称连接成功---------------");
                        // If the first write was queued, isWritten is false and the success
                        // broadcast has already been sent above. If the first was not queued, this
                        // write takes its place and sends it.
                        if (isWritten)
                            sendBroadCast ( "ble.notifyChange" , "connect", "体重秤连接成功" );
                        MyApplication.connected = true;
                        receiveData = false;
                    }
                }

            }
        }

        @Override
        public void onDescriptorWrite ( BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status ) {
            // The first descriptor's write is done, so the second characteristic's can go now.
            BluetoothGattCharacteristic second = mBluetoothGattCharacteristic_read_second;
            // The chain compares object identity with the stored field. The second descriptor's
            // own completion fails this test, so the chain stops after two writes.
            if (descriptor.getCharacteristic() == mBluetoothGattCharacteristic_read && second != null
                    && (second.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                BluetoothGattDescriptor next = second.getDescriptor(UUID.fromString(CHARACTERISTIC_UUID_RETURN));
                if (next != null) {
                    next.setValue( BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    LogUtil.e(second.getUuid()+"激活通知属性： "+ gatt.writeDescriptor (next));
                }
            }
        }

        @Override
        public void onCharacteristicWrite ( BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Only logs the value that was written, in hex.
            String codeString = Tools.bytesToHexString (characteristic.getValue () );
            LogUtil.i ( "-----------"+codeString );
        }

        @Override
        public void onCharacteristicChanged ( BluetoothGatt gatt, BluetoothGattCharacteristic characteristic ) {
            // Dispatch works on lowercase hex text: the first two bytes pick the parser, and the
            // 02-family frames must also end in aa. For example, a packet 02 d8 ... aa goes to
            // sendDynamicWeightToUI.
            String codeString = Tools.bytesToHexString (characteristic.getValue ( ));
            LogUtil.e("#-#-codeString#-#-#"+codeString);
            try {
                // The 0100 and 0101 prefixes are matched with no trailer check.
                if (codeString.startsWith("0100")){
                    sendBodyParams(codeString);
                }else if (codeString.startsWith("0101")){

                    sendBroadcastToUI(codeString);

                }else if(codeString.substring ( 0,4 ).equals ( "02df" ) && codeString.substring ( codeString.length ( )-2 ).equals ( "aa" )) {
                    mcuReceivedDataResult(codeString);
                }else if(codeString.substring ( 0,4 ).equals ( "02d8" ) && codeString.substring ( codeString.length ( )-2 ).equals ( "aa" )) {

                    sendDynamicWeightToUI(codeString);

                }else  if(codeString.substring ( 0,4 ).equals ( "02dd" ) && codeString.substring ( codeString.length ( )-2 ).equals ( "aa" )) {
                    LogUtil.e("++++++++++++++++锁定体重及人体阻抗等数据++++++++++++++++");
                    // Byte 11 (hex characters 22 to 24) selects the protocol: 80 or 81 means the
                    // new one, anything else the old one.
                    String isNew = codeString.substring (22,24);
                    // Reads the member's level, gender, birth and height from MyApplication each
                    // time. A missing member or a non-numeric field throws and lands in the catch.
                    int level = Integer.parseInt ( MyApplication.member.getLevel() );
                    int userSex = Integer.parseInt ( MyApplication.member.getGender() );
                    int age = TimeUntil.getNowage ( TimeUntil.getStrTime2 ( MyApplication.member.getBirth ()+"000" ) );
                    // H is in metres: a stored height of "170" becomes 1.7. newProtocol multiplies
                    // it back by 100.
                    float H = Float.parseFloat ( MyApplication.member.getHeight () ) / 100;  //得到身高
                    // Weight is the low 6 bits of byte 2 times 256 plus byte 3, in tenths. The top
                    // two bits are not part of the weight. Example: 0x41 0xF4 gives
                    // (1*256 + 244)/10 = 50.0.
                    int Unit_Weight_H = Integer.parseInt(codeString.substring ( 4,6 ),16);
                    int Weight_L = Integer.parseInt(codeString.substring ( 6,8 ),16);
                    int weight_h = ( Unit_Weight_H&0x3F)*256;
                    LogUtil.i("-------weight = "+weight_h+"-------"+Weight_L);
                    float W = (float) ((weight_h+Weight_L)/10.0);
                    // Both protocols receive the same decoded weight W; only the old one also uses
                    // level.
                    if (isNew.equals ( "80" ) || isNew.equals("81") ) {
                        //新协议
                        LogUtil.i("------新版协议2.0----");
                        newProtocol(codeString,userSex,age,H,W);

                    }else {
                        LogUtil.i("------旧版协议----");
                        oldProtocol(codeString,level,userSex,H,W);
                    }
                }

            }catch (Exception e){
                String error = e.getLocalizedMessage();
                LogUtil.d("-----------解析异常 ： "  + error +"---codeString----"+codeString);
                FileUtils.saveStringToFile("\n###errorMessage##"+ error+"#####*****codeString***"+codeString+"**** " ,FileUtils.errorFile);
            }
        }
    };


    /**
     * Characters 8 to 14 (bytes 4 to 6) equal to "ffffff" mean a failed measurement. Otherwise, if
     * a member is set, the reading is processed. Either path sets receiveData, so later packets in
     * the session are ignored. When the member is null, nothing happens and the next packet is
     * tried.
     */
    private void oldProtocol(String codeString, int level, int usersex, float h, float w){
        String str = codeString.substring ( 8,14 );
        if (!receiveData){
            if (str.equals ("ffffff")){
                LogUtil.i("锁定体重及人体阻抗等数据++++++++++测量失败++++++++++++++++++++++");
                receiveData = true;
                Intent intent = new Intent ("ble.err.value");
                sendBroadCast(intent);
            }else  if (MyApplication.member != null ){
                sendDataToMcu(codeString,level,usersex,h,w);
            }
        }
    }

    /**
     * Impedance is bytes 4 to 7 read as a big-endian int. For example, 00 00 01 f4 gives 500.
     */
    private void newProtocol( String codeString , int usersex ,int age,float height,float weight) {

        String impedance1 = codeString.substring(8, 10);
        String impedance2 = codeString.substring(10, 12);
        String impedance3 = codeString.substring(12, 14);
        String impedance4 = codeString.substring(14, 16);

        int impedance = (Integer.parseInt(impedance1, 16) << 24) + (Integer.parseInt(impedance2, 16) << 16)
                + (Integer.parseInt(impedance3, 16) << 8) + Integer.parseInt(impedance4, 16);

        LogUtil.d("----------impedance--------" + impedance);

        // 发送人体参数
        if (datainfo.equals(codeString)) {
            isSend = true;
        } else {
            isSend = false;
        }

        LogUtil.i("----------dataInfo-----" + datainfo + ",isSend==" + isSend);

        if (!isSend) {
            LogUtil.d("--------weight=="+weight+",height=="+height*100+",sex=="+usersex+",age=="+age+",impedance=="+impedance);

            // Passes weight in kg, height converted back to cm, sex, age and impedance, in the
            // order the constructor takes them.
            HTPeopleGeneral mHTPeopleGeneral = new HTPeopleGeneral(weight, height*100, usersex, age, impedance);

            int errorType = mHTPeopleGeneral.getBodyfatParameters();
            LogUtil.d("----------errorType--------" + errorType);
            // Only an error code of 0 leads to a broadcast; any other code is logged and dropped.
            if (errorType == 0) {
                LogUtil.d("------发送脂肪数据信息------------");
                sendBroadcastFinalDataToUI (codeString,weight,mHTPeopleGeneral);
            } else {
                LogUtil.d("------错误数据---------");
            }
        }
    }

    /**
     * Writes a fixed 14-byte command to the scale first, then decodes the packet locally and
     * broadcasts the derived body values.
     */
    private void sendDataToMcu(String codeString, int level,int userSex,float h,float w){
        int LBMT, Viscera_FatT, BMRT;
        float LBM, BMR, fat, humidity, muscle, bone;
        float visceral = 0.0f;
        float bmi;

        byte[] sum = new byte[14];
        // The command is framed like the incoming packets: it starts with 0x02 and ends with 0xAA,
        // with 0xD4 at bytes 1 and 12 and zeros between.
        sum[0] = 0x02;
        sum[1] = (byte) 0xD4;
        sum[2] = 0x00;
        sum[3] = 0x00;
        sum[4] = 0x00;
        sum[5] = 0x00;
        sum[6] = 0x00;
        sum[7] = 0x00;
        sum[8] = 0x00;
        sum[9] = 0x00;
        sum[10] = 0x00;
        sum[11] = 0x00;
        sum[12] = (byte) 0xD4;
        sum[13] = (byte) 0xAA;
        sendLight(sum);  // 发送指令

        // Set before parsing, so an exception further down still blocks a second attempt for the
        // same session.
        receiveData = true;


        LogUtil.i("-------weight = "+w+"KG");
        // LBMT is 3 bytes (hex characters 8 to 14), Viscera_FatT is 2 bytes (14 to 18) and BMRT is
        // 2 bytes (18 to 22). The battery byte at 22 to 24 is only logged.
        LBMT = Integer.parseInt( codeString.substring ( 8,14 ),16 );
        Viscera_FatT = Integer.parseInt( codeString.substring ( 14,18 ),16 );
        BMRT = Integer.parseInt( codeString.substring ( 18,22 ),16 );
        int Battey = Integer.parseInt(codeString.substring ( 22,24 ),16);
        LogUtil.i("---+++=== : LBMT="+LBMT+"  Viscera_FatT="+Viscera_FatT+"  BMRT="+BMRT);
        LogUtil.i("#####===电压字节 + "+Battey);

        // LBM in kg is LBMT/1000; for example 0x00C350 = 50000 gives 50.0. Level 1 scales it by
        // 1.0427 and level 2 by 1.0958; any other level keeps the base value.
        LBM = (float)(LBMT / 1000.0);
        BMR = (float)(BMRT / 10.0);
        switch(level){
            case 0:
                LBM = (float)(LBMT / 1000.0);
                break;
            case 1:
                LBM = (float)(LBMT / 1000.0 * 1.0427);
                break;
            case 2:
                LBM = (float)(LBMT / 1000.0 * 1.0958);
                break;
            default:
                break;
        }
        LogUtil.i("LBM : "+LBM+"   BMR:"+BMR+"Viscera_FatT  :"+Viscera_FatT);
        // Worked example with w=60 and LBM=45: fat = (1-45/60)*100 = 25, humidity = 0.75*73 =
        // 54.75, muscle = 0.548*45/60*100 ≈ 41.1, bone = 0.05158*45 ≈ 2.32, and with h=1.7, bmi =
        // 60/2.89 ≈ 20.76.
        fat = (float)((1 - LBM / w) * 100);
        humidity = (float)((1 - fat / 100.0) * 0.73 * 100);
        muscle = (float)(0.548*LBM / w * 100);
        bone = (float)(0.05158*LBM);
        bmi = w / (h * h);
        // Each sex has two formulas, chosen by comparing weight with height. Viscera_FatT/10 is
        // integer division, so 25 gives 2. A sex other than 0 or 1 leaves visceral at 0, which the
        // clamp below raises to 1.
        switch(userSex){
            case 0:
                if(w > (50 * h - 13))
                    visceral = 500 * w / (1158 * h * h + 145 * h - 120) - 50 + Viscera_FatT/10;
                else
                    visceral = (float)((0.691 - 0.24*h)*w - 50 + Viscera_FatT/10);
                break;

            case 1:
                if(100*h < (1.6*w + 63))
                    visceral = 380 * w / (826 * h * h - 40 * h + 48) - 50 + Viscera_FatT/10;
                else
                    visceral = (float)((0.765 - 0.2*h)*w - 50 + Viscera_FatT/10);
                break;

            default:
                break;
        }

        // Level adjustment by band: up to 10, subtract 0, 2 or 4; between 10 and 21, multiply by
        // 0.8 for levels 1 and 2; from 21, multiply by 0.85. For example, 15 at level 1 becomes
        // 12.
        if(visceral <= 10)
        {
            switch(level)
            {
                case 0:
                    visceral -= 0;
                    break;

                case 1:
                    visceral -= 2;
                    break;

                case 2:
                    visceral -= 4;
                    break;

                default:
                    break;
            }
        }else if(visceral>10 && visceral<21)
        {
            switch(level)
            {
                case 0:
                    visceral *= 1;
                    break;

                case 1:
                    visceral *= 0.8;
                    break;

                case 2:
                    visceral *= 0.8;
                    break;

                default:
                    break;
            }
        }else if(visceral>=21)
        {
            switch(level)
            {
                case 0:
                    visceral *= 1;
                    break;

                case 1:
                    visceral *= 0.85;
                    break;

                case 2:
                    visceral *= 0.85;
                    break;

                default:
                    break;
            }
        }

        LogUtil.d("-----体重:"+w+"  脂肪:"+fat+"  水分:"+humidity+"  骨量 :"+bone+"  肌肉 :"+muscle+"  基础代谢:"+BMR+"  BMI:"+bmi+"  内脏脂肪:"+visceral);

        // 四舍五入
        bmi = (float) Math.round(bmi*10)/10;
        fat = (float) Math.round(fat*10)/10;
        humidity = (float) Math.round(humidity*10)/10;
        muscle = (float) Math.round(muscle*10)/10;
        bone = (float) Math.round(bone*10)/10;
        visceral = (float) Math.round(visceral*10)/10;

        // 限制数值范围
        if(bmi < 10)
            bmi = 10;
        else if(bmi > 90)
            bmi = 90;

        if(fat < 5)
            fat = 5;
        else if(fat > 60)
            fat = 60;

        if(humidity < 35)
            humidity = 35;
        else if(humidity > 75)
            humidity = 75;

        if(muscle < 5)
            muscle = 5;
        else if(muscle > 90)
            muscle = 90;

        if(bone < 0.5)
            bone = 0.5f;
        else if(bone > 8.0)
            bone = 8;

        if(visceral < 1)
            visceral = 1;
        else if(visceral > 50)
            visceral = 50;

        if(BMR < 500)
            BMR = 500;
        else if(BMR > 100000)
            BMR = 100000;

        double resister  = 0.0;
        // Height is recovered from the weight and the rounded BMI and truncated to whole cm. For
        // example, sqrt(60/20.8)*100 ≈ 169.8 gives 169, which can differ from the member's stored
        // height.
        int height = (int)(Math.sqrt(w/bmi)*100);
        // The ble.tizhong.value action, with the same extra keys, is also sent by
        // sendBroadcastToUI and sendBroadcastFinalDataToUI, so one receiver handles all three
        // sources.
        Intent intent = new Intent ( "ble.tizhong.value" );
        intent.putExtra ( "resister",resister);
        intent.putExtra ( "height",height );
        intent.putExtra ( "weight", w );
        intent.putExtra ( "bmi", bmi );
        intent.putExtra ( "fat",fat);
        intent.putExtra ( "humidity",humidity );
        intent.putExtra ( "muscle",muscle );
        intent.putExtra ( "bone",bone );
        intent.putExtra("visceral", visceral);
        intent.putExtra("basal",BMR);
        sendBroadCast ( intent );
    }

    /**
     * Formats each library result with Locale.ENGLISH before parseFloat, so the decimal separator
     * is always a dot. A comma locale would give "20,8", which parseFloat rejects. For example, a
     * BMI of 20.76 is sent as 20.8.
     */
    private void sendBroadcastFinalDataToUI(String codeString,float w,HTPeopleGeneral mHTPeopleGeneral){

        LogUtil.d("--muscle-"+mHTPeopleGeneral.muscleKg+"--bmi-"+mHTPeopleGeneral.BMI+
                "--height-"+mHTPeopleGeneral.heightCm+"--weight-"+mHTPeopleGeneral.weightKg+"--fat-"+mHTPeopleGeneral.bodyfatPercentage+"--humidity-"+mHTPeopleGeneral.waterPercentage+
                "--bone-"+mHTPeopleGeneral.boneKg+"--basal-"+mHTPeopleGeneral.VFAL+"--BMR-"+mHTPeopleGeneral.BMR+
                "--resister-"+mHTPeopleGeneral.ZTwoLegs
        );

        Intent intent = new Intent ("ble.tizhong.value");
        intent.putExtra("resister", (float)mHTPeopleGeneral.ZTwoLegs);
        intent.putExtra("height", (int)mHTPeopleGeneral.heightCm);
        // Weight is the value decoded from the packet, not weightKg from the library.
        intent.putExtra("weight", w);
        intent.putExtra("bmi", Float.parseFloat(String.format( Locale.ENGLISH,"%.1f", mHTPeopleGeneral.BMI)));
        intent.putExtra("fat", Float.parseFloat(String.format(Locale.ENGLISH,"%.1f",mHTPeopleGeneral.bodyfatPercentage)));
        intent.putExtra("humidity", Float.parseFloat(String.format(Locale.ENGLISH,"%.1f",mHTPeopleGeneral.waterPercentage)));
        intent.putExtra("muscle", Float.parseFloat(String.format(Locale.ENGLISH,"%.1f",mHTPeopleGeneral.muscleKg)));
        intent.putExtra("bone", Float.parseFloat(String.format(Locale.ENGLISH,"%.1f", mHTPeopleGeneral.boneKg)));
        intent.putExtra("visceral", (float)mHTPeopleGeneral.VFAL);
        intent.putExtra("basal", (float)mHTPeopleGeneral.BMR);
        LogUtil.d("--------ble发送数据---------");
        sendBroadcast (intent);
        // Marks this packet as handled only after the broadcast, which is what makes the duplicate
        // check in newProtocol work.
        datainfo = codeString;

    }

    /**
     * Decodes the weight the same way as a locked packet and broadcasts it as ble.change.value.
     * For example, 0x02 0x58 gives 600/10 = 60.0; the battery byte is only logged.
     */
    private void sendDynamicWeightToUI(String codeString){
        int Battey = Integer.parseInt(codeString.substring ( 22,24 ),16);
        LogUtil.d("------电压字节数据---电压字节----- + "+Battey);
        int Unit_Weight_H = Integer.parseInt(codeString.substring ( 4,6 ),16);
        int Weight_L = Integer.parseInt(codeString.substring ( 6,8 ),16);
        int weight_h = ( Unit_Weight_H&0x3F)*256;
        float weight = (float) ((weight_h+Weight_L)/10.0);
        LogUtil.d("-----------变化中体重----------"+weight);

        Intent intent = new Intent ("ble.change.value");
        intent.putExtra("changewei",weight);
        sendBroadCast(intent);
    }

    /**
     * Handles 0101 packets. The weight is in hex characters 10 to 14. If the fat field reads ffff,
     * only the weight goes out, on ble.third.type.value. Otherwise each field is decoded and sent
     * on ble.tizhong.value.
     */
    private void sendBroadcastToUI(String codeString){

        LogUtil.d("codeString==="+codeString);
        float weight = strToFloat(codeString.substring ( 10,14 ));
        if (codeString.substring ( 14,18).equals("ffff")){
            Intent intent = new Intent("ble.third.type.value");
            intent.putExtra("third_weight",weight);
            sendBroadcast(intent);
        }else {

            // Height is one byte and visceral is one byte, both taken as whole numbers. The other
            // fields are 2-byte tenths read through strToFloat.
            int height = Integer.parseInt ( codeString.substring ( 8,10 ),16 );
            double resister = 0.0;
            float fat = strToFloat(codeString.substring ( 14,18 ));
            float humidity = strToFloat(codeString.substring ( 18,22 ));
            float bone = strToFloat(codeString.substring ( 22,26 ));
            float muscle = strToFloat(codeString.substring ( 26,30 ));
            float visceral = Integer.parseInt ( codeString.substring ( 30,32 ),16 );
            // BMR is the raw 16-bit value: tenths times 10. For example, 0x05DC = 1500 becomes
            // 150.0 and then 1500.
            float bmr = strToFloat(codeString.substring ( 32,36 ))*10;
            float bmi = strToFloat(codeString.substring ( 36,40 ));
            LogUtil.d("weight=="+weight+",\n fat=="+fat+",\n humidity=="+humidity+",\n bone=="+bone+
                    ",\n muscle=="+muscle+",\n visceral=="+visceral+",\n bmr=="+bmr+",\n bmi=="+bmi);
            Intent intent = new Intent ("ble.tizhong.value");
            intent.putExtra("height",height );
            intent.putExtra("resister",resister);
            intent.putExtra("weight", weight);
            intent.putExtra("bmi",bmi);
            intent.putExtra("fat",fat);
            intent.putExtra("humidity",humidity );
            intent.putExtra("muscle",muscle );
            intent.putExtra("bone",bone );
            intent.putExtra("visceral",visceral);
            intent.putExtra("basal",bmr);
            sendBroadCast (intent );
        }
    }

    /**
     * Byte 2 of an 02df packet sets MyApplication.codeData: "00" gives true, any other value
     * false.
     */
    private void mcuReceivedDataResult(String codeString){
        String sign = codeString.substring ( 4,6 );
        LogUtil.d("==========================MCU接受人体参数反馈："+sign);
        if (sign.equals ( "00" ) ){
            MyApplication.codeData = true;
        }else {
            MyApplication.codeData = false;
        }
    }

    /**
     * For 0100 packets: broadcasts the weight, then writes the 5-byte user block from getDataBytes
     * to the scale. The member lookup in between only logs.
     */
    private void sendBodyParams(String codeString){

        String weightH = codeString.substring(10, 12);
        String weightL = codeString.substring(12, 14);

        // Weight is bytes 5 and 6 as big-endian tenths, using all 16 bits; for example, 0x02 0x58
        // gives 60.0.
        float weight = (Integer.parseInt(weightH, 16) * 256 + Integer.parseInt(weightL, 16)) / 10f;
        LogUtil.i("weight==" + weight);

        if (MyApplication.member != null) {
            int age = TimeUntil.getNowage ( TimeUntil.getStrTime2 ( MyApplication.member.getBirth ()+"000" ) );

            LogUtil.i("member==="+MyApplication.member+",age=="+age+",sex=="+MyApplication.member.getGender()+",height==="+MyApplication.member.getHeight());
        }

        LogUtil.i("data==="+ Tools.bytesToHexString(getDataBytes()));

        Intent intent = new Intent ("ble.third.type.value");
        intent.putExtra("third_weight",weight);
        sendBroadcast(intent);
        sendLight(getDataBytes());
    }

    /**
     * The block is 10 01 followed by a gender flag (1 when the gender is "0", else 0), the age and
     * the integer part of the height. With no member set, the last three bytes stay 0.
     */
    private byte[] getDataBytes(){
        byte[] data = new byte[5];
        data[0] = 0x10;
        data[1] = 0x01;
        if (MyApplication.member != null){
          int   age = TimeUntil.getNowage ( TimeUntil.getStrTime2 ( MyApplication.member.getBirth ()+"000" ) );
            LogUtil.i("--------age-----"+age);
            data[2] =  MyApplication.member.getGender().equals( "0" )  ? (byte)  0x01 : (byte) 0x00;
            // The hex round trip gives back the age itself, so age 30 is sent as 0x1E.
            data[3] = (byte)Integer.parseInt( Integer.toHexString(age),16 );
            // The height is truncated before the cast: "170.5" becomes 170, stored as a byte with
            // bit pattern 0xAA.
            data[4] = (byte)Integer.parseInt(Integer.toHexString((int) Float.parseFloat ( MyApplication.member.getHeight () )),16);
        }

        return data;
    }

    // 发送广播
    private void broadcastUpdate (final String action ,String uuid,
                                  final BluetoothGattCharacteristic characteristic) {
        // Sends the characteristic's raw bytes under the given uuid as the extra key; a null or
        // empty value sends nothing.
        final Intent intent = new Intent(action);

        byte[] data = characteristic.getValue();

        LogUtil.i("------uuid-------"+characteristic.getUuid().toString());
        if (data != null && data.length > 0) {
            intent.putExtra(uuid,data);
            sendBroadcast(intent);
        }
    }

    /**
     * Reads the first four hex characters as a big-endian 16-bit value in tenths; for example,
     * "01F4" = 500 gives 50.0.
     */
    private float strToFloat(String data){

        String hbyte = data.substring(0,2);
        String lbyte = data.substring(2,4);

        float f = (Integer.parseInt(hbyte, 16)*256+Integer.parseInt(lbyte, 16))/10f;
        return f;
    }

    private void sendBroadCast(String action,String key,String value){
        Intent intent = new Intent(action);

        // An empty value sends the intent with no extra, so receivers must handle a missing key.
        if (!value.equals(""))
            intent.putExtra(key,value);

        sendBroadcast(intent);
    }

    private void sendBroadCast(Intent intent){
        sendBroadcast(intent);
    }

    /**
     * 初始化蓝牙
     */
    public boolean initialize() {
        // Caches the manager and adapter and returns false when either is unavailable. enable()
        // only starts turning the radio on, so true can be returned while the adapter is still
        // off.
        if ( mBluetoothManager == null ) {
            mBluetoothManager = ( BluetoothManager ) getSystemService ( Context.BLUETOOTH_SERVICE );
            if ( mBluetoothManager == null ) {
                return false;
            }
        }
        if ( mBluetoothAdapter == null ) {
            mBluetoothAdapter = mBluetoothManager.getAdapter ();
            if ( mBluetoothAdapter == null ) {
                return false;
            }
        }
        MyApplication.mBluetoothAdapter = mBluetoothAdapter;
        if (!mBluetoothAdapter.isEnabled()){
            mBluetoothAdapter.enable();
        }
        return true;
    }

    public void openBluetooth(){
        // Needs initialize to have set mBluetoothAdapter first.
        if (!mBluetoothAdapter.isEnabled()){
            mBluetoothAdapter.enable();
        }
    }

    /**
     * 清除缓存
     */
    public boolean refreshDeviceCache () {
        // Calls the hidden refresh method on BluetoothGatt through reflection. Any exception,
        // including a missing method, gives false, and so does having no open GATT.
        boolean result = false;
        if ( mBluetoothGatt != null ) {
            try {
                BluetoothGatt gatt = mBluetoothGatt;
                Method refresh = gatt.getClass ().getMethod ( "refresh" );
                if ( refresh != null ) {
                    result = ( Boolean ) refresh.invoke ( gatt );
                }
            } catch ( Exception e ) {
                LogUtil.d ( "An exception occured while refreshing device" );
            }
        }
        return result;
    }


    /**
     * 连接设备
     *
     * @param address
     *            蓝牙地址
     */
    public boolean connect ( final String address ) {

        LogUtil.d("-------address------"+address);
        // Stores the address in MyApplication before any check, so even a call that fails updates
        // it.
        MyApplication.Address = address;
        if ( mBluetoothAdapter == null || address == null ) {
            return false;
        }
        BluetoothDevice mBluetoothDevice = mBluetoothAdapter
                .getRemoteDevice ( address );
        if ( mBluetoothDevice == null ) {
            return false;
        }
        // autoConnect is false, so this is a direct connection attempt. True here means
        // connectGatt was called; the outcome arrives later in onConnectionStateChange.
        mBluetoothGatt = mBluetoothDevice.connectGatt ( this, false,
                mGattCallback);

        bleAddress = address;

        return true;
    }


    /**
     * 断开连接
     */
    public void disconnect() {
        // With no open GATT this returns without touching connected.
        if ( mBluetoothAdapter == null || mBluetoothGatt == null )
            return;
        {
            if (mBluetoothGatt != null){
                // disconnect, then close, then set to null: later sendLight and refreshDeviceCache
                // calls then see no GATT.
                mBluetoothGatt.disconnect();
                if (mBluetoothGatt != null)
                    mBluetoothGatt.close();
                mBluetoothGatt = null;
            }
            MyApplication.connected = false;
        }

    }

    /**
     * 发送指令
     */
    public void sendLight(byte[] sum){

        // Does nothing without a write characteristic and an open GATT. The writeCharacteristic
        // result is only logged, so a rejected write is not retried.
        if  ( (mBluetoothGattCharacteristic_write != null) && (mBluetoothGatt != null)){
            mBluetoothGattCharacteristic_write.setValue ( sum );
            LogUtil.i("----------发送指令------"+mBluetoothGatt.writeCharacteristic ( mBluetoothGattCharacteristic_write )+"----------"+ Tools.bytesToHexString(sum));
        }
    }

    public void startTimer(){
        // A cancelled Timer cannot be reused and a TimerTask cannot be scheduled twice, so
        // stopTimer runs first and a new pair is always built.
        stopTimer();
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            // Each run scans for 3 seconds on the timer's thread and then stops. Runs start 5
            // seconds apart after an initial 500 ms, leaving about 2 seconds idle between scans.
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    mBluetoothAdapter.startLeScan(leScanCallback);
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mBluetoothAdapter.stopLeScan(leScanCallback);
                }
            };
        }
        if(timer != null && timerTask != null ){
            try{
                timer.schedule(timerTask, 500, 5*1000);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels and drops both parts; when nothing is running it does nothing.
     */
    public void stopTimer(){
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null){
            timerTask.cancel();
            timerTask = null;
        }
    }

    @SuppressLint("NewApi")
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            LogUtil.w("-----Name="+device.getName()+"   Address="+device.getAddress());
            if (device.getName() != null && !device.getName().equals("null")
                    && !device.getAddress().equals("5C:31:3E:41:2E:58")
                    && (device.getName().equals("Holtek_ BodyFatScal")
                    || device.getName().equals("FSRKB-ZFC01") || device.getName().equals("000FatScale01")
                    || device.getName().equals("000FatScale02") || device.getName().equals("042FatScale01")))
            {
                LogUtil.w("搜到设备" + device.getName());
                stopTimer();
                mBluetoothAdapter.stopLeScan(leScanCallback);
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boolean b = connect(device.getAddress());
                        LogUtil.w("-----是否连接成功---"+b);
                    }
                }, 100);
            }
        }
    };

}
