/*
 * Fetches market data (watchlist prices, exchange status, HK and US change rankings, US index and
 * sector lists, single-stock details with related links, and raw forum text) over HTTP and parses
 * the JSON replies into beans. Each public fetch method builds a Parameter list and hands it with
 * a MethodName to the inherited get or post, then returns a field. parseProperty receives the
 * reply text with that same MethodName and routes it to a private parser that fills the field.
 * getServiceUrl maps each MethodName to its URL. Because results travel through shared fields, a
 * method returns data from the reply parsed during its own call or, where the field is not reset
 * first, from an earlier one.
 */
package com.quadera.network;

import android.content.Context;
import android.util.Log;

import com.quadera.bean.HkQuoteBean;
import com.quadera.bean.MarketStatusBean;
import com.quadera.bean.NewsForumF10Bean;
import com.quadera.bean.Parameter;
import com.quadera.bean.QuoteBean;
import com.quadera.bean.ShQuoteBean;
import com.quadera.bean.UsQuoteBean;
import com.quadera.constant.MethodName;
import com.quadera.util.UtilTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuoteHttp extends AbsHttpConnection{
	/**
	 * Result of getStockBasicQuote; its subtype depends on the first letter of the returned code,
	 * and newsForumF10Parse reads its code and name.
	 */
	private QuoteBean	              quoteBean;
	/**
	 * Links from the tab array of a basic-quote reply; the same list object is cleared and
	 * refilled on each such reply.
	 */
	private List<NewsForumF10Bean>	  mInfos;

	/**
	 * Set from the button flag of the last basic-quote reply with result 1; false until one
	 * arrives.
	 */
	private boolean                   isShowBtns        = false;
	/**
	 * Replaced by a new bean on each parsed status reply and never reset, so it outlives calls
	 * whose reply is not parsed.
	 */
	private MarketStatusBean 	      mktStatusBean;	         
	/**
	 * Body of a forum reply, kept as text with no JSON parsing.
	 */
	private String                    mForumData        = null;
	private List<String>	          codes;
	private List<QuoteBean>	          stocks;	               //自选股
	private List<QuoteBean>	          mHkRankings;         //港股涨跌排行
	private List<QuoteBean>           mUs3Indexes;         //三大指数
	private List<QuoteBean>           mUsCcsTop10;			   //美股中概股
	private List<QuoteBean>           mUsTechTop10;        //美股科技股
	private List<QuoteBean>           mUsZdRankings;       //美股涨跌排行
	private Context 		          mContext;
	private boolean 		          isSucc;
	
	
	public QuoteHttp(Context context) {
		super(context);
		mContext = context;
	}
	
	/**
	 * 	获取自选股行情
	 */
	public List<QuoteBean> getQuotes(String uid, JSONArray list) {
		// Cleared first, so a call whose reply is not parsed returns null rather than the previous
		// watchlist.
		stocks = null;
		List<Parameter> params = new ArrayList<Parameter>();
		params.add(new Parameter("uid",uid));
		params.add(new Parameter("list",list));
		// The only request here sent with post; its URL comes from the fallback branch of
		// getServiceUrl.
		post(MethodName.getQuotes, params);
		return stocks;
	}
	
	/**
	 * 获取港股涨跌排行
	 * Calls on one instance take turns, and each fills a new list, so a list handed out earlier
	 * keeps its own rows while its caller copies it.
	 */
	public synchronized List<QuoteBean> getMarketZdRankings(String token, int asc, String mCode,
			int num, String block) {
		// On the first call the field is still null and stays so unless marketRankingsParse
		// creates it. An empty first reply therefore returns null, while later empty replies
		// return an empty list.
		if(mHkRankings != null){
			mHkRankings = new ArrayList<QuoteBean>();
		}
		List<Parameter> params = new ArrayList<Parameter>();
		params.add(new Parameter("token",token));
		params.add(new Parameter("asc",asc));
		params.add(new Parameter("mcode",mCode));
		params.add(new Parameter("top",num));
		params.add(new Parameter("block",block));
		post(MethodName.GetMarketZdRankings, params);
		return mHkRankings;
	}
	
	@Override
	protected String getServiceUrl(MethodName methodName) {
		String httpUrl ;
		if(methodName == MethodName.GetMKTStatus){
			//市场交易状态
			httpUrl = "http://hq.quotes.example/price/mkt_status";
		} else if (methodName.equals(MethodName.GetMarketZdRankings)){
			//港股涨跌排行
			httpUrl = "http://hq.quotes.example/Price/mk_top";
		} else if(methodName.equals(MethodName.GetStockBasicQuote)){
			//股票基本行情
			httpUrl = "http://hq.quotes.example/Price/stkinfo";
		} else if(methodName.equals(MethodName.GetForumData)){
			httpUrl = "http://hq.quotes.example/Htm/StkBBS_Json";
		} else if(methodName.equals(MethodName.GetUsMarketQuote)){
			httpUrl = "http://hq.quotes.example/Price/mktUs";
		} else if(methodName.equals(MethodName.GetUsMarketZdRankings)){
			httpUrl = "http://hq.quotes.example/Price/Mtk_usTopN";
		} else {
			// Any method without a branch of its own, getQuotes among them, gets this URL.
			httpUrl = "http://hq.quotes.example/price/stockpicks?uid=123456";
		}
		
		return httpUrl;
	}
	
	public QuoteBean getNextOpenTime() {
		return null;
	}
	
	/**
	 * 获取交易所状态 
	 */
	public MarketStatusBean getMarketStatus() {
		get(MethodName.GetMKTStatus, null);
		// mktStatusBean is not reset before the request, so if this reply is not parsed, the bean
		// from an earlier call (or null) is returned.
		return mktStatusBean;
	}
	
	/**
	 * 获取股票基本信息
	 */
	public QuoteBean getStockBasicQuote(String code) {
		// Cleared so that a reply with a result other than 1, or one that is never parsed, yields
		// null.
		quoteBean = null;
		List<Parameter> params = new ArrayList<Parameter>();
		params.add(new Parameter("code",code));
		get(MethodName.GetStockBasicQuote, params);
		return quoteBean;
	}
	
	/**
	 * 获取论坛帖子 
	 */
	public String getForumData(String code, int topN) {
		// Reset so that only text from this call's reply is returned; parseProperty stores that
		// text before any JSON check.
		mForumData = null;
		List<Parameter> params = new ArrayList<Parameter>();
		params.add(new Parameter("code",code));
		params.add(new Parameter("TopN",topN));
		get(MethodName.GetForumData, params);
		return mForumData;
	}
		
	/**
	 * 获取美股指数
	 */
	public List<QuoteBean> getUsMarketQuote() {
		get(MethodName.GetUsMarketQuote, null);
		// mUs3Indexes is not cleared before the request; the same reply also fills the lists read
		// by getUsMarketCcsTop10 and getUsMarketTechTop10.
		return mUs3Indexes;
	}
	
	/**
	 * 获取美股中概股TopN
	 */
	public List<QuoteBean> getUsMarketCcsTop10() {
		// Sends no request and returns the list built from the zgg array of the last
		// getUsMarketQuote reply, so that method must run first; the result is null before any
		// such reply.
		return mUsCcsTop10;
	}
	
	/**
	 * 获取美股科技股TopN
	 */
	public List<QuoteBean> getUsMarketTechTop10() {
		// Like getUsMarketCcsTop10, sends no request and reads the list built from the ustec array
		// of the last getUsMarketQuote reply.
		return mUsTechTop10;
	}

	/**
	 * 获取美股涨跌排行
	 */
	public List<QuoteBean> getUsMarketZdRankings(String orderType, String marketType) {
		// Cleared in place, so a list returned by an earlier call empties too. On the first call
		// the field is null, and the parser creates it only if rows arrive.
		if(mUsZdRankings != null){
			mUsZdRankings.clear();
		}
		List<Parameter> params = new ArrayList<Parameter>();
		params.add(new Parameter("order",orderType));
		params.add(new Parameter("m",marketType));
		get(MethodName.GetUsMarketZdRankings, params);
		return mUsZdRankings;
	}

	@Override
	protected void parseProperty(String object, MethodName methodName) throws Exception {
		
		// Forum replies are stored raw. Every other reply must parse as a JSONObject, and the
		// org.json constructor throws if it does not.
		if(methodName.equals(MethodName.GetForumData)) {
			mForumData = object;
		} else {
			JSONObject jo = new JSONObject(object);
			// The two US replies carry no result code, so their data is parsed whenever the key is
			// present.
			if (methodName.equals(MethodName.GetUsMarketQuote)) {
				if(jo.has("data")) {
					JSONObject data = jo.getJSONObject("data");
					usMarketQuoteParse(data);
				}
			}else if (methodName.equals(MethodName.GetUsMarketZdRankings)) {
				if(jo.has("data")) {
					JSONArray data = jo.getJSONArray("data");
					usMarketZdRankingParse(data);
				}
				// For US rankings the error message is reset on every reply and then set to
				// methodName, a colon and msg when msg is present, whether or not data came back.
				setErrorMessage(mContext, "");
				if (jo.has("msg")) {
					String msg = jo.getString("msg");
					setErrorMessage(mContext, methodName + ": "+ msg.toString());  
				}
			}else {
				// Every other reply needs an integer result; getInt throws if the key is missing,
				// and only the value 1 leads to parsing.
				int result = jo.getInt("result");
				if (result == 1) {
					// At most one branch matches a given methodName, and each expects its own data
					// shape: an object holding list, a plain object, or an array.
					if(MethodName.getQuotes.equals(methodName)) {
						JSONArray list = jo.getJSONObject("data").getJSONArray("list");
						optionalQuoteParse(list);
					}
					if (methodName.equals(MethodName.GetMKTStatus)) {
						JSONObject data = jo.getJSONObject("data");
						marketStatusParse(data);
					}
					if (methodName.equals(MethodName.GetMarketZdRankings)) {
						JSONArray data = jo.getJSONArray("data");
						marketRankingsParse(data);
					}
					if(methodName.equals(MethodName.GetStockBasicQuote)) {
						Log.d("jian","obj="+object);
						JSONObject data = jo.getJSONObject("data");
						basicQuoteInfoParse(data);
						// tab is parsed after data because newsForumF10Parse copies code and name
						// from the quoteBean just built.
						if(jo.has("tab")) {
							JSONArray tab = jo.getJSONArray("tab");
							newsForumF10Parse(tab);
						}
						// Reset before the check so that a reply without button 1 clears an
						// earlier true; getInt throws when the button key is absent.
						isShowBtns = false;
						if (jo.getInt("button") == 1) {
							isShowBtns = true;
						}
					}
				} else {
					// On a result other than 1 the message is cleared and, when msg exists, set to
					// methodName, a colon and msg.
					setErrorMessage(mContext, "");
					if (jo.has("msg")) {
						String msg = jo.getString("msg");
						setErrorMessage(mContext, methodName + ": "+ msg.toString());  
					}
				}
			}
		}
	}

	/**
	 * 解析获取自选股 
	 */
	private void optionalQuoteParse(JSONArray ja) throws Exception {
		// Each row must be a JSONObject with code, name, type, xj, zd and zdf, all read as
		// strings; a missing key throws out of the loop.
		int length = ja.length();
		if(codes == null) {
			codes = new ArrayList<String>();
		}else{
			codes.clear();
		}
	
		// getQuotes nulls stocks before its request, so on that path a fresh list is built here.
		if(stocks==null) {
			stocks = new ArrayList<QuoteBean>();
		}else {
			stocks.clear();
		}
		
		if(length>0) {
			for (int i = 0; i < length; i++) {
				QuoteBean qb = new QuoteBean();
				JSONObject joo = (JSONObject) ja.get(i);
				qb.setCode(joo.getString("code"));
				qb.setName(joo.getString("name"));
				qb.setTypeCode(joo.getString("type"));
				qb.setLast(joo.getString("xj"));
				qb.setChange(joo.getString("zd"));
				qb.setNetChange(joo.getString("zdf"));
				codes.add(qb.getCode());
				stocks.add(qb);
			}
		}
	}
	
	/**
	 * 解析市场交易状态 
	 */
	private void marketStatusParse(JSONObject data) throws Exception {
		// A new bean per reply: time comes from data, and the four market entries come from the
		// nested mkt_sta object, each read with getString, which throws if the key is absent.
		mktStatusBean = new MarketStatusBean();
		mktStatusBean.setTime(data.getString("time"));
		JSONObject mktSta = data.getJSONObject("mkt_sta");
		mktStatusBean.setA(mktSta.getString("A"));
		mktStatusBean.setB(mktSta.getString("B"));
		mktStatusBean.setE(mktSta.getString("E"));
		mktStatusBean.setN(mktSta.getString("N"));
	}
	
	
	/**
	 * 沪港深涨跌排行解析
	 */
	private void marketRankingsParse(JSONArray ja) throws Exception {
		int length = ja.length();
		// An empty array leaves mHkRankings as it was: either the fresh empty list from
		// getMarketZdRankings or null on the first call.
		if(length>0){
			if(mHkRankings == null) {
				mHkRankings = new ArrayList<QuoteBean>();
			}
			for (int i = 0; i < length; i++) {
				JSONObject jo = ja.getJSONObject(i);
				QuoteBean qb = new QuoteBean();
				qb.setLast(jo.getString("xj"));
				qb.setCode(jo.getString("code"));
				qb.setName(jo.getString("name"));
				qb.setTypeCode(jo.getString("type"));
				qb.setChange(jo.getString("zd"));
				qb.setNetChange(jo.getString("zdf"));
				mHkRankings.add(qb);
			}
		}
	}

	/**
	 * 解析股票基本行情
	 * @param jo
	 * @throws Exception
	 */
	private void basicQuoteInfoParse(JSONObject jo) throws Exception {
		// The first character of code picks the bean subtype. E gives HkQuoteBean with Hi52, Lo52
		// and dividend yield; N gives UsQuoteBean with Hi52, Lo52 and eps; A or B gives
		// ShQuoteBean. The shared fields below need code to start with one of these letters.
		String code = jo.getString("code");
		if(code.substring(0, 1).equals("E")) {
			HkQuoteBean hkQb= new HkQuoteBean();
			hkQb.setHi52(jo.getString("h52"));
			hkQb.setLo52(jo.getString("l52"));
			hkQb.setDivYield(jo.getString("zxl"));//股息率
			quoteBean = hkQb;
		}else if(code.substring(0, 1).equals("N")) {
			UsQuoteBean usQb= new UsQuoteBean();
			usQb.setHi52(jo.getString("h52"));
			usQb.setLo52(jo.getString("l52"));
			usQb.setEps(jo.getString("eps"));//收益
			quoteBean = usQb;
		}else if(code.substring(0, 1).equals("B") || code.substring(0, 1).equals("A")){
			ShQuoteBean shQb = new ShQuoteBean();
			// Turnover rate is set only when UtilTool.isNull rejects the hsl string; the value is
			// then read again as a double.
			if(!UtilTool.isNull(jo.getString("hsl")))
				shQb.setTurnoverRate(jo.getDouble("hsl"));
			quoteBean = shQb;
		}
		// Fields shared by every subtype are copied as strings onto whichever bean was chosen
		// above.
		quoteBean.setCode(jo.getString("code"));
		quoteBean.setName(jo.getString("name"));
		quoteBean.setLast(jo.getString("xj"));
		quoteBean.setClose(jo.getString("zs"));
		quoteBean.setTurnover(jo.getString("ze"));
		quoteBean.setLow(jo.getString("lo"));
		quoteBean.setHigh(jo.getString("hi"));
		quoteBean.setChange(jo.getString("zd"));
		quoteBean.setNetChange(jo.getString("zdf"));
		quoteBean.setOpen(jo.getString("jk"));
		quoteBean.setVolumes(jo.getString("zl"));
		quoteBean.setAmplitude(jo.getString("zf"));
		quoteBean.setPpe(jo.getString("sy"));
		quoteBean.setMarketCap(jo.getString("sz"));
		quoteBean.setTradingDay(jo.getString("time"));
		quoteBean.setTypeCode(jo.getString("type"));
	}
	
	/**
	 * 解析股票相关资讯、论坛、F10信息
	 * @param ja
	 * @throws Exception
	 */
	private void newsForumF10Parse(JSONArray ja) throws Exception {
		// mInfos is the same object that getStockRelatedInfos returns, so the cleared and refilled
		// rows show up in a list a caller already holds.
		if(mInfos == null) {
			mInfos = new ArrayList<NewsForumF10Bean>();
		}else {
			mInfos.clear();
		}
		
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			NewsForumF10Bean bean = new NewsForumF10Bean();
			// Every entry repeats the stock code and name from quoteBean, then takes id, txt as
			// its title, and url from its own tab element.
			bean.setCode(quoteBean.getCode());
			bean.setName(quoteBean.getName());
			bean.setId(jo.getInt("id"));
			bean.setTitle(jo.getString("txt"));
			bean.setUrl(jo.getString("url"));
			mInfos.add(bean);
		}
	}
	
	/**
	 * 解析美股指数、中概股和科技股
	 */
	private void usMarketQuoteParse(JSONObject jo) throws Exception {
		if (jo != null) {
			if (jo.has("zs")) {
				// Each list is filled anew and then put in place, as one handed out by an earlier
				// reply may be under an adapter on the main thread while a reload runs here.
				List<QuoteBean> indexes = new ArrayList<QuoteBean>();
				JSONArray ja = jo.getJSONArray("zs");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject o = ja.getJSONObject(i);
					QuoteBean qb = new QuoteBean();
					qb.setCode(o.getString("code"));
					qb.setName(o.getString("name"));
					// US rows use zxj for the last price, unlike the xj key read from watchlist
					// and HK replies.
					qb.setLast(o.getString("zxj"));
					qb.setChange(o.getString("zd"));
					qb.setNetChange(o.getString("zdf"));
					indexes.add(qb);
				}
				mUs3Indexes = indexes;
			}
			//中概股
			if (jo.has("zgg")) {
				List<QuoteBean> ccs = new ArrayList<QuoteBean>();
				JSONArray ja = jo.getJSONArray("zgg");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject o = ja.getJSONObject(i);
					QuoteBean qb = new QuoteBean();
					qb.setCode(o.getString("code"));
					qb.setName(o.getString("name"));
					qb.setLast(o.getString("zxj"));
					qb.setChange(o.getString("zd"));
					qb.setNetChange(o.getString("zdf"));
					ccs.add(qb);
				}
				// Only a present zgg key replaces this list; without it, getUsMarketCcsTop10 keeps
				// returning the earlier rows.
				mUsCcsTop10 = ccs;
			}
			//科技股
			if (jo.has("ustec")) {
				List<QuoteBean> tech = new ArrayList<QuoteBean>();
				JSONArray ja = jo.getJSONArray("ustec");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject o = ja.getJSONObject(i);
					QuoteBean qb = new QuoteBean();
					qb.setCode(o.getString("code"));
					qb.setName(o.getString("name"));
					qb.setLast(o.getString("zxj"));
					qb.setChange(o.getString("zd"));
					qb.setNetChange(o.getString("zdf"));
					tech.add(qb);
				}
				mUsTechTop10 = tech;
			}
		}
	}
	
	/**
	 * 解析美股涨跌排行 
	 */
	private void usMarketZdRankingParse(JSONArray ja) throws Exception {
		int tempLen = ja.length();
		// An empty reply skips the block, leaving the list that getUsMarketZdRankings already
		// cleared, or null if none was made yet.
		if (tempLen != 0) {
			if (mUsZdRankings == null) {
				mUsZdRankings = new ArrayList<QuoteBean>();
			} else {
				// Unlike the US index lists, this one is emptied and refilled in place, so a list
				// a caller already holds changes.
				mUsZdRankings.clear();
			}
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				QuoteBean qb = new QuoteBean();
				qb.setCode(jo.getString("code"));
				qb.setName(jo.getString("name"));
				qb.setLast(jo.getString("zxj"));
				qb.setChange(jo.getString("zd"));
				qb.setNetChange(jo.getString("zdf"));
				mUsZdRankings.add(qb);
			}
		}
	}
	
	/**
	 * Rows from the last basic-quote reply that carried a tab array; null before any such reply.
	 */
	public List<NewsForumF10Bean> getStockRelatedInfos() {
		return mInfos;
	}
	
	/**
	 * 是否显示按钮
	 */
	public boolean getIsShowButtons() {
		// True only if the last basic-quote reply with result 1 had button equal to 1.
		return isShowBtns;
	}
}
