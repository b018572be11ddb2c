/*
 * Wraps the trading-account calls: login, account cash, password change and version check. The
 * first three are POSTs that the base class sends form-encoded, and the version check is a GET
 * with query parameters. parseProperty dispatches on the method name to fill mAccount, mFunds,
 * pwdChangeResult, version or mReset. Each public method returns the field its parser fills, so
 * the value depends on the order of calls on one instance. login and getAccountFundInfo null their
 * field first, while changePwd, getVersion and getReset can return a value left by an earlier
 * call.
 */
package com.quadera.network;

import android.content.Context;
import android.util.Log;

import com.quadera.bean.AccountFundBean;
import com.quadera.bean.Parameter;
import com.quadera.bean.TradeAccount;
import com.quadera.bean.VersionBean;
import com.quadera.constant.HttpUrls;
import com.quadera.constant.MethodName;
import com.quadera.util.UtilTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoginHttp extends AbsHttpConnection{
	
	private TradeAccount mAccount;
	
	private List<AccountFundBean> mFunds;
	
	private double purchasingPower;
	/**
	 * Starts at -1 and changes only when a cash query comes back with a result other than "1".
	 * Later successful queries do not reset it.
	 */
	private int mReset = -1;
	
	private Context mContext;
	
	private String pwdChangeResult;
	private VersionBean version;
	
	public LoginHttp(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected String getServiceUrl(MethodName methodName) {
		// Unmapped names get an empty URL.
		String result ="";
		if(methodName.equals(MethodName.LoginTrade)){
			result = HttpUrls.URL_LOGIN;
		}else if(methodName.equals(MethodName.GetAccountFund)){
			result = HttpUrls.URL_CASH;
		}else if(methodName.equals(MethodName.ChangePwd)){
			result = HttpUrls.URL_CHANGE_PWD;
		}else if(methodName.equals(MethodName.GetVersion)){
			result = "https://hq.broker.example/price/checkversion";
		}
		return result;
	}
	
	/**
	 * 用户登录
	 * @param account
	 * @param pwd
	 * @return
	 */
	public TradeAccount login(String account,String pwd){
		// Cleared so that a failed login returns null.
		if(mAccount != null){
			mAccount = null;
		}
		List<Parameter> params = new ArrayList<Parameter>();
		params.add(new Parameter("account", account));
		params.add(new Parameter("password", pwd));
		// LoginTrade is one of the names the base class sends as a form body.
		post(MethodName.LoginTrade, params);
		return mAccount;
	}
	/**
	 * 获取资金信息
	 * @return
	 */
	public List<AccountFundBean> getAccountFundInfo(String sessionID,String accountID){
		// Cleared so that a failure returns null rather than the last list.
		mFunds = null;
		List<Parameter> params = new ArrayList<Parameter>();
		params.add(new Parameter("sessionid", sessionID));
		params.add(new Parameter("accountid", accountID));
		post(MethodName.GetAccountFund, params);
		return mFunds;
	}
	
	/**
	 * 修改密码
	 * @param sessionId
	 * @param accountId
	 * @param newPass 新密码
	 * @param oldPass 旧密码
	 */
	public String changePwd(String sessionId,String accountId,String newPass,String oldPass){
		List<Parameter> params = new ArrayList<Parameter>();
		params.add(new Parameter("sessionid", sessionId));
		params.add(new Parameter("accountid", accountId));
		params.add(new Parameter("newpass", newPass));
		params.add(new Parameter("oldpass", oldPass));
		post(MethodName.ChangePwd, params);
		// Holds the result string from the latest parsed reply; a failed request leaves an earlier
		// value in place.
		return pwdChangeResult;
	}
	
	public VersionBean getVersion(String name,String appVer,String type,String sysVer){
		List<Parameter> list = new ArrayList<Parameter>();
		Parameter param = new Parameter("name", name);
		list.add(param);
		param = new Parameter("appver", appVer);
		list.add(param);
		param = new Parameter("type", type);
		list.add(param);
		param = new Parameter("sysver", sysVer);
		list.add(param);
		get(MethodName.GetVersion, list);
		// Set only when a reply with result "1" and a data object was parsed; otherwise the value
		// from an earlier call is returned.
		return version;
	}
	

	@Override
	protected void parseProperty(String object, MethodName methodName)
			throws Exception {
		
		// result is read as a string for every method, so a reply without it throws before
		// dispatch and nothing is stored. Android's org.json turns a numeric 1 into "1" for the
		// comparisons below.
		JSONObject jo = new JSONObject(object);

		String result = jo.getString("result");
		
		if(methodName.equals(MethodName.LoginTrade)){
			parseLogin(jo);
		}else if(methodName.equals(MethodName.GetAccountFund)){
			Log.d("jian", "object"+object);
			if(result.equals("1")){
				parseCash(jo);
			}else{
				// On a failed cash query, the server's reset flag and message are kept. If reset
				// is missing, getInt throws and the message is not stored.
				mReset = jo.getInt("reset");
				setErrorMessage(mContext, jo.getString("message"));
			}
		}else if(methodName.equals(MethodName.ChangePwd)){
			// The result is stored whatever its value. When a message is present, errorCode
			// becomes the server's result value instead of an HTTP-style string.
			pwdChangeResult = result;
			if(jo.has("message")){
				setErrorCode(jo.getString("result"));
				setErrorMessage(mContext, jo.getString("message"));
			}
		}else if (methodName.equals(MethodName.GetVersion)) {
			Log.d("jian", "object"+object);
			// Only a result of "1" together with a data object produces a VersionBean.
			if (result.equals("1")) {
				if (jo.has("data")) {
					JSONObject data = jo.getJSONObject("data");
					parseVersion(data);
				}
			}
		}else{
			// Fallback for any other method name: when a message is given, it copies result and
			// message into the error fields.
			if(jo.has("message")){
				setErrorCode(jo.getString("result"));
				setErrorMessage(mContext, jo.getString("message"));
			}
		}
		
	}
	
	/**
	 * A result of "1" or "Y" counts as success. "1" marks a first login and carries only the
	 * session and account ids, while "Y" also carries profile and commission fields. mAccount is
	 * assigned before those fields are read, so a missing key or a non-numeric rate makes login
	 * return a partly filled account.
	 */
	private void parseLogin(JSONObject jo) throws Exception {
		
		String result = jo.getString("result");
		
		if(result.equals("1")||result.equals("Y")) {//成功
			mAccount = new TradeAccount();
			mAccount.setSessionId(jo.getString("session_id"));
			mAccount.setAccountId(jo.getString("accountid"));
			if(result.equals("1")){
				mAccount.setFirst(true);
			}	else {
				mAccount.setFirst(false);
			
				mAccount.setRealUserName(jo.getString("real_user_name"));
				mAccount.setLastTime(jo.getString("lasttime"));
				// Rates arrive as strings and are parsed with Double.valueOf, which throws
				// NumberFormatException on non-numeric text.
				mAccount.setCommissionRate(Double.valueOf(jo.getString("commission_rate")));
				mAccount.setMinCommissionAmount(Double.valueOf(jo.getString("min_commissionamount")));
				mAccount.setSertime(jo.getString("sertime"));
			}
		}else{
			if(jo.has("message")){
				setErrorMessage(mContext, jo.getString("message"));
			}
		}
	}
	
	/**
	 * Builds one bean per block in a fixed order, TOTAL, HKD, CNY, USD, and skips absent blocks.
	 * For example, a reply with TOTAL and USD gives a list of two with TOTAL first. The list is
	 * replaced before any block is read.
	 */
	private void parseCash(JSONObject jo) throws Exception {
		
		mFunds = new ArrayList<AccountFundBean>();
		
		// The TOTAL bean carries only cash on hold, currency, available balance and purchasing
		// power.
		if(jo.has("TOTAL")){
			AccountFundBean fund = new AccountFundBean();
			JSONObject total = jo.getJSONObject("TOTAL");
			// Each numeric field is set only when UtilTool.isConvert accepts its string form;
			// otherwise the bean keeps its default. The value is still read with getString first,
			// so the key itself must exist.
			if(UtilTool.isConvert(total.getString("CashOnHold"))){
				fund.setCashOnHold(total.getDouble("CashOnHold"));
			}
			fund.setCurrency(total.getString("Currency"));
			if(UtilTool.isConvert(total.getString("AvailableBalance"))){
				fund.setAvailableBalance(total.getDouble("AvailableBalance"));
			}
			if(UtilTool.isConvert(total.getString("PurchasingPower"))){
				fund.setPurchasingPower(total.getDouble("PurchasingPower"));
			}
			mFunds.add(fund);
		}
		
		if(jo.has("HKD")){
			AccountFundBean fund = new AccountFundBean();
			JSONObject hkd = jo.getJSONObject("HKD");
			if(UtilTool.isConvert(hkd.getString("T1Balance"))){
				fund.setT1Balance(hkd.getDouble("T1Balance"));
			}
			if(UtilTool.isConvert(hkd.getString("CashOnHold"))){
				fund.setCashOnHold(hkd.getDouble("CashOnHold"));
			}
			if(UtilTool.isConvert(hkd.getString("CashMov"))){
				fund.setCashMov(hkd.getDouble("CashMov"));
			}
			if(UtilTool.isConvert(hkd.getString("TodayBuy"))){
				fund.setTodayBuy(hkd.getDouble("TodayBuy"));
			}
			if(UtilTool.isConvert(hkd.getString("TodaySell"))){
				fund.setTodaySell(hkd.getDouble("TodaySell"));
			}
			if(UtilTool.isConvert(hkd.getString("ExRate"))){
				fund.setExRate(hkd.getDouble("ExRate"));
			}
			
			if(UtilTool.isConvert(hkd.getString("AvailableBalance"))){
				fund.setAvailableBalance(hkd.getDouble("AvailableBalance"));
			}
			if(UtilTool.isConvert(hkd.getString("PurchasingPower"))){
				fund.setPurchasingPower(hkd.getDouble("PurchasingPower"));
			}
			
			if(UtilTool.isConvert(hkd.getString("SalesProceed"))){
				fund.setSalesProceed(hkd.getDouble("SalesProceed"));
			}
			// Currency is read without a guard, so a block that lacks it throws before its bean is
			// added, and the list keeps only the earlier blocks.
			fund.setCurrency(hkd.getString("Currency"));
			
			mFunds.add(fund);
		}
		
		// Same fields and guards as the HKD block.
		if(jo.has("CNY")){
			AccountFundBean fund = new AccountFundBean();
			JSONObject cny = jo.getJSONObject("CNY");
			if(UtilTool.isConvert(cny.getString("T1Balance"))){
				fund.setT1Balance(cny.getDouble("T1Balance"));
			}
			if(UtilTool.isConvert(cny.getString("CashOnHold"))){
				fund.setCashOnHold(cny.getDouble("CashOnHold"));
			}
			if(UtilTool.isConvert(cny.getString("CashMov"))){
				fund.setCashMov(cny.getDouble("CashMov"));
			}
			if(UtilTool.isConvert(cny.getString("TodayBuy"))){
				fund.setTodayBuy(cny.getDouble("TodayBuy"));
			}
			if(UtilTool.isConvert(cny.getString("TodaySell"))){
				fund.setTodaySell(cny.getDouble("TodaySell"));
			}
			if(UtilTool.isConvert(cny.getString("ExRate"))){
				fund.setExRate(cny.getDouble("ExRate"));
			}
			if(UtilTool.isConvert(cny.getString("AvailableBalance"))){
				fund.setAvailableBalance(cny.getDouble("AvailableBalance"));
			}
			if(UtilTool.isConvert(cny.getString("PurchasingPower"))){
				fund.setPurchasingPower(cny.getDouble("PurchasingPower"));
			}
			
			if(UtilTool.isConvert(cny.getString("SalesProceed"))){
				fund.setSalesProceed(cny.getDouble("SalesProceed"));
			}
			fund.setCurrency(cny.getString("Currency"));
			
			mFunds.add(fund);
		}
		
		// Same fields and guards as the HKD block; this block is added last.
		if(jo.has("USD")){
			AccountFundBean fund = new AccountFundBean();
			JSONObject usd = jo.getJSONObject("USD");
			if(UtilTool.isConvert(usd.getString("T1Balance"))){
				fund.setT1Balance(usd.getDouble("T1Balance"));
			}
			if(UtilTool.isConvert(usd.getString("CashOnHold"))){
				fund.setCashOnHold(usd.getDouble("CashOnHold"));
			}
			if(UtilTool.isConvert(usd.getString("CashMov"))){
				fund.setCashMov(usd.getDouble("CashMov"));
			}
			if(UtilTool.isConvert(usd.getString("TodayBuy"))){
				fund.setTodayBuy(usd.getDouble("TodayBuy"));
			}
			if(UtilTool.isConvert(usd.getString("TodaySell"))){
				fund.setTodaySell(usd.getDouble("TodaySell"));
			}
			if(UtilTool.isConvert(usd.getString("ExRate"))){
				fund.setExRate(usd.getDouble("ExRate"));
			}
			if(UtilTool.isConvert(usd.getString("AvailableBalance"))){
				fund.setAvailableBalance(usd.getDouble("AvailableBalance"));
			}
			if(UtilTool.isConvert(usd.getString("PurchasingPower"))){
				fund.setPurchasingPower(usd.getDouble("PurchasingPower"));
			}
			
			if(UtilTool.isConvert(usd.getString("SalesProceed"))){
				fund.setSalesProceed(usd.getDouble("SalesProceed"));
			}
			fund.setCurrency(usd.getString("Currency"));
			
			mFunds.add(fund);
		}
	}

	
	/**
	 * All four keys are required. A missing one throws after version has already been replaced,
	 * which leaves a partly filled bean.
	 */
	private void parseVersion(JSONObject jo) throws Exception {
		if (jo != null) {
			version = new VersionBean();
			version.setVersionName(jo.getString("ver"));
			version.setUpdateTime(jo.getString("date"));
			version.setUpdateTip(jo.getString("tip"));
			version.setLoadUrl(jo.getString("url"));
		}

	}
	
	public int getReset(){
		return mReset;
	}
}
