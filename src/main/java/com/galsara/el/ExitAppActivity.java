/*
 * Trampoline activity that forwards the isExistApp flag to MainActivity with FROME false and
 * CLEAR_TOP, then finishes, so MainActivity decides whether to close or reload.
 */
package com.galsara.el;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ExitAppActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isExistApp = getIntent().getBooleanExtra("isExistApp", false);
		Intent mianIntent = new Intent();
		mianIntent.putExtra("isExistApp", isExistApp);
		mianIntent.putExtra("FROME", false);
		mianIntent.setClass(ExitAppActivity.this, MainActivity.class);
		mianIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mianIntent);
		finish();
	}
}
