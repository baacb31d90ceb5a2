/*
 * Runs the home screen of a body-composition scale. It binds BluetoothService, listens for its
 * ble.* broadcasts, shows each reading in kg or lb, uploads stable readings to the server, and
 * parks failed uploads in a local table so they can be resent later. The logged-in account's
 * members are held in member_list, with a parallel bitmap_list of avatars shown in the right
 * sliding menu; defaultMemIndex and MyApplication.member mark the member being measured. Network
 * calls run on plain threads that post a message code to handler, which then updates the database
 * and views on the main thread. Sharing captures the scroll view as an image and passes it to
 * ShareSDK, whose callbacks return through handleMessage.
 */
package com.fs.fsfat.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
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
import com.fs.fsfat.application.MyApplication;
import com.fs.fsfat.db.DBManager;
import com.fs.fsfat.db.FatData;
import com.fs.fsfat.service.BluetoothService;
import com.fs.fsfat.slidingMenu.SlidingMenu;
import com.fs.fsfat.update.UpdateChecker;
import com.fs.fsfat.util.BitMapTools;
import com.fs.fsfat.util.MyDialog;
import com.fs.fsfat.util.MyToast;
import com.fs.fsfat.util.ScreenShotUtil;
import com.fs.fsfat.util.ScreenSwitch;
import com.fs.fsfat.util.ServerHttp;
import com.fs.fsfat.view.CircularImage;
import com.google.gson.Gson;
import com.mob.tools.utils.UIHandler;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

import solrorix.com.ble.blelibrary.Config;
import solrorix.com.ble.blelibrary.TimeUntil;
import solrorix.com.ble.blelibrary.Tools;
import solrorix.com.ble.blelibrary.UtilSharedPreference;
import solrorix.com.ble.blelibrary.config.ClientManager;
import solrorix.com.ble.blelibrary.config.Constant;
import solrorix.com.ble.blelibrary.config.Fatdata_JavaBean;
import solrorix.com.ble.blelibrary.config.Member_JavaBean;

/**
 * The activity is its own click listener for every view in the home layout and both menus, its own
 * ShareSDK action listener, and its own Handler.Callback, which UIHandler uses to bring share
 * results back to the main thread.
 */
