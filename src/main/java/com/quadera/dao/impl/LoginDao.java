/*
 * Declares the trading-account operations, as LoginImpl shows: server login, fund info and
 * password change. It also covers the error text and reset value read back from that client, the
 * remembered account and disclaimer flag kept in preferences, and per-account rows in the local
 * database.
 */
package com.quadera.dao.impl;

import com.quadera.bean.AccountFundBean;
import com.quadera.bean.TradeAccount;

import java.util.List;

/**
 * 交易
 */
public interface LoginDao {

	public void saveTradeAccount(String account);
	public String getTradeAccount();
	public TradeAccount login(String account, String pwd);
	public String getErrorMsg();
	public List<AccountFundBean> getAccountFund(String sessionId, String accountId);
	public int getResetValue();
	public void saveDisclaimerShowFlag(boolean flag);
	public boolean getDisclaimerShowFlag();
	public String changePwd(String sessionId, String accountId, String newPwd, String oldPwd);
	public void updateTradeAccountToDB(String accountId, int isLocal);
	public String getLastLoginAccountId();
	public void updateIsShow(String accountId, int isShow);
	public int getIsShow(String accountId);
	public void updateLoginTime(String accountId, String loginTime);
}
