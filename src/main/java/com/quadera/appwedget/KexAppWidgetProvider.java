/*
 * Drives a home screen widget whose list is served by KexAppWidgetService. onUpdate first gives
 * each instance a full layout with the date and the remote adapter, then partially updates it with
 * three click targets. The start icon opens MainActivity, the refresh icon broadcasts
 * ACTION_REFRESH_QUOTE back here, and list items fill a template that opens StockQuoteActivity.
 * onReceive handles those broadcasts, and ACTION_ADD_STOCK from SearchStockAdapter, by notifying
 * the list views so their data reloads. The refresh case also shows the progress bar, hides the
 * refresh icon and stamps a new date.
 */
package com.quadera.appwedget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.quadera.MainActivity;
import com.quadera.R;
import com.quadera.adapter.SearchStockAdapter;
import com.quadera.ui.stock.StockQuoteActivity;
import com.quadera.util.KEXLog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 股票代码的appwidget
 *
 */
public class KexAppWidgetProvider extends AppWidgetProvider {
	
	private static final String TAG = "KexAppWidgetProvider";
	
	private static final String ACTION_START_KEX = "com.quadera.appwidget.START_KEX";
	
	private static final String ACTION_REFRESH_QUOTE = "com.quadera.appwidget.REFRESH_QUOTE";
	
	public static final String ACTION_REFRESH_LISTVIEW = "com.quadera.appwidget.REFRESH_LISTVIEW";
	
	public static final String ACTION_ITEM_CLICK = "com.quadera.appwidget.ITEM_CLICK";

	/**
	 * Identifies this provider for AppWidgetManager lookups of its instances.
	 */
	static ComponentName getComponentName(Context context) {
        return new ComponentName(context, KexAppWidgetProvider.class);
    }
	
	@Override
    public void onDeleted(Context context, int[] appWidgetIds) {
		KEXLog.d(TAG, "onDeleted");
        super.onDeleted(context, appWidgetIds);
    }
	
	@Override
    public void onDisabled(Context context) {
		KEXLog.d(TAG, "onDisabled");
        super.onDisabled(context);
    }
	
	@Override
    public void onEnabled(Context context) {
		KEXLog.d(TAG, "onEnabled");
        super.onEnabled(context);
    }
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Lets the base class route the standard widget broadcasts to onUpdate, onEnabled,
		// onDeleted and onDisabled before the custom actions below are checked.
		super.onReceive(context, intent);
		
