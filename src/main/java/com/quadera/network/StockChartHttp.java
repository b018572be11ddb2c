/*
 * Loads chart data for one stock code: intraday minute points as TimingBean rows and candlestick
 * rows as KlineBean. getTimings and getKLines null their field, issue a get with the matching
 * MethodName, and return what parseProperty stored, so a reply that is not parsed yields null.
 * getServiceUrl picks the URL for each MethodName, and the K-line request goes to a different host
 * from the minute data. parseProperty parses data only when result is 1.
 */
package com.quadera.network;

import android.content.Context;

import com.quadera.bean.KlineBean;
import com.quadera.bean.Parameter;
import com.quadera.bean.TimingBean;
import com.quadera.constant.MethodName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StockChartHttp extends AbsHttpConnection{
	
	private Context 				mContext;
	private List<TimingBean>        timings;	//分时
	private List<KlineBean>		    kLines;	//K线
	private SimpleDateFormat 		sf		= new SimpleDateFormat("yyyy-MM-dd");
	

	public StockChartHttp(Context context) {
		super(context);
		mContext = context;
	}
	
	@Override
	protected String getServiceUrl(MethodName methodName) {
		
		// Any other MethodName gets an empty URL.
		String url = "";
		if(methodName == MethodName.GetTiming) {
			url = "http://hq.quotes.example/Price/stkminute";
		} else if(methodName == MethodName.GetKLine) {
			url = "http://data.quotes.example/jybapp/price/stock/kline";
		}
		
		return url;
	}
	
	/**
	 * 获取分时数据
	 * @param code
	 * @return
	 */
	public List<TimingBean> getTimings(String code) {
		timings = null;
		List<Parameter> params = new ArrayList<Parameter>();
		params.add(new Parameter("code",code));
		get(MethodName.GetTiming, params);
		return timings;
	}


	/**
	 * 获取k线数据
	 * @param code
	 * @param type
	 * @param count
	 * @param rightType
	 * @return
	 */
	public List<KlineBean> getKLines(String code, String type, int count, int rightType) {
		kLines = null;
		List<Parameter> params = new ArrayList<Parameter>();
		params.add(new Parameter("code",code));
		params.add(new Parameter("type",type));
		params.add(new Parameter("count",count));
		params.add(new Parameter("fq",rightType));
		get(MethodName.GetKLine, params);
		return kLines;
	}

	@Override
	protected void parseProperty(String object, MethodName methodName) throws Exception {
		JSONObject jo = new JSONObject(object);
		// A reply without a result key is ignored entirely, with no parsing and no error message.
		if(jo.has("result")) {
			int result = jo.getInt("result");
			if(result==1) {
				JSONObject data = jo.getJSONObject("data");
				
				if(methodName == MethodName.GetTiming) {
					
					parseTiming(data);
				}
				
				// Each present period array rebuilds kLines from scratch, so if a reply holds more
				// than one, the last of day, week and month is what getKLines returns.
				if(methodName == MethodName.GetKLine) {
					if(data.has("day")) {
						JSONArray day = data.getJSONArray("day");
						parseKline(data.getString("code"), day);
					}
					if(data.has("week")) {
						JSONArray week = data.getJSONArray("week");
						parseKline(data.getString("code"), week);
					}
					if(data.has("month")) {
						JSONArray month = data.getJSONArray("month");
						parseKline(data.getString("code"), month);
					}
				
				}
			} else {
				setErrorMessage(mContext, "");
				if (jo.has("msg")) {
					String msg = jo.getString("msg");
					setErrorMessage(mContext, methodName + ": "+ msg);  
				}
			}
		}
	}
	

	/**
	 * 解析分时数据
	 * @param jo
	 * @throws Exception
	 */
	private void parseTiming(JSONObject jo) throws Exception {
		// Each list element is an array of point, last, average and volume; code and zs come from
		// the enclosing object and are copied into every row. An empty list gives an empty,
		// non-null result.
		JSONArray ja = jo.getJSONArray("list");
		int length = ja.length();
		timings = new ArrayList<TimingBean>();
		
		if(length>0) {
			for (int i = 0; i < length; i++) {
				TimingBean tBean = new TimingBean();
				JSONArray jar = ja.getJSONArray(i);
				tBean.setCode(jo.getString("code"));
				tBean.setPoint(jar.getInt(0));
				tBean.setLast(jar.getDouble(1));
				tBean.setAverage(jar.getDouble(2));
				tBean.setVolume(jar.getLong(3));
				tBean.setClose(jo.getDouble("zs"));
				timings.add(tBean);
			}
		}
		
	}
	
	/**
	 * 解析k线数据 
	 */
	private void parseKline(String code,JSONArray ja) throws Exception {
		
		int length = ja.length();
		kLines = new ArrayList<KlineBean>();
		
		if(length > 0) {
			for (int i = 0; i < length; i++) {
				// Rows are read from the end backwards, which reverses their order: for three
				// rows, i = 0 reads index 2 and i = 2 reads index 0.
				JSONArray day = ja.getJSONArray(length-1-i);
				KlineBean kb = new KlineBean();
				kb.setCode(code);
				// Each row holds date, open, high, low, close, volume and value at indexes 0 to 6.
				kb.setTradingDay(toDateFormat(day.getInt(0)));
				kb.setOpenPrice(day.getDouble(1));
				kb.setHighPrice(day.getDouble(2));
				kb.setLowPrice(day.getDouble(3));
				kb.setClosePrice(day.getDouble(4));
				kb.setTurnoverVolume(day.getLong(5));
				kb.setTurnoverValue(day.getDouble(6));
				kLines.add(kb);
			}
		}
	}
	
	/**
	 * Splits the digits of an integer in yyyyMMdd form into yyyy-MM-dd: the first four, a dash,
	 * the next two, a dash, then the rest. Fewer than six digits make substring throw.
	 */
	private String toDateFormat(int date) {
		String temp = Integer.toString(date);
		StringBuilder sb = new StringBuilder(temp.substring(0,4));
		sb.append("-");
		sb.append(temp.substring(4,6));
		sb.append("-");
		sb.append(temp.substring(6));
		return sb.toString();
	}
}
