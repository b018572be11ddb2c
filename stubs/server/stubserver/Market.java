package stubserver;

import static stubserver.Json.arr;
import static stubserver.Json.obj;
import static stubserver.Json.raw;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 桩服务器的行情部分：证券、时钟，以及每个证券唯一的一份价格状态。
 * 价格由证券代码和交易日确定地算出（日收盘价是日期的函数，日内每分钟价格是开盘到收盘的布朗桥），
 * 所以自选股、排行、个股行情、交易报价、分时图和最新 K 线读到的是同一个价格。
 */
final class Market {

	static final ZoneId CN = ZoneId.of("Asia/Shanghai");
	static final ZoneId HK = ZoneId.of("Asia/Hong_Kong");
	static final ZoneId NY = ZoneId.of("America/New_York");
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
	private static final String HOST = "http://hq.quotes.example";

	/** 代码|名称|拼音首字母|基准价|每手股数|股本(百万)|每股收益|每股股息|分组(I 为指数) */
	private static final String[] DATA = {
		"EHSI|恒生指数|HSZS|19000|1|500|0|0|I",
		"EHSCCI|红筹指数|HCZS|3800|1|100|0|0|I",
		"EHSCEI|国企指数|GQZS|6500|1|300|0|0|I",
		"E00700|腾讯控股|TXKG|380|100|9500|20.1|3.4|",
		"E00005|汇丰控股|HFKG|65|400|18700|6.3|4.3|",
		"E00941|中国移动|ZGYD|70|500|21400|6.5|4.7|",
		"E01299|友邦保险|YBBX|60|200|11300|3.1|1.6|",
		"E00388|香港交易所|XGJYS|300|100|1270|9.5|8.6|",
		"E02318|中国平安|ZGPA|45|500|7400|6.3|2.6|",
		"E00939|建设银行|JSYH|5.5|1000|240400|1.3|0.4|",
		"E01398|工商银行|GSYH|4.6|1000|86800|1.0|0.33|",
		"E03690|美团|MT|120|100|6200|3.5|0|",
		"E09988|阿里巴巴|ALBB|85|100|19400|5.8|1.0|",
		"E00883|中国海洋石油|ZGHYSY|18|1000|47500|2.7|1.3|",
		"E00001|长和|CH|45|500|3800|6.0|2.2|",
		"E01060|阿里影业|ALYY|0.42|2000|26800|0|0|",
		"NDJI|道琼斯|DQS|39000|1|300|0|0|I",
		"NIXIC|纳斯达克|NSDK|16000|1|500|0|0|I",
		"NINX|标普500|BP500|5000|1|400|0|0|I",
		"NBABA|阿里巴巴|ALBB|85|1|2500|6.0|1.0|zgg",
		"NJD|京东|JD|30|1|1500|2.4|0.76|zgg",
		"NBIDU|百度|BD|100|1|350|8.5|0|zgg",
		"NPDD|拼多多|PDD|140|1|1350|8.0|0|zgg",
		"NNTES|网易|WY|95|1|640|5.7|1.7|zgg",
		"NTCOM|携程|XC|55|1|650|2.2|0|zgg",
		"NBILI|哔哩哔哩|BLBL|18|1|410|0|0|zgg",
		"NNIO|蔚来|WL|5.5|1|2000|0|0|zgg",
		"NLI|理想汽车|LXQC|25|1|1060|1.1|0|zgg",
		"NXPEV|小鹏汽车|XPQC|9|1|940|0|0|zgg",
		"NAAPL|苹果|PG|190|1|15400|6.4|0.96|ustec",
		"NMSFT|微软|WR|410|1|7430|11.5|3.0|ustec",
		"NGOOG|谷歌|GG|150|1|12400|6.5|0.8|ustec",
		"NAMZN|亚马逊|YMX|180|1|10400|4.2|0|ustec",
		"NMETA|脸书|LS|480|1|2540|19.5|2.0|ustec",
		"NNVDA|英伟达|YWD|120|1|24500|2.1|0.04|ustec",
		"NTSLA|特斯拉|TSL|200|1|3190|4.3|0|ustec",
		"NINTC|英特尔|YTE|30|1|4260|0.4|0.5|ustec",
		"NAMD|超威半导体|CWBDT|160|1|1620|0.5|0|ustec",
		"NORCL|甲骨文|JGW|130|1|2760|3.8|1.6|ustec",
		"B1A0001|上证指数|SZZS|3100|1|30000|0|0|I",
		"A399001|深证成指|SZCZ|9800|1|40000|0|0|I",
		"B600000|浦发银行|PFYH|9|100|29400|1.2|0.4|",
		"B600519|贵州茅台|GZMT|1700|100|1256|59|30.9|",
		"B601318|中国平安|ZGPA|45|100|10900|4.7|2.4|",
		"B900901|云赛B股|YSBG|0.6|100|230|0.02|0|",
		"A200002|万科B|WKB|4.5|100|1314|0.5|0.2|",
		"A000001|平安银行|PAYH|10.5|100|19400|2.3|0.7|",
		"A000858|五粮液|WLY|140|100|3880|7.8|4.7|",
	};

