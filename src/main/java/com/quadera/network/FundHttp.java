/*
 * Fetches the fund list with a parameterless GET and turns each JSON entry into a FundInfoBean
 * kept in mFunds. getFunds starts the request through the base class, whose parser callback fills
 * the list, and then returns that list.
 */
package com.quadera.network;

import android.content.Context;

import com.quadera.bean.FundInfoBean;
import com.quadera.constant.MethodName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FundHttp extends AbsHttpConnection{
	
	/**
	 * Created on the first non-empty parse, then cleared and refilled in place, so a list returned
	 * earlier changes on the next successful fetch. It is not reset per call, so a failed fetch
	 * returns the previous list, or null if none exists yet.
	 */
	private List<FundInfoBean> mFunds;
	
	private Context mContext;
	
	public FundHttp(Context context) {
		super(context);
		mContext = context;
	}

	public List<FundInfoBean> getFunds(){
		get(MethodName.GetFunds, null);
		return mFunds;
	}

	@Override
	protected String getServiceUrl(MethodName methodName) {
		String str = null;
		
		// Only GetFunds has a URL; any other name gets null.
		if(methodName.equals(MethodName.GetFunds)){
			str = "https://dian.broker.example/api/fund/list";
		}
		
		return str;
	}

	@Override
	protected void parseProperty(String object, MethodName methodName)
			throws Exception {
		
		JSONObject jo = new JSONObject(object);
		
		int result = jo.getInt("result");
		
		// A result of 1 means success; otherwise the optional msg text becomes the error message.
		if(result == 1){
			JSONArray ja = jo.getJSONArray("list");
			parseFunds(ja);
		}else{
			if(jo.has("msg")){
				setErrorMessage(mContext, jo.getString("msg"));
			}
		}
	}
	
	private void parseFunds(JSONArray ja) throws Exception{
		
		FundInfoBean bean = null;
		
		int length = ja.length();
		
		// An empty array leaves mFunds untouched. If a key is missing partway through, the base
		// class swallows the exception and the list keeps the beans added before it.
		if(length > 0){
			if(mFunds == null){
				mFunds = new ArrayList<FundInfoBean>();
			}else{
				mFunds.clear();
			}
			
			for(int i=0;i<length;i++){
				JSONObject jo = ja.getJSONObject(i);
				
				bean = new FundInfoBean();
				
				bean.setIcon(jo.getString("icon"));
				bean.setCompany(jo.getString("company"));
				bean.setName(jo.getString("name"));
				bean.setTypeCode(jo.getString("type"));
				bean.setCode(jo.getString("code"));
				
				// Any value other than 1 counts as buying disabled.
				int buy = jo.getInt("buy");
				if(buy == 1){
					bean.setBuyEnabled(true);
				}else{
					bean.setBuyEnabled(false);
				}
				
				bean.setNetValue(jo.getDouble("jz"));
				bean.setDayZdf(jo.getDouble("zd"));
				bean.setZdf7(jo.getDouble("zd7"));
				bean.setZdf30(jo.getDouble("zd30"));
				bean.setSxf(jo.getDouble("sxf"));
				bean.setQgSum(jo.getDouble("qg"));
				bean.setXgSum(jo.getDouble("xg"));
				bean.setGxDate(jo.getString("gx"));
				bean.setZdf365(jo.getDouble("zd365"));
				
				mFunds.add(bean);
			}
		}
	}
	
	private String convertFromUnicode(String unicode_string) {
		
		return null;
	}

}
