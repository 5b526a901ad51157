// Stand-in for the app's server: its state (data file, sessions, SMS codes, users) and the answer to each call.
package crowdserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Everything the server knows, read from the data file (latest version, sites, bags, notices)
 * or made by the calls (sessions, SMS codes, users, trips, feedback). Callers hold its lock.
 * Each call gets the request JSON and gives the inner reply: result 1, or 0 with a msg.
 */
class CrowdState {
	/** Name of the session parameter; its value is the session token. */
	static final String COOKIE = "sid";
	/** Size of every page; pages count from 1. */
	static final int PAGE = 10;
	private static final Pattern PHONE = Pattern.compile("1\\d{10}");
	private static final Pattern IDCARD = Pattern.compile("\\d{17}[\\dXx]");
	private static final Pattern CARD_NO = Pattern.compile("\\d{12,19}");
	private static final Set<String> NEED_LOGIN = Set.of("getGrabBags", "ccd_grabBag", "takeBags", "cancelBag",
			"ccd_getInfo", "ccd_uploadHead", "ccd_logout", "ccd_pInforAuth", "ccd_orderHistory", "deleteHistoryBags",
			"ccd_TripPlan", "ccd_addTrip", "ccd_getInviteMsg", "ccd_feedback", "ccd_saveBcard", "ccd_cashOut",
			"ccd_getBcard", "ccd_delBcard");

	static class Session {
		String token;
		String key;
		String userId;
	}

	static class Version {
		String verApp = "1.0";
		String appInfo = "";
		String apk;
	}

	static class Site {
		String id;
		String name;
		Double lat;
		Double lng;
	}

	static class Bag {
		String id, site_send, site_receive, commission, time_add, time_start, time_end, code;
		transient String state = "0";
		transient String grabber;
		transient long grabbed;
	}

	static class Notice {
		int notice_id;
		String title, title_sub, time_add, content;
	}

	static class Data {
		Version version = new Version();
		double radiusKm = 100;
		List<Site> sites = new ArrayList<>();
		List<Bag> bags = new ArrayList<>();
		List<Notice> notices = new ArrayList<>();
	}

	static class User {
		String id, phone, realname = "", idcard = "", verify = "0", idcardHand, idcardFront;
		byte[] head;
		BigDecimal balance = BigDecimal.ZERO;
		List<Card> cards = new ArrayList<>();
		List<Trip> trips = new ArrayList<>();
		Set<String> hidden = new HashSet<>();
	}

	static class Card {
		String id, bank_name, relaname, card_no, phone;
	}

	static class Trip {
		String flight, site_send, site_receive, time, ticket;
	}

	final Data data;
	private final Path dataDir;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Session> sessions = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, User> users = new LinkedHashMap<>();
	private final List<String> feedback = new ArrayList<>();
	private long seq;

	CrowdState(Path dataFile) throws IOException {
		try (Reader in = Files.newBufferedReader(dataFile, UTF_8)) {
			data = new Gson().fromJson(in, Data.class);
		}
		dataDir = dataFile.toAbsolutePath().getParent();
	}

