/*
 * Panel inflated from seting_new_trade_account whose call button places a phone call to the number
 * in phone_china_num.
 */
package com.quadera.view.seting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.quadera.R;

/**
 * 开户：说明开户方式，并可直接拨打客服电话
 */
public class NewTradeAccount extends LinearLayout implements View.OnClickListener {
	private Context mContext;

	public NewTradeAccount(Context context) {
		super(context);
		this.mContext = context;
		LayoutInflater.from(context).inflate(R.layout.seting_new_trade_account, this);
		findViewById(R.id.btn_new_account_call).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_new_account_call) {
			// 与登录页的客服电话一样直接拨出
			Intent intent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + mContext.getString(R.string.phone_china_num)));
			// ACTION_CALL places the call directly rather than opening the dialer, so the app
			// needs the CALL_PHONE permission for this to start.
			mContext.startActivity(intent);
		}
	}
}
