/*
 * Creates a Dialog with the given theme and layout, centered and sized in dp converted to pixels.
 */
package imagepicker.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * 自定义对话框：指定布局、样式和大小（dp）
 */
public class CustomerDialog extends Dialog {

	public CustomerDialog(Context context, int width, int height, int layout, int style) {
		super(context, style);
		setContentView(layout);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest: 150 dp at density 1.33125 is 199.6875,
		// giving 200 where a plain cast would give 199.
		params.width = (int) (width * density + 0.5f);
		params.height = (int) (height * density + 0.5f);
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
	}
}
