/*
 * A preference row whose layout holds one button. The text and the listener can be set at any
 * time: setText triggers a rebind, and the click handler looks the listener up only when the
 * button is pressed. With no listener, a click does nothing.
 */
package dk.telravio.android.control.order;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import dk.telravio.android.R;

/**
 * A preference row that shows one button. A click on the button is passed to the ClickListener.
 */
public class ButtonPreference extends Preference {

	public interface ClickListener {
		void buttonClicked();
	}

	private CharSequence text;
	private ClickListener clickListener;

	public ButtonPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Each constructor sets the same layout, which must contain R.id.preference_button for
		// onBindViewHolder.
		setLayoutResource(R.layout.preference_button);
	}

	public ButtonPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.preference_button);
	}

	public ButtonPreference(Context context) {
		super(context);
		setLayoutResource(R.layout.preference_button);
	}

	public void setText(CharSequence text) {
		this.text = text;
		// notifyChanged makes the list rebind this row, so the new text appears.
		notifyChanged();
	}

	public void setClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);
		Button button = (Button) holder.findViewById(R.id.preference_button);
		// Without a text of its own, the button shows the preference's title.
		button.setText(text != null ? text : getTitle());
		// A new handler is set on every bind, because recycled views may have been bound to
		// another row.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read at click time, so a listener set after binding still gets the click.
				if (clickListener != null) {
					clickListener.buttonClicked();
				}
			}
		});
	}
}
