/*
 * Serves an in-memory trading backend: accounts seeded at class load, a shared order list and a
 * session token per account, all reached through the synchronized handle, which routes by path.
 * Login and price need no session. Every other path first checks the account's session, then runs
 * match, so that the account's open orders are filled at the current ask or bid, or cancelled once
 * their trade date has closed, before the answer is built. A fill always takes the whole remaining
 * quantity and moves cash and position at once.
 */
package stubserver;

import static stubserver.Json.obj;
import static stubserver.Json.raw;

import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import stubserver.Market.Inst;
import stubserver.Market.Q;
import stubserver.Market.Sess;

/**
 * 桩服务器的交易部分（/ITS/...）：账户、登录会话、资金、持仓和委托。
 * 买入冻结资金，卖出冻结股份；可成交的限价单（买价不低于卖一价、卖价不高于买一价）在市场开市时立即成交，
 * 其余的挂着，价格到了就成交，过了委托交易日收市就收市取消。
 */
final class Trading {

	private static final String[] CURS = { "HKD", "CNY", "USD" };
	/** 佣金率，低于应用计算最大可买时用的费率，所以应用算出的最大数量服务器一定接受 */
	private static final double FEE = 0.001;
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
	private static final DateTimeFormatter LAST = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss");

	static final class Account {
		String id, pwd, name, session, last;
		boolean first;
		/** 资金查询答几项：2 总计和各币种，1 只答总计，0 一项也不答 */
		int fundItems = 2;
		final Map<String, Double> cash = new HashMap<String, Double>();
		final Map<String, Pos> pos = new LinkedHashMap<String, Pos>();
	}

	static final class Pos {
		int qty;
		double cost;
	}

	static final class Order {
		String id, acc, code, otype, status, time, fillDay;
		int side, qty, fill;
		double price, avg, frozen, amount, comm;
		LocalDate tradeDate;
	}

	private static final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private static final List<Order> orders = new ArrayList<Order>();
	private static int seq;

	static {
		// 测试账户，见 README；true 的还没改过初始密码（首次登录）。9000x 只给 com.quadera.network 的测试用
		add("10001", "12345678", "张三", false, "E00700:2000:350,NAAPL:100:180,B600000:1000:9.8");
		add("10002", "11111111", "李四", true, "");
		add("10003", "12345678", "王五", false, "E00700:1000:350,B900901:1050:0.55");
		add("10004", "12345678", "赵六", false, "");
		add("90001", "12345678", "测试甲", false, "E00700:1000:350,B900901:1050:0.55");
		add("90002", "22222222", "测试乙", true, "");
		// 7000x 只给 com.quadera.trade 的测试用：资金持仓只读、首次登录、改密码、下单、资金只答总计或什么都不答
		add("70001", "12345678", "测试丙", false, "E00700:2000:350,NAAPL:100:180");
		add("70002", "33333333", "测试丁", true, "");
		add("70003", "12345678", "测试戊", false, "");
		add("70004", "12345678", "测试己", false, "E00700:2000:350");
		add("70005", "12345678", "测试庚", false, "");
		add("70006", "12345678", "测试辛", false, "");
		accounts.get("70005").fundItems = 1;
		accounts.get("70006").fundItems = 0;
	}

	private static void add(String id, String pwd, String name, boolean first, String pos) {
		Account a = new Account();
		a.id = id;
		a.pwd = pwd;
		a.name = name;
		a.first = first;
		a.cash.put("HKD", 1000000.0);
		a.cash.put("CNY", 200000.0);
		a.cash.put("USD", 50000.0);
		for (String p : pos.split(",")) {
			if (!p.isEmpty()) {
				String[] f = p.split(":");
				Pos ps = new Pos();
				ps.qty = Integer.parseInt(f[1]);
				ps.cost = Double.parseDouble(f[2]);
				a.pos.put(f[0], ps);
			}
		}
		accounts.put(id, a);
	}

	/** 每种货币兑港币的汇率 */
	static double rate(String cur) {
		return "USD".equals(cur) ? 7.7876 : "CNY".equals(cur) ? 1.1956 : 1;
	}

	private static String hk(Instant t, DateTimeFormatter f) {
		return t.atZone(Market.HK).format(f);
	}

	private static Json.Raw n2(double v) {
		return raw(Market.f2(v));
	}

	private static String fail(int reset, String message) {
		return obj("result", "0", "reset", reset, "message", message).toString();
	}

