/*
 * Shows a member's body-composition measurements as a two-column scrolling table and lets the user
 * page through them by week, month or year and delete selected rows. loadData works out a time
 * window ending at mcalendar, and getFatData fills it in two steps: first from the local database
 * on a worker thread, then, when the network is up, from the server through the Handler, which
 * also saves server rows back to the local database. fatdata_list is the single source of rows for
 * both adapters, and list_checked holds one checkbox flag per row at the same index. Deletions go
 * to the server first, and local rows and table rows are removed only after the server replies
 * with code "0". On destroy, the view mode and the current rows are cached in MyApplication so the
 * next opening can show them before any reload.
 */
package com.fs.fsfat.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fs.fsfat.R;
import com.fs.fsfat.application.MyApplication;
import com.fs.fsfat.db.DBManager;
import com.fs.fsfat.db.FatData;
import com.fs.fsfat.util.DataStandardIndex;
import com.fs.fsfat.util.DataUtils;
import com.fs.fsfat.util.MyDialog;
import com.fs.fsfat.util.MyToast;
import com.fs.fsfat.util.ScreenSwitch;
import com.fs.fsfat.util.ServerHttp;
import com.fs.fsfat.util.TimeMethodUtils;
import com.google.gson.Gson;
import com.holtek.libHTBodyfat.HTPeopleGeneral;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

import solrorix.com.ble.blelibrary.Config;
import solrorix.com.ble.blelibrary.TimeUntil;
import solrorix.com.ble.blelibrary.Tools;
import solrorix.com.ble.blelibrary.config.Constant;
import solrorix.com.ble.blelibrary.config.Fatdata_JavaBean;

/**
 * Activity that is also the click listener for every button, the top bar and the popup's confirm
 * and cancel views; onClick dispatches on view id.
 */
public class History_records extends Activity implements android.view.View.OnClickListener{
    private TextView tv_bone_unit;
    private TextView tv_weight_unit;
    private TextView tv_title_bar;
    private Button bt_history_left;
    private Button bt_history_right;
    private TextView tv_history_date;
    private TextView tv_history_year;
    private TextView tv_right_bar;
    private TextView tv_left_bar;
    private SeekBar sb_history_record;
    private View view_line_table;
    private ListView sv_left;
    private ListView sv_right;
    /**
     * Holds this activity so it can be used as a Context and as a listener inside anonymous
     * classes.
     */
    private History_records context;
    private Table_timeAdapter time_adapter;
    private Table_fatDataAdapter fatData_adapter;
    /**
     * Last day of the current week from TimeMethodUtils.weekDates, with '-' turned into '/' and
     * then passed through standardTime.
     */
    private String endday;
    private String[] months;
    private String[] years;
    /**
     * End of the viewed window; the left and right buttons and the date picker move it, and
     * loadData always counts back from it.
     */
    private Calendar mcalendar;
    private int see_sign = 0;          //0 , 1 , 2 对应 星期 月 年
    private float CurveHeight;
    private Dialog dialog;

    private int age;
    private int sex;
    /**
     * True while the table is in edit (delete) mode, which shows the row checkboxes and the bottom
     * delete bar.
     */
    private boolean isDel = false;
    private Dialog deldialog;
    private boolean isSelectAll = false;
    /**
     * Raw server reply to the get_fat request, written by the network thread and read by the
     * handler for message 17; "Exception" is treated as a network failure.
     */
    private String RECODE = "";
    private List<FatData> listDBfat = new ArrayList<FatData>();
    private int checks = 0;
    /**
     * Raw server reply to the bulk delete request, read by the handler for message 34.
     */
    private String DELCODE;
    /**
     * Server ids of the rows the user checked, filled just before a delete request and used
     * afterwards to drop the same rows from fatdata_list.
     */
    private List<String> list_delId;
    private RelativeLayout relat_deldata_table;
    /**
     * Parallel to fatdata_list: the entry at index i is the checkbox state of row i, so both lists
     * must grow, shrink and reorder together.
     */
    private List<Boolean> list_checked;
    private PopupWindow popupWindow;
    private TextView month_sure;
    private TextView month_cancle;
    private String week_week;
    private TextView week_cancle;
    private TextView week_sure;
    private DatePicker mdatePicker;
    private NumberPicker week_week_picker;
    private String month_year;
    private TextView year_cancle;
    private TextView year_sure;
    private String year_year;
    private String month_month;
    private NumberPicker year_year_picker;
    private DBManager dbManager;
    private ArrayList<Fatdata_JavaBean.Fat> fatdata_list;//符合条件的数据
    List<String> list_week_date = null;


