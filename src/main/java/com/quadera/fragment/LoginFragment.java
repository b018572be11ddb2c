/*
 * Login screen for a trading account. The account and password fields are checked, then the login
 * runs on a background thread, which stores its result in the shared MainActivity.mTraAccount and
 * posts a code to mHandler: 0 for failure, 1 for success, 2 for no network. On success the account
 * is saved with the remember-box flag. The user then goes to a password-change screen on first
 * login, or else through an optional disclaimer dialog to the trade screen. onResume always clears
 * the password field, and clears the account field unless the remember box is checked.
 */
package com.quadera.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadera.MainActivity;
import com.quadera.PwdChangeActivity;
import com.quadera.R;
import com.quadera.SetingActivity;
import com.quadera.constant.Constant;
import com.quadera.dao.impl.LoginDao;
import com.quadera.dao.impl.LoginImpl;
import com.quadera.ui.stock.TradeActivity;
import com.quadera.util.UtilTool;
import com.quadera.view.seting.DisclaimerView;

public class LoginFragment extends BaseFragment implements View.OnClickListener {
	private MainActivity mActivity;
	private ImageView imgClearAcc;
	private ImageView imgClearPwd;
	private ImageView imgPhone;
	private Button btnLogin;
	private TextView txtNewAcc;
	private CheckBox ctvAcc;
	private EditText editAcc;
	private EditText editPwd;
	private ProgressDialog progressDlg;
	private LoginDao mLoginDao;
	/**
	 * Last login account id, loaded by initData to prefill the account field.
	 */
	private String mAccount;

