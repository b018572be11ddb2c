/*
 * Wraps four trading requests (trade price lookup, position list, order placement and agency order
 * list) over the shared HTTP base class. Each public method resets or prepares its result field,
 * builds Parameter pairs, calls get or post with a MethodName, and returns the field that
 * parseProperty fills when it handles that MethodName's response. getServiceUrl maps the same
 * MethodName values to their endpoints. Results live in instance fields shared across calls, so
 * one instance holds the last response of each kind, and mReset keeps a failure code that
 * getResult exposes.
 */
package com.quadera.network;

import android.content.Context;
import android.util.Log;

import com.quadera.bean.GeneratedOrderBean;
import com.quadera.bean.OrderInfoBean;
import com.quadera.bean.Parameter;
import com.quadera.bean.PositionStockBean;
import com.quadera.bean.TradePriceBean;
import com.quadera.constant.HttpUrls;
import com.quadera.constant.MethodName;
import com.quadera.util.UtilTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StockTradeHttp extends AbsHttpConnection {

	private Context					mContext;
	private List<PositionStockBean>	positions;
	private List<GeneratedOrderBean>	orders;
	private TradePriceBean					mPrice;
	/**
	 * Both start at -1. placeOrder sets mResult back to -1 before each request, so -1 means no
	 * successful order reply was parsed.
	 */
	private int											mResult				= -1, mReset = -1;

	public StockTradeHttp(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected String getServiceUrl(MethodName methodName) {
		// A MethodName outside the four handled ones yields an empty URL rather than null.
		String url = "";
		if (methodName.equals(MethodName.GetTradePrice)) {
			url = HttpUrls.URL_TRADE_PRICE;
		} else if (methodName.equals(MethodName.GetPositions)) {
			url = HttpUrls.URL_POSITIONS;
		} else if (methodName.equals(MethodName.PlaceOrder)) {
			url = HttpUrls.URL_PLACE_ORDER;
		} else if (methodName.equals(MethodName.GetAgencyOrders)) {
			url = HttpUrls.URL_GET_AGENCY_ORDERS;
		}
		return url;
	}

	public TradePriceBean getTradePrice(String code) {
		// Cleared first so that a failed or unparsed reply returns null instead of the previous
		// quote.
		mPrice = null;
		List<Parameter> params = new ArrayList<Parameter>();
		params.add(new Parameter("code", code));

		get(MethodName.GetTradePrice, params);
		return mPrice;
	}

	public List<PositionStockBean> getPositions(String sessionId, String accountId) {
		List<Parameter> params = new ArrayList<Parameter>();
		params.add(new Parameter("sessionid", sessionId));
		params.add(new Parameter("accountid", accountId));

		post(MethodName.GetPositions, params);
		// positions is not reset here. It holds whatever parsePositions or the failure branch last
		// assigned, which is null for an empty data array or an error reply.
		return positions;
	}

	public int placeOrder(OrderInfoBean order) {
		mResult = -1;
		List<Parameter> params = new ArrayList<Parameter>();
		params.add(new Parameter("sessionid", order.getSessionId()));
		params.add(new Parameter("accountid", order.getAccountId()));
		params.add(new Parameter("code", order.getCode()));
		params.add(new Parameter("price", order.getPrice()));
		params.add(new Parameter("qty", order.getQty()));
		params.add(new Parameter("orderid", order.getOrderId()));
		params.add(new Parameter("otype", order.getPtype()));
		params.add(new Parameter("excode", order.getExcode()));
		params.add(new Parameter("side", order.getSide()));
		params.add(new Parameter("ordertype", order.getOrderType()));
		post(MethodName.PlaceOrder, params);
		return mResult;
	}

	public List<GeneratedOrderBean> getAgencyOrders(String sessionId, String accountId, String beDate, String endDate, String cmd) {
		// The same list object is reused and cleared on each call, so a caller holding an earlier
		// result sees it emptied. On an error reply parseProperty replaces the field with null.
		if (orders == null) {
			orders = new ArrayList<GeneratedOrderBean>();
		} else {
			orders.clear();
		}
		List<Parameter> params = new ArrayList<Parameter>();
		params.add(new Parameter("sessionid", sessionId));
		params.add(new Parameter("accountid", accountId));
		// The date bounds are optional, and each is sent only when UtilTool.isNull is false for
		// it. With both absent the request carries just sessionid, accountid and cmd.
		if (!UtilTool.isNull(beDate)) {
			params.add(new Parameter("bedate", beDate));
		}
		if (!UtilTool.isNull(endDate)) {
			params.add(new Parameter("enddate", endDate));
		}
		params.add(new Parameter("cmd", cmd));
		post(MethodName.GetAgencyOrders, params);
		return orders;
	}

	@Override
	protected void parseProperty(String object, MethodName methodName) throws Exception {
		JSONObject jo = new JSONObject(object);
		// A reply without result makes getString throw JSONException out of parseProperty. Every
		// branch treats only the string "1" as success.
		String result = jo.getString("result");
		if (methodName.equals(MethodName.GetTradePrice)) {
			if (result.equals("1")) {
				parseTradePrice(jo.getJSONObject("data"));
			} else {
				setErrorMessage(mContext, jo.getString("message"));
			}
		} else if (methodName.equals(MethodName.GetPositions)) {
			if (result.equals("1")) {
				parsePositions(jo.getJSONArray("data"));
			} else {
				// Failure replies for positions must carry reset and message, because getInt and
				// getString throw when either is missing.
				mReset = jo.getInt("reset");
				setErrorMessage(mContext, jo.getString("message"));
				positions = null;
			}
		} else if (methodName.equals(MethodName.PlaceOrder)) {
			Log.d("jian", "obj=" + object);
			if (jo.getString("result").equals("1")) {
				parsePlaceOrder(jo);
			} else {
				Log.d("jian", "2222");
				// Unlike the other branches, an order failure reads reset and its text only when
				// those keys are present, and it falls back from message to msg.
				if (jo.has("reset")) {
					mReset = -1;
					mReset = jo.getInt("reset");
				}
				if (jo.has("message")) {
					setErrorMessage(mContext, jo.getString("message"));
				} else if (jo.has("msg")) {
					setErrorMessage(mContext, jo.getString("msg"));
				}
			}
		} else if (methodName.equals(MethodName.GetAgencyOrders)) {
			if (result.equals("1")) {
				parseGetAgencyOrders(jo.getJSONArray("data"));
			} else {
				mReset = jo.getInt("reset");
				setErrorMessage(mContext, jo.getString("message"));
				orders = null;
			}
		}

	}

	private void parseTradePrice(JSONObject data) throws Exception {
		mPrice = new TradePriceBean();
		mPrice.setCode(data.getString("code"));
		mPrice.setName(data.getString("name"));
		mPrice.setType(data.getString("type"));
		mPrice.setBuyPrice(data.getString("buyp"));
		mPrice.setBuyQty(data.getString("buyv"));
		mPrice.setSellPrice(data.getString("sellp"));
		mPrice.setSellQty(data.getString("sellv"));
		mPrice.setXj(data.getString("xj"));
		mPrice.setZd(data.getString("zd"));
		mPrice.setZdf(data.getString("zdf"));
		mPrice.setCurrency(data.getString("cur"));
		// spread and lot arrive as strings and go through Double.valueOf and Integer.valueOf, so a
		// non-numeric value throws NumberFormatException out of parseProperty.
		mPrice.setSpread(Double.valueOf(data.getString("spread")));
		mPrice.setLot(Integer.valueOf(data.getString("lot")));
		// close is optional. When the key is absent the price gets "0.00".
		if (data.has("close")) {
		mPrice.setClose(data.getString("close"));
		} else {
			mPrice.setClose("0.00");
		}
	}

	private void parsePositions(JSONArray ja) throws Exception {
		int length = ja.length();
		// A zero-length array sets positions to null rather than to an empty list, the same as the
		// error branch.
		if (length > 0) {
			positions = new ArrayList<PositionStockBean>();
			for (int i = 0; i < length; i++) {
				PositionStockBean ps = new PositionStockBean();
				JSONObject jo = ja.getJSONObject(i);
				ps.setCode(jo.getString("stockcode"));
				ps.setName(jo.getString("stockname"));
				ps.setQuantity(Integer.valueOf(jo.getString("qty")));
				ps.setQtySell(Integer.valueOf(jo.getString("qtysell")));
				ps.setCurrentPrice(jo.getString("now"));
				ps.setPl(Double.valueOf(jo.getString("yk")));
				ps.setPlp(jo.getString("ykper"));
				ps.setCost(jo.getString("avgprice"));
				ps.setCcy(jo.getString("ccy"));

				positions.add(ps);
			}
		} else {
			positions = null;
		}
	}

	private void parsePlaceOrder(JSONObject jo) throws Exception {
		// This runs only when result is "1", so mResult becomes 1 on success.
		mResult = jo.getInt("result");
	}

	private void parseGetAgencyOrders(JSONArray ja) throws Exception {
		int length = ja.length();
		// Entries are appended to the list that getAgencyOrders created or cleared, so that method
		// must run before this one.
		if (length > 0) {
			for (int i = 0; i < length; i++) {
				JSONObject jo = ja.getJSONObject(i);
				GeneratedOrderBean order = new GeneratedOrderBean();
				order.setCode(jo.getString("code"));
				order.setName(jo.getString("name"));
				order.setSide(jo.getInt("side"));
				order.setPrice(jo.getDouble("price"));
				order.setQty(jo.getInt("qty"));
				order.setOrderStatus(jo.getString("status"));
				order.setPtype(jo.getString("otype"));
				order.setDealPrice(jo.getString("avprice"));
				order.setDealQty(jo.getInt("fillqty"));
				order.setOrderId(jo.getString("orderid"));
				order.setAgencyTime(jo.getString("datetime"));
				orders.add(order);
			}
		} else {
			// An empty array leaves orders as an empty list, whereas parsePositions uses null for
			// the same case.
			if (orders != null) {
				if (orders.size() != 0) {
					orders.clear();
				}
			}
		}
	}

	/**
	 * Returns mReset, not mResult. It is the reset code from the last failed positions, order or
	 * agency-order reply that carried one.
	 */
	public int getResult() {
		return mReset;
	}

}
