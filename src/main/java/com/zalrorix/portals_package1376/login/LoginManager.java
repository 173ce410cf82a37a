/*
 * Stores and reads back saved login settings in a SharedPreferences file named "db", opened with
 * the mode given to the constructor on every access. saveUserInfo rewrites the whole file;
 * loadUserInfo, loadIsSave and loadIsAutoLogin read it back. When nothing has been saved, the
 * loaders fall back to empty strings and false. The stored password is the MD5 digest, so
 * loadUserInfo hands back that digest, never the typed password.
 */
package com.zalrorix.portals_package1376.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zalrorix.framework.utils.MD5Util;
import com.zalrorix.portals_package1376.utils.Base64;

public class LoginManager {

    private final String TAG = "LoginManager";

    private int mMode = -1;

    private Context mContext = null;

    private final String prefs_Name = "db";

    private final String key_Name = "name";
    private final String key_Passsword = "password";
    private final String key_IsSave = "issave";//是否保存用户信息
    private final String key_ISAutoLogin = "isauto";

    public LoginManager(Context context, int mode) {
        this.mContext = context;
        this.mMode = mode;
    }

    private void sysout(Object str) {
        Log.e(TAG, "LoginManager-" + str.toString());
    }

    /**
     * 保存用户信息
     *
     * @param name 用户名
     * @param psw  密码
     */
    public void saveUserInfo(String name, String psw, boolean isSaveSelect, boolean isAutoLogin) {

        String name_Base64 = Base64.encode(name.getBytes());
        // Hashing happens before Base64, so only the digest is stored and the typed password can't
        // be recovered from the preferences.
        String password_Base64 = Base64.encode(MD5Util.StringToMD5(psw).getBytes());
        SharedPreferences pref = mContext.getSharedPreferences(prefs_Name, mMode);
        SharedPreferences.Editor editor = pref.edit();
        // Clearing first removes every key, so when isSaveSelect is false no name or password from
        // an earlier save survives the commit.
        editor.clear();
        if (isSaveSelect) {
            editor.putString(key_Name, name_Base64);
            editor.putString(key_Passsword, password_Base64);
        }
        editor.putBoolean(key_IsSave, isSaveSelect);
        editor.putBoolean(key_ISAutoLogin, isAutoLogin);
        // commit writes synchronously and returns whether the write succeeded; that result is
        // ignored here.
        editor.commit();
    }

    /**
     * @return 用户名[0]，密码的MD5[1]（登录时发送的就是它）
     */
    public String[] loadUserInfo() {

        SharedPreferences pref = mContext.getSharedPreferences(prefs_Name, mMode);
        String[] userInfo = new String[2];
        // A missing key falls back to an empty string before it is decoded.
        userInfo[0] = Base64.decode(pref.getString(key_Name, ""));
        userInfo[1] = Base64.decode(pref.getString(key_Passsword, ""));

        return userInfo;
    }

    public boolean loadIsSave() {

        SharedPreferences pref = mContext.getSharedPreferences(prefs_Name, mMode);
        return pref.getBoolean(key_IsSave, false);
    }

    public boolean loadIsAutoLogin() {

        SharedPreferences pref = mContext.getSharedPreferences(prefs_Name, mMode);
        return pref.getBoolean(key_ISAutoLogin, false);
    }
}
