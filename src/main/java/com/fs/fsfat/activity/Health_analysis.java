/*
 * Shows a member's body-composition history as nine pages (an all-in-one page plus eight curves)
 * over a week, month or year window that ends on a chosen day, and can share a screenshot of it.
 * loadData works out the window start from mcalendar and see_sign, then getFatData reads the
 * matching local database rows, sorts them and posts a redraw. When the network is up or a request
 * is forced, it also sends a server request on a worker thread; the reply comes back as message
 * 17, replaces fatdata_list and is written into the database. getSeeFatData turns each record into
 * one PointBean per curve through addData, and reseting hands the eight lists to their fragments.
 * The window mode and the last list are kept in MyApplication between visits, and share results
 * come back through UIHandler to handleMessage, which shows short-lived notifications.
 */
package com.fs.fsfat.activity;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.fs.fsfat.R;
import com.fs.fsfat.adapter.MyFragment;
import com.fs.fsfat.application.MyApplication;
import com.fs.fsfat.db.DBManager;
import com.fs.fsfat.db.FatData;
import com.fs.fsfat.fragment.HealthDateFrag;
import com.fs.fsfat.fragment.Health_All;
import com.fs.fsfat.util.BitMapTools;
import com.fs.fsfat.util.DataUtils;
import com.fs.fsfat.util.MyDialog;
import com.fs.fsfat.util.MyToast;
import com.fs.fsfat.util.ScreenShotUtil;
import com.fs.fsfat.util.ScreenSwitch;
import com.fs.fsfat.util.ServerHttp;
import com.fs.fsfat.util.TimeMethodUtils;
import com.fs.fsfat.view.NoScrollViewPager;
import com.google.gson.Gson;
import com.mob.tools.utils.UIHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

import solrorix.com.ble.blelibrary.Config;
import solrorix.com.ble.blelibrary.TimeUntil;
import solrorix.com.ble.blelibrary.Tools;
import solrorix.com.ble.blelibrary.config.Constant;
import solrorix.com.ble.blelibrary.config.Fatdata_JavaBean;
import solrorix.com.ble.blelibrary.config.Fatdata_JavaBean.Fat;
import solrorix.com.ble.blelibrary.config.PointBean;

/**
 * The activity is its own listener for view clicks, radio changes and share results, and its own
 * Handler.Callback for the messages sent through UIHandler.
 */
public class Health_analysis extends FragmentActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, PlatformActionListener, Handler.Callback {
	/**
	 * Holds this activity so that anonymous listeners and runnables can use it both as a Context
	 * and as the click listener.
	 */
	private Health_analysis context;
	/**
	 * Pager page indexes follow the order in which setView adds these fragments: all 0, weight 1,
	 * bmi 2, fat 3, water 4, muscle 5, bone 6, visceral fat 7, basal 8.
	 */
	private Health_All all_frag;
	private HealthDateFrag weight_frag;

	private HealthDateFrag bmi_frag;
	private HealthDateFrag fat_frag;
	private HealthDateFrag water_frag;
	private HealthDateFrag muscle_frag;
	private HealthDateFrag bone_frag;
	private HealthDateFrag viscerafat_frag;
	private HealthDateFrag basal_frag;

	private RadioButton rb_all, rb_weight, rb_bmi, rb_fat, rb_water, rb_muscle, rb_bone, rb_viscera_fat,
			rb_basal_metabolism;
	private RadioGroup rg_health_view;
	private NoScrollViewPager vp_noscroll;
	private TextView tv_left_bar, tv_title_bar, tv_right_bar, tv_health_date;
	private ArrayList<Fragment> fraglist;
	private SeekBar sb_health_record;

	private Button bt_history_left, bt_history_right;

	/**
	 * Sets the window length: 0 means 7 days counting the end day, 1 means 30 days back and 2
	 * means 365 days back. It is restored from MyApplication in setView and stored back there in
	 * onDestroy.
	 */
	private int see_sign = 0; // 0周  1月  2年

	/**
	 * End day of the shown window. The arrow buttons and the date picker move it, and loadData
	 * derives the start day from it.
	 */
	private Calendar mcalendar;
	private String year_year, month_month, week_week;
	/**
	 * years gets one entry for each year from 2014 through the current year, and months gets
	 * twelve strings.
	 */
	private String[] years, months;
	private PopupWindow popupWindow;
	private TextView year_cancle, year_sure, month_cancle, month_sure, week_cancle, week_sure;
	private NumberPicker year_year_picker, month_month_picker, week_week_picker;
	private DatePicker mdatePicker;
	private ImageView iv_healthshare;
	/**
	 * The check mark that is showing in the open share dialog. Each platform click hides it, shows
	 * its own mark and takes its place.
	 */
	private ImageView share_confirm;
	/**
	 * Platform chosen in the share dialog, read by selectShare: 1 SinaWeibo, 2 WeChat moments, 3
	 * QZone, 4 Facebook, 5 Twitter. It is reset to 1 every time the dialog opens.
	 */
	private int shareIndex = 1;
	private ScrollView sv_health;
	private HorizontalScrollView hsv_seedate;
	private Button bt_health_whiteleft, bt_health_whiteright;
	/**
	 * The eight point lists are cleared and rebuilt together on every redraw, so index i in each
	 * list comes from the same record.
	 */
	private List<PointBean> list_point_weight = new ArrayList<PointBean>(); // 体重数据
	private List<PointBean> list_point_bmi = new ArrayList<PointBean>(); // BMI数据
	private List<PointBean> list_point_fat = new ArrayList<PointBean>(); // 脂肪率数据
	private List<PointBean> list_point_humidity = new ArrayList<PointBean>(); // 水分率数据
	private List<PointBean> list_point_muscle = new ArrayList<PointBean>(); // 肌肉率数据
	private List<PointBean> list_point_bone = new ArrayList<PointBean>(); // 骨骼率数据
	private List<PointBean> list_point_visceral_fat = new ArrayList<PointBean>(); // 内脏脂肪率数据
	private List<PointBean> list_point_basal_metabolism = new ArrayList<PointBean>(); // 基础代谢数据

