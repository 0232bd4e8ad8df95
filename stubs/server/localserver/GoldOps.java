package localserver;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The gold (牛币) and red-envelope part of the backend: the packages of a type (op taocan, from
 * stubs/data.json key "gold", amounts in yuan), orders (createorder), the withdrawal products
 * (get_ProductList, prices in fen), withdrawals (set_BankDetail) and the records
 * (get_HistoryList). It keeps everything in the user's record: "gold" (fen, a string),
 * "orders" (every order, with "paid") and "history" (every exchange and withdrawal). An order
 * paid with gold (bankid 9) is debited at once; an Alipay (1) or WeChat (2) order gets its pay
 * data and stays unpaid, as no payment service answers here.
 */
class GoldOps {

	/** One op of /pay/ or /api/exchange/interface.php; null refuses it. */
	static Object op(LocalServer server, String op, JSONObject data) {
		JSONObject gold = LocalServer.readJson("data.json").getJSONObject("gold");
		JSONObject u = server.users.get(data.getString("mobile"));
		JSONObject out = new JSONObject();
		if ("taocan".equals(op)) {
			int n = 0;
			for (Object o : gold.getJSONArray("taocan")) {
				JSONObject t = (JSONObject) o;
				if (t.getString("type").equals(data.getString("type"))) {
					n++;
					for (String k : t.keySet()) {
						out.put(k + n, t.get(k));
					}
				}
			}
			return LocalServer.wrap(out.fluentPut("num", n));
		}
		if ("get_ProductList".equals(op)) {
			return LocalServer.wrap(out.fluentPut("productList", gold.getJSONArray("products")));
		}
		if (u == null) {
			return answer("fail", out);
		}
		JSONArray history = list(u, "history");
		long left = u.getLongValue("gold");
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		if ("get_HistoryList".equals(op)) {
			return answer("ok", out.fluentPut("history", history));
		}
		if ("createorder".equals(op)) {
			JSONArray orders = list(u, "orders");
			String id = u.getString("uid") + "-" + (orders.size() + 1);
			JSONObject order = new JSONObject();
			for (String k : new String[] { "phone", "amount", "bankid", "type", "tcid", "subject" }) {
				order.put(k, data.getString(k));
			}
			order.put("orderid", id);
			order.put("paid", false);
			orders.add(order);
			out.put("orderid", id);
			if ("9".equals(data.getString("bankid"))) {
				long amount = data.getLongValue("amount");
				boolean enough = amount > 0 && amount <= left;
				if (enough) {
					u.put("gold", String.valueOf(left - amount));
					order.put("paid", true);
					history.add(record(data.getString("subject"), "牛币", data.getString("phone"), time));
				}
				out.put("userst", enough);
				out.put("payrst", enough);
			} else if ("2".equals(data.getString("bankid"))) {
				String nonce = LocalServer.md5(id + time).substring(0, 16);
				String pay = "prepayid=" + id + "&package=Sign=WXPay&noncestr=" + nonce + "&timestamp="
						+ System.currentTimeMillis() / 1000;
				out.put("paydata", pay + "&sign=" + LocalServer.md5(pay).toUpperCase());
			} else {
				out.put("paydata", "out_trade_no=" + id + "&subject=" + data.getString("subject") + "&total_fee="
						+ data.getString("amount"));
			}
			return answer("ok", out);
		}
		if ("set_BankDetail".equals(op)) {
			for (Object o : gold.getJSONArray("products")) {
				JSONObject p = (JSONObject) o;
				long price = p.getLongValue("Price");
				if (p.getString("ProductID").equals(data.getString("productID")) && price <= left) {
					u.put("gold", String.valueOf(left - price));
					history.add(record(p.getString("ProductName"), data.getString("Bank"), data.getString("Account"), time));
					return answer("ok", out.fluentPut("gold", u.getString("gold")));
				}
			}
			return answer("fail", out);
		}
		return null;
	}

	private static JSONObject record(String product, String bank, String account, String time) {
		return new JSONObject().fluentPut("ProductName", product).fluentPut("Bank", bank)
				.fluentPut("Account", account).fluentPut("Time", time);
	}

	private static JSONArray list(JSONObject u, String key) {
		if (u.getJSONArray(key) == null) {
			u.put(key, new JSONArray());
		}
		return u.getJSONArray(key);
	}

	private static JSONObject answer(String action, JSONObject data) {
		return LocalServer.wrap(data).fluentPut("action", action);
	}
}
