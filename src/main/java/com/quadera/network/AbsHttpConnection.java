/*
 * Sends blocking HTTP GET or POST requests through Apache HttpClient and hands each status-200
 * body to a subclass parser. A subclass maps each MethodName to a base URL in getServiceUrl and
 * reads the body in parseProperty. The parser stores its results in the subclass's own fields,
 * which the subclass's public methods return after calling get or post. Transport failures and
 * non-200 statuses fill errorCode, while parsers may fill errorMessage. Parse exceptions are
 * printed and dropped, so callers learn of a failure only from the result fields and the two error
 * getters.
 */
package com.quadera.network;

import android.content.Context;

import com.quadera.bean.Parameter;
import com.quadera.constant.MethodName;
import com.quadera.util.KEXLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 网络请求通用控制器
 * 
 */
public abstract class AbsHttpConnection{
	private final String TAG = "HttpConnection";

	protected String type_get = "get";
	protected String type_post = "post";
	/**
	 * Used for both the connect timeout and the socket-read timeout. HttpClient reads these
	 * parameters in milliseconds, so each wait is capped at 6 seconds.
	 */
	private int TIMEOUT = 6000; // 超时时间
	protected String TOKEN = "token";
	/**
	 * Holds the last failure on this instance. doGet writes "<method>: <status or exception>",
	 * doPost writes "<method>ErrorCode: ...", and a subclass can put in a server value through
	 * setErrorCode.
	 */
	private String errorCode = "";
	/**
	 * Set only by subclasses through setErrorMessage, usually from a message field in the server's
	 * reply. It stays empty when the last call did not set it.
	 */
	private String errorMessage = "";

	/**
	 * The context is not kept here; subclasses store their own copy.
	 */
	protected AbsHttpConnection(Context context) {
	}

	/**
	 * get方式请求数据
	 * 
	 * @param methodName
	 *            远程调取的函数名
	 * @param parameters
	 *            调取函数所使用参数的键值对
	 */
	protected String get(MethodName methodName, List<Parameter> parameters) {
		// Both error fields are cleared before each request, so the getters report only this
		// call's outcome. Read them before issuing another request on the same instance.
		errorMessage = "";
		errorCode = "";
		return doGet(methodName, parameters);
	}

	/**
	 * post方式请求数据
	 * 
	 * @param methodName
	 *            远程调取的函数名
	 * @param params
	 *            调取函数所使用参数的键值对
	 */
	protected String post(MethodName methodName, List<Parameter> params) {
		errorMessage = "";
		errorCode = "";
		return doPost(methodName, params);
	}

	/**
	 * Builds the query URL and runs the request synchronously. On status 200 it decodes the body
	 * as UTF-8 and passes it to the subclass parser. Any other status leaves the body empty, so
	 * parseProperty is skipped and only errorCode records the status, e.g. "<method>: 503".
	 * Results reach callers through the subclass's fields, not through the returned string.
	 */
	private String doGet(MethodName methodName, List<Parameter> parameters) {
		HttpGet httpGet = null;
		String errorMsg = "";
		try {
			String uri = serviceUrl(methodName, parameters);
			KEXLog.w(TAG, " " + uri);
			httpGet = new HttpGet(uri);
			// A new client is built for each request, so the timeouts set here apply to this call
			// only.
			HttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, TIMEOUT); // 连接超时
			httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					TIMEOUT); // response超时

			KEXLog.startTime();
			
			HttpResponse httpResponse = httpclient.execute(httpGet);
			
