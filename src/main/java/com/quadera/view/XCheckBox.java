/*
 * A row that pairs a check box with two text fields, one for a name and one for a code, where a
 * tap anywhere on the row flips the check box. Touches pass first through onTouch, which feeds
 * them to a GestureDetector and returns false, so the normal click still reaches onClick. The
 * check box's own change listener forwards each state change, whether it comes from a row tap or a
 * direct tap on the box, to the registered OnXCBcheckedChangeListener. Of the gesture callbacks,
 * only onDown does anything, and it only logs.
 */
package com.quadera.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadera.R;
import com.quadera.util.KEXLog;
import com.quadera.util.UtilTool;

public class XCheckBox extends RelativeLayout implements View.OnClickListener,
		GestureDetector.OnGestureListener, View.OnTouchListener {

	private int id;
	private OnXCBcheckedChangeListener listener  = null;
	private OnCountPositionListener countListener = null;
	// 手势监听器
	private GestureDetector mDetector;

	private CheckBox mCB;
	private TextView mTxtCode;
	private TextView mTxtName;
	private RelativeLayout mLayout;
	private Context mContext;
	
	public XCheckBox(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public XCheckBox(Context context, AttributeSet attrs) {
		super(context,attrs);
		mContext = context;
		initView();
	}
	
	private void initView() {
		
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaches the inflated layout to this view, so the lookups below search this row's
		// children.
		View view = mInflater.inflate(R.layout.view_xcheckbox_layout, this, true);
		mDetector = new GestureDetector(getContext(), this);
		mCB = (CheckBox) view.findViewById(R.id.checkbox);
		mLayout = (RelativeLayout) view.findViewById(R.id.name_code_layout);
		mTxtName = (TextView) view.findViewById(R.id.txt_stock_name);
		mTxtCode = (TextView) view.findViewById(R.id.txt_stock_code);
		setOnTouchListener(this);
		setOnClickListener(this);
		// Passes mCB and its current state instead of the arguments, which refer to the same box
		// and the same value.
		mCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (listener != null) {
							listener.xCBcheckedChangeListener(mCB,mCB.isChecked());
						}
					}

				});
		KEXLog.i("XcheckBox----","initview");
	}

	@Override
	public void onClick(View arg0) {
		// Flips the box. setChecked triggers the change listener above, so the external listener
		// also hears about row taps.
		if(mCB.isChecked()){
			mCB.setChecked(false);
		}else{
			mCB.setChecked(true);
		}
	}

	/**
	 * 添加股票名称
	 * @param name 股票名称
	 */
	public void setTxtName(String name) {
		// Input that UtilTool.isNull rejects leaves the previous text in place rather than
		// clearing it.
		if(!UtilTool.isNull(name))
			mTxtName.setText(name);
	}
	/**
	 * 获取股票名称
	 * @return 股票名称
	 */
	public String getTxtName() {
		return mTxtName.getText().toString();
	}
	/**
	 * 添加股票代码
	 * @param code 股票代码
	 */
	public void setTxtCode(String code) {
		// Same rule as setTxtName: rejected input keeps the old code.
		if(!UtilTool.isNull(code))
		    mTxtCode.setText(code);
	}

	public String getTxtCode() {
		return mTxtCode.getText().toString();
	}

	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
	}

	@Override
	public void setBackgroundDrawable(Drawable background) {
		super.setBackgroundDrawable(background);
	}

	@Override
	public void setBackgroundResource(int resid) {
		super.setBackgroundResource(resid);
	}
	
	
	public void setXCBcheckedChangeListener(OnXCBcheckedChangeListener l) {
		listener = l;
	}

	public void setOncountPositionListener(OnCountPositionListener l) {
		countListener = l;
	}

	// 判断选择框是否被选
	public interface OnXCBcheckedChangeListener {
		void xCBcheckedChangeListener(CompoundButton buttonView, boolean isChecked);
	}

	// 判断滑动的位置
	public interface OnCountPositionListener {
		void countPositionListener(MotionEvent e, int position);
	}

	/**
	 * Only logs. The detector's result is discarded in onTouch, so this return value changes
	 * nothing.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		KEXLog.i("xcheckbox--","ondown");
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		// Returning false lets the event continue to the view's own handling, which is what
		// delivers the click to onClick.
		mDetector.onTouchEvent(event);
		return false;
	}
}
