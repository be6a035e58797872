/*
 * Shows a support screen with the app's version name, version code and screen density, and offers
 * to call or email support. onCreate fills the version and build TextViews, and email() later
 * reads their text back into the message body, so the email carries whatever those views show,
 * including the unknown-text fallback. The call button passes a description and a number from
 * resources to the shared confirmation dialog.
 */
package dk.telravio.android.control.contact;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import dk.telravio.android.R;
import dk.telravio.android.control.BaseActivity;
import dk.telravio.android.control.utilities.DialogHelper;
import dk.telravio.android.control.utilities.FirebaseHelper;

public class ContactSupportActivity extends BaseActivity {

	/**
	 * The version and build views are kept as fields because email() reads their text after
	 * onCreate has finished.
	 */
	private TextView versionContext;
	private TextView buildContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		FirebaseHelper.setScreenName(this, getString(R.string.track_contact_support));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_support);
		initToolbar();
		versionContext = (TextView) findViewById(R.id.versionContext);
		TextView densityContext = (TextView) findViewById(R.id.densityContext);
		buildContext = (TextView) findViewById(R.id.buildContext);
		View buttonCall = findViewById(R.id.buttonCall);
		View buttonEmail = findViewById(R.id.buttonEmail);

		String screenDensityInformation = null;
		// Only the four exact bucket values get named labels; any other densityDpi, for example
		// 480, falls to the default branch and shows the default label followed by "; int: 480".
		switch (getResources().getDisplayMetrics().densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
				screenDensityInformation = getString(R.string.lowDensityText);
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				screenDensityInformation = getString(R.string.mediumDensityText);
				break;
			case DisplayMetrics.DENSITY_HIGH:
				screenDensityInformation = getString(R.string.highDensityText);
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				screenDensityInformation = getString(R.string.xhighDensityText);
				break;
			default:
				screenDensityInformation = getString(R.string.defaultDensityText) + "; int: " + getResources().getDisplayMetrics().densityDpi;
				break;
		}
		densityContext.setText(screenDensityInformation);

		// If the package lookup fails, the version view shows the unknown text instead of a
		// version name.
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionContext.setText(pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			versionContext.setText(R.string.contact_support_unkown);
		}
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// The integer versionCode is turned into text, so a code of 42 shows as "42".
			buildContext.setText(String.valueOf(pInfo.versionCode));
		} catch (PackageManager.NameNotFoundException e) {
			buildContext.setText(R.string.contact_support_unkown);
		} catch (Exception e) {
			buildContext.setText(R.string.contact_support_unkown);
		}

		buttonEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				email();
			}
		});

		buttonCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog gets the support description and the support number, both from
				// resources.
				DialogHelper.displayCallConfirmationDialog(ContactSupportActivity.this, getString(R.string.contact_support_phone_desc), getString(R.string.contact_support_phone_context));
			}
		});
	}

	/**
	 * Builds a send intent with the support address as a one-element recipient array, a subject
	 * that ends with the device's Build.DEVICE value, and a body holding the version and build
	 * texts shown on screen.
	 */
	private void email() {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { getString(R.string.contact_support_email_context) });
		// With subject S and device D, the subject reads "S mobil D".
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.contact_support_email_subject) + " mobil " + Build.DEVICE);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.contact_support_email_text) + " Buildversion: " + versionContext.getText() + " versionskode: " + buildContext.getText());
		// Wrapping the intent in a chooser lets the user pick which app sends the mail.
		startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}
}
