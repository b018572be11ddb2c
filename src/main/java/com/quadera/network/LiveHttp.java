/*
 * Pages through broadcast entries. getLives sends p and n as GET query parameters, and the base
 * class hands the status-200 body to parseProperty. parseProperty builds the lives list that
 * getLives then returns.
 */
package com.quadera.network;

import android.content.Context;

import com.quadera.bean.Parameter;
import com.quadera.bean.ZhLiveBean;
import com.quadera.constant.MethodName;
import com.quadera.util.UtilTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveHttp extends AbsHttpConnection{
	
	private List<ZhLiveBean> lives;

	private Context mContext;
	
	public LiveHttp(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected String getServiceUrl(MethodName methodName) {
		String result = null;
		if(MethodName.getLives.equals(methodName)){
			result = "http://www.broker.example/broadcast/index";
		}
		return result;
	}
	public List<ZhLiveBean> getLives(int p,int n){
		// Cleared first, so a failed request or a non-200 status returns null rather than the
		// previous page.
		lives = null;
		List<Parameter> params = new ArrayList<Parameter>();
		params.add(new Parameter("p",p));
		params.add(new Parameter("n", n));
		get(MethodName.getLives, params);
		return lives;
	}
	@Override
	protected void parseProperty(String object, MethodName methodName)
			throws Exception {
		if(UtilTool.isNull(object)){
			return;
		}
		// The list is assigned before the JSON is read, so a parse error after this point makes
		// getLives return the entries added so far.
		lives = new ArrayList<ZhLiveBean>();
		
		JSONObject data = new JSONObject(object);
		// The total is taken from the first object of the count array and copied into every bean.
		// Example: count [{"count":57}] with three data items gives three beans, each with total
		// 57.
		int cnt = data.getJSONArray("count").getJSONObject(0).getInt("count");
		JSONArray ja = data.getJSONArray("data");
		if(ja != null){
			JSONObject jo;
			ZhLiveBean live;
			for(int i=0;i<ja.length();i++){
				jo = ja.getJSONObject(i);
				live = new ZhLiveBean();
				live.setTotal(cnt);
				live.setId(jo.getInt("id"));
				live.setContent(jo.getString("content"));
				live.setRateLike(jo.getInt("rate_like"));
				live.setWriter(jo.getString("add_user"));
				live.setCreateDate(jo.getString("add_date"));
				live.setStatus(jo.getInt("status"));
				lives.add(live);
			}
			
		}
		
		
	}
	
	
}