	static synchronized String handle(String path, Map<String, String> p) {
		if (path.equals("/its/login")) {
			return login(p.get("account"), p.get("password"));
		}
		if (path.equals("/its/price")) {
			return price(p.get("code"));
		}
		Account a = accounts.get(p.get("accountid"));
		if (a == null || a.session == null || !a.session.equals(p.get("sessionid"))) {
			return fail(1, "登录已失效，请重新登录");
		}
		match(a);
		switch (path) {
		case "/its/cash":
			return cash(a);
		case "/its/hold":
			return hold(a);
		case "/its/order":
			return order(a, p);
		case "/its/selectorder":
			return select(a, p.get("cmd"), p.get("bedate"), p.get("enddate"));
		case "/its/changepass":
			return changePass(a, p.get("oldpass"), p.get("newpass"));
		default:
			return null;
		}
	}

	/** 登录：首次登录（还没改过密码）答 "1"，之后答 "Y"；新登录使同一账户以前的会话失效 */
	private static String login(String id, String pwd) {
		Account a = accounts.get(id);
		if (a == null || !a.pwd.equals(pwd)) {
			return obj("result", "0", "message", "账号或密码错误").toString();
		}
		Instant now = Market.now();
		String last = a.last != null ? a.last : hk(now, LAST);
		a.last = hk(now, LAST);
		a.session = UUID.randomUUID().toString().replace("-", "");
		if (a.first) {
			return obj("result", "1", "session_id", a.session, "accountid", a.id).toString();
		}
		return obj("result", "Y", "session_id", a.session, "accountid", a.id, "real_user_name", a.name, "lasttime",
				last, "commission_rate", String.valueOf(FEE), "min_commissionamount", "0", "sertime",
				hk(now, STAMP)).toString();
	}

	private static String changePass(Account a, String oldPass, String newPass) {
		if (!a.pwd.equals(oldPass)) {
			return obj("result", "0", "message", "原密码错误").toString();
		}
		if (newPass == null || newPass.isEmpty()) {
			return obj("result", "0", "message", "新密码不能为空").toString();
		}
		a.pwd = newPass;
		a.first = false;
		return obj("result", "1", "message", "密码修改成功").toString();
	}

	/** 交易报价：code 可以是完整代码，也可以只是股票代码（此时优先可交易的证券） */
	private static String price(String code) {
		Inst s = Market.get(code);
		if (s == null && code != null) {
			for (Inst i : Market.ALL) {
				if (i.sym().equalsIgnoreCase(code) && (s == null || s.excode() == null)) {
					s = i;
				}
			}
		}
		if (s == null || s.index()) {
			return obj("result", "0", "message", "代码不存在").toString();
		}
		Q q = Market.quote(s);
		long t = Market.now().getEpochSecond() / 60;
		return obj("result", "1", "data", obj("code", s.code, "name", s.name, "type", s.type(), "buyp",
				s.f(q.bid()), "buyv", "" + s.lot * (1 + (int) (Market.rnd(s.seed, t, 5) * 50)), "sellp",
				s.f(q.ask()), "sellv", "" + s.lot * (1 + (int) (Market.rnd(s.seed, t, 6) * 50)), "xj", s.f(q.last()),
				"zd", q.zd(), "zdf", q.zdf(), "cur", s.cur(), "spread",
				java.math.BigDecimal.valueOf(s.tick(q.last())).toPlainString(), "lot", "" + s.lot, "close",
				s.f(q.prev))).toString();
	}

	private static boolean open(Order o) {
		return o.status.equals("waiting") || o.status.equals("in market") || o.status.equals("partially filled");
	}

	/** 某货币被未成交买单冻结的资金 */
	private static double onHold(Account a, String cur) {
		double h = 0;
		for (Order o : orders) {
			if (o.acc.equals(a.id) && open(o) && o.side == 1 && Market.get(o.code).cur().equals(cur)) {
				h += o.frozen;
			}
		}
		return h;
	}

	/** 购买力（港币） */
	private static double power(Account a) {
		double pp = 0;
		for (String c : CURS) {
			pp += (a.cash.get(c) - onHold(a, c)) * rate(c);
		}
		return pp;
	}

	/** 可卖数量：持仓减去未成交卖单 */
	private static int sellable(Account a, String code) {
		Pos ps = a.pos.get(code);
		int n = ps == null ? 0 : ps.qty;
		for (Order o : orders) {
			if (o.acc.equals(a.id) && open(o) && o.side == 2 && o.code.equals(code)) {
				n -= o.qty - o.fill;
			}
		}
		return n;
	}

