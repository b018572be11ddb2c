/*
 * Hosts one settings page inside a shared frame with a title bar. The integer extra `flag` picks
 * which settings view `newInstance` builds and which title it shows. When the user goes back,
 * whether by the back image or the system key, the chosen value is returned for three of the
 * flags. The result uses the flag as the result code and the value as the String extra `flag`.
 */
package com.quadera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadera.constant.Constant;
import com.quadera.view.seting.ContactUsView;
import com.quadera.view.seting.DisclaimerView;
import com.quadera.view.seting.FanJianConvertSeting;
import com.quadera.view.seting.NewTradeAccount;
import com.quadera.view.seting.RefreshRateSeting;
import com.quadera.view.seting.VersionUpdate;
import com.quadera.view.seting.ZdShowSeting;

public class SetingActivity extends Activity {
	private Context mContext;
	private TextView txtTitle;
	private ImageView imgBack;
	private FrameLayout mContent;
	private View currView;
	private int mSetingFlag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seting);
		
		mContext = this;
		
		// Defaults to -1 when the starting intent carries no `flag` extra.
		mSetingFlag = getIntent().getIntExtra("flag", -1);
		
		initView();
	}
	
	private void initView(){
		txtTitle = (TextView) findViewById(R.id.txt_seting_title);
		imgBack = (ImageView) findViewById(R.id.img_seting_back);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mContent = (FrameLayout) findViewById(R.id.seting_content);
		initData();
	}
	
	/**
	 * Called at the end of `initView`, after the title view and content frame exist, because
	 * `newInstance` writes into both.
	 */
	private void initData(){
		
		newInstance(mSetingFlag);
	}
	
	public void setTitle(String title) {
		txtTitle.setText(title);
	}
	
	@Override 
	public void setTitle(int resId) {
		txtTitle.setText(resId);
	}
	
	public void setContent(View view) {
		mContent.addView(view);
	}
	
	/**
	 * Each branch sets both the title resource and `currView`. `onBackPressed` later casts
	 * `currView` according to the same flag.
	 */
	private void newInstance(int flag){
		int titleId = 0;
		if (flag==Constant.SETING_FLAG_ZD_SHOW) {//走势图颜色设置
			titleId = R.string.zd_color_seting;
			currView = new ZdShowSeting(mContext);
		}
		if (flag==Constant.SETING_FLAG_DISCLAIMER) {//免责声明
			titleId = R.string.title_disclaimer;
			DisclaimerView view = new DisclaimerView(mContext);
			// The activity supplies the title bar, so the disclaimer view's own title and bottom
			// area are hidden.
			view.hideTitle();
			view.hideBottomLayout();
			currView = view;
		}
		if (flag==Constant.SETING_FLAG_CONTACT_US) { //联系我们
			titleId = R.string.contact_us;
			currView = new ContactUsView(mContext);
		}
		if (flag==Constant.SETING_FLAG_NEW_TRADE_ACCOUNT) { //开户
			titleId = R.string.open_account_now;
			currView = new NewTradeAccount(mContext);
		}
		if (flag==Constant.SETING_FLAG_ABOUT) {
			titleId = R.string.about;
			currView = new VersionUpdate(mContext);
		}
		if (flag==Constant.SETING_FLAG_REFRESH_RATE) {//刷新频率
			titleId = R.string.refresh_rate;
			currView = new RefreshRateSeting(mContext);
		}
		if (flag==Constant.SETING_FLAG_FAN_JIAN_CONVERT) {
			titleId = R.string.fan_jian_convert;
			currView = new FanJianConvertSeting(mContext);
		}
		setTitle(titleId);
		setContent(currView);
	}
	
	@Override
	public void onBackPressed() {
		// The casts hold because `currView` was built from the same `mSetingFlag`. The refresh
		// rate is an int, so it is converted to a string, which keeps all three results in one
		// String extra.
		switch (mSetingFlag) {
		case Constant.SETING_FLAG_ZD_SHOW: //走势图颜色选择
			setViewResult(((ZdShowSeting)currView).getSetingValue(),Constant.SETING_FLAG_ZD_SHOW);
			break;
		case Constant.SETING_FLAG_REFRESH_RATE:
			setViewResult(Integer.toString(((RefreshRateSeting)currView).getSetingValue()),Constant.SETING_FLAG_REFRESH_RATE);
			break;
		case Constant.SETING_FLAG_FAN_JIAN_CONVERT:
			setViewResult(((FanJianConvertSeting)currView).getSetingValue(),Constant.SETING_FLAG_FAN_JIAN_CONVERT);
			break;
		default:
			break;
		}
		finish();
		super.onBackPressed();
	}
	
	/**
	 * The caller tells the results apart by `resultCode`, which is the setting flag. The value
	 * itself travels in the extra `flag`.
	 */
	private void setViewResult(String data,int resultCode){
		Intent i = new Intent();
		i.putExtra("flag", data);
		setResult(resultCode, i);
	}
}
