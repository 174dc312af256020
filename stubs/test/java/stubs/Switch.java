/*
 * Stands in for one Wi-Fi smart switch: the device the app finds by UDP on the LAN, commands over
 * TCP port 9957 on its own address, provisions through SmartConfig/UDPMuc and updates by TFTP.
 * It keeps its own state (relay on/off, power and energy, lock owner, eight timer slots, users,
 * admin and rights, clock, Wi-Fi credentials, firmware) and builds every reply from that state
 * and the bytes it receives. Frame layouts: shared/notes/network.md §3a.
 * Switches (the LAN) hands it finds and provisioning datagrams; CloudServer hands it relayed
 * frames through handle().
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class Switch {
	public static final int PORT = 9957;
	/** Result codes the app decodes from [56..59] of a refusal ([1] = 3). */
	static final int PASS_ERROR = -10000, MAC_ERROR = -10001, AUTHORITY_ERROR = -10004, UPDATE_ERROR = -10009;
	/** Rights value meaning read-write (0xfffe); 0x208 is read-only. */
	public static final int READ_WRITE = 0xfffe;
	/** Admin claim / default rights: [68..71] of an authority command. */
	static final int ADMIN_CLAIM = 0x10000;
	static final byte[] LAN_MARK = {0x5c, 0x6c, 0x5c, 0x6c};
	static final int BLOCK = 88;

	public final String mac;
	public final String name;
	public final String address;
	private final byte[] macBytes;

	private boolean provisioned;
	private final byte[] block = new byte[BLOCK];
	private final boolean[] heard = new boolean[BLOCK];
	private String ssid;
	private String password;
	private boolean on;
	private int powerMilliwatts = 60000;
	private long energy; // mW*s
	private long energySince = System.currentTimeMillis();
	private String lockOwner;
	private final Timer[] timers = new Timer[8];
	private final LinkedHashMap<String, Long> users = new LinkedHashMap<String, Long>(); // phone MAC -> last heard
	private String admin;
	private int defaultAuthority = READ_WRITE;
	private final LinkedHashMap<String, Integer> authority = new LinkedHashMap<String, Integer>();
	private long bootMs = System.currentTimeMillis();
	private long clockBaseMs = -1;
	private long clockSetAt;
	private String firmwareName;
	private byte[] firmware;

	private ServerSocket server;
	private DatagramSocket udp;
	private final List<Socket> connections = new ArrayList<Socket>();

	/** One timer slot as the switch keeps it. */
	public static final class Timer {
		public final int use, week, action, interval, durationSeconds;
		public final long beginMs;
		public final String label;

		Timer(int use, int week, int action, int interval, int durationSeconds, long beginMs, String label) {
			this.use = use;
			this.week = week;
			this.action = action;
			this.interval = interval;
			this.durationSeconds = durationSeconds;
			this.beginMs = beginMs;
			this.label = label;
		}
	}

	public Switch(String mac, String name, String address) {
		this(mac, name, address, true);
	}

	public Switch(String mac, String name, String address, boolean provisioned) {
		this.mac = mac.toLowerCase();
		this.name = name;
		this.address = address;
		this.provisioned = provisioned;
		this.macBytes = macBytes(this.mac);
	}

	/** Listens on address:9957 (TCP) and opens the socket it answers finds from. */
	public synchronized Switch start() throws IOException {
		InetAddress at = InetAddress.getByName(address);
		udp = new DatagramSocket(new InetSocketAddress(at, 0));
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(at, PORT));
		accept(server, "switch " + mac, this::serve);
		return this;
	}

	public void close() {
		try {
			if (server != null) server.close();
		} catch (IOException ignored) {
		}
		if (udp != null) udp.close();
		synchronized (connections) {
			for (Socket s : connections) {
				try {
					s.close();
				} catch (IOException ignored) {
				}
			}
			connections.clear();
		}
	}

	// ---- what tests may read or set ----

	public synchronized boolean isOn() { return on; }
	public synchronized void setOn(boolean value) { settle(System.currentTimeMillis()); on = value; }
	public synchronized void setPowerMilliwatts(int mw) { settle(System.currentTimeMillis()); powerMilliwatts = mw; }
	public synchronized String lockOwner() { return lockOwner; }
	public synchronized Timer timer(int slot) { return timers[slot]; }
	public synchronized String admin() { return admin; }
	/** The rights of a user: its own grade, else the default. */
	public synchronized int grade(String userMac) {
		Integer g = authority.get(userMac.toLowerCase());
		return g != null ? g : defaultAuthority;
	}
	public synchronized String ssid() { return ssid; }
	public synchronized String password() { return password; }
	public synchronized String firmwareName() { return firmwareName; }
	public synchronized byte[] firmware() { return firmware; }

	// ---- LAN: finds and provisioning (Switches delivers them) ----

	/** Answers a find from this switch's own address to the sender; silent while unprovisioned. */
	void answerFind(SocketAddress to) {
		byte[] r = findReply();
		if (r == null || udp == null) return;
		try {
			udp.send(new DatagramPacket(r, r.length, to));
		} catch (IOException ignored) {
		}
	}

	synchronized byte[] findReply() {
		if (!provisioned) return null;
		long now = System.currentTimeMillis();
		byte[] r = frame(96, 2, 0x09);
		if (lockOwner != null) System.arraycopy(macBytes(lockOwner), 0, r, 16, 6);
		long up = (now - bootMs) / 60000; // minutes since boot, as BCD days/hours/minutes
		r[24] = bcd((int) Math.min(up / 1440, 99));
		r[25] = bcd((int) (up / 60 % 24));
		r[26] = bcd((int) (up % 60));
		put32(r, 56, on ? 1 : 0);
		// "type name version": family 0, firmware 512 (older than the web stand-in's, so it updates)
		byte[] t = ("0 " + name + " 512").getBytes(StandardCharsets.UTF_8);
		if (t.length > 32) t = "0 512".getBytes(StandardCharsets.UTF_8);
		System.arraycopy(t, 0, r, 60, t.length);
		return r;
	}

	/**
	 * One byte of SmartConfig's 88-byte block as UDPMuc puts it on the air: "00 01 00 58" then the
	 * 84 masked bytes (SSID 32, password 32, flags). Once every index is heard, the switch unmasks
	 * the block, keeps SSID and password and starts answering finds.
	 */
	synchronized void hear(int index, int value) {
		if (provisioned || index < 0 || index >= BLOCK) return;
		block[index] = (byte) value;
		heard[index] = true;
		for (boolean h : heard) {
			if (!h) return;
		}
		Arrays.fill(heard, false);
		if (block[0] != 0 || block[1] != 1 || block[2] != 0 || block[3] != BLOCK) return;
		byte[] plain = new byte[BLOCK - 4];
		for (int i = 0; i < plain.length; i++) {
			plain[i] = (byte) ((((block[4 + i] & 0xff) - 0xc5) & 0xff) ^ 0xc5);
		}
		ssid = text(plain, 0, 32);
		password = text(plain, 32, 32);
		provisioned = true;
	}

	// ---- TCP: one reply per command ----

	private void serve(Socket s) throws IOException {
		synchronized (connections) {
			if (server.isClosed()) return; // closed while this one was accepted
			connections.add(s);
		}
		try {
			final OutputStream out = s.getOutputStream();
			Consumer<byte[]> reply = r -> send(out, r);
			frames(s.getInputStream(), 4, 56, 4096, f -> {
				byte[] r = handle(f, s.getInetAddress(), reply);
				if (r != null) reply.accept(r);
			});
		} finally {
			synchronized (connections) {
				connections.remove(s);
			}
		}
	}

	static void send(OutputStream out, byte[] r) {
		synchronized (out) {
			try {
				out.write(r);
				out.flush();
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * Applies one LAN command (56-byte header + body) and returns the reply, or null when there is
	 * none now; the firmware update answers later through {@code later}. {@code peer} is where
	 * the command came from (the phone, for the TFTP fetch).
	 */
	public synchronized byte[] handle(byte[] f, final InetAddress peer, final Consumer<byte[]> later) {
		if (f.length < 56 || f[0] != 1 || f[1] != 1 || !marked(f, 12, LAN_MARK)) return null;
		long now = System.currentTimeMillis();
		int type = f[2] & 0xff;
		String phone = macString(f, 48);
		if (type != 0x02) see(phone, now); // the Wi-Fi command carries the switch's own MAC there
		boolean mayChange = lockOwner == null || lockOwner.equals(phone);
		boolean mayWrite = admin == null || admin.equals(phone) || grade(phone) == READ_WRITE;
		switch (type) {
		case 0x03:
			return state(now);
		case 0x07:
			if (f.length < 64) return null;
			clockBaseMs = le64(f, 56);
			clockSetAt = now;
			return answer(0x07, clockSeconds(now));
		case 0x01:
			if (f.length < 128) return null;
			if (!mayChange) return refuse(0x01, MAC_ERROR);
			if (!mayWrite) return refuse(0x01, AUTHORITY_ERROR);
			return control(f, now);
		case 0x06:
			if (f.length < 62) return null;
			if (!mayChange) return refuse(0x06, MAC_ERROR);
			if (!mayWrite) return refuse(0x06, AUTHORITY_ERROR);
			lockOwner = zero(f, 56, 6) ? null : macString(f, 56);
			return answer(0x06, lockOwner != null ? 1 : 0);
		case 0x10:
			if (f.length < 72) return null;
			if (!mayChange) return refuse(0x10, MAC_ERROR);
			return authority(phone, le32(f, 56), macString(f, 60), le32(f, 68));
		case 0x02:
			if (f.length < 128) return null;
			ssid = text(f, 64, 32);
			password = text(f, 96, 32);
			return answer(0x02, 0);
		case 0x08:
			if (admin != null && !admin.equals(phone)) return refuse(0x08, AUTHORITY_ERROR);
			if (!mayChange) return refuse(0x08, MAC_ERROR);
			reset(now);
			return answer(0x08, 0);
		case 0x0a:
			if (f.length < 73) return null;
			if (!mayChange) return refuse(0x0a, MAC_ERROR);
			if (!mayWrite) return refuse(0x0a, AUTHORITY_ERROR);
			final String file = text(f, 72, f.length - 72);
			final int port = le16(f, 60);
			daemon("switch " + mac + " tftp", new Runnable() {
				public void run() {
					later.accept(fetched(file, peer, port));
				}
			});
			return null;
		default:
			return null;
		}
	}

	private byte[] control(byte[] f, long now) {
		int slot = le32(f, 72);
		int action = le32(f, 76);
		int week = le32(f, 80);
		if (action == 3) { // delete the timer in slot
			if (slot < 0 || slot >= timers.length) return refuse(0x01, PASS_ERROR);
			timers[slot] = null;
		} else if (week == 0) { // switch now
			settle(now);
			on = action == 1;
		} else { // set the timer in slot; a new timer (slot -1) takes the first free one
			for (int i = 0; slot == -1 && i < timers.length; i++) if (timers[i] == null) slot = i;
			if (slot < 0 || slot >= timers.length) return refuse(0x01, PASS_ERROR);
			timers[slot] = new Timer(le32(f, 124) == 0 ? 1 : 0, week & 0xff, action, le32(f, 68), le32(f, 88),
					now + le64(f, 56) * 1000, text(f, 92, 32));
		}
		return answer(0x01, on ? 1 : 0);
	}

	private byte[] authority(String phone, int value, String user, int kind) {
		if (kind == ADMIN_CLAIM) { // become admin, or the admin sets the default rights
			if (admin != null && !admin.equals(phone)) return refuse(0x10, AUTHORITY_ERROR);
			admin = phone;
			defaultAuthority = value;
			return answer(0x10, 0);
		}
		if (admin == null || !admin.equals(phone)) return refuse(0x10, AUTHORITY_ERROR);
		if (!user.equals(admin)) {
			if (!authority.containsKey(user) && authority.size() >= 6) return refuse(0x10, AUTHORITY_ERROR);
			authority.put(user, kind);
		}
		return answer(0x10, 0);
	}

	private void reset(long now) {
		on = false;
		energy = 0;
		energySince = now;
		lockOwner = null;
		Arrays.fill(timers, null);
		users.clear();
		admin = null;
		defaultAuthority = READ_WRITE;
		authority.clear();
		bootMs = now;
		clockBaseMs = -1;
		ssid = null;
		password = null;
		provisioned = false;
	}

	private byte[] fetched(String file, InetAddress phone, int port) {
		try {
			byte[] data = tftpRead(InetAddress.getByName(address), new InetSocketAddress(phone, port), file);
			synchronized (this) {
				firmwareName = file;
				firmware = data;
				return answer(0x0a, data.length);
			}
		} catch (IOException e) {
			synchronized (this) {
				return refuse(0x0a, UPDATE_ERROR);
			}
		}
	}

	/** The 956-byte state frame. */
	private byte[] state(long now) {
		settle(now);
		byte[] r = frame(956, 2, 0x03);
		put32(r, 56, on ? 1 : 0);
		if (lockOwner != null) System.arraycopy(macBytes(lockOwner), 0, r, 60, 6);
		for (int i = 0; i < timers.length; i++) {
			Timer t = timers[i];
			if (t == null) continue;
			int o = 100 + BLOCK * i;
			r[o] = (byte) t.use;
			r[o + 1] = (byte) t.week;
			r[o + 2] = (byte) t.action;
			put32(r, o + 4, 1);
			put32(r, o + 8, t.interval);
			put32(r, o + 16, t.durationSeconds * 1000);
			put64(r, o + 32, t.beginMs);
			byte[] l = t.label.getBytes(StandardCharsets.UTF_8);
			System.arraycopy(l, 0, r, o + 56, Math.min(32, l.length));
		}
		put32(r, 100 + 48, clockSeconds(now)); // record 0's clock field
		if (admin != null) { // rights mode: record 0 holds the admin and the default rights,
			putUser(r, 0, admin, defaultAuthority); // records 1..3 the users given rights
			int k = 2;
			for (Map.Entry<String, Integer> e : authority.entrySet()) {
				putUser(r, k++, e.getKey(), e.getValue());
			}
		}
		int k = 8; // records 4..7: the other users, with the seconds since each was last heard
		List<String> recent = new ArrayList<String>(users.keySet());
		for (int i = recent.size() - 1; i >= 0 && k < 16; i--) {
			String u = recent.get(i);
			if (u.equals(admin) || authority.containsKey(u)) continue;
			putUser(r, k++, u, (int) Math.min(Integer.MAX_VALUE, (now - users.get(u)) / 1000));
		}
		put64(r, 944, energy);
		put32(r, 952, on ? powerMilliwatts : 0);
		return r;
	}

	/** User slot n: record n/2, first (+20, mask +12) or second (+40, mask +48) address field. */
	private static void putUser(byte[] r, int n, String user, int mask) {
		int o = 100 + BLOCK * (n / 2);
		System.arraycopy(macBytes(user), 0, r, o + (n % 2 == 0 ? 20 : 40), 6);
		put32(r, o + (n % 2 == 0 ? 12 : 48), mask);
	}

	private void see(String phone, long now) {
		if (phone.equals("00:00:00:00:00:00")) return;
		users.remove(phone);
		users.put(phone, now);
		if (users.size() > 8) users.remove(users.keySet().iterator().next());
	}

	private void settle(long now) {
		if (on) energy += (long) powerMilliwatts * (now - energySince) / 1000;
		energySince = now;
	}

	/** The switch clock in seconds: as set by the phone, else counting from boot. */
	private int clockSeconds(long now) {
		if (clockBaseMs >= 0) return (int) ((clockBaseMs + now - clockSetAt) / 1000);
		return (int) (1 + (now - bootMs) / 1000);
	}

	private byte[] frame(int length, int result, int type) {
		byte[] r = new byte[length];
		localHead(r, 0, 1, result, type, lockOwner != null ? 2 : 0, length, 1, macBytes);
		return r;
	}

	/**
	 * The 56-byte local head at o (notes §3a; the cloud's "2.0" frames carry it at 40): version,
	 * result or kind, type or command, flags, length, sequence, the marker and a MAC at +48.
	 */
	static void localHead(byte[] r, int o, int version, int result, int type, int flags, int length, int sequence,
			byte[] mac) {
		r[o] = (byte) version;
		r[o + 1] = (byte) result;
		r[o + 2] = (byte) type;
		r[o + 3] = (byte) flags;
		put16(r, o + 4, length);
		put32(r, o + 8, sequence);
		System.arraycopy(LAN_MARK, 0, r, o + 12, 4);
		System.arraycopy(mac, 0, r, o + 48, 6);
	}

	private byte[] answer(int type, int value) {
		byte[] r = frame(60, 2, type);
		put32(r, 56, value);
		return r;
	}

	private byte[] refuse(int type, int code) {
		byte[] r = frame(60, 3, type);
		put32(r, 56, code);
		return r;
	}

	// ---- TFTP (RFC 1350) read request, octet mode ----

	static byte[] tftpRead(InetAddress local, InetSocketAddress server, String file) throws IOException {
		DatagramSocket s = new DatagramSocket(new InetSocketAddress(local, 0));
		try {
			s.setSoTimeout(2000);
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			ByteArrayOutputStream rrq = new ByteArrayOutputStream();
			rrq.write(0);
			rrq.write(1);
			rrq.write(file.getBytes(StandardCharsets.US_ASCII));
			rrq.write(0);
			rrq.write("octet".getBytes(StandardCharsets.US_ASCII));
			rrq.write(0);
			DatagramPacket last = new DatagramPacket(rrq.toByteArray(), rrq.size(), server);
			s.send(last);
			SocketAddress tid = null;
			int expect = 1;
			int tries = 0;
			byte[] buf = new byte[516];
			while (true) {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				try {
					s.receive(p);
				} catch (SocketTimeoutException e) {
					if (++tries > 5) throw e;
					s.send(last);
					continue;
				}
				if (tid != null && !tid.equals(p.getSocketAddress())) continue;
				int op = (buf[0] & 0xff) << 8 | buf[1] & 0xff;
				if (op == 5) throw new IOException("TFTP error " + text(buf, 4, p.getLength() - 4));
				if (op != 3 || p.getLength() < 4) continue;
				int got = (buf[2] & 0xff) << 8 | buf[3] & 0xff;
				if (tid == null) tid = p.getSocketAddress();
				if (got == (expect & 0xffff)) {
					data.write(buf, 4, p.getLength() - 4);
					if (data.size() > 32 << 20) throw new IOException("file too big");
					expect++;
					tries = 0;
					last = new DatagramPacket(new byte[] {0, 4, buf[2], buf[3]}, 4, tid);
					s.send(last);
					if (p.getLength() < 516) return data.toByteArray();
				} else {
					s.send(last); // a repeated block: our ack was lost
				}
			}
		} finally {
			s.close();
		}
	}

	// ---- connections ----

	/** Accepts on s until it closes, serving each connection on its own daemon thread, then closing it. */
	static void accept(ServerSocket s, String name, Connection serve) {
		daemon(name, () -> {
			while (!s.isClosed()) {
				final Socket c;
				try {
					c = s.accept();
				} catch (IOException e) {
					return;
				}
				daemon(name + " conn", () -> {
					try {
						serve.serve(c);
					} catch (IOException ignored) {
					} finally {
						try {
							c.close();
						} catch (IOException ignored) {
						}
					}
				});
			}
		});
	}

	interface Connection {
		void serve(Socket s) throws IOException;
	}

	/**
	 * Reads frames that carry their int32 length at lengthAt, min to max bytes, and hands each on;
	 * a length out of range ends the connection.
	 */
	static void frames(InputStream in, int lengthAt, int min, int max, Consumer<byte[]> each) throws IOException {
		byte[] pending = new byte[0];
		byte[] chunk = new byte[4096];
		for (int n; (n = in.read(chunk)) > 0;) {
			pending = Arrays.copyOf(pending, pending.length + n);
			System.arraycopy(chunk, 0, pending, pending.length - n, n);
			while (pending.length >= lengthAt + 4) {
				int len = le32(pending, lengthAt);
				if (len < min || len > max) throw new IOException("bad frame length " + len);
				if (pending.length < len) break;
				each.accept(Arrays.copyOf(pending, len));
				pending = Arrays.copyOfRange(pending, len, pending.length);
			}
		}
	}

	// ---- bytes ----

	static int le16(byte[] b, int o) {
		return (b[o] & 0xff) | (b[o + 1] & 0xff) << 8;
	}

	static int le32(byte[] b, int o) {
		return (b[o] & 0xff) | (b[o + 1] & 0xff) << 8 | (b[o + 2] & 0xff) << 16 | (b[o + 3] & 0xff) << 24;
	}

	static long le64(byte[] b, int o) {
		return (le32(b, o) & 0xffffffffL) | (long) le32(b, o + 4) << 32;
	}

	static void put16(byte[] b, int o, int v) {
		b[o] = (byte) v;
		b[o + 1] = (byte) (v >> 8);
	}

	static void put32(byte[] b, int o, int v) {
		for (int i = 0; i < 4; i++) b[o + i] = (byte) (v >> 8 * i);
	}

	static void put64(byte[] b, int o, long v) {
		for (int i = 0; i < 8; i++) b[o + i] = (byte) (v >> 8 * i);
	}

	static boolean marked(byte[] b, int o, byte[] mark) {
		for (int i = 0; i < mark.length; i++) {
			if (b[o + i] != mark[i]) return false;
		}
		return true;
	}

	static boolean zero(byte[] b, int o, int n) {
		for (int i = 0; i < n; i++) {
			if (b[o + i] != 0) return false;
		}
		return true;
	}

	/** Lowercase "xx:xx:xx:xx:xx:xx" of the 6 bytes at o. */
	static String macString(byte[] b, int o) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			if (i > 0) sb.append(':');
			sb.append(String.format("%02x", b[o + i] & 0xff));
		}
		return sb.toString();
	}

	static byte[] macBytes(String mac) {
		String[] parts = mac.split(":");
		byte[] b = new byte[6];
		for (int i = 0; i < 6; i++) b[i] = (byte) Integer.parseInt(parts[i], 16);
		return b;
	}

	/** UTF-8 text of n bytes at o, up to the first NUL. */
	static String text(byte[] b, int o, int n) {
		int end = o;
		while (end < o + n && end < b.length && b[end] != 0) end++;
		return new String(b, o, end - o, StandardCharsets.UTF_8);
	}

	private static byte bcd(int v) {
		return (byte) (v / 10 << 4 | v % 10);
	}

	static Thread daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
		return t;
	}
}
