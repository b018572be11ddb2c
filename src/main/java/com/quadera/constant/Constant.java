/*
 * Gathers app-wide constants in parallel groups: navigation flags, request codes, market and index
 * codes, order types with labels, order status labels, settings ids, fee and exchange-rate
 * figures, and market names with codes. Most groups put a short code next to its
 * simplified-Chinese display text. ConstantTW repeats many of the same field names with
 * traditional text. CONTROLLER is the one mutable field and holds shared state rather than a
 * constant.
 */
package com.quadera.constant;

import com.umeng.socialize.controller.UMSocialService;

public class Constant {

	public static final String FLAG_FORUM = "StkBBS";
	
	
	/**
	 * Each value is a distinct power of two, so the flags sit on separate bits. For example, 1|4
	 * gives 5, and 5 masked with 4 gives 4, which shows the trade flag is set.
	 */
	public static final int BTN_FLAG_OPTIONAL = 1;
	public static final int BTN_FLAG_MARKET = 2;
	public static final int BTN_FLAG_TRADE = 4;
	public static final int BTN_FLAG_PERSON = 8;
	public static final int BTN_FLAG_INVESTMENT = 16;
	public static final int BTN_FLAG_LIVE = 32;
	
	public static final String FRAGMENT_FLAG_OPTIONAL = "optional";
	public static final String FRAGMENT_FLAG_MARKET = "market";
	public static final String FRAGMENT_FLAG_PERSON = "person";
	public static final String FRAGMENT_FLAG_INVESTMENT = "investment";
	public static final String FRAGMENT_FLAG_LIVE = "live";
	public static final String FRAGMENT_FLAG_LOGIN = "login";
	
	/**
	 * Request codes run consecutively from 1001 to 1022. RC_STOCK_QUOTE_6 and _7 reuse 1021 and
	 * 1022, so a result handler cannot tell them apart from the two ranking codes.
	 */
	public static final int RC_OPTIONAL_1 = 1001;
	public static final int RC_OPTIONAL_2 = 1002;
	public static final int RC_OPTIONAL_3 = 1003;
	public static final int RC_OPTIONAL_4 = 1004;
	public static final int RC_STOCK_EDIT = 1005;
	public static final int RC_STOCK_SEARCH_1 = 1006;
	public static final int RC_STOCK_SEARCH_2 = 1007;
	public static final int RC_TRADE_1 = 1008;
	public static final int RC_TRADE_2 = 1009;
	public static final int RC_STOCK_QUOTE_1 = 1010;
	public static final int RC_STOCK_QUOTE_2 = 1011;
	public static final int RC_STOCK_QUOTE_3 = 1012;
	public static final int RC_STOCK_QUOTE_4 = 1013;
	public static final int RC_STOCK_QUOTE_5 = 1014;
	public static final int RC_MARKET_HK_1 = 1015;
	public static final int RC_MARKET_HK_2 = 1016;
	public static final int RC_MARKET_US_1 = 1017;
	public static final int RC_MARKET_US_2 = 1018;
	public static final int RC_LOGIN_1 = 1019;
	public static final int RC_APPWIDGET_1 = 1020;
	public static final int RC_HK_MARKET_RANKINGS = 1021;
	public static final int RC_US_MARKET_RANKINGS = 1022;
	public static final int RC_STOCK_QUOTE_6 = RC_HK_MARKET_RANKINGS;
	public static final int RC_STOCK_QUOTE_7 = RC_US_MARKET_RANKINGS;
	
	
	/**
	 * These are single-letter market codes. The HK index codes below start with E and the US index
	 * codes start with N, matching MARKET_E and MARKET_N.
	 */
	public static final String MARKET_A = "A"; //A股
	public static final String MARKET_B = "B"; //B股
	public static final String MARKET_E = "E"; //港股
	public static final String MARKET_N = "N"; //美股
	
	public static final String TYPE_FF = "沪深"; //沪深两市,
	public static final String TYPE_A = "深圳"; //深圳A股,
	public static final String TYPE_B = "上海"; //上海B股,
	public static final String TYPE_E = "港股"; //港股,
	public static final String TYPE_N = "美股"; //美股,