	/**
	 * Progress dialog created for each server request and dismissed when message 17 arrives.
	 */
	private Dialog dialog;
	/**
	 * Filled in setView with the dates from the fixed start 2014/12/29 up to endday.
	 */
	List<String> list_week_date;
	private String endday;
	/**
	 * Records of the current window, sorted by ascending datetime on the local path. getFatData
	 * replaces it, a server reply refills it and a broadcast appends to it. onDestroy caches it
	 * per member.
	 */
	private ArrayList<Fat> fatdata_list = new ArrayList<Fat>();

	/**
	 * Set in onDestroy so that a server reply arriving after the activity has ended is ignored by
	 * the handler.
	 */
	private boolean isDestory = false;

	// 处理后台返回的体脂数据
	Handler handler = new Handler() {
		// Runs on the main thread and turns the worker thread's reply into a redraw.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!isDestory) {
				switch (msg.what) {
				// 17 is the code that getFatData's worker thread uses, with the raw reply string
				// as obj.
				case 17:
					String reply = (String) msg.obj;   // this request's own reply
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					// A reply of "Exception" counts as a failed request: it shows a no-network
					// toast and leaves the locally loaded curves on screen.
					if (reply.equals("Exception")) {
						MyToast.show(context, R.string.no_network);
						break;
					}
					// Only error code "0" replaces the data. Any other code leaves the local
					// records displayed.
					if (Tools.getErrorCode(reply).equals("0")) {
						LogUtil.e("get fat recode===" + reply);
						Gson gson = new Gson();
						Fatdata_JavaBean bean = gson.fromJson(reply, Fatdata_JavaBean.class);
						List<Fat> fat = bean.getParams();
						LogUtil.e("------------fat-----" + fat.toString());
						// The list is cleared and refilled rather than replaced, and the server's
						// order is used as delivered; this path does not pass the list through
						// maopao.
						fatdata_list.clear();
						fatdata_list.addAll(fat);
						LogUtil.e("------fat-----" + fat.size() + ",fatdata_list===" + fatdata_list.size());
						getSeeFatData(fatdata_list);
					}
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Parses the reply a second time, separately from the handler, and sorts it. For each record
	 * it deletes any stored row with the same datetime and then adds it, so fetching the same
	 * range twice does not duplicate rows. It runs on the worker thread after message 17 has been
	 * posted, and a parse failure ends up in that thread's catch.
	 */
	private void saveOrUpdateFatData(String result) {
		Gson gson = new Gson();
		Fatdata_JavaBean bean = gson.fromJson(result, Fatdata_JavaBean.class);
		List<Fat> fat = maopao(bean.getParams());
		for (Fat fat2 : fat) {
			dbManager.deleteData(fat2.getDatetime());
			FatData fatdata = new FatData(MyApplication.accountid, MyApplication.member.getMemberid(),
					fat2.getDatetime(), fat2.getWater(), fat2.getBmi(), fat2.getWeight(), fat2.getFat(),
					fat2.getMuscle(), fat2.getBone(), fat2.getHeat(), fat2.getAge(), fat2.getViscus(), fat2.getId(),
					fat2.getHeight(), fat2.getResister());
			dbManager.add(fatdata);
		}
	}

	/**
	 * Opened in onCreate before setView, because setView's first loadData already queries it;
	 * closed in onDestroy.
	 */
	private DBManager dbManager;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.isDestory = true;
		unregisterReceiver(broadcastReceiver);
		MyApplication.inHistory = false;
		MyApplication.see_sign = see_sign;
		LogUtil.e("----------------------MyApplication.see_sign : " + MyApplication.see_sign);
		// Keyed by member id. setView only falls back to a forced server request when this entry
		// is null.
		MyApplication.historyMap.put(MyApplication.member.getMemberid(), fatdata_list);
		if (dbManager != null) {
			dbManager.closeDB();
		}
	}

	// 广播接收
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String ACTION = intent.getAction();
			if (ACTION.equals("ble.homefat.data")) {
				// 推送历史记录新数据
				LogUtil.e("------------------测量脂肪结果  主页发送通知  : " + MyApplication.fatbean.toString());
				fatdata_list.add(MyApplication.fatbean);
				getSeeFatData(fatdata_list);
				updatePopupWindow();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_analysis);
		this.isDestory = false;
		context = this;
		setTopView();
		dbManager = new DBManager(context);
		setView();
		MyApplication.inHistory = true;
		// Registered after setView so that a broadcast can only arrive once the fragments exist
		// for getSeeFatData.
		registerReceiver(broadcastReceiver, Config.getFilter());
	}

	@Override
	protected void onStart() {
		// ShareSDK is initialised on every start so that it is ready before any share action in
		// onClick.
		super.onStart();
		ShareSDK.initSDK(context);
	}

