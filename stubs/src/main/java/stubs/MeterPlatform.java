package stubs;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;

/**
 * Stand-in for the meter platform that the server part's DataSyncUtil calls (its fixed address is
 * replaced by the system property meter.url). Plain HTTP on the port given as the first argument,
 * with its groups, nodes and meters loaded from meter-data.json:
 * /group, /node and /nowdata answer {"code":201,"data":[...]}; /update checks the MD5 sign of the
 * params plus the key and adds the amount to that meter's balance.
 */
public class MeterPlatform {

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8666);
		System.out.println("meter platform stand-in on http://127.0.0.1:" + server.getAddress().getPort());
	}

	public static HttpServer start(int port) throws IOException {
		JSONObject data = JSONObject.parseObject(StubHttp.resource("meter-data.json"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/group", exchange -> StubHttp.json(exchange, list(data.getJSONArray("groups"))));
		server.createContext("/node", exchange -> StubHttp.json(exchange, list(data.getJSONArray("nodes"))));
		server.createContext("/nowdata", exchange -> {
			synchronized (data) {
				StubHttp.json(exchange, list(data.getJSONArray("meters")));
			}
		});
		server.createContext("/update", exchange -> {
			String body = StubHttp.body(exchange);
			int at = body.lastIndexOf("&sign=");
			Map<String, String> params = StubHttp.form(body);
			if (at < 0 || !StubHttp.md5(body.substring(0, at) + data.getString("key")).equals(params.get("sign"))) {
				StubHttp.json(exchange, "{\"code\":203,\"msg\":\"sign error\"}");
				return;
			}
			synchronized (data) {
				for (Object item : data.getJSONArray("meters")) {
					JSONObject meter = (JSONObject) item;
					if (meter.getString("AmmeterNodeID").equals(params.get("nodeId"))) {
						meter.put("SurplusData", meter.getDoubleValue("SurplusData") + Double.parseDouble(params.get("account")));
						StubHttp.json(exchange, "{\"code\":201}");
						return;
					}
				}
			}
			StubHttp.json(exchange, "{\"code\":2001,\"msg\":\"no such meter\"}");
		});
		server.start();
		return server;
	}

	private static JSONObject list(JSONArray items) {
		JSONObject reply = new JSONObject();
		reply.put("code", 201);
		reply.put("data", items);
		return reply;
	}
}
