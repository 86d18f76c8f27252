/*
 * Reads and writes string values in one private SharedPreferences file, either as plain text or
 * encrypted with AESCrypt under a key derived from the device. getSharedPreferences caches the
 * instance on first use from the application context, and each write is committed synchronously.
 * Secure reads and writes must derive the same key, so both depend on the same device state
 * reached through the given Activity.
 */
package com.telvetec.izip.shared;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.telvetec.izip.util.AESCrypt;

public class PreferenceHelper {
    static SharedPreferences sharedPreferences;

    public static SharedPreferences getSharedPreferences() {

        // The SharedPreferences object is fetched lazily, once, from the application context.
        if(sharedPreferences == null) {
            sharedPreferences = iZipApplication.getAppContext().getSharedPreferences(Constants.PREFERENCE_FILE, Context.MODE_PRIVATE);
        }

        return sharedPreferences;
    }

    public static String getValue(String key) {
        SharedPreferences pref = getSharedPreferences();
        return pref.getString(key, "");
    }

    public static void setValue(String key, String value) {
        SharedPreferences pref = getSharedPreferences();
        android.content.SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getSecureValue(String key, Activity activity) {
        String encrypted_key = getEncryptKey(activity);
        SharedPreferences pref = getSharedPreferences();
        String encrypted_value = pref.getString(key, "");
        String value = "";

        // An absent key returns "" without decryption; a failed decryption also yields "" after
        // the stack trace is printed.
        if(encrypted_value.equals("")) {
            value = "";
        } else {
            try {
                AESCrypt crypt = new AESCrypt(encrypted_key);
                value = crypt.decrypt(encrypted_value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    public static void setSecureValue(String key, String value, Activity activity) {
        SharedPreferences pref = getSharedPreferences();
        android.content.SharedPreferences.Editor editor = pref.edit();

        String encrypted_key = getEncryptKey(activity);
        try {
            AESCrypt crypt = new AESCrypt(encrypted_key);

            // If encryption throws, putString is skipped and the commit keeps the previously
            // stored value for the key.
            editor.putString(key, crypt.encrypt(value));
        } catch (Exception e) {
            e.printStackTrace();
        }

        editor.commit();
    }

    /**
     * The key is ENCRYPTION_KEY followed by the device id, which becomes the text "null" if
     * getDeviceId returns null. When getDeviceId throws SecurityException, ANDROID_ID alone is
     * used, without the prefix, so values saved under one branch cannot be decrypted under the
     * other.
     */
    private static String getEncryptKey(Activity activity) {
        String encrypted_key;

        try {
            TelephonyManager TelephonyMgr = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);

            String szImei = TelephonyMgr.getDeviceId();
            encrypted_key = Constants.ENCRYPTION_KEY + szImei;
        }
        catch(SecurityException se) {
            encrypted_key = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        return encrypted_key;
    }


}
