/*
 * A title bar for dialogs. Each constructor stores the title before initView, which inflates
 * custom_dialog_title into this layout, paints it with the darkblue color resource and copies
 * mTitle into the text view. The setters restyle the text or background later. setTitleColor and
 * setDialogBg take color resource ids, which they resolve through getResources().getColor, not raw
 * ARGB values.
 */
package com.quadera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadera.R;

public class CustomDialogTitle extends LinearLayout{

	private LayoutInflater inflater = null;
	private String mTitle = null;
	private TextView txtTile=null;
	public CustomDialogTitle(Context context, AttributeSet attrs, int defStyle,
			String title) {
		super(context, attrs, defStyle);
		inflater = LayoutInflater.from(context);
		mTitle = title;
		initView();
	}
	public CustomDialogTitle(Context context, AttributeSet attrs,String title) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		mTitle = title;
		initView();
	}
	public CustomDialogTitle(Context context, String title) {
		super(context);
		inflater = LayoutInflater.from(context);
		mTitle = title;
		initView();
	}

	private void initView(){
		inflater.inflate(R.layout.custom_dialog_title, this);
		txtTile = (TextView) this.findViewById(R.id.dialog_title);
		this.setBackgroundResource(R.color.darkblue);
		setDialogTitle();
	}
	
	public void setDialogTitle(){
		txtTile.setText(mTitle);
	}
	public void setTitleSize(float size){
		txtTile.setTextSize(size);
	}
	public void setTitleColor(int color){
		txtTile.setTextColor(getResources().getColor(color));
	}
	public void setDialogBg(int id){
		this.setBackgroundColor(getResources().getColor(id));
	}

}
