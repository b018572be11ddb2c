/*
 * Panel whose content is entirely the seting_contact_us layout inflated into this LinearLayout; it
 * adds no behaviour of its own.
 */
package com.quadera.view.seting;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.quadera.R;

/**
 * 联系我们：显示客服电话（点击号码可拨号）
 */
public class ContactUsView extends LinearLayout {

	public ContactUsView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.seting_contact_us, this);
	}
}