	/**
	 * Dismisses each of MyToast's eight static popups that exists and is showing.
	 */
	private void updatePopupWindow() {
		if (MyToast.popu_Weight != null && MyToast.popu_Weight.isShowing()) {
			MyToast.popu_Weight.dismiss();
		}
		if (MyToast.popu_BMI != null && MyToast.popu_BMI.isShowing()) {
			MyToast.popu_BMI.dismiss();
		}
		if (MyToast.popu_Fat != null && MyToast.popu_Fat.isShowing()) {
			MyToast.popu_Fat.dismiss();
		}
		if (MyToast.popu_Water != null && MyToast.popu_Water.isShowing()) {
			MyToast.popu_Water.dismiss();
		}
		if (MyToast.popu_Muscle != null && MyToast.popu_Muscle.isShowing()) {
			MyToast.popu_Muscle.dismiss();
		}
		if (MyToast.popu_Bone != null && MyToast.popu_Bone.isShowing()) {
			MyToast.popu_Bone.dismiss();
		}
		if (MyToast.popu_Visceral != null && MyToast.popu_Visceral.isShowing()) {
			MyToast.popu_Visceral.dismiss();
		}
		if (MyToast.popu_Basal != null && MyToast.popu_Basal.isShowing()) {
			MyToast.popu_Basal.dismiss();
		}
	}

	/**
	 * Clears all eight point lists, rebuilds them from the given records in order, then pushes
	 * them to the fragments. Any exception thrown while updating the curves is logged and
	 * swallowed, so the activity stays open.
	 */
	private void getSeeFatData(List<Fat> fat) {
		list_point_weight.clear();
		list_point_bmi.clear();
		list_point_fat.clear();
		list_point_humidity.clear();
		list_point_muscle.clear();
		list_point_bone.clear();
		list_point_visceral_fat.clear();
		list_point_basal_metabolism.clear();

		for (Fat f : fat) {
			LogUtil.e("--------f-----" + f.toString());
			addData(f);
		}
		try {
			// 刷新曲线数据
			reseting();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e("----------e----" + e.getLocalizedMessage());
		}
	}

	private void addData(Fat f) {
		// Datetime is stored in seconds; adding "000" to the string turns it into milliseconds for
		// long2StrTime. For example "1500000000" becomes "1500000000000". The text between the 年 月
		// 日 时 分 markers then gives year, month, day, hour and minute.
		String timeStr = TimeUntil.long2StrTime(f.getDatetime() + "000");// 格式：X年X月X日X时X分
		String year = timeStr.substring(0, timeStr.indexOf("年"));
		String month = timeStr.substring(timeStr.indexOf("年") + 1, timeStr.indexOf("月"));
		String day = timeStr.substring(timeStr.indexOf("月") + 1, timeStr.indexOf("日"));
		String hour = timeStr.substring(timeStr.indexOf("日") + 1, timeStr.indexOf("时"));
		String minute = timeStr.substring(timeStr.indexOf("时") + 1, timeStr.indexOf("分"));
		PointBean weight = new PointBean();
		LogUtil.e("****day:" + day);
		weight.setDay(day + "");
		weight.setMonth(month + "/" + day);
		weight.setTime(hour + ":" + minute);
		weight.setYear(year + "");
		// y always holds the raw weight. Only the weight field below changes with the unit switch.
		weight.setY(f.getWeight() + "");
		// When Tools.getSwith is true, the weight is multiplied by 2.2046 (kilograms to pounds)
		// and printed with one decimal: "70" gives 154.322 and so "154.3". Locale.US keeps the
		// decimal point as "." whatever the device locale is.
		if (!Tools.getSwith(context)) {
			weight.setWeight(f.getWeight());
		} else {
			String weightValue = String
					.format(Locale.US, "%.1f", Float.parseFloat(f.getWeight()) * 2.2046);
			LogUtil.e("------weightValue****" + weightValue);
			weight.setWeight(weightValue);
		}
		weight.setBmi(f.getBmi() + "");
		list_point_weight.add(weight);
		MyApplication.time_list.add(weight);

		// The seven remaining points copy the same date and time fields and the raw weight; only y
		// differs, taken from the matching measurement.
		PointBean bmi = new PointBean();
		bmi.setDay(day + "");
		bmi.setMonth(month + "/" + day);
		bmi.setTime(hour + ":" + minute);
		bmi.setYear(year + "");
		bmi.setY(f.getBmi() + "");
		bmi.setWeight(f.getWeight());
		list_point_bmi.add(bmi);

		PointBean fatp = new PointBean();
		fatp.setDay(day + "");
		fatp.setMonth(month + "/" + day);
		fatp.setTime(hour + ":" + minute);
		fatp.setYear(year + "");
		fatp.setY(f.getFat() + "");
		fatp.setWeight(f.getWeight());
		list_point_fat.add(fatp);

		PointBean humidity = new PointBean();
		humidity.setDay(day + "");
		humidity.setMonth(month + "/" + day);
		humidity.setTime(hour + ":" + minute);
		humidity.setYear(year + "");
		humidity.setY(f.getWater() + "");
		humidity.setWeight(f.getWeight());
		list_point_humidity.add(humidity);

		PointBean muscle = new PointBean();
		muscle.setDay(day + "");
		muscle.setMonth(month + "/" + day);
		muscle.setTime(hour + ":" + minute);
		muscle.setYear(year + "");
		muscle.setY(f.getMuscle() + "");
		muscle.setWeight(f.getWeight());
		list_point_muscle.add(muscle);

		PointBean bone = new PointBean();
		bone.setDay(day + "");
		bone.setMonth(month + "/" + day);
		bone.setTime(hour + ":" + minute);
		bone.setYear(year + "");
		bone.setY(f.getBone() + "");
		bone.setWeight(f.getWeight());
		list_point_bone.add(bone);

		PointBean visceral_fat = new PointBean();
		visceral_fat.setDay(day + "");
		visceral_fat.setMonth(month + "/" + day);
		visceral_fat.setTime(hour + ":" + minute);
		visceral_fat.setYear(year + "");
		visceral_fat.setY(f.getViscus() + "");
		visceral_fat.setWeight(f.getWeight());
		list_point_visceral_fat.add(visceral_fat);

		PointBean basal = new PointBean();
		basal.setDay(day + "");
		basal.setMonth(month + "/" + day);
		basal.setTime(hour + ":" + minute);
		basal.setYear(year + "");
		// Heat is divided by 1000 before plotting; for example "1500" is plotted as "1.5".
		basal.setY(Float.parseFloat(f.getHeat()) / 1000 + "");
		basal.setWeight(f.getWeight());
		list_point_basal_metabolism.add(basal);

	}

