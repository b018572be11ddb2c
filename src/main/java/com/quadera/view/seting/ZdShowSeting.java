/*
 * Lets the user pick how rises and falls are colored: red up, green down (flag 0) or green up, red
 * down (flag 1). On construction the view inflates its layout, wires both rows to onClick, and
 * reads the stored flag through a settings DAO that is created on first use. A tap on either row
 * swaps the check icon, shows the chosen label in blue and the other in gray, keeps the label text
 * for getSetingValue, saves the flag and sends a broadcast.
 */
package com.quadera.view.seting;

import android.content.Context;
import android.content.Intent;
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

/**
 * 涨跌显示设置
 */
public class ZdShowSeting extends LinearLayout implements View.OnClickListener {
	private LayoutInflater mInflater;
	private ImageView imgGreenUp;//绿涨红跌图标
	private ImageView imgRedUp;//红涨绿跌图标
	private TextView txtRedUp;//红涨绿跌
	private TextView txtGreenUp;//绿涨红跌
	private RelativeLayout rlRedUp;//红涨绿跌布局
	private RelativeLayout rlGreenUp;//绿涨红跌布局
	private String mType = "";//当前选择类型
	private Context mContext;
	/**
	 * One instance is shared by getZdShowFlag and updateZdShowFlag; whichever runs first creates
	 * it.
	 */
	private SystemSetingDao mDao;
	
	public ZdShowSeting(Context context) {
		super(context);
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		// mContext is set before initView because initView reads the flag through a DAO built from
		// it.
		initView();
	}

	public ZdShowSeting(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		initView();
	}

	public ZdShowSeting(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		initView();
	}
	
	/**
	 * 初始化布局
	 */
	private void initView(){
		mInflater.inflate(R.layout.seting_zd_show_layout, this);
		imgGreenUp = (ImageView)findViewById(R.id.img_green_up_checked);
		imgRedUp = (ImageView)findViewById(R.id.img_red_up_checked);
		txtRedUp = (TextView)findViewById(R.id.txt_red_up);
		txtGreenUp = (TextView)findViewById(R.id.txt_green_up);
		rlRedUp = (RelativeLayout)findViewById(R.id.layout_jian_ti);
		rlGreenUp = (RelativeLayout)findViewById(R.id.layout_green_up);
		rlRedUp.setOnClickListener(this);
		rlGreenUp.setOnClickListener(this);
		// Runs after the views are found, since it changes their visibility and colors.
		initData();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		// Only flag 1 is applied here; for 0 or any other value the views keep the state inflated
		// from the layout.
		if(getZdShowFlag() == 1){
			imgGreenUp.setVisibility(View.VISIBLE);
			imgRedUp.setVisibility(View.GONE);
			txtRedUp.setTextColor(getResources().getColor(R.color.gray));
			txtGreenUp.setTextColor(getResources().getColor(R.color.blue));
		}
	}
	
	/**
	 * 获得涨跌显示标志
	 * flag = 0，红涨绿跌
	 * flag = 1，绿涨红跌
	 */
	private int getZdShowFlag(){
		if(mDao == null){
			mDao = new SystemSetingImpl(mContext);
		}
		return mDao.getZdShowFlag();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if(viewId == R.id.layout_jian_ti){
			// Tapping the row that is already selected leaves the icons unchanged, but the flag is
			// still saved and the broadcast still sent.
			if(imgGreenUp.getVisibility() == View.VISIBLE){
				imgGreenUp.setVisibility(View.GONE);
			}
			if(imgRedUp.getVisibility() == View.GONE){
				imgRedUp.setVisibility(View.VISIBLE);
			}
			txtGreenUp.setTextColor(getResources().getColor(R.color.gray));
			txtRedUp.setTextColor(getResources().getColor(R.color.blue));
			mType = txtRedUp.getText().toString();
			updateZdShowFlag(0);
		}
		if(viewId == R.id.layout_green_up){
			if(imgRedUp.getVisibility() == View.VISIBLE){
				imgRedUp.setVisibility(View.GONE);
			}
			if(imgGreenUp.getVisibility() == View.GONE){
				imgGreenUp.setVisibility(View.VISIBLE);
			}
			txtRedUp.setTextColor(getResources().getColor(R.color.gray));
			txtGreenUp.setTextColor(getResources().getColor(R.color.blue));
			mType = txtGreenUp.getText().toString();
			updateZdShowFlag(1);
		}
		//发送广播通知更新界面
		Intent intent = new Intent("com.quadera.appwidget.START_KEX");
		// The intent carries no extras, so the new choice is passed on only through the saved
		// setting.
		mContext.sendBroadcast(intent);
	}
	
	/**
	 * 更新涨跌标志
	 */
	private void updateZdShowFlag(int flag){
		if(mDao == null){
			mDao = new SystemSetingImpl(mContext);
		}
		mDao.saveZdShowFlag(flag);
	}
	
	/**
	 * 获得选择的值
	 */
	public String getSetingValue(){
		// Holds the label of the last tapped row, not a value read from the saved flag.
		return mType;
	}

}
