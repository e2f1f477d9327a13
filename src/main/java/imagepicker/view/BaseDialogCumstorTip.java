/*
 * Builds tip dialogs on CustomerDialog in R.style.Theme_dialog: a two-button message at 280×150 dp
 * and a one-button message with an image at 280×200 dp. The shared instance from getDefault keeps
 * no state, so each call makes a new dialog. Button taps go only to the caller's listener, which
 * receives the dialog and has to dismiss it itself. With a null listener the buttons do nothing.
 */
package imagepicker.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevan.elearning.R;

/**
 * 通用提示对话框：双按钮提示、带图标的单按钮提示
 */
public class BaseDialogCumstorTip {

	private static final BaseDialogCumstorTip DEFAULT = new BaseDialogCumstorTip();

	public static BaseDialogCumstorTip getDefault() {
		return DEFAULT;
	}

	/** 双按钮对话框的按钮回调 */
	public interface DialogOnClickLinster {
		void onLeftClick(CustomerDialog dialog);

		void onRightClick(CustomerDialog dialog);
	}

	/** 单按钮对话框的按钮回调 */
	public interface DialogButtonOnclickLinster {
		void onButtonClick(CustomerDialog dialog);
	}

	/**
	 * 双按钮提示：左按钮回调 onLeftClick，右按钮回调 onRightClick
	 */
	public void showMsg(final DialogOnClickLinster linster, Context context, String msg,
			String leftText, String rightText) {
		// Width and height are in dp; CustomerDialog converts them to pixels.
		final CustomerDialog dialog = new CustomerDialog(context, 280, 150,
				R.layout.base_twobtn_dialog, R.style.Theme_dialog);
		((TextView) dialog.findViewById(R.id.twobtn_txt_msg)).setText(msg);
		// btn_cancle is the left button and dialog_btn_ok the right, whatever texts the caller
		// passes.
		Button left = (Button) dialog.findViewById(R.id.btn_cancle);
		Button right = (Button) dialog.findViewById(R.id.dialog_btn_ok);
		left.setText(leftText);
		right.setText(rightText);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (linster != null) {
					linster.onLeftClick(dialog);
				}
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (linster != null) {
					linster.onRightClick(dialog);
				}
			}
		});
		dialog.show();
	}

	/**
	 * 带图标的单按钮提示（如网络状态提示）
	 */
	public void showOneTMsgBtnNet(final DialogButtonOnclickLinster linster, Context context,
			String msg, String btnText, int drawable) {
		// drawable is a resource id, handed to setImageResource on the dialog's image view.
		final CustomerDialog dialog = new CustomerDialog(context, 280, 200,
				R.layout.base_iamg_dialog, R.style.Theme_dialog);
		((ImageView) dialog.findViewById(R.id.image)).setImageResource(drawable);
		((TextView) dialog.findViewById(R.id.tv_one_msg)).setText(msg);
		Button button = (Button) dialog.findViewById(R.id.one_btn_ok);
		button.setText(btnText);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (linster != null) {
					linster.onButtonClick(dialog);
				}
			}
		});
		dialog.show();
	}
}
