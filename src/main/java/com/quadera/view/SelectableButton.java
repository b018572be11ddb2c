/*
 * Drop-down picker made of a text field and an arrow; once setData gets a list of Parameter
 * key/value pairs, it shows the first value and any click toggles a popup list under the text.
 * Picking a row shows its value, stores its key as the text field's tag, closes the popup and
 * passes the key to the registered callback. getViewTag and setValueByKey read and set the
 * selection by key. isSetDefaultValue(false) stops values from being written into the text.
 */
package com.quadera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadera.R;
import com.quadera.adapter.SelectableButtonAdapter;
import com.quadera.bean.Parameter;

import java.util.List;

public class SelectableButton extends RelativeLayout implements View.OnClickListener {
	private PopupWindow mPopWin;
	private TextView mEdit;
	private Context mContext;
	private LayoutInflater inflater;
	private ImageView mBtnDown;
	private List<Parameter> mList;
	private ListView lvPopWin;
	private boolean isSetEditTextValue = true;
	private SelectableButtonCallback callback;
	public SelectableButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		initView();
	}
	public SelectableButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		initView();
	}
	public SelectableButton(Context context,List<Parameter> list) {
		super(context);
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		mList = list;
		initView();
	}
	private void initView(){
		inflater.inflate(R.layout.view_button_selectable, this);
		mEdit = (TextView) findViewById(R.id.edittext);
		mBtnDown = (ImageView) findViewById(R.id.img_down);
	}
	@Override
	public void onClick(View v) {
		// mPopWin exists only after setData; each click toggles it, showing it anchored below the
		// text field.
		if(mPopWin.isShowing()){
			mPopWin.dismiss();
		}else{
			mPopWin.showAsDropDown(mEdit);
		}
	}
	
	/**
	 * Builds the popup from mList as it is now, so a new list needs setData again to rebuild it.
	 */
	private void initPopupWin(){
		View view = inflater.inflate(R.layout.popwin_detail_layout, null);
		lvPopWin = (ListView) view.findViewById(R.id.lv_popup_list);
		mPopWin = new PopupWindow(view);
		mPopWin.setFocusable(true);
		lvPopWin.setAdapter(new SelectableButtonAdapter(mContext,mList));
		lvPopWin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Parameter para = mList.get(position);
				// With isSetEditTextValue false the text stays as it was, but the tag and the
				// callback still get the new key.
				if(isSetEditTextValue){
					mEdit.setText(para.getValue().toString());
				}
				mEdit.setTag(para.getKey());
				mPopWin.dismiss();
				if(callback != null){
					callback.onButtonClick(para.getKey());
				}
			}
		});
		// Measuring with 0 specs (unspecified) gives the list's natural width, which becomes the
		// popup width; the height wraps its content.
		lvPopWin.measure(0, 0);
		mPopWin.setWidth(lvPopWin.getMeasuredWidth());

		mPopWin.setHeight(LayoutParams.WRAP_CONTENT);
		mPopWin.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.pop_up_bg));
		// The popup is focusable and has a background with outside touches enabled, so a touch
		// outside it closes it.
		mPopWin.setOutsideTouchable(true);
	}
	
	public void setViewEditable(boolean b){
		mEdit.setEnabled(b);
	}
	
	public void setDefaultText(String text){
		mEdit.setText(text);
	}
	
	public String getViewText(){
		return mEdit.getText().toString();
	}
	
	public String getViewTag(){
		// Returns an empty string, not null, before any key is stored.
		String tag = "";
		if(mEdit.getTag() != null)
			tag = (String) mEdit.getTag();
		return tag;
	}
	//设置编辑框内的文本大小
	public void setViewTextSize(float size){
		mEdit.setTextSize(size);
	}
	
	/**
	 * Must run before the picker works: it attaches the click listeners, selects item 0 and builds
	 * the popup; an empty list makes get(0) throw IndexOutOfBoundsException.
	 */
	public void setData(List<Parameter> list){
		mList = list;
		mEdit.setOnClickListener(this);
		mBtnDown.setOnClickListener(this);
		setOnClickListener(this);
		setDefaultText(0);
		initPopupWin();
	}
	
	public void setDefaultText(int position){
		// Unlike a row click, this sets neither text nor tag when isSetEditTextValue is false.
		if(isSetEditTextValue){
			mEdit.setText(mList.get(position).getValue().toString());
			mEdit.setTag(mList.get(position).getKey());
		}
	}
	
	/**
	 * The argument is taken as dp and converted, e.g. 40 at density 2 becomes 80 px;
	 * setTextViewWidth does the same for the width.
	 */
	public void setViewHeight(int pixels){
		mEdit.setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixels, this.getResources().getDisplayMetrics()));
	}
	public void setViewVisiablity(int i){
		mBtnDown.setVisibility(i);
	}
	
	public void setCallBack(SelectableButtonCallback callback){
		this.callback = callback;
	}
	
	public void setViewBorder(boolean b){
		if(b)
			this.setBackgroundResource(R.drawable.border_edittext);
		else
			this.setBackground(null);
	}
	
	public void setTextViewWidth(int pixels){
		mEdit.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixels, this.getResources().getDisplayMetrics()));
	}
	public boolean setValueByKey(String key){
		// Linear search by key; the first match sets both text and tag whatever isSetEditTextValue
		// says, and false means mList is null or has no such key, with the view unchanged.
		if(mList != null){
			for(int i = 0;i < mList.size();++i){
				Parameter p = mList.get(i);
				if(p.getKey().equals(key)){
					mEdit.setText(p.getValue().toString());
					mEdit.setTag(p.getKey());
					return true;
				}
			}
		}
		return false;
		
	}
	
	public void setViewImageResource(int imageId){
		mBtnDown.setImageResource(imageId);
	}
	
	public void isSetDefaultValue(boolean value){
		isSetEditTextValue = value;
	}
	
	public interface SelectableButtonCallback{
		public void onButtonClick(String key);
	}
	
}