	/** 基金代码|名称|公司|基准净值|可购买 */
	private static final String[] FUNDS = {
		"000001|华夏成长混合|华夏基金|1.25|1",
		"110022|易方达消费行业|易方达基金|3.40|1",
		"161725|招商中证白酒指数|招商基金|1.10|1",
		"519674|银河创新成长混合|银河基金|5.60|1",
		"003095|中欧医疗健康混合|中欧基金|2.30|0",
		"270042|广发纳指100|广发基金|4.80|1",
	};

	static final List<Inst> ALL = new ArrayList<Inst>();
	private static final Map<String, Inst> BY_CODE = new LinkedHashMap<String, Inst>();

	static {
		for (String row : DATA) {
			Inst s = new Inst(row.split("\\|", -1));
			ALL.add(s);
			BY_CODE.put(s.code, s);
		}
	}

	/** 一个证券 */
	static final class Inst {
		final String code, name, py, group;
		final double base, shares, eps, div;
		final int lot;
		final long seed;
		final double ph;

		Inst(String[] f) {
			code = f[0];
			name = f[1];
			py = f[2];
			base = Double.parseDouble(f[3]);
			lot = Integer.parseInt(f[4]);
			shares = Double.parseDouble(f[5]) * 1e6;
			eps = Double.parseDouble(f[6]);
			div = Double.parseDouble(f[7]);
			group = f[8];
			seed = code.hashCode() * 0x9E3779B97F4A7C15L;
			ph = rnd(seed, 7, 7) * 6.28;
		}

		char mk() {
			return code.charAt(0);
		}

		boolean index() {
			return "I".equals(group);
		}

		String sym() {
			return code.substring(1);
		}

		String type() {
			return index() ? "I" : code.substring(0, 1);
		}

		String cur() {
			return mk() == 'E' ? "HKD" : mk() == 'N' ? "USD" : "CNY";
		}

		/** 交易市场代码：港股 HK，美股 USA，沪股通 CNY，上海 B 股 SHB，深圳 B 股 SZB；其他不能交易 */
		String excode() {
			if (index()) {
				return null;
			}
			char c2 = code.charAt(1);
			switch (mk()) {
			case 'E':
				return "HK";
			case 'N':
				return "USA";
			case 'B':
				return c2 == '9' ? "SHB" : "CNY";
			default:
				return c2 == '2' ? "SZB" : null;
			}
		}

		/** 价位：港股按价位表，其他 0.01 */
		double tick(double p) {
			if (mk() != 'E' || index()) {
				return 0.01;
			}
			double[] lim = { 0.25, 0.5, 10, 20, 100, 200, 500, 1000, 2000, 5000 };
			double[] t = { 0.001, 0.005, 0.01, 0.02, 0.05, 0.1, 0.2, 0.5, 1, 2 };
			for (int i = 0; i < lim.length; i++) {
				if (p < lim[i]) {
					return t[i];
				}
			}
			return 5;
		}

		double round(double p) {
			double t = tick(p);
			double r = Math.round(p / t) * t;
			return Math.max(Math.round(r * 1000) / 1000.0, t);
		}

		boolean onTick(double p) {
			double r = p / tick(p);
			return p > 0 && Math.abs(r - Math.round(r)) < 1e-6;
		}

		/** 按价位格式化价格 */
		String f(double p) {
			return f(p, p);
		}

		/** 按 ref 所在价位的小数位格式化 v（涨跌额用现价的小数位） */
		String f(double v, double ref) {
			return nz(String.format(Locale.ROOT, tick(ref) < 0.01 ? "%.3f" : "%.2f", v));
		}

