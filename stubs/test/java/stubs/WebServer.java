/*
 * Stand-in for the app's web server: web.switch-cloud.example and web2.switch-cloud.example on ports 80
 * (/CommSocket/rest/...) and 8080 (/Socket/rest/...), which the service/ threads call through
 * RequestSetting.HttpHandleAddress (stubs/hosts points the names at 127.0.0.1). It listens on 127.0.0.1:80
 * and :8080 and answers each endpoint from the request and its in-memory state: accounts (userRegister,
 * applogin), feedback (newProblem), FAQ pages per language (commonProblemList), backups per user
 * (dataBackups, dataBackupsList, delBackups), monthly power use per switch MAC (powerStatistics),
 * state reports (openOrCloseSocket), firmware versions (firmwareUpdate, firmwareSave), and the files it
 * names: each firmware family's file under :8080/firmware/ and the app's APK under :80/download/ (with
 * download/recvStatus for the app's reports). A missing required parameter gets 400 and an unknown path 404
 * (the HTTP errors the threads check for).
 * Tests start it in-process (start()/stop()); as a process (start.sh): java stubs.WebServer (port 80 needs root).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class WebServer {
	public static final String HOST = "web.switch-cloud.example";
	/** The APK's address (the cloud stand-in adds the query the app expects); apk() gives its bytes. */
	public static final String APK_URL = "http://" + HOST + "/download/weswitch.apk";
	public static final String FIRMWARE_VERSION = "513";

	private final List<HttpServer> servers = new ArrayList<>();
	private volatile String firmwareVersion = FIRMWARE_VERSION; // the newest firmware it offers
	private int nextUserId = 10001, nextBackupId = 501;
	private final Map<String, String[]> users = new LinkedHashMap<>(); // name -> password, userId, email, realname, comefrom, phoneMac
	private final List<String[]> feedback = new ArrayList<>(); // title, content, userId, phoneMac
	private final List<String[]> backups = new ArrayList<>(); // id, userId, item JSON
	private final Map<String, String> reports = new LinkedHashMap<>(); // devMac -> last state report / firmware log
	private final List<String> apkReports = new ArrayList<>();

	public static WebServer start() throws IOException {
		WebServer w = new WebServer();
		for (int port : new int[] { 80, 8080 }) {
			HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
			s.createContext("/", ex -> w.handle(ex, port));
			s.start();
			w.servers.add(s);
		}
		return w;
	}

	public void stop() {
		for (HttpServer s : servers)
			s.stop(0);
	}

	public synchronized List<String[]> feedback() {
		return new ArrayList<>(feedback);
	}

	/** The queries of the app's download/recvStatus reports, in order. */
	public synchronized List<String> apkReports() {
		return new ArrayList<>(apkReports);
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("web stand-in on 127.0.0.1:80 and 127.0.0.1:8080");
	}

	private synchronized void handle(HttpExchange ex, int port) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String api = port == 80 ? "/CommSocket/rest/" : "/Socket/rest/";
			String json = path.startsWith(api) ? api(port, path.substring(api.length()), params(ex)) : null;
			if (json != null)
				send(ex, 200, "application/json;charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
			else if (port == 8080 && path.matches("/firmware/100[1-6]\\.bin"))
				file(ex, firmware(path.substring(10, 14)));
			else if (port == 80 && path.equals("/download/recvStatus")) {
				apkReports.add(ex.getRequestURI().getQuery());
				send(ex, 200, "text/plain", "ok".getBytes());
			} else if (port == 80 && path.equals("/download/weswitch.apk"))
				file(ex, apk());
			else
				send(ex, 404, "text/plain", "not found".getBytes());
		} catch (IllegalArgumentException e) {
			send(ex, 400, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
		}
	}

	private String api(int port, String name, Map<String, List<String>> p) {
		if (name.equals("powerStatistics"))
			return power(p.getOrDefault("devMac", List.of()));
		if (port == 80) {
			switch (name) {
			case "userRegister": {
				String user = need(p, "username"), password = need(p, "password"), email = need(p, "email");
				if (!user.matches("[a-zA-Z][a-zA-Z0-9_]{2,19}") || password.length() < 6 || !email.matches("[^@\\s]+@[^@\\s]+\\.[a-zA-Z]{2,}"))
					return result(false, "U108");
				if (users.containsKey(user.toLowerCase(Locale.ROOT)))
					return result(false, "U107");
				users.put(user.toLowerCase(Locale.ROOT), new String[] { password, "" + nextUserId++, email,
						need(p, "realname"), need(p, "comefrom"), need(p, "phoneMac") });
				return result(true, "");
			}
			case "applogin": {
				String[] u = users.get(need(p, "username").toLowerCase(Locale.ROOT));
				if (u == null || !u[0].equals(need(p, "password")))
					return "{\"success\":false,\"msg\":\"U002\",\"userId\":null}";
				u[5] = need(p, "phoneMac");
				return "{\"success\":true,\"msg\":\"U001\",\"userId\":" + q(u[1]) + "}";
			}
			case "newProblem": {
				String title = need(p, "title"), content = need(p, "content");
				if (title.trim().isEmpty() || content.trim().isEmpty())
					return result(false, "empty");
				feedback.add(new String[] { title, content, need(p, "userId"), need(p, "phoneMac") });
				return result(true, "");
			}
			case "commonProblemList":
				return page(faq(need(p, "state")), need(p, "pageNo"), need(p, "pageSize"));
			case "dataBackups":
				return backup(need(p, "userId"), need(p, "backName"), p);
			case "dataBackupsList": {
				String user = need(p, "userId");
				List<String> items = new ArrayList<>();
				for (int i = backups.size() - 1; i >= 0; i--)
					if (backups.get(i)[1].equals(user))
						items.add(backups.get(i)[2]);
				return page(items, need(p, "pageNo"), need(p, "pageSize"));
			}
			case "delBackups": {
				String id = need(p, "id");
				return result(backups.removeIf(b -> b[0].equals(id)), "");
			}
			}
		} else {
			switch (name) {
			case "firmwareUpdate": {
				String sign = need(p, "sign");
				if (!sign.matches("100[1-6]") || Integer.parseInt(need(p, "version")) >= Integer.parseInt(firmwareVersion))
					return "{\"success\":false,\"msg\":\"no update\",\"sign\":null,\"version\":null,\"url\":null,\"size\":null}";
				return "{\"success\":true,\"msg\":\"\",\"sign\":" + q(sign) + ",\"version\":" + q(firmwareVersion)
						+ ",\"url\":" + q("http://" + HOST + ":8080/firmware/" + sign + ".bin")
						+ ",\"size\":" + q("" + firmware(sign).length) + "}";
			}
			case "firmwareSave":
				reports.put(need(p, "deviceMac"), "firmware " + need(p, "sign") + " from " + need(p, "phoneMac"));
				return result(true, "");
			case "openOrCloseSocket":
				reports.put(need(p, "devMac"), "state " + need(p, "state") + " control " + need(p, "controlState")
						+ " energy " + need(p, "energy"));
				return result(true, "");
			}
		}
		return null;
	}

	/** Stores the posted switches ("name;mac") and scenes (names, and per scene "devName;mac||devName;mac", joined by ","). */
	private String backup(String userId, String backName, Map<String, List<String>> p) {
		if (userId.isEmpty() || backName.isEmpty())
			return result(false, "empty");
		StringBuilder devs = new StringBuilder();
		int n = 0;
		for (String d : p.getOrDefault("devices", List.of()))
			devs.append(n == 0 ? "" : ",").append("{\"id\":\"").append(++n).append("\",").append(dev(d, "deviceName")).append('}');
		List<String> names = p.getOrDefault("scenes", List.of());
		String[] datas = p.containsKey("sceneDatas") ? p.get("sceneDatas").get(0).split(",", -1) : new String[0];
		StringBuilder scenes = new StringBuilder();
		for (int i = 0; i < names.size(); i++) {
			StringBuilder sd = new StringBuilder();
			if (i < datas.length && !datas[i].isEmpty())
				for (String d : datas[i].split("\\|\\|"))
					sd.append(sd.length() == 0 ? "" : ",").append('{').append(dev(d, "deviceName")).append('}');
			scenes.append(i == 0 ? "" : ",").append("{\"id\":\"").append(i + 1).append("\",\"name\":").append(q(names.get(i)))
					.append(",\"sceneDataList\":[").append(sd).append("]}");
		}
		String id = "" + nextBackupId++;
		backups.add(new String[] { id, userId, "{\"id\":" + q(id) + ",\"name\":" + q(backName) + ",\"backTime\":"
				+ q(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())) + ",\"deviceList\":[" + devs
				+ "],\"sceneList\":[" + scenes + "]}" });
		return result(true, "");
	}

	private static String dev(String nameAndMac, String nameKey) {
		int i = nameAndMac.lastIndexOf(';');
		if (i < 0)
			throw new IllegalArgumentException("not name;mac: " + nameAndMac);
		return q(nameKey) + ":" + q(nameAndMac.substring(0, i)) + ",\"deviceMac\":" + q(nameAndMac.substring(i + 1));
	}

	/** Twelve months, the current one first, each the sum over the given switches; none gives a null energy. */
	private static String power(List<String> macs) {
		List<String> known = new ArrayList<>();
		for (String m : macs)
			if (!m.trim().isEmpty())
				known.add(m.trim().toUpperCase(Locale.ROOT));
		if (known.isEmpty())
			return "{\"energy\":null}";
		Calendar c = Calendar.getInstance();
		StringBuilder list = new StringBuilder();
		double total = 0;
		for (int i = 0; i < 12; i++, c.add(Calendar.MONTH, -1)) {
			int y = c.get(Calendar.YEAR), m = c.get(Calendar.MONTH) + 1;
			double kwh = 0;
			for (String mac : known)
				kwh += new Random((mac + " " + y + "-" + m).hashCode()).nextInt(30000) / 1000.0;
			total += kwh;
			list.append(i == 0 ? "" : ",").append("{\"year\":\"").append(y).append("\",\"month\":\"").append(m)
					.append("\",\"power\":\"").append(String.format(Locale.ROOT, "%.3f", kwh)).append("\"}");
		}
		return "{\"energy\":\"" + String.format(Locale.ROOT, "%.3f", total) + "\",\"list\":[" + list + "]}";
	}

	private static final String[][] FAQ = {
			{ "如何添加开关？", "在配置页输入Wi-Fi密码并点击开始，开关连上后会出现在列表中。", "开关显示离线怎么办？", "检查开关的电源和路由器，然后下拉刷新列表。",
					"如何设置定时？", "在开关控制页打开定时，选择时间和星期后保存。", "如何升级固件？", "在同一局域网内打开开关设置，点击固件升级。" },
			{ "How do I add a switch?", "On the configuration tab enter the Wi-Fi password and tap Start; the switch appears in the list once it joins.",
					"A switch shows offline. What can I do?", "Check the switch's power and the router, then pull the list down to refresh.",
					"How do I set a timer?", "Open the switch, go to timers, choose the time and the days, and save.",
					"How do I update the firmware?", "On the same Wi-Fi as the switch, open its settings and tap firmware update." },
			{ "Jak dodać przełącznik?", "Na karcie konfiguracji wpisz hasło Wi-Fi i naciśnij Start; przełącznik pojawi się na liście.",
					"Przełącznik jest offline. Co zrobić?", "Sprawdź zasilanie przełącznika i router, potem odśwież listę.",
					"Jak ustawić harmonogram?", "Otwórz przełącznik, wybierz godzinę i dni tygodnia, zapisz.",
					"Jak zaktualizować oprogramowanie?", "W tej samej sieci Wi-Fi otwórz ustawienia przełącznika i wybierz aktualizację." } };

	/** 13 entries per language: state 1 Chinese, 2 English, 3 Polish. */
	private static List<String> faq(String state) {
		if (!state.matches("[123]"))
			throw new IllegalArgumentException("state " + state);
		String[] qa = FAQ[Integer.parseInt(state) - 1];
		List<String> items = new ArrayList<>();
		for (int n = 1; n <= 13; n++)
			items.add("{\"title\":" + q(n + ". " + qa[(n - 1) % 4 * 2]) + ",\"solve\":" + q(qa[(n - 1) % 4 * 2 + 1]) + "}");
		return items;
	}

	private static String page(List<String> items, String pageNo, String pageSize) {
		int no = Integer.parseInt(pageNo), size = Integer.parseInt(pageSize);
		if (no < 1 || size < 1)
			throw new IllegalArgumentException("page " + pageNo + " size " + pageSize);
		int from = Math.min(items.size(), (no - 1) * size), to = Math.min(items.size(), from + size);
		return "{\"pageNo\":" + no + ",\"pageSize\":" + size + ",\"totalCount\":" + items.size() + ",\"list\":["
				+ String.join(",", items.subList(from, to)) + "]}";
	}

	/** Sets the newest firmware version it offers; a phone that has it already is told there is no update. */
	public void offerFirmware(String version) {
		firmwareVersion = version;
	}

	/** Each family's firmware file: a header naming it, then a filler pattern; sizes differ per family. */
	public static byte[] firmware(String sign) {
		int family = Integer.parseInt(sign) - 1000;
		byte[] b = new byte[4096 + 100 * family];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) (i * 7 + family);
		byte[] head = ("firmware " + sign + " version " + FIRMWARE_VERSION + "\n").getBytes();
		System.arraycopy(head, 0, b, 0, head.length);
		return b;
	}

	/** The APK the app downloads: a placeholder body of 20013 bytes, whose MD5 begins with a 0. */
	public static byte[] apk() {
		byte[] b = new byte[20013];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) (i * 13 + i / 256);
		byte[] head = "weswitch apk placeholder\n".getBytes();
		System.arraycopy(head, 0, b, 0, head.length);
		return b;
	}

	/** A whole file, or its rest from a "Range: bytes=N-" request (206). */
	private static void file(HttpExchange ex, byte[] b) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range == null || !range.matches("bytes=\\d+-\\d*")) {
			send(ex, 200, "application/octet-stream", b);
			return;
		}
		int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
		if (from >= b.length) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
			send(ex, 416, "text/plain", new byte[0]);
			return;
		}
		String end = range.substring(range.indexOf('-') + 1);
		int to = end.isEmpty() ? b.length - 1 : Math.min(b.length - 1, Integer.parseInt(end));
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
		send(ex, 206, "application/octet-stream", Arrays.copyOfRange(b, from, to + 1));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** Query string and form body, repeated keys kept in order. */
	private static Map<String, List<String>> params(HttpExchange ex) throws IOException {
		Map<String, List<String>> p = new LinkedHashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String s : new String[] { ex.getRequestURI().getRawQuery(), body }) {
			if (s == null || s.isEmpty())
				continue;
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
				p.computeIfAbsent(k, x -> new ArrayList<>())
						.add(i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	private static String need(Map<String, List<String>> p, String key) {
		List<String> v = p.get(key);
		if (v == null)
			throw new IllegalArgumentException("missing " + key);
		return v.get(0);
	}

	private static String result(boolean success, String msg) {
		return "{\"success\":" + success + ",\"msg\":" + q(msg) + "}";
	}

	private static String q(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\')
				b.append('\\').append(c);
			else if (c < 0x20)
				b.append(String.format("\\u%04x", (int) c));
			else
				b.append(c);
		}
		return b.append('"').toString();
	}
}
