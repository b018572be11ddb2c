/*
 * Static helpers for formatting dates and numbers, building JSON arrays from strings, checking
 * connectivity, labelling stock codes by their leading market letter, testing and counting
 * characters, switching locale and hiding the keyboard. They keep no state beyond the shared date
 * formatter. Many of them map null or empty input to an empty string, null, zero or false instead
 * of throwing. OpeOption relies on checkNetworkState to decide whether to poll, and on substring
 * to cut the date part from a trading-day string.
 */
package com.quadera.util;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class UtilTool {
	/**
	 * This is the same layout OpeOption parses trading-day strings with.
	 */
	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final SimpleDateFormat sf2 = new SimpleDateFormat(FORMAT);

	/**
	 * Time format
	 * 
	 * @param date
	 * @return
	 */
	public static String formatDateTime(Date date) {
		if ( null != date) {
			// A null date, or any exception thrown while formatting, yields "".
			try {
				return sf2.format(date);
			} catch (Exception e) {
			}
		}
		return "";
	}

	/**
	 * Determine whether the array is empty.
	 * 
	 * @param array
	 * @return boolean
	 */
	public static boolean JsonArrayIsNull(JSONArray array) {
		// The null check comes before length(), so a null array returns true instead of throwing.
		return "null".equals(array) || array == null || array.length() <= 0;
	}

	/**
	 * Object to String
	 * 
	 * @param object
	 * @return String
	 */
	public static String toString(Object object) {
		// Both null and the empty string give ""; anything else uses its own toString, e.g.
		// Integer 5 gives "5".
		if (object != null && !"".equals(object)) {
			return object.toString();
		}
		return "";
	}

	/**
	 * String is null.
	 * 
	 * @param str
	 * @return boolean
	 */
	public static boolean isNull(String str) {
		return str == null || "".equals(str);
	}

	/**
	 * Array to JSONArray
	 * 
	 * @param str
	 * @return JSONArray
	 */
	public static JSONArray convertArray2JsonArray(String[] str) {
		if (str != null) {
			JSONArray result = new JSONArray();
			// Each element is put at its own index, so order is kept; an empty input array gives
			// an empty JSONArray, while null gives null.
			for (int i = 0; i < str.length; i++) {
				try {
					result.put(i, str[i]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		} else {
			return null;
		}
	}

	/**
	 * Comma separated StringBuffer to JSONArray
	 * 
	 * @param sb
	 * @return JSONArray
	 */
	public static JSONArray convertArray2JsonArray(StringBuffer sb) {
		if (sb == null) {
			return null;
		} else {
			String data = sb.toString();
	        // String.split drops trailing empty pieces, so "a,b," gives ["a","b"], while an empty
	        // buffer gives a single empty string, [""].
	        String[] str = data.split(KEXConfig.SPLIT);
	        return convertArray2JsonArray(str);
		}
	}

	/**
	 * Density-independent -> px int
	 * 
	 * @param context
	 * @param dipValue
	 * @return
	 */
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive results to the nearest pixel, e.g. 3 dip at
		// density 1.5 is 4.5 + 0.5 = 5.0, giving 5.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Format Number
	 * 
	 * @param number
	 * @return
	 */
	public static String formatNumber(Number number) {
		if (number != null) {
			try {
				// The result always has exactly two decimals, e.g. 3 gives "3.00"; null gives
				// "0.00".
				return new DecimalFormat("0.00").format(number);
			} catch (Exception e) {
			}
		}
		return "0.00";
	}

	/**
	 * List is null.
	 * 
	 * @param list
	 * @return boolean
	 */
	public static boolean isListNull(List<?> list) {
		return list == null || list.isEmpty() || list.size() == 0;
	}

	/**
	 * Check network status.
	 * 
	 * @param context
	 * @return
	 */
	public static boolean checkNetworkState(Context context) {
		boolean flag = false;
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The result is true if either the mobile or the Wi-Fi network reports CONNECTED; other
		// network types are not checked, and a missing manager gives false.
		if (manager != null) {
			NetworkInfo networkInfoMobile = manager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo networkInfoWifi = manager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (networkInfoMobile != null) {
				NetworkInfo.State mobile = manager.getNetworkInfo(
						ConnectivityManager.TYPE_MOBILE).getState();
				if (mobile != null && mobile == NetworkInfo.State.CONNECTED) {
					flag = true;
				}
			}
			if (networkInfoWifi != null) {
				NetworkInfo.State wifi = manager.getNetworkInfo(
						ConnectivityManager.TYPE_WIFI).getState();
				if (wifi != null && wifi == NetworkInfo.State.CONNECTED) {
					flag = true;
				}
			}
		}
		return flag;
	}

	/**
	 * List to Array.
	 * 
	 * @param list
	 * @return
	 */
	public static String[] convertList2Array(List<String> list) {
		// Null or empty input returns null rather than an empty array.
		if (!isListNull(list)) {
			String[] array = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				array[i] = list.get(i);
			}
			return array;
		}
		return null;
	}

	/**
	 * Object to Float.
	 * 
	 * @param object
	 * @return
	 */
	public static float toFloat(Object object) {
		if (object != null && !"".equals(object)) {
			// Non-numeric text makes parseFloat throw NumberFormatException, which reaches the
			// caller.
			return Float.parseFloat(object.toString());
		}
		return 0.0f;
	}

	/**
	 * Substring that returns the input unchanged when the bounds do not fit,
	 * and "" for null or empty input.
	 * 
	 * @param obj
	 * @param start
	 * @param inc
	 * @return String
	 */
	public static String substring(String obj, int start, int inc) {
		if (obj != null && !"".equals(obj)) {
			// inc is the exclusive end index, e.g. ("abcdef", 1, 3) gives "bc", while ("abc", 0,
			// 10) returns "abc" unchanged because 10 exceeds the length.
			if (obj.length() >= start && obj.length() >= inc && inc >= start) {
				return obj.substring(start, inc);
			}
			return obj;
		}
		return "";
	}
     
	public static String formatZoneDate(Long currentTimeMillis) {
		if (null != currentTimeMillis) {
			try {
				// The millis are wrapped with a fixed +0800 offset, e.g. 1000 gives
				// "/date(1000+0800)/".
				return "/date(" + currentTimeMillis + "+0800)/";
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}


	/**
	 * Get stock type.
	 * 
	 * @param typeCode
	 * @return String
	 */
	public static String getTypeName(String typeCode) {
		String typeName = "";
		// Both branches give the same labels for A, B, E and N; only the FF label differs, using
		// traditional characters under zh_TW or zh_HK and simplified ones otherwise. Unknown codes
		// give "".
		if(TextUtils.equals(UtilTool.getLocale(), "zh_TW") || TextUtils.equals(UtilTool.getLocale(), "zh_HK")) {
			if ("A".equals(typeCode)) {
				typeName = "深圳";
			} else if ("B".equals(typeCode)) {
				typeName = "上海";
			} else if ("E".equals(typeCode)) {
				typeName = "港股";
			} else if ("N".equals(typeCode)) {
				typeName = "美股";
			}else if("FF".equals(typeCode)) {
				typeName = "滬深";
			}
		}else {
			if ("A".equals(typeCode)) {
				typeName = "深圳";
			} else if ("B".equals(typeCode)) {
				typeName = "上海";
			} else if ("E".equals(typeCode)) {
				typeName = "港股";
			} else if ("N".equals(typeCode)) {
				typeName = "美股";
			}else if("FF".equals(typeCode)) {
				typeName = "沪深";
			}
		}
	
		return typeName;
	}
	
	public static String getTypeNameEn(String typeCode) {
		String typeName = "";
		if ("A".equals(typeCode)) {
			typeName = ".SZ";
		} else if ("B".equals(typeCode)) {
			typeName = ".SH";
		} else if ("E".equals(typeCode)) {
			typeName = ".HK";
		} else if ("N".equals(typeCode)) {
			typeName = ".US";
		}
		return typeName;
	}
	
	public static String GetCodeWithType(String code){
		String temp = "";
		// The first character is the market letter and the rest is the code, e.g. "B600000" gives
		// "600000.SH". An unknown letter returns the input unchanged, and an empty string throws
		// StringIndexOutOfBoundsException here.
		String stockCode = code.substring(1);
		String type = code.substring(0, 1);
		if ("A".equals(type)) {
			temp = stockCode + ".SZ";
		} else if ("B".equals(type)) {
			temp = stockCode + ".SH";
		} else if ("E".equals(type)) {
			temp = stockCode + ".HK";
		} else if ("N".equals(type)) {
			temp = stockCode + ".US";
		}else {
			temp = code;
		}
		return temp;
	}
	
	public  static boolean isIndex(String code) {
		// The match is anywhere in the code, e.g. "SH000001" is true.
		return !isNull(code) && (code.contains("SH0") || code.contains("SZ39"));
	}
	
	/**
	 * 科学计数法转换
	 * @param sn
	 * @return
	 */
	public static String scientificNotationToPlain(String sn) {
		String data = "";
		try {
			DecimalFormat df = new DecimalFormat("###.##");
			// Rounding DOWN truncates, e.g. 2,345,678 becomes 2.345678, giving "2.34" with the
			// million suffix; "1.5E8" becomes 150000000, giving "1.5" with the 亿 suffix.
			df.setRoundingMode(RoundingMode.DOWN);
			BigDecimal bd = new BigDecimal(sn);
			double num = Double.parseDouble(bd.toPlainString());
			if(num >= 100000000) {
				data = df.format(num/100000000) + "亿";
			}else if(num >= 1000000) {
				data = df.format(num/1000000) + "百万";
			}else if(num >= 10000) {
				data = df.format(num/10000) + "万";
			}else {
				// Values under 10000 return the input text as given, so "1E3" stays "1E3"; a parse
				// failure leaves data as "".
				data = sn;
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return data;
	}
	
	public static String convertNumber(Double num) {
		DecimalFormat df = new DecimalFormat("###.##");
		df.setRoundingMode(RoundingMode.DOWN);
		String data = "";
		// This method has no million tier, e.g. 123456 gives "12.34" with the 万 suffix; a null
		// argument throws when unboxed for the comparison.
		if(num >= 100000000) {
			data = df.format(num/100000000) + "亿";
		}else if(num >= 10000) {
			data = df.format(num/10000) + "万";
		}else {
			data = df.format(num);
		}
		return data;
	}
	
	/**
	 * close soft board
	 *
	 * @param mcontext
	 * @param v
	 */
	public static void closeBoard(Context mcontext, View v) {
		InputMethodManager imm = (InputMethodManager) mcontext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// This uses the view's window token, so v must be attached to a window for the keyboard to
		// be hidden.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public static ProgressDialog getProgressDlg(Context context, String msg) {
		ProgressDialog dlg = new ProgressDialog(context);
		dlg.setMessage(msg);
		return dlg;
	}
	
	public static String double2String(Double d) {
		// This adds grouping separators, e.g. 1234567.891 gives "1,234,567.89".
		DecimalFormat df = new DecimalFormat("#,##0.00");
		return df.format(d);
	}

	/**
	 * Check String is decimal
	 *
	 * @param str
	 * @return
	 */
	public static boolean isDecimal(String str) {
		// The integer part is 0 or has no leading zero, and any fraction needs at least one digit:
		// "0.5" matches, while "01", "1." and "-1" do not.
		Pattern pattern = Pattern.compile("([1-9]+[0-9]*|0)(\\.[\\d]+)?");
		return pattern.matcher(str).matches();
	}
	
	public static boolean isContainChinese(String str) {
		// find succeeds if any single character lies in the CJK range U+4E00 to U+9FA5.
		Pattern pattern = Pattern.compile("[\u4E00-\u9FA5]");
        Matcher matcher = pattern.matcher(str);
        return matcher.find();
	}
	
	public static int chineseCount(String str) {
		int temp = 0;
		if(!isNull(str)) {
			int chineseCount = 0;
			int otherCount = 0;
			String pattern = "[\u4E00-\u9FA5]";
			for(int i=0; i<str.length(); i++) {
				String s = String.valueOf(str.charAt(i));
				if(s.matches(pattern)) {
					chineseCount++;
				}else {
					otherCount++;
				}
			}
			// Every character lands in one of the two counters, so the result equals the string's
			// length; null or empty gives 0.
			temp =chineseCount + otherCount;
		}

		return temp;
	}
	
	public static int englishCount(String str) {
		int count = 0;
		if(!isNull(str)) {
			int englishCount = 0;
			int otherCount = 0;
			String pattern = "[a-zA-Z]";
			for(int i=0; i<str.length(); i++) {
				String s = String.valueOf(str.charAt(i));
				if(s.matches(pattern)) {
					englishCount++;
				}else {
					otherCount++;
				}
			}
			// Only ASCII letters count, e.g. "ab1c" gives 3.
			count = englishCount;
		}
		return count;
	}
	
	public static String getLocale() {
		// Locale.toString joins language and country with an underscore, e.g. "zh_TW", which is
		// the form getTypeName compares against.
		return Locale.getDefault().toString();
	}
	
	public static String jian2Fan(String changeText) {
		return JianFanConvert.jian2Fan(changeText);
	}
	
	public static String fan2jian(String changeText) {
		return JianFanConvert.fan2Jian(changeText);
	}
	
	/*
	 * Chinese traditional and simplified conversion
	 */
	public static void fanJianConvert(Context context, Locale locale) {
		Resources resource = context.getResources();
		Configuration config = resource.getConfiguration();
		DisplayMetrics dm = resource.getDisplayMetrics();
		// This changes the app's Resources configuration, so resources looked up after this call
		// use the new locale.
		config.locale = locale;
		resource.updateConfiguration(config, dm);
	}
	
	public static int getTastCount(Context context) {
		ActivityManager activity = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks at up to 100 running tasks and counts those whose root activity is
		// com.quadera.MainActivity.
		List<ActivityManager.RunningTaskInfo> appList = activity.getRunningTasks(100);
		String BASE_ACTIVITY_NAME = "com.quadera.MainActivity";
		int count = 0;
		// Only the base activity's class name is compared; the package names and the top activity
		// are not used in the test.
		for(ActivityManager.RunningTaskInfo info : appList) {
			String topActivityPackageName = info.topActivity.getPackageName();
			String topActivityClassName = info.topActivity.getClassName();
			String baseActivityPackageName = info.baseActivity.getPackageName();
			String baseActivityClassName = info.baseActivity.getClassName();
			if(info.baseActivity.getClassName().equals(BASE_ACTIVITY_NAME)) {
				count++;
			}
		}
		
		return count;
	}
	
	
	public static boolean isConvert(String str) {
		boolean flag = true;
		// The result is false for null, the literal text "null", or the empty string.
		if(str == null || "null".equals(str) || "".equals(str)) {
			flag = false;
			return flag;
		}
		return flag;
	}
	
}
