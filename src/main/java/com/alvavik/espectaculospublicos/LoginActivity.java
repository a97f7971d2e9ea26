/*
 * Signs a user in and preloads their data for offline use. The form checks that both fields are
 * filled, then LoginTask posts the credentials off the main thread. When a token comes back it
 * stores the token, rebuilds the API interface, fetches the user, reduces their authorities to one
 * role, and saves places and events in the local database. The role written by saveRolUser is read
 * back by savePlaces, saveEvents and navigateTo, so those steps must follow saveUser. An
 * IOException anywhere in the chain wipes the tables and stored credentials and is reported as a
 * connection error, while a rejected response is reported as bad credentials.
 */
package com.alvavik.espectaculospublicos;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvavik.espectaculospublicos.dataconnection.ApiInterface;
import com.alvavik.espectaculospublicos.dataconnection.Conectivity;
import com.alvavik.espectaculospublicos.dto.UserDTO;
import com.alvavik.espectaculospublicos.model.AuthorizationToken;
import com.alvavik.espectaculospublicos.model.DaoSession;
import com.alvavik.espectaculospublicos.model.Event;
import com.alvavik.espectaculospublicos.model.Place;
import com.alvavik.espectaculospublicos.model.User;
import com.alvavik.espectaculospublicos.utils.CustomSnackbar;
import com.alvavik.espectaculospublicos.utils.PathDate;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {
    /**
     * Both come from the App instance in initObjects; LoginTask replaces apiInterface once the
     * token is stored, so the requests after login go through the newly built interface.
     */
    private DaoSession daoSession;
    private ApiInterface apiInterface;
    private TextInputLayout lytUsername;
    private TextInputLayout lytPassword;
    private EditText etUsername;
    private EditText etPassword;
    private Button btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        initObjects();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Wires the form: editing either field clears its error, and both the Done key on the password
     * field and the button hide the keyboard before calling login.
     */
    private void initViews() {
        lytUsername = findViewById(R.id.lytUsername);
        lytPassword = findViewById(R.id.lytDate);
        etUsername = findViewById(R.id.etUsername);
        etPassword = findViewById(R.id.etPassword);

        etUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Removes the error that checkFields set as soon as the user edits the field, so a
                // stale obligatory-field message does not stay on screen.
                lytUsername.setError(null);
                lytUsername.setErrorEnabled(false);
            }
        });

        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                lytPassword.setError(null);
                lytPassword.setErrorEnabled(false);
            }
        });

        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the Done action is consumed; returning false for any other action lets the
                // editor handle it normally.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                    login();
                    return true;
                }
                return false;
            }
        });

        btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                login();
            }
        });
    }


    /**
     * LoginTask reads both objects, so this runs in onCreate before any login can start.
     */
    private void initObjects() {
        daoSession = ((App) getApplication()).getDaoSession();
        apiInterface = ((App) getApplication()).getApiInterface();
    }


    /**
     * A task starts only when checkFields passes; onPreExecute then disables the button until a
     * failed attempt re-enables it.
     */
    private void login() {
        if (checkFields()) {
            new LoginTask().execute();
        }
    }

    private void hideKeyboard() {
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
            }
        }
    }

    /**
     * Both fields are checked rather than stopping at the first, so both errors can show at once.
     * Whitespace-only input counts as empty, e.g. "  " fails, but the values sent later are not
     * trimmed.
     */
    private boolean checkFields() {
        boolean result = true;
        if (etUsername.getText().toString().trim().isEmpty()) {
            lytUsername.setError(getString(R.string.error_obligatory_field));
            lytUsername.setErrorEnabled(true);
            result = false;
        }

        if (etPassword.getText().toString().trim().isEmpty()) {
            lytPassword.setError(getString(R.string.error_obligatory_field));
            lytPassword.setErrorEnabled(true);
            result = false;
        }

        return result;
    }


    /**
     * Runs the login chain off the main thread; field values are copied in onPreExecute on the UI
     * thread, and views are touched only in onPreExecute and onPostExecute.
     */
    private class LoginTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Initialized when the task is created on the UI thread; the password and token keys
         * written here are the same ones the menu activities remove on logout.
         */
        private SharedPreferences preferences = getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
        private UserDTO userDTO;
        /**
         * False when the device is offline or when an IOException aborts the chain; onPostExecute
         * uses it to choose the connection message over the credentials message.
         */
        private boolean conectivyStatus;
        private ProgressBar progressBar;

        @Override
        protected void onPreExecute() {
            btnLogin.setEnabled(false);
            progressBar = findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);
            userDTO = new UserDTO();
            userDTO.setUsername(etUsername.getText().toString());
            userDTO.setPassword(etPassword.getText().toString());
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            conectivyStatus = checkConnectivityStatus();
            if (conectivyStatus) {
                try {
                    // A synchronous call, which is allowed here because doInBackground runs off
                    // the main thread. A non-2xx status or an empty body falls through to return
                    // false with conectivyStatus still true, so the user sees the credentials
                    // error.
                    Response<AuthorizationToken> loginResponse = apiInterface.login(userDTO).execute();
                    if (loginResponse.isSuccessful()) {
                        AuthorizationToken token = loginResponse.body();
                        if (token != null) {
                            // Order matters: the token is stored and the interface rebuilt before
                            // any other request, and saveUser writes USER_ROL before savePlaces
                            // and saveEvents read it.
                            saveAuthorizationToken(token);
                            saveUser();
                            savePlaces();
                            saveEvents();
                            return true;
                        }
                    }
                } catch (IOException e) {
                    Log.e("LoginTask", e.getMessage());
                    // A download cut short is a connection error, and leaves no half-saved login.
                    conectivyStatus = false;
                    daoSession.getUserDao().deleteAll();
                    daoSession.getEventDao().deleteAll();
                    daoSession.getPlaceDao().deleteAll();
                    preferences.edit().remove("USER_PASSWORD").remove("AUTHORIZATION_TOKEN")
                            .remove("DATE_AUTHORIZATION_TOKEN").apply();
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The button is re-enabled only on failure; on success the activity finishes, so there
            // is nothing to restore.
            progressBar.setVisibility(View.GONE);
            if (success) {
                navigateTo();
            } else {
                btnLogin.setEnabled(true);
                if (conectivyStatus) {
                    showErrorCredentials();
                } else {
                    showErrorConnectivity();
                }
            }
        }

        /**
         * A null body skips storing the password, user and role, so USER_ROL keeps any earlier
         * value (empty on a first login) and the later steps treat the user as a non-guard.
         */
        private void saveUser() throws IOException {
            User user = apiInterface.getUser().execute().body();
            if (user != null) {
                // save password
                preferences.edit().putString("USER_PASSWORD", userDTO.getPassword()).apply();

                // save user
                daoSession.insert(user);

                // save rol
                saveRolUser(user.getAuthorities());
            }
        }

        /**
         * Reduces the authority list to one role by priority: with both ROLE_INSPECTOR and
         * ROLE_LECTOR the result is ROLE_INSPECTOR, and with none of the three an empty string is
         * stored, which every later check treats as a non-guard.
         */
        private void saveRolUser(List<String> authorities) {
            String rol = "";
            if (authorities.contains("ROLE_INSPECTOR_LECTOR")) {
                rol = "ROLE_INSPECTOR_LECTOR";
            } else if (authorities.contains("ROLE_INSPECTOR")) {
                rol = "ROLE_INSPECTOR";
            } else if (authorities.contains("ROLE_LECTOR")) {
                rol = "ROLE_LECTOR";
            }
            preferences.edit().putString("USER_ROL", rol).apply();
        }

        private void savePlaces() throws IOException {
            String rol = preferences.getString("USER_ROL", "");
            // A guard gets only its own place, and a missing place is turned into an IOException
            // so the catch block rolls the whole login back; other roles get the full list, where
            // a null body simply stores nothing.
            if (rol.equals("ROLE_LECTOR")) {
                Place place = apiInterface.getUserPlace().execute().body();
                if (place != null) {
                    daoSession.insertOrReplace(place);
                } else {
                    throw new IOException("No place for the guard");
                }

            } else {
                List<Place> places = apiInterface.getPlaces().execute().body();
                if (places != null) {
                    for (Place place : places) {
                        daoSession.insertOrReplace(place);
                    }
                }
            }
        }

        private void saveEvents() throws IOException {
            String rol = preferences.getString("USER_ROL", "");
            Long placeId = null;
            if (rol.equals("ROLE_LECTOR")) {
                // For a guard, the place saved by savePlaces is expected to be the only row, so
                // unique() picks it and its id narrows the event query; other roles pass null.
                placeId = daoSession.getPlaceDao().queryBuilder().unique().getId();
            }

            Date currentDate = Calendar.getInstance().getTime();
            List<Event> events = apiInterface.getScheduledEvents(new PathDate(currentDate), placeId).execute().body();
            if (events != null) {
                for (Event event : events) {
                    daoSession.insertOrReplace(event);
                }
            }
        }

        private void saveAuthorizationToken(AuthorizationToken token) {
            // The save time is stored in milliseconds since the epoch alongside the token.
            preferences.edit()
                    .putString("AUTHORIZATION_TOKEN", token.getValue())
                    .putLong("DATE_AUTHORIZATION_TOKEN", new Date().getTime()).apply();

            // create new authorización Api interface
            apiInterface = ((App) getApplication()).createApiInterface();
        }

        /**
         * finish() removes the login screen, so Back from the chosen menu does not return to it.
         */
        private void navigateTo() {
            String rol = preferences.getString("USER_ROL", "");
            if (rol.equals("ROLE_LECTOR")) {
                startActivity(new Intent(LoginActivity.this, MenuGuardActivity.class));
            } else {
                startActivity(new Intent(LoginActivity.this, MenuInspectorActivity.class));
            }
            finish();
        }

        private boolean checkConnectivityStatus() {
            // Both checks must pass; this is called from doInBackground, so it runs off the main
            // thread.
            return Conectivity.getStatus(getApplicationContext()) && Conectivity.checkInternet();
        }

        private void showErrorConnectivity() {
            CustomSnackbar.showError(btnLogin, LoginActivity.this, R.string.mje_error_conectity);
        }

        private void showErrorCredentials() {
            CustomSnackbar.showError(btnLogin, LoginActivity.this, R.string.mje_error_login_credenciales);
        }

    }
}
