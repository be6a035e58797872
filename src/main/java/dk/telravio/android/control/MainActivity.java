/*
 * Drives the main menu screen. onCreate builds the layout and clears the temp folder. It then
 * wires each menu tile to buttonClicked and routes the launching intent. onResume registers this
 * activity with ApplicationState as an observer and refreshes the user name, the work buttons and
 * the three count badges, and onPause unregisters it again. buttonClicked turns a tile into an
 * Intent for its target screen and sends most targets through LogonActivity when nobody is logged
 * in. The work list and time tiles only respond while the user config has work notes switched on.
 */
package dk.telravio.android.control;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.telravio.android.R;
import dk.telravio.android.control.contact.ContactActivity;
import dk.telravio.android.control.fragments.LmTabActivity;
import dk.telravio.android.control.houroverview.HourOverviewBaseActivity;
import dk.telravio.android.control.scanner.ScannerGenericActivity;
import dk.telravio.android.control.shoppingcart.DracaCalcAddToShoppingListActivity;
import dk.telravio.android.control.utilities.FirebaseHelper;
import dk.telravio.android.control.work.WorkListDynamicActivity;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.LMEnumUtils;
import dk.telravio.android.fwk.LMFileUtils;
import dk.telravio.android.fwk.PersistentState;
import dk.telravio.android.view.TilingDrawable;

import java.io.IOException;

/**
 * Main application menu activity<br>
 * This class controls the main application menu
 */
public class MainActivity extends BaseActivity implements ApplicationState.UsernameChangedObserver, ApplicationState.UserConfigChangedObserver, ApplicationState.WorkListNewChangedObserver {

    /**
     * Identifies the tappable menu entries; buttonClicked maps each constant to the screen it
     * opens.
     */
    private enum Button {
        PRODUCTS,
        SCAN,
        BASKET,
        INFO_CENTER,
        EKSPRESS,
        CONTACT,
        SETTINGS,
        WORKLIST,
        TIMELIST
    }

    /**
     * Held as fields because updateButtons and disableWorkButtons attach or clear the click
     * listeners of these two tiles long after setupButtonListeners first finds them.
     */
    private RelativeLayout worklist, timelist;
    private ImageView worklistImageView, timelistImageView;

    /**
     * Drawable alpha values on the 0 to 255 scale: 255 draws the work icons fully opaque, and 70
     * dims them to about a quarter to show the tile is inactive.
     */
    public static final int ALPHA_ENABLE = 255;
    public static final int ALPHA_DISABLE = 70;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        FirebaseHelper.setScreenName(this, getString(R.string.track_mainmenu));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        Resources.Theme theme = this.getTheme();
        VectorDrawableCompat vector = VectorDrawableCompat.create(getResources(), R.drawable.ic_pattern, theme);
        // Fills the root view with the vector pattern repeated as tiles, resolved against the
        // current theme.
        findViewById(R.id.root).setBackgroundDrawable(new TilingDrawable(vector));
        
        // Empties the temp folder and then hands its path to the media scanner. An IOException is
        // swallowed, so the menu still opens when the folder cannot be handled.
        try {
            LMFileUtils.deleteFilesInFolder(LMFileUtils.getTempFolder(MainActivity.this, true));
            String temp = LMFileUtils.getTempFolder(MainActivity.this, true);
            MediaScannerConnection.scanFile(MainActivity.this, new String[]{temp}, null, null);

        } catch (IOException e) {
        }

        // Must run before onResume, because it assigns the worklist and timelist fields that
        // updateButtons and the badge code use.
        setupButtonListeners();
        ApplicationState.getInstance().addWorkListNewChangedObserver(this);
        populateShoppingBasketBadge();
        populateInfocenterBadge();
        populateWorkListBasketBadge();

