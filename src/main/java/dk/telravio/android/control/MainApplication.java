package dk.telravio.android.control;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import dk.telravio.android.R;
import dk.telravio.android.fwk.LMLocationProvider;
import dk.telravio.android.fwk.PersistentState;
import dk.telravio.android.fwk.services.Services;

/**
 * 
 * Represents the android application. This class exists to allow a static
 * getter for {@link MainApplication#getInstance()} to get the application
 * singleton. See android.app.Application for more information on the lifecycle
 * and methods of this class.
 * 
 * 
 */
public class MainApplication extends Application {
    /**
     * Set in onCreate, so getInstance returns null until the application has been created.
     */
    private static MainApplication instance;

    public static MainApplication getInstance() {
	return instance;
    }

    public static OkHttpClient httpClient;


    @Override
    public void onCreate() {
	super.onCreate();

	instance = this;

	// PersistentState, Services and the location provider are initialized here, before any
	// activity of the application is created.
	PersistentState.getInstance().initialize(this,
	        getSharedPreferences("lemvighmuller", Context.MODE_PRIVATE));

	// Initialize services
	Services.getInstance().initialize(new Handler(),
	        getString(R.string.server_url));

	// Initialize location provider
	LMLocationProvider
	        .initialize((LocationManager) getSystemService(Context.LOCATION_SERVICE));
        
        // The same client is exposed statically and used as Picasso's downloader.
        httpClient = new OkHttpClient();
        
        Picasso picassoGlobal = new Picasso.Builder(this)
                .downloader(new OkHttpDownloader(httpClient))
                .indicatorsEnabled(false)
                .build();

        // Picasso accepts this only once and only before its default singleton is first used.
        // Later calls throw.
        Picasso.setSingletonInstance(picassoGlobal);
    }

}