public class Home_Activity extends Activity implements OnClickListener,PlatformActionListener,Handler.Callback{
private SlidingMenu menu;
private TextView tv_left_bar,tv_title_bar,tv_right_bar;
private Button bt_exit,bt_delete_member;
private ImageView iv_small_set,iv_share,iv_set_up,share_confirm;
private CircularImage civ_photo_home;
/**
 * Always equal to this once onCreate has run; it is used wherever a Context or OnClickListener is
 * needed.
 */
private Home_Activity context;
private TextView tv_weight_value,tv_bone_value,tv_water_value,tv_muscle_value,tv_fat_value,tv_visceral_value,
tv_bmi_value,tv_basal_value,tv_health_analysis,tv_historical_records,tv_about_us,tv_change_pwd,tv_switch;
private TextView tv_userName_home,tv_devStute_home;
/**
 * Last stable weight and bone mass in kg; 0 means no reading yet, which the unit switch and
 * exitLogin rely on to show "-".
 */
private float weightValue,boneValue;
/**
 * Set to true by the first live weight after a connection, so the other fields are blanked only
 * once; only ble.notifyChange sets it back to false.
 */
private boolean isReset = false; 		//显示数值是否已重置
private TextView tv_add_member;
private EditText et_pwd_changedialog,et_newpwd_changedialog,et_confirmpwd_changedialog;
private Dialog changedialog,dialog;
private Button bt_complete_changedialog;
private ScrollView sv_home;
/**
 * Time in ms of the last back press, used by onKeyDown for the double-press exit check.
 */
private long time = 0L;
/**
 * Must stay a valid index into both member_list and bitmap_list; refreshMember, addMember, the
 * delete callback and list taps all keep it in step.
 */
private int defaultMemIndex = 0; //默认成员在集合中的位置
private ListView lv_userlist;
private User_Adapter adapter; //成员适配器
/**
 * member_list and bitmap_list are parallel: entry i of bitmap_list is the avatar of member i, or
 * null when that member has no avatar, so every add, set, remove or clear must hit both lists.
 */
private List<Member_JavaBean.Member> member_list;
private List<Bitmap> bitmap_list;					//成员头像集合
private DBManager dbManager;						 //本地数据库
private Member_JavaBean.Member delMember;			 //要删除的成员
/**
 * When true, a tap on a list row deletes that member instead of selecting it, and the adapter
 * shows the delete icon on every row.
 */
private boolean delMember_Sign = false;				 //是否是删除某一个用户
private int delIndex;							   //要删除的成员索引	
/**
 * 1 SinaWeibo, 2 WechatMoments, 3 QZone, 4 Facebook, 5 Twitter; the dialog listeners set these
 * values and selectShare switches on them.
 */
private int shareIndex = 1;							   //分享标识
private int REQUEST_ENABLE_BT = 1;
/**
 * Records whether bindService succeeded, so onDestroy unbinds only a connection that exists.
 */
private boolean hasBind = false;
/**
 * Shared by the member-list, delete and change-password requests; each worker thread writes its
 * cleaned reply here just before posting its message code, and the handler reads it back.
 */
private String MemberREcode = "";					   //返回结果
private	List<String> list_devices = new ArrayList<>();
	/**
	 * Runs on the main thread. 17 comes from initMember, 34 from the delete request, 68 from the
	 * password change and 0x55 from postServer.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			// A reply equal to "Exception" is treated as a failed request and only closes the
			// progress dialog; otherwise, an error code of "0" from Tools.getErrorCode counts as
			// success.
			case 17:   //显示成员列表
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (!MemberREcode.equals("Exception")) {
					if (Tools.getErrorCode(MemberREcode).equals("0")) {
						Gson gson = new Gson();
						Member_JavaBean JavaBean = gson.fromJson(MemberREcode, Member_JavaBean.class);
						List<Member_JavaBean.Member> member = JavaBean.getParams();

						// Upserts every server member into the local table so that setView can
						// show them offline on the next start, and registers each one through
						// oneNetDevice.
						for (Member_JavaBean.Member mem : member) {
							if (dbManager.queryIsMember(mem.getMemberid())) {
								dbManager.updateMember(mem);
							}else{
								dbManager.addMember(mem,""+MyApplication.accountid);
							}
							oneNetDevice(mem);
						}

						refreshMember(member);
					} else {
						MyToast.show(context, R.string.else_err);
					}

				}

				break;
			// delMember and delIndex were set by the list tap that started the request, so the
			// local rows are removed only after the server confirms the delete.
			case 34: // 删除成员的回调

				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (MemberREcode.equals("Exception")) {
					MyToast.show(context, R.string.no_network);
				} else {
					if (Tools.getErrorCode(MemberREcode).equals("0")) {
						MyToast.show(context, R.string.operation_successful);
						dbManager.deleteMember(delMember.getMemberid());
						dbManager.deleteDataById(delMember.getMemberid());
						 // This is a reference comparison, so the branch runs only when the
						 // deleted object is the same instance held in MyApplication.member.
						 if(delMember == MyApplication.member){
							 member_list.remove(delIndex);
							 bitmap_list.remove(delIndex);
							 adapter.notifyDataSetChanged();
							 // The first remaining member becomes current; with no members left,
							 // the header falls back to the no-member text and a blank avatar.
							 if(member_list.size() > 0){
								  Member_JavaBean.Member mem = member_list.get(0);
								  tv_userName_home.setText(getBirthStr(mem));
								  civ_photo_home.setImageBitmap(bitmap_list.get(0));
								  MyApplication.member = mem;
								  defaultMemIndex = 0;
							 }else{
								 LogUtil.i("------当前最后一个成员已被删除---------");
								 MyApplication.member = null;
								  tv_userName_home.setText(R.string.no_member);
								  civ_photo_home.setImageBitmap(null);
							 }
							 changeTextViewValue("-","--","-","-","-","-","--","-");
						 }else{
							 member_list.remove(delIndex);
							 bitmap_list.remove(delIndex);
							 // Removing a row above the current member shifts it up by one: with
							 // defaultMemIndex 3 and delIndex 1, the current member moves to index
							 // 2.
							 if(delIndex < defaultMemIndex)
								 defaultMemIndex--;
							 adapter.notifyDataSetChanged();
						 }

					} else {
						MyToast.show(context, R.string.else_err);
					}
				}

				break;

			case 68: // 修改密码

				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (MemberREcode.equals("Exception")) {
					MyToast.show(context, R.string.no_network);
				} else {
					// Only success closes the change-password dialog; "-3" reports a wrong old
					// password and any other code shows a general error, leaving the dialog open
					// for another try.
					if (Tools.getErrorCode(MemberREcode).equals("0")) {
						changedialog.dismiss();
						MyToast.show(context, R.string.operation_successful);
					} else if (Tools.getErrorCode(MemberREcode).equals("-3")) {
						MyToast.show(context, R.string.oldpwd_error);
					} else {
						MyToast.show(context, R.string.else_err);
					}
				}

				break;
			// Result of one postServer call; msg.obj is the uploaded Fat, arg1 is the account id,
			// and the bundle carries the member id and the server reply.
			case 0x55:
				Fatdata_JavaBean.Fat fat =(Fatdata_JavaBean.Fat) msg.obj;
				String reply = msg.getData().getString("reply");   // this post's own reply
				FatData fatdata = new FatData(msg.arg1, msg.getData().getString("memberid"),
						fat.getDatetime(),fat.getWater(), fat.getBmi(), fat.getWeight(),
						fat.getFat(), fat.getMuscle(), fat.getBone(), fat.getHeat(),
						fat.getAge(), fat.getViscus(), fat.getId(), fat.getHeight(),
						fat.getResister());

				String datetime = fat.getDatetime();			
				// On success the row is rewritten by its datetime: any earlier copy is deleted,
				// the new one is added, and its pending copy in the local table is removed, so a
				// resend from confirmData stops being pending.
				if (Tools.getErrorCode(reply).equals("0")) {
					oneNetDataPoint(fat);
					dbManager.deleteData(datetime);
					dbManager.add(fatdata);
					dbManager.deleteDataLocal(datetime);	
					String dataid = "";
						try {
							JSONObject json = new JSONObject(reply);
							JSONObject param = json.getJSONObject("params");
							dataid = param.getString("id");
						} catch (JSONException e) {
							e.printStackTrace();
							LogUtil.i("------------------JSON Exception ； ");
						}
					LogUtil.i("--------------提交的ID号 ： "+dataid);
					// The server id from params.id is copied into the history entry with the same
					// datetime, or the Fat is appended when no entry matches; a JSON failure
					// leaves dataid empty and skips this step.
					if (!dataid.equals("") && MyApplication.member != null) {
						fat.setId(dataid);
						ArrayList<Fatdata_JavaBean.Fat> list = MyApplication.historyMap.get(fatdata.memberid);
						if (list == null)
							list = new ArrayList<>();
						boolean contain_sign = false;
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).getDatetime().equals(fat.getDatetime())) {
								contain_sign = true;
								list.get(i).setId(dataid);
							}
						}
						if (!contain_sign)
							list.add(fat);
						MyApplication.historyMap.put(fatdata.memberid, list);
					}
				} else {
					LogUtil.i("-----提交失败，添加到本地数据库-------");
					// A failed upload is stored both in the pending table and in the main table,
					// but only if no pending row has this datetime yet, so repeated failed resends
					// do not duplicate it.
					if (!dbManager.queryIsLocalFatDataByTime(datetime)) {
						LogUtil.i("----开始添加到本地数据库datetime=="+datetime);
							dbManager.addLocal(fatdata);
							dbManager.add(fatdata);
							List<FatData> list = dbManager.query();
							LogUtil.i("-----list.size==="+list.size());
						
					}					
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Publishes the bound service through MyApplication.bleService; every later call in this class
	 * checks that field for null first, because onServiceDisconnected clears it.
	 */
	private ServiceConnection con = new ServiceConnection() {			
		@Override
		public void onServiceDisconnected(ComponentName name) {
			MyApplication.bleService = null;
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			MyApplication.bleService = ((BluetoothService.BLEBinder)service).getService();
			if(!MyApplication.bleService.initialize())
				LogUtil.d("----初始化失败---");
			else
				LogUtil.d("-----初始化成功---");			
		}
	};
	/**
	 * Dispatches the BLE and network broadcasts registered through Config.getFilter.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		@SuppressLint("NewApi")
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.d("action==="+action);
			// A non-empty saved userName is used below as the test for a logged-in account before
			// a reading is saved.
			String str = UtilSharedPreference.getStringValue(context, "userName", "");
			if (action.equals("ble.notifyChange")) { //自动连接成功
				isReset = false;
				tv_devStute_home.setText(R.string.device_connect);
				Drawable left = context.getResources().getDrawable(R.drawable.bluetooth);
				tv_devStute_home.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
				// Waits 100 ms after the connect broadcast before sendPersonalData writes the
				// member's parameters to the scale.
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				sendPersonalData();				 //发送用户信息
				LogUtil.d("-----这里发送数据-----");
			} else if (action.equals("ble.disconnect")) {
				 disconnectUIchange(context);
			} else if (action.equals("ble.connecting")) {
				 tv_devStute_home.setText(R.string.device_connecting);
				 Drawable left = context.getResources().getDrawable(R.drawable.bluetooth_dis);
				 tv_devStute_home.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
				
			}else if(action.equals("ble.err.value")){
				MyToast.showcenter(context, R.string.test_err);			
			} else if (action.equals("ble.tizhong.value")) { // 连接成功后为稳定的体重数据
				LogUtil.e("---------稳定数据--------");
					// Any missing extra reads as 0.
					weightValue = intent.getFloatExtra("weight", 0);
					float bmi = intent.getFloatExtra("bmi", 0);
					float fat = intent.getFloatExtra("fat", 0);
					float humidity = intent.getFloatExtra("humidity", 0);// 水分
					float muscle = intent.getFloatExtra("muscle", 0);
					boneValue = intent.getFloatExtra("bone", 0);
					float visceral = intent.getFloatExtra("visceral", 0);
					// Math.rint rounds half to even, so a basal rate of 1500.5 becomes 1500 and
					// 1501.5 becomes 1502.
					int basal = (int) Math.rint(intent.getFloatExtra("basal", 0));
					int height=intent.getIntExtra("height", 0);
					float resister=intent.getFloatExtra("resister", 0);
					// Water is taken out of muscle when muscle is larger, and the result is
					// rounded to two decimals: muscle 75.456 with water 55.2 gives 20.256, then
					// round(2025.6) = 2026, which is 20.26.
					if(muscle > humidity)
						muscle = (muscle - humidity);
					muscle = (float) (Math.round(muscle * 100)) / 100;
					
					LogUtil.e("----体重:"+weightValue+"--height--"+height+"  脂肪:"+fat+"  水分:"+humidity+
							"  骨量 :"+boneValue+"  肌肉 :"+muscle+"  基础代谢:"+basal+"  BMI:"+bmi+"  内脏脂肪:"+visceral+"--resister-"+resister);

					changeTextViewValue(""+weightValue,""+bmi,""+fat,""+humidity,
							""+muscle,""+boneValue,""+visceral,""+basal);				

				if(MyApplication.member != null &&  !str.equals("")){ // 保存到数据库和服务器	
					
					// Cutting the last three digits of the millisecond clock leaves whole seconds:
					// "1234567890123" becomes "1234567890".
					String timelong = System.currentTimeMillis()+"";
					String datatime = timelong.substring(0, timelong.length() - 3);
					// Birth is stored in seconds, so three zeros are appended before TimeUntil
					// converts it, the reverse of the trimming above.
					Map<String, Integer> map = TimeUntil.getOlde(TimeUntil.getStrTime2(MyApplication.member.getBirth()+"000"));
					String age = String.valueOf(map.get("year")) + "";	
				
					MyApplication.fatbean = new Fatdata_JavaBean().new Fat("" + bmi, "" + boneValue, 
							""+datatime, "" + fat ,
							"" + basal, "", ""+muscle, 
							""+visceral, ""+humidity, ""+weightValue,age,""+height,resister + "");

						// While the history screen is open, the reading is neither added to
						// historyMap nor uploaded; the ble.homefat.data broadcast below is still
						// sent.
						if(!MyApplication.inHistory){
						ArrayList<Fatdata_JavaBean.Fat> list = MyApplication.historyMap.get(MyApplication.member.getMemberid());
						if(list == null)
							list = new ArrayList<>();
						list.add(MyApplication.fatbean);
						MyApplication.historyMap.put(MyApplication.member.getMemberid(), list);
						LogUtil.d("---------广播提交---------");
						postServer(MyApplication.accountid,MyApplication.member.getMemberid(),MyApplication.fatbean);
						}
						Intent intent2 = new Intent("ble.homefat.data");
						LogUtil.d("------------------" + MyApplication.fatbean.toString());
						sendBroadcast(intent2);// 广播通知新的测量数据
				}
			} else if (action.equals("ble.change.value")) { // 体重改变的

					float weight = intent.getFloatExtra("changewei", 0);
					LogUtil.e("******weight********"+weight);
					// The first live weight of a connection blanks the stale results of the last
					// stable reading.
					if(!isReset){//清除不必要的值
						changeTextViewValue("-","--","-","-","-","-","--","-");
						isReset = true;
					}			
					// Tools.getSwith true means pounds; 2.2046 converts kg to lb, so 70 kg shows
					// as "154.3lb".
					if(!Tools.getSwith(context))
					tv_weight_value.setText(weight + "kg");
					else
					tv_weight_value.setText(String.format(Locale.US, "%.1f", 2.2046 * weight) + "lb");
			}else if(action.equals("ble.third.type.value")){
				weightValue = intent.getFloatExtra("third_weight", 0);	
				if(!Tools.getSwith(context))
				tv_weight_value.setText(weightValue + "kg");
				else
				tv_weight_value.setText(String.format(Locale.US, "%.1f", 2.2046 * weightValue) + "lb");					
				}else if(action.equals("android.net.conn.CONNECTIVITY_CHANGE")){				
						LogUtil.e("----网络状态改变----");
				          confirmData();
				        } 
		}
	};
	//修改成员后刷新列表和首页
	public void editMember(Member_JavaBean.Member member) {
		member_list.set(defaultMemIndex, member);
		if (!member.getAvatar().equals("")) {
			Bitmap bm = BitMapTools.convertBytesToBimap(context, BitMapTools.hexStringToBytes((member.getAvatar())));
			bitmap_list.set(defaultMemIndex, bm);
		} else {
			bitmap_list.set(defaultMemIndex, null);
		}
		adapter.notifyDataSetChanged();
		tv_userName_home.setText(getBirthStr(member));
		civ_photo_home.setImageBitmap(bitmap_list.get(defaultMemIndex));

	}

	//添加成员后刷新列表和首页
	public void addMember(Member_JavaBean.Member member) {
		member_list.add(member);
		if (!member.getAvatar().equals("")) {
			Bitmap bm = BitMapTools.convertBytesToBimap(context, BitMapTools.hexStringToBytes((member.getAvatar())));
			bitmap_list.add(bm);
		} else {
			bitmap_list.add(null);
		}
		adapter.notifyDataSetChanged();
		defaultMemIndex = member_list.size() - 1;
		tv_userName_home.setText(getBirthStr(member));			
		civ_photo_home.setImageBitmap(bitmap_list.get(defaultMemIndex));

	}

	/**
	 * Rebuilds both lists from the given members. The previous defaultMemIndex is kept when it is
	 * still in range; otherwise the first member is chosen: index 4 with 3 members becomes 0. An
	 * empty list leaves MyApplication.member unchanged and shows the no-member text.
	 */
	private void refreshMember(List<Member_JavaBean.Member> member) {
		member_list.clear();
		bitmap_list.clear();
		if (member.size() > 0) {
			member_list.addAll(member);
			for (Member_JavaBean.Member m : member) {
				if (!m.getAvatar().equals("")) {
					Bitmap bm = BitMapTools.convertBytesToBimap(context, BitMapTools.hexStringToBytes((m.getAvatar())));
					bitmap_list.add(bm);
				} else {
					bitmap_list.add(null);
				}
			}
			if(member_list.size() <= defaultMemIndex){
				defaultMemIndex = 0;
			}

			if(member_list.size() > 0){//有索引时

				Member_JavaBean.Member mem = member_list.get(defaultMemIndex);
				LogUtil.i("----mem=="+mem+",index==="+defaultMemIndex+",birth==="+mem.getBirth());
				tv_userName_home.setText(getBirthStr(mem));
				civ_photo_home.setImageBitmap(bitmap_list.get(defaultMemIndex));
				MyApplication.member = mem;
			}
		} else {
			tv_userName_home.setText(R.string.no_member);
		}
		adapter.notifyDataSetChanged();
		changeTextViewValue("-","--","-","-","-","-","--","-");
	}
	/**
	 * Order matters: dbManager must exist before setView, which reads members from it, and
	 * setTopView must run before setView, which hides tv_left_bar.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		// A locale change ends the whole app through LocaleChangeReceiver; it is unregistered in
		// onDestroy.
		localeChangeReceiver = new LocaleChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_LOCALE_CHANGED);
		registerReceiver(localeChangeReceiver, filter);
		context = this;
		//申请位置信息权限
		Acp.getInstance(this).request(new AcpOptions.Builder()
						.setRationalMessage(getString(R.string.the_function_grant))
						.setRationalBtn(getString(R.string.iKnown))
						.setDeniedCloseBtn(getString(R.string.close))
						.setDeniedMessage(getString(R.string.the_authority_no))
						.setDeniedSettingBtn(getString(R.string.setAuthority))
						.setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
								Manifest.permission.ACCESS_FINE_LOCATION)
						.build(), new AcpListener() {
					@Override
					public void onGranted() {
						// Runs only after both location permissions are granted; it reloads the
						// saved user name and account id into MyApplication.
						MyApplication.userName = UtilSharedPreference.getStringValue(Home_Activity.this, "userName", "");
						MyApplication.accountid = UtilSharedPreference.getIntValue(Home_Activity.this, "accountId", 0);
						LogUtil.e(MyApplication.userName + "  "+MyApplication.accountid);
						LogUtil.e("----------onGranted------------");
					}

					@Override
					public void onDenied(List<String> permissions) {
						LogUtil.e("----------onDenied-------");
						MyToast.show(context,R.string.noGrant);
					}
				});

		UpdateChecker.checkForDialog(this);// 升级检测与更新
		dbManager = new DBManager(context);
		ShareSDK.initSDK(context);		
		// setMenu attaches the left and right menu layouts to the activity before the views are
		// looked up.
		setMenu();
		setTopView();
		setView();
		boolean isSupportedBle = isSupportedBLE();
		LogUtil.e("----isSupportedBle----"+isSupportedBle);
		// The BLE receiver is registered last, after every view it touches has been found.
		registerReceiver(mReceiver, Config.getFilter()); // 注册广播
	}

	private void checkPermission(){
		PackageManager pm = getPackageManager();
		boolean permission0 = (PackageManager.PERMISSION_GRANTED ==
				pm.checkPermission("android.permission.ACCESS_COARSE_LOCATION", "com.fs.fsfat"));
		boolean permission1 = (PackageManager.PERMISSION_GRANTED ==
				pm.checkPermission("android.permission.ACCESS_FINE_LOCATION", "com.fs.fsfat"));
		if (permission0 && permission1) {
			Log.e("checkPermission", "有这个权限");
		} else {
			Log.e("checkPermission", "木有这个权限");
		}
	}

	/**
	 * Runs ServerHttp.oneNetPostDe for one member on its own thread; a JSONException is only
	 * printed.
	 */
	private void oneNetDevice(final Member_JavaBean.Member member){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ServerHttp.oneNetPostDe(Home_Activity.this,member);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Runs ServerHttp.oneNetPostData for one uploaded reading on its own thread, after the server
	 * accepted it.
	 */
	private void oneNetDataPoint(final Fatdata_JavaBean.Fat fat){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ServerHttp.oneNetPostData(Home_Activity.this,fat);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	protected void onResume() {
		// With Bluetooth off, the system enable dialog is shown and onActivityResult handles a
		// refusal; otherwise the service is bound and scanning starts 300 ms later, but only if
		// onServiceConnected has set bleService by then.
		super.onResume();
		LogUtil.i("-----onResume-------");
		if (!ClientManager.getClient().isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE); //提示打开蓝牙
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		} else {
			hasBind = bindService(new Intent(context, BluetoothService.class), con, Context.BIND_AUTO_CREATE);
			LogUtil.i("启动服务 : "+hasBind);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(MyApplication.bleService != null){
					  MyApplication.bleService.startTimer();
					  LogUtil.i("-----开始扫描----");
					}
				}
			}, 300);

		}
	}
	/**
	 *
	 * 功能描述：判断是否支持蓝牙低功耗
	 */
	private boolean isSupportedBLE() {
		// A missing BLE feature only shows a toast; onCreate logs the result and carries on.
		final boolean isSupportedBLE;
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			isSupportedBLE = false;
			MyToast.show(context,getString(R.string.supportBle));
		} else {
			isSupportedBLE = true;
		}
		return isSupportedBLE;
	}
	// 处理蓝牙开关结果和其他界面的返回结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are told apart by resultCode, except for the Bluetooth enable request; a refused
		// enable shows the no-Bluetooth dialog and skips the member handling.
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.i(requestCode+"   "+resultCode+"  "+data);
		if(requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED){
			LogUtil.i("-------onActivityResult-------");
			MyDialog.showDialog_State(context,getString(R.string.noBle));
		}else{
		// The add screen leaves the new member in MyApplication.member; it is shown as current and
		// saved to the local table under the account.
		if(resultCode == Constant.ADDMEMBER_CODE){//添加成员回调 
			LogUtil.i("---------添加用户回调---------");
			menu.toggle();
			addMember(MyApplication.member);
			dbManager.addMember(MyApplication.member, ""+MyApplication.accountid);
		}
		if(resultCode == Constant.CHANGEMEMBER_CODE){
			LogUtil.i("--------修改用户回调--------");
			editMember(MyApplication.member);
			dbManager.updateMember(MyApplication.member);
		}else if(resultCode == Constant.ChangeLogin_CODE){ //点击成员登录回调
			LogUtil.i("--------切换用户登录或登录回调--------");
			tv_left_bar.setVisibility(View.GONE);
			tv_userName_home.setText("");
			initMember(true);
		}else if(resultCode == Constant.ExitLogin_CODE){ //退出回调
			LogUtil.i("---------退出登录回调------------------");
			member_list.clear();
			bitmap_list.clear();
			adapter.notifyDataSetChanged();
			tv_userName_home.setText(R.string.please_login);
			civ_photo_home.setImageBitmap(null);
		}else if(resultCode == Constant.exitHistory_CODE){
			LogUtil.i("---------------退出历史记录界面");
			confirmData();
		}
		}
	}

	private void initiativeDisconnect(final Context context){
		handler.postDelayed(new Runnable() {				
			@Override
			public void run() {
				if(MyApplication.connected){
					LogUtil.d("------------6666666666666----------5秒未断开-----手动断开-------");
					if(MyApplication.bleService != null){
						MyApplication.bleService.disconnect();
						disconnectUIchange(context);
						MyApplication.bleService.startTimer();
					}

				}
			}
		}, 3000);
	}
	//蓝牙断开后UI改变
	private void disconnectUIchange(Context context){
		// Shows the disconnected text and icon; it does not touch the readings.
		tv_devStute_home.setText(R.string.device_disconnect);
		Drawable left = context.getResources().getDrawable(R.drawable.bluetooth_dis);
		tv_devStute_home.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
	}
	//改变体重数据的值
	private void changeTextViewValue(String weight,String bmi,String fat,String humidity,String muscle,
			String bone,String visceral,String basal){
		 // "-" is the placeholder for each value, and "--" is passed for BMI and visceral fat;
		 // weight and bone must otherwise parse as floats because pound mode converts them.
		 LogUtil.e("***weight**"+weight+"***bmi**"+bmi+"***fat**"+fat+"***humidity**"+humidity+
		 "***muscle**"+muscle+"***bone**"+bone+"***visceral**"+visceral+"***basal"+basal);
		 // Only weight and bone change with the unit; the other fields get fixed suffixes.
		 if(!Tools.getSwith(context)){
			 if(weight.equals("-"))
				 tv_weight_value.setText("-" + "kg");
			 else
				 tv_weight_value.setText(weight + "kg");
			 if(bone.equals("-"))
				 tv_bone_value.setText("-" + "kg");
			 else
				 tv_bone_value.setText(bone + "kg");
		 }else{
			 if(weight.equals("-"))
				 tv_weight_value.setText("-" + "lb");
			 else
				 tv_weight_value.setText(String.format(Locale.US, "%.1f", 2.2046 * Float.parseFloat(weight)) + "lb");
			 if(bone.equals("-"))
				 tv_bone_value.setText("-" + "lb");
			 else
				 tv_bone_value.setText(String.format(Locale.US, "%.1f", 2.2046 * Float.parseFloat(bone)) + "lb");
		 }

		tv_water_value.setText(humidity + "%");
		tv_muscle_value.setText(muscle + "%");
		tv_fat_value.setText(fat + "%");
        tv_visceral_value.setText("" + visceral);
		tv_bmi_value.setText("" + bmi);
		tv_basal_value.setText(basal + "kcal");
	}
	//发送人体数据参数
	private void sendPersonalData(){
		// Sends nothing unless a member is selected, the scale is connected, the service is bound
		// and MyApplication.isThird is false.
		if(MyApplication.member != null && MyApplication.connected && MyApplication.bleService != null && !MyApplication.isThird ){

			int level = Integer.parseInt(MyApplication.member.getLevel());
			int usersex = Integer.parseInt(MyApplication.member.getGender());
			//  脂肪称协议 0 为男， 1为女；和平台相反
			if(usersex == 0){
				// Values other than 0 and 1 are sent as they are.
				usersex = 1;
			}else if(usersex == 1){
				usersex = 0;
			}

			int userId = Integer.parseInt(MyApplication.member.getMemberid());// 用户编号，只发送低 8 位
			int userAge =  TimeUntil.getNowage(TimeUntil.getStrTime2(MyApplication.member.getBirth()+"000"));
			int userHigh =(int) Float.parseFloat(MyApplication.member.getHeight());

			LogUtil.w("-----发送人体参数 ： ++++ 运动员级别："+level+  " 性别："+usersex
					+" 用户编号："+userId+" 年龄："+userAge+"  身高："+userHigh);

			byte zijie1 = (byte)(0xD2);
			// Each value is cut to one byte: member id 300 is sent as 44, and height 175 is sent
			// as the bit pattern 0xAF.
			byte zijie2 = (byte)(level + 1);
			byte zijie3 =  (byte)usersex;
			byte zijie4 =  (byte)userId;
			byte zijie5 =(byte) userAge;
			byte zijie6 =(byte)userHigh;
			byte zijie7 = 0;
			byte zijie8 = 0;
			byte zijie9 = 0;
			byte zijie10 = 0;
			byte zijie11 = 0;
			// 校验字节：各参数字节异或
			byte v= (byte)(zijie2 ^ zijie1 ^zijie3 ^zijie4 ^zijie5 ^zijie6);
			byte[] sum = new byte[]{0x02,zijie1,zijie2,zijie3,zijie4,zijie5,zijie6,
								zijie7,zijie8,zijie9,zijie10,zijie11,v,(byte)(0xaa)};

			LogUtil.w("发送人体参数指令 ： ++++ "+Tools.bytesToHexString(sum));
			// The flag is cleared before sending, and the check below resends the packet when it
			// is still false 300 ms later.
			MyApplication.codeData = false;
			MyApplication.bleService.sendLight(sum);

			// The resend calls this method again from the worker thread, so the loop continues
			// until MyApplication.codeData becomes true or the connection drops.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					LogUtil.w("-------------判断人体参数有木有丢包---------");
					if(!MyApplication.codeData && MyApplication.connected){
						LogUtil.w("-----------人体参数发送--丢包---------重发----");
						sendPersonalData();
					}
				}
			}).start();

		}
	}

	/**
	 * Builds the change-password dialog, finds the home and menu views, sets up the member list,
	 * and for an account that is already logged in shows the locally stored members before
	 * fetching the list from the server.
	 */
	private void setView() {
		changedialog = new Dialog(context, R.style.no_title);
		Window window2 = changedialog.getWindow();
		window2.setGravity(Gravity.BOTTOM);
		window2.setWindowAnimations(R.style.main_menu_animstyle);
		View view2 = View.inflate(context, R.layout.changepwd_dialog, null);
		et_pwd_changedialog = (EditText) view2.findViewById(R.id.et_pwd_changedialog);
		et_newpwd_changedialog = (EditText) view2.findViewById(R.id.et_newpwd_changedialog);
		et_confirmpwd_changedialog = (EditText) view2.findViewById(R.id.et_confirmpwd_changedialog);
		bt_complete_changedialog = (Button) view2.findViewById(R.id.bt_complete_changedialog);
		bt_complete_changedialog.setOnClickListener(dialog_Onclick);
		// The TextWatcher makes the button clickable only once all three password fields have
		// text.
		bt_complete_changedialog.setClickable(false);
		et_pwd_changedialog.addTextChangedListener(textChange);
		et_newpwd_changedialog.addTextChangedListener(textChange);
		et_confirmpwd_changedialog.addTextChangedListener(textChange);
		changedialog.setContentView(view2);

		sv_home = (ScrollView) findViewById(R.id.sv_home);
		iv_small_set = (ImageView) findViewById(R.id.iv_small_set);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_small_set.setOnClickListener(context);
		iv_share.setOnClickListener(context);
		civ_photo_home = (CircularImage) findViewById(R.id.civ_photo_home);
		civ_photo_home.setOnClickListener(context);
		tv_userName_home = (TextView) findViewById(R.id.tv_userName_home);
		tv_devStute_home = (TextView) findViewById(R.id.tv_devStute_home);
		tv_devStute_home.setOnClickListener(context);
		tv_weight_value = (TextView) findViewById(R.id.tv_weight_value);
		tv_bone_value = (TextView) findViewById(R.id.tv_bone_value);
		tv_water_value = (TextView) findViewById(R.id.tv_water_value);
		tv_muscle_value = (TextView) findViewById(R.id.tv_muscle_value);
		tv_fat_value = (TextView) findViewById(R.id.tv_fat_value);
		tv_visceral_value = (TextView) findViewById(R.id.tv_visceral_value);
		tv_bmi_value = (TextView) findViewById(R.id.tv_bmi_value);
		tv_basal_value = (TextView) findViewById(R.id.tv_basal_value);

		iv_set_up = (ImageView) findViewById(R.id.iv_set_up);
		tv_health_analysis = (TextView) findViewById(R.id.tv_health_analysis);
		tv_historical_records = (TextView) findViewById(R.id.tv_historical_records);
		tv_about_us = (TextView) findViewById(R.id.tv_about_us);
		tv_change_pwd = (TextView) findViewById(R.id.tv_change_pwd);
		tv_switch = (TextView) findViewById(R.id.tv_switch);
		bt_exit = (Button) findViewById(R.id.bt_exit);
		iv_set_up.setOnClickListener(context);
		tv_health_analysis.setOnClickListener(context);
		tv_historical_records.setOnClickListener(context);
		tv_about_us.setOnClickListener(context);
		tv_change_pwd.setOnClickListener(context);
		tv_switch.setOnClickListener(context);
		bt_exit.setOnClickListener(context);
		// The initial placeholders follow the saved unit, and tv_switch shows the label for the
		// current unit.
		if(!Tools.getSwith(context)){
		tv_weight_value.setText("-kg");
		tv_bone_value.setText("-kg");
	    tv_switch.setText(R.string.unitSwitch);
		}else{
		tv_weight_value.setText("-lb");
		tv_bone_value.setText("-lb");
		tv_switch.setText(R.string.unitSwitch1);
		}

		tv_add_member = (TextView) findViewById(R.id.tv_add_member);
		bt_delete_member = (Button) findViewById(R.id.bt_delete_member);
		bt_delete_member.setOnClickListener(context);
		tv_add_member.setOnClickListener(context);
		lv_userlist = (ListView) findViewById(R.id.lv_userlist);

		member_list = new ArrayList<>();
		bitmap_list = new ArrayList<>();
		lv_userlist.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Delete mode: the tapped member is remembered and the delete request runs in the
				// background; case 34 applies the result.
				if (delMember_Sign) {
					delMember = member_list.get(position);
					delIndex = position;
					dialog = MyDialog.showProgress(context);
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								JSONObject json = new JSONObject();
								JSONObject params = new JSONObject();
								params.accumulate("memberid", delMember.getMemberid());
								json.accumulate("action", "delete_member");
								json.accumulate("params", params);
								MemberREcode = Tools.removeBOM(ServerHttp.http("http://api.example/", json));
								handler.sendEmptyMessage(34);

							} catch (Exception e) {
							}
						}
					}).start();
				} else {
					// Normal tap: the tapped member becomes current, its parameters are sent to
					// the scale, and the readings are blanked for the new member.
					menu.toggle();
					tv_userName_home.setText(getBirthStr(member_list.get(position)));
					civ_photo_home.setImageBitmap(bitmap_list.get(position));
					MyApplication.member = member_list.get(position);
					defaultMemIndex = position;
					sendPersonalData();
					changeTextViewValue("-","--","-","-","-","-","--","-");
				}
			}
		});
		adapter = new User_Adapter();
		lv_userlist.setAdapter(adapter);
		// A saved user name means a session is still active, so local members appear at once and
		// initMember(false) refreshes them without a progress dialog.
		if (!UtilSharedPreference.getStringValue(context, "userName", "").equals("")) {
			MyApplication.login = true;
			tv_userName_home.setText("");
			tv_left_bar.setVisibility(View.GONE);
			LogUtil.e("-------我的账号 ： "+MyApplication.accountid);
			List<Member_JavaBean.Member> lists = dbManager.queryMember(""+MyApplication.accountid);
			LogUtil.e("-------本地成员 ： "+lists.size());					
			refreshMember(lists);
			initMember(false);
		}	
	}
	private void setTopView(){
		// The left bar starts as the login entry and is hidden once a session exists; the right
		// bar opens the member menu.
		tv_left_bar = (TextView) findViewById(R.id.tv_left_bar);
		tv_title_bar = (TextView) findViewById(R.id.tv_title_bar);
		tv_right_bar = (TextView) findViewById(R.id.tv_right_bar);
		tv_left_bar.setText(R.string.login_in);
		tv_title_bar.setText(R.string.healthy_test);
		tv_right_bar.setText("");
		tv_right_bar.setBackgroundResource(R.drawable.user_bg);
		tv_left_bar.setOnClickListener(context);
		tv_right_bar.setOnClickListener(context);		
	}
	private void setMenu() {
		// The left menu holds settings and the right menu holds the member list; the behind width
		// is 125 dp converted to pixels.
		menu = new SlidingMenu(context);
		menu.setMode(SlidingMenu.LEFT_RIGHT); // 左右两侧菜单
		menu.setBehindWidth(Tools.dip2px(context, 125));		
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.left_set);
		menu.setSecondaryMenu(R.layout.right_member);
		menu.setTouchModeAbove(2);

	}
	@SuppressLint("NewApi")
	private void initBle() {
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			MyApplication.supportBle = true;
			final BluetoothManager mBluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
			MyApplication.mBluetoothAdapter = mBluetoothManager.getAdapter();
			if (MyApplication.mBluetoothAdapter != null && !MyApplication.mBluetoothAdapter.isEnabled()) {
				MyApplication.mBluetoothAdapter.enable();
			}
			LogUtil.e("--------支持BLE----------");
		}else{
			MyToast.showcenter(context, R.string.supportBle);
			MyApplication.supportBle = false;
		}
		
	}

	@Override
	protected void onStart() {
		// Scanning starts again 300 ms after the screen becomes visible, if the service is bound.
		super.onStart();
		if (MyApplication.mBluetoothAdapter != null && !MyApplication.mBluetoothAdapter.isEnabled()) {
			MyApplication.mBluetoothAdapter.enable();
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(MyApplication.bleService != null){
					MyApplication.bleService.startTimer();
					LogUtil.e("-----开始扫描----");
				}
			}
		}, 300);
	}

	@Override
	protected void onStop() {
		// Leaving the screen stops scanning and drops the connection, so the status text is set to
		// disconnected first.
		super.onStop();
		if (MyApplication.bleService != null) {
			disconnectUIchange(this);
			MyApplication.bleService.stopTimer();
			MyApplication.bleService.disconnect();
			LogUtil.e("----停止扫描--断开连接---");
		}

	}

	@Override
	protected void onDestroy() {
		// Every member in the list is upserted into the local table, the BLE link is closed, the
		// service is unbound only when bindService returned true, and both receivers are
		// unregistered.
		super.onDestroy();
		unregisterReceiver(localeChangeReceiver);
		for(Member_JavaBean.Member mem:member_list){
			if(dbManager.queryIsMember(mem.getMemberid())){
				dbManager.updateMember(mem);
			}else{
				dbManager.addMember(mem, ""+MyApplication.accountid);
			}
		}
		
		if(MyApplication.bleService != null){
			LogUtil.e("-------disconnect()---------");
			MyApplication.bleService.disconnect();
		}
		if(con != null && hasBind){
			unbindService(con);
			LogUtil.e("------解绑服务------------");
		}
		
		LogUtil.e("---------注销广播-------------");
		unregisterReceiver(mReceiver);
	}
		/**
		 * Uploads one reading as an add_fat request on a worker thread and always returns the
		 * reply through message 0x55, where success and failure are told apart; an exception while
		 * building or sending skips the message entirely.
		 */
		private void postServer(final int accountId, final String memberId, final Fatdata_JavaBean.Fat fatBean) {//提交数据到服务器

		new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							LogUtil.e("---------提交数据到服务器----------");
							JSONObject json = new JSONObject();
							JSONObject params = new JSONObject();
							params.accumulate("datetime", fatBean.getDatetime());
							params.accumulate("accountid", accountId);
							params.accumulate("memberid", memberId);
							params.accumulate("water", fatBean.getWater());
							params.accumulate("bmi", fatBean.getBmi());
							params.accumulate("weight", fatBean.getWeight());
							params.accumulate("fat", fatBean.getFat());
							params.accumulate("muscle", fatBean.getMuscle());
							params.accumulate("bone", fatBean.getBone());
							params.accumulate("heat", fatBean.getHeat());
							params.accumulate("age", fatBean.getAge());
							params.accumulate("viscus", fatBean.getViscus());
							params.accumulate("resister", fatBean.getResister());
							params.accumulate("height", fatBean.getHeight());
							json.accumulate("action", "add_fat");
							json.accumulate("params", params);
							LogUtil.e("-----提交人体数据---" + json);
							String reply = Tools.removeBOM(ServerHttp.http("http://api.example/", json));
							LogUtil.e("---reply---" + reply);
							// The member id and reply travel in the message bundle, so concurrent
							// uploads from confirmData each carry their own reply.
							Message msg =new Message();
							msg.what = 0x55;
							msg.obj = fatBean;
							msg.arg1 = accountId;
							msg.getData().putString("memberid", memberId);
							msg.getData().putString("reply", reply);
							handler.sendMessage(msg);
						} catch (Exception e) {
							LogUtil.e("---e---"+e.getLocalizedMessage());
						}
					}
				}).start();
	}

	@Override
	public void onClick(View v) {
		// The logout button in the left menu is shown only while logged in.
		switch (v.getId()) {
		case R.id.iv_small_set: // 左侧设置界面
			if(MyApplication.login)
				bt_exit.setVisibility(View.VISIBLE);
			else
				bt_exit.setVisibility(View.GONE);
				menu.toggle();
			break;
		case R.id.iv_share: // 分享
			// Logs every locally stored reading before the share dialog opens.
			List<FatData> list=dbManager.query();	
			for(FatData da:list){
				LogUtil.e("-------_id="+da._id+"   accountid="+da.accountid+"   memberid="+da.memberid+
						"  datetime="+da.datatime+"   weight="+da.weight+"   bmi="+da.bmi+"  fat="+da.fat+
						"  water="+da.water+"   muscle="+da.muscle+"   bone="+da.bone+"  viscus="+da.viscus+
						"  heat="+da.heat+"  age="+da.age) ;
				
			}
			final Dialog sharedialog = new Dialog(context, R.style.no_title);
			View view = View.inflate(context, R.layout.share_dialog, null);
			Window window = sharedialog.getWindow();
			window.setWindowAnimations(R.style.main_menu_animstyle);
			window.setGravity(Gravity.BOTTOM);
			window.getDecorView().setPadding(0, 0, 0, 0);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.FILL_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);

			ImageView im_share_xinlang = (ImageView) view.findViewById(R.id.im_share_xinlang);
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
			// share_confirm always points to the visible check mark; each platform listener hides
			// it before showing its own, so only one mark is visible and shareIndex matches it.
			share_confirm = iv_share_confirm_xinlang;
			shareIndex = 1;
			im_share_xinlang.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					share_confirm.setVisibility(View.GONE);
					shareIndex = 1;
					iv_share_confirm_xinlang.setVisibility(View.VISIBLE);
					share_confirm = iv_share_confirm_xinlang;
				}
			});
			im_share_weixin.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					share_confirm.setVisibility(View.GONE);
					shareIndex = 2;
					iv_share_confirm_weixin.setVisibility(View.VISIBLE);
					share_confirm = iv_share_confirm_weixin;
				}
			});
			im_share_qzone.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					share_confirm.setVisibility(View.GONE);
					shareIndex = 3;
					iv_share_confirm_qzone.setVisibility(View.VISIBLE);
					share_confirm = iv_share_confirm_qzone;
				}
			});
			im_share_twitter.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					share_confirm.setVisibility(View.GONE);
					shareIndex = 5;					
					iv_share_confirm_twitter.setVisibility(View.VISIBLE);
					share_confirm = iv_share_confirm_twitter;
				}
			});
			im_share_facebook.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					share_confirm.setVisibility(View.GONE);
					shareIndex = 4;					
					iv_share_confirm_facebook.setVisibility(View.VISIBLE);
					share_confirm = iv_share_confirm_facebook;
				}
			});
			// The dialog is dismissed before the screenshot is taken in selectShare.
			bt_confirm_share.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					LogUtil.e("-------分享标识 ： "+shareIndex);
					sharedialog.dismiss();
					selectShare(shareIndex);
				}
			});
			sharedialog.setContentView(view);
			sharedialog.show();
			break;
		case R.id.civ_photo_home:
			// Logged out, this opens login; logged in with a current member, it opens the edit
			// screen in edit mode, and MemberEdit_Activity reports back through onActivityResult.
			if (!MyApplication.login)
				ScreenSwitch.switchActivity(context, Login_Activity.class, null);
			else { // 跳转到成员编辑
				if (MyApplication.member != null) {
					MyApplication.isAdd = false;
					ScreenSwitch.switchActivity(context, MemberEdit_Activity.class, null);
				}
			}
			break;
		case R.id.tv_devStute_home:
			// Without a login or a current member a tips dialog is shown; otherwise a tap restarts
			// scanning, and only while disconnected.
			if(!MyApplication.login || MyApplication.member == null){
				final Dialog tipsdialog = new Dialog(context, R.style.no_title);//创建Dialog并设置样式主题
				tipsdialog.setCanceledOnTouchOutside(false);
				View view2 = View.inflate(context, R.layout.tips_dialog, null);
				Window window2 = tipsdialog.getWindow();
				window2.setWindowAnimations(R.style.main_menu_animstyle);		
				TextView tv = (TextView) view2.findViewById(R.id.tv_know_tips);
				tv.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						tipsdialog.dismiss();						
					}
				});
				tipsdialog.setContentView(view2);
				tipsdialog.show();
			}else{
				if (!MyApplication.connected) {
					if(MyApplication.bleService != null)
						MyApplication.bleService.startTimer();								
				} 
			}
			break;
		case R.id.iv_set_up:
			menu.toggle();
			break;
		case R.id.tv_health_analysis:
			// History and analysis need a login, at least one member and a current member.
			if (!MyApplication.login) {
				MyToast.show(context,R.string.please_loginfirst);
			} else {
				if (member_list.size() == 0) {
					MyToast.showcenter(context,R.string.pleaseAddMember);
				} else {
					if (MyApplication.member != null){

						LogUtil.e("---ID===="+MyApplication.member.getMemberid());
						ScreenSwitch.switchActivity(context, Health_analysis.class, null);
					}

				}
			}
			break;
		case R.id.tv_historical_records:
			if (!MyApplication.login) {
				MyToast.show(context,R.string.please_loginfirst);
			}else{
			if (member_list.size() == 0) {
				MyToast.showcenter(context,R.string.pleaseAddMember);
			} else {
				if (MyApplication.member != null)
					ScreenSwitch.switchActivity(context, History_records.class, null);
				}
			}
			break;
		case R.id.tv_change_pwd:
			if(!MyApplication.login)
				ScreenSwitch.switchActivity(context, Login_Activity.class, null);
			else{
			// The fields are cleared each time the dialog opens, which also makes the complete
			// button unclickable through the watcher.
			et_newpwd_changedialog.setText("");
			et_confirmpwd_changedialog.setText("");
			et_pwd_changedialog.setText("");
			changedialog.show();
			}
			break;
		case R.id.tv_switch:
			// The flag is flipped and the shown weight and bone are redrawn from the stored kg
			// values; 0 is shown as "-". Other fields have no unit.
			if(!Tools.getSwith(context)){
				Tools.setSwitch(context, true);
				tv_switch.setText(R.string.unitSwitch1);
				if(weightValue == 0)
				 tv_weight_value.setText("-" + "lb");
				else
				 tv_weight_value.setText(String.format(Locale.US, "%.1f", weightValue * 2.2046) + "lb");
				if(boneValue == 0)
					 tv_bone_value.setText("-" + "lb");
					else
					 tv_bone_value.setText(String.format(Locale.US, "%.1f", boneValue * 2.2046) + "lb");
			}else{
				Tools.setSwitch(context, false);
				tv_switch.setText(R.string.unitSwitch);				
				if(weightValue == 0)
					tv_weight_value.setText("-" + "kg");
				else
					tv_weight_value.setText(weightValue + "kg");
				if(boneValue == 0)
					 tv_bone_value.setText("-" + "kg");
					else
					 tv_bone_value.setText( boneValue +  "kg");
			}

			break;
		case R.id.tv_about_us: // 跳转到关于我们
			ScreenSwitch.switchActivity(context, About_Activity.class, null);
			break;
		case R.id.bt_exit: // 退出
			exitDialog(getResources().getString(R.string.whether_exit_login));
			break;
		case R.id.tv_add_member: // 跳转到添加成员界面
			if(MyApplication.login){
			MyApplication.isAdd = true;
			ScreenSwitch.switchActivity(context, MemberEdit_Activity.class, null);
			}else{
				MyToast.show(context, R.string.please_login);
			}
			break;
		case R.id.bt_delete_member: // 删除成员
			// Toggles delete mode and redraws the rows so their delete icons appear or disappear.
			if (delMember_Sign) {
				delMember_Sign = false;
				adapter.notifyDataSetChanged();
			} else {
				delMember_Sign = true;
				adapter.notifyDataSetChanged();
			}
			break;

		case R.id.tv_left_bar: // 登录/注销
			if (!MyApplication.login)
				ScreenSwitch.switchActivity(context, Login_Activity.class, null);
			else{
				exitDialog(getResources().getString(R.string.whether_exit_login));
						}
			break;
		case R.id.tv_right_bar: // 成员切换
			if (!MyApplication.login)
				ScreenSwitch.switchActivity(context, Login_Activity.class, null);
			else{
				// Opening the member menu always leaves delete mode.
				delMember_Sign = false;
				adapter.notifyDataSetChanged();
				menu.showSecondaryMenu();
			}
			break;
		default:
			break;
		}
	}
	protected void selectShare(int shareID) {
		String path;
		// The whole home scroll view is captured and saved; the path it returns is handed to the
		// chosen platform.
		Bitmap bmp = ScreenShotUtil.getBitmapByView(sv_home);
		path = ScreenShotUtil.savePic(bmp);
		LogUtil.e("-------path------"+path);
		switch (shareID) {
		case 1:
			SinaWeibo(path);
			break;
		case 2:
			WeiXin(path);
			break;
		case 3:
			Qzone(path,bmp);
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

	/**
	 * 
	 * 功能描述：新浪微博分享
	 * 
	 * 
	 */
	private void SinaWeibo(String path) {
		// Shares the screenshot file and the shared text; the result returns through onComplete,
		// onError or onCancel.
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sp.setText(getResources().getString(R.string.share_text));
		sp.imagePath = path;
		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		weibo.setPlatformActionListener(this); // 设置分享事件回调
		weibo.share(sp);
	}
	/**
	 * 
	 * 功能描述：微信朋友圈分享
	 * 
	 * 
	 */
	private void WeiXin(String path){
		// Shares the screenshot to WechatMoments with SinaWeibo.ShareParams as the parameter
		// holder; results return through this activity's listener.
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sp.setText(getResources().getString(R.string.share_text));
		sp.imagePath = path;
		Platform Weix = ShareSDK.getPlatform(WechatMoments.NAME);
		Weix.setPlatformActionListener(this); // 设置分享事件回调
		Weix.share(sp);
	
	}

	/**
	 * 
	 * 功能描述：腾讯微博
	 * 
	 * 
	 */
	private void Tenx(String path) {
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sp.setText(getResources().getString(R.string.share_text));
		sp.imagePath = path;
		Platform Tencent = ShareSDK.getPlatform(TencentWeibo.NAME);
		Tencent.setPlatformActionListener(this); // 设置分享事件回调
		Tencent.share(sp);
	}

	/**
	 * 
	 * 功能描述：QQ空间分享
	 * 
	 * 
	 */
	private void Qzone(String path,final Bitmap bmp) {
		// The file name is everything after the last slash, so "/a/b/shot.png" gives "shot.png".
		// That name names the Base64 upload and ends the title link, and the upload runs on its
		// own thread while the share starts at once.
		final String photoName = path.substring(path.lastIndexOf("/") + 1);
		 new Thread(new Runnable() {
		
		 @Override
		 public void run() {
		
		 String panbit = BitMapTools.bitmapToBase64(bmp);
		 try {
		 JSONObject json = new JSONObject();
		 JSONObject params = new JSONObject();
		 LogUtil.e("*-----------photoName: "+photoName);
		 params.accumulate("filename", photoName);// 图片名
		 params.accumulate("avatar", panbit);// 图片 Base64 数据
		 json.accumulate("action", "qq_avatar");
		 json.accumulate("params", params);
		 ServerHttp.http("http://api.example/", json);
		 } catch (Exception e) {
		 }
		 }
		 }).start();
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sp.setTitle("FRK");
		sp.setTitleUrl("http://share.example/qqshare/" + photoName);
		LogUtil.e("------http://share.example/qqshare/" + photoName);
		sp.setText(getResources().getString(R.string.share_text));
		sp.imagePath = path;
		Platform qzone = ShareSDK.getPlatform(QZone.NAME);
		qzone.setPlatformActionListener(this); // 设置分享事件回调
		qzone.share(sp);
	}

	/**
	 * 
	 * 功能描述：推特分享
	 * 
	 * 
	 */
	private void Twitter(String path) {
		// Same share setup as the other platforms, aimed at Twitter.
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sp.setText(getResources().getString(R.string.share_text));
		sp.imagePath = path;
		Platform twitter = ShareSDK.getPlatform(Twitter.NAME);
		twitter.setPlatformActionListener(this); // 设置分享事件回调
		twitter.share(sp);
	}

	/**
	 * 
	 * 功能描述：脸书分享
	 * 
	 * 
	 */
	private void Facebook(String path) {
		// Same share setup as the other platforms, aimed at Facebook.
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sp.setText(getResources().getString(R.string.share_text));
		sp.imagePath = path;
		Platform facebook = ShareSDK.getPlatform(Facebook.NAME);
		facebook.setPlatformActionListener(this); // 设置分享事件回调
		facebook.share(sp);
	}
	//退出登录提示框
		private void exitDialog(String msg) {
			// Confirms logout; only the yes button calls exitLogin, and touches outside the dialog
			// do not close it.
			final Dialog dialog = new Dialog(context, R.style.no_title);//创建Dialog并设置样式主题
			dialog.setCanceledOnTouchOutside(false);
			View view = View.inflate(context, R.layout.exit_dialog, null);
			TextView tv_exitmsg = (TextView) view.findViewById(R.id.tv_exitmsg);
			tv_exitmsg.setText(msg);
			Window window = dialog.getWindow();
			window.setWindowAnimations(R.style.main_menu_animstyle);
			TextView cancel = (TextView) view.findViewById(R.id.tv_cancel_exit);
			TextView yes = (TextView) view.findViewById(R.id.tv_yes_exit);
			cancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			yes.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					exitLogin();
				}
			});
			dialog.setContentView(view);
			dialog.show();
		}
		// 切换退出账户
			private void exitLogin() {
				// Clears the session both in memory and in the saved preferences, so setView will
				// not treat the next start as logged in; the stored weight and bone are zeroed so
				// that the unit switch shows "-".
				menu.toggle();
				tv_userName_home.setText(R.string.please_login);
				civ_photo_home.setImageBitmap(null);
				MyApplication.login = false;
				MyApplication.member = null;
				weightValue = 0;
				boneValue = 0;
				UtilSharedPreference.saveString(context, "userName", "");
				UtilSharedPreference.saveInt(context, "accountId", 0);
				tv_left_bar.setVisibility(View.VISIBLE);

				member_list.clear();
				bitmap_list.clear();

				adapter.notifyDataSetChanged();
				changeTextViewValue("-","--","-","-","-","-","--","-");

			}
			//提交本地保存的数据
			private void confirmData() {
				// Resends every pending row through postServer, but only when the history screen
				// is closed and Tools.getNewWorkState reports a network; the 0x55 handler removes
				// each row from the pending table once the server accepts it.
				if(!MyApplication.inHistory){
					if (Tools.getNewWorkState(context)) {
						List<FatData> listFatData = dbManager.queryLocal();
						for (FatData list : listFatData) {
							LogUtil.e("-------提交本地数据----");
							Fatdata_JavaBean.Fat fat = (new Fatdata_JavaBean()).new Fat();
							fat.setDatetime(list.datatime);
							fat.setWeight(list.weight);
							fat.setBmi(list.bmi);
							fat.setFat(list.fat);
							fat.setWater(list.water);
							fat.setMuscle(list.muscle);
							fat.setBone(list.bone);
							fat.setViscus(list.viscus);
							fat.setHeat(list.heat);
							fat.setAge(list.age);
							fat.setHeight(list.height);
							fat.setResister(list.resister);
							postServer(list.accountid,list.memberid,fat);
						}
					}else{
						MyToast.show(context, R.string.network_unavailable);
					}
				}	
			}
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				// A second back press within 1000 ms finishes every activity and ends the process;
				// the first one only shows a toast and consumes the key.
				if(keyCode ==KeyEvent.KEYCODE_BACK){
					if(System.currentTimeMillis() - time < 1000){						
						finishAffinity();
						System.exit(0);
						LogUtil.e("------exit----");
				}else{
					time = System.currentTimeMillis();
					MyToast.show(context, R.string.to_exit);
					return false;
				}						
			}
				return super.onKeyDown(keyCode, event);
			}
			//初始化成员
			private void initMember(boolean able) {
				// The progress dialog appears only when able is true; handler case 17 dismisses
				// it, parses the reply and refreshes the list.
				if(able)
				dialog = MyDialog.showProgress(context);
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								JSONObject json = new JSONObject();
								JSONObject params = new JSONObject();
								params.accumulate("accountid", MyApplication.accountid);
								json.accumulate("action", "get_member");
								json.accumulate("params", params);
								MemberREcode = Tools.removeBOM(ServerHttp.http("http://api.example/", json));
								handler.sendEmptyMessage(17);
								} catch (Exception e) {
								}
							}
						}).start();
			}
			
			private String getBirthStr(Member_JavaBean.Member member){
				
				// Builds the header text from the name plus any non-zero year, month and day parts
				// of the age, each followed by its unit string.
				Map<String, Integer> map = TimeUntil.getOlde(TimeUntil.getStrTime2(member.getBirth()+"000"));                   
		            int year = map.get("year");
		            int month = map.get("month");
		            int day = map.get("day");           
		               
				StringBuilder str = new StringBuilder();
				 str.append(member.getName());
				 if(year != 0)
					 str.append("  "+year + getString(R.string.age));
				 if(month != 0)
				  str.append(month + getString(R.string.month));
				 if(day != 0)
				 str.append(day + getString(R.string.day1)); 
				 return str.toString();
			}
	
		/**
		 * Keeps the complete button clickable only while all three password fields are non-empty.
		 */
		private TextWatcher textChange = new TextWatcher() {

			@SuppressLint("ResourceAsColor")
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 当EditText有输入时
					if (et_pwd_changedialog.getText().toString().length() > 0 &&
							et_confirmpwd_changedialog.getText().toString().length() > 0&&
							et_newpwd_changedialog.getText().toString().length() > 0) {
						if (!bt_complete_changedialog.isClickable()) {
							bt_complete_changedialog.setClickable(true);

						}
					}else{
						bt_complete_changedialog.setClickable(false);
					}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {

			}
		};
		//修改密码回调
		private OnClickListener dialog_Onclick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.bt_complete_changedialog:
				// Each field is trimmed and passed through Tools.getMd5Value, so the two
				// new-password entries are compared after hashing.
				final	String oldpwd = Tools.getMd5Value(et_pwd_changedialog.getText().toString().trim());
				final	String newpwd = Tools.getMd5Value(et_newpwd_changedialog.getText().toString().trim());
				final	String confirmpwd = Tools.getMd5Value(et_confirmpwd_changedialog.getText().toString().trim());

					if (newpwd.equals(confirmpwd)) {
						dialog = MyDialog.showProgress(context);
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									JSONObject json = new JSONObject();
									JSONObject params = new JSONObject();
									params.accumulate("accountid", MyApplication.accountid);
									params.accumulate("oldpassword", oldpwd);
									// confirmpwd is equal to newpwd once the check above has
									// passed.
									params.accumulate("newpassword", confirmpwd);
									json.accumulate("action", "change_password");
									json.accumulate("params", params);
									MemberREcode = Tools.removeBOM(ServerHttp.http("https://api.example/", json));
									handler.sendEmptyMessage(68);
								} catch (Exception e) {								 
								}
							}
						}).start();
					} else {
						MyToast.show(context, R.string.pwd_Inconsistent);
					}
					break;
				default:
					break;
				}

			}
		};
	/**
	 * On a locale change the app finishes every activity and exits the process, so the next launch
	 * builds its screens in the new language.
	 */
	private class LocaleChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
				finishAffinity();
				System.exit(0);
			}
		}
	}
	private LocaleChangeReceiver localeChangeReceiver;
		//成员adapter
