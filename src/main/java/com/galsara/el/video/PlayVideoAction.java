/*
 * Cordova plugin that, for "action_video", reads twelve fields from the first argument object into
 * a Bundle. It starts VideoPlayActivity for a result with request code NATIVE_CLOSE. Before
 * launching, it asks NetUtil for the network type. For types 2, 3 or 4 it shows a dialog and
 * launches only from its left-button handler; otherwise it launches at once. execute returns true
 * once the launch or dialog is set up. It returns false for other actions or when there is no
 * first object.
 */
package com.galsara.el.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import imagepicker.util.NetUtil;
import imagepicker.view.BaseDialogCumstorTip;
import imagepicker.view.CustomerDialog;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayVideoAction extends CordovaPlugin{
	private static final Object ACTION_CODE="action_video";
	private Context context;
	private CallbackContext callbackContext;
	private static final int NATIVE_CLOSE=4;

	@Override
	public boolean execute(String action, JSONArray data,
			CallbackContext callbackContext) throws JSONException {
		context=this.cordova.getActivity().getApplicationContext();
		this.callbackContext=callbackContext;
		if(action.equals(ACTION_CODE)){
			JSONObject obj=data.optJSONObject(0);
			if(obj!=null){
				String name=obj.getString("le_name");
				String id=obj.getString("id");
				String le_id=obj.getString("le_id");
				String lindex=obj.getString("lindex");
				// This is final so the anonymous dialog listener can capture it and use it later
				// in its click handler.
				final String type=obj.getString("type");
				String imgUrl=obj.getString("imgUrl");
				
				String jsessionid=obj.getString("jsessionid");
				// getLong and getBoolean also throw JSONException when a key is absent or its
				// value cannot be converted, so every one of the twelve keys is required.
				long seekTime=obj.getLong("seekTime");
				String abcd=obj.getString("abcd");
				String functionName=obj.getString("functionName");
				String completionstatus=obj.getString("completionstatus");
				boolean enableUpload=obj.getBoolean("enableUpload");
				// This Bundle is final because the dialog's left-click handler launches the player
				// with it after execute has already returned.
				final Bundle chapterData=new Bundle();
				chapterData.putString("le_name", name);
				chapterData.putString("id", id);
				chapterData.putString("le_id", le_id);
				chapterData.putString("lindex", lindex);
				chapterData.putString("type", type);
				chapterData.putString("imgUrl", imgUrl);
				chapterData.putString("jsessionid", jsessionid);
				chapterData.putString("abcd", abcd);
				chapterData.putLong("seekTime", seekTime);
				chapterData.putBoolean("enableUpload", enableUpload);
				chapterData.putString("functionName", functionName);
				chapterData.putString("completionstatus", completionstatus);
				Log.i("TAG", "----jsessionid");
				int netType=NetUtil.GetNetType(context);
				// 移动网络下先提示用户是否继续播放
				if(netType==2||netType==3||netType==4){
					BaseDialogCumstorTip.getDefault().showMsg(new BaseDialogCumstorTip.DialogOnClickLinster() {
						
						@Override
						public void onRightClick(CustomerDialog dialog) {
							dialog.dismiss();
						}
						
						@Override
						public void onLeftClick(CustomerDialog dialog) {
							dialog.dismiss();
							// The launch happens only in this click, after execute has already
							// returned true.
							playVideo(chapterData,type);
						}
					}, cordova.getActivity(), "已切换流量模式,继续播放?", "继续", "停止");
				}else{
					playVideo(chapterData,type);
				}
				return true;
			}
			return false;
		}
		return false;
	}
	
	private void playVideo(Bundle chapterData,String type){
		Intent intent = new Intent(cordova.getActivity().getApplicationContext(),
				VideoPlayActivity.class);
		// 将章节播放数据拷贝一份给播放页面
		intent.putExtra("chapterData", chapterData);
		intent.setPackage(cordova.getActivity()
				.getApplicationContext().getPackageName());
		// The player is started for a result with NATIVE_CLOSE (4), so the Cordova activity can
		// tell this request apart when the player returns.
		cordova.getActivity().startActivityForResult(intent, NATIVE_CLOSE);
	}

}
