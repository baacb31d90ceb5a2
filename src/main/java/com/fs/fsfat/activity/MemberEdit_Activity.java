/*
 * Form for adding a new member or editing the one held in MyApplication.member;
 * MyApplication.isAdd picks the mode when the screen opens. Sex, level and birth date are chosen
 * in bottom dialogs and kept in sex_sign, level_sign and the birth label, while the avatar comes
 * back through onActivityResult into mBitmap. Pressing complete builds a new Member from the form
 * and sends an add_member or set_member request on a worker thread. The worker stores the raw
 * reply in RECODE and posts message 17 or 34. The main-thread handler then reads RECODE and, on
 * success, publishes the member to MyApplication.member, sets a result code and finishes.
 */
package com.fs.fsfat.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fs.fsfat.R;
import com.fs.fsfat.application.MyApplication;
import com.fs.fsfat.time.JudgeDate;
import com.fs.fsfat.time.ScreenInfo;
import com.fs.fsfat.time.WheelMain;
import com.fs.fsfat.util.BitMapTools;
import com.fs.fsfat.util.BitmapUtils;
import com.fs.fsfat.util.HeadIconUtils;
import com.fs.fsfat.util.MyDialog;
import com.fs.fsfat.util.MyToast;
import com.fs.fsfat.util.ScreenSwitch;
import com.fs.fsfat.util.ServerHttp;
import com.fs.fsfat.view.CircularImage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

import solrorix.com.ble.blelibrary.TimeUntil;
import solrorix.com.ble.blelibrary.Tools;
import solrorix.com.ble.blelibrary.config.Constant;
import solrorix.com.ble.blelibrary.config.Member_JavaBean;

public class MemberEdit_Activity extends Activity implements View.OnClickListener {

    private CircularImage cir_photo_edit;
    private TextView tv_left_bar, tv_title_bar, tv_right_bar, uptitle;
    private EditText et_name_edit, et_height_edit;
    private TextView tv_sex_edit, tv_birth_edit, tv_level_edit, tvHeight;
    private Button bt_complete_edit;
    private RelativeLayout rela_select_sex, rela_select_birth, rela_select_level, rlLeft;

    /**
     * Same object as this; it is assigned in onCreate before any view setup because every listener
     * and dialog below uses it.
     */
    private MemberEdit_Activity context;

    private WheelMain wheelMain;
    private Member_JavaBean.Member member;

    private Dialog dialog;

    /**
     * 0 or 1, sent as the gender field; it stays 0 when adding or when the stored gender is
     * neither 0 nor 1.
     */
    private int sex_sign = 0;
    /**
     * 0, 1 or 2, sent as the level field; it follows the same default rule as sex_sign.
     */
    private int level_sign = 0;


    /**
     * Current avatar; null means no photo, which is sent as an empty avatar string on save.
     */
    private Bitmap mBitmap = null;

    /**
     * Fixed file on external storage that MyDialog receives for camera capture and that TAKE_PHOTO
     * results are cropped from.
     */
    private File imageFile;


    /**
     * Raw server reply, written by a worker thread and read by the handler after message 17 or 34.
     */
    private String RECODE = "";

