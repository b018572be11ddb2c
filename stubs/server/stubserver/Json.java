package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 桩服务器用的极简 JSON 读写（org.json 只在 Android 里有）。
 * 写出的文本只含 ASCII，非 ASCII 字符写成 \\uXXXX。
 */
final class Json {

	/** 已经是 JSON 文本的值，原样写出 */
	static final class Raw {
		final String s;

		Raw(String s) {
			this.s = s;
		}

		@Override
		public String toString() {
			return s;
		}
	}

	static Raw raw(String s) {
		return new Raw(s);
	}

	static Raw obj(Object... kv) {
		StringBuilder b = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			if (i > 0) {
				b.append(',');
			}
			str(b, (String) kv[i]);
			b.append(':');
			val(b, kv[i + 1]);
		}
		return new Raw(b.append('}').toString());
	}

	static Raw arr(List<?> list) {
		StringBuilder b = new StringBuilder("[");
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				b.append(',');
			}
			val(b, list.get(i));
		}
		return new Raw(b.append(']').toString());
	}

	private static void val(StringBuilder b, Object v) {
		if (v == null) {
			b.append("null");
		} else if (v instanceof Raw || v instanceof Number || v instanceof Boolean) {
			b.append(v);
		} else if (v instanceof List) {
			b.append(arr((List<?>) v));
		} else {
			str(b, v.toString());
		}
	}

	private static void str(StringBuilder b, String s) {
		b.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				b.append('\\').append(c);
			} else if (c < 0x20 || c > 0x7e) {
				b.append(String.format("\\u%04x", (int) c));
			} else {
				b.append(c);
			}
		}
		b.append('"');
	}

	/** 读：对象为 Map，数组为 List，数字为 Double */
	static Object parse(String s) {
		return new Json(s.trim()).value();
	}

	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	private Object value() {
		ws();
		char c = s.charAt(i);
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			i++;
			ws();
			if (s.charAt(i) == '}') {
				i++;
				return m;
			}
			do {
				ws();
				String k = string();
				ws();
				// Whatever character sits here is skipped without being checked as a colon, unlike
				// a full JSON parser, which rejects malformed input.
				i++; // ':'
				m.put(k, value());
				ws();
			} while (s.charAt(i++) == ',');
			return m;
		}
		if (c == '[') {
			List<Object> l = new ArrayList<Object>();
			i++;
			ws();
			if (s.charAt(i) == ']') {
				i++;
				return l;
			}
			do {
				l.add(value());
				ws();
			} while (s.charAt(i++) == ',');
			return l;
		}
		if (c == '"') {
			return string();
		}
		int st = i;
		while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
			i++;
		}
		String t = s.substring(st, i);
		if (t.equals("true") || t.equals("false")) {
			return Boolean.valueOf(t);
		}
		// Every number comes back as a Double, integers included, so 20 reads as 20.0, and any
		// other bare token makes Double.valueOf throw.
		return t.equals("null") ? null : Double.valueOf(t);
	}

	private String string() {
		StringBuilder b = new StringBuilder();
		i++;
		char c;
		while ((c = s.charAt(i++)) != '"') {
			if (c == '\\') {
				c = s.charAt(i++);
				if (c == 'u') {
					c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
					i += 4;
				} else if (c == 'n') {
					c = '\n';
				} else if (c == 't') {
					c = '\t';
				} else if (c == 'r') {
					c = '\r';
				} else if (c == 'b') {
					c = '\b';
				} else if (c == 'f') {
					c = '\f';
				}
			}
			b.append(c);
		}
		return b.toString();
	}

	private void ws() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
			i++;
		}
	}
}