	/**
	 * Dotted exchange suffixes, paired one-to-one with TYPE_A through TYPE_N above.
	 */
	public static final String TYPE_A_EN = ".SZ"; // 深圳A股,
	public static final String TYPE_B_EN = ".SH"; //上海B股,
	public static final String TYPE_E_EN = ".HK"; //港股,
	public static final String TYPE_N_EN = ".US"; //美股,
	
	public static final String INDEX_HK_HSI = "EHSI"; //恒生指数
	public static final String INDEX_HK_HSCEI = "EHSCEI"; //国企指数
	public static final String INDEX_HK_HSCCI = "EHSCCI"; //红筹股指
	

	//美股指数
	public static final String INDEXT_CODE = "I";
	public static final String INDEX_US_DJ_CODE = "NDJI"; //道琼斯
	public static final String INDEX_US_SP500_CODE = "NINX"; //标普
	public static final String INDEX_US_NDX_CODE = "NIXIC"; //纳斯达克
	/**
	 * Each order-type code is paired with its simplified-Chinese name. ConstantTW holds the
	 * traditional names under the same field names.
	 */
	public static final String AGENCY_TYPE_CODE_A = "A"; //竞价限价盘
	public static final String AGENCY_TYPE_NAME_A = "竞价限价盘";
	public static final String AGENCY_TYPE_CODE_E = "E"; //增强限价盘
	public static final String AGENCY_TYPE_NAME_E = "增强限价盘";
	public static final String AGENCY_TYPE_CODE_L = "L"; //限价盘
	public static final String AGENCY_TYPE_NAME_L = "限价盘";
	public static final String AGENCY_TYPE_CODE_S = "S"; //特别限价盘
	public static final String AGENCY_TYPE_NAME_S = "特别限价盘";
	
	/**
	 * Quantity flags for all, half, third and quarter, matching the 1, 1/2, 1/3 and 1/4 labels in
	 * the buy and sell groups below.
	 */
	public static final String AGENCY_QTY_FLAG__ALL = "all";
	public static final String AGENCY_QTY_FLAG_HALF = "half";
	public static final String AGENCY_QTY_FLAG_THIRD = "third";
	public static final String AGENCY_QTY_FLAG_QUARTER = "quarter";
	
	public static final String AGENCY_QTY_COUNT_BUY_ALL = "全部资金买入";
	public static final String AGENCY_QTY_COUNT_BUY_HALF = "1/2资金买入";
	public static final String AGENCY_QTY_COUNT_BUY_THIRD = "1/3资金买入";
	public static final String AGENCY_QTY_COUNT_BUY_QUARTER = "1/4资金买入";

	public static final String AGENCY_QTY_COUNT_SELL_ALL = "卖出 全部仓位";
	public static final String AGENCY_QTY_COUNT_SELL_HALF = "卖出 1/2仓位";
	public static final String AGENCY_QTY_COUNT_SELL_THIRD = "卖出 1/3仓位";
	public static final String AGENCY_QTY_COUNT_SELL_QUARTER = "卖出 1/4仓位";
	
	public static final String STATUS_WAITING = "排队中"; //排队中
	public static final String STATUS_IN_MARKET = "进入市场"; //进入市场
	public static final String STATUS_APPROVING = "审批中"; //审批中
	/**
	 * This has the same text as STATUS_APPROVING, so comparing labels cannot separate the two
	 * states. STATUS_REJECT_NEW likewise equals STATUS_APPROVAL_REJECTED.
	 */
	public static final String STATUS_APPROVAL_REQUIRED = "审批中"; //审批中(未通过)
	public static final String STATUS_MARKET_CLOSE_CANCEL = "收市取消"; //收市取消
	public static final String STATUS_APPROVAL_REJECTED = "审批拒绝"; //审批拒绝
	public static final String STATUS_REJECT_NEW = "审批拒绝"; //审批拒绝(从未通过)
	public static final String STATUS_PARTILLY_FILLED = "部分成交"; //部分成交
	public static final String STATUS_CANCEL = "取消"; //取消
	public static final String STATUS_FILLED = "全部成交"; //全部成交
	
