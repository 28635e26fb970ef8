/*
 * Keeps the signed-in user's id, the registration time and whether the navigation drawer has been
 * shown in one private preferences file, behind a single instance that is created on first use.
 * Getters read from the SharedPreferences object and return a fallback when a key is missing.
 * Every setter, and signOut, writes through one shared editor and commits synchronously before
 * returning.
 */
package af.hamzayusuf.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {

    private static final int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Sharedpref file name
    private static final String PREF_NAME = "zaytuna_pref";
    private static final String KEY_IS_SHOWN = "is_shown";

    // User id
    private static final String KEY_USERID = "user_id";
    private static final String KEY_REG_DATE = "regDate";
    // Shared preferences
    private SharedPreferences sharedPreferences;
    // Editor for Shared preferences
    private SharedPreferences.Editor editor;
    // Context
    private Context context;

    private static SessionManager sessionManager;

    // Constructor
    private SessionManager(Context context) {
        this.context = context;
        sharedPreferences = this.context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = sharedPreferences.edit();
    }

    /**
     * Only the first call's context is used to open the preferences; later calls return the same
     * instance whatever context they pass.
     */
    public static SessionManager getInstance(Context context) {
        if (sessionManager == null) {
            sessionManager = new SessionManager(context);
        }
        return sessionManager;

    }

    /**
     * get the registered the user id.
     */
    public String getUserId() {
        return sharedPreferences.getString(KEY_USERID, Constants.NA);
    }

    /**
     * Set the user id with the given id.
     */
    public void setUserId(String userId) {
        editor.putString(KEY_USERID, userId);
        editor.commit();
    }

    /**
     * clear the saved user id
     */
    public void signOut() {
        // Signing out also clears the drawer flag, so isDrawerShown reports false again for the
        // next user; the registration time is kept.
        editor.remove(KEY_USERID);
        editor.remove(KEY_IS_SHOWN);
        editor.commit();
    }

    public boolean isDrawerShown() {
        return sharedPreferences.getBoolean(KEY_IS_SHOWN, false);
    }

    public void setDrawerShown() {
        editor.putBoolean(KEY_IS_SHOWN, true);
        editor.commit();
    }

    public long getRegDate() {
        return sharedPreferences.getLong(KEY_REG_DATE, Constants.NEG);
    }

    public void setRegDate(long milliSeconds) {
        editor.putLong(KEY_REG_DATE, milliSeconds);
        editor.commit();
    }
}
