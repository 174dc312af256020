/*
 * Stands in for the cloud server the app logs in to (TCP 9955; the app reaches it through the
 * weswitch.server property): the "2.0" protocol (login 0x52 with session id, uid and the config
 * codes, heartbeats 0x54, logout 0x53, the app version record 0x56, and the notice 0x5b, info
 * request 0x57 and config write 0x58 it can send), the relay of LAN frames (40-byte head) to the
 * switches attached to it, the device seek (44 bytes, then the switch's find reply in a head when it
 * is online), and the TCP download of an offered app.
 * Replies are built from its own state and the frames received. Layouts: shared/notes/network.md §3b.
 *
 * As a process (start.sh): java -cp target/test-classes stubs.CloudServer, with two switches on the
 * LAN (Switches) attached.
 */
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import static stubs.Switch.le16;
import static stubs.Switch.put16;
import static stubs.Switch.put32;
import static stubs.Switch.put64;

public class CloudServer {
	public static final int PORT = 9955;
	static final byte[] MARK = {0x6c, 0x5c, 0x5c, 0x6c, 0x5c, 0x6c, 0x5c, 0x6c};
	/** Timeout announced as code 0x405. */
	static final int TIMEOUT_MS = 4000;
	static final int LOGIN = 0x52, LOGOUT = 0x53, HEARTBEAT = 0x54, VERSION = 0x56, INFO = 0x57, CONFIG = 0x58,
			NOTICE = 0x5b;

	private final String host;
	private final int port;
	private int heartbeatSeconds = 2;
	private final Map<String, Switch> devices = new ConcurrentHashMap<String, Switch>();
	private final Map<String, Long> uids = new ConcurrentHashMap<String, Long>();
	private final AtomicLong nextUid = new AtomicLong(10001);
	private final AtomicInteger logins = new AtomicInteger();
	private final AtomicInteger heartbeats = new AtomicInteger();
	private final AtomicInteger sequence = new AtomicInteger();
	private final AtomicInteger downloads = new AtomicInteger();
	private final List<Integer> omitted = new CopyOnWriteArrayList<Integer>();
	private final Map<Integer, AtomicInteger> acks = new ConcurrentHashMap<Integer, AtomicInteger>();
	private final Map<Integer, byte[]> phoneInfo = new ConcurrentHashMap<Integer, byte[]>();
	private final List<Session> sessions = new CopyOnWriteArrayList<Session>();
	private volatile Release release;
	private ServerSocket server;
	private ServerSocket download;

	/** The app version on offer (0x56). */
	private static final class Release {
		final int major, minor, type;
		final byte[] apk;
		final String address, md5;

		Release(int major, int minor, byte[] apk, int type, String address) {
			this.major = major;
			this.minor = minor;
			this.apk = apk;
			this.type = type;
			this.address = address;
			this.md5 = md5(apk);
		}
	}

	/** One phone connection. */
	private final class Session {
		final Socket socket;
		final OutputStream out;
		final byte[] head = new byte[8]; // the phone's MAC reversed + 01 00, as its frames carry it
		final byte[] phone = new byte[6];
		volatile long id;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		void send(byte[] frame) {
			Switch.send(out, frame);
		}
	}

	public CloudServer() {
		this("127.0.0.1", PORT);
	}

