/*
 * Shows the personal and settings page. It inflates the layout, binds every row and button to one
 * click handler, and fills the labels from the static logged-in account on MainActivity and from
 * the stored settings in SystemSetingDao. Most rows open SetingActivity with a flag that doubles
 * as the request code. onActivityResult then reads a string extra named "flag" to refresh the
 * matching label. The host must be MainActivity, captured in onAttach before onCreateView runs.
 * Logout clears the static session fields that initView reads.
 */
package com.quadera.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadera.FeedbackActivity;
import com.quadera.MainActivity;
import com.quadera.PwdChangeActivity;
import com.quadera.R;
import com.quadera.SetingActivity;
import com.quadera.constant.Constant;
import com.quadera.constant.HttpUrls;
import com.quadera.dao.impl.SystemSetingDao;
import com.quadera.dao.impl.SystemSetingImpl;
import com.quadera.util.UtilTool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PersonFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Set in onAttach, which the lifecycle runs before onCreateView, so initView, initData and the
	 * click handlers can use it.
	 */
	private MainActivity mActivity;

	private TextView txtAccInfo;// 人员信息
	private TextView textTitle;
	private TextView txtLastTime;// 上次登录时间/开户
	private TextView txtLocale;// 中文版本
	private Button btnLogin;// 登录
	private Button btnNew;// 新用户开户
	private Button btnLogout;// 注销
	private RelativeLayout rlLastTime;
	private RelativeLayout rlPwdModify;
	private RelativeLayout rlZdShowSet;
	private RelativeLayout rlDisclaimer;
	private RelativeLayout rlContact;
	private RelativeLayout rlAbout;
	private ImageView imgLastPic;
	private RelativeLayout rlRefreshRate;// 刷新频率
	private RelativeLayout rlFanJianConvert;// 简/繁转换
	// 分别显示涨跌幅、刷新频率值
	private TextView txtZdShowValue;
	private TextView txtRefreshRate;

	/**
	 * Created lazily in initData with the host activity as its context and reused afterwards.
	 */
	private SystemSetingDao mDao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with no parent, so the view is not attached here and its root layout parameters
		// come only from the layout file.
		View v = inflater.inflate(R.layout.fragment_person, null);
		initView(v);
		return v;
	}

	private void initView(View v) {
		txtAccInfo = (TextView) v.findViewById(R.id.txt_person_account_info);
		textTitle = (TextView) v.findViewById(R.id.txt_person_last_login_time);
		txtLastTime = (TextView) v.findViewById(R.id.txt_last_login_time);
		txtLocale = (TextView) v.findViewById(R.id.txt_locale_checked);
		btnLogin = (Button) v.findViewById(R.id.btn_person_login);
		btnNew = (Button) v.findViewById(R.id.btn_person_new_account);
		rlLastTime = (RelativeLayout) v.findViewById(R.id.layout_person_open);
		rlPwdModify = (RelativeLayout) v.findViewById(R.id.layout_pwd_modify);
		// 涨跌幅设置
		rlZdShowSet = (RelativeLayout) v
				.findViewById(R.id.layout_person_zd_show_seting);
		// 免责协议
		rlDisclaimer = (RelativeLayout) v
				.findViewById(R.id.layout_person_disclaimer);
		// 联系我们
		rlContact = (RelativeLayout) v
				.findViewById(R.id.layout_person_contact_us);
		// 关于我们
		rlAbout = (RelativeLayout) v.findViewById(R.id.layout_person_about);
		imgLastPic = (ImageView) v
				.findViewById(R.id.img_person_account_picture);
		txtRefreshRate = (TextView) v.findViewById(R.id.txt_refresh_rate_value);
		// 刷新频率
		rlRefreshRate = (RelativeLayout) v
				.findViewById(R.id.layout_person_refresh_rate_seting);
		// 简/繁转换
		rlFanJianConvert = (RelativeLayout) v
				.findViewById(R.id.layout_fan_jian_convert);

		txtZdShowValue = (TextView) v.findViewById(R.id.txt_zd_show_value);
		btnLogout = (Button) v.findViewById(R.id.btn_person_logout);
		btnLogin.setOnClickListener(this);
		btnNew.setOnClickListener(this);
		rlLastTime.setOnClickListener(this);
		rlPwdModify.setOnClickListener(this);
		rlZdShowSet.setOnClickListener(this);
		rlDisclaimer.setOnClickListener(this);
		rlContact.setOnClickListener(this);
		rlAbout.setOnClickListener(this);
		btnLogout.setOnClickListener(this);
		rlRefreshRate.setOnClickListener(this);
		rlFanJianConvert.setOnClickListener(this);
		// A non-null static account means a session exists, so the screen swaps to the logged-in
		// layout with the user name, last login time and password row. The logout dialog below
		// reverses each of these changes.
		if (MainActivity.mTraAccount != null) {
			btnLogin.setVisibility(View.GONE);
			btnLogout.setVisibility(View.VISIBLE);
			txtLastTime.setVisibility(View.VISIBLE);
			txtAccInfo
					.setText(MainActivity.mTraAccount.getRealUserName());
			imgLastPic.setImageResource(R.drawable.icon_timer);
			textTitle
					.setText(getResources().getString(R.string.last_login));
			// The raw last-login string is reformatted by convertDateString, which yields an empty
			// string if it does not parse.
			txtLastTime.setText(convertDateString(MainActivity.mTraAccount.getLastTime()));

			btnNew.setVisibility(View.GONE);
			rlPwdModify.setVisibility(View.VISIBLE);
		}

		// Runs after all views are bound because it writes into txtZdShowValue, txtRefreshRate and
		// txtLocale.
		initData();
		final EditText editUrl = (EditText) v.findViewById(R.id.edit_test_url);
		editUrl.setText(HttpUrls.LOGIN_URL);
		Button btnDebug = (Button) v.findViewById(R.id.btn_debug);
		btnDebug.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!UtilTool.isNull(editUrl.getText().toString())) {
					// Writes a static field, so the new login address applies to every later use
					// of HttpUrls.LOGIN_URL in the process, not just this screen.
					HttpUrls.LOGIN_URL = editUrl.getText().toString();
				}
			}
		});
	}

	private void initData() {
		if (mDao == null) {
			mDao = new SystemSetingImpl(mActivity);
		}
		// Only flag 1 changes the label; any other value keeps the text from the layout.
		if (mDao.getZdShowFlag() == 1) {
			txtZdShowValue.setText(getResources().getString(
					R.string.green_up_red_down));
		}
		// The stored flag is itself a resource id. Its entry name and package are looked up and
		// resolved back to a string id, which setText then loads.
		int id = mDao.getRefreshRateFlag();
		txtRefreshRate.setText(getResources().getIdentifier(
				getResources().getResourceEntryName(id), "string",
				getResources().getResourcePackageName(id)));

		// Flag 1 selects the traditional label and anything else the simplified one.
		if (mDao.getLocaleFlag() == 1) {
			txtLocale.setText(R.string.fan_ti);
		} else {
			txtLocale.setText(R.string.jian_ti);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_person_login:
			// 登录,跳转到login
			mActivity.setTabSelection("login");
			mActivity.setBottomPanelChecked(Constant.BTN_FLAG_TRADE, Constant.BTN_FLAG_PERSON);
			break;
		case R.id.btn_person_new_account:
			startSetingActivity(Constant.SETING_FLAG_NEW_TRADE_ACCOUNT);
			break;
		/*
		 * 修改密码
		 */
		case R.id.layout_pwd_modify:
			// initView shows this row only when mTraAccount is set and logout hides it again. The
			// lines below dereference that account, so they rely on that visibility.
			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putString("sessionId", MainActivity.mTraAccount.getSessionId());
			b.putString("accountId", MainActivity.mTraAccount.getAccountId());
			b.putString("start", "PersonFragment");
			intent.putExtras(b);
			intent.setClass(mActivity, PwdChangeActivity.class);
			startActivityForResult(intent, Constant.SETING_FLAG_PWD_MODIFY);
			break;
		case R.id.layout_person_zd_show_seting:
			startSetingActivity(Constant.SETING_FLAG_ZD_SHOW);
			break;
		case R.id.layout_person_disclaimer:
			Intent i = new Intent();
			i.setClass(mActivity, FeedbackActivity.class);
			startActivity(i);
			break;
		case R.id.layout_person_contact_us:
			startSetingActivity(Constant.SETING_FLAG_CONTACT_US);
			break;
		case R.id.layout_person_about:
			startSetingActivity(Constant.SETING_FLAG_ABOUT);
			break;
		// 注销登录账号，重置textview
		case R.id.btn_person_logout:
			// Nothing is cleared until the user confirms; the negative button has no listener and
			// just closes the dialog.
			new AlertDialog.Builder(mActivity)
					.setTitle(
							getResources().getString(
									R.string.dialog_accout_exist))
					.setPositiveButton(
							getResources().getString(R.string.confirm),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Clearing these static fields ends the session for the whole
									// app. The views then return to the state initView leaves them
									// in when no account exists.
									MainActivity.mTraAccount = null;
									MainActivity.mCode = "";
									MainActivity.mTradeFlag = "";
									btnLogout.setVisibility(View.GONE);
									btnLogin.setVisibility(View.VISIBLE);
									txtAccInfo
											.setText(getResources()
													.getString(R.string.unlogin));
									rlPwdModify.setVisibility(View.GONE);
									textTitle.setText(R.string.no_account);
									txtLastTime.setVisibility(View.GONE);
									btnNew.setVisibility(View.VISIBLE);
								}
							})
					.setNegativeButton(getResources().getString(R.string.cancel), null)
					.create().show();
			break;
		// 刷新频率设置
		case R.id.layout_person_refresh_rate_seting:
			startSetingActivity(Constant.SETING_FLAG_REFRESH_RATE);
			break;
		// 简/繁转换
		case R.id.layout_fan_jian_convert:
			startSetingActivity(Constant.SETING_FLAG_FAN_JIAN_CONVERT);
			break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException if the fragment is attached to any other activity
		// type.
		mActivity = (MainActivity) activity;
		super.onAttach(activity);
	}

	/**
	 * 启动setingActivity
	 */
	private void startSetingActivity(int flag) {
		Intent i = new Intent();
		i.putExtra("flag", flag);
		i.setClass(mActivity, SetingActivity.class);
		// The flag goes both into the extra and into the request code, although onActivityResult
		// branches on the result code.
		startActivityForResult(i, flag);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Stays empty when no Intent comes back, and each branch below then passes the empty value
		// to UtilTool.isNull before touching its label.
		String value = "";
		if (data != null) {
			value = data.getStringExtra("flag");
		}
		// Branches on resultCode, so the child screen must set its result code to the matching
		// flag constant for a label to change.
		switch (resultCode) {
		// 涨跌幅设置页面返回值
		case Constant.SETING_FLAG_ZD_SHOW:
			if (!UtilTool.isNull(value)) {
				txtZdShowValue.setText(value);
			}
			break;
		case Constant.SETING_FLAG_REFRESH_RATE:
			if (!UtilTool.isNull(value)) {
				// The returned string is parsed as a resource id and resolved the same way as in
				// initData.
				int id = Integer.valueOf(value).intValue();
				txtRefreshRate.setText(getResources().getIdentifier(
						getResources().getResourceEntryName(id), "string",
						getResources().getResourcePackageName(id)));
			}
			break;
		case Constant.SETING_FLAG_FAN_JIAN_CONVERT:
			if (!UtilTool.isNull(value)) {
				txtLocale.setText(value);
			}
			// 0为简体字
			if (new SystemSetingImpl(mActivity).getLocaleFlag() == 0) {
				UtilTool.fanJianConvert(mActivity, Locale.SIMPLIFIED_CHINESE);
			} else { // 1为繁体字
				UtilTool.fanJianConvert(mActivity, Locale.TRADITIONAL_CHINESE);
			}
			break;
		default:
			break;
		}
	}

	// 格式转换
	private String convertDateString(String date) {
		String str = "";

		// The input must match month/day/year with a 24-hour time. The output keeps the same time
		// and reorders the date with Chinese year, month and day markers.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		try {
			Date d = sdf.parse(date);
			sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
			str = sdf.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return str;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Claims the current tag only when the field still holds the empty literal, so a tag set
		// by another screen is kept.
		if (MainActivity.currFragTag == "") {
			MainActivity.currFragTag = "person";
		}
	}
}