        // Routes the intent that started the activity, either to the shopping list import or to
        // the login screen.
        handleIntent(getIntent());


    }

    /**
     * An ACTION_VIEW intent is retargeted at DracaCalcAddToShoppingListActivity, keeping its data
     * and extras. It is started directly when logged in, or passed to LogonActivity.login to
     * continue after logging in. Any other intent only triggers a login prompt when logged out.
     * The result is true only for ACTION_VIEW.
     */
    private boolean handleIntent(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            intent.setClass(MainActivity.this, DracaCalcAddToShoppingListActivity.class);
            if (ApplicationState.getInstance().isLoggedIn()) {
                startActivity(intent);
            } else
                LogonActivity.login(MainActivity.this, intent);

            return true;
        } else if (!ApplicationState.getInstance().isLoggedIn())
            login();

        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Applies the same routing to intents delivered to a running instance. getIntent()
        // elsewhere still returns the intent that created the activity, since setIntent is not
        // called here.
        handleIntent(intent);
    }

    /**
     * When logged in, the label reads as logged on, and the name appears in the back view with a
     * leading space while the front view is cleared. When logged out, the front view shows the
     * stored user name, trimmed and followed by ", ", or the demo login text, and the back view is
     * cleared. For example, a stored "  user1 " yields "user1, ".
     */
    private void updateUsername() {
        TextView nameBack = (TextView) findViewById(R.id.textview_main_user_name_back);
        TextView name = (TextView) findViewById(R.id.textview_main_user_name_front);

        TextView logged_on_label = (TextView) findViewById(R.id.logged_on_label);

        if (ApplicationState.getInstance().isLoggedIn()) {
            logged_on_label.setText(R.string.you_are_logged_on_as);

            name.setText("");
            nameBack.setText(String.format(" %s", ApplicationState.getInstance().getUserName()));
        } else {
            logged_on_label.setText(R.string.not_logged_in);

            if (PersistentState.getInstance().getUserCredentials() != null) {
                // An empty stored user name is treated the same as having no credentials and shows
                // the demo login text.
                if (PersistentState.getInstance().getUserCredentials().getUsername().equals("")) {
                    name.setText(String.format("%s, ", getString(R.string.demo_login)));
                    nameBack.setText("");
                } else {
                    name.setText(String.format("%s, ", PersistentState.getInstance().getUserCredentials().getUsername().trim()));
                    nameBack.setText("");
                }
            } else {
                name.setText(getString(R.string.demo_login) + ", ");
                nameBack.setText("");
            }
        }

    }

    /**
     * Three cases apply. A config with work notes enabled restores full alpha and click listeners
     * on both work tiles. A config with work notes disabled dims and deactivates them. No config
     * at all also leaves them disabled.
     */
    private void updateButtons() {
        if (ApplicationState.getInstance().getUserConfig() != null) {
            if (ApplicationState.getInstance().getUserConfig().isShowWorkNotes()) {
                worklistImageView.getDrawable().setAlpha(ALPHA_ENABLE);
                timelistImageView.getDrawable().setAlpha(ALPHA_ENABLE);
                worklistImageView.invalidate();
                timelistImageView.invalidate();
                worklist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buttonClicked(Button.WORKLIST);
                    }
                });
                timelist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buttonClicked(Button.TIMELIST);
                    }
                });
            } else {
                disableWorkButtons();
            }
        } else {
            disableButtonsBasedOnUserLogedOn();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseHelper.setScreenName(this, getString(R.string.track_mainmenu));

        // Observers are added here and removed in onPause, so callbacks only update views while
        // the menu is in the foreground.
        ApplicationState.getInstance().addUsernameObserver(this);
        ApplicationState.getInstance().addUserConfigObserver(this);
        ApplicationState.getInstance().addWorkListNewChangedObserver(this);

        // Everything is refreshed on resume because other screens may have changed the login, the
        // config, the cart or the messages in the meantime.
        populateWorkListBasketBadge();

        updateUsername();
        updateButtons();
        populateShoppingBasketBadge();
        populateInfocenterBadge();

        // A "worklist" extra opens the ekspress flow automatically. buttonClicked removes the
        // extra, so later resumes do not repeat it.
        if (getIntent().hasExtra("worklist")) {
            buttonClicked(Button.EKSPRESS);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ApplicationState.getInstance().removeUsernameObserver(this);
        ApplicationState.getInstance().removeWorkListNewChangedObserver(this);
        ApplicationState.getInstance().removeUserConfigObserver(this);
    }


    /**
     * Finds each menu tile and gives it a listener that forwards its Button constant to
     * buttonClicked.
     */
    private void setupButtonListeners() {

        //main menu button
        RelativeLayout productsWrapper = (RelativeLayout) findViewById(R.id.products_wrapper);
        RelativeLayout scannerWrapper = (RelativeLayout) findViewById(R.id.scanner_wrapper);
        RelativeLayout basketWrapper = (RelativeLayout) findViewById(R.id.basket_wrapper);
        RelativeLayout infoWrapper = (RelativeLayout) findViewById(R.id.info_wrapper);
        RelativeLayout ekspressWrapper = (RelativeLayout) findViewById(R.id.ekspress_wrapper);
        RelativeLayout contactWrapper = (RelativeLayout) findViewById(R.id.contact_wrapper);
        worklist = (RelativeLayout) findViewById(R.id.worklist_wrapper);
        timelist = (RelativeLayout) findViewById(R.id.time_wrapper);
        ImageView settingsButton = (ImageView) findViewById(R.id.main_imageview_settings);


        productsWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClicked(Button.PRODUCTS);
            }
        });

        scannerWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClicked(Button.SCAN);
            }
        });

        basketWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClicked(Button.BASKET);
            }
        });

        infoWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClicked(Button.INFO_CENTER);
            }
        });

        ekspressWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClicked(Button.EKSPRESS);
            }
        });

        contactWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClicked(Button.CONTACT);
            }
        });

        worklist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClicked(Button.WORKLIST);
            }
        });

        timelist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClicked(Button.TIMELIST);
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClicked(Button.SETTINGS);
            }
        });

        // The icons are looked up inside their own tiles so that their drawables can be dimmed or
        // restored.
        worklistImageView = (ImageView) worklist.findViewById(R.id.main_imageview_worklist);
        timelistImageView = (ImageView) timelist.findViewById(R.id.main_imageview_time);

        // Setup finishes with the work tiles disabled, and updateButtons in onResume re-enables
        // them once the config allows it.
        disableButtonsBasedOnUserLogedOn();
    }

    /**
     * Clearing the listeners makes taps do nothing. Lowering the drawable alpha to 70 and
     * invalidating both views makes the dimmed icons redraw at once.
     */
    private void disableWorkButtons() {

        worklist.setOnClickListener(null);
        timelist.setOnClickListener(null);

        worklistImageView.getDrawable().setAlpha(ALPHA_DISABLE);
        timelistImageView.getDrawable().setAlpha(ALPHA_DISABLE);

        worklistImageView.invalidate();
        timelistImageView.invalidate();
    }

    public void disableButtonsBasedOnUserLogedOn() {
        disableWorkButtons();
    }

    private void login() {
        LogonActivity.login(MainActivity.this);
    }

    /**
     * First builds the Intent for the chosen tile, then decides how to start it. Each target is
     * started with request code 0.
     */
    private void buttonClicked(Button b) {

        Intent next = null;
        switch (b) {
            case PRODUCTS:
                // The products, basket and info center tiles all open LmTabActivity and differ
                // only in the action string that selects its tab.
                next = new Intent().setClass(MainActivity.this, LmTabActivity.class)
                        .setAction("ACTION_SELECT_PRODUCT_HIERARCHY");
                break;
            case SCAN:
                next = new Intent().setClass(MainActivity.this, ScannerGenericActivity.class);
                break;
            case BASKET:
                next = new Intent().setClass(MainActivity.this, LmTabActivity.class)
                        .setAction("ACTION_SELECT_BASKET");
                break;
            case INFO_CENTER:
                next = new Intent().setClass(MainActivity.this, LmTabActivity.class)
                        .setAction("ACTION_SELECT_INFO_CENTER");
                break;
            // Opens the product hierarchy just like PRODUCTS, but adds extras. When launched with
            // "worklist", that flag and the "newAddress" bundle are forwarded and the extra is
            // removed from this activity's intent. Otherwise "ekspres" is set while ekspress
            // delivery is not yet activated.
            case EKSPRESS:
                FirebaseHelper.registerEvent(MainActivity.this, getString(R.string.track_express_switch));
                next = new Intent().setClass(MainActivity.this, LmTabActivity.class)
                        .setAction("ACTION_SELECT_PRODUCT_HIERARCHY");
                if (getIntent().hasExtra("worklist")) {
                    next.putExtra("worklist", true);
                    next.putExtra("newAddress", getIntent().getBundleExtra("newAddress"));
                    getIntent().removeExtra("worklist");
                } else if (!PersistentState.getInstance().isEkspressDeliveryActivated()) {
                    next.putExtra("ekspres", true);
                }
                break;
            case CONTACT:
                next = new Intent().setClass(MainActivity.this, ContactActivity.class);
                break;
            case WORKLIST:
                next = new Intent().setClass(MainActivity.this, WorkListDynamicActivity.class);
                // The work list type is set to ACTIVE in shared state before the work list screen
                // opens, so that screen presumably reads it.
                ApplicationState.getInstance().setWorkListType(LMEnumUtils.WorkListType.ACTIVE);
                break;
            case TIMELIST:
                next = new Intent().setClass(MainActivity.this, HourOverviewBaseActivity.class);
                break;
            case SETTINGS:
                next = new Intent().setClass(MainActivity.this, UserSettingsActivity.class);
                break;
        }

        // CONTACT always opens directly, and SCAN also opens without a login. Every other tile
        // goes through LogonActivity.login with its intent as the follow-up while logged out. For
        // example, BASKET while logged out hands the ACTION_SELECT_BASKET intent to the login
        // screen instead of starting it.
        if (!ApplicationState.getInstance().isLoggedIn() && b != Button.CONTACT) {
            if (b != Button.SCAN)
                LogonActivity.login(MainActivity.this, next);
            else {
                if (next != null)
                    startActivityForResult(next, 0);
            }
        } else {
            if (next != null)
                startActivityForResult(next, 0);
        }
    }

    /**
     * create an intent for main activity
     *
     * @return the intent
     */
    public static Intent createIntent(Context context) {
        Intent i = new Intent(context, MainActivity.class);
        return i;
    }

    /**
     * The new work item badge shows only when the user is logged in, a config exists, work notes
     * are enabled and the count is above zero. Counts up to 99 are shown as numbers, so 5 shows
     * "5", while 150 shows "99+".
     */
    private void populateWorkListBasketBadge() {
        RelativeLayout nrIndicator = (RelativeLayout) findViewById(R.id.nrIndicatorWorkListNew);
        if (ApplicationState.getInstance().isLoggedIn()) {
            if (ApplicationState.getInstance().getUserConfig() != null) {
                if (ApplicationState.getInstance().getUserConfig().isShowWorkNotes()) {
                    if (ApplicationState.getInstance().getNewWorkItemsCount() > 0) {
                        nrIndicator.setVisibility(View.VISIBLE);
                        TextView nrIndicatortext = (TextView) findViewById(R.id.nrIndicatorWorkListNewText);
                        nrIndicatortext.setVisibility(View.VISIBLE);
                        if (ApplicationState.getInstance().getNewWorkItemsCount() <= 99)
                            nrIndicatortext.setText(String.valueOf(ApplicationState.getInstance().getNewWorkItemsCount()));
                        else
                            nrIndicatortext.setText("99+");
                    } else {
                        nrIndicator.setVisibility(View.GONE);
                    }
                } else {
                    nrIndicator.setVisibility(View.GONE);
                }
            } else {
                nrIndicator.setVisibility(View.GONE);
            }
        } else {
            nrIndicator.setVisibility(View.GONE);
        }
    }


    /**
     * Shows the number of products in the persistent shopping cart whether or not the user is
     * logged in. It is capped at "99+" like the other badges and hidden when the cart is empty.
     */
    private void populateShoppingBasketBadge() {
        RelativeLayout nrIndicator = (RelativeLayout) findViewById(R.id.nrIndicatorBasket);
        if (PersistentState.getInstance().getShoppingCart().getProducts().size() > 0) {
            TextView nrIndicatortext = (TextView) findViewById(R.id.nrIndicatorBasketText);
            nrIndicator.setVisibility(View.VISIBLE);
            if (PersistentState.getInstance().getShoppingCart().getProducts().size() <= 99)
                nrIndicatortext.setText(String.valueOf(PersistentState.getInstance().getShoppingCart().getProducts().size()));
            else
                nrIndicatortext.setText("99+");
        } else {
            nrIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the total of unread messages from the persistent message list. It is capped at "99+"
     * and hidden at zero.
     */
    private void populateInfocenterBadge() {
        RelativeLayout nrIndicator = (RelativeLayout) findViewById(R.id.nrIndicatorInfo);
        if (PersistentState.getInstance().getMessageList().getNumberOfUnreadTotal() > 0) {
            TextView nrIndicatortext = (TextView) findViewById(R.id.nrIndicatorInfoText);
            nrIndicator.setVisibility(View.VISIBLE);
            if (PersistentState.getInstance().getMessageList().getNumberOfUnreadTotal() <= 99)
                nrIndicatortext.setText(String.valueOf(PersistentState.getInstance().getMessageList().getNumberOfUnreadTotal()));
            else
                nrIndicatortext.setText("99+");
        } else {
            nrIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * The observer callbacks refresh only the part of the screen tied to the state that changed.
     */
    @Override
    public void onUsernameChanged() {
        updateUsername();
    }

    @Override
    public void onUserConfigChanged() {
        updateButtons();
    }

    @Override
    public void onWorkLIstNewChanged() {
        populateWorkListBasketBadge();
    }

}
