package veldarel.shequ.skdubai;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class SketchwareUtil {

	public static final int TOP = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
	public static final int CENTER = Gravity.CENTER;
	public static final int BOTTOM = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

	public static void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void CustomToast(Context context, String message, int textColor, int textSize, int bgColor, int radius, int position) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		TextView view = new TextView(context);
		view.setText(message);
		view.setTextColor(textColor);
		view.setTextSize(textSize);
		view.setPadding(32, 16, 32, 16);
		GradientDrawable background = new GradientDrawable();
		background.setColor(bgColor);
		background.setCornerRadius(radius);
		view.setBackground(background);
		toast.setView(view);
		toast.setGravity(position, 0, 0);
		toast.show();
	}
}
