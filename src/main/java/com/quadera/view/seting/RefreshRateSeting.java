/*
 * A setting with five options, named manual, 5, 15, 30 and 60, that chooses the refresh rate. Each
 * option is keyed by an R.id.refresh_rate_* id, and two maps give each key its label and its check
 * image. The stored flag is one of these keys, so the choice is saved and read back as an id.
 * initData highlights the stored choice. onClick turns the tapped row's layout id into its key,
 * moves the highlight from the previous option to the new one and saves the key.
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

import java.util.HashMap;
import java.util.Map;

public class RefreshRateSeting extends LinearLayout implements View.OnClickListener {

	private RelativeLayout rlRateManual;
	private RelativeLayout rlRate5;
	private RelativeLayout rlRate15;
	private RelativeLayout rlRate30;
	private RelativeLayout rlRate60;

	/**
	 * Both maps are keyed by the refresh_rate_* ids, not by the layout_* ids of the clickable
	 * rows, and onClick translates from one to the other.
	 */
	private Map<Integer, TextView> textViews;
	private Map<Integer, ImageView> imageViews;

	private Context mContext;
	private LayoutInflater mInflater;
	private SystemSetingDao mDao;
	/**
	 * Together with mCurTextView and mCurImg, this describes the highlighted option. onClick
	 * relies on initData having set all three before the first tap.
	 */
	private int mCurId;
	private TextView mCurTextView;
	private TextView mPreTextView;
	private ImageView mCurImg;
	private ImageView mPreImg;

	public RefreshRateSeting(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		initView();
	}

	public RefreshRateSeting(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		initView();
	}

	public RefreshRateSeting(Context context) {
		super(context);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		initView();
	}
	
	/**
	 * 初始化界面
	 */
	private void initView(){
		mInflater.inflate(R.layout.seting_refresh_rate_layout, this);
		
		textViews = new HashMap<Integer, TextView>();
		imageViews = new HashMap<Integer, ImageView>();
		
		//文字
		textViews.put(R.id.refresh_rate_manual, (TextView)findViewById(R.id.txt_refresh_rate_manual));
		textViews.put(R.id.refresh_rate_5, (TextView)findViewById(R.id.txt_refresh_rate_5));
		textViews.put(R.id.refresh_rate_15, (TextView)findViewById(R.id.txt_refresh_rate_15));
		textViews.put(R.id.refresh_rate_30, (TextView)findViewById(R.id.txt_refresh_rate_30));
		textViews.put(R.id.refresh_rate_60, (TextView)findViewById(R.id.txt_refresh_rate_60));
		//图片
		imageViews.put(R.id.refresh_rate_manual, (ImageView)findViewById(R.id.img_refresh_rate_manual_checked));
		imageViews.put(R.id.refresh_rate_5, (ImageView)findViewById(R.id.img_refresh_rate_5_checked));
		imageViews.put(R.id.refresh_rate_15, (ImageView)findViewById(R.id.img_refresh_rate_15_checked));
		imageViews.put(R.id.refresh_rate_30, (ImageView)findViewById(R.id.img_refresh_rate_30_checked));
		imageViews.put(R.id.refresh_rate_60, (ImageView)findViewById(R.id.img_refresh_rate_60_checked));
		
		rlRateManual = (RelativeLayout)findViewById(R.id.layout_refresh_rate_manual);
		rlRate5 = (RelativeLayout)findViewById(R.id.layout_refresh_rate_5);
		rlRate15 = (RelativeLayout)findViewById(R.id.layout_refresh_rate_15);
		rlRate30 = (RelativeLayout)findViewById(R.id.layout_refresh_rate_30);
		rlRate60 = (RelativeLayout)findViewById(R.id.layout_refresh_rate_60);
		
		rlRateManual.setOnClickListener(this);
		rlRate5.setOnClickListener(this);
		rlRate15.setOnClickListener(this);
		rlRate30.setOnClickListener(this);
		rlRate60.setOnClickListener(this);
		
		initData();
		
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		// The stored id is one of the five map keys: the settings read one that is not as the
		// default.
		mCurId = getRefreshRate();
		mCurTextView = textViews.get(mCurId);
		mCurImg = imageViews.get(mCurId);
		
		mCurTextView.setTextColor(getResources().getColor(R.color.blue));
		mCurImg.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 获取刷新 频率
	 * @return
	 */
	private int getRefreshRate(){
		if(mDao == null)mDao = new SystemSetingImpl(mContext);
		return mDao.getRefreshRateFlag();
	}
	
	/**
	 * 保存最新选择
	 * @param id
	 */
	private void saveRefreshRate(int id){
		// Uses mDao without a null check because getRefreshRate, called from initData during
		// construction, has already created it.
		mDao.saveRefreshRateFlag(id);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		// The checks are separate ifs. An id that matches none of them leaves mCurId unchanged, so
		// the previous choice is shown and saved again.
		if(id == R.id.layout_refresh_rate_manual){
			mCurId = R.id.refresh_rate_manual;
		}
		if(id == R.id.layout_refresh_rate_5){
			mCurId = R.id.refresh_rate_5;
		}
		if(id == R.id.layout_refresh_rate_15){
			mCurId = R.id.refresh_rate_15;
		}
		if(id == R.id.layout_refresh_rate_30){
			mCurId = R.id.refresh_rate_30;
		}
		if(id == R.id.layout_refresh_rate_60){
			mCurId = R.id.refresh_rate_60;
		}
		
		// Holds on to the old highlight before looking up the new one so that it can be cleared.
		mPreImg = mCurImg;
		mPreTextView = mCurTextView;
		
		mCurImg = imageViews.get(mCurId);
		mCurTextView = textViews.get(mCurId);
		
		// Clears before highlighting. Tapping the selected row makes the previous and current
		// views the same, so this order ends with the image visible and the text blue, where the
		// reverse order would leave them hidden and gray.
		mPreImg.setVisibility(View.GONE);
		mPreTextView.setTextColor(getResources().getColor(R.color.gray));
		mCurImg.setVisibility(View.VISIBLE);
		mCurTextView.setTextColor(getResources().getColor(R.color.blue));
		
		saveRefreshRate(mCurId);
	}
	
	/**
	 * Returns the key id, for example R.id.refresh_rate_15 after a tap on layout_refresh_rate_15,
	 * and not the number shown on the label.
	 */
	public int getSetingValue(){
		return mCurId;
	}
}