	/**
	 * 重置fragment的曲线表格
	 */
	private void reseting() {
		// Each fragment gets its own list together with a Constant key for the curve type. The
		// fragments must have been created in setView.
		weight_frag.updateCurve(list_point_weight, Constant.HEALTH_WEIGHT); // 体重数据
		bmi_frag.updateCurve(list_point_bmi, Constant.HEALTH_BMI); // BMI数据
		fat_frag.updateCurve(list_point_fat, Constant.HEALTH_FAT); // 脂肪率数据
		water_frag.updateCurve(list_point_humidity, Constant.HEALTH_WATER); // 水分率数据
		muscle_frag.updateCurve(list_point_muscle, Constant.HEALTH_MUSCLE); // 肌肉率数据
		bone_frag.updateCurve(list_point_bone, Constant.HEALTH_BONE); // 骨骼率数据
		viscerafat_frag.updateCurve(list_point_visceral_fat, Constant.HEALTH_VISCERAFAT); // 内脏脂肪率数据
		basal_frag.updateCurve(list_point_basal_metabolism, Constant.HEALTH_BASAL); // 基础代谢数据
	}

	/**
	 * Binds the views, builds the nine pages, restores the window mode, draws cached or stored
	 * data and wires the week/month/year seek bar.
	 */
	private void setView() {
		sv_health = (ScrollView) findViewById(R.id.sv_health);
		hsv_seedate = (HorizontalScrollView) findViewById(R.id.hsv_seedate);

		bt_health_whiteleft = (Button) findViewById(R.id.bt_health_whiteleft);
		bt_health_whiteright = (Button) findViewById(R.id.bt_health_whiteright);
		bt_health_whiteleft.setOnClickListener(context);
		bt_health_whiteright.setOnClickListener(context);

		sb_health_record = (SeekBar) findViewById(R.id.sb_health_record);

		iv_healthshare = (ImageView) findViewById(R.id.iv_healthshare);
		iv_healthshare.setOnClickListener(context);
		tv_health_date = (TextView) findViewById(R.id.tv_history_date);
		tv_health_date.setOnClickListener(context);
		// endday is the last date of the current week, with its dashes turned into slashes and
		// then normalised by standardTime.
		List<String> listtime = TimeMethodUtils.weekDates(TimeUntil.getNowTime());
		endday = listtime.get(listtime.size() - 1).replace("-", "/");
		endday = TimeMethodUtils.standardTime(endday);
		// Length is the current year minus 2013, so a current year N gives entries "2014" through
		// N.
		years = new String[Integer.parseInt(TimeUntil.getYear()) - 2013];// 2014至今
		months = new String[12];
		for (int i = 0; i < years.length; i++) {
			years[i] = (i + 2014) + "";
		}
		for (int i = 0; i < 12; i++) {
			if (i < 10) {
				months[i] = "0" + (i + 1);
			} else {
				months[i] = (i + 1) + "";
			}
		}
		list_week_date = DataUtils.getDate("2014/12/29", endday);
		rb_all = (RadioButton) findViewById(R.id.rb_all);
		rb_weight = (RadioButton) findViewById(R.id.rb_weight);
		// Checked before the group listener is attached, so no onCheckedChanged fires.
		// setCurrentItem(1) below shows the weight page to match.
		rb_weight.setChecked(true);
		rb_bmi = (RadioButton) findViewById(R.id.rb_bmi);
		rb_fat = (RadioButton) findViewById(R.id.rb_fat);
		rb_water = (RadioButton) findViewById(R.id.rb_water);
		rb_muscle = (RadioButton) findViewById(R.id.rb_muscle);
		rb_bone = (RadioButton) findViewById(R.id.rb_bone);
		rb_viscera_fat = (RadioButton) findViewById(R.id.rb_viscera_fat);
		rb_basal_metabolism = (RadioButton) findViewById(R.id.rb_basal_metabolism);
		rg_health_view = (RadioGroup) findViewById(R.id.rg_health_view);
		rg_health_view.setOnCheckedChangeListener(context);
		bt_history_left = (Button) findViewById(R.id.bt_history_left);
		bt_history_left.setOnClickListener(this);
		bt_history_right = (Button) findViewById(R.id.bt_history_right);
		bt_history_right.setOnClickListener(this);
		fraglist = new ArrayList<Fragment>();
		all_frag = new Health_All();
		weight_frag = new HealthDateFrag();
		bmi_frag = new HealthDateFrag();
		fat_frag = new HealthDateFrag();
		water_frag = new HealthDateFrag();
		muscle_frag = new HealthDateFrag();
		bone_frag = new HealthDateFrag();
		viscerafat_frag = new HealthDateFrag();
		basal_frag = new HealthDateFrag();

		fraglist.add(all_frag);
		fraglist.add(weight_frag);
		fraglist.add(bmi_frag);
		fraglist.add(fat_frag);
		fraglist.add(water_frag);
		fraglist.add(muscle_frag);
		fraglist.add(bone_frag);
		fraglist.add(viscerafat_frag);
		fraglist.add(basal_frag);

		// fragment初始化并加载数据
		vp_noscroll = (NoScrollViewPager) findViewById(R.id.vp_noscroll);
		vp_noscroll.setAdapter(new MyFragment(getSupportFragmentManager(), fraglist));
		// An offscreen limit of eight keeps all nine pages alive, so that reseting can update
		// curves that are not visible.
		vp_noscroll.setOffscreenPageLimit((fraglist.size() - 1));
		vp_noscroll.setCurrentItem(1);

		see_sign = MyApplication.see_sign;
		mcalendar = Calendar.getInstance();
		LogUtil.e("member===" + MyApplication.member);
		// With no cached list, loadData(true) forces a server request even offline. With a cached
		// list, only a network-backed request is made. getFatData reassigns fatdata_list, so the
		// delayed runnable draws whatever list the field holds after 200 ms.
		ArrayList<Fat> list = MyApplication.historyMap.get(MyApplication.member.getMemberid());
		if (list == null) {
			loadData(true);
		} else {
			// 引入新的数据
			fatdata_list.addAll(maopao(list));
			loadData(false);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					getSeeFatData(fatdata_list);
				}
			}, 200);
		}
		MyApplication.isFirst = false;
		// On release the thumb snaps to the middle of its third: progress up to 33 becomes 17
		// (week), 34 to 66 becomes 50 (month), and above 66 becomes 83 (year). Data reloads only
		// when the mode changes; for example, releasing at 40 snaps to 50 and sets see_sign to 1.
		sb_health_record.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int pro = seekBar.getProgress();
				if (pro <= 33) {
					// 0周
					sb_health_record.setProgress(17); // 图标剧中
					if (see_sign != 0) {
						LogUtil.e("周 查看历史记录");
						see_sign = 0;
						loadData(false);
					}
				} else if (pro > 33 && pro <= 66) {
					sb_health_record.setProgress(50); // 图标剧中
					if (see_sign != 1) {
						LogUtil.e("月 查看历史记录");
						see_sign = 1;
						loadData(false);
					}
				} else if (pro > 66) {
					sb_health_record.setProgress(83); // 图标剧中
					if (see_sign != 2) {
						LogUtil.e("年 查看历史记录");
						see_sign = 2;
						loadData(false);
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
	 * 冒泡排序，按时间升序
	 */
	private List<Fat> maopao(List<Fat> list) {
		// Sorts the list in place by ascending datetime, parsed as a long, and returns the same
		// list. It makes n passes of n-1 neighbour swaps; an empty or one-item list comes back
		// unchanged, and a non-numeric datetime throws NumberFormatException.
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < list.size() - 1; j++) {
				if (Long.parseLong(list.get(j).getDatetime()) > Long.parseLong(list.get(j + 1).getDatetime())) {
					Fat temp = list.get(j);
					list.set(j, list.get(j + 1));
					list.set(j + 1, temp);
				}
			}
		}
		return list;
	}

	private void setTopView() {
		// The left bar becomes an icon-only back button, handled in onClick. The right bar is
		// blanked.
		tv_left_bar = (TextView) findViewById(R.id.tv_left_bar);
		tv_left_bar.setText("");
		tv_left_bar.setBackgroundResource(R.drawable.bt_return_bg);
		tv_left_bar.setOnClickListener(context);
		tv_title_bar = (TextView) findViewById(R.id.tv_title_bar);
		tv_title_bar.setText(R.string.health_analysis);
		tv_right_bar = (TextView) findViewById(R.id.tv_right_bar);
		tv_right_bar.setBackground(null);
		tv_right_bar.setText("");
	}

	/**
	 * 加载数据
	 */
	private void loadData(boolean able) {
		// The right arrow is disabled when the end day is today, because year, month and day of
		// year all match a fresh Calendar.
		Calendar startC = Calendar.getInstance();
		Long t = mcalendar.getTimeInMillis();

		if ((startC.get(Calendar.YEAR) == mcalendar.get(Calendar.YEAR))
				&& (startC.get(Calendar.MONTH) == mcalendar.get(Calendar.MONTH))
				&& (startC.get(Calendar.DAY_OF_YEAR) == mcalendar.get(Calendar.DAY_OF_YEAR)))
			bt_history_right.setEnabled(false);
		else
			bt_history_right.setEnabled(true);
		// Start is end minus 6, 30 or 365 days. The long constant keeps the product out of int
		// range: 365 days is 31,536,000,000 ms. Any other see_sign value leaves the start at the
		// current time.
		switch (see_sign) {
		case 0: // 周
			sb_health_record.setProgress(17); // 图标剧中
			startC.setTimeInMillis(t - 3600000L * 24 * 6);
			break;
		case 1: // 月
			sb_health_record.setProgress(50); // 图标剧中
			startC.setTimeInMillis(t - 3600000L * 24 * 30);
			break;
		case 2: // 年
			sb_health_record.setProgress(83); // 图标剧中
			startC.setTimeInMillis(t - 3600000L * 24 * 365);
			break;
		}
		// The label reads start - end as year/month/day. One is added to the month because
		// Calendar.MONTH counts from 0.
		tv_health_date.setText(startC.get(Calendar.YEAR) + "/" + (startC.get(Calendar.MONTH) + 1) + "/"
				+ startC.get(Calendar.DAY_OF_MONTH) + " - " + mcalendar.get(Calendar.YEAR) + "/"
				+ (mcalendar.get(Calendar.MONTH) + 1) + "/" + mcalendar.get(Calendar.DAY_OF_MONTH));
		getFatData(startC, able);
	}

	/**
	 * 获取体脂数据
	 */
	private void getFatData(final Calendar startC, boolean able) {
		// Bounds are in seconds. Synced rows and rows that exist only locally are merged, sorted
		// and drawn 100 ms later on the main thread.
		String start = startC.getTimeInMillis() / 1000 + "";
		String end = mcalendar.getTimeInMillis() / 1000 + "";
		fatdata_list = (ArrayList<Fat>) dbManager.queryFatByTime(MyApplication.accountid + "",
				MyApplication.member.getMemberid(), start, end);
		LogUtil.e("accountid==" + MyApplication.accountid + ",memberid==" + MyApplication.member.getMemberid());
		ArrayList<Fat> list = (ArrayList<Fat>) dbManager.queryLocalFatByTime(MyApplication.accountid + "",
				MyApplication.member.getMemberid(), start, end);
		for (Fat fat : list) {
			fatdata_list.add(fat);
		}
		fatdata_list = (ArrayList<Fat>) maopao(fatdata_list);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getSeeFatData(fatdata_list);
			}
		}, 100);
		// 未联网时只显示上面读取的本地数据库数据
		if (Tools.getNewWorkState(context) || able) {
			LogUtil.e("startTime : " + startC + "   " + startC.getTimeInMillis());
			LogUtil.e("stopTime : " + mcalendar + "   " + mcalendar.getTimeInMillis());
			dialog = MyDialog.showProgress(context);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject json = new JSONObject();
						JSONObject params = new JSONObject();
						// The request carries the same second-based bounds as the database query,
						// together with the account and member ids, under the action "get_fat".
						params.accumulate("startdatetime", startC.getTimeInMillis() / 1000 + "");
						params.accumulate("stopdatetime", mcalendar.getTimeInMillis() / 1000 + "");
						params.accumulate("accountid", MyApplication.accountid);
						params.accumulate("memberid", MyApplication.member.getMemberid());
						json.accumulate("action", "get_fat");
						json.accumulate("params", params);
						String reply = Tools.removeBOM(ServerHttp.http("http://server.example/", json));
						LogUtil.e("-----------------reply---------------" + reply);
						// The reply goes to the UI before the database writes start, so the curves
						// update without waiting for saveOrUpdateFatData. Any exception on this
						// thread is only printed.
						handler.obtainMessage(17, reply).sendToTarget();
						saveOrUpdateFatData(reply);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tv_history_date:
			showDatePopupWindow();
			break;
		case R.id.bt_history_left:
			// 左天数
			mcalendar.setTimeInMillis(mcalendar.getTimeInMillis() - 3600000L * 24); // 减一天
			loadData(true);
			break;
		case R.id.bt_history_right:
			// 右天数
			mcalendar.setTimeInMillis(mcalendar.getTimeInMillis() + 3600000L * 24); // 加一天
			loadData(true);
			break;
		case R.id.bt_health_whiteleft:
			// 向左滑动
			hsv_seedate.arrowScroll(View.FOCUS_LEFT);
			break;
		case R.id.bt_health_whiteright:
			// 向右滑动
			hsv_seedate.arrowScroll(View.FOCUS_RIGHT);
			break;
		case R.id.iv_healthshare:
			// The share dialog is laid out full width at the bottom of the screen with no padding.
			final Dialog sharedialog = new Dialog(context, R.style.no_title);
			View view = View.inflate(context, R.layout.share_dialog, null);
			Window window = sharedialog.getWindow();
			window.setWindowAnimations(R.style.main_menu_animstyle);
			window.setGravity(Gravity.BOTTOM);
			window.getDecorView().setPadding(0, 0, 0, 0);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
			final ImageView im_share_xinlang = (ImageView) view.findViewById(R.id.im_share_xinlang);
			final ImageView iv_share_confirm_xinlang = (ImageView) view.findViewById(R.id.iv_share_confirm_xinlang);
			ImageView im_share_weixin = (ImageView) view.findViewById(R.id.im_share_weixin);
			final ImageView iv_share_confirm_weixin = (ImageView) view.findViewById(R.id.iv_share_confirm_weixin);
			ImageView im_share_qzone = (ImageView) view.findViewById(R.id.im_share_qzone);
			final ImageView iv_share_confirm_qzone = (ImageView) view.findViewById(R.id.iv_share_confirm_qzone);
			ImageView im_share_twitter = (ImageView) view.findViewById(R.id.im_share_twitter);
			final ImageView iv_share_confirm_twitter = (ImageView) view.findViewById(R.id.iv_share_confirm_twitter);
			ImageView im_share_facebook = (ImageView) view.findViewById(R.id.im_share_facebook);
			final ImageView iv_share_confirm_facebook = (ImageView) view.findViewById(R.id.iv_share_confirm_facebook);
			Button bt_confirm_share = (Button) view.findViewById(R.id.bt_confirm_share);
			// Each opening starts with SinaWeibo selected and its check mark as the current one.
			share_confirm = iv_share_confirm_xinlang;
			shareIndex = 1;
			im_share_xinlang.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					share_confirm.setVisibility(View.GONE);
					shareIndex = 1;
					iv_share_confirm_xinlang.setVisibility(View.VISIBLE);
					share_confirm = iv_share_confirm_xinlang;
				}
			});
			im_share_weixin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					share_confirm.setVisibility(View.GONE);
					shareIndex = 2;
					iv_share_confirm_weixin.setVisibility(View.VISIBLE);
					share_confirm = iv_share_confirm_weixin;
				}
			});
			im_share_qzone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					share_confirm.setVisibility(View.GONE);
					shareIndex = 3;
					iv_share_confirm_qzone.setVisibility(View.VISIBLE);
					share_confirm = iv_share_confirm_qzone;
				}
			});
			im_share_twitter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					share_confirm.setVisibility(View.GONE);
					shareIndex = 5;
					iv_share_confirm_twitter.setVisibility(View.VISIBLE);
					share_confirm = iv_share_confirm_twitter;
				}
			});
			im_share_facebook.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					share_confirm.setVisibility(View.GONE);
					shareIndex = 4;
					iv_share_confirm_facebook.setVisibility(View.VISIBLE);
					share_confirm = iv_share_confirm_facebook;
				}
			});
			// Confirming closes the dialog, shows the background-share toast and starts
			// selectShare with the chosen index.
			bt_confirm_share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtil.e("分享标识 ： " + shareIndex);
					sharedialog.dismiss();
					MyToast.show(context, R.string.share_Backstage);
					selectShare(shareIndex);
				}
			});
			sharedialog.setContentView(view);
			sharedialog.show();
			break;
		case R.id.month_cancle:
			popupWindow.dismiss();
			break;
		case R.id.month_sure:
			popupWindow.dismiss();
			// DatePicker months count from 0, like Calendar, so the values can be passed straight
			// to set.
			mcalendar.set(mdatePicker.getYear(), mdatePicker.getMonth(), mdatePicker.getDayOfMonth());
			loadData(true);
			break;
		case R.id.tv_left_bar:
			// The back bar behaves like the back key: it leaves the history state, sets the exit
			// result code and finishes.
			MyApplication.inHistory = false;
			setResult(Constant.exitHistory_CODE);
			ScreenSwitch.finish(context);
			break;
		}
	}

	/**
	 * Captures all of sv_health as a bitmap, saves it to a file and passes the file path to the
	 * chosen platform. QZone also receives the bitmap. An unknown index shares nothing.
	 */
	protected void selectShare(int shareID) {
		Bitmap bmp = ScreenShotUtil.getBitmapByView(sv_health);
		String path = ScreenShotUtil.savePic(bmp);
		LogUtil.e(path);
		switch (shareID) {
		case 1:
			SinaWeibo(path);
			break;
		case 2:
			WeiXin(path);
			break;
		case 3:
			Qzone(path, bmp);
			break;
		case 4:
			Facebook(path);
			break;
		case 5:
			Twitter(path);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here: the result code is set and the activity finishes through
		// ScreenSwitch.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MyApplication.inHistory = false;
			setResult(Constant.exitHistory_CODE);
			ScreenSwitch.finish(context);
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * 新浪微博
	 */
	private void SinaWeibo(String path) {
		// Every share method uses SinaWeibo.ShareParams as the parameter object, with the share
		// text and image path, and registers this activity to receive the result.
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sp.setText(getResources().getString(R.string.share_text));
		sp.imagePath = path;// 确保SDcard下面存在此张图片
		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		weibo.setPlatformActionListener(this); // 设置分享事件回调
		weibo.share(sp);
	}

	private void WeiXin(String path) {
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sp.setText(getResources().getString(R.string.share_text));
		sp.imagePath = path;
		Platform Weix = ShareSDK.getPlatform(WechatMoments.NAME);
		Weix.setPlatformActionListener(this); // 设置分享事件回调
		Weix.share(sp); // 执行图文分享
	}

	private void Tenx(String path) {
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sp.setText(getResources().getString(R.string.share_text));
		sp.imagePath = path;// 确保SDcard下面存在此张图片
		Platform Tencent = ShareSDK.getPlatform(TencentWeibo.NAME);
		Tencent.setPlatformActionListener(this); // 设置分享事件回调
		Tencent.share(sp);
	}

	private void Qzone(String path, final Bitmap bmp) {
		// The file name is the last path segment. A worker thread uploads the image as base64,
		// ignoring any error, while the share goes ahead at once with a title link built from the
		// same name.
		final String photoName = path.substring(path.lastIndexOf("/") + 1);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String panbit = BitMapTools.bitmapToBase64(bmp);
				try {
					JSONObject json = new JSONObject();
					JSONObject params = new JSONObject();
					params.accumulate("filename", photoName);
					params.accumulate("avatar", panbit);
					json.accumulate("action", "qq_avatar");
					json.accumulate("params", params);
					ServerHttp.http("http://server.example/", json);
				} catch (Exception e) {
				}
			}
		}).start();
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sp.setTitle("FRK");
		sp.setTitleUrl("http://share.example/qqshare/" + photoName);
		LogUtil.e("http://share.example/qqshare/" + photoName);
		sp.setText(getResources().getString(R.string.share_text));
		sp.imagePath = path;// 确保SDcard下面存在此张图片
		Platform qzone = ShareSDK.getPlatform(QZone.NAME);
		qzone.setPlatformActionListener(this); // 设置分享事件回调
		qzone.share(sp);
	}

	/**
	 * Twitter
	 */
	private void Twitter(String path) {
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sp.setText(getResources().getString(R.string.share_text));
		sp.imagePath = path;// 确保SDcard下面存在此张图片
		Platform twitter = ShareSDK.getPlatform(Twitter.NAME);
		twitter.setPlatformActionListener(this); // 设置分享事件回调
		twitter.share(sp);
	}

	/**
	 * Facebook
	 */
	private void Facebook(String path) {
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sp.setText(getResources().getString(R.string.share_text));
		sp.imagePath = path;// 确保SDcard下面存在此张图片
		Platform facebook = ShareSDK.getPlatform(Facebook.NAME);
		facebook.setPlatformActionListener(this); // 设置分享事件回调
		facebook.share(sp);
	}

	/**
	 * 起始时间选择
	 */
	private void showDatePopupWindow() {
		// A new popup is built for each opening. A background drawable is set so that touching
		// outside dismisses it, the picker cannot go past today, and it starts on mcalendar. Its
		// buttons route to the month_sure and month_cancle cases in onClick.
		View contentView = LayoutInflater.from(this).inflate(R.layout.month_popupwindow, null);
		popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		// 使其聚集
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		month_sure = (TextView) contentView.findViewById(R.id.month_sure);
		month_sure.setOnClickListener(this);
		month_cancle = (TextView) contentView.findViewById(R.id.month_cancle);
		month_cancle.setOnClickListener(this);
		mdatePicker = (DatePicker) contentView.findViewById(R.id.datePicker);
		mdatePicker.setMaxDate(System.currentTimeMillis());
		mdatePicker.init(mcalendar.get(Calendar.YEAR), mcalendar.get(Calendar.MONTH), mcalendar
				.get(Calendar.DAY_OF_MONTH), null);
		popupWindow.showAtLocation(tv_title_bar, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps each radio button to its pager page, in the same order in which setView fills
		// fraglist.
		switch (checkedId) {
		case R.id.rb_all:
			vp_noscroll.setCurrentItem(0);
			break;
		case R.id.rb_weight:
			vp_noscroll.setCurrentItem(1);
			break;
		case R.id.rb_bmi:
			vp_noscroll.setCurrentItem(2);
			break;
		case R.id.rb_fat:
			vp_noscroll.setCurrentItem(3);
			break;
		case R.id.rb_water:
			vp_noscroll.setCurrentItem(4);
			break;
		case R.id.rb_muscle:
			vp_noscroll.setCurrentItem(5);
			break;
		case R.id.rb_bone:
			vp_noscroll.setCurrentItem(6);
			break;
		case R.id.rb_viscera_fat:
			vp_noscroll.setCurrentItem(7);
			break;
		case R.id.rb_basal_metabolism:
			vp_noscroll.setCurrentItem(8);
			break;
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> arg2) {
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		// handleMessage has no branch for arg1 1, so a completed share shows nothing.
		msg.arg1 = 1;
		msg.arg2 = action;
		LogUtil.e(platform.getClass().getSimpleName());
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();

		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 2;
		msg.arg2 = action;
		// On error, obj is the Throwable itself, so that handleMessage can pick a message from its
		// class name.
		msg.obj = t;
		UIHandler.sendMessage(msg, this);
	}

	private static final int MSG_ACTION_CCALLBACK = 2;
	private static final int MSG_CANCEL_NOTIFY = 3;
	private static final int MSG_TOAST = 1;

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_TOAST: {
			String text = String.valueOf(msg.obj);
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
			break;
		case MSG_ACTION_CCALLBACK: {
			switch (msg.arg1) {
			case 2: { // 失败
				// The error's class simple name is compared against known client-missing names to
				// choose the text. Anything else shows the generic share-failed text.
				String expName = msg.obj.getClass().getSimpleName();
				if ("WechatClientNotExistException".equals(expName)
						|| "WechatTimelineNotSupportedException".equals(expName)) {
					showNotification(2000, getString(R.string.ssdk_wechat_client_inavailable));
				} else if ("GooglePlusClientNotExistException".equals(expName)) {
					showNotification(2000, getString(R.string.ssdk_google_plus_client_inavailable));
				} else if ("QQClientNotExistException".equals(expName)) {
					showNotification(2000, getString(R.string.ssdk_qq_client_inavailable));
				} else {
					showNotification(2000, getString(R.string.share_failed));
				}
			}
				break;
			case 3: { // 取消
				showNotification(2000, getString(R.string.share_canceled));
			}
				break;
			}
		}
			break;
		case MSG_CANCEL_NOTIFY: {
			// This is the delayed removal scheduled by showNotification; arg1 carries the
			// notification id.
			NotificationManager nm = (NotificationManager) msg.obj;
			if (nm != null) {
				nm.cancel(msg.arg1);
			}
		}
			break;
		}
		return false;
	}

	/**
	 * Cancels any earlier notification with the same fixed id, so only one is ever shown, then
	 * posts an auto-cancel notification. When cancelTime is positive (2000 ms from every caller),
	 * a MSG_CANCEL_NOTIFY is scheduled to remove it. Any exception is printed and ignored.
	 */
	private void showNotification(long cancelTime, String text) {
		try {
			Context app = getApplicationContext();
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			final int id = 165191050;
			nm.cancel(id);
			long when = System.currentTimeMillis();
			Notification notification = new Notification(R.drawable.ic_launcher, text, when);
			PendingIntent pi = PendingIntent.getActivity(app, 0, new Intent(), 0);
			notification.contentIntent = pi;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			nm.notify(id, notification);
			if (cancelTime > 0) {
				Message msg = new Message();
				msg.what = MSG_CANCEL_NOTIFY;
				msg.obj = nm;
				msg.arg1 = id;
				UIHandler.sendMessageDelayed(msg, cancelTime, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
