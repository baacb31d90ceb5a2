/*
 * Sends JSON over HttpURLConnection, both to the app's servers and to OneNET's device API. http
 * does the POST and gives back the reply text or the marker "Exception". The OneNET calls first
 * register a member as a device, once, keeping the device id in SharedPreferences under the
 * memberid. Measurements are then posted for that device id, so oneNetPostData calls oneNetPostDe
 * when no id is stored yet.
 */
package com.fs.fsfat.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fs.fsfat.application.MyApplication;
import com.fs.fsfat.service.BluetoothService;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import solrorix.com.ble.blelibrary.config.Fatdata_JavaBean;
import solrorix.com.ble.blelibrary.config.Member_JavaBean;

/**
 * Posts JSON to the app's servers and to OneNET. Every call blocks: run it off the main thread.
 */
public class ServerHttp {

	/** OneNET's HTTP API. */
	private static final String ONENET_URL = "http://api.onenet.example/";
	/** memberid -> OneNET device id. */
	private static final String ONENET_PREFS = "onenet_devices";
	/**
	 * Connect and read timeouts, in milliseconds.
	 */
	private static final int TIMEOUT = 10000;

	/**
	 * Posts json to url and returns the reply's text, or "Exception" when the exchange fails.
	 */
	public static String http(String url, JSONObject json) {
		HttpURLConnection conn = null;
		try {
			byte[] body = json.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			// The length is known ahead, so the body is streamed with a Content-Length instead of
			// buffered or chunked.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// Any status but 200, 201 included, is treated as failure and gives "Exception".
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtil.e("------http " + url + " : " + conn.getResponseCode());
				return "Exception";
			}
			// Only a 200 reply is read; readText decodes it as UTF-8.
			return readText(conn.getInputStream());
		} catch (IOException e) {
			LogUtil.e("------http " + url + " : " + e);
			return "Exception";
		} finally {
			// The connection is released on every path, including the early returns.
			if (conn != null)
				conn.disconnect();
		}
	}

	private static String readText(InputStream in) throws IOException {
		Reader reader = new InputStreamReader(in, "UTF-8");
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[4096];
		int n;
		try {
			// Reads the reply in 4096-character blocks until the end of the stream.
			while ((n = reader.read(buf)) != -1) {
				sb.append(buf, 0, n);
			}
		} finally {
			reader.close();
		}
		return sb.toString();
	}

	/**
	 * Registers the member as a OneNET device, once, and keeps the device id under its memberid.
	 */
	public static void oneNetPostDe(Context context, Member_JavaBean.Member member) throws JSONException {
		SharedPreferences sp = context.getSharedPreferences(ONENET_PREFS, Context.MODE_PRIVATE);
		// A member with a stored device id is never registered again.
		if (sp.contains(member.getMemberid()))
			return;
		JSONObject json = new JSONObject();
		json.put("title", member.getName());
		json.put("protocol", "HTTP");
		json.put("auth_info", member.getMemberid());
		String reply = http(ONENET_URL + "devices", json);
		// The marker returned by http means no id is stored, so the next call tries again.
		if (reply.equals("Exception"))
			return;
		// A reply that is not JSON throws JSONException to the caller.
		JSONObject obj = new JSONObject(reply);
		// Only errno 0 counts as success; a missing errno reads as -1, so nothing is stored.
		if (obj.optInt("errno", -1) == 0) {
			String deviceId = obj.getJSONObject("data").getString("device_id");
			sp.edit().putString(member.getMemberid(), deviceId).commit();
			LogUtil.e("------OneNET device " + deviceId + " for member " + member.getMemberid());
		}
	}

	/**
	 * Sends a measurement of the current member as OneNET data points (the shape of
	 * db/OneNetBean: each stream keyed by the measurement's time), only for the scale that
	 * reports to OneNET (BluetoothService.oneNet == 1).
	 */
	public static void oneNetPostData(Context context, Fatdata_JavaBean.Fat fat) throws JSONException {
		Member_JavaBean.Member member = MyApplication.member;
		// Nothing is sent unless the scale reports to OneNET and a member is logged in.
		if (BluetoothService.oneNet != 1 || member == null)
			return;
		SharedPreferences sp = context.getSharedPreferences(ONENET_PREFS, Context.MODE_PRIVATE);
		// The registration runs here, inline on the same thread, before the id is read back.
		if (!sp.contains(member.getMemberid()))
			oneNetPostDe(context, member);
		String deviceId = sp.getString(member.getMemberid(), null);
		// A null id means the registration failed just now, so the measurement is dropped rather
		// than queued.
		if (deviceId == null)
			return;
		// getDatetime is in seconds and is turned into milliseconds; the time is formatted in the
		// device's default time zone.
		String time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
				.format(new Date(Long.parseLong(fat.getDatetime()) * 1000L));
		JSONObject json = new JSONObject();
		json.put("bmi", new JSONObject().put(time, fat.getBmi()));
		json.put("bodyFat", new JSONObject().put(time, fat.getFat()));
		json.put("bone", new JSONObject().put(time, fat.getBone()));
		json.put("metabolism", new JSONObject().put(time, fat.getHeat()));
		json.put("muscle", new JSONObject().put(time, fat.getMuscle()));
		json.put("timeStamp", new JSONObject().put(time, fat.getDatetime()));
		// Visceral fat is sent as a whole number, e.g. 7.6 goes out as 8.
		json.put("visceralFat", new JSONObject().put(time, Math.round(Float.parseFloat(fat.getViscus()))));
		json.put("water", new JSONObject().put(time, fat.getWater()));
		json.put("weight", new JSONObject().put(time, fat.getWeight()));
		String reply = http(ONENET_URL + "devices/" + deviceId + "/datapoints?type=3", json);
		LogUtil.e("------OneNET datapoints : " + reply);
	}
}
