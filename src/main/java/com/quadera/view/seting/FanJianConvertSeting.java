/*
 * A two-option setting that switches the app between simplified and traditional Chinese. On
 * creation it reads the stored locale flag through SystemSetingDao and marks the matching row with
 * a visible check image and blue text, leaving the other row gray. Tapping a row updates those
 * marks, records that row's label as the setting value, applies the locale through
 * UtilTool.fanJianConvert and saves the flag, 0 for simplified and 1 for traditional. Whichever of
 * the two flag methods runs first creates the DAO.
 */
package com.quadera.view.seting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadera.R;
import com.quadera.dao.impl.SystemSetingDao;
import com.quadera.dao.impl.SystemSetingImpl;
import com.quadera.util.UtilTool;

import java.util.Locale;

public class FanJianConvertSeting extends LinearLayout implements
		View.OnClickListener {

	private RelativeLayout rlJianti;
	private RelativeLayout rlFanti;
	private ImageView imgJianti;
	private ImageView imgFanti;
	private TextView txtJianti;
	private TextView txtFanti;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Stays empty until a row is tapped and is not filled from the stored flag.
	 */
	private String mType = "";
	private SystemSetingDao mDao;
	
	public FanJianConvertSeting(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
		mContext = ctx;
		mInflater = LayoutInflater.from(ctx);
		initView();
	}

	public FanJianConvertSeting(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		mContext = ctx;
		mInflater = LayoutInflater.from(ctx);
		initView();
	}
	public FanJianConvertSeting(Context ctx){
		super(ctx);
		mContext = ctx;
		mInflater = LayoutInflater.from(ctx);
		initView();
	}
	
	/**
	 * 初始化界面
	 */
	private void initView(){ 
		 mInflater.inflate(R.layout.seting_fan_jian_convert_layout, this);
		 
		 imgJianti = (ImageView)findViewById(R.id.img_jianti_checked);
		 imgFanti = (ImageView)findViewById(R.id.img_fanti_checked);
		 
		 txtJianti = (TextView)findViewById(R.id.txt_jian_ti);
		 txtFanti = (TextView)findViewById(R.id.txt_fan_ti);
		 
		 rlJianti = (RelativeLayout)findViewById(R.id.layout_jian_ti);
		 rlFanti = (RelativeLayout)findViewById(R.id.layout_fan_ti);
		 
		 rlJianti.setOnClickListener(this);
		 rlFanti.setOnClickListener(this);
		 
		 initData();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		// Only 0 selects simplified. Any other stored value, such as 1 or an unexpected 2, shows
		// traditional as selected.
		if(getFanJianFlag() == 0){
			imgJianti.setVisibility(View.VISIBLE);
			imgFanti.setVisibility(View.GONE);
			
			txtJianti.setTextColor(getResources().getColor(R.color.blue));
			txtFanti.setTextColor(getResources().getColor(R.color.gray));
		}else{
			imgJianti.setVisibility(View.GONE);
			imgFanti.setVisibility(View.VISIBLE);
			
			txtJianti.setTextColor(getResources().getColor(R.color.gray));
			txtFanti.setTextColor(getResources().getColor(R.color.blue));
		}
		
	}
	
	/**
	 * 获取繁简标志
	 * @return
	 */
	private int getFanJianFlag(){
		if(mDao == null)mDao = new SystemSetingImpl(mContext);
		return mDao.getLocaleFlag();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		// Tapping the row that is already selected still applies the locale again and saves the
		// same flag.
		if(id == R.id.layout_jian_ti){
			// The visibility checks only skip redundant calls. The end state matches setting both
			// views unconditionally.
			if(imgFanti.getVisibility() == View.VISIBLE)imgFanti.setVisibility(View.GONE);
			if(imgJianti.getVisibility() == View.GONE)imgJianti.setVisibility(View.VISIBLE);
			
			txtFanti.setTextColor(getResources().getColor(R.color.gray));
			txtJianti.setTextColor(getResources().getColor(R.color.blue));
			
			// Stores the label text as displayed, so the value follows the language of the layout
			// text.
			mType = txtJianti.getText().toString();
			
			UtilTool.fanJianConvert(mContext, Locale.SIMPLIFIED_CHINESE);

			updateLocaleFlag(0);//更新语言标志，0：简体 ，1：繁体
		}
		
		if(id == R.id.layout_fan_ti){
			if(imgJianti.getVisibility() == View.VISIBLE)imgJianti.setVisibility(View.GONE);
			if(imgFanti.getVisibility() == View.GONE)imgFanti.setVisibility(View.VISIBLE);
			
			txtJianti.setTextColor(getResources().getColor(R.color.gray));
			txtFanti.setTextColor(getResources().getColor(R.color.blue));
			
			mType = txtFanti.getText().toString();
			
			UtilTool.fanJianConvert(mContext, Locale.TRADITIONAL_CHINESE);
			
			updateLocaleFlag(1); //更新语言标志，0：简体，1：繁体
		}
	}
	
	/**
	 * 更新繁简标志
	 * @param flag
	 */
	private void updateLocaleFlag(int flag){
		if(mDao == null)mDao = new SystemSetingImpl(mContext);
		mDao.saveLocaleFlag(flag);
	}
	
	/**
	 * Returns the label of the last tapped row, or an empty string if no row has been tapped in
	 * this view's lifetime.
	 */
	public String getSetingValue(){
		return mType;
	}

}
