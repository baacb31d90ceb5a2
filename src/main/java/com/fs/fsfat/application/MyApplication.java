/*
 * Holds process-wide state in static fields that other classes read and write directly, such as
 * the Bluetooth service and adapter, the current member and fat record, login flags, history lists
 * by key, and the chart scales published by the chart views. onCreate records the running instance
 * and initializes the xUtils library with debug output off.
 */
package com.fs.fsfat.application;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.fs.fsfat.service.BluetoothService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.x;

import solrorix.com.ble.blelibrary.config.Fatdata_JavaBean;
import solrorix.com.ble.blelibrary.config.Member_JavaBean;
import solrorix.com.ble.blelibrary.config.PointBean;

public class MyApplication extends Application {

    public static BluetoothService bleService;

    public static BluetoothAdapter mBluetoothAdapter;

    public static Member_JavaBean.Member member;
    public static Fatdata_JavaBean.Fat fatbean;
    public String imagePath = "";
    public String imageUpPath = "";
    public static int screenWidth, screenHeight;
    public static boolean supportBle = false;
    public static boolean login = false;
    public static int accountid = 0;
    public static String userName = "";
    public static boolean isAdd = true;

    public static HashMap<String, ArrayList<Fatdata_JavaBean.Fat>> historyMap = new HashMap<String, ArrayList<Fatdata_JavaBean.Fat>>();
    public static int see_sign = 0;
    public static boolean inHistory = false;
    /**
     * ChartView_lei.SetInfo writes both values, and ChartView_wai.SetInfo reads xScale back, so
     * the label view must be set up before the curve view.
     */
    public static float xScale, yScale;
    public static boolean isFirst = true;
    public static List<PointBean> time_list = new ArrayList<PointBean>();
    public static boolean connected = false;
    public static String Address = "";
    public static boolean codeData = false;



    public static boolean isThird = false;


    private static MyApplication app;

    public static MyApplication getInstance() {
        if (app == null) {
            app = new MyApplication();
        }
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Once this has run, getInstance returns the instance the system created instead of
        // constructing one itself.
        app = this;
        x.Ext.init(this);
        x.Ext.setDebug(false);

    }

}
