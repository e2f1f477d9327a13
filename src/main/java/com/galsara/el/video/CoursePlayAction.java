/*
 * Cordova plugin that, for the action "action_courseplay", reads seven string fields from the
 * first element of the argument array. It copies them into a Bundle and starts VideoPlayActivity
 * with that Bundle under the extra "chapterData". execute returns true once the activity is
 * launched. It returns false for any other action, or when the first element is not a JSON object.
 */
package com.galsara.el.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoursePlayAction extends CordovaPlugin{
	private static final Object ACTION_CODE="action_courseplay";
	private Context context;
	private CallbackContext callbackContext;

	@Override
	public boolean execute(String action, JSONArray data,
			CallbackContext callbackContext) throws JSONException {
		context=this.cordova.getActivity().getApplicationContext();
		this.callbackContext=callbackContext;
		// ACTION_CODE is declared as Object, so this calls String.equals(Object); it still matches
		// only when action is exactly that string.
		if(action.equals(ACTION_CODE)){
			JSONObject obj=data.optJSONObject(0);
			if(obj!=null){
				// getString throws JSONException when a key is missing, so all seven keys,
				// including jsessionid, must be present or execute fails before anything is
				// launched.
				String name=obj.getString("le_name");
				String id=obj.getString("id");
				String le_id=obj.getString("le_id");
				String lindex=obj.getString("lindex");
				String type=obj.getString("type");
				String imgUrl=obj.getString("imgUrl");
				
				String jsessionid=obj.getString("jsessionid");
				Bundle chapterData=new Bundle();
				chapterData.putString("le_name", name);
				chapterData.putString("id", id);
				chapterData.putString("le_id", le_id);
				chapterData.putString("lindex", lindex);
				chapterData.putString("type", type);
				chapterData.putString("imgUrl", imgUrl);
				chapterData.putString("jsessionid", jsessionid);
				playVideo(chapterData,type);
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
		// Limiting the intent to this app's own package keeps it from resolving to a component in
		// another app.
		intent.setPackage(cordova.getActivity()
				.getApplicationContext().getPackageName());
		cordova.getActivity().startActivity(intent);
	}

}
