/*
 * Implements the settings store over one SharedPreferences file opened at construction, and sends
 * the version lookup to a LoginHttp built from the same Context. Each save removes its key and
 * puts the new value in a single editor, then commits it synchronously. Each getter supplies a
 * fixed default when the key is absent.
 */
package com.quadera.dao.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.quadera.R;
import com.quadera.bean.VersionBean;
import com.quadera.network.LoginHttp;

public class SystemSetingImpl implements SystemSetingDao {
    private Context mContext;

    private SharedPreferences mSharedPre;
    private LoginHttp loginHttp;
    public SystemSetingImpl(Context context) {
        this.mContext = context;
        // MODE_PRIVATE limits the file to this app, and every key used below lives in this one
        // file.
        mSharedPre = mContext.getSharedPreferences("kexPre", Context.MODE_PRIVATE);
        loginHttp = new LoginHttp(mContext);
    }

    @Override
    public int getZdShowFlag() {
        return mSharedPre.getInt("zd_show_flag", 0);
    }

    @Override
    public void saveZdShowFlag(int flag) {
        SharedPreferences.Editor e = mSharedPre.edit();
        e.remove("zd_show_flag");
        // commit() writes before it returns, so a read right after this call already sees the new
        // flag.
        e.putInt("zd_show_flag", flag).commit();
    }

    @Override
    public VersionBean getVersion(String os, String version, String phoneCode, String phoneDef) {
        return loginHttp.getVersion(os, version, phoneCode, phoneDef);
    }

    @Override
    public int getRefreshRateFlag() {
        // The stored values are view ids of the refresh-rate options, so they are compared against
        // R.id constants rather than read as a number of seconds.
        int flag = mSharedPre.getInt("opt_refresh_rate", R.id.refresh_rate_15);
        // An id saved by an older build may name no option of this one; the default stands in.
        for (int id : new int[] { R.id.refresh_rate_manual, R.id.refresh_rate_5, R.id.refresh_rate_15,
                R.id.refresh_rate_30, R.id.refresh_rate_60 })
            if (flag == id)
                return flag;
        return R.id.refresh_rate_15;
    }

    @Override
    public void saveRefreshRateFlag(int flag) {
        SharedPreferences.Editor e = mSharedPre.edit();
        e.remove("opt_refresh_rate");
        e.putInt("opt_refresh_rate", flag).commit();
    }

    @Override
    public int getLocaleFlag() {
        return mSharedPre.getInt("locale_flag", 0);
    }

    @Override
    public void saveLocaleFlag(int flag) {
        SharedPreferences.Editor e = mSharedPre.edit();
        e.remove("locale_flag");
        e.putInt("locale_flag", flag).commit();
    }

    @Override
    public void saveIsFirstIn(boolean isFirstIn) {
        SharedPreferences.Editor e = mSharedPre.edit();
        e.remove("is_first_in_flag");
        e.putBoolean("is_first_in_flag", isFirstIn).commit();
    }

    @Override
    public boolean isFirstIn() {
        // Defaults to true, so a fresh install reports a first launch until saveIsFirstIn(false)
        // is stored.
        return mSharedPre.getBoolean("is_first_in_flag", true);
    }
}
