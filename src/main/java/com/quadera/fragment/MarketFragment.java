package com.quadera.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadera.MainActivity;
import com.quadera.R;
import com.quadera.util.UtilTool;

/**
 * 行情：港股、美股两页，由顶部两个标签切换。
 * The support library here has no child fragment manager, so the pages are added to the
 * activity's manager inside this fragment's frame, and detached again with this fragment's view.
 */
public class MarketFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG_HK = "market_hk";
	private static final String TAG_US = "market_us";

	private TextView txtHk;
	private TextView txtUs;
	// 当前页：0港股，1美股
	private int mCurrPage = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		TAG = "MarketFragment";
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_market, null);
		txtHk = (TextView) view.findViewById(R.id.txt_market_hk);
		txtUs = (TextView) view.findViewById(R.id.txt_market_us);
		txtHk.setOnClickListener(this);
		txtUs.setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 视图已加入界面，显示上次所在的页
		showPage(mCurrPage);
	}

	@Override
	public void onStart() {
		super.onStart();
		// MainActivity.onStop clears currFragTag and a page's result does not restore it, so the
		// shown tab names itself again, as the other tabs do.
		if (UtilTool.isNull(MainActivity.currFragTag)) {
			MainActivity.currFragTag = "market";
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.txt_market_hk) {
			showPage(0);
		} else if (v.getId() == R.id.txt_market_us) {
			showPage(1);
		}
	}

	private void showPage(int page) {
		mCurrPage = page;
		txtHk.setSelected(page == 0);
		txtUs.setSelected(page == 1);
		txtHk.setTextColor(getResources().getColor(page == 0 ? R.color.blue : R.color.gray));
		txtUs.setTextColor(getResources().getColor(page == 1 ? R.color.blue : R.color.gray));

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment hide = getFragmentManager().findFragmentByTag(page == 0 ? TAG_US : TAG_HK);
		if (hide != null && !hide.isDetached()) {
			ft.detach(hide);
		}
		String tag = page == 0 ? TAG_HK : TAG_US;
		Fragment show = getFragmentManager().findFragmentByTag(tag);
		if (show == null) {
			show = page == 0 ? new HkMarketFragment() : new UsMarketFragment();
			ft.add(R.id.market_content, show, tag);
		} else if (show.isDetached()) {
			ft.attach(show);
		}
		if (!ft.isEmpty()) {
			ft.commit();
		}
	}

	@Override
	public void onDestroyView() {
		// MainActivity detached this tab: take the shown page out of the view going away.
		if (isDetached()) {
			Fragment page = getFragmentManager().findFragmentByTag(mCurrPage == 0 ? TAG_HK : TAG_US);
			if (page != null && !page.isDetached()) {
				getFragmentManager().beginTransaction().detach(page).commit();
			}
		}
		super.onDestroyView();
	}
}
