/*
 * A compound view that shows one button and, once given a list of Parameter items, opens a
 * drop-down list under that button from which one item can be chosen. setData must run before the
 * first tap, because it stores the list, sends taps on this view and on the button to onClick, and
 * builds the popup. Picking a row saves that item's key as the button's tag, closes the popup and
 * passes the key to the callback if one is set. getViewTag reads the saved key back.
 */
package com.quadera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.quadera.R;
import com.quadera.adapter.SelectableButtonAdapter;
import com.quadera.bean.Parameter;

import java.util.List;

/**
 * 只能选择一个Item
 *
 */
public class SelectableButtonII extends RelativeLayout implements View.OnClickListener {

	private Button mBtnDown;
	private ListView lvPopWin; 
	private PopupWindow mPopWin;
	private List<Parameter> mList;
	private SelectableButtonCallbackII  callback; 
	private Context mContext;
	private LayoutInflater inflater;  

	public SelectableButtonII(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		this.inflater = LayoutInflater.from(mContext);
		initView();
	}

	public SelectableButtonII(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.inflater = LayoutInflater.from(mContext);
		initView();
	}
	
	/**
	 * Keeps the list but, like the other constructors, neither builds the popup nor registers tap
	 * handling, so setData still has to be called.
	 */
	public SelectableButtonII(Context context, List<Parameter> list){ 
		super(context);
		this.mContext = context;
		this.inflater = LayoutInflater.from(mContext);
		this.mList = list;
		initView();
	}


	/**
	 * Inflates the layout into this view itself, so img_down is found among this view's own
	 * children.
	 */
	private void initView() {
		inflater.inflate(R.layout.view_button_selectable_ii, this);  
		mBtnDown = (Button)findViewById(R.id.img_down);   
	} 

	
	@Override
	public void onClick(View arg0) {
		// Toggles the popup: a tap while it is open closes it, otherwise it opens anchored below
		// the button. mPopWin exists only after setData has run.
		if (mPopWin.isShowing())
			mPopWin.dismiss(); 
		else
			mPopWin.showAsDropDown(mBtnDown); 
	}



	private void initPopupWin() {
		View popWinView = inflater.inflate(R.layout.popwin_detail_layout, null);
		lvPopWin = (ListView) popWinView.findViewById(R.id.lv_popup_list);  
		mPopWin = new PopupWindow(popWinView);  
		mPopWin.setFocusable(true); 
		
		lvPopWin.setAdapter(new SelectableButtonAdapter(mContext, mList));
		lvPopWin.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@Override 
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mList directly, which matches the rows because the adapter was
				// built from the same list.
				Parameter para = mList.get(position);
				mBtnDown.setTag(para.getKey()); 
				mPopWin.dismiss();
				 
				if (callback != null)
					callback.onButtonClick(para.getKey());  
			}
		});

		// Both measure specs of 0 mean UNSPECIFIED with size 0, so the list reports its natural
		// width and the popup is sized to that.
		lvPopWin.measure(0, 0);
		mPopWin.setWidth(lvPopWin.getMeasuredWidth());
		mPopWin.setHeight(LayoutParams.WRAP_CONTENT);
		mPopWin.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.pop_up_bg));

		mPopWin.setOutsideTouchable(true);
	}

	
	/**
	 * Returns the key of the last picked item, or an empty string while nothing has been picked.
	 */
	public String getViewTag(){
		String tag = "";
		if(mBtnDown.getTag() != null)
			tag = (String) mBtnDown.getTag();  
		return tag;
	}
	
	/**
	 * Each call replaces the list and builds a new PopupWindow, so the next tap shows the new
	 * items.
	 */
	public void setData(List<Parameter> list){   
		this.mList = list;  
		mBtnDown.setOnClickListener(this); 
		setOnClickListener(this);
		initPopupWin();
	} 
	
	public void setCallBack(SelectableButtonCallbackII callBack){  
		this.callback = callBack;
	}
	
	
	public interface SelectableButtonCallbackII {
		public void onButtonClick(String value);
	}

	public void setViewBackGround(int resId) {
		mBtnDown.setBackgroundResource(resId);
	}
	
}