		/** 某交易日的收盘价 */
		double close(LocalDate d) {
			long n = d.toEpochDay();
			return round(base * (1 + 0.12 * Math.sin(n / 41.0 + ph) + 0.05 * Math.sin(n / 13.0 + 2 * ph)
					+ 0.03 * (rnd(seed, n, 0) - 0.5)));
		}

		/** 某交易日每分钟的价格和成交量：从开盘价到收盘价的布朗桥 */
		double[][] path(LocalDate d) {
			int n = slots(mk());
			long e = d.toEpochDay();
			double o = round(close(prevDay(d)) * (1 + 0.01 * (rnd(seed, e, 1) - 0.5)));
			double c = close(d);
			double[] w = new double[n];
			for (int i = 1; i < n; i++) {
				w[i] = w[i - 1] + rnd(seed, e, i + 10) - 0.5;
			}
			double[] p = new double[n];
			double[] v = new double[n];
			double unit = index() ? 1 : lot;
			for (int i = 0; i < n; i++) {
				double x = (double) i / (n - 1);
				p[i] = round(o + (c - o) * x + o * 0.002 * (w[i] - w[n - 1] * x));
				v[i] = Math.round(shares * 0.004 / n * (0.4 + 1.2 * rnd(seed, e, i + 1000)) / unit) * unit;
			}
			return new double[][] { p, v };
		}

		/** 某交易日到第 idx 分钟为止的日线：开、高、低、收、量、额 */
		double[] bar(LocalDate d, int idx) {
			double[][] pv = path(d);
			double[] b = { pv[0][0], pv[0][0], pv[0][0], pv[0][idx], 0, 0 };
			for (int i = 0; i <= idx; i++) {
				b[1] = Math.max(b[1], pv[0][i]);
				b[2] = Math.min(b[2], pv[0][i]);
				b[4] += pv[1][i];
				b[5] += pv[0][i] * pv[1][i];
			}
			return b;
		}
	}

	/** 某时刻一个证券的行情 */
	static final class Q {
		Inst s;
		Sess ss;
		double prev;
		double[] bar;
		String time;

		double last() {
			return bar[3];
		}

		double bid() {
			return last();
		}

		double ask() {
			return s.round(last() + s.tick(last()));
		}

		String zd() {
			return s.f(last() - prev, last());
		}

		double zdfValue() {
			return (last() - prev) / prev * 100;
		}

		String zdf() {
			return f2(zdfValue());
		}
	}

	/** 某市场的交易时段 */
	static final class Sess {
		LocalDate day;
		int idx;
		boolean open, complete;
	}

	static Instant now() {
		String c = System.getProperty("stub.clock");
		return c == null || c.isEmpty() ? Instant.now() : OffsetDateTime.parse(c).toInstant();
	}

	static Inst get(String code) {
		return code == null ? null : BY_CODE.get(code.toUpperCase(Locale.ROOT));
	}

	/** 交易时段，以当地时间自零点起的分钟计，成对的开始和结束 */
	static int[] hours(char mk) {
		return mk == 'E' ? new int[] { 570, 720, 780, 960 } : mk == 'N' ? new int[] { 570, 960 }
				: new int[] { 570, 690, 780, 900 };
	}

	static ZoneId zone(char mk) {
		return mk == 'E' ? HK : mk == 'N' ? NY : CN;
	}

	/** 一天的分钟数：沪深 240，港股 330，美股 390 */
	static int slots(char mk) {
		int[] h = hours(mk);
		int n = 0;
		for (int i = 0; i < h.length; i += 2) {
			n += h[i + 1] - h[i];
		}
		return n;
	}

	/**
	 * Only Saturdays and Sundays are skipped, so public holidays count as trading days here,
	 * unlike the real Hong Kong, US and mainland exchanges, which also close on them.
	 */
	static boolean tradingDay(LocalDate d) {
		return d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY;
	}

	static LocalDate prevDay(LocalDate d) {
		do {
			d = d.minusDays(1);
		} while (!tradingDay(d));
		return d;
	}

	static LocalDate nextDay(LocalDate d) {
		do {
			d = d.plusDays(1);
		} while (!tradingDay(d));
		return d;
	}