	public CloudServer(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/** Makes these switches known: seeks find them online, relayed frames reach them. */
	public CloudServer attach(Iterable<Switch> switches) {
		for (Switch s : switches) devices.put(s.mac, s);
		return this;
	}

	public CloudServer attach(Switch s) {
		devices.put(s.mac, s);
		return this;
	}

	/** The heartbeat period announced as code 0x404. */
	public CloudServer heartbeat(int seconds) {
		heartbeatSeconds = seconds;
		return this;
	}

	/** Leaves these config codes out of the login answers from now on. */
	public CloudServer omit(int... codes) {
		for (int c : codes) omitted.add(c);
		return this;
	}

	public synchronized CloudServer start() throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(host, port));
		Switch.accept(server, "cloud", this::serve);
		return this;
	}

	public synchronized void close() {
		for (ServerSocket s : new ServerSocket[] {server, download}) {
			try {
				if (s != null) s.close();
			} catch (IOException ignored) {
			}
		}
		for (Session s : sessions) {
			try {
				s.socket.close();
			} catch (IOException ignored) {
			}
		}
		sessions.clear();
	}

	// ---- what tests may read or ask ----

	public int logins() { return logins.get(); }
	public int heartbeats() { return heartbeats.get(); }
	/** How many TCP app downloads were asked for. */
	public int downloads() { return downloads.get(); }
	/** How many acks of this server command (0x57, 0x58, 0x5b) the phones sent. */
	public int acks(int command) {
		AtomicInteger n = acks.get(command);
		return n == null ? 0 : n.get();
	}
	/** The values of the last phone-info answer (0x57), by info code. */
	public Map<Integer, byte[]> phoneInfo() { return new HashMap<Integer, byte[]>(phoneInfo); }

	/** Sends a notice (0x5b) to every logged-in phone. */
	public void sendNotice(int type, String text) {
		byte[] t = text.getBytes(StandardCharsets.UTF_8);
		byte[] body = new byte[4 + t.length];
		put16(body, 0, type);
		put16(body, 2, t.length);
		System.arraycopy(t, 0, body, 4, t.length);
		toLoggedIn(NOTICE, body);
	}

	/** Asks every logged-in phone for one info code (0x57). */
	public void requestInfo(int code) {
		byte[] body = new byte[2];
		put16(body, 0, code);
		toLoggedIn(INFO, body);
	}

	/** Writes config values (0x58) to every logged-in phone: codes[i] gets values[i]. */
	public void writeConfig(int[] codes, byte[][] values) {
		toLoggedIn(CONFIG, config(codes, values));
	}

	/** Offers app version major.minor, downloaded over TCP from this server. */
	public synchronized void offerApp(int major, int minor, byte[] apk) throws IOException {
		if (download == null) {
			download = new ServerSocket();
			download.bind(new InetSocketAddress(host, 0));
			Switch.accept(download, "cloud download", this::stream);
		}
		release = new Release(major, minor, apk, 0, host + ":" + download.getLocalPort());
	}

	/** Offers app version major.minor, downloaded over HTTP from httpUrl (served elsewhere). */
	public void offerApp(int major, int minor, byte[] apk, String httpUrl) {
		release = new Release(major, minor, apk, 1, httpUrl);
	}

	private void toLoggedIn(int command, byte[] body) {
		for (Session s : sessions) {
			if (s.id != 0) s.send(frame(s, command, 0, 1, sequence.incrementAndGet(), body));
		}
	}

	// ---- frames from phones ----

	private void serve(Socket socket) throws IOException {
		Session s = new Session(socket);
		sessions.add(s);
		try {
			Switch.frames(socket.getInputStream(), 36, 40, 65536, f -> {
				if (f[0] == 2) twoPointZero(s, f);
				else relay(s, f);
			});
		} finally {
			sessions.remove(s);
		}
	}

	private void twoPointZero(Session s, byte[] f) {
		if (f.length < 96) return;
		int command = f[42] & 0xff;
		if (f[41] == 2) { // an ack of something this server sent
			AtomicInteger n = acks.get(command);
			if (n == null) {
				acks.putIfAbsent(command, new AtomicInteger());
				n = acks.get(command);
			}
			n.incrementAndGet();
			return;
		}
		switch (command) {
		case LOGIN:
			System.arraycopy(f, 4, s.head, 0, 8);
			System.arraycopy(f, 88, s.phone, 0, 6);
			String phone = Switch.macString(f, 88);
			long asked = f.length >= 184 ? Switch.le64(f, 176) : 0;
			if (asked != 0) uids.putIfAbsent(phone, asked);
			Long uid = uids.get(phone);
			if (uid == null) {
				uids.putIfAbsent(phone, nextUid.getAndIncrement());
				uid = uids.get(phone);
			}
			s.id = ThreadLocalRandom.current().nextLong(1, Long.MAX_VALUE);
			logins.incrementAndGet();
			s.send(frame(s, LOGIN, 1, 2, 0, login(s.id, uid)));
			break;
		case HEARTBEAT:
			heartbeats.incrementAndGet();
			break;
		case LOGOUT:
			s.id = 0;
			break;
		case VERSION:
			s.send(frame(s, VERSION, 0, 2, 0, version(f)));
			break;
		case INFO: // the phone's answer to an info request
			int count = f.length >= 98 ? le16(f, 96) : 0;
			int at = 98 + count * 4;
			for (int j = 0; j < count && at <= f.length; j++) {
				int code = le16(f, 98 + 2 * j);
				int len = le16(f, 98 + 2 * count + 2 * j);
				if (at + len > f.length) break;
				phoneInfo.put(code, Arrays.copyOfRange(f, at, at + len));
				at += len;
			}
			break;
		default:
			break;
		}
	}

	/** Login reply body: session id, uid, device key, then every config code the app reads. */
	private byte[] login(long session, long uid) {
		int[] codes = {0x201, 0x202, 0x203, 0x301, 0x302, 0x303, 0x401, 0x402, 0x403, 0x404, 0x405};
		byte[][] values = {ip(host), u16(port), u16(1), ip(host), u16(port), u16(1), ipBytes(host),
				u16(port), u16(1), u16(heartbeatSeconds), u32(TIMEOUT_MS)};
		int n = 0;
		for (int j = 0; j < codes.length; j++) {
			if (omitted.contains(codes[j])) continue;
			codes[n] = codes[j];
			values[n++] = values[j];
		}
		byte[] c = config(Arrays.copyOf(codes, n), Arrays.copyOf(values, n));
		byte[] body = new byte[24 + c.length];
		put64(body, 0, session);
		put64(body, 8, uid);
		System.arraycopy(c, 0, body, 24, c.length);
		return body;
	}

	/** Version record (BufferNew.mobileVersionInformation's layout). */
	private byte[] version(byte[] f) {
		Release r = release;
		byte[] address = r == null ? new byte[0] : r.address.getBytes(StandardCharsets.UTF_8);
		byte[] body = new byte[68 + address.length];
		System.arraycopy("weswitch".getBytes(StandardCharsets.US_ASCII), 0, body, 0, 8);
		if (r == null) { // nothing newer: the version the phone runs
			if (f.length >= 106) System.arraycopy(f, 104, body, 8, 2);
			put16(body, 14, 1);
			return body;
		}
		body[8] = (byte) r.minor;
		body[9] = (byte) r.major;
		put32(body, 10, r.apk.length);
		put16(body, 14, r.type);
		put16(body, 16, address.length);
		System.arraycopy(r.md5.getBytes(StandardCharsets.US_ASCII), 0, body, 18, 32); // download code
		System.arraycopy(r.md5.substring(8, 24).getBytes(StandardCharsets.US_ASCII), 0, body, 50, 16);
		System.arraycopy(address, 0, body, 68, address.length);
		return body;
	}

	private byte[] frame(Session s, int command, int subtype, int kind, int sequence, byte[] body) {
		int total = 96 + body.length;
		int local = total - 40;
		byte[] r = new byte[total];
		r[0] = 2;
		r[2] = (byte) subtype;
		r[3] = (byte) local;
		System.arraycopy(s.head, 0, r, 4, 8);
		System.arraycopy(MARK, 0, r, 20, 8);
		put32(r, 32, 100);
		put32(r, 36, total);
		Switch.localHead(r, 40, 2, kind, command, 1, local, sequence, s.phone);
		put64(r, 56, s.id);
		System.arraycopy(body, 0, r, 96, body.length);
		return r;
	}

	// ---- relay ----

	private void relay(final Session s, final byte[] f) {
		if (f.length < 44) return;
		byte[] d = new byte[6];
		for (int i = 0; i < 6; i++) d[i] = f[17 - i];
		Switch device = devices.get(Switch.macString(d, 0));
		boolean online = device != null;
		if (f.length == 44) { // seek: is the device there? If so, its find reply follows (40 + 96 bytes)
			byte[] r = wrap(f, new byte[] {0, (byte) (online ? 2 : 3), 0, 1});
			s.send(r);
			byte[] found = online ? device.findReply() : null;
			if (found != null) s.send(wrap(f, found));
			return;
		}
		if (!online) return;
		Consumer<byte[]> back = new Consumer<byte[]>() {
			public void accept(byte[] reply) {
				s.send(wrap(f, reply));
			}
		};
		byte[] reply = device.handle(Arrays.copyOfRange(f, 40, f.length), s.socket.getInetAddress(), back);
		if (reply != null) back.accept(reply);
	}

	/** A device's reply in a head: from the device to the phone that asked. */
	private static byte[] wrap(byte[] request, byte[] lan) {
		byte[] r = new byte[40 + lan.length];
		System.arraycopy(request, 12, r, 4, 8);
		System.arraycopy(request, 4, r, 12, 8);
		System.arraycopy(MARK, 0, r, 20, 8);
		put32(r, 36, r.length);
		System.arraycopy(lan, 0, r, 40, lan.length);
		return r;
	}

	// ---- app download over TCP ----

	/** After the phone's 66-byte request (FE FC ...), streams the offered APK; then reads its ack and closes. */
	private void stream(Socket s) throws IOException {
		InputStream in = s.getInputStream();
		byte[] req = new byte[66];
		int got = 0;
		while (got < req.length) {
			int n = in.read(req, got, req.length - got);
			if (n < 0) return;
			got += n;
		}
		Release r = release;
		if ((req[0] & 0xff) != 0xfe || (req[1] & 0xff) != 0xfc || r == null || r.type != 0) return;
		downloads.incrementAndGet();
		OutputStream out = s.getOutputStream();
		for (int o = 0; o < r.apk.length; o += 3072) {
			out.write(r.apk, o, Math.min(3072, r.apk.length - o));
			out.flush();
		}
		in.read(req); // the phone's ack (FE FC 12 00 ...)
	}

	// ---- values ----

	/** n, n codes, n lengths, then the values. */
	private static byte[] config(int[] codes, byte[][] values) {
		int n = codes.length;
		int size = 2 + 4 * n;
		for (byte[] v : values) size += v.length;
		byte[] b = new byte[size];
		put16(b, 0, n);
		int at = 2 + 4 * n;
		for (int j = 0; j < n; j++) {
			put16(b, 2 + 2 * j, codes[j]);
			put16(b, 2 + 2 * n + 2 * j, values[j].length);
			System.arraycopy(values[j], 0, b, at, values[j].length);
			at += values[j].length;
		}
		return b;
	}

	/** An address as a NUL-padded 32-byte string. */
	private static byte[] ip(String host) {
		byte[] b = new byte[32];
		byte[] t = host.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(t, 0, b, 0, t.length);
		return b;
	}

	private static byte[] ipBytes(String ip) {
		try {
			return InetAddress.getByName(ip).getAddress();
		} catch (IOException e) {
			throw new IllegalArgumentException(ip);
		}
	}

	private static byte[] u16(int v) {
		byte[] b = new byte[2];
		put16(b, 0, v);
		return b;
	}

	private static byte[] u32(int v) {
		byte[] b = new byte[4];
		put32(b, 0, v);
		return b;
	}

	static String md5(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws Exception {
		Switches lan = new Switches().add(new Switch("02:00:00:00:00:01", "Switch-1", "127.0.0.2"))
				.add(new Switch("02:00:00:00:00:02", "Switch-2", "127.0.0.3")).start();
		CloudServer cloud = new CloudServer().attach(lan.all()).start();
		for (Switch s : lan.all()) {
			System.out.println("switch " + s.name + " " + s.mac + " at " + s.address + ":" + Switch.PORT);
		}
		System.out.println("cloud at " + cloud.host + ":" + cloud.port);
		Thread.currentThread().join();
	}
}
