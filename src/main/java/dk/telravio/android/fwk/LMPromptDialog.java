/*
 * Builds a single-field text prompt as an AlertDialog with OK and Cancel buttons, and subclasses
 * supply onOkClicked. The constructor chain fills in defaults (text keyboard, no select-all), sets
 * up an EditText capped at maxLength inside a padded vertical LinearLayout, and registers this
 * object as the listener for both buttons. show adds a focus listener that forces the soft
 * keyboard open. onClick routes OK to onOkClicked with the typed text, and any other button to
 * onCancelClicked.
 */
package dk.telravio.android.fwk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import dk.telravio.android.R;

public abstract class LMPromptDialog extends AlertDialog.Builder implements DialogInterface.OnClickListener {

    /**
     * One EditText is shared by this builder and every dialog it shows; onClick reads the text
     * from it.
     */
    private final EditText input;

    public LMPromptDialog(Context ctxt, String title, String message, String defaultText, int maxLength) {
        // The shorter constructors default to a text keyboard and enabled=false.
        this(ctxt, title, message, defaultText, maxLength, LMEnumUtils.KeyboardLayout.TEXT, false);
    }

    public LMPromptDialog(Context ctxt, String title, String message, String defaultText, int maxLength, boolean enabled) {
        this(ctxt, title, message, defaultText, maxLength, LMEnumUtils.KeyboardLayout.TEXT, enabled);
    }

    public LMPromptDialog(Context ctxt, String title, String message, String defaultText, int maxLength, LMEnumUtils.KeyboardLayout keyboardLayout) {
        this(ctxt, title, message, defaultText, maxLength, keyboardLayout, false);
    }

    public LMPromptDialog(Context ctxt, String title, String message, String defaultText, int maxLength, LMEnumUtils.KeyboardLayout keyboardLayout, boolean enabled) {
        super(ctxt);
        setTitle(title);

        // message must not be null; an empty message leaves the dialog without a message area.
        if (!message.equals(""))
            setMessage(message);

        setIcon(R.mipmap.ic_launcher);

        input = new EditText(ctxt);
        // enabled only turns on select-all on focus, so typing then replaces the whole default
        // text.
        if (enabled) {
            input.setSelectAllOnFocus(true);
        }

        // The filter is set before setText, so a defaultText longer than maxLength is cut to
        // maxLength as well.
        input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        switch (keyboardLayout) {
            case NUMBERS:
                // Only numbers
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case ADDMINUSNUMBERS:
                // Only numbers, signed
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case EMAIL:
                // Email
                input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
                break;
            // Any other layout, including TEXT, keeps the EditText's plain text input.
            default:
                // Keep the default text input
                break;
        }

        input.setText(defaultText);
        LinearLayout container = new LinearLayout(ctxt);
        container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams containerLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, so their on-screen size depends on screen density.
        containerLayout.setMargins(50, 0, 50, 10);
        container.addView(input, containerLayout);
        setView(container);
        setPositiveButton(android.R.string.ok, this);
        setNegativeButton(R.string.cancel, this);
    }

    /**
     * Receives the typed text when OK is pressed; a true result makes onClick dismiss the dialog.
     */
    abstract public boolean onOkClicked(String input);

    @Override
    public AlertDialog show() {
        // The focus listener is attached after super.show because it needs the created dialog's
        // window.
        final AlertDialog dialog = super.show();
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Gaining focus forces the keyboard visible; losing focus leaves the input
                    // mode unchanged.
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        return dialog;
    }

    /**
     * Subclasses may override this; the default only dismisses.
     */
    public void onCancelClicked(DialogInterface dialogInterface) {
        dialogInterface.dismiss();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other button, which here can only be Cancel, goes to onCancelClicked.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            String value = input.getText().toString();
            if (onOkClicked(value)) {
                dialog.dismiss();
            }
        } else {
            onCancelClicked(dialog);
        }
    }

}