    /**
     * Runs on the main thread and finishes the two network calls: message 17 after a fetch and
     * message 34 after a bulk delete.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch(msg.what) {
                case 17:
                    // The progress dialog only exists when loadData was called with able == true,
                    // so it is null-checked before being dismissed.
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    if (RECODE.equals("Exception")) {
                        MyToast.show(context, R.string.no_network);
                    } else {
                        // A reply counts as usable only when Tools.getErrorCode returns "0"; other
                        // codes leave the table as the local query drew it.
                        if (Tools.getErrorCode(RECODE).equals("0")){
                            Gson gson = new Gson();
                            Fatdata_JavaBean bean = gson.fromJson(RECODE, Fatdata_JavaBean.class);
                            List<Fatdata_JavaBean.Fat> list = bean.getParams();
                            list = maopao(list);                             //重新排序
                            // The list is cleared and refilled in place, and every flag is reset
                            // to false, so checkbox indexes match the new row order.
                            list_checked.clear();                   //清空checkbox的集合
                            fatdata_list.clear();
                            fatdata_list.addAll(list);           //重新添加集合
                            for (Fatdata_JavaBean.Fat fa : list)
                                list_checked.add(false);
                            LogUtil.e("list.size===" + fatdata_list.size());
                            reseting();
                        }
                    }
                    break;
                case 34:
                    if (deldialog != null && deldialog.isShowing()){
                        deldialog.dismiss();
                    }
                    // Same reply handling as message 17: "Exception" means the request failed, "0"
                    // means success and "-1" shows a generic error.
                    if (DELCODE.equals("Exception")){
                        MyToast.show(context, R.string.no_network);
                    } else {
                        if(Tools.getErrorCode(DELCODE).equals("0")){
                            // msg.obj is the list of local FatData records matched to the checked
                            // rows in onClick; local rows are deleted by their measurement time.
                            List<FatData> listDB_del = (List<FatData>) msg.obj;
                            for(int i=0;i<listDB_del.size();i++) {
                                dbManager.deleteData(listDB_del.get(i).datatime);    //删除本地数据。
                            }
                            LogUtil.e("-------- 服务器.size()="+list_delId.size()+"   --本地。size（）："+listDB_del.size());
                            //上面的代码起到了删除本地数据的作用
                            //下面的代码起到删除服务器上传至本地的fatdata_list数据的作用
                            for (int i=fatdata_list.size()-1;i>=0;i--){
                                String did = fatdata_list.get(i).getId();
                                for(int j=list_delId.size()-1;j>=0;j--) {
                                    if (list_delId.get(j).equals(did)){
                                        fatdata_list.remove(i);
                                        list_checked.remove(i);
                                    }
                                }
                            }
                            reseting();
                        } else if(Tools.getErrorCode(DELCODE).equals("-1")) {
                            MyToast.show(context, R.string.else_err);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Stores server records in the local database keyed by measurement time: any local row with
     * the same datetime is deleted, then a new row is added, so fetching the same record twice
     * leaves one copy. It is called on the network thread right after message 17 is posted.
     */
    private void saveOrUpdateFatData(String result){
        Gson gson = new Gson();
        Fatdata_JavaBean bean = gson.fromJson(result, Fatdata_JavaBean.class);
        List<Fatdata_JavaBean.Fat> fatdatas = bean.getParams();
        fatdatas = maopao(fatdatas);                             //重新排序

        for(Fatdata_JavaBean.Fat fa : fatdatas){
            dbManager.deleteData(fa.getDatetime());
            // Local rows are tagged with the current account and member, so later queries by
            // account and member find them.
            FatData fatdata = new FatData(MyApplication.accountid,MyApplication.member.getMemberid(),fa.getDatetime(),fa.getWater(),fa.getBmi(),fa.getWeight(),
                    fa.getFat(),fa.getMuscle(),fa.getBone(),fa.getHeat(),fa.getAge(),fa.getViscus(),fa.getId(),fa.getHeight(),fa.getResister());
            dbManager.add(fatdata);
        }
    }
    /**
     * dbManager must exist before setView, because setView calls loadData, which queries the
     * database; setTopView runs first so the top-bar views are ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_records);

        context = this;
        dbManager = new DBManager(context);
        //初始化顶部视图
        setTopView();
        //初始化视图类
        setView();
        // The receiver only accepts the "ble.homefat.data" action, which adds a new measurement
        // live while this screen is open.
        MyApplication.inHistory = true;
        registerReceiver(broadcastReceiver, Config.getFilter());
    }

    /**
     * Caches the view mode and the current rows per member id in MyApplication so setView can show
     * them at once next time and refresh without a progress dialog.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
        MyApplication.inHistory = false;
        MyApplication.see_sign = see_sign;
        LogUtil.e("----------------------MyApplication.see_sign : "+MyApplication.see_sign);
        MyApplication.historyMap.put(MyApplication.member.getMemberid(), fatdata_list);
        if (dialog != null)
            dialog.dismiss();
        if (dbManager != null)
            dbManager.closeDB();
    }

    /**
     * 接手按键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean re = false;
        if (keyCode==KeyEvent.KEYCODE_BACK){
            MyApplication.inHistory = false;
            setResult(Constant.exitHistory_CODE);
            ScreenSwitch.finish(context);
        } else {
            re = super.onKeyDown(keyCode, event);
        }
        return re;
    }

    /**
     *主要的视图初始化
     */
    private void setView(){
        LogUtil.e("member-----------:"+MyApplication.member);
        // The birth value has "000" added before conversion, which turns a seconds timestamp
        // string into milliseconds; the same is done for every datetime below.
        age = TimeUntil.getNowage(TimeUntil.getStrTime2(MyApplication.member.getBirth() + "000"));
        sex = Integer.parseInt(MyApplication.member.getGender());
        CurveHeight = Float.parseFloat(MyApplication.member.getHeight());
        sb_history_record = (SeekBar) findViewById(R.id.sb_history_record);
        view_line_table = findViewById(R.id.view_line_table);
        tv_weight_unit = (TextView) findViewById(R.id.tv_weight_unit);
        tv_bone_unit = (TextView) findViewById(R.id.tv_bone_unit);
        // When Tools.getSwith returns true the unit labels switch to the second set, in line with
        // the 2.2046 scaling the data adapter uses for weight and bone.
        if(!Tools.getSwith(context)){
            tv_weight_unit.setText(R.string.weight_unit);
            tv_bone_unit.setText(R.string.bone_unit);
        }else {
            tv_weight_unit.setText(R.string.weight_unit1);
            tv_bone_unit.setText(R.string.bone_unit1);
        }
        sv_left = (ListView) findViewById(R.id.sv_left);     //左侧listview(时间)
        sv_right = (ListView) findViewById(R.id.sv_right);   //右侧listview(数据)

        //判断滑动事件
        sv_left.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View subView = view.getChildAt(0);
                if(subView!=null){
                    int top = subView.getTop();//getTop()获取子View常对于父View容器的顶边坐标
                    sv_right.setSelectionFromTop(firstVisibleItem,top);//listView.setSelectionFromTop配合使用；达到同步效果。
                }
            }
        });
        sv_right.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View subView = view.getChildAt(0);
                if(subView!=null){
                    int top = subView.getTop();
                    sv_left.setSelectionFromTop(firstVisibleItem,top);
                }
            }
        });

        list_checked = new ArrayList<Boolean>();
        list_delId = new ArrayList<String>();

        fatdata_list = new ArrayList<Fatdata_JavaBean.Fat>();
        // With an empty list this sets the table line to the header height alone, before any data
        // is loaded.
        change_line(view_line_table, fatdata_list.size());
        /**初始化时间日历控件*/
        List<String> listtime = TimeMethodUtils.weekDates(TimeUntil.getNowTime());
        endday = listtime.get(listtime.size() - 1).replace("-", "/");
        endday = TimeMethodUtils.standardTime(endday);

        // One entry per year from 2014 through the current year: the length is currentYear - 2013
        // and entry i is i + 2014, so year 2014 + k sits at index k.
        years = new String[Integer.parseInt(TimeUntil.getYear())-2013];  //初始化年
        months = new String[12];                                        //初始化月
        for (int i=0;i<years.length;i++){
            years[i] = ""+(i+2014);
        }
        // Zero-padded month labels: i = 0..8 give "01".."09", and i = 9..11 give "10".."12".
        for (int i=0;i<12;i++){
            if(i<9){
                months[i] = "0" + (i+1);
            } else {
                months[i] = "" + (i+1);
            }
        }
        /**结束初始化时间相关**/
        /**初始化按钮等控件**/
        bt_history_left = (Button) findViewById(R.id.bt_history_left);
        bt_history_right = (Button) findViewById(R.id.bt_history_right);
        tv_history_date = (TextView) findViewById(R.id.tv_history_date);    //显示日期范围的textview
        tv_history_year = (TextView) findViewById(R.id.tv_history_year);
        bt_history_left.setOnClickListener(context);
        bt_history_right.setOnClickListener(context);
        tv_history_date.setOnClickListener(context);

        relat_deldata_table = (RelativeLayout)findViewById(R.id.relat_deldata_table); //底部隐藏视图
        relat_deldata_table.setOnClickListener(context);

        list_week_date = DataUtils.getDate("2014/12/29", endday);

        /**以上初始化基本完成**/

        /**接下来初始化数据**/
        see_sign = MyApplication.see_sign;
        time_adapter = new Table_timeAdapter();
        sv_left.setAdapter(time_adapter);

        fatData_adapter = new Table_fatDataAdapter();
        sv_right.setAdapter(fatData_adapter);

        mcalendar = Calendar.getInstance();
        // A cached list for this member (saved in onDestroy) is shown at once, and loadData(false)
        // refreshes it without a progress dialog; with no cache, loadData(true) shows the dialog
        // while the server is queried.
        ArrayList<Fatdata_JavaBean.Fat> list = MyApplication.historyMap.get(MyApplication.member.getMemberid());
        if (list == null){
            loadData(true);
        }else {
            fatdata_list.addAll(maopao(list));
            for (Fatdata_JavaBean.Fat fat : fatdata_list){
                list_checked.add(false);
            }
            loadData(false);
        }

        MyApplication.isFirst = false;
        // On release the thumb snaps to the middle of one of three bands: progress 0..33 goes to
        // 17 (week), 34..66 to 50 (month), above 66 to 83 (year). A reload only happens when the
        // band differs from see_sign, so dropping the thumb back in the same band changes nothing.
        sb_history_record.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int pro = seekBar.getProgress();
                if (pro <= 33) {
                    sb_history_record.setProgress(17);
                    if (see_sign != 0) {
                        LogUtil.e("周 查看历史记录");
                        see_sign = 0;
                        loadData(true);
                    }
                } else if (pro > 33 && pro <= 66) {
                    sb_history_record.setProgress(50);
                    if (see_sign != 1) {
                        LogUtil.e("月 查看历史记录");
                        see_sign = 1;
                        loadData(true);
                    }
                } else if (pro > 66) {
                    sb_history_record.setProgress(83);
                    if (see_sign !=2){
                        LogUtil.e("年 查看历史记录");
                        see_sign = 2;
                        loadData(true);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
    }

    /**
     * 读取数据
     */
    private void loadData(boolean able) {
        Calendar startC = Calendar.getInstance();
        Long t = mcalendar.getTimeInMillis();
        // The right button moves forward one day, so it is disabled when mcalendar falls on
        // today's date; this keeps the window from reaching past today.
        if (startC.get(Calendar.YEAR) == mcalendar.get(Calendar.YEAR)
                && startC.get(Calendar.MONTH) == mcalendar.get(Calendar.MONTH)
                && startC.get(Calendar.DAY_OF_YEAR) == mcalendar.get(Calendar.DAY_OF_YEAR))
            bt_history_right.setEnabled(false);
        else
            bt_history_right.setEnabled(true);
        switch (see_sign) {
            case 0:
                sb_history_record.setProgress(17);
                // The week window starts 6 days before mcalendar at the same time of day (minus 7
                // days, plus 1), so it covers 7 calendar days ending on mcalendar's day.
                startC.setTimeInMillis(t - 7 * 24 * 3600 * 1000l + 24 * 3600 * 1000l);
                break;
            case 1:
                sb_history_record.setProgress(50);
                startC.setTimeInMillis(t - 30 * 24 * 3600 * 1000l);
                break;
            case 2:
                sb_history_record.setProgress(83);
                // The long literal 1000l is the last factor, so 365 * 24 * 3600 = 31,536,000 is
                // still computed as an int, then promoted to long; multiplying by 1000 as an int
                // (31,536,000,000) would overflow the int range of about 2.1 billion.
                startC.setTimeInMillis(t - 365 * 24 * 3600 * 1000l);
                break;
        }

        // Calendar months are 0-based, hence the + 1 on both ends of the label.
        tv_history_date.setText(startC.get(Calendar.YEAR) + "/" + (startC.get(Calendar.MONTH) + 1) + "/" + startC.get(Calendar.DAY_OF_MONTH) + " - "
                + mcalendar.get(Calendar.YEAR) + "/" + (mcalendar.get(Calendar.MONTH) + 1) + "/" + mcalendar.get(Calendar.DAY_OF_MONTH));
        getFatData(startC, able);
    }

    /**
     * Rebuilds the table from every local row in the database, keeping only rows whose memberid
     * matches the current member and giving each a false checkbox flag. It copies the measurement
     * fields but not the server id.
     */
    private void readDBlist() {
        fatdata_list.clear();
        list_checked.clear();
        listDBfat = dbManager.query();
        LogUtil.e("-------------本地数据库list = "+listDBfat.size());
        for (FatData f : listDBfat){
            Fatdata_JavaBean.Fat fat_temp = new Fatdata_JavaBean().new Fat();
            fat_temp.setDatetime(f.datatime);
            fat_temp.setWeight(f.weight);
            fat_temp.setBmi(f.bmi);
            fat_temp.setFat(f.fat);
            fat_temp.setWater(f.water);
            fat_temp.setMuscle(f.muscle);
            fat_temp.setBone(f.bone);
            fat_temp.setViscus(f.viscus);
            fat_temp.setHeat(f.heat);
            fat_temp.setAge(f.age);

            if(MyApplication.member.getMemberid().equals(f.memberid)){
            fatdata_list.add(fat_temp);
            list_checked.add(false);
            }
        }
        LogUtil.e("-------------tianjia = "+fatdata_list.size());
        reseting();
    }

    /**
     * 初始化头部视图
     */
    private void setTopView() {
        tv_left_bar = (TextView) findViewById(R.id.tv_left_bar);
        rlLeft = (RelativeLayout) findViewById(R.id.rlLeft);
        tv_left_bar.setText("");
        tv_left_bar.setBackgroundResource(R.drawable.bt_return_bg);
        rlLeft.setOnClickListener(context);

        tv_title_bar = (TextView) findViewById(R.id.tv_title_bar);
        tv_title_bar.setText(R.string.historical_records);

        tv_right_bar = (TextView) findViewById(R.id.tv_right_bar);
        tv_right_bar.setBackground(null);
        tv_right_bar.setText(R.string.edit);
        tv_right_bar.setOnClickListener(context);
    }

    /**
     * 重置视图
     */
    private void reseting() {
        change_line(view_line_table, fatdata_list.size());
        fatData_adapter = new Table_fatDataAdapter();
        sv_right.setAdapter(fatData_adapter);

        time_adapter = new Table_timeAdapter();
        sv_left.setAdapter(time_adapter);
    }

    /**
     * Left column: one row per measurement showing its time and, in edit mode, a checkbox tied to
     * list_checked by position.
     */
    private class Table_timeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return fatdata_list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The datetime is converted to a text form in which year, month, day, hour and minute
            // each end at the marker characters used in indexOf; every substring relies on all
            // five markers being present.
            final Fatdata_JavaBean.Fat f = fatdata_list.get(position);
            String timeStr = TimeUntil.long2StrTime(f.getDatetime() + "000");
            String year = timeStr.substring(0, timeStr.indexOf("年"));
            String month = timeStr.substring(timeStr.indexOf("年") + 1, timeStr.indexOf("月"));
            String day = timeStr.substring(timeStr.indexOf("月") + 1, timeStr.indexOf("日"));
            String hour = timeStr.substring(timeStr.indexOf("日") + 1, timeStr.indexOf("时"));
            String minute = timeStr.substring(timeStr.indexOf("时") + 1, timeStr.indexOf("分"));

            ViewHolder_Time viewHolder = null;
            if(convertView !=null) {
                viewHolder = (ViewHolder_Time) convertView.getTag();
            } else {
                viewHolder = new ViewHolder_Time();
                convertView = View.inflate(context, R.layout.table_time, null);
                viewHolder.tv_time_tableadapter = (TextView) convertView.findViewById(R.id.tv_time_tableadapter);
                viewHolder.cb_check_fatdata = (CheckBox) convertView.findViewById(R.id.cb_check_fatdata);
                convertView.setTag(viewHolder);
            }
            // Outside edit mode the checkbox is hidden and its state is not set, so a reused row
            // may keep an old checked state until edit mode redraws it.
            if (isDel) {
                viewHolder.cb_check_fatdata.setVisibility(View.VISIBLE);
                if(position < list_checked.size()) {
                    viewHolder.cb_check_fatdata.setChecked(list_checked.get(position));
                }
            } else {
                viewHolder.cb_check_fatdata.setVisibility(View.GONE);
            }
            // The new listener is attached after setChecked, so a reused row's old listener, still
            // bound to its old position, sees the programmatic change. The isPressed test drops
            // every change not made by the user's touch, which stops that old listener from
            // writing into the wrong index.
            viewHolder.cb_check_fatdata.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!buttonView.isPressed()) {
                        return;
                    }
                    if (position < list_checked.size()) {
                        list_checked.set(position, isChecked);
                    }
                }
            });

            // Rows are sorted newest first, so the previous row is the next newer measurement. A
            // row shows month/day plus time only when its day differs from the row above it; for
            // example, three readings on day D and one on day D-1 show "M/D hh:mm", "hh:mm",
            // "hh:mm", then the full label again for D-1.
            if(position ==0) {
                viewHolder.tv_time_tableadapter.setText(month + "/" + day +" "+hour + ":" + minute);
            } else {
                Fatdata_JavaBean.Fat f_front = fatdata_list.get(position -1);
                String timeStr_front = TimeUntil.long2StrTime(f_front.getDatetime() + "000");
                String year_front = timeStr_front.substring(0, timeStr_front.indexOf("年"));
                String month_front = timeStr_front.substring(timeStr_front.indexOf("年") + 1, timeStr_front.indexOf("月"));
                String day_front = timeStr_front.substring(timeStr_front.indexOf("月") + 1, timeStr_front.indexOf("日"));
                String hour_front = timeStr_front.substring(timeStr_front.indexOf("日") + 1, timeStr_front.indexOf("时"));
                String minute_front = timeStr_front.substring(timeStr_front.indexOf("时") + 1, timeStr_front.indexOf("分"));

                if (!(month + day).equals(month_front + day_front)){
                    viewHolder.tv_time_tableadapter.setText(month + "/" + day +" "+hour + ":" + minute);
                }else {
                    viewHolder.tv_time_tableadapter.setText(hour + ":" + minute);
                }
            }

            return convertView;
        }

    }

    /**
     * Right column: one row per measurement with its eight values, each colored by the band
     * DataStandardIndex assigns.
     */
    private class Table_fatDataAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return fatdata_list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder_FatData viewHolder = null;
            if(convertView !=null) {
                viewHolder = (ViewHolder_FatData) convertView.getTag();
            } else {
                viewHolder = new ViewHolder_FatData();
                convertView = View.inflate(context, R.layout.table_fatdata, null);
                viewHolder.tv_weight_adapter = (TextView) convertView.findViewById(R.id.tv_weight_adapter);
                viewHolder.tv_bmi_adapter = (TextView) convertView.findViewById(R.id.tv_bmi_adapter);
                viewHolder.tv_fat_adapter = (TextView) convertView.findViewById(R.id.tv_fat_adapter);
                viewHolder.tv_humidity_adapter = (TextView) convertView.findViewById(R.id.tv_humidity_adapter);
                viewHolder.tv_muscle_adapter = (TextView) convertView.findViewById(R.id.tv_muscle_adapter);
                viewHolder.tv_bone_adapter = (TextView) convertView.findViewById(R.id.tv_bone_adapter);
                viewHolder.tv_visceral_fat_adapter = (TextView) convertView.findViewById(R.id.tv_visceral_fat_adapter);
                viewHolder.tv_basal_adapter = (TextView) convertView.findViewById(R.id.tv_basal_adapter);
                convertView.setTag(viewHolder);
            }

            // A body-fat model is built for each row from that row's weight and the member's
            // height, gender and current age. Its parameters feed every DataStandardIndex call,
            // which returns 0..3, mapped in order to low, normal, slightly high and high colors;
            // any other value leaves the previous color.
            if (position < fatdata_list.size()) {
                int age = TimeUntil.getNowage(TimeUntil.getStrTime2(MyApplication.member.getBirth() + "000"));
                HTPeopleGeneral bodyfat = new HTPeopleGeneral(Double.parseDouble(fatdata_list.get(position).getWeight()), Double.parseDouble(MyApplication.member.getHeight()), Integer.parseInt(MyApplication.member.getGender()), age, 585);
                bodyfat.getBodyfatParameters();

                float weight = Float.parseFloat(fatdata_list.get(position).getWeight());
                float bmi;
                bmi = Float.parseFloat(fatdata_list.get(position).getBmi());

                int index_wei = DataStandardIndex.getBmi(bodyfat, bmi);                           //用bmi代替体重进行体重范围判断
                switch (index_wei) {
                    case 0:
                        viewHolder.tv_weight_adapter.setTextColor(Color.parseColor(Constant.low_color));
                        break;
                    case 1:
                        viewHolder.tv_weight_adapter.setTextColor(Color.parseColor(Constant.normal_color));
                        break;
                    case 2:
                        viewHolder.tv_weight_adapter.setTextColor(Color.parseColor(Constant.bithigh_color));
                        break;
                    case 3:
                        viewHolder.tv_weight_adapter.setTextColor(Color.parseColor(Constant.high_color));
                        break;
                }
                if(!Tools.getSwith(context)){
                    viewHolder.tv_weight_adapter.setText(weight + "");
                }else{
                    // With the switch on, the stored value is multiplied by 2.2046, the
                    // kilogram-to-pound factor, and shown with one decimal in US format so the
                    // separator is always a dot; 70.0 shows as "154.3".
                    viewHolder.tv_weight_adapter.setText(String.format(Locale.US, "%.1f", weight * 2.2046) + "");
                }


                int index_bmi = DataStandardIndex.getBmi(bodyfat, bmi);
                switch (index_bmi) {
                    case 0:
                        viewHolder.tv_bmi_adapter.setTextColor(Color.parseColor(Constant.low_color));
                        break;
                    case 1:
                        viewHolder.tv_bmi_adapter.setTextColor(Color.parseColor(Constant.normal_color));
                        break;
                    case 2:
                        viewHolder.tv_bmi_adapter.setTextColor(Color.parseColor(Constant.bithigh_color));
                        break;
                    case 3:
                        viewHolder.tv_bmi_adapter.setTextColor(Color.parseColor(Constant.high_color));
                        break;
                }
                viewHolder.tv_bmi_adapter.setText(bmi + "");

                float fat = Float.parseFloat(fatdata_list.get(position).getFat());
                int index_fat = DataStandardIndex.getFat(bodyfat, fat);
                switch (index_fat) {
                    case 0:
                        viewHolder.tv_fat_adapter.setTextColor(Color.parseColor(Constant.low_color));
                        break;
                    case 1:
                        viewHolder.tv_fat_adapter.setTextColor(Color.parseColor(Constant.normal_color));
                        break;
                    case 2:
                        viewHolder.tv_fat_adapter.setTextColor(Color.parseColor(Constant.bithigh_color));
                        break;
                    case 3:
                        viewHolder.tv_fat_adapter.setTextColor(Color.parseColor(Constant.high_color));
                        break;
                }
                viewHolder.tv_fat_adapter.setText(fat + "");


                float humidity = Float.parseFloat(fatdata_list.get(position).getWater());
                int index_humidity = DataStandardIndex.getWater(bodyfat, humidity);
                switch (index_humidity) {
                    case 0:
                        viewHolder.tv_humidity_adapter.setTextColor(Color.parseColor(Constant.low_color));
                        break;
                    case 1:
                        viewHolder.tv_humidity_adapter.setTextColor(Color.parseColor(Constant.normal_color));
                        break;
                    case 2:
                        viewHolder.tv_humidity_adapter.setTextColor(Color.parseColor(Constant.bithigh_color));
                        break;
                    case 3:
                        viewHolder.tv_humidity_adapter.setTextColor(Color.parseColor(Constant.high_color));
                        break;
                }
                viewHolder.tv_humidity_adapter.setText(humidity + "");

                float muscle = Float.parseFloat(fatdata_list.get(position).getMuscle());
                // The muscle band also takes the water value, so water must be parsed before it.
                int index_muscle = DataStandardIndex.getMuscle(bodyfat, muscle, humidity);
                switch (index_muscle){
                    case 0:
                        viewHolder.tv_muscle_adapter.setTextColor(Color.parseColor(Constant.low_color));
                        break;
                    case 1:
                        viewHolder.tv_muscle_adapter.setTextColor(Color.parseColor(Constant.normal_color));
                        break;
                    case 2:
                        viewHolder.tv_muscle_adapter.setTextColor(Color.parseColor(Constant.bithigh_color));
                        break;
                    case 3:
                        viewHolder.tv_muscle_adapter.setTextColor(Color.parseColor(Constant.high_color));
                        break;
                }
                viewHolder.tv_muscle_adapter.setText(muscle+"");
                float bone = Float.parseFloat(fatdata_list.get(position).getBone());
                int index_bone = DataStandardIndex.getBone(bodyfat, bone);
                switch (index_bone) {
                    case 0:
                        viewHolder.tv_bone_adapter.setTextColor(Color.parseColor(Constant.low_color));
                        break;
                    case 1:
                        viewHolder.tv_bone_adapter.setTextColor(Color.parseColor(Constant.normal_color));
                        break;
                    case 2:
                        viewHolder.tv_bone_adapter.setTextColor(Color.parseColor(Constant.bithigh_color));
                        break;
                    case 3:
                        viewHolder.tv_bone_adapter.setTextColor(Color.parseColor(Constant.high_color));
                        break;
                }
                if(!Tools.getSwith(context)){
                    viewHolder.tv_bone_adapter.setText(bone + "");
                }else{
                    viewHolder.tv_bone_adapter.setText(String.format(Locale.US, "%.1f", bone * 2.2046)+"");
                }

                float visceral_fat = Float.parseFloat(fatdata_list.get(position).getViscus());
                int index_visceral_fat = DataStandardIndex.getVisceralFat(bodyfat, visceral_fat);
                switch (index_visceral_fat){
                    case 0:
                        viewHolder.tv_visceral_fat_adapter.setTextColor(Color.parseColor(Constant.low_color));
                        break;
                    case 1:
                        viewHolder.tv_visceral_fat_adapter.setTextColor(Color.parseColor(Constant.normal_color));
                        break;
                    case 2:
                        viewHolder.tv_visceral_fat_adapter.setTextColor(Color.parseColor(Constant.bithigh_color));
                        break;
                    case 3:
                        viewHolder.tv_visceral_fat_adapter.setTextColor(Color.parseColor(Constant.high_color));
                        break;
                }
                viewHolder.tv_visceral_fat_adapter.setText(visceral_fat+"");
                // Basal metabolism is parsed as a float and cut to an int, so "1523.8" shows and
                // is judged as 1523.
                int basal = (int) Float.parseFloat(fatdata_list.get(position).getHeat());
                int index_basal = DataStandardIndex.getBmr(bodyfat,basal);
                switch (index_basal){
                    case 0:
                        viewHolder.tv_basal_adapter.setTextColor(Color.parseColor(Constant.low_color));
                        break;
                    case 1:
                        viewHolder.tv_basal_adapter.setTextColor(Color.parseColor(Constant.normal_color));
                        break;
                    case 2:
                        viewHolder.tv_basal_adapter.setTextColor(Color.parseColor(Constant.bithigh_color));
                        break;
                    case 3:
                        viewHolder.tv_basal_adapter.setTextColor(Color.parseColor(Constant.high_color));
                        break;
                }
                viewHolder.tv_basal_adapter.setText(basal+"");
            }

            return convertView;
        }
    }


    /**
     * Appends the latest measurement held in MyApplication.fatbean, adds its checkbox flag, then
     * sorts the rows newest first and redraws. The cast back to ArrayList holds because maopao
     * returns the same list it was given.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ble.homefat.data")) {
                LogUtil.e("------------------测量脂肪结果  主页发送通知  : " + MyApplication.fatbean.toString());
                fatdata_list.add(MyApplication.fatbean);
                list_checked.add(0, false);                 //最新的数据排在最前面
                fatdata_list = (ArrayList<Fatdata_JavaBean.Fat>) maopao(fatdata_list);
                reseting();
            }
        }
    };

    //按时间从新到旧排序
    private List<Fatdata_JavaBean.Fat> maopao(List<Fatdata_JavaBean.Fat> list) {           //返回起泡排序后的list
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < list.size() - 1; j++) {
                if (Long.parseLong(list.get(j).getDatetime()) < Long.parseLong(list.get(j + 1).getDatetime())) {
                    Fatdata_JavaBean.Fat temp = list.get(j);
                    list.set(j, list.get(j + 1));
                    list.set(j + 1, temp);
                }
            }
        }
        return list;
    }

    /**
     * 获取体成分测量数据：先读取本地数据库，有网络时再从服务器获取并存入本地数据库，
     * 时间范围为startC到mcalendar
     */
    private void getFatData(Calendar startC, boolean able) {

        final String start = (startC.getTimeInMillis() / 1000) +"";
        final String end = (mcalendar.getTimeInMillis() / 1000) + "";
        //先查询本地数据库
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.e("start=="+start + ",end=="+end);
                // The local query runs off the main thread; the result is sorted there, and only
                // the swap of fatdata_list and the checkbox reset run on the UI thread, so the
                // adapters never see a half-built list.
                final ArrayList<Fatdata_JavaBean.Fat> list = (ArrayList<Fatdata_JavaBean.Fat>) dbManager.queryFatByTime(MyApplication.accountid+"",MyApplication.member.getMemberid(), start, end);
                LogUtil.e("fatdata_list===="+list.size());
                maopao(list);
                for (Fatdata_JavaBean.Fat fa : list) {
                    LogUtil.e("fa.datatime===" + fa.getDatetime());
                }
                // 在主线程中替换表格读取的集合并刷新，没有数据时也刷新
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The field is pointed at the new list rather than refilled, and the flags
                        // are rebuilt to the same length before reseting draws the rows.
                        fatdata_list = list;
                        list_checked.clear();
                        for (Fatdata_JavaBean.Fat fa : list)
                            list_checked.add(false);
                        reseting();
                    }
                });
            }
        }).start();


        // Without a network only the local result is shown. With a network the server query runs
        // in parallel with the local one, and whichever finishes last decides what the table
        // shows.
        if (Tools.getNewWorkState(context)) {
            LogUtil.e("startTime : " + startC + "   " + startC.getTimeInMillis());
            LogUtil.e("stopTime : " + mcalendar + "   " + mcalendar.getTimeInMillis());

            if (able) {
                dialog = MyDialog.showProgress(context);
            }
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Any exception here ends the thread without posting message 17.
                    try {
                        JSONObject json = new JSONObject();
                        JSONObject params = new JSONObject();
                        params.accumulate("startdatetime", (startC.getTimeInMillis() / 1000) + "");
                        params.accumulate("stopdatetime", (mcalendar.getTimeInMillis() / 1000) + "");
                        params.accumulate("accountid", MyApplication.accountid);
                        params.accumulate("memberid", MyApplication.member.getMemberid());

                        json.accumulate("action", "get_fat");
                        json.accumulate("params", params);
                        RECODE = Tools.removeBOM(ServerHttp.http("http://api.example/", json));
                        // The message is posted before saveOrUpdateFatData runs, so the handler
                        // draws the server rows straight from RECODE instead of waiting for the
                        // database writes.
                        handler.sendEmptyMessage(17);
                        saveOrUpdateFatData(RECODE);
                    } catch (Exception e) {
                    }
                }
            }).start();
        }
    }

    /**
     * 批量删除服务器上的数据，成功后再删除本地数据
     */
    private void delmoreFatData(final List<String> idList,final List<FatData> delfat) {
        deldialog = MyDialog.showProgress(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String idString = "";
                    // Builds the array body by joining {"id":...} objects with commas and no
                    // quotes around the id, so ids ["12","15"] become [{"id":12},{"id":15}] and
                    // are parsed as JSON numbers.
                    for(int i=0;i<idList.size();i++){
                        if (i==0) {
                            idString += "{\"id\":"+idList.get(i)+"}";
                        } else {
                            idString += ",{\"id\":"+idList.get(i)+"}";
                        }
                    }
                    String jsonString = "{\"action\":\"delete_fat_muilt\",\"params\":["+idString+"]}";
                    JSONObject json = new JSONObject(jsonString);
                    DELCODE = Tools.removeBOM(ServerHttp.http("http://api.example/", json));
                    Message msg = new Message();
                    msg.what = 34;
                    msg.obj = delfat;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    LogUtil.e("Exception ： "+e.getMessage());
                }
            }
        }).start();
    }

    /***
     * 刷新控件
     *
     * @param view
     *            要刷新的控件
     */
    private void change_line(View view, int i) {
        LogUtil.e(i + " ");
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = Tools.dip2px(context, 44) + (Tools.dip2px(context, 40)) * i
                + Tools.dip2px(context, i);
        view.setLayoutParams(lp);
        view.invalidate();
    }

    private RelativeLayout rlLeft;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_history_date:
                showDatePopupWindow();
                break;
            case R.id.bt_history_left:
                // Stepping one day back or forward keeps the chosen week, month or year length and
                // slides the window; loadData(true) shows a progress dialog while the server
                // answers.
                mcalendar.setTimeInMillis(mcalendar.getTimeInMillis() - 24 * 3600 * 1000l);
                loadData(true);
                break;
            case R.id.bt_history_right:                                      //右侧向后一天
                mcalendar.setTimeInMillis(mcalendar.getTimeInMillis() + 24 * 3600 * 1000l);
                loadData(true);
                break;
            case R.id.relat_deldata_table:                                   //删除选中的项目
                // Deleting needs the network, because the server is asked first; each checked
                // row's server id is collected, along with the first local record whose datatime
                // equals that row's datetime.
                if (Tools.getNewWorkState(context)) {
                    listDBfat = dbManager.query();
                    List<FatData> listDB_del = new ArrayList<FatData>();
                    list_delId.clear();

                    for (int i = 0; i < list_checked.size(); i++) {
                        if (list_checked.get(i)) {                       //删除listView的选中的项目
                            list_delId.add(fatdata_list.get(i).getId());
                            String datetime = fatdata_list.get(i).getDatetime();
                            for (FatData dbFat : listDBfat) {            //按测量时间找到对应的本地记录
                                if (datetime != null && datetime.equals(dbFat.datatime)) {
                                    listDB_del.add(dbFat);
                                    break;
                                }
                            }
                        }
                    }
                    // No request is sent when nothing is checked.
                    if (list_delId.size() != 0) {
                        delmoreFatData(list_delId,listDB_del);     //传入要删除的id列表
                    }
                } else {
                    MyToast.show(context, R.string.network_unavailable);
                }
                break;

            case R.id.month_cancle:                    //弹出框点击取消
                popupWindow.dismiss();
                break;
            case R.id.month_sure:                        //下面确定
                popupWindow.dismiss();
                // Only year, month and day come from the picker, so mcalendar keeps its time of
                // day and the window still ends at that time.
                mcalendar.set(mdatePicker.getYear(), mdatePicker.getMonth(), mdatePicker.getDayOfMonth());
                loadData(true);
                break;
            case R.id.rlLeft:
                // In edit mode the left button toggles select-all by rebuilding every flag as true
                // or false and redrawing only the time column, which holds the checkboxes; outside
                // edit mode it leaves the screen like the back key.
                if (isDel) {
                    list_checked.clear();
                    if (isSelectAll) {
                        for (int i = 0; i < fatdata_list.size(); i++) {
                            list_checked.add(false);
                        }
                        isSelectAll = false;
                        tv_left_bar.setText(R.string.select_All);
                    } else {
                        for (int i = 0; i < fatdata_list.size(); i++) {
                            list_checked.add(true);
                        }
                        isSelectAll = true;
                        tv_left_bar.setText(R.string.select_noAll);
                    }
                    time_adapter.notifyDataSetChanged();
                } else {
                    MyApplication.inHistory = false;
                    setResult(Constant.exitHistory_CODE);
                    ScreenSwitch.finish(context);
                }
                break;
            // Leaving edit mode hides the checkboxes and the delete bar and restores the back
            // button; entering it shows them, labels the left button as select-all and resets
            // every row to unchecked.
            case R.id.tv_right_bar:                         //编辑按钮<-->取消按钮（顶部）
                if (isDel) {
                    isDel = false;
                    tv_right_bar.setText(R.string.edit);
                    time_adapter.notifyDataSetChanged();
                    relat_deldata_table.setVisibility(View.GONE);
                    tv_left_bar.setBackgroundResource(R.drawable.bt_return_bg);
                    tv_left_bar.setText("");
                } else {
                    isDel = true;
                    time_adapter.notifyDataSetChanged();
                    tv_right_bar.setText(R.string.no_cancle);
                    relat_deldata_table.setVisibility(View.VISIBLE);
                    tv_left_bar.setBackground(null);
                    tv_left_bar.setText(R.string.select_All);
                    isSelectAll = false;                                   //默认“未选中”
                    list_checked.clear();
                    for (int i = 0; i < fatdata_list.size(); i++) {
                        list_checked.add(false);
                    }
                }
                break;
        }
    }

    /**
     * Caches the eight value views of a data row in the row's tag so recycled rows skip
     * findViewById.
     */
    private static class ViewHolder_FatData {
        TextView tv_weight_adapter;
        TextView tv_bmi_adapter;
        TextView tv_fat_adapter;
        TextView tv_humidity_adapter;
        TextView tv_muscle_adapter;
        TextView tv_bone_adapter;
        TextView tv_visceral_fat_adapter;
        TextView tv_basal_adapter;
    }

    /**
     * Caches the time label and checkbox of a time row, stored in the row's tag.
     */
    static class ViewHolder_Time {
        TextView tv_time_tableadapter;
        CheckBox cb_check_fatdata;
    }

    /**
     * Shows a date picker in a popup at the bottom of the window, starting on mcalendar's date and
     * unable to pick any day after today. The popup is focusable and closes on outside touch, with
     * a transparent ColorDrawable set as its background. Its confirm and cancel views route back
     * through onClick.
     */
    private void showDatePopupWindow() {
        View contentView = LayoutInflater.from(this).inflate(
                    R.layout.month_popupwindow, null);
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setFocusable(true);

        popupWindow.setOutsideTouchable(true);
        month_sure = (TextView) contentView.findViewById(R.id.month_sure);
        month_sure.setOnClickListener(this);
        month_cancle = (TextView) contentView.findViewById(R.id.month_cancle);
        month_cancle.setOnClickListener(this);
        mdatePicker = (DatePicker)contentView.findViewById(R.id.datePicker);
        mdatePicker.setMaxDate(System.currentTimeMillis());
        mdatePicker.init(mcalendar.get(Calendar.YEAR), mcalendar.get(Calendar.MONTH), mcalendar.get(Calendar.DAY_OF_MONTH), null);
        popupWindow.showAtLocation(tv_title_bar, Gravity.BOTTOM, 0, 0);
    }
}
