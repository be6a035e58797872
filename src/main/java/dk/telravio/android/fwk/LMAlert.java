/*
 * Prepares an alert dialog builder with a title, a message and buttons whose clicks only dismiss
 * the dialog; callers still show it themselves.
 */
package dk.telravio.android.fwk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class LMAlert extends AlertDialog.Builder implements DialogInterface.OnClickListener {

    /**
     * Only an OK button, and not cancelable, so the back key cannot close it; OK is the only way
     * out.
     */
    public LMAlert(Context context, String title, String message) {
        super(context);
        setTitle(title);
        setMessage(message);
        setPositiveButton(android.R.string.ok, this);
        setCancelable(false);
    }

    /**
     * OK and Cancel both just dismiss, so callers cannot tell which was pressed; back-key closing
     * follows the cancelable flag.
     */
    public LMAlert(Context context, String title, String message, boolean cancelable) {
        super(context);
        setTitle(title);
        setMessage(message);
        setPositiveButton(android.R.string.ok, this);
        setNegativeButton(android.R.string.cancel, this);
        setCancelable(cancelable);
    }

    /**
     * Shared handler for every button; the button index is ignored.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
