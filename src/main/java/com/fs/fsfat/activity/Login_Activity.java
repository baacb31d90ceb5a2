/*
 * Runs sign-in, sign-up and password reset through bottom-anchored dialogs. Login posts a JSON
 * body through xUtils and handles the reply in its own callback. Register, verification-code and
 * reset requests each run on a new thread, store the raw reply in RECODE and post a message code
 * to handler, which reads RECODE on the handler's thread to toast or move the flow on. One
 * TextWatcher enables each dialog's complete button only while its fields are non-empty. A
 * successful login stores the account id and returns it to the caller before finishing.
 */
package com.fs.fsfat.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fs.fsfat.R;
import com.fs.fsfat.application.MyApplication;
import com.fs.fsfat.util.MyDialog;
import com.fs.fsfat.util.MyToast;
import com.fs.fsfat.util.ScreenSwitch;
import com.fs.fsfat.util.ServerHttp;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

import javax.net.ssl.HttpsURLConnection;

import solrorix.com.ble.blelibrary.Tools;
import solrorix.com.ble.blelibrary.UtilSharedPreference;
import solrorix.com.ble.blelibrary.config.Constant;
import solrorix.com.ble.blelibrary.config.Land_JavaBean;

public class Login_Activity extends Activity implements View.OnClickListener {
	private Login_Activity context;
	private Button bt_login;
	private Button bt_register;
	private TextView tv_healthy_life;
	private Dialog logindialog;
	private Dialog registerdialog;
	private Dialog forgetdialog;
	private Dialog resetdialog;
	/**
	 * Progress dialog shown during any request; closeLoadingDialog dismisses whichever one was
	 * last assigned here.
	 */
	private Dialog dialog;
	private EditText et_emil_logindialog;
	private EditText et_pwd_logindialog;
	private Button bt_complete_registerdialog;
	private EditText et_pwd_resetdialog;
	private EditText et_confirmpwd_resetdialog;
	private EditText et_code_resetdialog;
	private EditText et_pwd_registerdialog;
	private EditText et_email_registerdialog;
	private EditText et_confirmpwd_registerdialog;
	private Button bt_complete_resetdialog;
	private Button bt_complete_logindialog;
	private EditText et_emil_forgetdialog;
	private Button bt_getcode_forgetdialog;
	/**
	 * Raw server reply written by the worker threads and read by handler after the matching
	 * message; each request overwrites it.
	 */
	private String RECODE = "";
	private long time = 0;
	/**
	 * Email captured when a verification code is requested; resetPwd sends it, so a reset needs
	 * getVertifyCode to have run first.
	 */
	private String resetEmail = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		context = this;
		setView();
		// setDialog builds the login dialog once here so showDialog can reuse it, while the
		// register and forget dialogs are rebuilt on each use.
		setDialog();

	}

	private void setView() {
		bt_login = (Button) findViewById(R.id.bt_login);
		bt_register = (Button) findViewById(R.id.bt_register);
		bt_login.setOnClickListener(context);
		bt_register.setOnClickListener(context);
		tv_healthy_life = (TextView) findViewById(R.id.tv_healthy_life);
		tv_healthy_life.setOnClickListener(context);
	}

	private void setDialog() {
		logindialog = new Dialog(this, R.style.no_title);
		View view = View.inflate(this, R.layout.login_dialog, null);
		Window window = logindialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.main_menu_animstyle);
		et_emil_logindialog = (EditText) view.findViewById(R.id.et_emil_logindialog);
		// Prefills the email saved by the last login attempt; it is read only when the dialog is
		// built, so it reflects the value at activity creation.
		et_emil_logindialog.setText(UtilSharedPreference.getStringValue(this, "account", ""));
		et_pwd_logindialog = (EditText) view.findViewById(R.id.et_pwd_logindialog);
		bt_complete_logindialog = (Button) view.findViewById(R.id.bt_complete_logindialog);
		TextView tv_forget_logindialog = (TextView) view.findViewById(R.id.tv_forget_logindialog);
		tv_forget_logindialog.setOnClickListener(dialog_Onclick);
		et_emil_logindialog.addTextChangedListener(textChange);
		et_pwd_logindialog.addTextChangedListener(textChange);
		bt_complete_logindialog.setOnClickListener(dialog_Onclick);
		// Starts disabled; textChange enables it once both fields hold text.
		bt_complete_logindialog.setClickable(false);
		logindialog.setContentView(view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_healthy_life:
			// Leaves without setting a result, unlike a successful login.
			ScreenSwitch.finish(context);
			break;
		case R.id.bt_login:
			LogUtil.e("-------弹出登录对话框--------");
			showDialog();
			break;
		case R.id.bt_register:
			LogUtil.e("-------弹出注册对话框--------");
			registerDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a fresh register dialog every time and rebinds the three register fields, so
	 * textChange and register() always read the current dialog's views.
	 */
	private void registerDialog() {
		registerdialog = new Dialog(context, R.style.no_title);
		View rview = View.inflate(context, R.layout.register_dialog, null);
		Window rwindow = registerdialog.getWindow();
		rwindow.setGravity(Gravity.BOTTOM);
		rwindow.setWindowAnimations(R.style.main_menu_animstyle);
		et_email_registerdialog = (EditText) rview.findViewById(R.id.et_email_registerdialog);
		et_pwd_registerdialog = (EditText) rview.findViewById(R.id.et_pwd_registerdialog);
		et_confirmpwd_registerdialog = (EditText) rview.findViewById(R.id.et_confirmpwd_registerdialog);
		bt_complete_registerdialog = (Button) rview.findViewById(R.id.bt_complete_registerdialog);
		et_email_registerdialog.addTextChangedListener(textChange);
		et_pwd_registerdialog.addTextChangedListener(textChange);
		et_confirmpwd_registerdialog.addTextChangedListener(textChange);
		bt_complete_registerdialog.setOnClickListener(dialog_Onclick);
		bt_complete_registerdialog.setClickable(false);
		registerdialog.setContentView(rview);
		registerdialog.show();
	}

	/**
	 * Reuses the dialog built in setDialog and calls show only when it is not already up.
	 */
	private void showDialog() {
		if (logindialog != null) {
			if (!logindialog.isShowing()) {
				logindialog.show();
			}
		}
	}

	/**
	 * One listener shared by the complete buttons of all dialogs, the get-code button and the
	 * forget-password link, routed by view id.
	 */
	private View.OnClickListener dialog_Onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_complete_registerdialog:
				register();
				break;
			case R.id.bt_complete_resetdialog:
				resetPwd();
				break;
			case R.id.bt_complete_logindialog:
				// The login dialog is closed before the request so only the progress dialog stays
				// visible.
				if (logindialog != null)
					if (logindialog.isShowing())
						logindialog.dismiss();
				String account = et_emil_logindialog.getText().toString().trim();
				// The password goes through Tools.getMd5Value before it is sent, as register and
				// reset do too.
				String pwd = Tools.getMd5Value(et_pwd_logindialog.getText().toString().trim());
				// Saving the account now, even before any reply, lets the forget-password dialog
				// prefill it.
				UtilSharedPreference.saveString(context, "account", account);
				try {
					login(account, pwd);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.bt_getcode_forgetdialog:
				getVertifyCode();
				break;
			case R.id.tv_forget_logindialog:
				if (logindialog != null)
					if (logindialog.isShowing())
						logindialog.dismiss();
				// The forget-password dialog replaces the login dialog rather than opening on top
				// of it.
				showForgetPwdDialog();
				break;
			default:
				break;
			}

		}

	};
	/**
	 * The worker threads hand their results here so all dialog and toast work runs on the
	 * handler's thread; the register, code and reset cases close the progress dialog first.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 17:// 登录
				LogUtil.e("---------登录-----------");
				break;
			case 34:// 注册
				LogUtil.e("--------注册-------");
				closeLoadingDialog();
				// The "Exception" reply counts as no network; any other reply is parsed by
				// Tools.getErrorCode, where "0" is success and "-2" means the email is already
				// registered.
				if (RECODE.equals("Exception")) {
					MyToast.show(context, R.string.no_network);
				} else {
					if (Tools.getErrorCode(RECODE).equals("0")) {
						registerdialog.dismiss();
						MyToast.show(context, R.string.operation_successful);
					} else if (Tools.getErrorCode(RECODE).equals("-2")) {
						MyToast.show(context, R.string.account_registered);
					} else {
						MyToast.show(context, R.string.else_err);
					}

				}

				break;
			case 51:// 获取验证码
				LogUtil.e("--------获取验证码--------");
				closeLoadingDialog();
				if (RECODE.equals("Exception")) {
					MyToast.show(context, R.string.no_network);
				} else {
					// On "0" the forget dialog is swapped for a new reset dialog asking for the
					// new password twice and the emailed code; "-3" means no such account.
					if (Tools.getErrorCode(RECODE).equals("0")) {
						forgetdialog.dismiss();
						resetdialog = new Dialog(context, R.style.no_title);
						Window resetWindow = resetdialog.getWindow();
						resetWindow.setGravity(Gravity.BOTTOM);
						resetWindow.setWindowAnimations(R.style.main_menu_animstyle);
						View resetView = View.inflate(context, R.layout.reset_dialog, null);
						et_pwd_resetdialog = (EditText) resetView.findViewById(R.id.et_pwd_resetdialog);
						et_confirmpwd_resetdialog = (EditText) resetView.findViewById(R.id.et_confirmpwd_resetdialog);
						et_code_resetdialog = (EditText) resetView.findViewById(R.id.et_code_resetdialog);
						bt_complete_resetdialog = (Button) resetView.findViewById(R.id.bt_complete_resetdialog);
						bt_complete_resetdialog.setOnClickListener(dialog_Onclick);
						// The reset button starts disabled until all three reset fields hold text.
						bt_complete_resetdialog.setClickable(false);
						et_pwd_resetdialog.addTextChangedListener(textChange);
						et_confirmpwd_resetdialog.addTextChangedListener(textChange);
						et_code_resetdialog.addTextChangedListener(textChange);
						resetdialog.setContentView(resetView);
						resetdialog.show();
					} else if (Tools.getErrorCode(RECODE).equals("-3")) {
						MyToast.show(context, R.string.no_account);
					} else {
						MyToast.show(context, R.string.else_err);
					}

				}

				break;
			case 68:// 重置密码
				closeLoadingDialog();
				if (RECODE.equals("Exception")) {
					MyToast.show(context, R.string.no_network);
				} else {
					// Success closes the reset dialog; here "-3" means the code was rejected.
					if (Tools.getErrorCode(RECODE).equals("0")) {
						resetdialog.dismiss();
						MyToast.show(context, R.string.operation_successful);
					} else if (Tools.getErrorCode(RECODE).equals("-3")) {
						MyToast.show(context, R.string.code_Invalid);
					} else {
						MyToast.show(context, R.string.else_err);
					}

				}
			default:
				break;
			}
		};
	};

	//监听EditText的变化
	private TextWatcher textChange = new TextWatcher() {
		// Fires for any watched field in any dialog, so it rechecks every dialog that is showing;
		// e.g. with the register dialog up, typing an email and one password keeps its button
		// disabled until the confirm field also gets a character.
		@SuppressLint("ResourceAsColor")
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			//如果不为空，对话框的完成按钮就可以用
			if (logindialog != null) {
				if (logindialog.isShowing()) {
					if (et_emil_logindialog.getText().toString().length() > 0
							&& et_pwd_logindialog.getText().toString().length() > 0) {
						// setClickable(true) is called only when the button is not clickable yet.
						if (!bt_complete_logindialog.isClickable())
							bt_complete_logindialog.setClickable(true);
					} else {
						bt_complete_logindialog.setClickable(false);
					}
				}
			}
			// The null checks cover dialogs not built yet, whose fields are still unset; the
			// isShowing checks leave dismissed dialogs untouched.
			if (resetdialog != null) {
				if (resetdialog.isShowing()) {
					if (et_pwd_resetdialog.getText().toString().length() > 0
							&& et_confirmpwd_resetdialog.getText().toString().length() > 0
							&& et_code_resetdialog.getText().toString().length() > 0) {
						if (!bt_complete_resetdialog.isClickable())
							bt_complete_resetdialog.setClickable(true);
					} else {
						bt_complete_resetdialog.setClickable(false);
					}
				}
			}
			if (registerdialog != null) {
				if (registerdialog.isShowing()) {
					if (et_pwd_registerdialog.getText().toString().length() > 0
							&& et_confirmpwd_registerdialog.getText().toString().length() > 0
							&& et_email_registerdialog.getText().toString().length() > 0) {
						if (!bt_complete_registerdialog.isClickable())
							bt_complete_registerdialog.setClickable(true);
					} else {
						bt_complete_registerdialog.setClickable(false);
					}
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * 获取验证码
	 */
	private void getVertifyCode() {
		// Read from the forget dialog, so showForgetPwdDialog must have built it first.
		final String email = et_emil_forgetdialog.getText().toString().trim();
		resetEmail = email;
		// A malformed email gets a toast and no request.
		if (Tools.isEmail(email)) {
			dialog = MyDialog.showProgress(context);
			// The request runs off the UI thread; the reply goes to RECODE and message 51 tells
			// handler to act on it, while an exception posts nothing.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject json = new JSONObject();
						JSONObject params = new JSONObject();
						params.accumulate("email", email);
						json.accumulate("action", "get_checkcode");
						json.accumulate("params", params);
						RECODE = Tools.removeBOM(ServerHttp.http("http://fatscale.example/", json));
						handler.sendEmptyMessage(51);
					} catch (Exception e) {
					}
				}
			}).start();

		} else {
			MyToast.show(context, R.string.no_email);
		}

	}

	/**
	 * 重置密码
	 */
	private void resetPwd() {
		final String reset_pwd = Tools.getMd5Value(et_pwd_resetdialog.getText().toString().trim());
		final String reset_conpwd = Tools.getMd5Value(et_confirmpwd_resetdialog.getText().toString().trim());
		final String code = et_code_resetdialog.getText().toString().trim();
		// Both entries go through the same hash, so matching typed passwords compare equal; e.g.
		// "abc" and "abc" pass, while "abc" and "abd" show pwd_Inconsistent.
		if (reset_pwd.equals(reset_conpwd)) {
			dialog = MyDialog.showProgress(context);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject json = new JSONObject();
						JSONObject params = new JSONObject();
						// Uses the email saved by getVertifyCode, not a field of the reset dialog.
						params.accumulate("email", resetEmail);
						params.accumulate("checkcode", code);
						// reset_conpwd equals reset_pwd at this point, so this sends the password
						// both fields agreed on.
						params.accumulate("newpassword", reset_conpwd);
						json.accumulate("action", "reset_password");
						json.accumulate("params", params);
						RECODE = Tools.removeBOM(ServerHttp.http("https://fatscale.example/", json));
						handler.sendEmptyMessage(68);
					} catch (Exception e) {
					}
				}
			}).start();

		} else {
			MyToast.show(context, R.string.pwd_Inconsistent);
		}
	}

	/**
	 * 注册
	 */
	private void register() {
		final String rpwd;
		final String rconpwd;
		final String remail = et_email_registerdialog.getText().toString().trim();
		rpwd = Tools.getMd5Value(et_pwd_registerdialog.getText().toString().trim());
		rconpwd = Tools.getMd5Value(et_confirmpwd_registerdialog.getText().toString().trim());
		// Checks the email first, then that both hashed passwords match; either failure only shows
		// a toast and sends nothing.
		if (Tools.isEmail(remail)) {
			if (rpwd.equals(rconpwd)) {
				dialog = MyDialog.showProgress(context);
				new Thread(new Runnable() {
					public void run() {
						try {
							JSONObject json = new JSONObject();
							JSONObject params = new JSONObject();
							params.accumulate("email", remail);
							params.accumulate("password", rconpwd);
							json.accumulate("action", "register");
							json.accumulate("params", params);
							RECODE = Tools.removeBOM(ServerHttp.http("https://fatscale.example/", json));
							LogUtil.e("---------RECODE-------" + RECODE);
							// Message 34 makes handler read RECODE and report the register result.
							handler.sendEmptyMessage(34);
						} catch (Exception e) {
							LogUtil.e("Exception" + e.getMessage());
						}
					}
				}).start();

			} else {
				MyToast.show(context, R.string.pwd_Inconsistent);
			}
		} else {
			MyToast.show(context, R.string.no_email);
		}
	}

	/**
	 * 登录
	 * 
	 * @throws JSONException
	 */
	private void login(String account, String pwd) throws JSONException {
		JSONObject json = new JSONObject();
		JSONObject params = new JSONObject();
		params.accumulate("email", account);
		params.accumulate("password", pwd);
		json.accumulate("action", "login");
		json.accumulate("params", params);
		RequestParams requestParams = new RequestParams();
		requestParams.setUri("https://fatscale.example/");
		requestParams.setSslSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());   // not xUtils' trust-all default
		requestParams.setAsJsonContent(true);
		requestParams.setBodyContent(json.toString());
		// The progress dialog is shown only after the body is built, so a JSONException leaves it
		// hidden.
		dialog = MyDialog.showProgress(context);
		x.http().post(requestParams, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LogUtil.e("-----------" + result);
				// Drops leading characters until the reply starts with '{', e.g. "xx{...}" becomes
				// "{...}"; a reply with no '{' ends as an empty string.
				while (result.length() > 0 && !result.startsWith("{")) {
					result = result.substring(1, result.length());
				}
				LogUtil.e("-----------" + result);
				String errorCode = Tools.getErrorCode(result);
				LogUtil.e("-------errorCode-------" + errorCode);
				// On "0" the reply is mapped to Land_JavaBean and the account id from its params
				// is kept in MyApplication and shared preferences.
				if (errorCode.equals("0")) {
					LogUtil.e("---------登录成功---------");
					Gson gson = new Gson();
					Land_JavaBean bean = gson.fromJson(result, Land_JavaBean.class);
					LogUtil.e("---------bean--------" + bean);
					Land_JavaBean.Params params = bean.getParams();
					LogUtil.e("--------params----------------" + params);
					int accountid = params.getAccountid();
					LogUtil.e("登录成功  " + accountid);
					MyApplication.accountid = accountid;
					MyApplication.userName = et_emil_logindialog.getText().toString();
					UtilSharedPreference.saveString(context, "userName", et_emil_logindialog.getText().toString());
					UtilSharedPreference.saveInt(context, "accountId", accountid);
					MyApplication.login = true;
					Intent intent = new Intent();
					intent.putExtra("ACCOUNTID", accountid);
					// The caller receives Constant.ChangeLogin_CODE with the account id under
					// "ACCOUNTID" before the activity finishes.
					setResult(Constant.ChangeLogin_CODE, intent);
					ScreenSwitch.finish(context);
				} else if (errorCode.equals("-3")) {//密码错误或没找到帐号
					MyToast.show(context, R.string.account_or_pwd_error);
				} else {
					MyToast.show(context, R.string.else_err);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Any request error is reported as no network.
				MyToast.show(context, R.string.no_network);
				closeLoadingDialog();
				LogUtil.e("----------ex----------" + ex.getLocalizedMessage());
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				closeLoadingDialog();
				LogUtil.e("----------ex----------" + cex.getLocalizedMessage());
			}

			@Override
			public void onFinished() {
				// onFinished follows success, error or cancel, so the progress dialog closes once
				// the request ends; the earlier closes are harmless repeats.
				closeLoadingDialog();
				LogUtil.e("----------onFinished----------");
			}
		});
	}

	/**
	 * Dismisses the progress dialog only if one exists and is showing, so calling it more than
	 * once has no further effect.
	 */
	private void closeLoadingDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * 忘记密码对话框
	 */
	private void showForgetPwdDialog() {
		// Built anew each time; its email field is prefilled from the account saved at the last
		// login attempt, and its button triggers getVertifyCode.
		forgetdialog = new Dialog(context, R.style.no_title);
		Window window = forgetdialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.main_menu_animstyle);
		View view = View.inflate(context, R.layout.forgetpwd_dialog, null);
		et_emil_forgetdialog = (EditText) view.findViewById(R.id.et_emil_forgetdialog);
		et_emil_forgetdialog.setText(UtilSharedPreference.getStringValue(context, "account", ""));
		bt_getcode_forgetdialog = (Button) view.findViewById(R.id.bt_getcode_forgetdialog);
		et_emil_forgetdialog.addTextChangedListener(textChange);
		bt_getcode_forgetdialog.setOnClickListener(dialog_Onclick);
		forgetdialog.setContentView(view);
		forgetdialog.show();
	}
}
