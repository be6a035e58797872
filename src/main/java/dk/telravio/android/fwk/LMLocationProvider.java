package dk.telravio.android.fwk;

import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;

/****************************************************************************************************************************
 *
 * En singleton klasse, som giver mulighed for at holde log af brugeren lokation.
 * Klassen kan kaldes fra flere steder samtidigt.
 *
 ***************************************************************************************************************************/
public class LMLocationProvider
{
	/**
	 * Et interface til hvilke klasser den aktuelle view skal implementere, for at kunne
	 * modtage callback når der sker en opdatering.
	 *
	 */
	public interface LocationCallback
	{
		void newLocation(Location location);
	}

	/**
	 * En refence til klassen.
	 */
	private static LMLocationProvider instance = null;

	private Location lastLocation;
	private LocationManager locationManager;
	private Collection<LocationCallback> callbacks = new ArrayList<LocationCallback>();
	private boolean initialized = false;

	/**
	 * Constructor.
	 *
	 * @param locationManager
	 */
	public LMLocationProvider(LocationManager locationManager)
	{
		this.locationManager = locationManager;
	}

	/**
	 * Get the instance.
	 *
	 * @return LMLocationProvider
	 */
	public static synchronized LMLocationProvider getInstance()
	{
		// initialize(LocationManager) must run first; until then every call throws.
		if (instance != null)
		{
			return instance;
		}

		throw new RuntimeException(LMLocationProvider.class + " was not initialized");
	}

	/**
	 * Initialize the instance.
	 *
	 * @param locationManager
	 */
	public static void initialize(LocationManager locationManager)
	{
		// Replaces any previous instance; callbacks held by the old one are not carried over.
		instance = new LMLocationProvider(locationManager);
	}

	/**
	 * For initialization af klassen.
	 */
	private void initialize()
	{
		// Set even when no provider is found, so later addCallback calls do not retry until every
		// callback has been removed.
		initialized = true;

		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		criteria.setCostAllowed(true);
		criteria.setSpeedRequired(false);

		// true limits the choice to enabled providers matching coarse, low-power criteria; null
		// means none fits and no updates are requested.
		String provider = locationManager.getBestProvider(criteria, true);
		if (provider != null)
		{
			// Zero minimum time and distance: every fix the provider delivers is passed on.
			locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
			Location lastKnown = locationManager.getLastKnownLocation(provider);
			if (lastKnown != null)
			{
				locationChanged(lastKnown);
			}
		}
	}

	/**
	 * Called to retrieve the last location found.
	 *
	 * @param locationCallback
	 * @param maxRelevanceSecs
	 *         after max_relevance_s after calling this one, the locationCallback will be removed
	 */
	public void getLocation(final LocationCallback locationCallback, int maxRelevanceSecs)
	{
		// The callback stays registered for maxRelevanceSecs; 30 gives removal after 30000 ms, run
		// on the timer's own thread.
		addCallback(locationCallback);
		final Timer timer = new Timer();
		TimerTask task = new TimerTask()
		{
			@Override
			public void run()
			{
				removeCallBack(locationCallback);
				timer.cancel();
			}
		};

		timer.schedule(task, maxRelevanceSecs * 1000);
	}

	/**
	 * Add a callback to be called on location update.
	 *
	 * @param locationCallback
	 */
	public synchronized void addCallback(LocationCallback locationCallback)
	{
		// Added after initialize() so the last known location fetched there reaches this
		// callback only once, below.
		if (!initialized)
		{
			initialize();
		}

		callbacks.add(locationCallback);
		if (lastLocation != null)
		{
			locationCallback.newLocation(lastLocation);
		}
	}

	/**
	 * Remove registered callback.
	 *
	 * @param locationCallback
	 */
	public synchronized void removeCallBack(LocationCallback locationCallback)
	{
		callbacks.remove(locationCallback);

		if (callbacks.isEmpty())
		{
			// The last removal stops updates and clears initialized so the next addCallback
			// requests them again; lastLocation is kept.
			locationManager.removeUpdates(locationListener);
			initialized = false;
		}
	}

	/**
	 * Called when location is updated.
	 *
	 * @param location
	 */
	private synchronized void locationChanged(Location location)
	{
		this.lastLocation = location;

		for (LocationCallback callback : callbacks)
		{
			callback.newLocation(location);
		}
	}

	/**
	 * Our location listener.
	 */
	private LocationListener locationListener = new LocationListener()
	{
		@Override
		public void onLocationChanged(Location location)
		{
			locationChanged(location);
		}

		@Override
		public void onProviderEnabled(String s)
		{
		}

		@Override
		public void onProviderDisabled(String s)
		{
		}

		@Override
		public void onStatusChanged(String s, int i, Bundle bundle)
		{
		}
	};
}
