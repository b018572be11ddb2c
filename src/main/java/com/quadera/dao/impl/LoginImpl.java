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
	private SharedPreferences mSharedPre;

	public LoginImpl(Context context) {
		mContext=context;
		// Account and disclaimer flag live in "pre_account", separate from the "kexPre" file the
		// quote classes share.
		mSharedPre=mContext.getSharedPreferences("pre_account", Context.MODE_PRIVATE);
		loginHttp=new LoginHttp(mContext);
		mBase=new LoginBase(mContext);
	}
	
	@Override
	public void saveTradeAccount(String account) {
		// Null here means no account has ever been saved.
		String accountPre=mSharedPre.getString("account", null);
		SharedPreferences.Editor editor=mSharedPre.edit();
		// The first account saved leaves "isShow" alone, so its default of true still applies.
		if(accountPre==null) {
			editor.putString("account", account).commit();
		}
		// When an account is already stored, account must not be null, or equals throws. Saving
		// the same account again writes nothing.
		if(accountPre!=null&&(!account.equals(accountPre))) {
			editor.remove("account");
			accountPre=mSharedPre.getString("account",null);
			editor.putString("account", account);
			// A switch to another account turns the disclaimer flag back on, so the new account
			// sees the disclaimer again.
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
		// Prefer the server message and fall back to the error code when UtilTool.isNull reports
		// the message as empty.
		String msg=loginHttp.getErrorMessage();
		if(UtilTool.isNull(msg)) {
			msg=loginHttp.getErrorCode();
		}
		return msg;
	}

	@Override
	public List<AccountFundBean> getAccountFund(String account,
			String password) {
		return loginHttp.getAccountFundInfo(account, password);
	}

	@Override
	public int getResetValue() {
		return loginHttp.getReset();
	}

	@Override
	public void saveDisclaimerShowFlag(boolean flag) {
		boolean oFlag=mSharedPre.getBoolean("isShow", true);
		SharedPreferences.Editor editor=mSharedPre.edit();
		if(oFlag&&(!flag)) {
			editor.putBoolean("isShow", flag).commit();
		}
	}

	@Override
	public boolean getDisclaimerShowFlag() {
		// Defaults to true when nothing has been stored yet.
		return mSharedPre.getBoolean("isShow", true);
	}

	@Override
	public String changePwd(String account, String oldPwd, String newPwd,
			String mobile) {
		// Arguments go to LoginHttp in the order received. LoginDao names the second and third pwd
		// and old.
		return  loginHttp.changePwd(account, oldPwd, newPwd, mobile);
	}

	@Override
	public void updateTradeAccountToDB(String sessionID, int is_record) {
		mBase.updateTradeAccountToDB(sessionID, is_record);
	}

	@Override
	public String getLastLoginAccountId() {
		return mBase.getLastLoginAccountId();
	}

	@Override
	public void updateIsShow(String sessionID, int is_show) {
		mBase.updateIsShow(sessionID, is_show);
	}

	@Override
	public int getIsShow(String sessionID) {
		return mBase.getIsShow(sessionID);
	}

	/**
	 * 更新登录时间
	 * @param sessionID
	 * @param loginTime
	 */
	@Override
	public void updateLoginTime(String sessionID, String loginTime) {
		mBase.updateLoginTime(sessionID, loginTime);
	}

}