		String action = intent.getAction();
		KEXLog.d(TAG, "onReceive() action = "+action);
		RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.kex_appwidget_layout);		
        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        // Holds the ids of every placed instance of this widget, and is empty when none is placed.
        int[] appWidgetIds = awm.getAppWidgetIds(new ComponentName(context,KexAppWidgetProvider.class));
        for(int i=0;i<appWidgetIds.length;i++){
			KEXLog.d(TAG, "appWidgetIds:"+appWidgetIds[i]);
		}
		// A partial update with a bare layout changes nothing that is shown; each list reloads its data.
		if(action.equals(ACTION_START_KEX)){
			for(int i=0;i<appWidgetIds.length;i++){
				awm.partiallyUpdateAppWidget(appWidgetIds[i], views);
				awm.notifyAppWidgetViewDataChanged(appWidgetIds[i], R.id.appwidget_lv_optional);
			}
		}else if(action.equals(ACTION_REFRESH_LISTVIEW)){
			// The id is only logged here, and it is -1 when the extra is absent.
			int appWidgetId = intent.getIntExtra("appWidgetId", -1);
			KEXLog.d(TAG, "ACTION_REFRESH_LISTVIEW appWidgetId:"+appWidgetId);
		}else if(action.equals(ACTION_REFRESH_QUOTE)){
			views.setTextViewText(R.id.appwidget_txt_date,getCurDate());
			// The progress bar takes the place of the refresh icon while the list reloads.
			views.setViewVisibility(R.id.appwidget_bar, View.VISIBLE);
			views.setViewVisibility(R.id.appwidget_img_refresh, View.GONE);
			// The id comes from the extras the refresh intent was built with in onUpdate, so only
			// that instance is updated.
			int appWidgetId = intent.getIntExtra("appWidgetId", -1);
			awm.partiallyUpdateAppWidget(appWidgetId, views);
			awm.notifyAppWidgetViewDataChanged(appWidgetId, R.id.appwidget_lv_optional);
		}else if(action.equals(SearchStockAdapter.ACTION_ADD_STOCK)){
			// A newly followed stock: each instance's list reloads.
			awm.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.appwidget_lv_optional);
		}else if(action.equals(ACTION_ITEM_CLICK)){
			
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		KEXLog.d(TAG, "onUpdate");
		// Binds each list to KexAppWidgetService first; the loop below then adds the click handlers
		// by partial updates, which keep the list's adapter and the date.
		performUpdate(context, appWidgetManager, appWidgetIds, null);

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i=0; i<appWidgetIds.length; i++) {
            // Get the layout for the App Widget and attach an on-click listener
            // to the button
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.kex_appwidget_layout);
            int appWidgetId = appWidgetIds[i];
            
            Intent addIntent = new Intent(context, MainActivity.class);
            addIntent.setAction(ACTION_START_KEX);
            Bundle addBundle = new Bundle();
            addBundle.putInt("appWidgetId", appWidgetId);
            addIntent.putExtras(addBundle);
            // Using the widget id as request code keeps one PendingIntent per instance, and
            // FLAG_UPDATE_CURRENT replaces its extras with the current ones.
            PendingIntent addPIntent = PendingIntent.getActivity(context, appWidgetId, addIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.appwidget_img_icon_start, addPIntent);
            
            // This is an implicit broadcast, and onReceive reads its appWidgetId extra to update
            // just that instance.
            Intent refreshIntent = new Intent(ACTION_REFRESH_QUOTE);
    		Bundle bundle = new Bundle();
    		bundle.putInt("appWidgetId", appWidgetId);
    		bundle.putInt("imgRefreshId", R.id.appwidget_img_refresh);
    		bundle.putInt("barId", R.id.appwidget_bar);
    		refreshIntent.putExtras(bundle);
    		PendingIntent refreshPIntent = PendingIntent.getBroadcast(context, appWidgetId, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    		views.setOnClickPendingIntent(R.id.appwidget_img_refresh, refreshPIntent);
    		
    		Intent onItemClickIntent = new Intent(context,StockQuoteActivity.class);
    		onItemClickIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		onItemClickIntent.setAction(ACTION_ITEM_CLICK);  
    		// The data URI is built before the widget id extra is added, so it is the same for
    		// every instance. The request code below keeps their PendingIntents apart.
    		onItemClickIntent.setData(Uri.parse(onItemClickIntent.toUri(Intent.URI_INTENT_SCHEME)));
    		onItemClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Each list item's fill-in intent completes this template. FLAG_CANCEL_CURRENT drops
            // any earlier PendingIntent with the same request code.
            PendingIntent onClickPendingIntent = PendingIntent.getActivity(context, appWidgetId, onItemClickIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            views.setPendingIntentTemplate(R.id.appwidget_lv_optional, onClickPendingIntent);
            
        	// A partial update merges the click handlers into the layout set by updateQuote
        	// instead of replacing it.
        	appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
    private void performUpdate(Context context, AppWidgetManager awm, int[] appWidgetIds, long[] changedEvents) {        
        for (int appWidgetId : appWidgetIds) {
        	updateQuote(context, awm, appWidgetId);
        }
    }

	/**
	 * Replaces the whole widget layout, so it must run before the partial updates that add the
	 * click handlers.
	 */
	private void updateQuote(Context context, AppWidgetManager awm, int appWidgetId) {
		
		Intent intent = new Intent(context, KexAppWidgetService.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);  
		// Putting the widget id into the data URI makes each instance's service intent distinct,
		// because intent equality compares data but ignores extras. This keeps the lists of
		// different instances from being treated as the same adapter.
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

		RemoteViews remote = new RemoteViews(context.getPackageName(),R.layout.kex_appwidget_layout);
		remote.setTextViewText(R.id.appwidget_txt_date,getCurDate());
		remote.setRemoteAdapter(R.id.appwidget_lv_optional, intent);
		awm.updateAppWidget(appWidgetId, remote);
	}
	
	private String getCurDate(){
		// Produces month-day and 24-hour time in the default locale and time zone, for
		// appwidget_txt_date. A new formatter is made on each call.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
		Date date = new Date(System.currentTimeMillis());
		return sdf.format(date);
	}
}
