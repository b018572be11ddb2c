/*
 * Runs the password-change screen: the user types the original password, a new one and a repeat,
 * and `checkPwd` validates them locally before `changePwd` sends the request. The request runs on
 * a worker thread. Its outcome comes back through `mHandler`: `what` 0 is a connection error, 1
 * carries the server result, and 2 closes the screen. `onCreate` must read the `sessionId`,
 * `accountId` and `start` extras before `initView`, because the title depends on `startFlag`. The
 * three text watchers show each field's clear icon only while that field has text.
 */
package com.quadera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadera.constant.Constant;
import com.quadera.dao.impl.LoginDao;
import com.quadera.dao.impl.LoginImpl;
import com.quadera.util.UtilTool;

public class PwdChangeActivity extends Activity implements View.OnClickListener{
	
	private Context mContext;
	private EditText editNewPwd,editPrimPwd,editRepeatPwd;
	private ImageView ibtnBack,imgClearNew,imgClearPrim,imgClearRepeat;
	private Button btnPwdChange;
	private String sessionId,accountId;
	private LoginDao mDao;
	/**
	 * Starts empty rather than null, so the `equals` checks in `initView` and the handler do not
	 * throw when the caller sends no `start` extra.
	 */
	private String startFlag = "";//从哪些地方跳转到这里来的由这个值控制
	private TextView txtTitle;
	/**
	 * All UI updates from the worker thread arrive here and run on the thread that created the
	 * activity.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(mContext, getResources().getString(R.string.connection_error), 
						Toast.LENGTH_SHORT).show();
				break;
			case 1: //修改密码结果
				String result = (String) msg.obj;
				// The DAO's message is shown for every outcome. Only the result string "1" is
				// treated as success.
				Toast.makeText(mContext, mDao.getErrorMsg(), Toast.LENGTH_SHORT).show();
				if (result.equals("1")) {
					editNewPwd.setText("");
					editPrimPwd.setText("");
					editRepeatPwd.setText("");
					// On success the screen closes through message 2, so the result-setting and
					// `finish` logic lives in one place.
					mHandler.sendEmptyMessage(2);
				}
				break;
			case 2:
				// Only a caller that started the screen with `start` set to "PersonFragment" gets
				// a result: code `SETING_FLAG_PWD_MODIFY` with `flag` set to "success". Other
				// callers just see the screen close.
				if (startFlag.equals("PersonFragment")) {
					Intent i = new Intent();
					i.putExtra("flag", "success");
					setResult(Constant.SETING_FLAG_PWD_MODIFY, i);
				}
				finish();
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwd_change);
		
		mContext = this;
		
		//获取传入的sessionId,accountId
		Intent i = getIntent();
		// These extras identify the account to `mDao.changePwd`. If an extra is missing, its field
		// stays null and is passed on as null.
		if (i!=null) {
			sessionId = i.getStringExtra("sessionId");
			accountId = i.getStringExtra("accountId");
			if (i.hasExtra("start")) {
				startFlag = i.getStringExtra("start");
			}
		}
		
		// Must come after `startFlag` is set, because `initView` chooses the title from it.
		initView();
		
		mDao = new LoginImpl(mContext);
	}
	
	private void initView(){
		ibtnBack = (ImageView) findViewById(R.id.ibtn_pwd_change_back);
		editNewPwd = (EditText) findViewById(R.id.edit_new_pwd);
		editPrimPwd = (EditText) findViewById(R.id.edit_prim_pwd);
		editRepeatPwd = (EditText) findViewById(R.id.edit_repeat_pwd);
		btnPwdChange = (Button) findViewById(R.id.btn_pwd_change);
		imgClearPrim = (ImageView) findViewById(R.id.img_clear_prim_pwd);
		imgClearRepeat = (ImageView) findViewById(R.id.img_clear_repeat_pwd);
		imgClearNew = (ImageView) findViewById(R.id.img_clear_new_pwd);
		txtTitle = (TextView) findViewById(R.id.txt_pwd_modify_title);
		
		ibtnBack.setOnClickListener(this);
		btnPwdChange.setOnClickListener(this);
		imgClearNew.setOnClickListener(this);
		imgClearPrim.setOnClickListener(this);
		imgClearRepeat.setOnClickListener(this);
		editNewPwd.addTextChangedListener(newWatcher);
		editPrimPwd.addTextChangedListener(primWatcher);
		editRepeatPwd.addTextChangedListener(repeatWatcher);
		btnPwdChange.setOnClickListener(this);
		
		// Callers marked "PersonFragment" get the alternative title string.
		if (startFlag.equals("PersonFragment")) {
			txtTitle.setText(R.string.pwd_modify_trade);
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Each id is tested independently, and at most one matches a given view.
		if (id==R.id.ibtn_pwd_change_back ) {
			finish();
		}
		if (id==R.id.btn_pwd_change) {
			if (checkPwd()) {
				// The new password goes first and the original second, matching the parameter
				// order of `changePwd`.
				changePwd(editNewPwd.getText().toString(), editPrimPwd.getText().toString());
			}
		}
		
		if (id==R.id.img_clear_prim_pwd) {
			editPrimPwd.setText("");
			imgClearPrim.setVisibility(View.GONE);
		}
		if (id==R.id.img_clear_new_pwd) {
			editNewPwd.setText("");
			imgClearNew.setVisibility(View.GONE);
		}
		if (id==R.id.img_clear_repeat_pwd) {
			editRepeatPwd.setText("");
			imgClearRepeat.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The checks run in order, and the first failure decides the toast: original empty, new empty,
	 * repeat empty, new or repeat shorter than 8 characters, then new not equal to repeat. For
	 * example, new "abc12345" and repeat "abc12346" are both 8 long, so they pass the length check
	 * and fail on the mismatch with `pwd_error_msg_2`.
	 */
	private boolean checkPwd(){
		boolean b = false;
		String msg = "";
		if (UtilTool.isNull(editPrimPwd.getText().toString())) {
			msg = getResources().getString(R.string.prim_pwd_null);
		}else if (UtilTool.isNull(editNewPwd.getText().toString())) {
			msg = getResources().getString(R.string.new_pwd_null);
		}
		else if (UtilTool.isNull(editRepeatPwd.getText().toString())) {
			msg = getResources().getString(R.string.repeat_pwd_null);
		}else if (editNewPwd.getText().toString().length()<8
				||editRepeatPwd.getText().toString().length()<8) {
			msg = getResources().getString(R.string.pwd_error_msg_1);
		}else if (!editNewPwd.getText().toString()
				.equals(editRepeatPwd.getText().toString())) {
			msg = getResources().getString(R.string.pwd_error_msg_2);
		}else {
			b = true;
		}
		
		if (!b) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
		return b;
	}
	