	/** 今日已成交买入（side 1）或卖出（side 2）的金额 */
	private static double today(Account a, String cur, int side, boolean withComm) {
		String day = hk(Market.now(), Market.DAY);
		double v = 0;
		for (Order o : orders) {
			if (o.acc.equals(a.id) && o.side == side && day.equals(o.fillDay) && Market.get(o.code).cur().equals(cur)) {
				v += withComm ? o.amount + (side == 1 ? o.comm : -o.comm) : o.amount;
			}
		}
		return v;
	}

	private static String cash(Account a) {
		List<Object> kv = new ArrayList<Object>();
		double hold = 0, avail = 0;
		for (String c : CURS) {
			double h = onHold(a, c), bal = a.cash.get(c), av = bal - h, ts = today(a, c, 2, true);
			hold += h * rate(c);
			avail += av * rate(c);
			kv.add(c);
			kv.add(obj("Currency", c, "T1Balance", n2(bal + today(a, c, 1, true) - ts), "CashOnHold", n2(h), "CashMov",
					0, "TodayBuy", n2(today(a, c, 1, false)), "TodaySell", n2(today(a, c, 2, false)), "ExRate",
					rate(c), "AvailableBalance", n2(av), "PurchasingPower", n2(av), "SalesProceed", n2(ts)));
		}
		if (a.fundItems < 2) {
			kv.clear();
		}
		if (a.fundItems > 0) {
			kv.add(0, "TOTAL");
			kv.add(1, obj("Currency", "HKD", "CashOnHold", n2(hold), "AvailableBalance", n2(avail), "PurchasingPower",
					n2(avail)));
		}
		kv.add(0, "result");
		kv.add(1, "1");
		return obj(kv.toArray()).toString();
	}

	private static String hold(Account a) {
		List<Object> data = new ArrayList<Object>();
		for (Map.Entry<String, Pos> e : a.pos.entrySet()) {
			Inst s = Market.get(e.getKey());
			Pos ps = e.getValue();
			double now = Market.quote(s).last();
			data.add(obj("stockcode", s.code, "stockname", s.name, "qty", ps.qty, "qtysell", sellable(a, s.code),
					"now", s.f(now), "yk", Market.f2((now - ps.cost) * ps.qty), "ykper",
					Market.f2((now / ps.cost - 1) * 100), "avgprice", String.format(Locale.ROOT, "%.3f", ps.cost),
					"ccy", s.cur()));
		}
		return obj("result", "1", "data", data).toString();
	}

	/** 完整代码：交易市场代码的前缀加股票代码 */
	private static Inst resolve(String excode, String code) {
		String pre = "HK".equals(excode) ? "E" : "USA".equals(excode) ? "N" : "SZB".equals(excode) ? "A" : "B";
		Inst s = Market.get(pre + code);
		return s != null && excode.equals(s.excode()) ? s : null;
	}

	private static String order(Account a, Map<String, String> p) {
		String type = p.get("ordertype");
		double price;
		int qty;
		try {
			price = Double.parseDouble(p.get("price"));
			qty = Integer.parseInt(p.get("qty"));
		} catch (RuntimeException e) {
			price = qty = 0;
		}
		Order o = null;
		if (!"1".equals(type)) {
			for (Order x : orders) {
				if (x.acc.equals(a.id) && x.id.equals(p.get("orderid"))) {
					o = x;
				}
			}
			if (o == null || !open(o)) {
				return fail(0, "委托不存在或已不能修改");
			}
			if ("3".equals(type)) {
				o.status = "cancel";
				o.frozen = 0;
				return obj("result", "1", "message", "撤单成功").toString();
			}
			if (!"2".equals(type)) {
				return fail(0, "委托类型错误");
			}
		}
		Inst s = o != null ? Market.get(o.code) : resolve(String.valueOf(p.get("excode")), p.get("code"));
		int side = o != null ? o.side : "2".equals(p.get("side")) ? 2 : "1".equals(p.get("side")) ? 1 : 0;
		String otype = p.get("otype");
		if (s == null) {
			return fail(0, "代码不存在或该市场不能交易");
		}
		if (side == 0) {
			return fail(0, "买卖方向错误");
		}
		if (!s.onTick(price)) {
			return fail(0, "委托价格不符合价位");
		}
		Pos ps = a.pos.get(s.code);
		boolean oddLot = side == 2 && s.mk() == 'B' && ps != null && qty % 100 == ps.qty % 100;
		if (qty <= 0 || qty % s.lot != 0 && !oddLot) {
			return fail(0, "委托数量须为每手股数的整数倍");
		}
		if (!(s.mk() == 'E' ? "ELAS" : "L").contains(otype == null || otype.length() != 1 ? "?" : otype)) {
			return fail(0, "该市场不支持此订单类型");
		}
		double frozen = 0;
		if (side == 1) {
			frozen = price * qty * (1 + FEE);
			double release = o != null ? o.frozen : 0;
			if ((frozen - release) * rate(s.cur()) > power(a) + 1e-6) {
				return fail(0, "购买力不足");
			}
		} else if (qty > sellable(a, s.code) + (o != null ? o.qty - o.fill : 0)) {
			return fail(0, "可卖数量不足");
		}
		Instant now = Market.now();
		if (o == null) {
			o = new Order();
			o.id = hk(now, Market.DAY) + String.format("%06d", ++seq);
			o.acc = a.id;
			o.code = s.code;
			o.side = side;
			o.time = hk(now, STAMP);
			o.tradeDate = Market.tradeDate(s.mk(), now);
			o.status = "waiting";
			orders.add(o);
		}
		o.price = price;
		o.qty = qty;
		o.otype = otype;
		o.frozen = frozen;
		match(a);
		return obj("result", "1", "message", "委托已提交", "orderid", o.id).toString();
	}