	/** True when the data names a newer version than the app's (compared number by number). */
	boolean newer(String app) {
		String[] a = data.version.verApp.split("\\."), b = app.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = part(a, i), y = part(b, i);
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	private static int part(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The newer apk named by the data (relative to the data file's folder), or null. */
	Path apk() {
		return data.version.apk == null || data.version.apk.isEmpty() ? null : dataDir.resolve(data.version.apk);
	}

	byte[] head(String userId) {
		User u = byId(userId);
		return u == null ? null : u.head;
	}

	Session session(String token) {
		return token == null ? null : sessions.get(token);
	}

	/** Binds the key to the session the token names, or to a new one. */
	Session bind(String token, String key) {
		Session s = session(token);
		if (s == null) {
			s = new Session();
			byte[] b = new byte[16];
			random.nextBytes(b);
			s.token = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
			sessions.put(s.token, s);
		}
		s.key = key;
		return s;
	}

	/** The inner reply of one call, or null for a name that is no call. */
	JsonObject call(String name, Session s, JsonObject in, String base) {
		User u = byId(s.userId);
		switch (name) {
		case "ccd_getVerifyPhone":
			return sendCode(str(in, "phone"));
		case "ccd_LoginPhone":
			return login(s, str(in, "phone"), str(in, "code"));
		case "daiqiang":
			return daiqiang(u, in, base);
		case "ccd_notice":
			return notices(page(in));
		case "ccd_read_notice":
			return readNotice(str(in, "notice_id"));
		default:
			break;
		}
		if (!NEED_LOGIN.contains(name)) {
			return null;
		}
		if (u == null) {
			return refuse("请先登录");
		}
		switch (name) {
		case "getGrabBags":
			return bagList("bags", mine(u, false), page(in), false);
		case "ccd_orderHistory":
			return bagList("bags", mine(u, true), page(in), true);
		case "ccd_grabBag":
			return grab(u, bag(str(in, "id")));
		case "takeBags":
			return take(u, bag(str(in, "id")), str(in, "code"));
		case "cancelBag":
			return cancel(u, bag(str(in, "id")));
		case "deleteHistoryBags":
			return deleteHistory(u, str(in, "id"));
		case "ccd_getInfo":
			return info(u, base);
		case "ccd_uploadHead":
			return uploadHead(u, str(in, "head"), base);
		case "ccd_logout":
			s.userId = null;
			return ok("退出成功");
		case "ccd_pInforAuth":
			return identity(u, in);
		case "ccd_TripPlan":
			return trips(u, page(in));
		case "ccd_addTrip":
			return addTrip(u, in);
		case "ccd_getInviteMsg":
			return invite(u);
		case "ccd_feedback":
			return feedback(u, str(in, "context"));
		case "ccd_saveBcard":
			return saveCard(u, in);
		case "ccd_getBcard":
			return cards(u);
		case "ccd_delBcard":
			return u.cards.removeIf(c -> c.id.equals(str(in, "id"))) ? ok("删除成功") : refuse("银行卡不存在");
		case "ccd_cashOut":
			return cashOut(u, in);
		default:
			return null;
		}
	}

	private JsonObject sendCode(String phone) {
		if (!PHONE.matcher(phone).matches()) {
			return refuse("请输入正确的手机号");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		System.out.println("SMS code for " + phone + ": " + code);
		System.out.flush();
		return ok("验证码已发送");
	}

	/** Checks the kept code (used once) and makes the user at the first login. */
	private JsonObject login(Session s, String phone, String code) {
		if (code.isEmpty() || !code.equals(codes.get(phone))) {
			return refuse("验证码错误");
		}
		codes.remove(phone);
		User u = users.get(phone);
		if (u == null) {
			u = new User();
			u.id = String.valueOf(10001 + users.size());
			u.phone = phone;
			users.put(phone, u);
		}
		s.userId = u.id;
		JsonObject o = ok("登录成功");
		o.addProperty("realname", u.realname);
		o.addProperty("verify", u.verify);
		o.addProperty("userId", u.id);
		return o;
	}

	/** Sites within radiusKm of lat/lng, nearest first; one page of the open bags leaving siteId. */
	private JsonObject daiqiang(User u, JsonObject in, String base) {
		double lat = num(in, "lat"), lng = num(in, "lng");
		JsonArray sites = new JsonArray();
		data.sites.stream().filter(x -> x.lat != null && x.lng != null && km(lat, lng, x.lat, x.lng) <= data.radiusKm)
				.sorted(Comparator.comparingDouble(x -> km(lat, lng, x.lat, x.lng))).limit(PAGE)
				.forEach(x -> sites.add(site(x)));
		String siteId = str(in, "siteId");
		List<Bag> open = data.bags.stream().filter(b -> siteId.equals(b.site_send) && "0".equals(b.state))
				.collect(Collectors.toList());
		JsonObject o = bagList("bags", open, page(in), false);
		o.add("sSites", sites);
		if (u != null) {
			JsonObject user = new JsonObject();
			user.addProperty("realname", u.realname);
			user.addProperty("verify", u.verify);
			user.addProperty("head_oss", headUrl(u, base));
			o.add("user", user);
			o.addProperty("userId", u.id);
		}
		return o;
	}

	/** Haversine distance in km. */
	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}

	/** The user's bags, last grabbed first; for the history without the hidden ones. */
	private List<Bag> mine(User u, boolean history) {
		return data.bags.stream().filter(b -> u.id.equals(b.grabber) && !(history && u.hidden.contains(b.id)))
				.sorted(Comparator.comparingLong((Bag b) -> b.grabbed).reversed()).collect(Collectors.toList());
	}

	private JsonObject bagList(String field, List<Bag> bags, int page, boolean history) {
		JsonArray list = new JsonArray();
		for (Bag b : page(bags, page)) {
			JsonObject o = new JsonObject();
			o.addProperty("id", b.id);
			if (history) {
				o.addProperty("code", b.id);
			}
			o.addProperty("site_send", b.site_send);
			o.addProperty("site_send_name", siteName(b.site_send));
			o.addProperty("site_receive", b.site_receive);
			o.addProperty("site_receive_name", siteName(b.site_receive));
			o.addProperty("commission", b.commission);
			o.addProperty("time_add", b.time_add);
			o.addProperty("time_start", b.time_start);
			o.addProperty("time_end", b.time_end);
			o.addProperty("state", b.state);
			o.addProperty("state_name", "0".equals(b.state) ? "可抢" : "1".equals(b.state) ? "待取件" : "已完成");
			list.add(o);
		}
		JsonObject o = ok("");
		o.add(field, list);
		return o;
	}

	private JsonObject grab(User u, Bag b) {
		if (b == null) {
			return refuse("包裹不存在");
		}
		if (!"0".equals(b.state)) {
			return refuse(u.id.equals(b.grabber) ? "您已抢到这个包裹" : "手慢了，这个包裹已被抢走");
		}
		b.state = "1";
		b.grabber = u.id;
		b.grabbed = ++seq;
		u.hidden.remove(b.id);
		return ok("抢包成功");
	}

	/** Taken when the scanned code is the bag's pickup code; the commission goes to the balance. */
	private JsonObject take(User u, Bag b, String code) {
		if (b == null || !u.id.equals(b.grabber)) {
			return refuse("这不是您抢到的包裹");
		}
		if (!"1".equals(b.state)) {
			return refuse("这个包裹已经取过了");
		}
		if (!code.equals(b.code)) {
			return refuse("取件码不正确");
		}
		b.state = "2";
		u.balance = u.balance.add(money(b.commission));
		return ok("取件成功");
	}

	private JsonObject cancel(User u, Bag b) {
		if (b == null || !u.id.equals(b.grabber)) {
			return refuse("这不是您抢到的包裹");
		}
		if (!"1".equals(b.state)) {
			return refuse("已取件的包裹不能放弃");
		}
		b.state = "0";
		b.grabber = null;
		return ok("已放弃这个包裹");
	}

	private JsonObject deleteHistory(User u, String id) {
		if (mine(u, true).stream().noneMatch(b -> b.id.equals(id))) {
			return refuse("记录不存在");
		}
		u.hidden.add(id);
		return ok("删除成功");
	}

	private JsonObject info(User u, String base) {
		JsonObject o = ok("");
		o.addProperty("idcard", u.idcard);
		o.addProperty("head_oss", headUrl(u, base));
		o.addProperty("realname", u.realname);
		o.addProperty("verify", u.verify);
		o.addProperty("phone", u.phone);
		return o;
	}

	private JsonObject uploadHead(User u, String head, String base) {
		try {
			u.head = head.isEmpty() ? null : Base64.getMimeDecoder().decode(head.replace(' ', '+'));
		} catch (IllegalArgumentException e) {
			u.head = null;
		}
		if (u.head == null || u.head.length == 0) {
			return refuse("头像无法读取");
		}
		JsonObject o = ok("上传成功");
		o.addProperty("head_oss", headUrl(u, base));
		o.addProperty("userId", u.id);
		return o;
	}

	/** No address (JSON null) until the user has uploaded a head photo. */
	private static String headUrl(User u, String base) {
		return u.head == null ? null : base + "head/" + u.id + ".png";
	}

	/** Verified when all four fields are there and the ID number is 17 digits and a digit or X. */
	private JsonObject identity(User u, JsonObject in) {
		String name = str(in, "realname"), idcard = str(in, "idcard");
		String hand = str(in, "idcardHand"), front = str(in, "idcardFront");
		if (name.isEmpty() || idcard.isEmpty() || hand.isEmpty() || front.isEmpty()) {
			return refuse("请完善信息");
		}
		if (!IDCARD.matcher(idcard).matches()) {
			return refuse("身份证号格式不正确");
		}
		u.realname = name;
		u.idcard = idcard.toUpperCase();
		u.idcardHand = hand;
		u.idcardFront = front;
		u.verify = "1";
		return ok("认证成功");
	}

	private JsonObject notices(int page) {
		JsonArray list = new JsonArray();
		for (Notice n : page(data.notices, page)) {
			JsonObject o = new JsonObject();
			o.addProperty("notice_id", n.notice_id);
			o.addProperty("title", n.title);
			o.addProperty("title_sub", n.title_sub);
			o.addProperty("time_add", n.time_add);
			list.add(o);
		}
		JsonObject o = ok("");
		o.add("notices", list);
		return o;
	}

	private JsonObject readNotice(String id) {
		for (Notice n : data.notices) {
			if (String.valueOf(n.notice_id).equals(id)) {
				JsonObject o = ok("");
				o.addProperty("title", n.title);
				o.addProperty("content", n.content);
				o.addProperty("time_add", n.time_add);
				return o;
			}
		}
		return refuse("公告不存在");
	}

	/** One page of the user's trips, newest first, and the sites they name. */
	private JsonObject trips(User u, int page) {
		List<Trip> all = new ArrayList<>(u.trips);
		Collections.reverse(all);
		JsonArray trips = new JsonArray(), sites = new JsonArray();
		Set<String> named = new HashSet<>();
		for (Trip t : page(all, page)) {
			JsonObject o = new JsonObject();
			o.addProperty("flight", t.flight);
			o.addProperty("site_send", t.site_send);
			o.addProperty("site_receive", t.site_receive);
			o.addProperty("time", t.time);
			trips.add(o);
			for (String id : new String[] {t.site_send, t.site_receive}) {
				if (named.add(id)) {
					sites.add(site(siteById(id)));
				}
			}
		}
		JsonObject o = ok("");
		o.add("trips", trips);
		o.add("siteNs", sites);
		return o;
	}

	private JsonObject addTrip(User u, JsonObject in) {
		Trip t = new Trip();
		t.flight = str(in, "flight");
		t.time = str(in, "timeStart");
		t.ticket = str(in, "ticketOss");
		String from = str(in, "sendName"), to = str(in, "receiveName");
		if (from.isEmpty() || to.isEmpty() || t.flight.isEmpty() || t.time.isEmpty() || t.ticket.isEmpty()) {
			return refuse("请完善信息");
		}
		t.site_send = siteByName(from).id;
		t.site_receive = siteByName(to).id;
		u.trips.add(t);
		return ok("行程发布成功");
	}

	/** The site of that name, added (without coordinates) when there is none. */
	private Site siteByName(String name) {
		for (Site x : data.sites) {
			if (name.equals(x.name)) {
				return x;
			}
		}
		Site x = new Site();
		int n = data.sites.size();
		do {
			x.id = String.valueOf(++n);
		} while (siteById(x.id) != null);
		x.name = name;
		data.sites.add(x);
		return x;
	}

	private JsonObject invite(User u) {
		JsonObject o = ok("");
		o.addProperty("message", (u.realname.isEmpty() ? u.phone : u.realname)
				+ "邀请您一起顺路捎带包裹赚佣金，注册时填写邀请码" + u.id + "即可。");
		return o;
	}

	private JsonObject feedback(User u, String text) {
		if (text.isEmpty()) {
			return refuse("反馈内容不能为空");
		}
		feedback.add(u.id + ": " + text);
		return ok("感谢您的反馈");
	}

	private JsonObject saveCard(User u, JsonObject in) {
		Card c = new Card();
		c.card_no = str(in, "cardNo").replace(" ", "");
		c.bank_name = str(in, "bankName");
		c.phone = str(in, "phone");
		if (c.card_no.isEmpty() || c.bank_name.isEmpty() || c.phone.isEmpty()) {
			return refuse("请完善银行卡信息");
		}
		if (!CARD_NO.matcher(c.card_no).matches()) {
			return refuse("银行卡号不正确");
		}
		if (!PHONE.matcher(c.phone).matches()) {
			return refuse("请输入正确的手机号");
		}
		c.id = String.valueOf(++seq);
		c.relaname = str(in, "relaname");
		u.cards.add(c);
		return ok("添加成功");
	}

	private JsonObject cards(User u) {
		JsonArray list = new JsonArray();
		for (Card c : u.cards) {
			JsonObject o = new JsonObject();
			o.addProperty("id", c.id);
			o.addProperty("bank_name", c.bank_name);
			o.addProperty("relaname", c.relaname);
			o.addProperty("card_no", c.card_no);
			list.add(o);
		}
		JsonObject o = ok("");
		o.addProperty("money", u.balance.setScale(2, RoundingMode.HALF_UP).toPlainString());
		o.add("cards", list);
		return o;
	}

	/** To one of the user's cards, more than zero and no more than the balance. */
	private JsonObject cashOut(User u, JsonObject in) {
		String id = str(in, "id");
		if (u.cards.stream().noneMatch(c -> c.id.equals(id))) {
			return refuse("请选择您的银行卡");
		}
		BigDecimal price;
		try {
			price = new BigDecimal(str(in, "price"));
		} catch (NumberFormatException e) {
			return refuse("请输入正确的金额");
		}
		if (price.signum() <= 0) {
			return refuse("提现金额必须大于0");
		}
		if (price.compareTo(u.balance) > 0) {
			return refuse("余额不足");
		}
		u.balance = u.balance.subtract(price);
		JsonObject o = ok("提现成功");
		o.addProperty("money", u.balance.setScale(2, RoundingMode.HALF_UP).toPlainString());
		return o;
	}

	private User byId(String id) {
		for (User u : users.values()) {
			if (u.id.equals(id)) {
				return u;
			}
		}
		return null;
	}

	private Bag bag(String id) {
		return data.bags.stream().filter(b -> id.equals(b.id)).findFirst().orElse(null);
	}

	private Site siteById(String id) {
		return data.sites.stream().filter(x -> id.equals(x.id)).findFirst().orElse(null);
	}

	private String siteName(String id) {
		Site x = siteById(id);
		return x == null ? "" : x.name;
	}

	private static JsonObject site(Site x) {
		JsonObject o = new JsonObject();
		o.addProperty("id", x.id);
		o.addProperty("name", x.name);
		return o;
	}

	private static <T> List<T> page(List<T> all, int page) {
		int from = Math.min((page - 1) * PAGE, all.size());
		return all.subList(from, Math.min(from + PAGE, all.size()));
	}

	/** The page asked for (a number or a numeric string), 1 when missing or below 1. */
	private static int page(JsonObject in) {
		try {
			return Math.max(1, Integer.parseInt(str(in, "page")));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	private static BigDecimal money(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (RuntimeException e) {
			return BigDecimal.ZERO;
		}
	}

	private static double num(JsonObject in, String name) {
		try {
			return Double.parseDouble(str(in, name));
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/** A field as trimmed text ("" when missing or null). */
	static String str(JsonObject in, String name) {
		JsonElement e = in.get(name);
		return e == null || !e.isJsonPrimitive() ? "" : e.getAsString().trim();
	}

	static JsonObject ok(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("result", 1);
		o.addProperty("msg", msg);
		return o;
	}

	static JsonObject refuse(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("result", 0);
		o.addProperty("msg", msg);
		return o;
	}
}
