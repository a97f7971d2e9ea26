/*
 * Sets up the app-wide database session and the shared REST client, and keeps the client's
 * authorization token fresh. On start it opens the writable database, then reads the stored token
 * from private preferences to decide how to build the client. When a stored token is older than
 * the allowed age, it logs in again with the first stored user's name and the saved password, then
 * rebuilds the client with the new token. The client sits in a static field that every
 * setApiInterface call replaces, so screens calling getApiInterface get whichever client was built
 * last.
 */
package com.alvavik.espectaculospublicos;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.StrictMode;

import com.alvavik.espectaculospublicos.dataconnection.ApiClient;
import com.alvavik.espectaculospublicos.dataconnection.ApiInterface;
import com.alvavik.espectaculospublicos.dto.UserDTO;
import com.alvavik.espectaculospublicos.model.AuthorizationToken;
import com.alvavik.espectaculospublicos.model.DaoMaster;
import com.alvavik.espectaculospublicos.model.DaoSession;
import com.alvavik.espectaculospublicos.model.User;
import com.alvavik.espectaculospublicos.persistence.DbOpenHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class App extends Application {

    /**
     * Static, so one client is shared by every caller. setApiInterface swaps it, and a reference
     * fetched earlier keeps pointing at the old client.
     */
    private static ApiInterface apiInterface;

    /**
     * Maximum age of a stored token in whole days. A token saved 25 days ago still counts as
     * fresh; one saved 26 days ago triggers a new login.
     */
    private static final int TOKEN_VALID_DAYS = 25;

    private DaoSession daoSession;

    private SharedPreferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        // An empty builder installs a VM policy with no checks or penalties, replacing any policy
        // set before.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        preferences = getSharedPreferences("PREFERENCES", MODE_PRIVATE);
        // The database has to be open before the client is built, because a stale token makes
        // createApiInterface read the stored user from it.
        createDaoSession();
        createApiInterface();
    }

    public void createDaoSession() {
        DbOpenHelper helper = new DbOpenHelper(this, "EspectaculosPublicos.db");
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * With no stored token, or one that is still fresh, the client is built directly. Otherwise it
     * is built without a token and replaced once login returns or fails, so callers may first get
     * the tokenless client.
     */
    public ApiInterface createApiInterface() {
        String authorizationToken = preferences.getString("AUTHORIZATION_TOKEN", "");
        // An empty token skips the age check, so a device that has never logged in gets a client
        // built with the empty token.
        if (authorizationToken.isEmpty() || isValidAuthorizationTokenDate()) {
            setApiInterface(authorizationToken);
        } else {
            getAuthorizationToken();
        }
        return apiInterface;
    }

    public void setApiInterface(String token) {
        apiInterface = ApiClient.getApiClient(token).create(ApiInterface.class);
    }

    public ApiInterface getApiInterface() {
        return apiInterface;
    }

    private boolean isValidAuthorizationTokenDate() {
        Calendar lastUpdate = Calendar.getInstance();
        lastUpdate.setTimeInMillis(this.preferences.getLong("DATE_AUTHORIZATION_TOKEN", 0));
        Calendar today = Calendar.getInstance();
        // toDays truncates, so 25 days and 23 hours counts as 25 days and is still fresh. With no
        // saved date the start is the epoch, which gives a very large difference.
        long timeDifference = today.getTimeInMillis() - lastUpdate.getTimeInMillis();
        return  TimeUnit.MILLISECONDS.toDays(timeDifference) <= TOKEN_VALID_DAYS;
    }

    private void getAuthorizationToken() {
        // The login request itself goes through a client built with an empty token.
        setApiInterface("");
        UserDTO userDTO = new UserDTO();
        // Only the first stored user is read. The password comes from preferences, not from the
        // database.
        User user = this.daoSession.getUserDao().loadAll().get(0);
        userDTO.setUsername(user.getUsername());
        userDTO.setPassword(preferences.getString("USER_PASSWORD", ""));
        apiInterface.login(userDTO).enqueue(new Callback<AuthorizationToken>() {
            @Override
            public void onResponse(Call<AuthorizationToken> call, Response<AuthorizationToken> response) {
                AuthorizationToken authorizationToken = response.body();
                if (authorizationToken != null) {
                    // The token and the time it arrived are saved together, so the next start
                    // measures the token's age from this login.
                    preferences.edit().putString("AUTHORIZATION_TOKEN", authorizationToken.getValue()).putLong("DATE_AUTHORIZATION_TOKEN", new Date().getTime()).apply();
                    setApiInterface(authorizationToken.getValue());
                }
            }

            @Override
            public void onFailure(Call<AuthorizationToken> call, Throwable t) {
                // With the server out of reach, the stored token is kept until the next start.
                setApiInterface(preferences.getString("AUTHORIZATION_TOKEN", ""));
            }
        });
    }
}
