package com.quadera.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.quadera.R;

import java.util.List;

/**
 * 交易界面的页面：资金股票、委托下单、改单撤单、委托查询。构造时即设为 viewPager 的适配器。
 */
public class TradeViewPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> mFragments;
	private String[] mTitles;

	public TradeViewPagerAdapter(FragmentManager fm, Context context, ViewPager viewPager,
			List<Fragment> fragments) {
		super(fm);
		mFragments = fragments;
		mTitles = context.getResources().getStringArray(R.array.trade_tab_titles);
		viewPager.setAdapter(this);
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments != null ? mFragments.size() : 0;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return position < mTitles.length ? mTitles[position] : "";
	}
}
