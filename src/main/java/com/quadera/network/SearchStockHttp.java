/*
 * Runs stock searches against one fixed URL, whatever the MethodName, and turns the returned list
 * into SearchStockBean rows marked with isOption 0. getSearchStock creates its result list once
 * and returns that same object on every call, while parseProperty refills it in place, so earlier
 * results change after each search.
 */
package com.quadera.network;

import android.content.Context;

import com.quadera.bean.Parameter;
import com.quadera.bean.SearchStockBean;
import com.quadera.constant.MethodName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchStockHttp extends AbsHttpConnection{
	private List<SearchStockBean>	stocks;
	private Context mContext;
	public SearchStockHttp(Context context) {
		super(context);
		mContext = context;
	}
	
	@Override
	protected String getServiceUrl(MethodName methodName) {
		return "http://hq.quotes.example/price/search";
	}
	
	/**
	 * 获取搜索页面股票列表
	 * @param uid
	 * @param key
	 * @param size
	 * @return
	 */
	public List<SearchStockBean> getSearchStock(String uid, String key, int size) {
		// The list is never reset here, so a search whose reply is not parsed returns the previous
		// results.
		if(stocks==null) {
			stocks = new ArrayList<SearchStockBean>();
		}
		List<Parameter> params = new ArrayList<Parameter>();
		params.add(new Parameter("uid",uid));
		params.add(new Parameter("key",key));
		params.add(new Parameter("size",size));
		get(MethodName.GetSearchStock, params);
		return stocks;
	}

	@Override
	protected void parseProperty(String object, MethodName methodName) throws Exception {
		JSONObject jo = new JSONObject( object);
		int result = jo.getInt("result"); 
		
		// Any non-negative result counts as success. A negative one only passes msg on as the
		// error message and leaves the old rows.
		if(result >= 0) {
			JSONArray list = jo.getJSONObject("data").getJSONArray("list");
			if(list!=null) {
				if (stocks.size()>0) {
					stocks.clear();
				}
				for (int i = 0 ;i < list.length(); i++){
					SearchStockBean os = new SearchStockBean();
					JSONObject obj = (JSONObject) list.get(i);
					os.setName(obj.getString("name"));
					os.setCode(obj.getString("code"));
					os.setTypeCode(obj.getString("type"));
					os.setIsOption(0);
					stocks.add(os);
				}
			}
		} else {
			if (jo.has("msg")) {
				String msg = jo.getString("msg");
				setErrorMessage(mContext, msg);
			}
		}
	}
}