	/**
	 * Receives the result codes posted by doLogin, either from its worker thread or directly when
	 * the network is off.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// doLogin creates progressDlg before any message is sent, so it is not null here.
				progressDlg.cancel();
				// As with the toasts, nothing is shown once the user has left the login screen.
				if (!isAdded())
					break;
				String error = mLoginDao.getErrorMsg();
				// A null or empty error from the DAO falls back to a generic server-failure text.
				if (UtilTool.isNull(error))
					error = getResources().getString(R.string.login_fail_server);
				showDialog(error);
				break;
			case 1:
				progressDlg.cancel();
				saveTradeAccount();
				// On first login the session and account ids travel only as intent extras, because
				// the shared account is set to null before the password-change screen starts.
				if (!MainActivity.mTraAccount.isFirst()) {
					int disclaimerIsShow = mLoginDao.getIsShow(MainActivity.mTraAccount.getAccountId());
					// A nonzero flag from getIsShow shows the disclaimer first; 0 goes straight to
					// trading.
					if (disclaimerIsShow != 0) {
						showDisclaimerDlg();
					} else {
						startTradeActivity();
					}
					// The disclaimer dialog does not block, so the login time is recorded even if
					// the user later cancels it.
					mLoginDao.updateLoginTime(MainActivity.mTraAccount.getAccountId(), MainActivity.mTraAccount.getSertime());
				} else {
					Intent i = new Intent();
					i.putExtra("sessionId", MainActivity.mTraAccount.getSessionId());
					i.putExtra("accountId", MainActivity.mTraAccount.getAccountId());
					i.setClass(mActivity, PwdChangeActivity.class);
					MainActivity.mTraAccount = null;
					startActivity(i);
				}

				break;
			case 2:
				progressDlg.cancel();
				showToast(R.string.login_fail_network);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = "LoginFragment";
		// The host activity must be a MainActivity, or this cast throws.
		mActivity = (MainActivity) getActivity();
		mLoginDao = new LoginImpl(mActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login, null);
		initView(view);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// MainActivity.onStop cleared the shown tab: this tab names itself again.
		if (UtilTool.isNull(MainActivity.currFragTag))
			MainActivity.currFragTag = "login";
	}

	@Override
	public void onResume() {
		// 密码只要切换就重置为空
		editPwd.setText("");
		// 账号在没有被保存情况下，每次恢复都清空
		if (!ctvAcc.isChecked()) {
			editAcc.setText("");
			editAcc.setFocusable(true);
		}
		super.onResume();
	}

	private void initView(View view) {

		// 账号清空按钮
		imgClearAcc = (ImageView) view.findViewById(R.id.img_clear_account);
		imgClearAcc.setOnClickListener(this);
		// 密码清空按钮
		imgClearPwd = (ImageView) view.findViewById(R.id.img_clear_password);
		imgClearPwd.setOnClickListener(this);

		// 客服电话
		imgPhone = (ImageView) view.findViewById(R.id.login_img_trade_phone);
		imgPhone.setOnClickListener(this);
		// 新开账号
		txtNewAcc = (TextView) view.findViewById(R.id.login_txt_new_account);
		txtNewAcc.setOnClickListener(this);

		// 保存账号
		ctvAcc = (CheckBox) view.findViewById(R.id.check_account);
		ctvAcc.setEnabled(true);
		// 交易账号
		editAcc = (EditText) view.findViewById(R.id.edit_trade_account);
		editAcc.setFocusable(true);
		editAcc.setFocusableInTouchMode(true);
		editAcc.addTextChangedListener(mTxtWatcherAcc);
		// Returning false leaves the touch to the field's default handling, such as cursor
		// placement and the keyboard.
		editAcc.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		// 交易密码
		editPwd = (EditText) view.findViewById(R.id.edit_trade_password);
		editPwd.addTextChangedListener(mTxtWatcherPwd);
		editPwd.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		// 登陆按钮
		btnLogin = (Button) view.findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(this);
		// The text is still empty here, so the cursor goes to 0; initData moves it again after
		// filling the account.
		editAcc.setSelection(editAcc.getText().length());
		initData();
	}

	private void initData() {
		// setText also fires mTxtWatcherAcc, which shows the clear button; the remember box is
		// checked only when a saved account exists.
		mAccount = mLoginDao.getLastLoginAccountId();
		if (!UtilTool.isNull(mAccount)) {
			editAcc.setText(mAccount);
			imgClearAcc.setVisibility(View.VISIBLE);
			ctvAcc.setChecked(true);
		}
		if (!UtilTool.isNull(editAcc.getText().toString()))
			editAcc.setSelection(editAcc.getText().toString().length());
	}

	@Override
	public void onClick(View v) {
		// Separate ifs are used, but a view has one id, so at most one branch runs.
		int id = v.getId();
		// 清空账号
		if (id == R.id.img_clear_account)
			editAcc.setText("");
		// 清空密码
		if (id == R.id.img_clear_password)
			editPwd.setText("");
		// 登陆
		if (id == R.id.btn_login) {
			mActivity.hideKexKeyboard();
			doLogin();
		}
		// 转向拨打客服电话
		if (id == R.id.login_img_trade_phone)
			callPhone(mActivity.getResources().getString(R.string.phone_china_num));
		// 新开账号
		if (id == R.id.login_txt_new_account) {
			Intent i = new Intent();
			i.putExtra("flag", Constant.SETING_FLAG_NEW_TRADE_ACCOUNT);
			i.setClass(mActivity, SetingActivity.class);
			startActivityForResult(i, Constant.SETING_FLAG_NEW_TRADE_ACCOUNT);
		}
	}
	private void showDialog(String msg) {
		// Not cancelable, so only the confirm button closes it.
		new AlertDialog.Builder(mActivity).setCancelable(false).setMessage(msg)
				.setPositiveButton(getResources().getString(R.string.confirm), null).show();
	}

	/**
	 * Confirm opens the trade screen; cancel drops the logged-in account from MainActivity.
	 */
	private void showDisclaimerDlg() {
		DisclaimerView view = new DisclaimerView(mActivity);
		view.setOnDisclaimerViewCallback(new DisclaimerView.OnDisclaimerViewCallback() {
			@Override
			public void onConfirm() {
				startTradeActivity();
			}

			@Override
			public void onCancel() {
				MainActivity.mTraAccount = null;
			}
		});
		Dialog dlg = new Dialog(mActivity, R.style.dialog_fullscreen);
		view.setAlertDlg(dlg);
		dlg.setCancelable(false);
		dlg.setContentView(view);
		dlg.show();
	}

