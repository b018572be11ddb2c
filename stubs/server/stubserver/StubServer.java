package stubserver;

import static stubserver.Json.obj;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * 桩服务器：本地运行和测试时代替应用调用的行情、交易、直播、基金和意见反馈服务器
 * （http hq.quotes.example、data.quotes.example、hq.broker.example、www.broker.example，
 * https trade.broker.example/ITS、dian.broker.example、www.feedback.example）。
 * 所有主机名只用路径区分，答复都由自己的数据和状态算出（Market 行情，Trading 交易）。
 *
 * 监听 127.0.0.1（或 -Dstub.bind 给的地址）的 80 和 443 端口（TLS 证书在 stubs/server.p12，密码 changeit）。应用的 JVM 用设置指向这里，
 * 不改应用的 URL：-Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=stubs/truststore.jks
 * -Djavax.net.ssl.trustStorePassword=changeit。-Dstub.clock=2026-12-17T10:30:00+08:00 固定时钟（和开市状态），
 * -Dstub.down=路径,... 让这些路径断开不答。
 * 启动：测试里调用 StubServer.ensureStarted()；单独运行用 main()。收到的意见反馈可用 GET /suggest/ 查看。
 *
 * 证书的做法：
 * keytool -genkeypair -keystore stubs/server.p12 -storetype PKCS12 -storepass changeit -alias stub -keyalg RSA
 *   -validity 36500 -startdate 2020/01/01 -dname CN=stub -ext SAN=dns:trade.broker.example,dns:...（stubs/hosts 里的名字）
 * keytool -exportcert -keystore stubs/server.p12 -storepass changeit -alias stub -file stub.crt
 * keytool -importcert -noprompt -keystore stubs/truststore.jks -storetype JKS -storepass changeit -alias stub -file stub.crt
 */
public final class StubServer implements HttpHandler {

	private static boolean started;
	/** 收到的意见反馈，GET /suggest/ 可以看 */
	private static final List<Object> feedbacks = new ArrayList<Object>();

