/*
 * Builds most endpoint addresses at class initialization by joining a base host string to a path.
 * Market data paths hang off SERVER_URL, the K-line path hangs off TEST_URL, and trading paths
 * hang off LOGIN_URL. The live and fund list addresses are complete literals with no base.
 */
package com.quadera.constant;

public class HttpUrls {

	private final static String SERVER_URL = "http://hq.broker.example";
	private final static String TEST_URL = "http://data.broker.example/jybapp";


	public static final String URL_MARKETSTATUS =  SERVER_URL+"/price/mkt_status";// 市场状态接口
	public static final String URL_APP_VERSION =  SERVER_URL+"/price/checkversion";// 版本升级接口
	public static final String URL_SEARCH = SERVER_URL+"/price/search";// 搜索
	public static final String URL_TIMING = SERVER_URL+"/Price/stkminute";// 分时图数据
	public static final String URL_KLINE = TEST_URL+"/price/stock/kline";//K线
	public static final String URL_STOCK_BASIC_QUOTE = SERVER_URL+"/Price/stkinfo";// 股票基础行情
	/**
	 * Addresses ending in a query key such as code= or id= expect the caller to append the value;
	 * appending a stock code completes the request.
	 */
	public static final String URL_STOCK_FORUM = SERVER_URL+"/Htm/StkBBS?code=";// 股票论坛
	public static final String URL_FORUM_CONTENT = SERVER_URL+"/Htm/StkBBS_Json";// 股票论坛内容
	public static final String URL_STOCK_NEWS = SERVER_URL+"/Htm/StkNews?code="; //股票快讯
	public static final String URL_STOCK_NEWS_DETAIL = SERVER_URL+"/Htm/NewsView?id="; //股票快讯详情
	public static final String URL_STOCK_F10 = SERVER_URL+"/Htm/StkF10?code="; //股票F10
	public static final String URL_MARKET_RANKINGS = SERVER_URL+"/Price/mk_top"; //沪深两市涨跌幅
	public static final String URL_US_MARKET_ZD_RANKINGS = SERVER_URL+"/Price/Mtk_usTopN"; //美股组合涨跌幅
	public static final String URL_US_MARKET_QUOTE = SERVER_URL+"/Price/mktUs"; //美股或港股指数行情
	public static final String URL_LIVE = "http://www.broker.example/broadcast/index"; //直播列表
	public static final String URL_FUNDS = "https://dian.broker.example/api/fund/list"; //投标基金列表
	
	/**
	 * This field is not final, yet the URL_ fields below copy its value once when the class
	 * initializes. Reassigning it later leaves URL_LOGIN and the rest unchanged.
	 */
	public static String LOGIN_URL = "https://trade.broker.example/ITS";
	public static final String URL_LOGIN = LOGIN_URL+"/Login";// 登陆
	public static final String URL_CASH = LOGIN_URL+"/Cash";//资金账户
	public static final String URL_TRADE_PRICE = LOGIN_URL+"/Price";//交易页面股票实时行情报价
	
	public static final String URL_POSITIONS = LOGIN_URL+"/Hold";//持有仓位
	public static final String URL_PLACE_ORDER = LOGIN_URL+"/Order";//下单
	public static final String URL_GET_AGENCY_ORDERS = LOGIN_URL+"/SelectOrder";//获取委托订单
	public static final String URL_CHANGE_PWD = LOGIN_URL+"/ChangePass";//修改密码
	
	public class UrlOptionalStock {
		
		/**
		 * Carries a fixed uid query parameter, so every request built from this address sends the
		 * same uid.
		 */
		public static final String URL_QUOTE = SERVER_URL+"/price/stockpicks?uid=123456";
	}
}
