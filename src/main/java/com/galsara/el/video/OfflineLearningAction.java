/*
 * Cordova plugin that, for "action_offline", looks up a stored ABCDDB row by the "regname" value
 * from the first argument. If a row is found, it opens OfflineLearningActivity with that row's
 * abcd string in an "offlineData" Bundle and then finishes the calling activity. It returns true
 * whenever the first argument is a JSON object, even when no row matches.
 */
package com.galsara.el.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.activeandroid.query.Select;
import com.galsara.el.model.ABCDDB;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 离线学习视频播放
 */
public class OfflineLearningAction extends CordovaPlugin{
	private static final Object ACTION_CODE="action_offline";
	private Context context;
	private final int OFFLINE_STUDY_BACK=2;
	
	private CallbackContext callbackContext;

	@Override
	public boolean execute(String action, JSONArray data,
			CallbackContext callbackContext) throws JSONException {
		context=this.cordova.getActivity().getApplicationContext();
		this.callbackContext=callbackContext;
		if(action.equals(ACTION_CODE)){
			JSONObject obj=data.optJSONObject(0);
			if(obj!=null){
				String regname=obj.getString("regname");
				
				// This is an ActiveAndroid query; executeSingle yields the first matching row or
				// null. In the null case nothing is launched, but execute still reports true.
				ABCDDB abcdBean=new Select().from(ABCDDB.class).where("regname=?",regname).executeSingle();
				if(abcdBean!=null){
					Bundle offlineData=new Bundle();
					offlineData.putString("abcd", abcdBean.getAbcd());
					openOfflineLearning(offlineData);
				}
				return true;
			}
			
			return false;
		}
		return false;
	}
	
	private void openOfflineLearning(Bundle offlineData){
		Intent intent=new Intent(cordova.getActivity().getApplicationContext(),OfflineLearningActivity.class);
		intent.setPackage(cordova.getActivity().getApplicationContext().getPackageName());
		intent.putExtra("offlineData", offlineData);
		cordova.getActivity().startActivityForResult(intent, OFFLINE_STUDY_BACK);
		// The calling Cordova activity is finished right after the launch, so
		// OfflineLearningActivity is left in its place.
		cordova.getActivity().finish();
	}

}