private class User_Adapter extends BaseAdapter {
			/**
			 * Backs the member list from member_list and bitmap_list; the row count is the member
			 * count.
			 */
			@Override
			public int getCount() {
				return member_list.size();
			}
			@Override
			public Object getItem(int position) {
				// Returns the position itself rather than a member; callers read member_list
				// directly.
				return position;
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled through the ViewHolder stored as the view tag, so every field
				// is set on each call.
				ViewHolder viewHolder = null;
				if (convertView == null) {
					convertView = View.inflate(context, R.layout.user_adapter, null);
					viewHolder = new ViewHolder();
					viewHolder.iv_userPhoto_adapter = (CircularImage) convertView.findViewById(R.id.iv_userPhoto_adapter);
					viewHolder.tv_userName_adapter = (TextView) convertView.findViewById(R.id.tv_userName_adapter);
					viewHolder.iv_userSex_adapter = (ImageView) convertView.findViewById(R.id.iv_userSex_adapter);
					viewHolder.iv_userdel_adapter = (ImageView) convertView.findViewById(R.id.iv_userdel_adapter);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				viewHolder.iv_userPhoto_adapter.setImageBitmap(bitmap_list.get(position));
				viewHolder.tv_userName_adapter.setText(member_list.get(position).getName());
				// Gender 0 shows the girl icon and 1 the boy icon; other values keep whatever the
				// recycled view had.
				switch (Integer.parseInt(member_list.get(position).getGender())) {
				case 0:
					viewHolder.iv_userSex_adapter.setBackgroundResource(R.drawable.girl);
					break; 
				case 1:
					viewHolder.iv_userSex_adapter.setBackgroundResource(R.drawable.boy);
					break;
				default:
					break;
				}
				if (delMember_Sign) {
					viewHolder.iv_userdel_adapter.setVisibility(View.VISIBLE);
				} else {
					viewHolder.iv_userdel_adapter.setVisibility(View.GONE);
				}
				return convertView;
			}
		}
	/**
	 * Caches one row's views so that getView avoids repeated findViewById calls.
	 */
	private static class ViewHolder {
		CircularImage iv_userPhoto_adapter;
		TextView tv_userName_adapter;
		ImageView iv_userdel_adapter;
		ImageView iv_userSex_adapter;
	}
	@Override
	public void onCancel(Platform platform, int action) {
		// arg1 carries the outcome (1 complete, 2 error, 3 cancel) and UIHandler delivers it to
		// handleMessage on the main thread.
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
		msg.arg1 = 1;
		msg.arg2 = action;
		LogUtil.e(platform.getClass().getSimpleName());
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// The throwable is sent as obj so that handleMessage can pick a message from its class
		// name.
		t.printStackTrace();
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = t;
		UIHandler.sendMessage(msg, this);
	}
	@Override
	public boolean handleMessage(Message msg) {
		// Share errors are told apart by the simple class name of the exception, and each outcome
		// shows as a notification that cancels itself after 2000 ms.
		switch (msg.what) {
		case MSG_TOAST: 
				String text = String.valueOf(msg.obj);
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				break;
		case MSG_ACTION_CCALLBACK:
				switch (msg.arg1) {
				case 1: // 分享成功
					break;
				case 2: 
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
					break;
				case 3: 
					showNotification(2000, getString(R.string.share_canceled));
					break;
				}
				break;
		// Sent by showNotification after its delay; it removes the notification by the id in arg1.
		case MSG_CANCEL_NOTIFY:
			NotificationManager nm = (NotificationManager) msg.obj;
			if (nm != null) {
				nm.cancel(msg.arg1);
			}
			break;
		}
		// Returning false lets the Handler continue with its own handling after this callback.
		return false;
	}
	private static final int MSG_TOAST = 1;
	private static final int MSG_ACTION_CCALLBACK = 2;
	private static final int MSG_CANCEL_NOTIFY = 3;
	private void showNotification(long cancelTime, String text) {
		// Uses one fixed id, Integer.MAX_VALUE / 13 + 1 = 165191050, and cancels it first, so each
		// new message replaces the last; a positive cancelTime schedules MSG_CANCEL_NOTIFY to
		// remove it later.
		try {
			Context app = getApplicationContext();
			NotificationManager nm = (NotificationManager) app
					.getSystemService(Context.NOTIFICATION_SERVICE);
			final int id = Integer.MAX_VALUE / 13 + 1;
			nm.cancel(id);

			long when = System.currentTimeMillis();
			Notification notification = new Notification(R.drawable.ic_launcher, text, when);
			PendingIntent pi = PendingIntent.getActivity(app, 0, new Intent(), 0);
			notification.contentIntent = pi;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			nm.notify(id, notification);

			if (cancelTime>0) {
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