			String result = "";
			int status = httpResponse.getStatusLine().getStatusCode();
			if (status == 200) {
				 result = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
				KEXLog.i("doGet--" + methodName, result.toString());
			} else {
				errorCode = methodName + ": " + status;
			}
			KEXLog.endTime("AbsHttpConnection", "AbsHttpConnection");
			// Also reached on the non-200 path, where the empty result makes it return at once.
			parsePropertyQuietly(result, methodName);
		} catch (ClientProtocolException e) {
			// ClientProtocolException is an IOException subclass, so it must stay above the
			// IOException catch to compile. All three branches write the same errorCode format.
			errorCode = methodName + ": " + e;
			e.printStackTrace();
		} catch (IOException e) {
			errorCode = methodName + ": " + e;
			e.printStackTrace();
		} catch (Exception e) {
			errorCode = methodName + ": " + e;
			e.printStackTrace();
		}
		return errorMsg;
	}
	
	/**
	 * post请求网络
	 * @param methodName
	 * @param params
	 * @return
	 */
	private String doPost(MethodName methodName, List<Parameter> params) {
		// Sends every parameter in the request body to the plain service URL. On status 200 it
		// passes the UTF-8 body to the subclass parser, exactly as doGet does.
		HttpPost httpPost = null;
		String errorMsg = "";
		try {
			// The POST URL carries no query string.
			String uri = getPostUrl(methodName);
			KEXLog.i(methodName.toString(),uri);
			httpPost = new HttpPost(uri);
			String finalParams = "";
			// These six method names are sent as a form body: key=value pairs joined with "&",
			// with values URL-encoded as UTF-8 and keys left as they are. Example: account "ab c"
			// and password "x&y" give "account=ab+c&password=x%26y". This branch calls
			// params.size() directly, so a null list here ends in the generic catch with errorCode
			// set.
			if(methodName.equals(MethodName.LoginTrade)||methodName.equals(MethodName.GetAccountFund)
					||methodName.equals(MethodName.GetPositions)||methodName.equals(MethodName.PlaceOrder)
					||methodName.equals(MethodName.GetAgencyOrders)||methodName.equals(MethodName.ChangePwd)){
				
				int length = params.size();
				for (int i = 0; i < length; i++) {
					Parameter param = params.get(i);
					finalParams = finalParams + param.getKey() + "="
							+ URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8");
					if (i != length - 1) {
						finalParams = finalParams + "&";
					}
				}
			}else{
				// Every other method name sends a JSON object built from the pairs, and a null or
				// empty list yields "{}". A repeated key keeps its last value, because put
				// replaces the earlier one.
				JSONObject jo = new JSONObject();
				if(params != null && !params.isEmpty()){
					for(int i=0;i<params.size();i++){
						Parameter p = params.get(i);
						jo.put(p.getKey(), p.getValue());
					}
				}
				finalParams = jo.toString();
				KEXLog.i("doPost--params " + methodName, finalParams);
			}
			
			// 提交请求参数
			StringEntity se = new StringEntity(finalParams, "UTF-8");
			// This list of names must match the check above so that a form body is labelled
			// form-urlencoded. The JSON body keeps StringEntity's default content type.
			if(methodName.equals(MethodName.LoginTrade)||methodName.equals(MethodName.GetAccountFund)
					||methodName.equals(MethodName.GetPositions)||methodName.equals(MethodName.PlaceOrder)
					||methodName.equals(MethodName.GetAgencyOrders)||methodName.equals(MethodName.ChangePwd)){
				se.setContentType("application/x-www-form-urlencoded");
			}
			httpPost.setEntity(se);
			HttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, TIMEOUT); // 连接超时
			httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					TIMEOUT); // response超时

			KEXLog.startTime();
			
			HttpResponse httpResponse = httpclient.execute(httpPost);
			
			String result = "";
			
			int status = httpResponse.getStatusLine().getStatusCode();
			KEXLog.i("doPost--"+methodName+"--status",""+status);
			if (status == 200) {
				result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				KEXLog.i("doPost--" + methodName, result.toString());
			} else {
				// Unlike doGet, no separator comes before "ErrorCode", e.g. "<method>ErrorCode:
				// 500".
				errorCode = methodName +"ErrorCode: "+ status;
			}
			KEXLog.endTime("AbsHttpConnection", "AbsHttpConnection");
			parsePropertyQuietly(result, methodName);
		} catch (UnsupportedEncodingException e) {
			// URLEncoder or StringEntity can throw this. Like ClientProtocolException it is an
			// IOException subclass, so it must be caught before IOException.
			errorCode = methodName + "ErrorCode: " + e;
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			errorCode = methodName + "ErrorCode: " + e;
			e.printStackTrace();
		} catch (IOException e) {
			errorCode = methodName + "ErrorCode: " + e;
			e.printStackTrace();
		} catch (Exception e) {
			errorCode = methodName + "ErrorCode: " + e;
			e.printStackTrace();
		}
		return errorMsg;
	}

	/**
	 * 获取url带参数
	 * 
	 * @param methodName
	 * @param parameters
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	private String serviceUrl(MethodName methodName, List<Parameter> parameters) throws UnsupportedEncodingException {
		// Appends each pair as "&key=value" with the value's toString URL-encoded, then turns the
		// first "&" into "?". Example: base U with p=1 and n=20 becomes U&p=1&n=20, then
		// U?p=1&n=20. A null or empty list returns the base unchanged, and a null value throws,
		// which doGet catches.
		String uri = getServiceUrl(methodName);
		if (parameters != null && !parameters.isEmpty()) {
			for (int i = 0; i < parameters.size(); i++) {
				Parameter p = parameters.get(i);
				uri = uri + "&" + p.getKey() + "=" + URLEncoder.encode(p.getValue().toString(),"UTF-8");
			}
			uri = uri.replaceFirst("&", "?");
		}
		return uri;
	}
	
	private String getPostUrl(MethodName methodName){
		return getServiceUrl(methodName);
	}

	/**
	 * Skips parsing for a null or empty body, which is what doGet and doPost pass after a non-200
	 * status. Any exception from the subclass parser is printed and dropped, so it never reaches
	 * errorCode.
	 */
	private void parsePropertyQuietly(String object, MethodName methodName) {
		if (object == null || "".equals(object)) {
			return;
		}
		try {
			parseProperty(object, methodName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives only a non-empty status-200 body and stores what it parses in the subclass's
	 * fields. Throwing only ends the parse early.
	 */
	abstract protected void parseProperty(String object, MethodName methodName)throws Exception;

	protected void clearProperty(String methodName) {

	}

	/**
	 * Maps a method name to the base URL, which serves both as the POST target and as the prefix
	 * for GET query parameters.
	 */
	abstract protected String getServiceUrl(MethodName methodName);

	private String getToken() {
		return "?" + TOKEN + "=" + "bypass";
	}

	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * Lets a parser replace the code left empty by get or post with a value taken from the
	 * server's reply.
	 */
	protected void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * The context argument is not used here.
	 */
	protected void setErrorMessage(Context context, String message) {
		this.errorMessage = message;
	}
}
