/*
 * A toolbar shown together with a KeyBoardNum numeric keyboard for an EditText. showKeyboard
 * focuses the field, creates a new KeyBoardNum for the activity and field, shows it and makes this
 * bar visible. Prev and next move focus through that KeyBoardNum, so they depend on showKeyboard
 * having been called first. Hide closes both the keyboard and the bar. The function button hides
 * only this bar and then notifies the callback.
 */
package com.quadera.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quadera.R;
import com.quadera.util.KeyBoardNum;

public class KexKeyboard extends LinearLayout implements View.OnClickListener {

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private Button btnHide = null;
	private Button btnPrev = null;
	private Button btnNext = null;
	private Button btnFun = null;
	private Activity mAct = null;
	private EditText mEdit = null;
	private KeyBoardNum mKb = null;
	private KeyBoardCallback callback = null;

	public interface KeyBoardCallback {
		public void onCallBack();
	}

	public KexKeyboard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		initView();
	}

	public KexKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		initView();
	}

	public KexKeyboard(Context context) {
		super(context);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		initView();
	}

	private void initView() {
		mInflater.inflate(R.layout.view_kexkeyboard_layout, this);

		btnHide = (Button) findViewById(R.id.btn_input_hide);
		btnPrev = (Button) findViewById(R.id.btn_prev_item);
		btnNext = (Button) findViewById(R.id.btn_next_item);
		btnFun = (Button) findViewById(R.id.btn_function);
		btnHide.setOnClickListener(this);
		btnPrev.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		btnFun.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.btn_input_hide) {
			// Hides the bar and the number keyboard under it.
			this.hideKeyboard();
		}

		if (id == R.id.btn_prev_item) {
			mKb.prevFocus();
		}

		if (id == R.id.btn_next_item) {
			// Read before nextFocus moves focus, so it can be compared with the view that
			// nextFocus returns.
			int lastEditId = mKb.getEditTextId();

			View view = mKb.nextFocus();
			// A null result, or a view with the same id as before, is treated as the end of the
			// field chain, and the keyboard closes instead of staying open.
			if (null == view || view.getId() == lastEditId) {
				this.hideKeyboard();
			}
		}
		if (id == R.id.btn_function) {
			// Only this bar is hidden here, not mKb, before the callback runs.
			this.setVisibility(View.GONE);
			if (null != callback) {
				callback.onCallBack();
			}
		}
	}

	public void setFunButtonText(String text) {
		if (null != btnFun) {
			btnFun.setText(text);
		}
	}

	public void setPrevNextButtonVisiable(int visibility) {
		if (null != btnPrev)
			btnPrev.setVisibility(visibility);

		if (null != btnNext)
			btnNext.setVisibility(visibility);
	}

	/**
	 * Builds a fresh KeyBoardNum on every call, so the field passed here replaces any set earlier
	 * through setViewEditText.
	 */
	public void showKeyboard(Activity act, EditText edit) {
		mAct = act;
		mEdit = edit;
		mEdit.setFocusable(true);
		mEdit.setFocusableInTouchMode(true);
		mEdit.requestFocus();
		mKb = new KeyBoardNum(mAct, mEdit);
		mKb.showKeyboard();
		this.setVisibility(View.VISIBLE);
	}

	public void hideKeyboard() {
		if (null != mKb) {
			mKb.hideKeyboard();
		}
		this.setVisibility(View.GONE);
	}

	public void setCallBack(KeyBoardCallback cb) {
		callback = cb;
	}

	/**
	 * Only stores the activity; it takes effect through the next showKeyboard, which overwrites it
	 * anyway.
	 */
	public void setViewActivity(Activity act) {
		mAct = act;
	}

	public void setViewEditText(EditText edit) {
		mEdit = edit;
	}

	/**
	 * Reflects this bar's own visibility only: INVISIBLE and GONE both report false, whatever the
	 * state of mKb.
	 */
	public boolean isKexKeyboardShow() {
		boolean isShow = false;
		if (this.getVisibility() == View.VISIBLE) {
			isShow = true;
		}
		return isShow;
	}
}
