package dk.telravio.android.control.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import dk.telravio.android.R;
import dk.telravio.android.fwk.LMAlert;

public class DialogHelper {

    /**
     * Asks whether to call phone. "Ring op" opens the dialer with the number filled in; cancel only
     * closes the dialog.
     */
    public static void displayCallConfirmationDialog(final Activity activity, String description, final String phone) {
        new AlertDialog.Builder(activity)
                .setTitle(description)
                .setMessage(activity.getString(R.string.call_confirmation_message, phone))
                .setPositiveButton(R.string.call_confirmation_call, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim()));
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // No app on the device handles tel: URIs.
                            new LMAlert(activity, activity.getString(R.string.contact_support_message_header),
                                    activity.getString(R.string.contact_support_message_call_failed)).show();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
