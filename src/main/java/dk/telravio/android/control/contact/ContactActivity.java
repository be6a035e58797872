/*
 * Builds the contact screen, where each of four rows shows a phone number and opens a call
 * confirmation dialog when tapped, and two more rows open other screens. Every phone row reads its
 * number from a single string resource, both for the text it shows and for the dialog, so the two
 * cannot drift apart. The click listeners hold the activity only through ContactActivity.this, and
 * all of them are attached inside onCreate once the layout is inflated.
 */
package dk.telravio.android.control.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.telravio.android.R;
import dk.telravio.android.control.BaseActivity;
import dk.telravio.android.control.findshops.FindShopsActivity;
import dk.telravio.android.control.utilities.DialogHelper;
import dk.telravio.android.control.utilities.FirebaseHelper;

public class ContactActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The tracking screen name is set first, ahead of the base class's onCreate and the layout
		// inflation.
		FirebaseHelper.setScreenName(this, getString(R.string.track_contact));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_main);
		initToolbar();
		setTitle(R.string.contact);

		// Each findViewById lookup only works after setContentView above has inflated
		// contact_main, because the views are found by id in that layout.
		RelativeLayout gridSaleProductSupport = (RelativeLayout) findViewById(R.id.gridSaleProductSupport);
		TextView contactContentSaleProductSupportPhone = (TextView) findViewById(R.id.contactContentSaleProductSupportPhone);
		// The format string joins two resources with one space, so a phone abbreviation A and a
		// number N display as "A N".
		contactContentSaleProductSupportPhone.setText(String.format("%s %s", getString(R.string.phone_abbrev), getString(R.string.contact_sale_product_support_phone)));
		gridSaleProductSupport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog gets a description and the same number resource shown in the row, so
				// the dialed number matches what is displayed.
				DialogHelper.displayCallConfirmationDialog(ContactActivity.this, getString(R.string.contact_sale_product_support_desc), getString(R.string.contact_sale_product_support_phone));
			}
		});

		RelativeLayout gridCustomerComplaints = (RelativeLayout) findViewById(R.id.gridCustomerComplaints);
		TextView contactContentCustomerComplaintsPhone = (TextView) findViewById(R.id.contactContentCustomerComplaintsPhone);
		// Same pattern as the first row, using the complaints resources, whose names carry the
		// spelling "costumer".
		contactContentCustomerComplaintsPhone.setText(String.format("%s %s", getString(R.string.phone_abbrev), getString(R.string.contact_costumer_complaints_phone)));
		gridCustomerComplaints.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogHelper.displayCallConfirmationDialog(ContactActivity.this, getString(R.string.contact_costumer_complaints_desc), getString(R.string.contact_costumer_complaints_phone));
			}
		});

		RelativeLayout gridDuty = (RelativeLayout) findViewById(R.id.gridDuty);
		TextView contactContentDutyPhone = (TextView) findViewById(R.id.contactContentDutyPhone);
		// The duty row shows its number with the same "abbreviation number" layout.
		contactContentDutyPhone.setText(String.format("%s %s", getString(R.string.phone_abbrev), getString(R.string.contact_duty_phone)));
		gridDuty.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogHelper.displayCallConfirmationDialog(ContactActivity.this, getString(R.string.contact_duty_desc), getString(R.string.contact_duty_phone));
			}
		});

		RelativeLayout gridExpressDelivery = (RelativeLayout) findViewById(R.id.gridExpressDelivery);
		TextView contactContentExpressDeliveryPhone = (TextView) findViewById(R.id.contactContentExpressDeliveryPhone);
		// The express delivery row follows the same layout and dialog pattern.
		contactContentExpressDeliveryPhone.setText(String.format("%s %s", getString(R.string.phone_abbrev), getString(R.string.contact_express_delivery_phone)));
		gridExpressDelivery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogHelper.displayCallConfirmationDialog(ContactActivity.this, getString(R.string.contact_express_delivery_desc), getString(R.string.contact_express_delivery_phone));
			}
		});

		// This row and the next show no phone text; each one only starts another activity.
		RelativeLayout gridSupport = (RelativeLayout) findViewById(R.id.gridSupport);
		gridSupport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An explicit intent with no extras opens the support screen, which finds its own
				// data.
				Intent newIntent = new Intent().setClass(ContactActivity.this, ContactSupportActivity.class);
				startActivity(newIntent);
			}
		});

		RelativeLayout gridDepartments = (RelativeLayout) findViewById(R.id.gridDepartments);
		gridDepartments.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The departments row opens the shop finder screen, again without extras.
				Intent newIntent = new Intent().setClass(ContactActivity.this, FindShopsActivity.class);
				startActivity(newIntent);
			}
		});
	}
}