	/**
	 * 启动一次，可重复调用。端口已被占用（另一个类加载器里已经启动过，比如 Robolectric 的沙箱）时当作已经在运行。
	 */
	public static synchronized void ensureStarted() throws Exception {
		if (!started) {
			try {
				start();
			} catch (BindException e) {
				// 已由先前的启动占用
			}
			// Marked started even after a BindException, so a listener already on the port is
			// taken to be this server, whatever it is.
			started = true;
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stub server listening on 127.0.0.1:80 and 127.0.0.1:443");
	}

	private static void start() throws Exception {
		InetAddress lo = InetAddress.getByName(System.getProperty("stub.bind", "127.0.0.1"));
		char[] pass = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "stubs/server.p12"))) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
		ssl.init(kmf.getKeyManagers(), null, null);
		// Robolectric 把 Conscrypt 装成第一个安全提供者；JDK 的 TLS（本服务器用的）初始化时会借用它的 EC 参数而失败，
		// 所以趁它暂时不在的时候先把 JDK 的 TLS 初始化好
		Provider first = Security.getProviders()[0];
		boolean conscrypt = first.getName().equals("Conscrypt");
		if (conscrypt) {
			Security.removeProvider(first.getName());
		}
		try {
			ssl.createSSLEngine();
		} finally {
			if (conscrypt) {
				Security.insertProviderAt(first, 1);
			}
		}
		HttpServer http = HttpServer.create(new InetSocketAddress(lo, 80), 50);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer s : new HttpServer[] { http, https }) {
			s.createContext("/", new StubServer());
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			s.start();
		}
		// 先握手一次，让 JSSE 初始化，免得应用的第一个 https 请求超过 6 秒的超时
		try (SSLSocket warm = (SSLSocket) SSLSocketFactory.getDefault().createSocket(lo, 443)) {
			warm.setSoTimeout(6000);
			warm.startHandshake();
		} catch (IOException e) {
			// 本 JVM 不信任这张证书（没有设 trustStore）时握手失败，不影响服务
		}
	}

	@Override
	public void handle(HttpExchange x) throws IOException {
		// 出故障的路径：不作答复就断开连接
		if (Arrays.asList(System.getProperty("stub.down", "").split(",")).contains(
				x.getRequestURI().getPath().toLowerCase(Locale.ROOT))) {
			x.close();
			return;
		}
		String body;
		int status = 200;
		try {
			body = route(x);
		} catch (Exception e) {
			e.printStackTrace();
			// An exception from any handler becomes a 500 whose JSON body has result 0 and a msg
			// carrying the exception's text.
			body = obj("result", 0, "msg", "服务器错误: " + e).toString();
			status = 500;
		}
		if (body == null) {
			status = 404;
			body = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>404 页面不存在</body></html>";
		}
		byte[] out = body.getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type",
				(body.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8");
		x.sendResponseHeaders(status, out.length);
		try (OutputStream os = x.getResponseBody()) {
			os.write(out);
		}
	}

	private static String route(HttpExchange x) throws Exception {
		byte[] in = x.getRequestBody().readAllBytes();
		String path = x.getRequestURI().getPath().toLowerCase(Locale.ROOT);
		String ctype = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
		boolean post = x.getRequestMethod().equals("POST");
		Map<String, String> q = form(x.getRequestURI().getRawQuery());
		if (post && ctype.startsWith("application/x-www-form-urlencoded")) {
			// The body's bytes become characters one for one before percent-decoding as UTF-8, and
			// a body field replaces a query field of the same name.
			q.putAll(form(new String(in, StandardCharsets.ISO_8859_1)));
		}
		if (path.startsWith("/its/")) {
			return Trading.handle(path, q);
		}
		switch (path) {
		case "/price/stockpicks":
			return Market.stockpicks(jsonBody(in));
		case "/price/mkt_status":
			return Market.mktStatus();
		case "/price/mk_top":
			return Market.mkTop(jsonBody(in));
		case "/price/stkinfo":
			return Market.stkinfo(q.get("code"));
		case "/price/mktus":
			return Market.mktUs();
		case "/price/mtk_ustopn":
			return Market.usTop(q.get("order"), q.get("m"));
		case "/price/search":
			return Market.search(q.get("key"), q.get("size"));
		case "/price/stkminute":
			return Market.minute(q.get("code"));
		case "/jybapp/price/stock/kline":
			return Market.kline(q.get("code"), q.get("type"), q.get("count"));
		case "/price/checkversion":
			return Market.version();
		case "/htm/stkbbs_json":
			return Market.forumJson(q.get("code"), q.get("TopN"));
		case "/htm/newsview":
			return Market.newsView(q.get("id"));
		case "/htm/stknews":
			return Market.stkNews(q.get("code"));
		case "/htm/stkbbs":
			return Market.stkBbs(q.get("code"));
		case "/htm/stkf10":
			return Market.stkF10(q.get("code"));
		case "/broadcast/index":
			return Market.live(q.get("p"), q.get("n"));
		case "/api/fund/list":
			return Market.funds();
		case "/suggest/":
			synchronized (feedbacks) {
				if (post) {
					feedbacks.add(multipart(in, ctype));
					return obj("result", 1, "id", feedbacks.size()).toString();
				}
				return obj("result", 1, "list", feedbacks).toString();
			}
		default:
			return null;
		}
	}

	private static Map<?, ?> jsonBody(byte[] in) {
		Object o = Json.parse(new String(in, StandardCharsets.UTF_8));
		return o instanceof Map ? (Map<?, ?>) o : new LinkedHashMap<String, Object>();
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (s != null) {
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				// A pair with no '=' or with an empty name is dropped, and a repeated name keeps
				// its last value.
				if (i > 0) {
					m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return m;
	}

	/** 拆开 multipart/form-data：文字部分保留内容，文件部分保留文件名、类型和大小 */
	private static Object multipart(byte[] in, String ctype) {
		String boundary = "--" + ctype.substring(ctype.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
		String all = new String(in, StandardCharsets.ISO_8859_1);
		List<Object> kv = new ArrayList<Object>();
		for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) {
				continue;
			}
			String head = part.substring(0, h);
			String content = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			String name = attr(head, "name");
			String file = attr(head, "filename");
			kv.add(name);
			if (file != null) {
				int t = head.toLowerCase(Locale.ROOT).indexOf("content-type:");
				kv.add(obj("filename", file, "type", t < 0 ? "" : head.substring(t + 13).split("\r\n")[0].trim(),
						"size", content.length()));
			} else {
				kv.add(new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		return obj(kv.toArray());
	}

	private static String attr(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0) {
			i = head.indexOf(";" + key + "=\"");
		}
		if (i < 0) {
			return null;
		}
		// st skips the leading space or semicolon, the key, '=' and the opening quote: for '
		// name="a"' with key name, i is 0 and st is 7, the position of a.
		int st = i + key.length() + 3;
		return head.substring(st, head.indexOf('"', st));
	}
}