	private void startTradeActivity() {
		Intent i = new Intent();
		Bundle b = new Bundle();
		b.putString("start", "LoginFragment");
		// Passes the shared code and trade flag; onStop clears mCode, so a later launch sends an
		// empty code unless it is set again.
		b.putString("code", MainActivity.mCode);
		b.putString("tradeFlag", MainActivity.mTradeFlag);
		i.putExtras(b);
		i.setClass(mActivity, TradeActivity.class);
		startActivityForResult(i, Constant.RC_LOGIN_1);
	}

	private boolean checkEidtText() {
		// The account is checked before the password. If both are empty, only the account prompt
		// is toasted; if only the password is empty, focus moves to it.
		int resId = 0;
		boolean b = false;
		if (UtilTool.isNull(editAcc.getText().toString())) {
			resId = R.string.put_trade_account;
		} else if (UtilTool.isNull(editPwd.getText().toString())) {
			resId = R.string.put_password;
			editPwd.setFocusable(true);
			editPwd.requestFocus();
		} else {
			b = true;
		}
		if (!b)
			showToast(resId);
		return b;
	}

	public void doLogin() {
		if (checkEidtText()) {
			// The progress dialog is built once and reused on later attempts.
			if (progressDlg == null)
				progressDlg = UtilTool.getProgressDlg(mActivity, getResources().getString(R.string.is_logining));
			progressDlg.show();
			if (UtilTool.checkNetworkState(mActivity)) {
				new Thread() {
					public void run() {
						// The result goes into static shared state before the handler is told, so
						// handleMessage reads it from MainActivity.
						MainActivity.mTraAccount = mLoginDao.login(editAcc.getText().toString(), editPwd.getText().toString());
						if (MainActivity.mTraAccount != null)
							mHandler.sendEmptyMessage(1);
						else
							mHandler.sendEmptyMessage(0);
					};
				}.start();
			} else {
				// Offline, no thread starts and code 2 cancels the dialog right away.
				mHandler.sendEmptyMessage(2);
			}
		}
	}

	private void saveTradeAccount() {
		if (!UtilTool.isNull(editAcc.getText().toString())) {
			// isLocal is 1 when the remember box is checked, else 0. For example, an account typed
			// with the box unchecked is stored with 0.
			int isLocal = 0;
			if (ctvAcc.isChecked())
				isLocal = 1;
			mLoginDao.updateTradeAccountToDB(editAcc.getText().toString(), isLocal);
		}
	}

	/**
	 * Emptying the account field hides its clear button and unchecks the remember box, so the next
	 * onResume will keep the field cleared.
	 */
	private TextWatcher mTxtWatcherAcc = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (!UtilTool.isNull(s.toString())) {
				imgClearAcc.setVisibility(View.VISIBLE);
			} else {
				imgClearAcc.setVisibility(View.GONE);
				if (ctvAcc.isChecked())
					ctvAcc.setChecked(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Only toggles the password clear button; it does not touch the remember box.
	 */
	private TextWatcher mTxtWatcherPwd = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (!UtilTool.isNull(s.toString())) {
				imgClearPwd.setVisibility(View.VISIBLE);
			} else {
				imgClearPwd.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public void onStop() {
		if (!UtilTool.isNull(MainActivity.mCode))
			MainActivity.mCode = "";
		super.onStop();
	}

	private void showToast(int resId) {
		// Skipped once the fragment is detached, as a late handler message may arrive after the
		// user leaves.
		if (isAdded())
			Toast.makeText(mActivity, resId, Toast.LENGTH_SHORT).show();
	}
	private void callPhone(String tel) {
		// An empty number does nothing. ACTION_CALL dials at once and needs the CALL_PHONE
		// permission.
		if (!UtilTool.isNull(tel)) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + tel));
			mActivity.startActivity(intent);
		}
	}
}
