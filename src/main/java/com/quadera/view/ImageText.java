/*
 * A compound view of one icon and one label, inflated from view_image_text_layout into this
 * LinearLayout and used as a bottom-bar button. setImage shows a drawable at a fixed dp size taken
 * from integer resources. setText shows a label in the unchecked grey. setChecked and setUnchecked
 * turn a Constant button flag into the matching selected or normal drawable and switch the label
 * between blue and grey. Touches are intercepted so the whole view behaves as one click target.
 */
package com.quadera.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadera.R;
import com.quadera.constant.Constant;

public class ImageText extends LinearLayout {

	private Context mContext = null;
	private ImageView mImageView = null;
	private TextView mTextView = null;

	/**
	 * Blue 0x00a2e9, assigned in every constructor before initView, as is the grey
	 * UNCHECKED_COLOR.
	 */
	private int CHECKED_COLOR;
	private int UNCHECKED_COLOR;
	private LayoutInflater mInflater;
	public ImageText(Context context) {
		super(context);
		CHECKED_COLOR =Color.rgb(0x00,0xa2,0xe9);
		UNCHECKED_COLOR = Color.rgb(0x93,0x93,0x93);
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE); 
		initView();
	}

	public ImageText(Context context, AttributeSet attrs) {
		super(context, attrs);
		CHECKED_COLOR =Color.rgb(0x00,0xa2,0xe9);
		UNCHECKED_COLOR = Color.rgb(0x93,0x93,0x93);
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE); 
		initView();
	}
	public ImageText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		CHECKED_COLOR =Color.rgb(0x00,0xa2,0xe9);
		UNCHECKED_COLOR = Color.rgb(0x93,0x93,0x93);
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE); 
		initView();
	}

	private void initView() {
		mInflater.inflate(R.layout.view_image_text_layout, this, true);
		mImageView = (ImageView) findViewById(R.id.iamge_text_image);
		mTextView = (TextView) findViewById(R.id.iamge_text_text);
	}

	/**
	 * Every call also resets the image to the default size, so a size set elsewhere does not
	 * survive a later setImage.
	 */
	public void setImage(int id) {
		if (null != mImageView) {
			mImageView.setImageResource(id);
			setImageSize(getResources().getInteger(R.integer.default_image_width), 
					getResources().getInteger(R.integer.default_image_heigth));
		}
	}

	/**
	 * Also resets the label to grey, which is how BottomControlPanel.initBottomPanel clears a
	 * previous highlight.
	 */
	public void setText(String s) {
		if (null != mTextView) {
			mTextView.setText(s);
			mTextView.setTextColor(UNCHECKED_COLOR);
		}
	}

	/**
	 * Returning true sends every touch to this view's own handlers, so a tap on the inner image or
	 * text becomes a click on this ImageText with its own id.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	/**
	 * Converts dp to pixels with the screen density and rounds. For example, 24 at density 3.0
	 * becomes 72 pixels. The image view's existing params are edited in place and set again so the
	 * new size takes effect.
	 */
	private void setImageSize(int w, int h) {
		if (null != mImageView) {
			ViewGroup.LayoutParams params = mImageView.getLayoutParams();
			params.width = Math.round(
                    TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            w, getResources().getDisplayMetrics()
                            )
                    );
			params.height = Math.round(
                    TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            h, getResources().getDisplayMetrics()
                            )
                    );
			mImageView.setLayoutParams(params);
		}
	}
	
	/**
	 * The text turns blue before the flag is looked up, so the label changes whatever the flag.
	 * Each flag handled here must match one BottomControlPanel passes for the icon to swap to its
	 * selected drawable.
	 */
	public void setChecked(int itemID) {
		int checkDrawableId = -1;
		
		if (null != mTextView) {
			mTextView.setTextColor(CHECKED_COLOR);
		}
		
		switch(itemID) {
		case Constant.BTN_FLAG_OPTIONAL: checkDrawableId = R.drawable.icon_optional_sel; break;
		case Constant.BTN_FLAG_MARKET: checkDrawableId = R.drawable.icon_market_sel; break;
		case Constant.BTN_FLAG_TRADE: checkDrawableId = R.drawable.icon_trade_sel; break;
		case Constant.BTN_FLAG_PERSON: checkDrawableId = R.drawable.icon_person_sel; break;
		case Constant.BTN_FLAG_INVESTMENT: checkDrawableId = R.drawable.icon_investment_sel; break;
		case Constant.BTN_FLAG_LIVE:checkDrawableId = R.drawable.icon_live_sel; break;
		default: checkDrawableId = -1;
		}
		
		if(null != mImageView) {
			mImageView.setImageResource(checkDrawableId);
		}
	}
	
	/**
	 * Same mapping as setChecked, but to the normal drawables and the grey label.
	 */
	public void setUnchecked(int itemID) {
		int unCheckDrawableId = -1;
		
		if(null != mTextView) {
			mTextView.setTextColor(UNCHECKED_COLOR);
		}
		switch(itemID) {
		case Constant.BTN_FLAG_OPTIONAL: unCheckDrawableId = R.drawable.icon_optional_nor; break;
		case Constant.BTN_FLAG_MARKET: unCheckDrawableId = R.drawable.icon_market_nor; break;
		case Constant.BTN_FLAG_TRADE: unCheckDrawableId = R.drawable.icon_trade_nor; break;
		case Constant.BTN_FLAG_PERSON: unCheckDrawableId = R.drawable.icon_person_nor; break;
		case Constant.BTN_FLAG_INVESTMENT: unCheckDrawableId = R.drawable.icon_investment_nor; break;
		case Constant.BTN_FLAG_LIVE: unCheckDrawableId = R.drawable.icon_live_nor; break;
		default: unCheckDrawableId = -1;
		}
		
		if(null != mImageView) {
			mImageView.setImageResource(unCheckDrawableId);
		}
	}
}