	/** 当前（或最近一个）交易日和当前分钟；开盘前看的是上一个交易日 */
	static Sess session(char mk, Instant t) {
		ZonedDateTime z = t.atZone(zone(mk));
		int[] h = hours(mk);
		int min = z.getHour() * 60 + z.getMinute();
		Sess s = new Sess();
		s.day = z.toLocalDate();
		if (!tradingDay(s.day) || min < h[0]) {
			s.day = prevDay(s.day);
			s.idx = slots(mk) - 1;
			s.complete = true;
			return s;
		}
		int off = 0;
		s.idx = -1;
		for (int i = 0; i < h.length; i += 2) {
			if (min < h[i]) {
				s.idx = off - 1;
				break;
			}
			if (min < h[i + 1]) {
				s.idx = off + min - h[i];
				s.open = true;
				break;
			}
			off += h[i + 1] - h[i];
		}
		if (s.idx < 0) {
			s.idx = off - 1;
			s.complete = true;
		}
		return s;
	}

	/** 在 t 下的委托属于哪个交易日：当天收市前为当天，否则为下一个交易日 */
	static LocalDate tradeDate(char mk, Instant t) {
		ZonedDateTime z = t.atZone(zone(mk));
		int[] h = hours(mk);
		if (tradingDay(z.toLocalDate()) && z.getHour() * 60 + z.getMinute() < h[h.length - 1]) {
			return z.toLocalDate();
		}
		return nextDay(z.toLocalDate());
	}

	static Instant closeOf(char mk, LocalDate d) {
		int end = hours(mk)[hours(mk).length - 1];
		return d.atTime(end / 60, end % 60).atZone(zone(mk)).toInstant();
	}

	static Q quote(Inst s, Instant t) {
		Q q = new Q();
		q.s = s;
		q.ss = session(s.mk(), t);
		q.bar = s.bar(q.ss.day, q.ss.idx);
		q.prev = s.close(prevDay(q.ss.day));
		q.time = (q.ss.complete ? closeOf(s.mk(), q.ss.day) : t).atZone(zone(s.mk())).format(TIME);
		return q;
	}

	static Q quote(Inst s) {
		return quote(s, now());
	}

	static double rnd(long seed, long a, long b) {
		long h = seed ^ a * 0x9E3779B97F4A7C15L ^ b * 0xC2B2AE3D27D4EB4FL;
		h ^= h >>> 33;
		h *= 0xff51afd7ed558ccdL;
		h ^= h >>> 33;
		h *= 0xc4ceb9fe1a85ec53L;
		h ^= h >>> 33;
		return (h >>> 11) * 0x1.0p-53;
	}

	static String f2(double v) {
		return nz(String.format(Locale.ROOT, "%.2f", v));
	}

	private static String nz(String s) {
		return s.matches("-0\\.0*") ? s.substring(1) : s;
	}

	private static String f0(double v) {
		return String.format(Locale.ROOT, "%.0f", v);
	}