	/** 撮合：按当前买一、卖一价成交，过了委托交易日收市的收市取消 */
	private static void match(Account a) {
		Instant now = Market.now();
		for (Order o : orders) {
			if (!o.acc.equals(a.id) || !open(o)) {
				continue;
			}
			Inst s = Market.get(o.code);
			Sess ss = Market.session(s.mk(), now);
			if (!now.isBefore(Market.closeOf(s.mk(), o.tradeDate))) {
				o.status = "market close cancel";
				o.frozen = 0;
			} else if (ss.open && ss.day.equals(o.tradeDate)) {
				o.status = "in market";
				Q q = Market.quote(s, now);
				if (o.side == 1 && o.price >= q.ask() - 1e-9) {
					fill(a, o, q.ask());
				} else if (o.side == 2 && o.price <= q.bid() + 1e-9) {
					fill(a, o, q.bid());
				}
			}
		}
	}

	private static void fill(Account a, Order o, double price) {
		Inst s = Market.get(o.code);
		int q = o.qty - o.fill;
		double amount = price * q, comm = amount * FEE;
		o.avg = (o.avg * o.fill + amount) / o.qty;
		o.fill = o.qty;
		o.amount += amount;
		o.comm += comm;
		o.frozen = 0;
		o.status = "filled";
		o.fillDay = hk(Market.now(), Market.DAY);
		Pos ps = a.pos.get(s.code);
		String cur = s.cur();
		if (o.side == 1) {
			a.cash.put(cur, a.cash.get(cur) - amount - comm);
			if (ps == null) {
				ps = new Pos();
				a.pos.put(s.code, ps);
			}
			ps.cost = (ps.cost * ps.qty + amount) / (ps.qty + q);
			ps.qty += q;
		} else {
			a.cash.put(cur, a.cash.get(cur) + amount - comm);
			ps.qty -= q;
			if (ps.qty == 0) {
				a.pos.remove(s.code);
			}
		}
	}

	/** 委托查询：all 全部、fill 有成交的（不给日期时为今日，否则 [bedate, enddate]）、modify 未成交可改单的 */
	private static String select(Account a, String cmd, String be, String en) {
		String today = hk(Market.now(), Market.DAY);
		List<Object> data = new ArrayList<Object>();
		for (int i = orders.size() - 1; i >= 0; i--) {
			Order o = orders.get(i);
			String d = o.time.substring(0, 8);
			boolean in = be == null && en == null ? d.equals(today)
					: (be == null || d.compareTo(be) >= 0) && (en == null || d.compareTo(en) <= 0);
			if (!o.acc.equals(a.id) || ("modify".equals(cmd) ? !open(o) : !in || "fill".equals(cmd) && o.fill == 0)) {
				continue;
			}
			Inst s = Market.get(o.code);
			data.add(obj("code", s.code, "name", s.name, "side", o.side, "price", raw(s.f(o.price)), "qty", o.qty,
					"status", o.status, "otype", o.otype, "avprice", o.fill > 0 ? s.f(o.avg) : "0.00", "fillqty",
					o.fill, "orderid", o.id, "datetime", o.time));
		}
		return obj("result", "1", "data", data).toString();
	}
}