	private void changePwd(final String newPwd,final String oldPwd){
		// The network is checked first so no thread starts when offline. In that case the handler
		// shows the connection error instead.
		if (UtilTool.checkNetworkState(mContext)) {
			new Thread(){
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 1;
					// The blocking DAO call runs here, off the UI thread. Its String result is
					// handed to the handler as `msg.obj`.
					msg.obj = mDao.changePwd(sessionId, accountId, newPwd, oldPwd);
					mHandler.sendMessage(msg);
				}
			}.start();
		}else {
			mHandler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Only `afterTextChanged` does work. Clearing a field from `onClick` also fires this watcher,
	 * which hides the icon again.
	 */
	private TextWatcher primWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if (UtilTool.isNull(s.toString())) {
				imgClearPrim.setVisibility(View.GONE);
			}else {
				imgClearPrim.setVisibility(View.VISIBLE);
			}
		}
	};
	private TextWatcher newWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if (UtilTool.isNull(s.toString())) {
				imgClearNew.setVisibility(View.GONE);
			}else {
				imgClearNew.setVisibility(View.VISIBLE);
			}
		}
	};
	private TextWatcher repeatWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if (UtilTool.isNull(s.toString())) {
				imgClearRepeat.setVisibility(View.GONE);
			}else {
				imgClearRepeat.setVisibility(View.VISIBLE);
			}
		}
	};

}
