/*
 * A disclaimer panel meant to sit inside a Dialog, with scrollable disclaimer text, a confirm
 * button, a cancel button and a check box. Only the single-argument constructor inflates the
 * layout and creates the LoginDao. setAlertDlg must be given the dialog before any button is
 * pressed, since each click ends by cancelling it. Confirming with the box checked stores 0 as the
 * is-show value for the current account before the callback is told.
 */
package com.quadera.view.seting;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadera.MainActivity;
import com.quadera.R;
import com.quadera.dao.impl.LoginDao;
import com.quadera.dao.impl.LoginImpl;

public class DisclaimerView extends RelativeLayout implements View.OnClickListener{

	private Button btnShow;
	private Button btnCancel;
	private CheckBox cb;
	private RelativeLayout rlTitle;
	private TextView txtDisclaimer;
	private RelativeLayout rlBottom;
	private OnDisclaimerViewCallback callback;
	
	private Dialog dlg;
	private Context mContext;
	private LayoutInflater inflater;
	private LoginDao mDao;
	
	
	public DisclaimerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DisclaimerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public DisclaimerView(Context ctx){
		super(ctx);
		this.mContext = ctx;
		this.inflater = LayoutInflater.from(ctx);
		initView();
		// The DAO is created after initView, but it is used only from click handling, so the order
		// leaves no gap.
		mDao = new LoginImpl(mContext);
	}

	private void initView(){
		inflater.inflate(R.layout.disclaimer_layout, this); 
		
		btnShow = (Button)findViewById(R.id.btn_disclaimer_confirm);
		btnCancel = (Button)findViewById(R.id.btn_disclaimer_cancel);
		cb = (CheckBox)findViewById(R.id.chb_disclaimer_is_show);
		rlTitle = (RelativeLayout)findViewById(R.id.title_disclaimer);
		rlBottom = (RelativeLayout)findViewById(R.id.layout_btn);
		
		btnShow.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		
		txtDisclaimer = (TextView)findViewById(R.id.txt_disclaimer);
		// ScrollingMovementMethod lets the TextView scroll its own long text without a surrounding
		// ScrollView.
		txtDisclaimer.setMovementMethod(ScrollingMovementMethod.getInstance());
	}
	
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		if(id == R.id.btn_disclaimer_confirm){
			if(cb.isChecked()){
				// Uses the account in MainActivity.mTraAccount, which has to be set by the time
				// confirm is pressed.
				mDao.updateIsShow(MainActivity.mTraAccount.getAccountId(), 0);
			}// if(cb.isChecked())
			
			if(callback != null)callback.onConfirm();
		}//if(id == R.id.btn_disclaimer_confirm)
		
		if(id == R.id.btn_disclaimer_cancel){
			if(callback != null)callback.onCancel();
		}//if(id == R.id.btn_disclaimer_cancel)
		
		// Runs for both buttons after the callback, so the dialog closes whichever one was
		// pressed.
		dlg.cancel();
	}
	
	
	public void hideTitle(){
		rlTitle.setVisibility(View.GONE);
	}
	
	public void hideBottomLayout(){
		rlBottom.setVisibility(View.GONE);
	}
	
	public void setAlertDlg(Dialog alertDlg){
		this.dlg = alertDlg;
	}
	
	public void setOnDisclaimerViewCallback(OnDisclaimerViewCallback cb){
		callback = cb;
	}
	
	public interface OnDisclaimerViewCallback{
		public void onConfirm();
		public void onCancel();
	}

}
