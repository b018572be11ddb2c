/*
 * A yes/no message body to be placed inside a Dialog. The constructors inflate custom_dlg_layout
 * and register this view as the listener of both buttons. The caller supplies the message text,
 * the hosting Dialog through setViewDlg and an optional callback. A click on either button first
 * calls the matching callback method, if one is set, and then cancels the stored dialog.
 */
package com.quadera.view;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadera.R;

public class CustomDlg extends RelativeLayout implements View.OnClickListener {

	private LayoutInflater inflater = null;
	private Context mContext = null;
	private TextView txtDlgMsg = null;
	private Button btnDlgYes = null;
	private Button btnDlgNo = null;
	private Dialog dlg = null;
	private OnCustomDlgCallback callback = null;

	public interface OnCustomDlgCallback {
		public void customDlgYes();

		public void customDlgNo();
	}

	public CustomDlg(Context context) {
		super(context);
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		initView();
	}

	public CustomDlg(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		initView();
	}

	public CustomDlg(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		initView();
	}

	private void initView() {
		inflater.inflate(R.layout.custom_dlg_layout, this);
		txtDlgMsg = (TextView) findViewById(R.id.txt_dlg_msg);
		btnDlgYes = (Button) findViewById(R.id.btn_dlg_confirm);
		btnDlgNo = (Button) findViewById(R.id.btn_dlg_cancel);
		btnDlgNo.setOnClickListener(this);
		btnDlgYes.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_dlg_cancel && null != callback) {
			callback.customDlgNo();
		}

		if (id == R.id.btn_dlg_confirm && null != callback) {
			callback.customDlgYes();
		}
		// Runs for both buttons and with or without a callback, so the dialog set through
		// setViewDlg is closed on every click.
		dlg.cancel();
	}

	public void setViewText(String text) {
		txtDlgMsg.setText(text);
	}

	public void setViewDlg(Dialog dlg) {
		this.dlg = dlg;
	}

	public void setOnCustomDlgCallback(OnCustomDlgCallback cb) {
		this.callback = cb;
	}
}
