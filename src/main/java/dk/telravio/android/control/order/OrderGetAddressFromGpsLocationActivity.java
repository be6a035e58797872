/*
 * findLocation checks the location permission, starts a timeout and asks LMLocationProvider for a
 * position. The first non-null location cancels the timeout and goes to findAddress, which
 * geocodes on a worker thread and posts the result back through the handler. A result ends the
 * activity with the address, while a timeout, a denied permission or a failed lookup only changes
 * the status text. onDestroy cancels pending posts and unregisters the location callback.
 */
package dk.telravio.android.control.order;

import android.Manifest;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import dk.telravio.android.R;
import dk.telravio.android.control.BaseActivity;
import dk.telravio.android.fwk.LMLocationProvider;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Finds the phone's position and turns it into an address, which is returned under PARAM_ADDRESS
 * with RESULT_OK. On failure the screen stays open with the reason; Back closes it.
 */
public class OrderGetAddressFromGpsLocationActivity extends BaseActivity {

	public static String PARAM_ADDRESS = "address";

	private static final int RC_LOCATION_PERM = 151;
	/**
	 * Used both for the handler timeout and as the wait passed to the provider.
	 */
	private static final int LOCATION_WAIT_SECONDS = 20;

	private TextView statusText;
	private ProgressBar progressBar;
	private final Handler handler = new Handler();
	/**
	 * Only the first fix counts: it stops the timeout from reporting a failure and ignores later
	 * locations.
	 */
	private boolean locationReceived = false;
	private Geocoder geocoder;

	private final Runnable locationTimeout = new Runnable() {
		@Override
		public void run() {
			if (!locationReceived) {
				showFailure(R.string.gps_address_no_location);
			}
		}
	};

	private final LMLocationProvider.LocationCallback locationCallback = new LMLocationProvider.LocationCallback() {
		@Override
		public void newLocation(Location location) {
			// Null arrives when there is no last known location; the wait goes on for a fix.
			if (location != null && !locationReceived) {
				locationReceived = true;
				handler.removeCallbacks(locationTimeout);
				findAddress(location);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_address_from_gps);
		initToolbar();
		setTitle(R.string.gps_address_title);

		statusText = (TextView) findViewById(R.id.gps_status);
		progressBar = (ProgressBar) findViewById(R.id.gps_progress);
		// Addresses come back in Danish.
		geocoder = new Geocoder(this, new Locale("da", "DK"));

		findLocation();
	}

	@AfterPermissionGranted(RC_LOCATION_PERM)
	public void findLocation() {
		String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};
		if (EasyPermissions.hasPermissions(this, perms)) {
			statusText.setText(R.string.gps_address_searching);
			// 20 times 1000 gives a 20000 ms timeout.
			handler.postDelayed(locationTimeout, LOCATION_WAIT_SECONDS * 1000);
			LMLocationProvider.getInstance().getLocation(locationCallback, LOCATION_WAIT_SECONDS);
		} else {
			EasyPermissions.requestPermissions(this, getString(R.string.rationale_location), RC_LOCATION_PERM, perms);
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		if (requestCode == RC_LOCATION_PERM) {
			showFailure(R.string.gps_address_permission_denied);
		}
		// The base handler is empty; it is called for subclasses or later changes.
		super.onPermissionsDenied(requestCode, perms);
	}

	/**
	 * The geocoder may go to the network, so it runs off the main thread.
	 */
	private void findAddress(final Location location) {
		statusText.setText(R.string.gps_address_geocoding);
		// Without a geocoder backend, getFromLocation cannot give results, so the lookup fails
		// straight away.
		if (!Geocoder.isPresent()) {
			showFailure(R.string.gps_address_not_found);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Address found = null;
				try {
					// At most one result is asked for, and only the first is used.
					List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					if (addresses != null && !addresses.isEmpty()) {
						found = addresses.get(0);
					}
				} catch (IOException | IllegalArgumentException e) {
					// Reported as not found below.
				}
				// A final copy lets the posted Runnable read the result.
				final Address address = found;
				// The handler was created on the main thread with the activity, so the UI update
				// and finish run there.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The lookup can finish after the user has left; no result is set then.
						if (isFinishing()) {
							return;
						}
						if (address == null) {
							showFailure(R.string.gps_address_not_found);
						} else {
							Intent intent = new Intent();
							// Address is Parcelable, so the caller gets the whole object back from
							// the Intent.
							intent.putExtra(PARAM_ADDRESS, address);
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				});
			}
		}).start();
	}

	private void showFailure(int messageId) {
		progressBar.setVisibility(View.GONE);
		statusText.setText(messageId);
	}

	@Override
	protected void onDestroy() {
		// The null token drops the pending timeout and any result already posted, so none of them
		// runs after destroy.
		handler.removeCallbacksAndMessages(null);
		LMLocationProvider.getInstance().removeCallBack(locationCallback);
		super.onDestroy();
	}
}
