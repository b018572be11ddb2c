/*
 * Implements LoginDao over three stores: LoginHttp for server calls, LoginBase for per-account
 * database rows, and the private preferences file "pre_account" for the remembered account and the
 * disclaimer flag. getErrorMsg and getResetValue take no arguments and query the same LoginHttp
 * instance that this object uses for its requests. The account and the disclaimer flag are linked:
 * replacing the stored account resets "isShow" to true.
 */
package com.quadera.dao.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.quadera.bean.AccountFundBean;
import com.quadera.bean.TradeAccount;
import com.quadera.network.LoginHttp;
import com.quadera.sqlite.LoginBase;
import com.quadera.util.UtilTool;

import java.util.List;

/**
 * 交易
 */
public class LoginImpl implements LoginDao{
	private Context mContext;
	private LoginHttp loginHttp;
	private LoginBase mBase;
	/**
	 * Private "pre_account" preferences holding the keys "account" and "isShow".
	 */
	private SharedPreferences mSharedPre;

	public LoginImpl(Context context) {
		mContext=context;
		mSharedPre=mContext.getSharedPreferences("pre_account", Context.MODE_PRIVATE);
		loginHttp=new LoginHttp(mContext);
		mBase=new LoginBase(mContext);
	}
	
	@Override
	public void saveTradeAccount(String account) {
		// The stored value picks the branch. With nothing stored, the account is written. With a
		// different account stored, it is replaced and "isShow" is set back to true, so the
		// disclaimer shows again. With the same account, nothing changes. For example, stored "A"
		// and saving "B" gives account "B" with isShow true, and saving "B" again does nothing.
		// account must not be null once a value is stored, since equals is called on it.
		String accountPre=mSharedPre.getString("account", null);
		SharedPreferences.Editor editor=mSharedPre.edit();
		if(accountPre==null) {
			editor.putString("account", account).commit();
		}
		if(accountPre!=null&&(!account.equals(accountPre))) {
			editor.remove("account");
			accountPre=mSharedPre.getString("account",null);
			editor.putString("account", account);
			editor.putBoolean("isShow", true);
			editor.commit();
		}
	}

	@Override
	public String getTradeAccount() {
		return mSharedPre.getString("account", null);
	}

	@Override
	public TradeAccount login(String account, String pwd) {
		return loginHttp.login(account, pwd);
	}

	@Override
	public String getErrorMsg() {
		// Prefers the server message; when UtilTool.isNull flags it, falls back to the error code,
		// so the caller still gets some text to show.
		String msg=loginHttp.getErrorMessage();
		if(UtilTool.isNull(msg)) {
			msg=loginHttp.getErrorCode();
		}
		return msg;
	}

	@Override
	public List<AccountFundBean> getAccountFund(String sessionId,
			String accountId) {
		return loginHttp.getAccountFundInfo(sessionId, accountId);
	}

	@Override
	public int getResetValue() {
		return loginHttp.getReset();
	}

	@Override
	public void saveDisclaimerShowFlag(boolean flag) {
		// The flag can only be switched off here. A write happens only when the stored value,
		// which defaults to true, is true and flag is false, so passing true never re-enables it.
		// Within this class, only saveTradeAccount sets it back to true, when the account changes.
		boolean oFlag=mSharedPre.getBoolean("isShow", true);
		SharedPreferences.Editor editor=mSharedPre.edit();
		if(oFlag&&(!flag)) {
			editor.putBoolean("isShow", flag).commit();
		}
	}

	@Override
	public boolean getDisclaimerShowFlag() {
		// Defaults to true when the key was never written, so the disclaimer shows until it is
		// turned off.
		return mSharedPre.getBoolean("isShow", true);
	}

	@Override
	public String changePwd(String sessionId, String accountId, String newPwd,
			String oldPwd) {
		// Arguments go to LoginHttp in the order received.
		return  loginHttp.changePwd(sessionId, accountId, newPwd, oldPwd);
	}

	/**
	 * This method and the per-account methods after it delegate to LoginBase keyed by accountId
	 * and leave preferences untouched.
	 */
	@Override
	public void updateTradeAccountToDB(String accountId, int isLocal) {
		mBase.updateTradeAccountToDB(accountId, isLocal);
	}

	@Override
	public String getLastLoginAccountId() {
		return mBase.getLastLoginAccountId();
	}

	@Override
	public void updateIsShow(String accountId, int isShow) {
		mBase.updateIsShow(accountId, isShow);
	}

	@Override
	public int getIsShow(String accountId) {
		return mBase.getIsShow(accountId);
	}

	/**
	 * 更新登录时间
	 * @param accountId
	 * @param loginTime
	 */
	@Override
	public void updateLoginTime(String accountId, String loginTime) {
		mBase.updateLoginTime(accountId, loginTime);
	}

}
