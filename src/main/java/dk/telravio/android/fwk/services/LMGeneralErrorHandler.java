/*
 * Turns a failed request's exception into an alert message. An IOException is reported as an
 * offline error. A PostException whose body contains the logged-out text clears the stored user
 * token and username. Anything else gets a generic message. Pressing OK starts MainActivity and
 * finishes the current activity unless it is MainActivity itself.
 */
package dk.telravio.android.fwk.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import dk.telravio.android.R;
import dk.telravio.android.control.MainActivity;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.LMLogger;

import java.io.IOException;

public class LMGeneralErrorHandler {
	// this is the one stop place for handling errors
	public void onError(Exception ex, final Context context) {
		ex.printStackTrace();
		LMLogger.d("LEMVIGHMULLER", ex.getMessage());
		String msg = null;
		
		// IOException is checked first, so the login-expired branch is reached only by other
		// exceptions.
		if (ex instanceof IOException) {
			msg = context.getString(R.string.offline_error, ex.getMessage());
		} else if (isLoginExpired(ex)) {
			ApplicationState.getInstance().setUserToken(null);
			ApplicationState.getInstance().setUsername(null);
			msg = context.getString(R.string.login_expired_error, ex.getMessage());
		} else {
			msg = context.getString(R.string.error_occured, ex.getMessage());
		}
		showErrorMessage(context, msg);
	}
	
	private void showErrorMessage(final Context context, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg).setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent intent = new Intent(context, MainActivity.class);
				context.startActivity(intent);
				if (context instanceof Activity && !(context instanceof MainActivity)) {
					((Activity)context).finish();
				}
			}
		});
		// do not show if window was closed...
		if(!((Activity)context).isFinishing())
			builder.create().show();
	}

	public boolean isLoginExpired(Exception ex) {
		if (ex instanceof PostException) {
			PostException pe = (PostException)ex;
			// A null body counts as not expired; only this exact substring in the body marks the
			// login as expired.
			if (pe.getBody() != null && pe.getBody().contains("Du er ikke logget ind")) {
				return true;
			}
		}
		return false;
	}
}
