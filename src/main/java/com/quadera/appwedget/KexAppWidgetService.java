/*
 * Supplies the rows of a home-screen widget list that shows the user's watch-list stocks, all read
 * from the one shared list mStocks. Creating the service starts a web fetch on a new thread when
 * the network is up; the handler then fills the list from the database if it is still empty, or
 * shows a connection-error toast when there is no network. The inner factory reads the list under
 * the service's lock. It loads database rows in its onCreate and fetches again in onDataSetChanged
 * before partly updating the widget. getOptionalQuotes replaces the list's contents, while
 * getQuotesFromDB adds rows only to an empty list.
 */
package com.quadera.appwedget;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.Toast;

import com.quadera.R;
import com.quadera.bean.QuoteBean;
import com.quadera.bean.UserStockBean;
import com.quadera.dao.impl.OptionalStockDao;
import com.quadera.dao.impl.OptionalStockImpl;
import com.quadera.dao.impl.SystemSetingImpl;
import com.quadera.util.KEXLog;
import com.quadera.util.UtilTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class KexAppWidgetService extends RemoteViewsService {

	// 数据
	private List<UserStockBean> mStocks = new ArrayList<UserStockBean>();

	/**
	 * Created on first use by whichever loader runs first, then reused by both.
	 */
	private OptionalStockDao mDao;

	/**
	 * Set in onCreate; the handler, the loaders and the factory all read it, so they depend on
	 * onCreate having run.
	 */
	private Context mContext;

	/**
	 * Same value as the factory's constant of the same name.
	 */
	public static final String ACTION_REFRESH_LISTVIEW = "com.quadera.appwidget.REFRESH_LISTVIEW";
	/**
	 * Built with no Looper argument, so it runs on the thread that creates the service (the main
	 * thread). Message 0 means no network; message 1 means the fetch thread has finished.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(mContext,
						getResources().getString(R.string.connection_error),
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// 自选股
				if (mStocks.size() == 0) {
					getQuotesFromDB();
				}
				break;

			default:
				break;
			}
		}

	};

	/**
	 * The system creates services through a public no-argument constructor.
	 */
	public KexAppWidgetService() {
	}

	/**
	 * Each bind intent gets a new factory, but every factory reads this service's single mStocks
	 * list.
	 */
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		KEXLog.d("KexAppWidgetService", "intent=" + intent);
		return new KexAppWidgetFactory(getApplicationContext(), intent);
	}

	@Override
	public void onCreate() {
		KEXLog.d("KexAppWidgetService", "onCreate");
		super.onCreate();
		mContext = getApplicationContext();

		// Starting the fetch here lets the list fill before the host asks for rows.
		getQuotesFromWeb();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		KEXLog.d("KexAppWidgetService", "onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 获取自选股行情
	 */
	private void getQuotesFromWeb() {
		// With no network, nothing is loaded from the database at this point; the factory's
		// onCreate does that.
		if (UtilTool.checkNetworkState(getApplicationContext())) {
			new Thread() {
				@Override
				public void run() {
					getOptionalQuotes();

					// Sent whether or not the fetch changed the list. If no codes are stored, or
					// the result was null or empty, the handler falls back to the database.
					mHandler.sendEmptyMessage(1);
				}
			}.start();
		} else {
			mHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * 从数据库获取自选股
	 */
	private synchronized void getQuotesFromDB() {
		if (mDao == null) {
			mDao = new OptionalStockImpl(mContext);
		}

		// Only an empty list is filled, so stored rows never replace the web fetch's newer ones.
		if (mStocks.size() > 0) {
			return;
		}

		// Database rows are added in the order the DAO returns them, and their sn values are kept.
		List<UserStockBean> l = mDao.getAllQuotesFromDB();
		if (l != null && l.size() > 0) {
			mStocks.addAll(l);
		}
	}

	/**
	 * 从网络获取最新的自选股行情
	 */
	private void getOptionalQuotes() {
		if (mDao == null) {
			mDao = new OptionalStockImpl(mContext);
		}

		List<String> stock_codes = new ArrayList<String>();
		// 1.查询数据库并解析返回的字符串
		String strCodes = mDao.getOptionalCodesFromDB();
		if (!UtilTool.isNull(strCodes)) {
			// One comma-separated string holds every code; for example "600000,000001" gives two
			// codes.
			String[] arr = strCodes.split(",");
			for (int i = 0; i < arr.length; i++) {
				stock_codes.add(arr[i]);
			}
		}

		// With no codes the method returns early and the current rows stay as they are.
		if (stock_codes.size() == 0) {
			return;
		}

		// 2.请求行情
		JSONArray ja = UtilTool
				.convertArray2JsonArray(UtilTool.convertList2Array(stock_codes));
		// Called only off the main thread, from the thread started in getQuotesFromWeb and from
		// onDataSetChanged.
		List<QuoteBean> l = mDao.getOptionalQuoteFromWeb("8888", ja);

		// A null result keeps the previous list. A non-null one, even an empty one, replaces it,
		// under the lock that the database load and the list's readers take.
		if (l != null) {
			synchronized (this) {
				if (mStocks.size() > 0) {
					mStocks.clear();
				}
				for (int i = 0; i < l.size(); i++) {
					QuoteBean qb = l.get(i);

					UserStockBean ub = new UserStockBean();
					ub.setCode(qb.getCode());
					ub.setName(qb.getName());
					ub.setTypeCode(qb.getTypeCode());
					ub.setCurrentPrice(qb.getLast());
					ub.setNetChange(qb.getNetChange());
					// sn is the 0-based index in the web result, so sorting with
					// UserStockBean.compareTo restores the result's order.
					ub.setSn(i);
					mStocks.add(ub);
				}
			}
		}
	}

	/**
	 * Turns mStocks into widget rows; the host calls onCreate, then onDataSetChanged on each
	 * refresh, and reads rows through getCount and getViewAt.
	 */
	public class KexAppWidgetFactory implements RemoteViewsFactory {

		public static final String ACTION_REFRESH_LISTVIEW = "com.quadera.appwidget.REFRESH_LISTVIEW";

		/**
		 * INVALID_APPWIDGET_ID when the bind intent has no widget id; used for the partial update.
		 */
		private int mAppWidgetId;
		/**
		 * Reloaded from settings on each refresh. A value of 1 shows falls in red and rises in
		 * green, and any other value reverses those colours.
		 */
		private int zdShowFlag = 0;

		public KexAppWidgetFactory(Context context, Intent intent) {
			mAppWidgetId = intent.getIntExtra(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		/**
		 * getViewAt calls this while already holding the same lock; Java monitors are reentrant,
		 * so this does not block.
		 */
		@Override
		public int getCount() {
			synchronized (KexAppWidgetService.this) {
				if (mStocks.size() > 0) {
					KEXLog.d("KexAppWidgetFactory", "getCount:" + mStocks.size());
					return mStocks.size();
				}
				KEXLog.d("KexAppWidgetFactory", "getCount 0");
				return 0;
			}
		}

		@Override
		public long getItemId(int position) {
			KEXLog.d("KexAppWidgetFactory", "getItemId" + position);
			// The id is the position, so with stable ids set to true the ids follow row positions
			// rather than particular stocks.
			return position;
		}

		@Override
		public RemoteViews getLoadingView() {
			KEXLog.d("KexAppWidgetFactory", "getLoadingView");
			// Returning null makes the host show its default loading view.
			return null;
		}

		@SuppressLint("NewApi")
		@Override
		public RemoteViews getViewAt(int position) {
			KEXLog.d("KexAppWidgetFactory", "getViewAt " + position);
			UserStockBean bean;
			// The web fetch and the database load replace the list on other threads.
			synchronized (KexAppWidgetService.this) {
				if (mStocks.isEmpty())
					return null;

				// The list may have shrunk since the host called getCount, so an out-of-range
				// position yields null.
				if (position < 0 || position >= getCount()) {
					return null;
				}
				bean = mStocks.get(position);
			}

			RemoteViews rv = new RemoteViews(mContext.getPackageName(),
					R.layout.list_item_optional_appwidget_layout);

			// 名称
			String name = bean.getName();
			// Text sizes are in pixels, which matches getDimension. Names with no Chinese use
			// the smallest size. Names with more than 7 Chinese characters use large, and all
			// others use xxlarge.
			if (!UtilTool.isContainChinese(name)) {
				rv.setTextViewTextSize(
						R.id.appwidget_item_name,
						TypedValue.COMPLEX_UNIT_PX,
						getResources().getDimension(
								R.dimen.textsize_smallest));
			} else {
				if (UtilTool.chineseCount(bean.getName()) > 7) {
					rv.setTextViewTextSize(R.id.appwidget_item_name, TypedValue.COMPLEX_UNIT_PX,
							getResources().getDimension(
									R.dimen.textsize_large));
				} else {
					rv.setTextViewTextSize(R.id.appwidget_item_name, TypedValue.COMPLEX_UNIT_PX,
							getResources().getDimension(
									R.dimen.textsize_xxlarge));
				}
			}
			rv.setTextViewText(R.id.appwidget_item_name, name);

			// 涨跌幅
			int colorId = -1;
			String netChange = "";
			// Float.valueOf throws when netChange is null or not a number.
			float zdf = Float.valueOf(bean.getNetChange());
			// Example: with "-1.25" and flag 1 the text is red "-1.25%"; with flag 0 and "2.3" it
			// is red "+2.3%".
			if (zdShowFlag == 1) {
				if (zdf < 0) {
					colorId = R.color.red;
					netChange = bean.getNetChange() + "%";
				} else if (zdf > 0) {
					colorId = R.color.green;
					netChange = "+" + bean.getNetChange() + "%";
				}
			} else {
				if (zdf < 0) {
					colorId = R.color.green;
					netChange = bean.getNetChange() + "%";
				} else if (zdf > 0) {
					colorId = R.color.red;
					netChange = "+" + bean.getNetChange() + "%";
				}
			}

			// Zero overrides both branches and gets no plus sign; "0.00" shows as "0.00%".
			if (zdf == 0) {
				colorId = R.color.price_unchange;
				netChange = bean.getNetChange() + "%";
			}

			rv.setTextViewText(R.id.appwidget_item_net_change, netChange);
			rv.setTextColor(R.id.appwidget_item_net_change,
					getResources().getColor(colorId));

			// 代码
			rv.setTextViewText(R.id.appwidget_item_code,
					UtilTool.GetCodeWithType(bean.getCode()));

			// 现价
			rv.setTextViewText(R.id.appwidget_item_current_price,
					bean.getCurrentPrice());

			// A fill-in intent only takes effect together with a pending-intent template set on
			// the list; these extras are merged into that template when the row is tapped.
			Bundle extras = new Bundle();
			extras.putString("caller", "KexAppWidgetService");
			extras.putString("code", bean.getCode());
			extras.putString("name", bean.getName());
			extras.putString("type", bean.getTypeCode());
			extras.putString("price", bean.getCurrentPrice());
			extras.putString("zdf", bean.getNetChange());
			Intent fillInIntent = new Intent();
			fillInIntent.putExtras(extras);
			rv.setOnClickFillInIntent(R.id.appwidget_listview_item, fillInIntent);

			return rv;
		}

		@Override
		public int getViewTypeCount() {
			KEXLog.d("KexAppWidgetFactory", "getViewTypeCount");
			// Every row uses the same layout.
			return 1;
		}

		@Override
		public boolean hasStableIds() {
			KEXLog.d("KexAppWidgetFactory", "hasStableIds");
			return true;
		}

		@Override
		public void onCreate() {
			KEXLog.d("KexAppWidgetFactory", "onCreate");
			// Loads cached rows so the list has content before any web result arrives; a list that
			// already holds them or web results is kept.
			getQuotesFromDB();
		}

		@Override
		public void onDataSetChanged() {
			// Read before the fetch, so rows built after this call use the current colour setting.
			zdShowFlag = new SystemSetingImpl(mContext).getZdShowFlag();
			// The host calls this on its worker thread for every refresh, so the quotes are fetched
			// again here.
			getOptionalQuotes();

			RemoteViews views = new RemoteViews(mContext.getPackageName(),
					R.layout.kex_appwidget_layout);
			// Only these two views change, because partiallyUpdateAppWidget leaves the rest of the
			// widget as it was.
			views.setViewVisibility(R.id.appwidget_bar, View.GONE);
			views.setViewVisibility(R.id.appwidget_img_refresh, View.VISIBLE);

			AppWidgetManager awm = AppWidgetManager.getInstance(mContext);
			awm.partiallyUpdateAppWidget(mAppWidgetId, views);

			KEXLog.d("KexAppWidgetFactory", "onDataSetChanged mAppWidgetId:"
					+ mAppWidgetId);
		}

		@Override
		public void onDestroy() {
			KEXLog.d("KexAppWidgetFactory", "onDestroy");
		}

	}

}
