package com.quadera.constant;

/**
 * The constant names use mixed case, so any lookup by name() must match the exact spelling, e.g.
 * getQuotes against GetKLine.
 */
public enum MethodName {
	getQuotes,// 获取期权报价方法
	SortOptionalStock, //股票排序
	GetSearchStock, // 获取搜索股票
	GetTiming, //获取分时图数据
	GetKLine, // 用于获取五日、日、周、月、年k线数据kline。
	GetMKTStatus, //市场状态
	
	LoginTrade, //登录交易账户
	GetAccountFund, //获取资金账户
	GetTradePrice, //查询股票实时行情
	GetPositions, //查询持有仓位
	PlaceOrder,//下单
	GetAgencyOrders, //查询委托单
	ChangePwd,//修改密码
	GetMarketZdRankings, //A股涨跌幅（上证/深证）
	GetStockBasicQuote,//股票基本行情
	GetVersion, //获取版本信息
	GetForumData, //股吧数据
	GetUsMarketQuote, //指数行情
	GetUsMarketZdRankings, //成份股涨跌幅（美股、港股）
	GetFunds, //投标基金列表
	getLives;
	
	
}
