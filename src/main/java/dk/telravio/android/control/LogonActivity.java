/*
 * Signs the user in, either from the login screen or in the background from stored credentials.
 * Both paths go through the private static login, which calls the login service and stores the
 * credentials, the returned token and the username. It then chains into fetching the user config
 * and after that the message list, and each step starts only inside the previous step's success
 * callback. The screen switches between a locked logged-in form, whose button logs out, and an
 * editable logged-out form. A caller can pass an intent to start once login succeeds, and it is
 * carried through the screen when no credentials are stored.
 */
package dk.telravio.android.control;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import dk.telravio.android.R;
import dk.telravio.android.control.utilities.FirebaseHelper;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.LMLogger;
import dk.telravio.android.fwk.LMViewUtils;
import dk.telravio.android.fwk.PersistentState;
import dk.telravio.android.fwk.model.UserCredentials;
import dk.telravio.android.fwk.services.CallBack;
import dk.telravio.android.fwk.services.PostException;
import dk.telravio.android.fwk.services.Services;
import dk.telravio.android.json.model.response.LoginResponse;
import dk.telravio.android.json.model.response.MessageListResponse;
import dk.telravio.android.json.model.response.UserConfigResponse;
import dk.telravio.android.view.TilingDrawable;

public class LogonActivity extends BaseActivity {
    /**
     * Intent action that marks a launch which should forward to the intent stored under
     * CONTINUE_TO_INTENT_PARAM once login succeeds.
     */
    public static final String CONTINUE_TO_INTENT_ACTION = "continue_to_intent_action";
    public static final String CONTINUE_TO_INTENT_PARAM = "continue_to_intent_param";

    EditText usernameField;
    EditText passwordField;
    CheckBox rememberLogin;
    private Button logonButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        FirebaseHelper.setScreenName(this, getString(R.string.track_login));

        super.onCreate(savedInstanceState);

        setContentView(R.layout.logon);

