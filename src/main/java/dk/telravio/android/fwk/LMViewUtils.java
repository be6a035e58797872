/*
 * Shows toasts built from the customtoast layout, stretched across the bottom of the screen. Every
 * overload ends in the three-argument showToast: short duration by default, long through
 * showToastLong, and a string resource id resolved through the context.
 */
package dk.telravio.android.fwk;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import dk.telravio.android.R;

public class LMViewUtils {
	
	public static void showToast(Context context, String text, int duration) {
		// The application context is used both to inflate the view and to create the Toast, so the
		// toast holds no reference to the caller's activity.
		Context c = context.getApplicationContext();
		final View view = LayoutInflater.from(c).inflate(R.layout.customtoast, null);

		
		TextView tv = (TextView) view.findViewById(R.id.toastText);
		tv.setText(text);
		
		Toast toast = new Toast(c);
	    toast.setDuration(duration);
	    // FILL_HORIZONTAL with BOTTOM stretches the toast to full width at the bottom edge, with
	    // no offset.
	    toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, 0);
	    toast.setView(view);
	    toast.show();
	}
	
	public static void showToast(Context context, String text) {
		showToast(context, text, Toast.LENGTH_SHORT);
	}

	public static void showToastLong(Context context, String text) {
		showToast(context, text, Toast.LENGTH_LONG);
	}
	
	public static void showToast(Context context, int key) {
		showToast(context, context.getString(key));
	}
}
