// Stand-in for the book server (书城服务器的替身) the app talks to: books.example (JSON API, store pages, covers,
// chapter zips, update check, apk), ads.example (notices) and feedback.example (feedback). It answers as an HTTP
// proxy (the app's JVM runs with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT) and to plain requests.
// Everything is computed from the catalogue under stubs/server/data and from the state kept in memory.
// Only tests call /test/credit (the one thing besides purchases that changes a balance) and /test/code.
package com.fennelin.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.fennelin.stubserver.Catalog.Book;
import com.fennelin.stubserver.Catalog.Chapter;
import com.fennelin.stubserver.Catalog.Pack;

import static com.fennelin.stubserver.Json.obj;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BookServer {

	public static final String BASE = "http://books.example/";

	static class User {
		int id, regtype, balance;
		String account, pwd, mobile;
		final Set<Integer> chapters = new HashSet<Integer>(); // 单章或章节包买下的章节
		final Set<Integer> books = new HashSet<Integer>(); // 整本买下的书
	}

	/** 充值记录（pay）或购买记录 */
	static class Record {
		int user, amount, way, book, buytype, chapters;
		long time;
		boolean pay;
	}

	static class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	public final Catalog catalog;
	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private final Map<String, String> codes = new HashMap<String, String>(); // 手机号 -> 最近发出的验证码
	private final List<Record> records = new ArrayList<Record>();
	public final List<String> feedback = new ArrayList<String>();
	private final Random random = new Random();
	private int nextUserId = 10001;
	private HttpServer http;
	private ExecutorService pool;
	private int port;

	public BookServer() throws IOException {
		this(new File(System.getProperty("stubserver.data", "stubs/server/data")));
	}

	public BookServer(File dataDir) throws IOException {
		catalog = new Catalog(dataDir);
	}

	public int start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		pool = Executors.newCachedThreadPool();
		http.setExecutor(pool);
		http.start();
		this.port = http.getAddress().getPort();
		return this.port;
	}

	public int getPort() {
		return port;
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
			pool.shutdownNow();
			http = null;
		}
	}

	public static void main(String[] args) throws Exception {
		BookServer server = new BookServer();
		int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("stand-in book server on 127.0.0.1:" + port + " (use it as the HTTP proxy), data "
				+ server.catalog.dir.getAbsolutePath());
		Thread.currentThread().join();
	}

	// ------------------------------------------------------------------ HTTP

	private void handle(HttpExchange ex) throws IOException {
		Reply r;
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost();
			if (host == null) {
				host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
			}
			Map<String, String> q = query(uri.getRawQuery());
			synchronized (this) {
				r = route(host.toLowerCase(), uri.getPath(), q);
			}
		} catch (Exception e) {
			e.printStackTrace();
			r = text(500, "server error: " + e);
		}
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(r.status, head || r.body.length == 0 ? -1 : r.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(head ? new byte[0] : r.body);
		}
	}

	/** 查询串里的值：%XX 和原样的 UTF-8 字节都按 UTF-8 解；同名参数（userid 会出现两次）取第一个非空的 */
	static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<String, String>();
		for (String part : raw == null ? new String[0] : raw.split("&")) {
			int eq = part.indexOf('=');
			String k = decode(eq < 0 ? part : part.substring(0, eq));
			String v = eq < 0 ? "" : decode(part.substring(eq + 1));
			if (m.get(k) == null || m.get(k).isEmpty()) {
				m.put(k, v);
			}
		}
		return m;
	}

	static String decode(String s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9a-fA-F]{2}")) {
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c < 0x100) {
				b.write(c); // 请求行按 ISO-8859-1 读入，原样的 UTF-8 字节在这里还原
			} else {
				b.writeBytes(String.valueOf(c).getBytes(UTF_8));
			}
		}
		return b.toString(UTF_8);
	}

	static Reply json(Object o) {
		return new Reply(200, "application/json; charset=utf-8", Json.write(o).getBytes(UTF_8));
	}

	static Reply text(int status, String s) {
		return new Reply(status, "text/plain; charset=utf-8", s.getBytes(UTF_8));
	}

	static Reply html(String title, String body) {
		return new Reply(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title></head><body>"
				+ body + "</body></html>").getBytes(UTF_8));
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}

	static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private Reply route(String host, String path, Map<String, String> q) throws IOException {
		if ("ads.example".equals(host)) {
			return "/ads_init.jsp".equals(path) ? notices() : text(404, "not found");
		}
		if ("feedback.example".equals(host)) {
			return "/feedback/create".equals(path) ? feedback(q) : text(404, "not found");
		}
		if (!host.equals("books.example") && !host.equals("127.0.0.1") && !host.equals("localhost")) {
			return text(404, "unknown host " + host);
		}
		switch (path) {
		case "/wapbook": // 最大章节号的回答是顶层数组
			return json("maxchapterseq".equals(q.get("rpt")) ? maxChapterSeq(q) : wapbook(q));
		case "/achapter!chapter.e":
			return json(chapter(q, false));
		case "/achapter!oneBuyBook.e":
			return json(chapter(q, true));
		case "/achapter!buyBook.e":
			return json(buyBook(q));
		case "/achapter!queryBookPackageBook.e":
			return json(packages(q));
		case "/achapter!chapterBuy.e":
			return json(buyChapters(q));
		case "/update/clientVersion.jsp":
			return version(q);
		case "/app.e":
		case "/search.e":
			return store(path, q);
		case "/notice.e":
			return notice(q);
		case "/test/credit":
			return json(credit(q));
		case "/test/code":
			String code = codes.get(q.get("phone"));
			return code == null ? text(404, "no code sent to " + q.get("phone")) : text(200, code);
		default:
			return files(path, q);
		}
	}

	private Map<String, Object> wapbook(Map<String, String> q) throws IOException {
		String rpt = String.valueOf(q.get("rpt"));
		switch (rpt) {
		case "register":
			return register(q);
		case "login":
			return login(q);
		case "balance":
			return balance(q);
		case "modifypwd":
			return modifyPwd(q);
		case "applyresetpwd":
		case "RESETPWD":
			return resetPwd(rpt, q);
		case "appreset":
		case "resetaccount":
			return resetAccount(rpt, q);
		case "applyupdateaccount":
		case "updateaccount":
			return updateAccount(rpt, q);
		case "book":
			return detail(q);
		case "mart":
			return catalogPage(q);
		case "buybook":
			return buyBook(q);
		case "pay":
			return payHistory(q);
		case "buy":
			return buyHistory(q);
		default:
			return obj("resultCode", "-1", "resultInfo", "未知请求 rpt=" + rpt);
		}
	}

	// ------------------------------------------------------------------ 用户

	private User user(Map<String, String> q) {
		return users.get(num(String.valueOf(q.get("userid")), -1));
	}

	private User userByMobile(String mobile) {
		for (User u : users.values()) {
			if (mobile != null && mobile.equals(u.mobile)) {
				return u;
			}
		}
		return null;
	}

	private Map<String, Object> userData(User u) {
		return obj("id", u.id, "pwd", u.pwd, "account", u.account, "mobile", u.mobile, "regtype", u.regtype,
				"balance", String.valueOf(u.balance));
	}

	private String sendCode(String mobile) {
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(mobile, code);
		System.out.println("[stand-in book server] 验证码 " + code + " 已发送到 " + mobile);
		return code;
	}

	private boolean codeOk(String mobile, String code) {
		return code != null && code.equals(codes.get(mobile)) && codes.remove(mobile) != null;
	}

	private Map<String, Object> register(Map<String, String> q) {
		String account = q.getOrDefault("account", "").trim();
		for (User u : users.values()) {
			if (!account.isEmpty() && account.equals(u.account)) {
				return obj("resultCode", "0", "resultInfo", "账号已存在");
			}
		}
		User u = new User();
		u.id = nextUserId++;
		u.account = account.isEmpty() ? null : account; // 空账号：本机账号，只凭 id 登录
		u.pwd = q.getOrDefault("pwd", "").isEmpty() ? String.format("%06d", random.nextInt(1000000)) : q.get("pwd");
		u.regtype = num(q.get("regtype"), 1);
		users.put(u.id, u);
		return obj("resultCode", "1", "resultInfo", "注册成功", "data", userData(u));
	}

	private Map<String, Object> login(Map<String, String> q) {
		User found = null;
		if (q.containsKey("account")) { // 账号可以是用户名、绑定的手机号或用户 id
			String account = q.get("account");
			for (User u : users.values()) {
				if ((account.equals(u.account) || account.equals(u.mobile) || account.equals(String.valueOf(u.id)))
						&& u.pwd.equals(q.get("pwd"))) {
					found = u;
				}
			}
		} else {
			found = user(q);
		}
		if (found == null) {
			return obj("resultCode", "0", "resultInfo", q.containsKey("account") ? "账号或密码错误" : "用户不存在");
		}
		return obj("resultCode", "1", "resultInfo", "登录成功", "data", userData(found));
	}

	private Map<String, Object> balance(Map<String, String> q) {
		User u = user(q);
		if (u == null) {
			return obj("resultCode", "0", "resultInfo", "请先登录");
		}
		return obj("resultCode", "1", "resultInfo", "查询成功", "balance", String.valueOf(u.balance));
	}

	private Map<String, Object> modifyPwd(Map<String, String> q) {
		User u = user(q);
		String newPwd = q.getOrDefault("newpwd", "");
		if (u == null) {
			return obj("resultCode", "0", "resultInfo", "请先登录");
		} else if (!u.pwd.equals(q.get("pwd"))) {
			return obj("resultCode", "0", "resultInfo", "原密码错误");
		} else if (newPwd.isEmpty()) {
			return obj("resultCode", "0", "resultInfo", "新密码不能为空");
		}
		u.pwd = newPwd;
		return obj("resultCode", "1", "resultInfo", "密码修改成功", "pwd", u.pwd, "userid", u.id);
	}

	/** 找回密码：applyresetpwd 发验证码到绑定的手机，RESETPWD 凭验证码设新密码（成功码 "1"） */
	private Map<String, Object> resetPwd(String rpt, Map<String, String> q) {
		String mobile = q.get("mobile");
		User u = userByMobile(mobile);
		if (u == null) {
			return obj("resultCode", "0", "resultInfo", "该手机号没有绑定账号");
		}
		if ("applyresetpwd".equals(rpt)) {
			sendCode(mobile);
			return obj("resultCode", "1", "resultInfo", "验证码已发送到" + mobile);
		}
		if (q.getOrDefault("pwd", "").isEmpty() || !codeOk(mobile, q.get("vericode"))) {
			return obj("resultCode", "0", "resultInfo", "验证码错误");
		}
		u.pwd = q.get("pwd");
		return obj("resultCode", "1", "resultInfo", "密码设置成功");
	}

	/** 重置账号（给没有手机号的账号绑定手机和密码）：appreset 发验证码，resetaccount 校验后绑定（成功码 "0"） */
	private Map<String, Object> resetAccount(String rpt, Map<String, String> q) {
		User u = user(q);
		String mobile = q.getOrDefault("mobile", "");
		User owner = userByMobile(mobile);
		if (u == null) {
			return obj("resultCode", "1004", "resultInfo", "请先登录");
		} else if (mobile.isEmpty() || owner != null && owner != u) {
			return obj("resultCode", "-1", "resultInfo", "该手机号已绑定其他账号");
		} else if ("appreset".equals(rpt)) {
			sendCode(mobile);
			return obj("resultCode", "0", "resultInfo", "验证码已发送到" + mobile);
		} else if (q.getOrDefault("pwd", "").isEmpty() || !codeOk(mobile, q.get("vericode"))) {
			return obj("resultCode", "-1", "resultInfo", "验证码错误");
		}
		u.mobile = mobile;
		u.pwd = q.get("pwd");
		return obj("resultCode", "0", "resultInfo", "账号重置成功，请用手机号" + mobile + "登录");
	}

	/** 更换手机号：applyupdateaccount 发验证码到原手机，updateaccount 凭它换成新手机号（成功码 "0"） */
	private Map<String, Object> updateAccount(String rpt, Map<String, String> q) {
		User u = user(q);
		String old = "applyupdateaccount".equals(rpt) ? q.get("mobile") : q.get("oidMobile");
		if (u == null) {
			return obj("resultCode", "1004", "resultInfo", "请先登录");
		} else if (u.mobile == null || !u.mobile.equals(old)) {
			return obj("resultCode", "-1", "resultInfo", "原手机号与账号不符");
		} else if ("applyupdateaccount".equals(rpt)) {
			sendCode(old);
			return obj("resultCode", "0", "resultInfo", "验证码已发送到" + old);
		}
		String mobile = q.getOrDefault("mobile", "");
		if (mobile.isEmpty() || userByMobile(mobile) != null) {
			return obj("resultCode", "-1", "resultInfo", "新手机号不可用");
		} else if (!codeOk(old, q.get("vericode"))) {
			return obj("resultCode", "-1", "resultInfo", "验证码错误");
		}
		u.mobile = mobile;
		return obj("resultCode", "0", "resultInfo", "手机号已改为" + mobile);
	}

	private Map<String, Object> credit(Map<String, String> q) {
		User u = user(q);
		int amount = num(q.get("amount"), 0);
		if (u == null || amount <= 0) {
			return obj("resultCode", "-1", "resultInfo", "unknown userid or bad amount");
		}
		u.balance += amount;
		Record r = record(u, true, amount);
		r.way = num(q.get("way"), 1);
		r.time -= num(q.get("daysago"), 0) * 86400000L;
		return obj("resultCode", "0", "resultInfo", "ok", "balance", u.balance);
	}

	private Record record(User u, boolean pay, int amount) {
		Record r = new Record();
		r.user = u.id;
		r.pay = pay;
		r.amount = amount;
		r.time = System.currentTimeMillis();
		records.add(r);
		return r;
	}

	// ------------------------------------------------------------------ 书、目录、章节

	private Book book(Map<String, String> q) {
		return catalog.books.get(num(String.valueOf(q.get("oid")), -1));
	}

	private String cover(Book b) {
		return BASE + "covers/" + b.id + ".jpg";
	}

	private Map<String, Object> detail(Map<String, String> q) throws IOException {
		Book b = book(q);
		if (b == null) { // 出错时也带上全部字段，否则客户端解析不了
			return obj("resultCode", "1014", "resultInfo", "书籍不存在", "id", 0, "bookname", "", "author", "",
					"category", "", "fee", 0, "iscomplete", 0, "iscontinue", 0, "chargeMode", 0, "imageUrl",
					BASE + "covers/0.jpg", "briefIntroduct", "", "firstChapter", 0, "countChapter", 0, "wordCount", 0);
		}
		List<Object> related = new ArrayList<Object>();
		for (Book o : catalog.books.values()) {
			if (o != b && related.size() < num(q.get("rows"), 8)) {
				related.add(obj("oid", o.id, "bookName", o.name, "author", o.author, "category", o.category,
						"isContinue", String.valueOf(o.serial), "chargeMode", o.chargeMode, "isComplete", o.complete,
						"imgUrl", cover(o), "tagId", o.tagid, "shortDesc", o.intro));
			}
		}
		return obj("resultCode", "1", "resultInfo", "", "id", b.id, "bookname", b.name, "author", b.author, "category",
				b.category, "fee", b.chargeMode == 1 ? b.price : 0, "iscomplete", b.complete, "iscontinue", b.serial,
				"chargeMode", b.chargeMode, "imageUrl", cover(b), "briefIntroduct", b.intro, "firstChapter",
				b.chapters.get(0).id, "countChapter", b.chapters.size(), "wordCount", b.words(), "bookList", related);
	}

	private Map<String, Object> catalogPage(Map<String, String> q) throws IOException {
		Book b = book(q);
		List<Chapter> all = new ArrayList<Chapter>(b == null ? new ArrayList<Chapter>() : b.chapters);
		if ("desc".equals(q.get("order"))) {
			java.util.Collections.reverse(all);
		}
		int size = Math.max(1, num(q.get("pagesize"), 100));
		int page = Math.max(1, num(q.get("page"), 1));
		List<Object> list = new ArrayList<Object>();
		for (Chapter c : all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size))) {
			list.add(obj("id", c.id, "seq", c.seq, "cname", c.name, "fee", c.price > 0 ? 1 : 0, "price", c.price,
					"wordCount", c.words(), "upId", c.prev == null ? -1 : c.prev.id, "nextId",
					c.next == null ? -1 : c.next.id));
		}
		return obj("resultCode", b == null ? "1014" : "1", "resultInfo", b == null ? "书籍不存在" : "", "countRow",
				all.size(), "countPage", (all.size() + size - 1) / size, "dataList", list);
	}

	private boolean owns(User u, Chapter c) {
		return c.price == 0 || u != null && (u.chapters.contains(c.id) || u.books.contains(c.book.id));
	}

	/**
	 * 章节内容（achapter!chapter.e）和确认订购（achapter!oneBuyBook.e，扣费后返回正文）。出错时同样带上
	 * id、cname、price、fee，客户端才读得到 1235（未登录）、1234（收费章节待确认）、1236（余额不足，resultInfo 为价格）。
	 */
	private Map<String, Object> chapter(Map<String, String> q, boolean buy) throws IOException {
		Chapter c = catalog.chapters.get(num(String.valueOf(q.get("id")), -1));
		if (c == null || c.book != book(q)) {
			return obj("resultCode", "1014", "resultInfo", "章节不存在", "id", num(String.valueOf(q.get("id")), 0),
					"cname", "", "price", 0, "fee", 0);
		}
		User u = user(q);
		String code = "1", info = "";
		if (!owns(u, c)) {
			if (u == null) {
				return chapterReply(c, u, "1235", "请先登录", false);
			} else if (u.balance < c.price) {
				return chapterReply(c, u, "1236", String.valueOf(c.price), false);
			} else if (!buy) {
				return chapterReply(c, u, "1234", "《" + c.name + "》需要" + c.price + "个宜搜币，您的余额为" + u.balance
						+ "个，确认订购吗？", false);
			}
			u.balance -= c.price;
			u.chapters.add(c.id);
			Record r = record(u, false, c.price);
			r.book = c.book.id;
			r.buytype = 2;
			r.chapters = 1;
			code = "6";
			info = "订购成功";
		}
		return chapterReply(c, u, code, info, true);
	}

	private Map<String, Object> chapterReply(Chapter c, User u, String code, String info, boolean content)
			throws IOException {
		return obj("resultCode", code, "resultInfo", info, "id", c.id, "cname", c.name, "price", c.price, "fee",
				c.price > 0 ? 1 : 0, "upId", c.prev == null ? null : c.prev.id, "nextId",
				c.next == null ? null : c.next.id, "balance", u == null ? null : u.balance, "isCiphertext",
				c.cipher ? "2" : "1", "content", content ? catalog.content(c) : null);
	}

	private List<Object> maxChapterSeq(Map<String, String> q) {
		List<Object> list = new ArrayList<Object>(); // 只回答请求里有、目录里也有的书
		for (String id : q.getOrDefault("oid", "").split(",")) {
			Book b = catalog.books.get(num(id, -1));
			if (b != null) {
				list.add(obj("OID", String.valueOf(b.id), "MAX_CHAPTER_SEQ", b.chapters.size()));
			}
		}
		return list;
	}

	// ------------------------------------------------------------------ 购买、章节包、下载

	/** 整本购买（achapter!buyBook.e 和 wapbook 都用 rpt=buybook）；价格用服务器的，已买过的不再扣费 */
	private Map<String, Object> buyBook(Map<String, String> q) {
		User u = user(q);
		Book b = book(q);
		if (u == null) {
			return obj("resultCode", "1004", "resultInfo", "请先登录");
		} else if (b == null || b.chargeMode != 1) {
			return obj("resultCode", "1014", "resultInfo", "本书不支持整本购买");
		} else if (!u.books.contains(b.id)) {
			if (u.balance < b.price) {
				return obj("resultCode", "-456", "resultInfo", "余额不足，本书需要" + b.price + "个宜搜币");
			}
			u.balance -= b.price;
			u.books.add(b.id);
			Record r = record(u, false, b.price);
			r.book = b.id;
			r.buytype = 1;
			r.chapters = b.chapters.size();
		}
		String name = "1_" + b.chapters.size() + ".zip";
		return obj("resultCode", "0", "resultInfo", "购买成功", "packageData", obj("id", b.id, "oid", b.id, "name", name,
				"directory", String.valueOf(b.id), "url", BASE + "book/" + b.id + "/" + name + "?userid=" + u.id,
				"iscomplete", b.complete, "packageSeq", 1, "price", b.price));
	}

	/** 章节包的价格：免费包或用户已拥有全部章节时为 0 */
	private int packPrice(Pack p, User u) {
		for (Chapter c : p.chapters) {
			if (!owns(u, c)) {
				return p.price;
			}
		}
		return 0;
	}

	private Map<String, Object> packages(Map<String, String> q) {
		Book b = book(q);
		User u = user(q);
		if (b == null) {
			return obj("resultCode", "1014", "resultInfo", "书籍不存在");
		}
		List<Object> list = new ArrayList<Object>();
		for (Pack p : b.packs) {
			StringBuilder ids = new StringBuilder();
			for (Chapter c : p.chapters) {
				ids.append(ids.length() == 0 ? "" : ",").append(c.id);
			}
			// 下载地址里带上 userid：下载时不带别的凭据，服务器凭它判断是否已购买
			list.add(obj("id", p.id, "oid", b.id, "name", p.name(), "directory", String.valueOf(b.id), "url",
					BASE + "pkg/" + b.id + "/" + p.id + "/" + p.name() + (u == null ? "" : "?userid=" + u.id),
					"iscomplete", 1, "packageSeq", p.seq, "price", packPrice(p, u), "chapterDes", ids.toString()));
		}
		return obj("resultCode", "0", "resultInfo", "", "dataList", list);
	}

	/** 购买章节包：按服务器自己的包价收费，买的是章节全部出现在 buychapters 里、且尚未拥有的包；客户端的 totalPrice 不用 */
	private Map<String, Object> buyChapters(Map<String, String> q) {
		User u = user(q);
		Book b = book(q);
		if (u == null) {
			return obj("resultCode", "1004", "resultInfo", "请先登录");
		} else if (b == null) {
			return obj("resultCode", "1014", "resultInfo", "书籍不存在");
		}
		Set<String> wanted = new HashSet<String>(java.util.Arrays.asList(q.getOrDefault("buychapters", "").split(",")));
		List<Pack> buying = new ArrayList<Pack>();
		int charge = 0;
		for (Pack p : b.packs) {
			boolean all = true;
			for (Chapter c : p.chapters) {
				all &= wanted.contains(String.valueOf(c.id));
			}
			if (all && packPrice(p, u) > 0) {
				buying.add(p);
				charge += p.price;
			}
		}
		if (charge > u.balance) {
			return obj("resultCode", "-456", "resultInfo", "余额不足，需要" + charge + "个宜搜币");
		}
		int count = 0;
		for (Pack p : buying) {
			for (Chapter c : p.chapters) {
				count += owns(u, c) ? 0 : 1;
				u.chapters.add(c.id);
			}
		}
		if (charge > 0) {
			u.balance -= charge;
			Record r = record(u, false, charge);
			r.book = b.id;
			r.buytype = 2;
			r.chapters = count;
		}
		return obj("resultCode", "0", "resultInfo", "购买成功，扣除" + charge + "个宜搜币", "balance", u.balance);
	}

	/** 服务器发出去的静态地址：封面、章节包 zip、整本 zip、安装包 */
	private Reply files(String path, Map<String, String> q) throws IOException {
		String[] p = path.substring(1).split("/");
		User u = user(q);
		if (p.length == 2 && p[0].equals("covers") && p[1].endsWith(".jpg")) {
			Book b = catalog.books.get(num(p[1].replace(".jpg", ""), -1));
			if (b != null) {
				return new Reply(200, "image/jpeg", Files.readAllBytes(new File(b.dir, "cover.jpg").toPath()));
			}
		} else if (p.length == 4 && p[0].equals("pkg")) {
			Pack k = catalog.packs.get(num(p[2], -1));
			if (k != null && k.book.id == num(p[1], -1) && p[3].equals(k.name())) {
				return packPrice(k, u) > 0 ? text(403, "未购买该章节包") :
						new Reply(200, "application/zip", catalog.zip(k.chapters));
			}
		} else if (p.length == 3 && p[0].equals("book")) {
			Book b = catalog.books.get(num(p[1], -1));
			if (b != null && p[2].equals("1_" + b.chapters.size() + ".zip")) {
				return u == null || !u.books.contains(b.id) ? text(403, "未购买本书") :
						new Reply(200, "application/zip", catalog.zip(b.chapters));
			}
		} else if (p.length == 2 && p[0].equals("apk") && p[1].equals(versionInfo().getProperty("apk"))) {
			return new Reply(200, "application/vnd.android.package-archive",
					Files.readAllBytes(new File(catalog.dir, p[1]).toPath()));
		}
		return text(404, "not found: " + path);
	}

	// ------------------------------------------------------------------ 记录

	private List<Record> records(User u, boolean pay) {
		List<Record> list = new ArrayList<Record>();
		for (Record r : records) {
			if (u != null && r.user == u.id && r.pay == pay) {
				list.add(r);
			}
		}
		list.sort((a, b) -> Long.compare(b.time, a.time));
		return list;
	}

	/** 一页记录和计数；pagesize 回的是本页条数，客户端据此判断是否已全部加载 */
	private Map<String, Object> page(Map<String, Object> head, List<Object> rows, Map<String, String> q) {
		int size = Math.max(1, num(q.get("pagesize"), 20));
		int page = Math.max(1, num(q.get("page"), 1));
		List<Object> slice = rows.subList(Math.min(rows.size(), (page - 1) * size), Math.min(rows.size(), page * size));
		head.put("countRow", rows.size());
		head.put("countPage", (rows.size() + size - 1) / size);
		head.put("pageIndex", page);
		head.put("pagesize", slice.size());
		head.put("dataList", new ArrayList<Object>(slice));
		return head;
	}

	/** 充值记录，datatype 1 本周、2 本月、3 更早 */
	private Map<String, Object> payHistory(Map<String, String> q) {
		User u = user(q);
		int type = num(q.get("datatype"), 1);
		Calendar month = Calendar.getInstance();
		month.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1, 0, 0, 0);
		Calendar week = Calendar.getInstance();
		week.set(Calendar.HOUR_OF_DAY, 0);
		week.set(Calendar.MINUTE, 0);
		week.set(Calendar.SECOND, 0);
		week.add(Calendar.DAY_OF_MONTH, -((week.get(Calendar.DAY_OF_WEEK) + 5) % 7)); // 本周一
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		List<Object> rows = new ArrayList<Object>();
		for (Record r : records(u, true)) {
			boolean in = type == 1 ? r.time >= week.getTimeInMillis()
					: type == 2 ? r.time >= month.getTimeInMillis() : r.time < month.getTimeInMillis();
			if (in) {
				rows.add(obj("money", r.amount, "time", fmt.format(new Date(r.time)), "way", r.way, "userid", r.user,
						"result", 1));
			}
		}
		return page(obj("resultCode", u == null ? "1004" : "0", "resultInfo", u == null ? "请先登录" : "", "dataType",
				type), rows, q);
	}

	/** 购买记录：每本书按整本 / 按章各合成一条；buyType 0 全部 */
	private Map<String, Object> buyHistory(Map<String, String> q) {
		User u = user(q);
		int type = num(q.get("buyType"), 0);
		Map<String, Map<String, Object>> rows = new LinkedHashMap<String, Map<String, Object>>();
		for (Record r : records(u, false)) {
			if (type != 0 && r.buytype != type) {
				continue;
			}
			Map<String, Object> row = rows.get(r.book + ":" + r.buytype);
			if (row == null) {
				row = obj("bookid", r.book, "bookname", catalog.books.get(r.book).name, "buytype", r.buytype, "fee",
						0, "sumfee", 0, "cpcount", 0);
				rows.put(r.book + ":" + r.buytype, row);
			}
			row.put(r.buytype == 1 ? "fee" : "sumfee", (Integer) row.get(r.buytype == 1 ? "fee" : "sumfee") + r.amount);
			row.put("cpcount", (Integer) row.get("cpcount") + r.chapters);
		}
		return page(obj("resultCode", u == null ? "1004" : "0", "resultInfo", u == null ? "请先登录" : "", "buyType",
				type), new ArrayList<Object>(rows.values()), q);
	}

	// ------------------------------------------------------------------ 版本、公告、反馈、书城页面

	private Properties versionInfo() throws IOException {
		Properties p = new Properties();
		try (Reader r = Files.newBufferedReader(new File(catalog.dir, "version.properties").toPath(), UTF_8)) {
			p.load(r);
		}
		return p;
	}

	/** 版本检查（XML）；安装包地址的元素名是 apkurl-<渠道>，渠道取请求里的 qd */
	private Reply version(Map<String, String> q) throws IOException {
		Properties p = versionInfo();
		String qd = q.getOrDefault("qd", "").matches("[\\w.-]+") ? q.get("qd") : "fennelin";
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update><version>" + esc(p.getProperty("version"))
				+ "</version><versionCode>" + num(p.getProperty("versionCode"), 1) + "</versionCode><description>"
				+ esc(p.getProperty("description")) + "</description><apkurl-" + qd + ">" + BASE + "apk/"
				+ p.getProperty("apk") + "</apkurl-" + qd + "></update>\n";
		return new Reply(200, "text/xml; charset=utf-8", xml.getBytes(UTF_8));
	}

	private List<String[]> noticeList() throws IOException {
		List<String[]> list = new ArrayList<String[]>();
		for (String line : Files.readAllLines(new File(catalog.dir, "notices.txt").toPath(), UTF_8)) {
			if (line.split("@@").length == 3) {
				list.add(line.split("@@"));
			}
		}
		return list;
	}

	/** 公告：记录之间用 \r\n，字段之间用 @@；字段 1 是标题，字段 2 是公告页地址 */
	private Reply notices() throws IOException {
		StringBuilder sb = new StringBuilder();
		for (String[] n : noticeList()) {
			sb.append(sb.length() == 0 ? "" : "\r\n").append(n[0]).append("@@").append(n[1]).append("@@")
					.append(BASE).append("notice.e?id=").append(n[0]).append("@@notice@@1");
		}
		return text(200, sb.toString());
	}

	private Reply notice(Map<String, String> q) throws IOException {
		for (String[] n : noticeList()) {
			if (n[0].equals(q.get("id"))) {
				return html(n[1], "<h3>" + esc(n[1]) + "</h3><p>" + esc(n[2]) + "</p>");
			}
		}
		return html("公告", "<p>公告不存在</p>");
	}

	private Reply feedback(Map<String, String> q) {
		String entry = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " uid=" + q.get("uid")
				+ " contact=" + q.get("contact") + " model=" + q.get("phoneModel") + " os=" + q.get("os") + ": "
				+ q.get("question");
		feedback.add(entry);
		System.out.println("[stand-in book server] 反馈 " + entry);
		return text(200, "ok");
	}

	/** 书城首页 app.e 和搜索页 search.e（keyword 在书名、作者、分类里找）：链接调用 window.fennelinWebView */
	private Reply store(String path, Map<String, String> q) throws IOException {
		boolean search = path.equals("/search.e");
		String keyword = q.getOrDefault("keyword", "").trim();
		StringBuilder sb = new StringBuilder(search ? "<h3>搜索</h3>" : "<h3>宜搜书城</h3>");
		if (search) {
			sb.append("<form action=\"").append(BASE).append("search.e\" method=\"get\">")
					.append("<input type=\"hidden\" name=\"qd\" value=\"").append(esc(q.getOrDefault("qd", "")))
					.append("\"><input type=\"hidden\" name=\"userid\" value=\"")
					.append(esc(q.getOrDefault("userid", ""))).append("\"><input name=\"keyword\" value=\"")
					.append(esc(keyword)).append("\"> <input type=\"submit\" value=\"搜索\"></form>");
		} else {
			sb.append("<p><a href=\"javascript:window.fennelinWebView.callWebView('搜索','").append(BASE)
					.append("search.e')\">搜索书籍</a></p>");
		}
		sb.append("<ul>");
		int n = 0;
		for (Book b : catalog.books.values()) {
			if ((b.name + b.author + b.category).contains(keyword)) {
				n++;
				sb.append("<li><a href=\"javascript:window.fennelinWebView.callBookDetail('").append(b.id).append("','")
						.append(b.tagid).append("')\"><img src=\"").append(cover(b))
						.append("\" width=\"48\" alt=\"\"> 《").append(esc(b.name)).append("》</a> ")
						.append(esc(b.author)).append(" · ").append(esc(b.category)).append(" · ")
						.append(b.chargeMode == 1 ? "全本" : b.serial == 1 ? "连载" : "完本").append("<br>")
						.append(esc(b.intro)).append("</li>");
			}
		}
		sb.append("</ul>");
		if (n == 0) {
			sb.append("<p>没有找到相关书籍</p>");
		}
		return html(search ? "搜索" : "书城", sb.toString());
	}
}