        Resources.Theme theme = getTheme();
        VectorDrawableCompat vectorDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_pattern, theme);

        // Tiles the vector pattern across the root view as its background.
        findViewById(R.id.root).setBackgroundDrawable(new TilingDrawable(vectorDrawable));

        logonButton = (Button) findViewById(R.id.Logon_button);

        usernameField = (EditText) findViewById(R.id.username);
        passwordField = (EditText) findViewById(R.id.password);
        rememberLogin = (CheckBox) findViewById(R.id.remember_login);

        // Reopening the screen while logged in shows the stored username, a locked form and a
        // logout button.
        setButtonStates(ApplicationState.getInstance().isLoggedIn());

        TextView demoLabel = (TextView) findViewById(R.id.demo_label);
        demoLabel.setText(getString(R.string.login_demo_label, getString(R.string.lm_phone)));
        Button demoButton = (Button) findViewById(R.id.demo_button);
        demoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View buttonView) {
                // Demo credentials come from resources, and rememberLogin is false, so they are
                // not kept after the login succeeds.
                Data data = new Data(LogonActivity.this.getString(R.string.demo_login), LogonActivity.this.getString(R.string.demo_password), false);
                login(data);
            }
        });

        logonButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View buttonView) {
                String username = usernameField.getText().toString();
                String password = passwordField.getText().toString();
                boolean rememberLogin = LogonActivity.this.rememberLogin.isChecked();

                final Data data = new Data(username, password, rememberLogin);
                // When already logged in, the same button logs out: it resets the form and clears
                // both state stores without contacting the server.
                if (ApplicationState.getInstance().isLoggedIn()) {
                    setButtonStates(false);
                    PersistentState.getInstance().clear();
                    ApplicationState.getInstance().clear();

                    return;
                } else {
                    // Clears any earlier session before a fresh attempt so that stale token or
                    // config data can't carry over.
                    PersistentState.getInstance().clear();
                    ApplicationState.getInstance().clear();
                    login(data);
                }
            }

        });
    }

    private void setButtonStates(boolean loggedIn) {
        if (loggedIn) {
            usernameField.setEnabled(false);
            usernameField.setText(ApplicationState.getInstance().getUserName());
            passwordField.setEnabled(false);
            rememberLogin.setEnabled(false);
            // In the logged-in form, the checkbox shows whether credentials are stored rather than
            // what the user last ticked.
            rememberLogin.setChecked(PersistentState.getInstance().isLoginStored());
            logonButton.setText(R.string.logout);
        } else {
            usernameField.setEnabled(true);
            passwordField.setEnabled(true);
            rememberLogin.setEnabled(true);
            usernameField.setText("");
            passwordField.setText("");
            rememberLogin.setChecked(false);
            logonButton.setText(R.string.logon);
        }
    }

    private void login(Data data) {
        final String username = data.username;
        final String password = data.password;
        final boolean rememberLogin = data.rememberLogin;

        CallBack<LoginResponse> callback = new CallBack<LoginResponse>() {

            @Override
            public void onSuccess(LoginResponse result) {
                // The inner login has already stored the real credentials before calling this
                // callback. Overwriting them with nulls here is what undoes that when "remember"
                // is off.
                UserCredentials credentials = rememberLogin ? new UserCredentials(username, password) : new UserCredentials(null, null);
                PersistentState.getInstance().setUserCredentials(credentials);

                CallBack<UserConfigResponse> userconfigCallback = new CallBack<UserConfigResponse>() {

                    @Override
                    public void onSuccess(UserConfigResponse result) {
                        ApplicationState.getInstance().setUserConfig(result);

                        CallBack<MessageListResponse> messageCallback = new CallBack<MessageListResponse>() {

                            @Override
                            public void onSuccess(MessageListResponse result) {

                                PersistentState.getInstance().getMessageList().populateFromMessageResponse(result.getMessageList(), LogonActivity.this);

                                // Starts the intent that a background login(context, intent)
                                // packed into this screen's launch intent.
                                if (CONTINUE_TO_INTENT_ACTION.equals(getIntent().getAction())) {
                                    startActivity((Intent) getIntent().getExtras().get(CONTINUE_TO_INTENT_PARAM));
                                }
                                setButtonStates(true);
                                // The screen closes only after config and messages have both
                                // arrived.
                                finish();
                            }

                        };
                        Services.getInstance().getMessages(messageCallback, LogonActivity.this);
                    }

                };
                Services.getInstance().getUserConfig(userconfigCallback, LogonActivity.this);
            }

            @Override
            public boolean onError(Exception e) {
                // Wrong credentials reset the form and count as handled. Any other error returns
                // false, so this callback does not handle it.
                if (isBadUserCredentials(e)) {
                    setButtonStates(false);

                    return true;
                }

                return false;
            }

        };

        login(username, password, callback, LogonActivity.this);
    }

    /**
     * Background login used from other screens. With stored credentials it logs in silently, loads
     * the config and messages, and then starts the intent if it is not null. Without stored
     * credentials it opens this screen and passes the intent along.
     */
    public static void login(final Context context, final Intent intent) {
        if (PersistentState.getInstance().isLoginStored()) {
            UserCredentials credentials = PersistentState.getInstance().getUserCredentials();
            // This callback has no onError of its own, so rejected credentials are dealt with by
            // handleLoginError in the inner login.
            login(credentials.getUsername(), credentials.getPassword(), new CallBack<LoginResponse>() {

                @Override
                public void onSuccess(LoginResponse result) {

                    final CallBack<UserConfigResponse> userconfigCallback = new CallBack<UserConfigResponse>() {

                        @Override
                        public void onSuccess(final UserConfigResponse userConfig) {

                            CallBack<MessageListResponse> messageCallback = new CallBack<MessageListResponse>() {

                                @Override
                                public void onSuccess(MessageListResponse result) {

                                    PersistentState.getInstance().getMessageList().populateFromMessageResponse(result.getMessageList(), context);
                                    // In this path the user config is stored only after the
                                    // messages arrive, unlike the screen path, which stores it as
                                    // soon as it is fetched.
                                    ApplicationState.getInstance().setUserConfig(userConfig);
                                    if (intent != null) {
                                        context.startActivity(intent);
                                    }
                                }
                            };
                            Services.getInstance().getMessages(messageCallback, context);
                        }

                    };
                    Services.getInstance().getUserConfig(userconfigCallback, context);
                }

            }, context);
        } else {
            // With the action and extra set, a successful login on the screen starts the given
            // intent.
            Intent intent1 = new Intent().setClass(context, LogonActivity.class);
            if (intent != null) {
                intent1.setAction(CONTINUE_TO_INTENT_ACTION);
                intent1.putExtra(CONTINUE_TO_INTENT_PARAM, intent);
            }
            context.startActivity(intent1);
        }
    }

    public static void login(Context context) {
        login(context, null);
    }

    // The server reports wrong credentials only through this message in the response body.
    private static boolean isBadUserCredentials(Exception e) {
        if (e instanceof PostException) {
            String body = ((PostException) e).getBody();
            if (body != null) {
                return body.contains("Brugerid/loginnavn og/eller adgangskode er ikke korrekt");
            }
        }
        return false;
    }

    private static boolean handleLoginError(Context context, Exception e) {
        // This is skipped inside LogonActivity because the screen's own callback resets the form.
        // Elsewhere it wipes the stored credentials, token and username, then calls login(context)
        // again, which takes the branch that opens the screen if isLoginStored then reports
        // nothing stored.
        if (isBadUserCredentials(e) && !(context instanceof LogonActivity)) {
            PersistentState.getInstance().clearUserCredentials();
            ApplicationState.getInstance().setUserToken(null);
            ApplicationState.getInstance().setUsername(null);
            login(context);
            return true;
        }
        return false;
    }

    /**
     * The common step for both login paths. On success it stores the credentials, token and
     * username before the caller's callback runs, so that callback can rely on them or overwrite
     * them.
     */
    private static void login(final String username, final String password, final CallBack<LoginResponse> callback, final Context context) {

        CallBack<LoginResponse> loginCallback = new CallBack<LoginResponse>() {

            @Override
            public void onSuccess(LoginResponse result) {
                LMLogger.d("LEMVIGHMULLER", "login success");
                PersistentState.getInstance().setUserCredentials(new UserCredentials(username, password));
                ApplicationState.getInstance().setUserToken(result.getUserToken());
                ApplicationState.getInstance().setUsername(username);

                if (callback != null) {
                    callback.onSuccess(result);
                }

            }

            @Override
            public boolean onError(Exception e) {
                LMLogger.d("LEMVIGHMULLER", String.format("login failed: %s", e.getMessage()));

                // A toast is shown on every failure, before anyone decides whether the error is
                // handled.
                LMViewUtils.showToast(context, R.string.logon_error_message);

                // If handleLoginError deals with the error, the caller's onError is never called.
                // Otherwise the caller's result is returned, or false when there is no callback.
                boolean handled = handleLoginError(context, e);
                if (!handled && callback != null) {
                    return callback.onError(e);
                }

                return handled;
            }

        };
        Services.getInstance().login(username, password, loginCallback, context);
    }

    /**
     * Holds the username, password and remember flag for one login attempt.
     */
    private static class Data {
        String username;
        String password;
        boolean rememberLogin;

        Data(String username, String password, boolean rememberLogin) {
            this.username = username;
            this.password = password;
            this.rememberLogin = rememberLogin;
        }
    }
}
