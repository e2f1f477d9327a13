/*
 * Uploads learning progress as a URL-encoded form POST. onStartCommand copies the progress fields
 * from the start intent's extras into a form on a new thread, and stops that start id once post
 * returns. post can also be called directly and returns whether the server answered 2xx.
 */
package com.galsara.el.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.galsara.el.AppConst;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends the learning progress it is started with to the e-learning server, off the main thread,
 * then stops.
 */
public class UploadService extends Service {

	/** Path of the progress upload under AppConst.ELEARNING_URL. */
	public static final String UPLOAD_PATH = "uploadProcess";

	@Override
	public IBinder onBind(Intent intent) {
		// Binding gives no binder; the work is driven only by start commands.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// A null intent, or one without extras, leaves nothing to send, so this start id is
		// stopped at once.
		final Bundle extras = intent == null ? null : intent.getExtras();
		if (extras == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		// The network call gets its own thread because onStartCommand runs on the main thread;
		// stopSelf(startId) afterwards stops the service only if no newer start has arrived.
		new Thread(new Runnable() {
			@Override
			public void run() {
				char[] points = extras.getCharArray("mPonits");
				Map<String, String> form = new LinkedHashMap<String, String>();
				form.put("le_id", extras.getString("le_id"));
				form.put("courseId", extras.getString("courseId"));
				form.put("abcd", extras.getString("abcd"));
				// A missing points array becomes null, and post sends null as an empty value.
				form.put("mPonits", points == null ? null : new String(points));
				form.put("seekTime", String.valueOf(extras.getLong("seekTime")));
				form.put("useTime", String.valueOf(extras.getLong("useTime")));
				form.put("mPonitslength", String.valueOf(extras.getInt("mPonitslength")));
				post(form, extras.getString("jsssionid"));
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	/**
	 * Posts the form with the session as its JSESSIONID cookie; true when the server answers 2xx.
	 */
	public static boolean post(Map<String, String> form, String jsessionid) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			// Pairs are joined in the map's insertion order, with each key and value URL-encoded
			// as UTF-8; for example, {le_id=7, abcd=x} becomes "le_id=7&abcd=x".
			for (Map.Entry<String, String> e : form.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(AppConst.ELEARNING_URL + UPLOAD_PATH).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// A null session still sends the cookie header, with an empty value.
			conn.setRequestProperty("Cookie", "JSESSIONID=" + (jsessionid == null ? "" : jsessionid));
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			return code >= 200 && code < 300;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
