package com.quadera.util;

import com.quadera.R;
import com.quadera.bean.UserStockBean;

import java.util.Comparator;

public class ComparatorStock implements Comparator<Object> {
	private String type;
	private int id;
	public ComparatorStock(String type, int id) {
		this.type = type;
		this.id = id;

	}

	@Override
	public int compare(Object lhs, Object rhs) {
		UserStockBean lhsBean = (UserStockBean) lhs;
		UserStockBean rhsBean = (UserStockBean) rhs;
		Double lValue = 0.0;
		Double rValue = 0.0;
		// A value that fails to parse (null or non-numeric) is 0.0, so that bean sorts as if
		// its field were zero. Each side is parsed on its own, so the other bean keeps its value.
		try {
			switch (id) {
			case R.id.layout_sort_price:
				lValue = parse(lhsBean.getCurrentPrice());
				rValue = parse(rhsBean.getCurrentPrice());
				break;
			case R.id.layout_sort_netchange:
				lValue = parse(lhsBean.getNetChange());
				rValue = parse(rhsBean.getNetChange());
				break;
			default:
				lValue = Double.valueOf(lhsBean.getSn());
				rValue = Double.valueOf(rhsBean.getSn());
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any type other than "DESC", including null, sorts ascending, the same as "ASC".
		if ("DESC".equals(type)) {
			return rValue.compareTo(lValue);
		} else if ("ASC".equals(type)) {
			return lValue.compareTo(rValue);
		}
		return lValue.compareTo(rValue);
	}

	private static Double parse(String value) {
		try {
			return Double.valueOf(value);
		} catch (Exception e) {
			return 0.0;
		}
	}
}