    /**
     * Assigned only in edit mode; when adding it stays null, so the new Member carries null until
     * the server reply supplies an id.
     */
    private String memberid;
    /**
     * 页面标志 0 ： 添加成员（默认） ；1：修改成员
     */
    private int addmember_sigin = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_edit);

        // The path is the same every time, so each new capture overwrites the previous one.
        imageFile= new File(Environment.getExternalStorageDirectory() + "/fsfat2.jpg");

        context = this;
        // setTopView must run first, because setView writes to uptitle and tv_title_bar, which are
        // only found there.
        setTopView();
        setView();
    }

    /**
     * Binds the form and, in edit mode, fills it from MyApplication.member; it expects the stored
     * gender, level and height to be numeric strings.
     */
    private void setView() {
        cir_photo_edit = (CircularImage) findViewById(R.id.cir_photo_edit);
        et_name_edit = (EditText) findViewById(R.id.et_name_edit);

        et_height_edit = (EditText) findViewById(R.id.et_height_edit);
        tv_sex_edit = (TextView) findViewById(R.id.tv_sex_edit);
        tv_birth_edit = (TextView) findViewById(R.id.tv_birth_edit);
        // The birth field starts at TimeUntil.getNowTime(); when adding, that value is kept unless
        // a date is picked.
        tv_birth_edit.setText(TimeUntil.getNowTime());

        tv_level_edit = (TextView) findViewById(R.id.tv_level_edit);

        tvHeight = (TextView) findViewById(R.id.tvHeight);


        bt_complete_edit = (Button) findViewById(R.id.bt_complete_edit);
        rela_select_sex = (RelativeLayout) findViewById(R.id.rela_select_sex);
        rela_select_birth = (RelativeLayout) findViewById(R.id.rela_select_birth);
        rela_select_level = (RelativeLayout) findViewById(R.id.rela_select_level);

        rela_select_sex.setOnClickListener(context);
        rela_select_birth.setOnClickListener(context);
        rela_select_level.setOnClickListener(context);

        cir_photo_edit.setOnClickListener(context);
        bt_complete_edit.setOnClickListener(context);

        // Tools.getSwith chooses the height label, and the same flag decides below and on save
        // whether height is scaled by 30.48.
        if (Tools.getSwith(context) == false) {
            tvHeight.setText(R.string.mem_height);
        } else {
            tvHeight.setText(R.string.mem_height1);
        }


        // isAdd false means edit mode; the shared flag, not anything passed to this activity,
        // decides the mode.
        if (MyApplication.isAdd == false) {
            addmember_sigin = 1;
            member = MyApplication.member;
            memberid = member.getMemberid();
            uptitle.setText(R.string.click_updatephoto);

            tv_title_bar.setText(R.string.edit_member);
            et_name_edit.setText(member.getName());

            if (Tools.getSwith(context) == false) {
                // With the flag off, the stored height is shown as is to one decimal, e.g. "170"
                // shows as "170.0". Locale.ENGLISH keeps a dot as the decimal mark, so parseFloat
                // can read it back on save.
                et_height_edit.setText(String.format(Locale.ENGLISH, "%.1f", Float.parseFloat(member.getHeight())) + "");
            } else {
                // With the flag on, the stored height is divided by 30.48, e.g. 170 / 30.48 =
                // 5.577, shown as "5.6".
                et_height_edit.setText(String.format(Locale.ENGLISH, "%.1f", Float.parseFloat(member.getHeight()) / 30.48) + "");
            }


            // Three zeros are appended to the stored birth text before formatting, e.g. "1234" is
            // passed as "1234000", i.e. 1000 times the stored number.
            tv_birth_edit.setText(TimeUntil.getStrTime2(member.getBirth() + "000"));

            // Gender values other than 0 or 1 match no case, which leaves sex_sign at 0 and the
            // sex label as the layout set it.
            switch (Integer.parseInt(member.getGender())) {
                case 0:
                    tv_sex_edit.setText(R.string.sex_girl);
                    tv_sex_edit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.girl, 0);
                    sex_sign = 0;
                    break;
                case 1:
                    tv_sex_edit.setText(R.string.sex_boy);
                    tv_sex_edit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.boy, 0);
                    sex_sign = 1;
                    break;
            }

            // Level values outside 0..2 likewise match no case, which leaves level_sign at 0 and
            // the level label unchanged.
            switch (Integer.parseInt(member.getLevel())) {
                case 0:
                    tv_level_edit.setText(R.string.putong);
                    level_sign = 0;
                    break;
                case 1:
                    tv_level_edit.setText(R.string.yeyu);
                    level_sign = 1;
                    break;
                case 2:
                    tv_level_edit.setText(R.string.zhunye);
                    level_sign = 2;
                    break;

            }

            // The avatar is stored as a hex string of image bytes. It is decoded back into
            // mBitmap, so an unchanged photo is re-sent in the same form on save.
            if (!member.getAvatar().equals("")) {
                mBitmap = BitMapTools.convertBytesToBimap(context,
                        BitMapTools.hexStringToBytes(member.getAvatar()));
                cir_photo_edit.setImageBitmap(mBitmap);
            } else {
                // An empty stored avatar leaves mBitmap null, so saving without picking a photo
                // sends an empty avatar.
                cir_photo_edit.setImageBitmap(null);
            }
        } else {
            addmember_sigin = 0;

            tv_title_bar.setText(R.string.add_member);
        }

    }

    /**
     * Sets up the title bar; the add_member title set here is replaced by setView in edit mode.
     */
    private void setTopView() {
        tv_left_bar = (TextView) findViewById(R.id.tv_left_bar);
        rlLeft = (RelativeLayout) findViewById(R.id.rlLeft);
        tv_title_bar = (TextView) findViewById(R.id.tv_title_bar);
        tv_right_bar = (TextView) findViewById(R.id.tv_right_bar);

        uptitle = (TextView) findViewById(R.id.uptitle);
        tv_left_bar.setText("");
        tv_left_bar.setBackgroundResource(R.drawable.bt_return_bg);
        tv_title_bar.setText(R.string.add_member);
        tv_right_bar.setText("");
        tv_right_bar.setBackground(null);

        // uptitle opens the same photo dialog as the circular image.
        rlLeft.setOnClickListener(context);
        uptitle.setOnClickListener(context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cir_photo_edit:
            case R.id.uptitle:
                // MyDialog gets imageFile, so a camera shot is written where the TAKE_PHOTO branch
                // of onActivityResult reads it.
                MyDialog.showDialog(this,imageFile);
                break;
            case R.id.rela_select_sex:
                // A new bottom dialog is built on every tap; each choice sets sex_sign and the
                // label together, so the two never disagree.
                final Dialog sexdialog = new Dialog(context, R.style.no_title);
                View view = View.inflate(context, R.layout.sex_select_dialog, null);
                Window window = sexdialog.getWindow();
                window.setWindowAnimations(R.style.main_menu_animstyle);
                window.setGravity(Gravity.BOTTOM);
                LinearLayout linear_gril_sexdialog = (LinearLayout) view.findViewById(R.id.linear_gril_sexdialog);
                LinearLayout linear_boy_sexdialog = (LinearLayout) view.findViewById(R.id.linear_boy_sexdialog);

                linear_gril_sexdialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sex_sign = 0;
                        sexdialog.dismiss();
                        tv_sex_edit.setText(R.string.sex_girl);
                        tv_sex_edit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.girl, 0);
                    }
                });

                linear_boy_sexdialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sex_sign = 1;
                        sexdialog.dismiss();
                        tv_sex_edit.setText(R.string.sex_boy);
                        tv_sex_edit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.boy, 0);
                    }
                });


                sexdialog.setContentView(view);
                sexdialog.show();
                break;
            case R.id.rela_select_birth:
                final Dialog datadialog = new Dialog(context, R.style.no_title);
                View viewdata = LayoutInflater.from(context).inflate(R.layout.data_select_dialog, null);
                FrameLayout timer_edit = (FrameLayout) viewdata.findViewById(R.id.timer_edit);
                Button bt_confirm_datadialog = (Button) viewdata.findViewById(R.id.bt_confirm_datadialog);

                View timepickerview = LayoutInflater.from(context).inflate(R.layout.timepicker, null);
                // The picker always starts at today from TimeUntil.getNowTime(), not at the date
                // already shown in tv_birth_edit.
                ScreenInfo screenInfo = new ScreenInfo(context);
                wheelMain = new WheelMain(timepickerview, context);
                wheelMain.screenheight = screenInfo.getHeight();
                String time = TimeUntil.getNowTime();
                Calendar calendar = Calendar.getInstance();
                // If the text is not yyyy-MM-dd or parsing fails, calendar keeps the current time,
                // so the picker still opens at today.
                if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
                    try {
                        DateFormat dateFormat = new SimpleDateFormat(
                                "yyyy-MM-dd");
                        calendar.setTime(dateFormat.parse(time));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                int year = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based (January is 0) and is passed to initDateTimePicker
                // unchanged.
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DATE);

                wheelMain.initDateTimePicker(year, month, day);

                timer_edit.addView(timepickerview);

                Window datadialogWindow = datadialog.getWindow();
                datadialogWindow.setWindowAnimations(R.style.main_menu_animstyle);
                datadialogWindow.setGravity(Gravity.BOTTOM);
                // Zero padding plus MATCH_PARENT width make the dialog span the whole screen width
                // at the bottom.
                datadialogWindow.getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams lp = datadialogWindow.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                datadialogWindow.setAttributes(lp);

                bt_confirm_datadialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        datadialog.dismiss();
                        // Only the confirm button updates the field; closing the dialog any other
                        // way keeps the previous date.
                        tv_birth_edit.setText(TimeUntil.changeTime(wheelMain.getTime()));
                    }
                });

                datadialog.setContentView(viewdata);
                datadialog.show();

                break;
            case R.id.rela_select_level:
                // Works like the sex dialog: each button sets level_sign and the label together,
                // then dismisses.
                final Dialog sportdialog = new Dialog(context, R.style.no_title);
                View sportView = View.inflate(context, R.layout.sportrank_select_dialog, null);
                Window sportWindow = sportdialog.getWindow();
                sportWindow.setWindowAnimations(R.style.main_menu_animstyle);
                sportWindow.setGravity(Gravity.BOTTOM);
                Button bt_putong_dialog = (Button) sportView.findViewById(R.id.bt_putong_dialog);
                Button bt_yeyu_dialog = (Button) sportView.findViewById(R.id.bt_yeyu_dialog);
                Button bt_zhuanye_dialog = (Button) sportView.findViewById(R.id.bt_zhuanye_dialog);

                bt_putong_dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sportdialog.dismiss();
                        level_sign = 0;
                        tv_level_edit.setText(R.string.putong);
                    }
                });
                bt_yeyu_dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sportdialog.dismiss();
                        level_sign = 1;
                        tv_level_edit.setText(R.string.yeyu);
                    }
                });
                bt_zhuanye_dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sportdialog.dismiss();
                        level_sign = 2;
                        tv_level_edit.setText(R.string.zhunye);
                    }
                });
                sportdialog.setContentView(sportView);
                sportdialog.show();
                break;
            case R.id.bt_complete_edit:
                // name, height and birth are final so the worker threads below can read them.
                final String name = et_name_edit.getText().toString();
                final String height = et_height_edit.getText().toString();
                // The shown birth text is converted by TimeUntil.getDate into the value that is
                // validated and sent as birth.
                final String birth = TimeUntil.getDate(tv_birth_edit.getText().toString());



                // The non-short-circuit | evaluates all three checks; any empty value shows
                // msg_bug and nothing is sent.
                if (name.equals("") | height.equals("") | birth.equals("")) {
                    MyToast.show(this, R.string.msg_bug);
                    return;
                }

                // The progress dialog is kept in a field so the handler, onStop and onDestroy can
                // dismiss it.
                dialog = MyDialog.showProgress(context);
                String panbit="";
                if (mBitmap != null) {
                    // The bitmap is re-encoded as a hex string of its bytes, the same form setView
                    // decodes.
                    panbit = BitMapTools.bytesToHexString(BitMapTools.convertBitmapToBytes(mBitmap));
                }
                final String avatar = panbit;

                // A fresh Member is built instead of editing MyApplication.member, which is
                // replaced only after the server reports success.
                member = new Member_JavaBean().new Member();
                member.setAvatar(avatar);
                member.setGender(sex_sign + "");

                member.setName(name);
                member.setBirth(birth);
                member.setLevel(level_sign + "");
                if (Tools.getSwith(context) == false) {
                    member.setHeight(height);
                } else {
                    // With the flag on, the entered height is multiplied back by 30.48 and rounded
                    // to one decimal, e.g. 5.6 * 30.48 = 170.688, stored as "170.7".
                    member.setHeight(String.format(Locale.ENGLISH, "%.1f", Float.parseFloat(height) * 30.48) + "");
                }
                member.setMemberid(memberid);

                // addmember_sigin picks the request: 0 sends add_member keyed by accountid, 1
                // sends set_member keyed by memberid.
                switch (addmember_sigin) {
                    case 0://添加成员
                        LogUtil.e("添加成员");
                        // The request runs off the main thread; its result reaches the screen only
                        // through RECODE and the handler message.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject json = new JSONObject();
                                    JSONObject params = new JSONObject();
                                    params.accumulate("accountid", MyApplication.accountid);
                                    params.accumulate("name", name);
                                    params.accumulate("gender", sex_sign);
                                    params.accumulate("birth", birth);
                                    if (Tools.getSwith(context) == false) {

                                        float heightValue = Float.parseFloat(height);
                                        LogUtil.e("-----heightValue***" + heightValue);
                                        params.accumulate("height", heightValue);
                                    } else {
                                        // This is the same conversion as the Member's height,
                                        // parsed back to a float so the JSON holds a number, e.g.
                                        // 170.7.
                                        float heightValue = Float.parseFloat(String.format(Locale.ENGLISH, "%.1f", Float.parseFloat(height) * 30.48));
                                        LogUtil.e("-----heightValue***" + heightValue);

                                        params.accumulate("height", heightValue);
                                    }
                                    params.accumulate("level", level_sign);
                                    params.accumulate("avatar", avatar);


                                    json.accumulate("action", "add_member");
                                    json.accumulate("params", params);
                                    LogUtil.e("添加成员json:" + json);

                                    // RECODE is written before the message is sent, so the handler
                                    // always reads this reply and not an older one.
                                    RECODE =Tools.removeBOM( ServerHttp.http("http://fatscale.example/",json));

                                    LogUtil.e("---------RECODE------" + RECODE);
                                    // 17 marks an add result for the handler.
                                    handler.sendEmptyMessage(17);

                                }catch (Exception e){
                                    LogUtil.e("----e---"+e.getLocalizedMessage());
                                    RECODE = "";   // shown as else_err
                                    handler.sendEmptyMessage(17);
                                }
                            }
                        }).start();
                        break;
                    case 1://修改成员
                        LogUtil.e("修改成员");


                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject json = new JSONObject();
                                    JSONObject params = new JSONObject();
                                    params.accumulate("memberid", memberid);
                                    params.accumulate("name", name);
                                    params.accumulate("gender", sex_sign);
                                    params.accumulate("birth", birth);
                                    if (Tools.getSwith(context) == false) {

                                        float heightValue = Float.parseFloat(height);
                                        LogUtil.e("-----heightValue***" + heightValue);
                                        params.accumulate("height", heightValue);
                                    } else {
                                        float heightValue = Float.parseFloat(String.format(Locale.ENGLISH, "%.1f", Float.parseFloat(height) * 30.48));
                                        LogUtil.e("-----heightValue***" + heightValue);

                                        params.accumulate("height", heightValue);
                                    }
                                    params.accumulate("level", level_sign);
                                    params.accumulate("avatar", avatar);


                                    json.accumulate("action", "set_member");
                                    json.accumulate("params", params);
                                    System.out.println(name + "memberid" + member.getMemberid());
                                    LogUtil.e("json===" + json);

                                    RECODE = Tools.removeBOM(ServerHttp.http("http://fatscale.example/", json));
                                    LogUtil.e("RECODE===" + RECODE);
                                    // 34 marks an edit result for the handler.
                                    handler.sendEmptyMessage(34);
                                } catch (Exception e) {
                                    RECODE = "";   // shown as else_err
                                    handler.sendEmptyMessage(34);
                                }
                            }
                        }).start();

                        break;
                }


                break;
            case R.id.rlLeft:
                ScreenSwitch.finish(context);
                break;
        }
    }

    /**
     * Created on the main thread while the activity is constructed, so handleMessage runs there
     * and may touch views and finish the screen.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 17://添加成员
                    if (dialog != null) {
                        if (dialog.isShowing())
                            dialog.dismiss();
                    }
                    // The no_network toast appears only when the reply text is exactly
                    // "Exception"; any other reply is judged by its error code.
                    if (RECODE.equals("Exception")) {
                        MyToast.show(context, R.string.no_network);
                    } else {
                        // An error code of "0" counts as success.
                        if (Tools.getErrorCode(RECODE).equals("0")) {


                            // memID stays "1" if the reply is not valid JSON or has no params.id.
                            String memID = "1";
                            try {
                                JSONObject jsonobject = new JSONObject(RECODE);
                                JSONObject params = jsonobject.getJSONObject("params");
                                memID = params.getString("id");

                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtil.e("------------------JSON Exception \uff1b ");

                            }
                            // The server id replaces the null memberid set on save before the
                            // member is published to MyApplication.member.
                            member.setMemberid(memID);
                            MyApplication.member = member;
                            // ADDMEMBER_CODE tells the calling screen that a member was added.
                            setResult(Constant.ADDMEMBER_CODE);
                            ScreenSwitch.finish(context);

                        } else {
                            MyToast.show(context, R.string.else_err);
                        }

                    }
                    break;

                case 34:
                    // 修改成员
                    LogUtil.e("-----修改成员结果-------");
                    if (dialog != null) {
                        if (dialog.isShowing())
                            dialog.dismiss();
                    }
                    if (RECODE.equals("Exception")) {
                        MyToast.show(context, R.string.no_network);
                    } else {
                        if (Tools.getErrorCode(RECODE).equals("0")) {

                            // In edit mode the member already carries memberid from setView, so it
                            // is published as built.
                            MyApplication.member = member;
                            // CHANGEMEMBER_CODE tells the calling screen that the member was
                            // changed.
                            setResult(Constant.CHANGEMEMBER_CODE);
                            ScreenSwitch.finish(context);

                        } else {
                            MyToast.show(context, R.string.else_err);

                        }
                    }

                    break;

            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Gallery and camera results are sent on to cropping; crop results are stored in mBitmap
        // and shown.
        switch (requestCode) {
            case HeadIconUtils.CHOOSE_PICTURE://相册
                if (resultCode == RESULT_OK) {
                    // Any result other than RESULT_OK, such as a cancel, does nothing.
                    HeadIconUtils.cropPhoto(this,data.getData());

                }
                break;

            case HeadIconUtils.TAKE_PHOTO://照相
                if (resultCode == RESULT_OK) {
                    //兼容7.0
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        HeadIconUtils.cropPicture(this, imageFile);
                    } else {
                        HeadIconUtils.cropPhoto(this, Uri.fromFile(imageFile));
                    }

                }
                break;
            case HeadIconUtils.CROP_SMALL_PICTURE://裁剪后返回
                LogUtil.e("------------CROP_SMALL_PICTURE-------------");
                // A null intent means the crop returned nothing, so the previous avatar stays.
                if (data != null) {
                    Bundle extras = data.getExtras();
                    mBitmap = extras.getParcelable("data");

                    // cQuality is applied with 40 before display; a null result leaves the shown
                    // image unchanged but still sets mBitmap to null.
                    mBitmap = BitmapUtils.cQuality(mBitmap, 40);
                    if (mBitmap != null) {
                        cir_photo_edit.setImageBitmap(mBitmap);
                    }
                }
                break;
            // This branch ignores resultCode and reads the crop output from temperature.jpg on
            // external storage; an IOException only logs and keeps the previous avatar.
            case HeadIconUtils.CROP_SMALL_PICTURE_ANDROIDN://从图片文件读取
                try {
                    InputStream in = getContentResolver()
                            .openInputStream(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temperature.jpg")));
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    mBitmap = bitmap;
                    mBitmap = BitmapUtils.cQuality(mBitmap, 40);
                    if (mBitmap != null) {
                        cir_photo_edit.setImageBitmap(mBitmap);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);


    }

    @Override
    protected void onStop() {
        // Dismissing here keeps the progress dialog from outliving the window when the screen
        // stops mid-request.
        super.onStop();
        dialogDismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dialogDismiss();
    }

    /**
     * Does nothing when no save has been started; otherwise it dismisses the progress dialog, even
     * if it was already dismissed.
     */
    private void dialogDismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
