/*
 * Settings panel that shows the installed versionName prefixed with "V". Its check button runs an
 * AppUpdateManager check; the query and any dialog happen asynchronously inside that manager.
 */
package com.quadera.view.seting;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadera.R;
import com.quadera.util.AppUpdateManager;

/**
 * 关于：显示本机版本号；“检查更新”向服务器查询，有新版本时提示下载。
 */
public class VersionUpdate extends LinearLayout implements View.OnClickListener {
	private Context mContext;

	public VersionUpdate(Context context) {
		super(context);
		this.mContext = context;
		LayoutInflater.from(context).inflate(R.layout.seting_version_update, this);
		TextView txtVersion = (TextView) findViewById(R.id.txt_version_name);
		try {
			txtVersion.setText("V" + context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the version text keeps whatever the layout defines.
			e.printStackTrace();
		}
		findViewById(R.id.btn_check_version).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each click creates a new manager, so repeated clicks start independent checks, and each
		// can show its own dialog.
		if (v.getId() == R.id.btn_check_version) {
			// SetingActivity builds this panel with itself as the context
			new AppUpdateManager((Activity) mContext).checkUpdate();
		}
	}
}