	private static int toInt(Object o, int def) {
		try {
			return o == null ? def : (int) Double.parseDouble(o.toString());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static String fail(String msg) {
		return obj("result", 0, "msg", msg).toString();
	}

	/** 行情列表里的一行 */
	private static Json.Raw row(Q q, String lastKey) {
		if (lastKey.equals("xj")) {
			return obj("code", q.s.code, "name", q.s.name, "type", q.s.type(), "xj", q.s.f(q.last()), "zd", q.zd(),
					"zdf", q.zdf());
		}
		return obj("code", q.s.code, "name", q.s.name, "zxj", q.s.f(q.last()), "zd", q.zd(), "zdf", q.zdf());
	}

	/** price/stockpicks：按请求的顺序返回自选股行情，不认识的代码略过 */
	static String stockpicks(Map<?, ?> body) {
		Object list = body.get("list");
		if (list instanceof String) {
			list = Json.parse((String) list);
		}
		List<Object> rows = new ArrayList<Object>();
		if (list instanceof List) {
			for (Object code : (List<?>) list) {
				Inst s = get(String.valueOf(code));
				if (s != null) {
					rows.add(row(quote(s), "xj"));
				}
			}
		}
		return obj("result", 1, "data", obj("list", rows)).toString();
	}

	/** price/mkt_status：各市场开收市；-Dstub.statusDelay 给毫秒数时答复晚到这么久 */
	static String mktStatus() throws InterruptedException {
		Thread.sleep(Long.getLong("stub.statusDelay", 0));
		Instant t = now();
		return obj("result", 1, "data", obj("time", t.atZone(HK).format(TIME), "mkt_sta",
				obj("A", st('A', t), "B", st('B', t), "E", st('E', t), "N", st('N', t)))).toString();
	}

	private static String st(char mk, Instant t) {
		return session(mk, t).open ? "O" : "C";
	}

	/** 按涨跌幅排序的某组证券行情 */
	private static List<Q> sorted(List<Inst> group, final boolean asc) {
		List<Q> qs = new ArrayList<Q>();
		Instant t = now();
		for (Inst s : group) {
			qs.add(quote(s, t));
		}
		Collections.sort(qs, new Comparator<Q>() {
			@Override
			public int compare(Q a, Q b) {
				return asc ? Double.compare(a.zdfValue(), b.zdfValue()) : Double.compare(b.zdfValue(), a.zdfValue());
			}
		});
		return qs;
	}

	/** Price/mk_top：某市场的涨幅榜（asc=0）或跌幅榜（asc=1）前 top 名 */
	static String mkTop(Map<?, ?> body) {
		String mcode = String.valueOf(body.get("mcode"));
		List<Inst> group = new ArrayList<Inst>();
		for (Inst s : ALL) {
			if (!s.index() && mcode.length() > 0 && s.mk() == mcode.charAt(0)) {
				group.add(s);
			}
		}
		List<Object> rows = new ArrayList<Object>();
		int top = toInt(body.get("top"), 10);
		for (Q q : sorted(group, toInt(body.get("asc"), 0) == 1)) {
			if (rows.size() < top) {
				rows.add(row(q, "xj"));
			}
		}
		return obj("result", 1, "data", rows).toString();
	}

	/** 过去 250 个交易日（含当日）的最高和最低价 */
	private static double[] range52(Q q) {
		double[] r = { q.bar[1], q.bar[2] };
		LocalDate d = q.ss.day;
		for (int i = 1; i < 250; i++) {
			d = prevDay(d);
			double[] b = q.s.bar(d, slots(q.s.mk()) - 1);
			r[0] = Math.max(r[0], b[1]);
			r[1] = Math.min(r[1], b[2]);
		}
		return r;
	}

	/** Price/stkinfo：个股行情、资讯/股吧/F10 标签页和是否显示买卖按钮 */
	static String stkinfo(String code) {
		Inst s = get(code);
		if (s == null) {
			return fail("代码不存在");
		}
		Q q = quote(s);
		double last = q.last();
		double[] r = range52(q);
		Json.Raw data = obj("code", s.code, "name", s.name, "type", s.type(), "time", q.time, "xj", s.f(last), "zs",
				s.f(q.prev), "jk", s.f(q.bar[0]), "hi", s.f(q.bar[1]), "lo", s.f(q.bar[2]), "zd", q.zd(), "zdf",
				q.zdf(), "zf", f2((q.bar[1] - q.bar[2]) / q.prev * 100), "zl", f0(q.bar[4]), "ze", f0(q.bar[5]),
				"sy", s.eps > 0 ? f2(last / s.eps) : "", "sz", s.index() ? "" : f0(s.shares * last), "h52",
				s.f(r[0]), "l52", s.f(r[1]), "zxl", f2(s.div / last * 100), "eps", s.index() ? "" : f2(s.eps),
				"hsl", s.index() ? "" : f2(q.bar[4] / s.shares * 100));
		List<Object> tab = new ArrayList<Object>();
		tab.add(obj("id", 102, "txt", "股吧", "url", HOST + "/Htm/StkBBS?code=" + s.code));
		tab.add(obj("id", 101, "txt", "新闻", "url", HOST + "/Htm/StkNews?code=" + s.code));
		tab.add(obj("id", 103, "txt", "F10", "url", HOST + "/Htm/StkF10?code=" + s.code));
		return obj("result", 1, "data", data, "tab", tab, "button", s.excode() != null ? 1 : 0).toString();
	}

	private static List<Inst> group(String g) {
		List<Inst> l = new ArrayList<Inst>();
		for (Inst s : ALL) {
			if (s.group.equals(g)) {
				l.add(s);
			}
		}
		return l;
	}

	private static List<Object> rows(List<Q> qs, int max) {
		List<Object> l = new ArrayList<Object>();
		for (Q q : qs) {
			if (l.size() < max) {
				l.add(row(q, "zxj"));
			}
		}
		return l;
	}

	/** Price/mktUs：美股三大指数、中概股和科技股涨幅前 10 */
	static String mktUs() {
		List<Q> zs = new ArrayList<Q>();
		for (String c : new String[] { "NDJI", "NIXIC", "NINX" }) {
			zs.add(quote(get(c)));
		}
		return obj("data", obj("zs", rows(zs, 3), "zgg", rows(sorted(group("zgg"), false), 10), "ustec",
				rows(sorted(group("ustec"), false), 10))).toString();
	}

	/** Price/Mtk_usTopN：某组美股全部，按涨跌幅 desc 或 asc */
	static String usTop(String order, String m) {
		List<Inst> g = "zgg".equals(m) || "ustec".equals(m) ? group(m) : new ArrayList<Inst>();
		return obj("data", rows(sorted(g, "asc".equals(order)), Integer.MAX_VALUE)).toString();
	}

	/** price/search：按代码或拼音首字母查找，不分大小写 */
	static String search(String key, String size) {
		String k = key == null ? "" : key.toUpperCase(Locale.ROOT);
		List<List<Object>> ranks = new ArrayList<List<Object>>();
		for (int i = 0; i < 4; i++) {
			ranks.add(new ArrayList<Object>());
		}
		for (Inst s : ALL) {
			int r = k.isEmpty() ? -1 : s.sym().startsWith(k) ? 0 : s.py.startsWith(k) ? 1 : s.sym().contains(k) ? 2
					: s.py.contains(k) ? 3 : -1;
			if (r >= 0) {
				ranks.get(r).add(obj("name", s.name, "code", s.code, "type", s.type()));
			}
		}
		List<Object> list = new ArrayList<Object>();
		int max = toInt(size, 20);
		for (List<Object> l : ranks) {
			for (Object o : l) {
				if (list.size() < max) {
					list.add(o);
				}
			}
		}
		return obj("result", list.isEmpty() ? 0 : 1, "data", obj("list", list)).toString();
	}

	/** Price/stkminute：当日开盘到现在每分钟的 [序号, 价格, 均价, 成交量] */
	static String minute(String code) {
		Inst s = get(code);
		if (s == null) {
			return fail("代码不存在");
		}
		Q q = quote(s);
		double[][] pv = s.path(q.ss.day);
		List<Object> list = new ArrayList<Object>();
		double vol = 0, amt = 0;
		for (int i = 0; i <= q.ss.idx; i++) {
			vol += pv[1][i];
			amt += pv[0][i] * pv[1][i];
			double avg = vol > 0 ? amt / vol : pv[0][i];
			list.add(arr(List.of(i, raw(s.f(pv[0][i])), raw(String.format(Locale.ROOT, "%.3f", avg)),
					(long) pv[1][i])));
		}
		return obj("result", 1, "data", obj("code", s.code, "zs", raw(s.f(q.prev)), "list", list)).toString();
	}

	/** jybapp/price/stock/kline：最近 count 根日线或周线，旧的在前；周线日期为该周最后一个交易日 */
	static String kline(String code, String type, String count) {
		Inst s = get(code);
		if (s == null) {
			return fail("代码不存在");
		}
		if (!"day".equals(type) && !"week".equals(type)) {
			return fail("不支持的周期");
		}
		int n = Math.max(1, Math.min(toInt(count, 80), 1000));
		Sess ss = session(s.mk(), now());
		List<double[]> bs = new ArrayList<double[]>();
		List<LocalDate> ds = new ArrayList<LocalDate>();
		LocalDate wk = null;
		for (LocalDate d = ss.day;; d = prevDay(d)) {
			LocalDate k = "week".equals(type) ? d.with(DayOfWeek.MONDAY) : d;
			if (!k.equals(wk) && bs.size() == n) {
				break;
			}
			double[] b = s.bar(d, d.equals(ss.day) ? ss.idx : slots(s.mk()) - 1);
			if (k.equals(wk)) {
				// 同一周里更早的一天
				double[] w = bs.get(bs.size() - 1);
				w[0] = b[0];
				w[1] = Math.max(w[1], b[1]);
				w[2] = Math.min(w[2], b[2]);
				w[4] += b[4];
				w[5] += b[5];
			} else {
				bs.add(b);
				ds.add(d);
				wk = k;
			}
		}
		List<Object> bars = new ArrayList<Object>();
		for (int i = bs.size() - 1; i >= 0; i--) {
			bars.add(bar(s, ds.get(i), bs.get(i)));
		}
		return obj("result", 1, "data", obj("code", s.code, type, bars)).toString();
	}

	private static Json.Raw bar(Inst s, LocalDate d, double[] b) {
		return arr(List.of(Integer.valueOf(d.format(DAY)), raw(s.f(b[0])), raw(s.f(b[1])), raw(s.f(b[2])),
				raw(s.f(b[3])), (long) b[4], raw(f0(b[5]))));
	}

	/** price/checkversion：服务器上登记的最新版本，默认与应用相同（1.0），-Dstub.version 可改 */
	static String version() {
		return obj("result", "1", "data", obj("ver", System.getProperty("stub.version", "1.0"), "date", "2026-01-01",
				"tip", "修正了若干问题", "url", "http://m.stockapp.example/software/")).toString();
	}

	/** broadcast/index：直播，每半小时一条，共 45 条（-Dstub.lives 可改），新的在前，按 p、n 分页 */
	static String live(String p, String n) {
		int total = Integer.getInteger("stub.lives", 45);
		int page = Math.max(1, toInt(p, 1)), size = Math.max(1, toInt(n, 20));
		long slot = now().getEpochSecond() / 1800;
		List<Object> data = new ArrayList<Object>();
		for (int k = (page - 1) * size; k < Math.min(total, (long) page * size); k++) {
			long id = slot - k;
			Instant t = Instant.ofEpochSecond(id * 1800);
			Inst s = ALL.get((int) (id % ALL.size()));
			Q q = quote(s, t);
			String text = s.name + "(" + s.sym() + ")" + (q.ss.complete ? "收报" : "盘中报") + s.f(q.last()) + "，"
					+ (q.last() >= q.prev ? "涨" : "跌") + f2(Math.abs(q.zdfValue())) + "%，成交额"
					+ f2(q.bar[5] / 1e8) + "亿。";
			String who = s.mk() == 'E' ? "港股小编" : s.mk() == 'N' ? "美股小编" : "A股小编";
			data.add(obj("id", id, "content", text, "rate_like", (int) (rnd(s.seed, id, 3) * 50), "add_user", who,
					"add_date", t.atZone(HK).format(TIME), "status", 1));
		}
		return obj("count", List.of(obj("count", total)), "data", data).toString();
	}

	/** 基金某日净值 */
	private static double nav(String[] f, LocalDate d) {
		long seed = f[0].hashCode() * 0x9E3779B97F4A7C15L, n = d.toEpochDay();
		double v = Double.parseDouble(f[3]) * (1 + 0.08 * Math.sin(n / 29.0 + seed % 7)
				+ 0.01 * (rnd(seed, n, 0) - 0.5));
		return Math.round(v * 10000) / 10000.0;
	}

	private static LocalDate onOrBefore(LocalDate d) {
		return tradingDay(d) ? d : prevDay(d);
	}

	/** api/fund/list：基金净值和涨跌（小数） */
	static String funds() {
		LocalDate d = session('B', now()).day;
		List<Object> list = new ArrayList<Object>();
		for (String row : FUNDS) {
			String[] f = row.split("\\|");
			double jz = nav(f, d);
			list.add(obj("icon", "https://dian.broker.example/img/" + f[0] + ".png", "company", f[2], "name", f[1],
					"type", "FF", "code", f[0], "buy", Integer.valueOf(f[4]), "jz", jz, "zd",
					ch(jz, nav(f, prevDay(d))), "zd7", ch(jz, nav(f, onOrBefore(d.minusDays(7)))), "zd30",
					ch(jz, nav(f, onOrBefore(d.minusDays(30)))), "sxf", 0.015, "qg", 1000, "xg", 100, "gx",
					d.toString(), "zd365", ch(jz, nav(f, onOrBefore(d.minusDays(365))))));
		}
		return obj("result", 1, "list", list).toString();
	}

	private static Json.Raw ch(double now, double before) {
		return raw(String.format(Locale.ROOT, "%.4f", now / before - 1));
	}

	// ---- 网页：新闻、新闻列表、F10、股吧 ----

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
				+ body + "</body></html>";
	}

	private static String suffix(Inst s) {
		return s.mk() == 'E' ? ".HK" : s.mk() == 'N' ? ".US" : s.mk() == 'B' ? ".SH" : ".SZ";
	}

	/** 第 k 个交易日前的新闻，id = (证券序号 + 1) * 100 + k */
	private static String[] article(Inst s, int k) {
		Sess ss = session(s.mk(), now());
		LocalDate d = ss.day;
		for (int i = 0; i < k; i++) {
			d = prevDay(d);
		}
		double[] b = s.bar(d, k == 0 ? ss.idx : slots(s.mk()) - 1);
		double prev = s.close(prevDay(d));
		String title = s.name + "(" + s.sym() + suffix(s) + ")" + d + (k == 0 && !ss.complete ? "现报" : "收报")
				+ s.f(b[3]) + "，" + (b[3] >= prev ? "涨" : "跌") + f2(Math.abs(b[3] / prev * 100 - 100)) + "%";
		String body = "开盘" + s.f(b[0]) + "，最高" + s.f(b[1]) + "，最低" + s.f(b[2]) + "，昨收" + s.f(prev) + "。成交量"
				+ f0(b[4]) + "，成交额" + f2(b[5] / 1e8) + "亿。";
		return new String[] { title, d.toString(), body };
	}

	static String newsView(String id) {
		int n = toInt(id, -1), i = n / 100 - 1, k = n % 100;
		if (n < 0 || i < 0 || i >= ALL.size() || k > 4) {
			return null;
		}
		String[] a = article(ALL.get(i), k);
		return page(a[0], "<h3>" + a[0] + "</h3><p>" + a[1] + "</p><p>" + a[2] + "</p>");
	}

	static String stkNews(String code) {
		Inst s = get(code);
		if (s == null) {
			return null;
		}
		StringBuilder b = new StringBuilder("<ul>");
		for (int k = 0; k < 5; k++) {
			b.append("<li><a href=\"" + HOST + "/Htm/NewsView?id=" + ((ALL.indexOf(s) + 1) * 100 + k) + "\">")
					.append(article(s, k)[0]).append("</a></li>");
		}
		return page(s.name + " 新闻", b.append("</ul>").toString());
	}

	static String stkF10(String code) {
		Inst s = get(code);
		if (s == null) {
			return null;
		}
		Q q = quote(s);
		String[][] rows = { { "名称", s.name }, { "代码", s.sym() + suffix(s) }, { "每手股数", "" + s.lot },
				{ "总股本", f0(s.shares) }, { "每股收益", f2(s.eps) }, { "每股股息", f2(s.div) },
				{ "总市值", f0(s.shares * q.last()) }, { "交易货币", s.cur() } };
		StringBuilder b = new StringBuilder("<table>");
		for (String[] r : rows) {
			b.append("<tr><td>").append(r[0]).append("</td><td>").append(r[1]).append("</td></tr>");
		}
		return page(s.name + " F10", b.append("</table>").toString());
	}

	/** 股吧帖子：每 47 分钟一帖，标题取发帖时的行情 */
	private static List<String[]> posts(Inst s, int n) {
		List<String[]> l = new ArrayList<String[]>();
		long slot = now().getEpochSecond() / 2820;
		for (int j = 0; j < n; j++) {
			Instant t = Instant.ofEpochSecond((slot - j) * 2820);
			Q q = quote(s, t);
			l.add(new String[] { "" + (slot - j), s.name + "现价" + s.f(q.last()) + "，涨跌" + q.zdf() + "%，大家怎么看？",
					t.atZone(HK).format(TIME) });
		}
		return l;
	}

	static String forumJson(String code, String topN) {
		Inst s = get(code);
		if (s == null) {
			return fail("代码不存在");
		}
		List<Object> data = new ArrayList<Object>();
		for (String[] p : posts(s, Math.max(0, Math.min(toInt(topN, 10), 50)))) {
			data.add(obj("id", p[0], "title", p[1], "time", p[2]));
		}
		return obj("result", 1, "data", data).toString();
	}

	static String stkBbs(String code) {
		Inst s = get(code);
		if (s == null) {
			return null;
		}
		StringBuilder b = new StringBuilder("<ul>");
		for (String[] p : posts(s, 10)) {
			b.append("<li>").append(p[1]).append(" ").append(p[2]).append("</li>");
		}
		return page(s.name + " 股吧", b.append("</ul>").toString());
	}
}
