/*
 * Turns push-service broadcasts into system notifications. onReceive acts only on action 10001: it
 * decodes the byte payload as JSON and branches on notificationType. A stock alert opens
 * StockQuoteActivity with the quote fields as extras, news opens InfomationActivity with the
 * article id, and a broadcast message opens MainActivity on its broadcast fragment. The first two
 * go through doNotify, which places MainActivity under the target screen, while broadcast goes
 * through startMainActivity with a single intent. onReceive sets mContext before either helper
 * reads it.
 */
package com.quadera.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.quadera.MainActivity;
import com.quadera.R;
import com.quadera.ui.stock.InfomationActivity;
import com.quadera.ui.stock.StockQuoteActivity;
import com.quadera.util.KEXLog;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class KexPushReceiver extends BroadcastReceiver {

	private Context	mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Stored for the helpers, which build notifications from this field rather than from a
		// parameter.
		mContext = context;
		Bundle bundle = intent.getExtras();
		KEXLog.i("KexPushReceiver---", "onReceiver-PushConsts.CMD_ACTION" + bundle.getInt("action"));
		// Bundle.getInt yields 0 when action is absent, and that value falls to default and does
		// nothing.
		switch (bundle.getInt("action")) {
			// pass-through message data from the push service
			case 10001:
				byte[] payload = bundle.getByteArray("payload");
				if (payload != null) {
					// Decoded with the platform default charset.
					String data = new String(payload);
					try {
						// A missing field anywhere below throws JSONException, which is caught, so
						// no notification is shown for that payload.
						JSONObject jo  = new JSONObject(data);
						String notificationType = jo.getString("notificationType");
						// The three type checks are independent ifs, so an unknown type produces
						// no notification.
						if (notificationType.equals("stockAlert")) {
							Intent i = new Intent(context, StockQuoteActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Bundle b = new Bundle();
							b.putString("caller", "KexPushReceiver");
							b.putString("name", jo.getString("name"));
							b.putString("code", jo.getString("code"));
							b.putString("type", jo.getString("type"));
							b.putString("price", jo.getString("price"));
							b.putString("zdf", jo.getString("zdf"));
							i.putExtras(b);
							// The body joins name and price with a space, so name ABC and price
							// 12.30 give "ABC 12.30".
							doNotify(jo.getString("title"), jo.getString("name") + " " + jo.getString("price"),i);	
						}
						if (notificationType.equals("news")) {	
							Intent i = new Intent(context, InfomationActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Bundle b = new Bundle();
							b.putString("id", jo.getString("id"));
							i.putExtras(b);
							doNotify(jo.getString("title"), jo.getString("news"), i);	
						}
						if (notificationType.equals("broadcast")) {
							Intent i = new Intent(context, MainActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							i.putExtra("firstFragment", "broadcast");
							startMainActivity(jo.getString("title"), jo.getString("content"), i);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				break;
			default:
				break;
		}
	}

	private void doNotify(String title, String content, Intent intent) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
		builder.setContentTitle(title)
					.setContentText(content)
					.setWhen(System.currentTimeMillis())
					.setDefaults(Notification.DEFAULT_SOUND)
					.setSmallIcon(R.drawable.ic_launcher)
					.setAutoCancel(true);
		// A random id from 0 to 9999 serves as both the notification id and the PendingIntent
		// request code.
		int id = new SecureRandom().nextInt(10000);
		// When the pushed title is exactly "broadcast", the notification gets no content intent,
		// and tapping it only dismisses it.
		if (!title.equals("broadcast")) {
			Intent mainIntent = new Intent(mContext, MainActivity.class);
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The two intents form a back stack, so Back from the target screen lands on
			// MainActivity. Extras are not part of a PendingIntent's match, so the notification's
			// id is the request code and each notification keeps its own stock's extras.
			PendingIntent pIntent = PendingIntent.getActivities(mContext, id, new Intent[]{mainIntent, intent}, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(pIntent);
		}
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(id, builder.getNotification());
	}

	private void startMainActivity(String title, String content, Intent intent) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
		builder.setContentTitle(title)
					.setContentText(content)
					.setWhen(System.currentTimeMillis())
					.setDefaults(Notification.DEFAULT_SOUND)
					.setSmallIcon(R.drawable.ic_launcher)
					.setAutoCancel(true);
			// Request code 0 and an identical intent mean every broadcast notification shares one
			// PendingIntent, and FLAG_UPDATE_CURRENT refreshes its extras.
			PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(pIntent);
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// This id is drawn on its own and is not tied to the PendingIntent request code.
		nm.notify(new SecureRandom().nextInt(10000), builder.getNotification());
	}
}
