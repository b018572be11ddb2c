/*
 * Runs one shared background poller that fetches the next-open-time quote, keeps the latest one in
 * indexQuote, and sets the static open and close flags. It broadcasts com.action.stock.OPEN or
 * com.action.stock.CLOSE once per change of state. The constructor starts the WatchQuote thread,
 * which sleeps between polls until the next session boundary for the quote's deal state, or 10
 * seconds when none applies. cancelOpe stops the thread and clears the instance.
 */
package com.quadera.util;

import android.content.Context;
import android.content.Intent;

import com.quadera.bean.QuoteBean;
import com.quadera.network.QuoteHttp;

import java.text.SimpleDateFormat;

public class OpeOption {
	private final String TAG="OpeOption";
	private static OpeOption optionOpe=null;
	private Context mContext=null;
	private WatchQuote watchQuote=new WatchQuote();
	//market state
	private static boolean open=false;
	private static boolean close = false;
	
	private QuoteBean indexQuote=null;
	private QuoteHttp quoteHttp=null;
	private final static Object lock=new Object();
	
	public static OpeOption getOptionOpe(Context context) {
		// The whole check runs under lock, so concurrent first calls still create only one
		// instance; later callers' contexts are ignored.
		synchronized(lock) {
			if (optionOpe == null) {
				optionOpe = new OpeOption(context);
			}
			return optionOpe;
		}
	}
	
	private OpeOption(Context context) {
		mContext=context;
		open=false;
		close = false;
		quoteHttp=new QuoteHttp(mContext);
		new Thread(watchQuote).start();
	}
	
	/**
	 * Whether the market is closed
	 */
	public static boolean getCloseState() {
		return  close;
	}
	
	/**
	 * Whether the market is open
	 */
	public static boolean getOpenState() {
		return open;
	}
	
	public synchronized QuoteBean getIndexQuote() {
		if (watchQuote != null) {
			  // A stopped watcher is replaced by a new one on a new thread before the last fetched
			  // quote is returned, which is null while offline or before the first fetch.
			  if (watchQuote.isStop()) {
				   watchQuote = null;
				   watchQuote = new WatchQuote();
				   new Thread(watchQuote).start();
			   }
		} else {
			new Thread(watchQuote).start();
		}
		return indexQuote;
	}
	
	public void cancelOpe() {
		watchQuote.shutDown();
		// With the singleton cleared, the next getOptionOpe builds a new instance, which resets
		// both flags and starts another thread.
		optionOpe=null;
		indexQuote=null;
	}
	
	class WatchQuote implements Runnable{
		private volatile boolean flag = true;
		@Override
		public void run() {
		    long nowTime=0l,chargeTime=0l,openTime=0l,amEndTime=0l,pmStartTime=0l,pmEndTime =0l;
	        SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			
			while(!Thread.currentThread().isInterrupted() && flag) {
				long span = 0l;
				if (UtilTool.checkNetworkState(mContext)) {
					indexQuote=quoteHttp.getNextOpenTime();
					if (indexQuote != null) {
						try {
							String indexTime = indexQuote.getTradingDay();
							String indexDate= UtilTool.substring(indexTime,0,10);
							nowTime = sdf.parse(indexTime).getTime();
							chargeTime = sdf.parse(indexDate + " 09:15:00").getTime();
							openTime = sdf.parse(indexDate + " 09:30:00").getTime();
							amEndTime = sdf.parse(indexDate + " 11:30:00").getTime();
							pmStartTime = sdf.parse(indexDate + " 13:00:00").getTime();
							pmEndTime = sdf.parse(indexDate + " 15:01:00").getTime();
						} catch (Exception e) {
							// The times keep their previous values (0 on the first pass), and both
							// loops end after this pass because flag is now false.
							shutDown();
							e.printStackTrace();
						}
						 
						KEXLog.e(
								TAG,
								"SH000001 state:" + indexQuote.getDealState());
						if ("o".equals(indexQuote.getDealState()) ) {
						    if(!open){
						    	mContext.sendBroadcast(new Intent("com.action.stock.OPEN"));
						    	open=true;
						    	close = false;
							}
						    // Example: at 10:00 with state o, span is 11:30 minus 10:00, which is
						    // 5,400,000 ms; after 11:30 it counts down to 15:01.
						    if (nowTime < amEndTime) {
								span = amEndTime - nowTime;
							} else {
								span = pmEndTime- nowTime;
							}
						}else if ("3".equals(indexQuote.getDealState())) {
							span = pmStartTime- nowTime;
						}else if(!"c".equals(indexQuote.getDealState())) {
							if ("6".equals(indexQuote.getDealState())) {
								span = chargeTime - nowTime;
							}else if("2".equals(indexQuote.getDealState())) {
								span = openTime- nowTime;
							}
						}
						if(!"o".equals(indexQuote.getDealState())){
							if (!close) {
								KEXLog.i(TAG, "action:"+"com.action.stock.CLOSE");
								mContext.sendBroadcast(new Intent("com.action.stock.CLOSE"));
								close = true;
								open=false;
							}
						}
					}
				} else {
					open = false;
					close = false;
					indexQuote=null;
				}
				// This also covers boundaries already passed, where the difference is negative.
				if (span <=0) {
					span = 10000;
				}
				try {
				 // sleep in 10s steps so shutDown is noticed
				 while(!Thread.currentThread().isInterrupted() && flag ) {
					if (span>10000l) {
						long time=System.currentTimeMillis();
						Thread.sleep(10000l);
						// The measured time is subtracted instead of 10000, so oversleeping still
						// shortens the remaining wait.
						time=System.currentTimeMillis()-time;
						span=span-time;
					}else {
						if (span>0) {
							Thread.sleep(span);
						}
						break;
					}
				  }
				} catch (InterruptedException e) {
					shutDown();
					e.printStackTrace();
				}
			}
			shutDown();
		}
		
		
	 public void shutDown() {
			flag = false;
	 }
	 
	 public boolean isStop(){
		 return !flag;
	 }
   }
}