	/**
	 * Strings in language_COUNTRY form, the shape java.util.Locale.toString produces; for example,
	 * Locale.SIMPLIFIED_CHINESE gives zh_CN.
	 */
	public static final String LOCALE_ZH_CN = "zh_CN";
	public static final String LOCALE_ZH_HK = "zh_HK";
	public static final String LOCALE_ZH_TW = "zh_TW";
	

	/**
	 * Settings item ids run from 101 to 108, separate from the request codes that start at 1001.
	 */
	public static final int SETING_FLAG_PWD_MODIFY = 101; //修改登录密码
	public static final int SETING_FLAG_ZD_SHOW = 102; //涨跌颜色设置
	public static final int SETING_FLAG_DISCLAIMER = 103; //免责声明
	public static final int SETING_FLAG_CONTACT_US = 104; //联系我们
	public static final int SETING_FLAG_ABOUT = 105; //关于
	public static final int SETING_FLAG_NEW_TRADE_ACCOUNT = 106; //使用新的交易账户
	public static final int SETING_FLAG_REFRESH_RATE = 107; //刷新频率
	public static final int SETING_FLAG_FAN_JIAN_CONVERT = 108; //繁简转换
	
	
	public static final String US_ZDF_RANKINGS_DESC = "desc"; //降序（涨幅）
	public static final String US_ZDF_RANKINGS_ASC = "asc"; //升序（跌幅）
	
	
	public static final String US_RANKINGS_TYPE_TECH = "ustec"; //美股科技
	public static final String US_RANKINGS_TYPE_CCS = "zgg"; //中概股
	
	/**
	 * The only non-final field here is shared static state holding a UMSocialService, and it stays
	 * null until some code assigns it.
	 */
	public static UMSocialService CONTROLLER;
	
	/**
	 * 0 and 1 select rising or falling order as ints, while the US ranking direction above uses
	 * the strings desc and asc.
	 */
	public static final int ZDF_RANKINGS_UP = 0;
	public static final int ZDF_RANKINGS_DOWN = 1;
	
	/**
	 * Decimal fractions, not percentages: 0.0015 equals 0.15 percent, so 10000 multiplied by it
	 * gives 15.
	 */
	public static final double USA_CHARGE = 0.0015;
	public static final double HK_CHARGE = 0.0016;
	public static final double SHB_CHARGE = 0.00177;
	public static final double SZB_CHARGE = 0.00177;
	public static final double CNY_CHARGE = 0.00111;
	
	/**
	 * Three-letter ISO 4217 currency codes, each followed below by its simplified-Chinese name.
	 */
	public static final String CURRENCY_USD = "USD";
	public static final String CURRENCY_HKD = "HKD";
	public static final String CURRENCY_CNY = "CNY";
	public static final String CURRENCY_USD_CH = "美元";
	public static final String CURRENCY_HKD_CH = "港币";
	public static final String CURRENCY_CNY_CH = "人民币";
	
	/**
	 * Fallback multipliers into HKD; for example, 100 times 7.7876 gives 778.76.
	 */
	public static final double USD_TO_HKD_DEFAULT_EXRATE = 7.7876;
	public static final double CNY_TO_HKD_DEFAULT_EXRATE = 1.1956;
	
	public static final String B_FRIST_NUM_9 = "9";
	public static final String B_FRIST_NUM_2 = "2";
	public static final String HTTP_UID = "8888";
	
	/**
	 * A single status letter; only the open state has a constant here.
	 */
	public static final String MARKET_STATUS_OPEN = "O";
	
	/**
	 * Display names paired one-to-one with the MARKET_CODE values below. ConstantTW repeats them
	 * in traditional text, and only the CNY name differs.
	 */
	public static final String MARKET_NAME_SHB = "上海B股";
	public static final String MARKET_NAME_SZB = "深圳B股";
	public static final String MARKET_NAME_CNY = "沪股通";
	public static final String MARKET_NAME_US = "美股";
	public static final String MARKET_NAME_HK = "港股";
	
	public static final String MARKET_CODE_SHB = "SHB";
	public static final String MARKET_CODE_SZB = "SZB";
	public static final String MARKET_CODE_CNY = "CNY";
	public static final String MARKET_CODE_HK = "HK";
	public static final String MARKET_CODE_USA = "USA";
	
	public static final boolean TOAST_ISSHOW = true; //是否显示Toast提醒，false表示测试阶段不需要显示
}
