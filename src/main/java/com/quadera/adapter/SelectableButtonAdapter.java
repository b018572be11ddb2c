package com.quadera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadera.bean.Parameter;

import java.util.List;

/**
 * 选择按钮弹出列表的适配器，每行显示选项的 value。
 */
public class SelectableButtonAdapter extends BaseAdapter {
	private List<Parameter> mList;
	private LayoutInflater mInflater;

	public SelectableButtonAdapter(Context context, List<Parameter> list) {
		mList = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(mList.get(position).getValue().toString());
		return convertView;
	}
}
