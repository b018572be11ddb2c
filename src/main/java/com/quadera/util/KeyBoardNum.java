/*
 * Tracks one current EditText and moves focus and the soft keyboard among input fields. prevFocus
 * and nextFocus ask the current field for the nearest focusable view in that direction. Only when
 * that view is an EditText does it become the current field, take focus and get the keyboard, so
 * hideKeyboard and getEditTextId always refer to the field last moved to.
 */
package com.quadera.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * KexKeyboard 下方的输入键盘：为当前输入框弹出、收起软键盘，并在输入框之间前后移动焦点。
 */
public class KeyBoardNum {
	private Activity mAct;
	private EditText mEdit;
	private InputMethodManager mImm;

	public KeyBoardNum(Activity act, EditText edit) {
		mAct = act;
		mEdit = edit;
		mImm = (InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public int getEditTextId() {
		return mEdit.getId();
	}

	public void showKeyboard() {
		mEdit.requestFocus();
		mImm.showSoftInput(mEdit, InputMethodManager.SHOW_IMPLICIT);
	}

	public void hideKeyboard() {
		mImm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
	}

	/**
	 * 焦点移到上一个输入框
	 */
	public void prevFocus() {
		moveFocus(View.FOCUS_BACKWARD);
	}

	/**
	 * 焦点移到下一个输入框，返回当前有焦点的输入框；没有下一个时仍是原来的输入框。
	 */
	public View nextFocus() {
		moveFocus(View.FOCUS_FORWARD);
		return mEdit;
	}

	private void moveFocus(int direction) {
		View view = mEdit.focusSearch(direction);
		if (view instanceof EditText) {
			mEdit = (EditText) view;
			showKeyboard();
		}
	}
}
