/*
 * Asks a server whether a newer app version exists and offers it in a dialog. checkUpdate returns
 * at once when the network check fails; otherwise a worker thread queries the DAO with the
 * platform, the installed versionName, the device model and the OS release, and posts the
 * resulting bean to mHandler. The handler compares versions and shows the dialog only when the
 * server's version is strictly greater. The dialog's positive button opens the download URL with
 * ACTION_VIEW.
 */
package com.quadera.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.quadera.R;
import com.quadera.bean.VersionBean;
import com.quadera.dao.impl.SystemSetingDao;
import com.quadera.dao.impl.SystemSetingImpl;

/**
 * 软件更新：向服务器查询最新版本，比本机版本新时弹框提示下载，版本相同则不提示。
 */
public class AppUpdateManager {
	private static final int MSG_VERSION = 1;

	private Activity mContext;
	private SystemSetingDao mDao;

	/**
	 * Built with no looper argument, so it runs on the thread that constructs the manager; that
	 * thread needs a looper, normally the main one, because the dialog is shown from here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_VERSION) {
				VersionBean bean = (VersionBean) msg.obj;
				// A null bean shows nothing, and isFinishing is checked because the answer arrives
				// asynchronously, possibly after the activity began closing.
				if (bean != null && !mContext.isFinishing()
						&& compareVersion(bean.getVersionName(), getVersionName()) > 0) {
					showUpdateDialog(bean);
				}
			}
		}
	};

	public AppUpdateManager(Activity context) {
		mContext = context;
		mDao = new SystemSetingImpl(mContext);
	}

	/**
	 * 在后台线程查询服务器版本，结果交给 mHandler。
	 */
	public void checkUpdate() {
		if (!UtilTool.checkNetworkState(mContext)) {
			return;
		}
		new Thread() {
			public void run() {
				VersionBean bean = mDao.getVersion("android", getVersionName(), Build.MODEL,
						Build.VERSION.RELEASE);
				mHandler.obtainMessage(MSG_VERSION, bean).sendToTarget();
			}
		}.start();
	}

	/**
	 * 本机版本号（清单中的 versionName）
	 */
	private String getVersionName() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * 按点分隔的数字逐段比较，如 1.10 大于 1.9；返回正数表示 v1 较新。
	 */
	private static int compareVersion(String v1, String v2) {
		String[] a = v1 == null ? new String[0] : v1.trim().split("\\.");
		String[] b = v2 == null ? new String[0] : v2.trim().split("\\.");
		// Missing trailing segments count as 0, so 1.2 and 1.2.0 compare equal; for 1.10 against
		// 1.9 the second segments give 10 - 9 = 1, a positive result.
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? toNumber(a[i]) : 0;
			int y = i < b.length ? toNumber(b[i]) : 0;
			if (x != y) {
				return x - y;
			}
		}
		return 0;
	}

	private static int toNumber(String s) {
		// Non-digit characters are dropped before parsing: "3b" gives 3, "2rc1" gives 21, and a
		// segment with no digits, including an empty one, gives 0.
		String digits = s.replaceAll("\\D", "");
		return digits.length() == 0 ? 0 : Integer.parseInt(digits);
	}

	private void showUpdateDialog(final VersionBean bean) {
		new AlertDialog.Builder(mContext)
				.setTitle(mContext.getString(R.string.app_update_title) + bean.getVersionName())
				.setMessage(bean.getUpdateTip())
				.setPositiveButton(R.string.app_update_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 交给浏览器下载安装包
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bean.getLoadUrl())));
					}
				})
				.setNegativeButton(R.string.app_update_later, null)
				.show();
	}
}
