/*
 * Shows at most one non-cancelable loading dialog at a time, held in a static field; showDialog
 * replaces any earlier one and closeDialog removes it.
 */
package imagepicker.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.imagepicker.R;

/**
 * 加载对话框
 */
public class DialogUtils {

	private static Dialog loadingDialog;

	public static void showDialog(Context context, String msg) {
		closeDialog();
		loadingDialog = new Dialog(context);
		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadingDialog.setContentView(R.layout.base_loading_dialog);
		((TextView) loadingDialog.findViewById(R.id.loading_msg)).setText(msg);
		// Back cannot close it, so each showDialog needs a matching closeDialog.
		loadingDialog.setCancelable(false);
		loadingDialog.show();
	}

	public static void closeDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
	}
}
