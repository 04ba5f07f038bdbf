/*
 * Serves every path through one context. A /file/ name returns photo.png with 200 when some
 * student lists that photo, or an empty 404 otherwise. Other paths are answered by answer under
 * the class lock, from in-memory JSON, as {"code":n} or {"code":201,"data":...}, and unknown paths
 * get 404. Students are found by sid, or at login and registration by code or non-empty phone;
 * rooms are found by nid. reset reloads campus-data.json and drops the orders. Each order is keyed
 * by "GD", the time in milliseconds and the order count, and carries an MD5 sign; localres answers
 * 202 until markPaid, then 201.
 */
package stubs;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the campus service that the app calls at https://service.example, app.example,
 * campus-power.example and campus-app.example (stubs/hosts maps them to 127.0.0.1): HTTPS on port 443
 * with the self-signed campus.p12, working from its own state of students and rooms loaded from
 * campus-data.json. WeChat Pay here is a billing stand-in: an order stays unpaid unless a test's
 * own call to markPaid marks it paid.
 */
public class CampusService {
	private static final String STORE_PASSWORD = "changeit";
	private static JSONObject data;
	private static Map<String, JSONObject> orders;

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("campus service stand-in on https://127.0.0.1:443");
	}

	public static HttpsServer start() throws Exception {
		reset();
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = CampusService.class.getResourceAsStream("campus.p12")) {
			store.load(in, STORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, STORE_PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", CampusService::handle);
		server.start();
		return server;
	}

	/** Loads the students and rooms afresh and forgets every order. */
	public static synchronized void reset() throws IOException {
		data = JSONObject.parseObject(StubHttp.resource("campus-data.json"));
		orders = new HashMap<>();
	}

	/** What the bind web page does: gives the student a room. */
	public static synchronized void bind(int sid, int nid) {
		student(sid).put("nid", nid);
	}

	/** A test's own call: WeChat Pay has paid this order. */
	public static synchronized void markPaid(String outTradeNo) {
		orders.get(outTradeNo).put("state", "paid");
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> p = StubHttp.form(StubHttp.body(exchange));
		Object reply;
		synchronized (CampusService.class) {
			if (path.startsWith("/file/")) {
				String name = path.substring("/file/".length());
				boolean known = data.getJSONArray("students").stream().anyMatch(s -> name.equals(((JSONObject) s).getString("photo")));
				byte[] png = known ? CampusService.class.getResourceAsStream("photo.png").readAllBytes() : new byte[0];
				StubHttp.reply(exchange, known ? 200 : 404, "image/png", png);
				return;
			}
			reply = answer(path, p);
		}
		if (reply == null) {
			StubHttp.reply(exchange, 404, "text/plain", new byte[0]);
		} else {
			StubHttp.json(exchange, reply);
		}
	}

	private static Object answer(String path, Map<String, String> p) {
		JSONObject student = student(p.get("sid"));
		JSONObject room = student == null ? null : room(student.getInteger("nid"));
		switch (path) {
		case "/app/login.xs": {
			JSONObject s = byCodeOrPhone(p.get("code"));
			if (s == null) {
				return code(1001);
			} else if (s.getIntValue("state") != 1) {
				return code(1004);
			} else if (!s.getString("pwd").equals(p.get("pwd"))) {
				return code(1003);
			}
			JSONObject profile = new JSONObject(new HashMap<>(s));
			profile.remove("pwd");
			JSONObject r = room(s.getInteger("nid"));
			if (r == null) {
				profile.remove("nid");
			} else {
				profile.put("account", r.getString("account"));
			}
			return ok(profile);
		}
		case "/app/regist.xs": {
			JSONObject s = byCodeOrPhone(p.get("code"));
			if (s == null) {
				return code(1001);
			} else if (s.getIntValue("state") == 1) {
				return code(1002);
			}
			s.put("state", 1);
			s.put("pwd", p.get("pwd"));
			s.put("phone", p.get("phone"));
			return code(201);
		}
		case "/app/bindq.xs":
			if (student == null) {
				return code(1001);
			}
			return room == null ? code(2002) : ok(new JSONObject().fluentPut("nid", room.get("nid")));
		case "/app/eleinfo.xs": {
			JSONObject r = room(p.get("nid") == null || p.get("nid").isEmpty() ? null : Integer.valueOf(p.get("nid")));
			if (r == null) {
				return code(2001);
			}
			JSONObject info = new JSONObject();
			for (String key : new String[] { "account", "used", "nid", "address", "aname" }) {
				info.put(key, r.get(key));
			}
			return ok(info);
		}
		case "/app/smpname.xs":
		case "/app/fullname.xs":
			if (room == null) {
				return code(2002);
			}
			return ok((path.equals("/app/fullname.xs") ? room.getString("group") : "") + room.getString("aname"));
		case "/app/unbind.xs":
			if (student == null) {
				return code(1001);
			}
			student.put("nid", null);
			return code(201);
		case "/app/appinfo.xs":
			return ok(new JSONObject().fluentPut("android_v", System.getProperty("campus.android_v", "2.1.4")));
		case "/pay/wxpay/order.xs": {
			double amount;
			try {
				amount = Double.parseDouble(p.get("number"));
			} catch (RuntimeException e) {
				amount = 0;
			}
			if (room == null || amount <= 0) {
				return code(203);
			}
			String outTradeNo = "GD" + System.currentTimeMillis() + orders.size();
			String sign = StubHttp.md5(outTradeNo + "&" + amount + "&" + student.get("sid") + data.getString("key"));
			orders.put(outTradeNo, new JSONObject().fluentPut("out_trade_no", outTradeNo).fluentPut("amount", amount)
					.fluentPut("sid", student.get("sid")).fluentPut("sign", sign).fluentPut("state", "unpaid"));
			return ok(new JSONObject().fluentPut("appid", data.get("appid")).fluentPut("partnerid", data.get("partnerid"))
					.fluentPut("prepayid", "wx" + outTradeNo).fluentPut("package", "Sign=WXPay")
					.fluentPut("noncestr", UUID.randomUUID().toString().replace("-", ""))
					.fluentPut("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
					.fluentPut("sign", sign).fluentPut("out_trade_no", outTradeNo));
		}
		case "/pay/wxpay/localres.xs": {
			JSONObject order = orders.get(p.get("ordnum"));
			if (order == null || !order.getString("sign").equals(p.get("sign"))) {
				return code(203);
			}
			// 201 once the payment is credited, 202 while the order is unpaid
			return code("paid".equals(order.get("state")) ? 201 : 202);
		}
		default:
			return null;
		}
	}

	private static String code(int code) {
		return "{\"code\":" + code + "}";
	}

	private static JSONObject ok(Object value) {
		return new JSONObject().fluentPut("code", 201).fluentPut("data", value);
	}

	private static JSONObject student(Object sid) {
		for (Object s : data.getJSONArray("students")) {
			if (String.valueOf(((JSONObject) s).get("sid")).equals(String.valueOf(sid))) {
				return (JSONObject) s;
			}
		}
		return null;
	}

	private static JSONObject byCodeOrPhone(String code) {
		for (Object s : data.getJSONArray("students")) {
			JSONObject student = (JSONObject) s;
			if (student.getString("code").equals(code) || (!student.getString("phone").isEmpty() && student.getString("phone").equals(code))) {
				return student;
			}
		}
		return null;
	}

	private static JSONObject room(Integer nid) {
		for (Object r : data.getJSONArray("rooms")) {
			if (((JSONObject) r).getInteger("nid").equals(nid)) {
				return (JSONObject) r;
			}
		}
		return null;
	}
}
