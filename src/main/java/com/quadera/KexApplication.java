/*
 * Installs the crash handler at process start when flag is set, and creates the one shared
 * social-sharing service in Constant.CONTROLLER. It also holds a market-status object that any
 * component can read or replace.
 */
package com.quadera;

import android.app.Application;

import com.quadera.bean.MarketStatusBean;
import com.quadera.constant.Constant;
import com.quadera.util.CrashHandler;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 全局共享的数据
 */
public class KexApplication extends Application {
    /**
     * 是否使用程序异常捕捉
     */
    private boolean flag = true;

    /**
     * 应用程序初始化的操作
     */
    @Override
    public void onCreate() {
        super.onCreate();

		if(flag){
			CrashHandler crashHandler = CrashHandler.getInstance();  
			crashHandler.init(getApplicationContext());
		}

		// 分享服务，全局一个
		Constant.CONTROLLER = new UMSocialService(getString(R.string.app_name));
    }

    /**
     * Null until setmMktStatus is first called; the setter stores the reference it is given.
     */
    private MarketStatusBean mMktStatus;

    public MarketStatusBean getmMktStatus() {
        return mMktStatus;
    }

    public void setmMktStatus(MarketStatusBean mMktStatus) {
        this.mMktStatus = mMktStatus;
    }
}
