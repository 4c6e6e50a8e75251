/*
 * Stand-in for the app's own server (HttpUrl.SERVER = http://HOST/qlx/admin/index.php/conductorApi/<call>,
 * and WX_PAY): a small working replacement, JDK only (com.sun.net.httpserver), everything kept in
 * memory. It answers the calls of shared/SERVER-API.md from its own store: users, orders and their
 * states, balances, bank cards, withdrawals, check-ins, points, exchanges, evaluations, replies,
 * feedback, and uploaded photos (Base64 JPEG form fields, kept as files in a temp dir and served
 * back as http://HOST/qlx/upload/N.jpg). Content the app only reads (news, platform activities,
 * attractions, points goods, help texts, app version) is loaded from the JSON files beside this one
 * (class-path /server/*.json); their pictures are /server/static/*.png, served as /qlx/static/NAME.
 * The WeChat merchant server cannot be had: WX_PAY answers unpaid.
 * Start: java -cp stubs stubs/server/TravelServer.java [port]   (see the project README)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class TravelServer {

	static final String API = "/qlx/admin/index.php/conductorApi/";
	static final String WX_PAY = "/qlx/api/WechatPay/pay.php";
	static final String UPLOAD = "/qlx/upload/", STATIC = "/qlx/static/";

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		start(port);
		System.out.println("TravelServer listening on port " + port);
	}

	/** Starts the server on the port and returns it; the store is shared by every server in the JVM. */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/qlx/", TravelServer::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "travel-server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return server;
	}

	// ------------------------------------------------------------------ store

	static class User {
		int id, type, sex = 1, integral;
		String phone, password, name = "", city = "", head = "";
		String conductId = "", guideNo = "", guideLevel = "", lat = "", lon = "", checkIn = "";
		List<String> guidePhotos = new ArrayList<>();
		boolean guideForm;
		BigDecimal amount = BigDecimal.ZERO;
	}

	static class Order {
		int id, userId, contId, type, state, alongNo, isCar;
		String orderNo, startCity, endCity, startTime, endTime, contTime, price, lon, lat, title, intention,
				filterCity, filterProvince, created;
	}

	static class Eval {
		int id, uid, point;
		Order order;
		boolean anonymous;
		String content, time;
		List<String> imgs = new ArrayList<>();
	}

	static class Reply {
		int id, uid;
		Order order;
		String content, time;
	}

	static final Object LOCK = new Object();
	static final List<User> users = new ArrayList<>();
	static final List<Order> orders = new ArrayList<>();
	static final List<Eval> evals = new ArrayList<>();
	static final List<Reply> replies = new ArrayList<>();
	/** bank cards, points log, goods exchanges, withdrawals and feedback: rows kept as maps */
	static final List<Map<String, Object>> cards = new ArrayList<>(), logs = new ArrayList<>(),
			exchanges = new ArrayList<>(), withdrawals = new ArrayList<>(), feedback = new ArrayList<>();
	static int numberSeq, uploadSeq;
	static Path uploadDir;
	static final Map<String, Object> content = new HashMap<>();
	/** the last SMS code sent to each phone, until an account or phone change uses it */
	static final Map<String, String> codes = new HashMap<>();

	static User user(int id) {
		for (User u : users) if (u.id == id) return u;
		return null;
	}

	static User byPhone(String phone) {
		for (User u : users) if (u.phone.equals(phone)) return u;
		return null;
	}

	static Order order(String orderNo) {
		for (Order o : orders) if (o.orderNo.equals(orderNo)) return o;
		return null;
	}

	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
	}

	/** a new order / exchange number: date and a running number */
	static String newNumber() {
		return LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%05d", ++numberSeq);
	}

	static String money(BigDecimal m) {
		return m.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	static BigDecimal parseMoney(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (Exception e) {
			return null;
		}
	}

	/** "Guide"/"2" is a guide, anything else a tourist */
	static int tagType(String tags) {
		return "Guide".equalsIgnoreCase(tags) || "2".equals(tags) ? 2 : 1;
	}

	static void log(User u, int integral, String text) {
		logs.add(obj("id", logs.size() + 1, "uid", u.id, "integral", integral, "date", now(), "content", text));
	}

	// ------------------------------------------------------------------ http

	static class Req {
		final Map<String, String> p;
		final String base;

		Req(Map<String, String> p, String base) {
			this.p = p;
			this.base = base;
		}

		String s(String key) {
			String v = p.get(key);
			return v == null ? "" : v;
		}

		String t(String key) {
			return s(key).trim();
		}

		boolean has(String key) {
			return p.containsKey(key);
		}

		int i(String key) {
			try {
				return Integer.parseInt(t(key));
			} catch (NumberFormatException e) {
				return -1;
			}
		}

		/** the full URL of a kept file ("upload/3.jpg", "static/news.png"); "" stays "" */
		String url(String rel) {
			return rel == null || rel.isEmpty() || rel.startsWith("http") ? (rel == null ? "" : rel) : base + rel;
		}
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith(UPLOAD) || path.startsWith(STATIC)) {
				serveFile(ex, path);
				return;
			}
			Map<String, String> params = new HashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), params);
			parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host == null) host = "127.0.0.1:" + ex.getLocalAddress().getPort();
			Req req = new Req(params, "http://" + host + "/qlx/");
			Object reply = null;
			if (path.equals(WX_PAY)) {
				reply = obj("return", "error");
			} else if (path.startsWith(API)) {
				synchronized (LOCK) {
					reply = call(path.substring(API.length()), req);
				}
			}
			if (reply == null) {
				send(ex, 404, new byte[0], "text/plain");
			} else {
				send(ex, 200, Json.write(reply).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, new byte[0], "text/plain");
		} finally {
			ex.close();
		}
	}

	static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		try (InputStream is = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			is.transferTo(out);
			return out.toByteArray();
		}
	}

	static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	static void serveFile(HttpExchange ex, String path) throws IOException {
		String name = path.substring(path.lastIndexOf('/') + 1);
		byte[] data = null;
		if (name.matches("[A-Za-z0-9_]+\\.(jpg|png)")) {
			if (path.equals(UPLOAD + name)) {
				Path f = uploadDir == null ? null : uploadDir.resolve(name);
				if (f != null && Files.isRegularFile(f)) data = Files.readAllBytes(f);
			} else if (path.equals(STATIC + name)) {
				InputStream in = TravelServer.class.getResourceAsStream("/server/static/" + name);
				if (in != null) data = readAll(in);
			}
		}
		if (data == null) send(ex, 404, new byte[0], "text/plain");
		else send(ex, 200, data, name.endsWith(".png") ? "image/png" : "image/jpeg");
	}

	/** keeps a Base64 JPEG as a file; returns its relative name ("upload/N.jpg"), or null if it is not Base64 */
	static String saveImage(String base64) throws IOException {
		byte[] data;
		try {
			data = Base64.getMimeDecoder().decode(base64.replace(' ', '+'));
		} catch (IllegalArgumentException e) {
			return null;
		}
		if (data.length == 0) return null;
		if (uploadDir == null) uploadDir = Files.createTempDirectory("travel-upload");
		String name = (++uploadSeq) + ".jpg";
		Files.write(uploadDir.resolve(name), data);
		return "upload/" + name;
	}

	// ------------------------------------------------------------------ calls

	static Object call(String name, Req r) throws IOException {
		switch (name) {
		case "preg_phone":
			return obj("result", byPhone(r.t("phone")) != null ? 1 : 0);
		case "register": // TEST: sends the code made by the app by SMS
			if (r.t("phone").isEmpty()) return obj("result", 0);
			// The code is only printed to standard output here, not sent by SMS; codes keeps it
			// for register and edit to check.
			System.out.println("SMS to " + r.t("phone") + ": " + r.t("code"));
			codes.put(r.t("phone"), r.t("code"));
			return obj("result", 1);
		case "add": return register(r);
		case "login": return login(r);
		case "guidenum": {
			int n = 0;
			for (User u : users) if (u.type == 2) n++;
			return obj("data", String.valueOf(n));
		}
		case "cont_info": return guideForm(r);
		case "user_info": return userInfo(r);
		case "edit":
		case "cont_edit": return edit(r);
		case "pass_edit": return passEdit(r);
		case "order_add": return orderAdd(r);
		case "order_list": return orderList(r);
		case "cont_position": {
			User u = user(r.i("cont_id"));
			if (u == null) return obj("result", 0);
			u.lat = r.t("lat");
			u.lon = r.t("long");
			return obj("result", 1);
		}
		case "order_deta": {
			Order o = order(r.t("order_id"));
			return o == null ? obj("result", 0) : obj("result", 1, "data", orderMap(o, 2, r));
		}
		case "order_save": return orderSave(r);
		case "order_getall": return orderGetAll(r);
		case "order_desc": {
			Order o = order(r.t("order_id"));
			List<Object> list = new ArrayList<>();
			if (o != null) list.add(orderMap(o, tagType(r.t("tags")), r));
			return list;
		}
		case "cancel_order": return cancelOrder(r);
		case "order_state": {
			Order o = order(r.t("order_id"));
			return o == null ? obj("data", 0) : obj("data", 1, "info", obj("state", o.state));
		}
		case "balance_pay": return balancePay(r);
		case "toRecharge": return recharge(r);
		case "banklist": {
			List<Object> list = new ArrayList<>();
			for (Map<String, Object> c : cards) {
				if (c.get("uid").equals(r.i("uid"))) {
					list.add(obj("id", c.get("id"), "name", c.get("name"), "bank_name", c.get("bank_name"),
							"bank_card", c.get("bank_card"), "phone", c.get("phone")));
				}
			}
			return obj("result", 1, "data", list);
		}
		case "addbankcard": {
			User u = user(r.i("uid"));
			if (u == null || r.t("bank_card").isEmpty() || r.t("bank_name").isEmpty()) return obj("result", 0);
			cards.add(obj("id", cards.size() + 1, "uid", u.id, "name", r.t("name"), "bank_name", r.t("bank_name"),
					"bank_card", r.t("bank_card"), "phone", r.t("phone")));
			return obj("result", 1);
		}
		case "user_withdraw": return withdraw(r);
		case "user_qiandao": return checkIn(r);
		case "user_log": {
			List<Object> list = new ArrayList<>();
			for (int k = logs.size() - 1; k >= 0; k--) if (logs.get(k).get("uid").equals(r.i("uid"))) list.add(logs.get(k));
			return obj("result", 1, "data", list);
		}
		case "goods_list": return obj("goods", expand(data("goods.json"), r));
		case "goods_order": return goodsOrder(r);
		case "goods_orderlist": {
			List<Object> list = new ArrayList<>();
			for (int k = exchanges.size() - 1; k >= 0; k--) {
				Map<String, Object> e = exchanges.get(k);
				if (e.get("uid").equals(r.i("id"))) {
					list.add(obj("id", e.get("id"), "name", e.get("name"), "desc", e.get("desc"), "order_id",
							e.get("order_id"), "time", e.get("time"), "integral", e.get("integral"), "img", r.url((String) e.get("img"))));
				}
			}
			return list;
		}
		case "comment": return comment(r);
		case "comdetail": return comDetail(r);
		case "reply_comment": return replyComment(r);
		case "not_impr": {
			User u = user(r.i("id"));
			List<Object> list = new ArrayList<>();
			if (u == null) return list;
			for (int k = orders.size() - 1; k >= 0; k--) {
				Order o = orders.get(k);
				boolean mine = u.type == 2 ? o.contId == u.id && o.state == 4 : o.userId == u.id && o.state == 3;
				if (mine) {
					Map<String, Object> m = orderMap(o, u.type, r);
					m.put("state", o.state);
					list.add(m);
				}
			}
			return list;
		}
		case "impr_fenlei": return evaluated(r, true);
		case "fenlei_impr": return evaluated(r, false);
		case "new_info": {
			String type = r.t("type");
			if (!type.equals("1") && !type.equals("2")) return obj("result", 0);
			return obj("result", 1, "data", expand(data(type.equals("1") ? "news.json" : "activities.json"), r));
		}
		case "viewPointlist": {
			String c1 = place(r.s("cityname")), c2 = place(r.s("city2"));
			List<Object> list = new ArrayList<>();
			for (Object o : (List<?>) data("viewpoints.json")) {
				Map<?, ?> v = (Map<?, ?>) o;
				String city = place((String) v.get("city"));
				if (!city.isEmpty() && (city.equals(c1) || city.equals(c2))) {
					list.add(obj("vpid", v.get("vpid"), "names", v.get("names"), "cover", r.url((String) v.get("cover")),
							"rank", v.get("rank"), "commentNum", v.get("commentNum"), "view_info", v.get("view_info")));
				}
			}
			return obj("result", 1, "data", list);
		}
		case "viewPointdetail": {
			for (Object o : (List<?>) data("viewpoints.json")) {
				Map<?, ?> v = (Map<?, ?>) o;
				if (String.valueOf(v.get("vpid")).equals(r.t("vpid"))) {
					List<Object> imgs = new ArrayList<>();
					for (Object img : (List<?>) v.get("img")) imgs.add(r.url((String) img));
					return obj("result", 1, "data", obj("price_info", v.get("price_info"), "price", v.get("price"),
							"view_info", v.get("view_info"), "opening_time", v.get("opening_time"), "rank", v.get("rank"),
							"img", imgs, "suggest_playtime", v.get("suggest_playtime")));
				}
			}
			return obj("result", 0);
		}
		case "help": {
			Object help = ((Map<?, ?>) data("help.json")).get(r.t("type"));
			if (help instanceof List) return obj("data", help);
			return obj("data", help == null ? obj() : obj("help", help));
		}
		case "feed_back": {
			User u = user(r.i("uid"));
			if (u == null || r.t("content").isEmpty()) return obj("result", 0);
			feedback.add(obj("id", feedback.size() + 1, "uid", u.id, "tags", r.t("tags"), "content", r.s("content"), "time", now()));
			return obj("result", 1);
		}
		case "version_up": return obj("version", ((Map<?, ?>) data("version.json")).get("version"));
		default:
			return null; // not a call the app makes
		}
	}

	// accounts

	static Object register(Req r) {
		String phone = r.t("phone"), password = r.s("password");
		if (phone.isEmpty() || password.isEmpty() || byPhone(phone) != null) return obj("return", "error");
		if (!r.t("code").equals(codes.get(phone))) return obj("return", "error");
		codes.remove(phone);
		User u = new User();
		u.id = users.size() + 1;
		u.phone = phone;
		u.password = password;
		u.type = tagType(r.t("tags"));
		if (u.type == 1) u.name = phone; // a tourist's nick until changed; a guide's name comes with the guide form
		users.add(u);
		return obj("return", "OK");
	}

	static Object login(Req r) {
		User u = byPhone(r.t("phone"));
		if (u == null || !u.password.equals(r.s("password"))) return obj("return", "error");
		if (u.type == 2 && !u.guideForm) return obj("result", 3, "data", "请先完善导游资料");
		return obj("result", 1, "id", u.id, "tag", u.type, "username", u.name, "name", u.name);
	}

	static Object guideForm(Req r) throws IOException {
		User u = byPhone(r.t("phone"));
		if (u == null) return obj("result", 0, "data", "该手机号未注册");
		if (u.type != 2) return obj("result", 0, "data", "该账号不是导游账号");
		String[] fields = { "name", "conduct_id", "guide_no", "guide_level", "imgcont", "imgcert_ori", "id_ori", "id_tran" };
		for (String f : fields) if (r.t(f).isEmpty()) return obj("result", 0, "data", "请填写完整资料");
		List<String> photos = new ArrayList<>();
		for (int k = 4; k < fields.length; k++) {
			String img = saveImage(r.s(fields[k]));
			if (img == null) return obj("result", 0, "data", "照片上传失败");
			photos.add(img);
		}
		u.name = r.t("name");
		u.conductId = r.t("conduct_id");
		u.guideNo = r.t("guide_no");
		u.guideLevel = r.t("guide_level");
		u.guidePhotos = photos;
		u.guideForm = true;
		return obj("result", 1);
	}

	static Object userInfo(Req r) {
		User u = user(r.i("id"));
		if (u == null) return obj("result", 0);
		return obj("id", u.id, "sex", u.sex, "phone", u.phone, "amount", money(u.amount), "integral", u.integral,
				"guideNo", u.guideNo, "conduct_id", u.conductId, "guide_level", u.guideLevel, "city", u.city,
				"img", r.url(u.head), "username", u.name);
	}

	static Object edit(Req r) throws IOException {
		User u = user(r.i("id"));
		if (u == null) return obj("return", "error", "title", "用户不存在");
		if (r.has("sex") && r.i("sex") != 1 && r.i("sex") != 2) return obj("return", "error", "title", "性别不正确");
		if (r.has("phone")) {
			User other = byPhone(r.t("phone"));
			if (r.t("phone").isEmpty()) return obj("return", "error", "title", "手机号不能为空");
			if (other != null && other != u) return obj("return", "error", "title", "该手机号已被注册");
			if (!r.t("old_code").equals(codes.get(u.phone)) || !r.t("code").equals(codes.get(r.t("phone"))))
				return obj("return", "error", "title", "验证码不正确");
			codes.remove(u.phone);
			codes.remove(r.t("phone"));
			u.phone = r.t("phone");
		}
		if (r.has("sex")) u.sex = r.i("sex");
		if (r.has("name")) u.name = r.s("name");
		if (r.has("city")) u.city = r.s("city");
		if (r.has("img")) {
			String img = saveImage(r.s("img"));
			if (img == null) return obj("return", "error", "title", "头像上传失败");
			u.head = img;
			return obj("return", "OK", "title", "修改成功", "head", r.url(img));
		}
		return obj("return", "OK", "title", "修改成功");
	}

	static Object passEdit(Req r) {
		User u = user(r.i("id"));
		if (u == null) return obj("return", "error", "title", "用户不存在");
		if (!u.password.equals(r.s("pay_password"))) return obj("return", "error", "title", "原密码错误");
		if (r.s("password").isEmpty()) return obj("return", "error", "title", "新密码不能为空");
		u.password = r.s("password");
		return obj("return", "OK", "title", "密码修改成功");
	}

	// orders

	/** an order as the app reads it; side 1 = seen by the tourist, 2 = by a guide (phone: the other side's) */
	static Map<String, Object> orderMap(Order o, int side, Req r) {
		User t = user(o.userId), g = user(o.contId);
		String phone = side == 1 && g != null ? g.phone : t == null ? "" : t.phone;
		return obj("id", o.id, "order_id", o.orderNo, "user_id", o.userId, "cont_id", o.contId,
				"start_city", o.startCity, "end_city", o.endCity, "start_time", o.startTime, "end_time", o.endTime,
				"cont_time", o.contTime, "cont_price", o.price, "state", String.valueOf(o.state), "create_time", o.created,
				"along_no", o.alongNo, "num", o.alongNo, "is_car", o.isCar, "intention", o.intention, "title", o.title,
				"desc", o.title, "longitude", o.lon, "latitude", o.lat,
				"username", t == null ? "" : t.name, "name", g == null ? "" : g.name,
				"conduct_id", g == null ? "" : g.conductId, "img", r.url(t == null ? "" : t.head),
				"cimg", r.url(g == null ? "" : g.head), "phone", phone);
	}

	static Object orderAdd(Req r) {
		User u = user(r.i("id"));
		BigDecimal price = parseMoney(r.s("cont_price"));
		if (u == null || price == null || price.signum() <= 0) return obj("return", "error");
		Order o = new Order();
		o.id = orders.size() + 1;
		o.orderNo = newNumber();
		o.userId = u.id;
		o.type = r.i("type") == 2 ? 2 : 1;
		o.startCity = r.s("start_city");
		o.endCity = r.s("end_city");
		o.startTime = r.t("start_time");
		o.endTime = r.t("end_time");
		o.contTime = r.s("cont_time");
		o.price = r.t("cont_price");
		o.lon = r.t("longitude");
		o.lat = r.t("latitude");
		o.title = r.s("title");
		o.alongNo = Math.max(r.i("along_no"), 0);
		o.isCar = r.i("is_car") == 1 ? 1 : 0;
		o.intention = r.s("intention");
		o.filterCity = r.t("filter_city");
		o.filterProvince = r.t("filter_province");
		o.created = now();
		orders.add(o);
		return obj("return", "OK", "order_id", o.orderNo);
	}

	/** a city or province name without its 市/省 suffix */
	static String place(String s) {
		s = s == null ? "" : s.trim();
		while (s.endsWith("市") || s.endsWith("省")) s = s.substring(0, s.length() - 1);
		return s;
	}

	static Object orderList(Req r) {
		int type = r.i("type") == 2 ? 2 : 1;
		String filter = type == 2 ? place(r.s("filter_city")) : "";
		boolean all = filter.isEmpty() || filter.equals("全国");
		List<Object> list = new ArrayList<>();
		for (int k = orders.size() - 1; k >= 0; k--) {
			Order o = orders.get(k);
			if (o.state != 0 || o.type != type) continue;
			if (all || filter.equals(place(o.filterCity)) || filter.equals(place(o.filterProvince))) list.add(orderMap(o, 2, r));
		}
		return list;
	}

	static Object orderGetAll(Req r) {
		boolean guide = !r.t("cont_id").isEmpty();
		int id = guide ? r.i("cont_id") : r.i("user_id");
		String state = r.t("state");
		List<Object> list = new ArrayList<>();
		for (int k = orders.size() - 1; k >= 0; k--) {
			Order o = orders.get(k);
			if ((guide ? o.contId : o.userId) != id) continue;
			if (state.isEmpty() || state.equals(String.valueOf(o.state))) list.add(orderMap(o, guide ? 2 : 1, r));
		}
		return list;
	}

	/** state 7 from 0, 1, 2 or 6; money paid (state 2) goes back from the guide to the tourist */
	static boolean cancel(Order o) {
		if (o.state > 2 && o.state != 6) return false;
		if (o.state == 2) {
			BigDecimal price = new BigDecimal(o.price);
			User t = user(o.userId), g = user(o.contId);
			if (g != null) g.amount = g.amount.subtract(price);
			t.amount = t.amount.add(price);
		}
		o.state = 7;
		return true;
	}

	static Object orderSave(Req r) {
		Order o = order(r.t("order_id"));
		if (o == null) return obj("return", "error");
		switch (r.i("state")) {
		case 1: { // a guide takes an open order
			User g = user(r.i("id"));
			if (o.state != 0 || g == null || g.type != 2) return obj("return", "error");
			o.contId = g.id;
			o.state = 1;
			return obj("return", "OK");
		}
		case 3: // trip over
			if (o.state != 2) return obj("return", "error");
			o.state = 3;
			return obj("return", "OK");
		case 7: // given back / cancelled
			return obj("return", cancel(o) ? "OK" : "error");
		default:
			return obj("return", "error");
		}
	}

	static Object cancelOrder(Req r) {
		Order o = order(r.t("order_id"));
		return obj("result", o != null && cancel(o) ? 1 : 0);
	}

	// paying and wallet

	/** an order taken by a guide (state 1) is paid: state 2, the guide is credited */
	static void paid(Order o) {
		User g = user(o.contId);
		g.amount = g.amount.add(new BigDecimal(o.price));
		o.state = 2;
	}

	static Object balancePay(Req r) {
		User u = user(r.i("uid"));
		Order o = order(r.t("order_id"));
		if (u == null || o == null || o.state != 1 || user(o.contId) == null) return obj("result", 0);
		BigDecimal price = new BigDecimal(o.price);
		if (u.amount.compareTo(price) < 0) return obj("result", -2);
		u.amount = u.amount.subtract(price);
		paid(o);
		return obj("result", 1);
	}

	static Object recharge(Req r) {
		User u = user(r.i("uid"));
		if (u == null) return obj("data", 0);
		if (r.i("type") == 2) {
			Order o = order(r.t("order_id"));
			if (o == null || o.state != 1 || user(o.contId) == null) return obj("data", 0);
			paid(o); // the money came through the pay app
			return obj("data", 1);
		}
		BigDecimal m = parseMoney(r.s("money"));
		if (r.i("type") != 1 || m == null || m.signum() <= 0) return obj("data", 0);
		u.amount = u.amount.add(m);
		return obj("data", 1);
	}

	static Object withdraw(Req r) {
		User u = user(r.i("uid"));
		BigDecimal m = parseMoney(r.s("money"));
		Map<String, Object> card = null;
		for (Map<String, Object> c : cards) if (c.get("id").equals(r.i("bank_id")) && c.get("uid").equals(r.i("uid"))) card = c;
		if (u == null || m == null || m.signum() <= 0 || card == null) return obj("result", 0);
		if (u.amount.compareTo(m) < 0) return obj("result", 2);
		u.amount = u.amount.subtract(m);
		withdrawals.add(obj("id", withdrawals.size() + 1, "uid", u.id, "money", money(m), "bank_id", card.get("id"), "time", now()));
		return obj("result", 1);
	}

	// points

	static Object checkIn(Req r) {
		User u = user(r.i("id"));
		if (u == null) return obj("return", "error", "data", "用户不存在");
		String today = LocalDate.now().toString();
		if (today.equals(u.checkIn)) return obj("return", "error", "data", "今天已经签到过了");
		u.checkIn = today;
		u.integral++;
		log(u, 1, "每日签到");
		return obj("return", "OK", "title", "签到成功，积分+1");
	}

	static Object goodsOrder(Req r) {
		User u = user(r.i("uid"));
		Map<?, ?> goods = null;
		for (Object g : (List<?>) data("goods.json")) {
			if (String.valueOf(((Map<?, ?>) g).get("goods_id")).equals(r.t("goods_id"))) goods = (Map<?, ?>) g;
		}
		if (u == null) return obj("return", 0, "title", "用户不存在");
		if (goods == null) return obj("return", 0, "title", "商品不存在");
		int cost = ((Number) goods.get("integral")).intValue();
		if (u.integral < cost) return obj("return", 0, "title", "积分不足");
		u.integral -= cost;
		String name = (String) goods.get("goods_name");
		exchanges.add(obj("id", exchanges.size() + 1, "uid", u.id, "goods_id", goods.get("goods_id"), "name", name, "desc", goods.get("desc"),
				"img", goods.get("img"), "order_id", newNumber(), "time", now(), "integral", cost,
				"user_name", r.s("user_name"), "phone", r.t("phone"), "address", r.s("address")));
		log(u, -cost, "兑换" + name);
		return obj("return", 1, "title", "兑换成功");
	}

	// evaluations

	static Object comment(Req r) throws IOException {
		User u = user(r.i("uid"));
		Order o = order(r.t("order_id"));
		int point = r.i("point");
		if (u == null || o == null || o.state != 3 || point < 1 || point > 5 || r.s("content").isEmpty()) return obj("result", 0);
		Eval e = new Eval();
		for (int k = 0; r.has("img[" + k + "]"); k++) {
			if (r.t("img[" + k + "]").isEmpty()) continue;
			String img = saveImage(r.s("img[" + k + "]"));
			if (img == null) return obj("result", 0);
			e.imgs.add(img);
		}
		e.id = evals.size() + 1;
		e.uid = u.id;
		e.order = o;
		e.point = point;
		e.content = r.s("content");
		e.anonymous = "1".equals(r.t("state"));
		e.time = now();
		evals.add(e);
		o.state = 4;
		return obj("result", 1);
	}

	static Object comDetail(Req r) {
		Order o = order(r.t("order_id"));
		if (o == null) return obj("result", 0);
		List<Object> coms = new ArrayList<>(), reps = new ArrayList<>();
		for (Eval e : evals) {
			if (e.order != o) continue;
			User u = user(e.uid);
			List<Object> imgs = new ArrayList<>();
			for (String img : e.imgs) imgs.add(r.url(img));
			Map<String, Object> m = obj("id", e.id, "username", e.anonymous ? "匿名用户" : u.name, "conduct", e.point,
					"create_time", e.time, "desc", e.content);
			if (!e.anonymous) m.put("user_img", r.url(u.head));
			m.put("com_img", imgs);
			coms.add(m);
		}
		for (Reply p : replies) {
			if (p.order != o) continue;
			User u = user(p.uid);
			reps.add(obj("desc", p.content, "create_time", p.time, "commer_name", u.name, "commer_head", r.url(u.head)));
		}
		return obj("result", 1, "data", List.of(obj("user_com", coms), obj("cont_reply", reps)));
	}

	static Object replyComment(Req r) {
		User u = user(r.i("uid"));
		Order o = order(r.t("order_id"));
		boolean evaluated = false;
		for (Eval e : evals) if (e.order == o) evaluated = true;
		if (u == null || o == null || !evaluated || r.s("content").isEmpty()) return obj("result", 0);
		Reply p = new Reply();
		p.id = replies.size() + 1;
		p.uid = u.id;
		p.order = o;
		p.content = r.s("content");
		p.time = now();
		replies.add(p);
		if (u.id == o.contId && o.state == 4) o.state = 5;
		return obj("result", 1);
	}

	/** orders with evaluations or replies written by the user (byUser) or written to the user by the other side */
	static Object evaluated(Req r, boolean byUser) {
		User u = user(r.i("id"));
		List<Object> list = new ArrayList<>();
		if (u == null) return list;
		for (int k = orders.size() - 1; k >= 0; k--) {
			Order o = orders.get(k);
			boolean party = o.userId == u.id || o.contId == u.id, hit = false;
			for (Eval e : evals) if (e.order == o && (byUser ? e.uid == u.id : party && e.uid != u.id)) hit = true;
			for (Reply p : replies) if (p.order == o && (byUser ? p.uid == u.id : party && p.uid != u.id)) hit = true;
			if (hit) list.add(orderMap(o, u.type, r));
		}
		return list;
	}

	// ------------------------------------------------------------------ content files and JSON

	static Object data(String file) {
		synchronized (content) {
			Object v = content.get(file);
			if (v == null) {
				try (InputStream in = TravelServer.class.getResourceAsStream("/server/" + file)) {
					if (in == null) throw new IllegalStateException("missing class-path resource /server/" + file);
					v = Json.parse(new String(readAll(in), StandardCharsets.UTF_8));
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
				content.put(file, v);
			}
			return v;
		}
	}

	/** a copy of content with its picture names ("cover", "img") made into URLs */
	static Object expand(Object v, Req r) {
		if (v instanceof Map) {
			Map<String, Object> m = new LinkedHashMap<>();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				String k = (String) e.getKey();
				Object x = e.getValue();
				m.put(k, (k.equals("cover") || k.equals("img")) && x instanceof String ? r.url((String) x) : expand(x, r));
			}
			return m;
		}
		if (v instanceof List) {
			List<Object> l = new ArrayList<>();
			for (Object x : (List<?>) v) l.add(expand(x, r));
			return l;
		}
		return v;
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
		return m;
	}

	/** a tiny JSON writer (maps, lists, strings, numbers, booleans) and reader (for the content files) */
	static class Json {
		static String write(Object v) {
			StringBuilder sb = new StringBuilder();
			write(sb, v);
			return sb.toString();
		}

		static void write(StringBuilder sb, Object v) {
			if (v == null) {
				sb.append("null");
			} else if (v instanceof Map) {
				sb.append('{');
				String sep = "";
				for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
					sb.append(sep);
					str(sb, String.valueOf(e.getKey()));
					sb.append(':');
					write(sb, e.getValue());
					sep = ",";
				}
				sb.append('}');
			} else if (v instanceof Collection) {
				sb.append('[');
				String sep = "";
				for (Object x : (Collection<?>) v) {
					sb.append(sep);
					write(sb, x);
					sep = ",";
				}
				sb.append(']');
			} else if (v instanceof Number || v instanceof Boolean) {
				sb.append(v);
			} else {
				str(sb, v.toString());
			}
		}

		static void str(StringBuilder sb, String s) {
			sb.append('"');
			for (int k = 0; k < s.length(); k++) {
				char c = s.charAt(k);
				switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
					else sb.append(c);
				}
			}
			sb.append('"');
		}

		static Object parse(String s) {
			Json p = new Json(s);
			Object v = p.value();
			p.ws();
			if (p.i != s.length()) throw p.error();
			return v;
		}

		final String s;
		int i;

		Json(String s) {
			this.s = s;
		}

		IllegalArgumentException error() {
			return new IllegalArgumentException("bad JSON at " + i);
		}

		void ws() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
		}

		char next() {
			ws();
			if (i >= s.length()) throw error();
			return s.charAt(i++);
		}

		Object value() {
			char c = next();
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				ws();
				if (s.charAt(i) == '}') { i++; return m; }
				do {
					if (next() != '"') throw error();
					String k = string();
					if (next() != ':') throw error();
					m.put(k, value());
					c = next();
				} while (c == ',');
				if (c != '}') throw error();
				return m;
			}
			if (c == '[') {
				List<Object> l = new ArrayList<>();
				ws();
				if (s.charAt(i) == ']') { i++; return l; }
				do {
					l.add(value());
					c = next();
				} while (c == ',');
				if (c != ']') throw error();
				return l;
			}
			if (c == '"') return string();
			i--;
			for (String w : new String[] { "true", "false", "null" }) {
				if (s.startsWith(w, i)) {
					i += w.length();
					return w.equals("null") ? null : Boolean.valueOf(w.equals("true"));
				}
			}
			int start = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
			String n = s.substring(start, i);
			if (n.isEmpty()) throw error();
			return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
		}

		String string() {
			StringBuilder sb = new StringBuilder();
			while (true) {
				char c = s.charAt(i++);
				if (c == '"') return sb.toString();
				if (c != '\\') { sb.append(c); continue; }
				c = s.charAt(i++);
				switch (c) {
				case 'n': sb.append('\n'); break;
				case 't': sb.append('\t'); break;
				case 'r': sb.append('\r'); break;
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
				default: sb.append(c);
				}
			}
		}
	}
}
