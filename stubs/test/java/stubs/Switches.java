/*
 * Stands in for the LAN the app's switches sit on: the UDP address the app's finds (type 0x09) and
 * UDPMuc's provisioning datagrams reach here (the weswitch.lan property, "host:port", instead of
 * 255.255.255.255:9957 and the multicast group), and the switches on it (one Switch each, with
 * its own MAC, name and loopback address). Every provisioned switch answers a find from its own
 * address to the sender's address and port; unprovisioned ones read UDPMuc's datagrams back.
 * It must not bind UDP 9957: the app holds that port on all addresses.
 *
 * As a process: java -cp target/test-classes stubs.Switches [ADDRESS,MAC,NAME[,unprovisioned] ...]
 * (default: 127.0.0.2,02:00:00:00:00:01,Switch-1 and 127.0.0.3,02:00:00:00:00:02,Switch-2).
 */
package stubs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Switches {
	private final InetSocketAddress lan;
	private final List<Switch> switches = new CopyOnWriteArrayList<Switch>();
	private DatagramSocket socket;

	/** The LAN at the weswitch.lan property's address. */
	public Switches() {
		this(System.getProperty("weswitch.lan", "127.0.0.1:9959"));
	}

	public Switches(String hostPort) {
		int colon = hostPort.lastIndexOf(':');
		lan = new InetSocketAddress(hostPort.substring(0, colon), Integer.parseInt(hostPort.substring(colon + 1)));
	}

	/** Adds a switch; it is started now if the LAN already runs. */
	public synchronized Switches add(Switch s) throws IOException {
		if (socket != null) s.start();
		switches.add(s);
		return this;
	}

	public List<Switch> all() {
		return new ArrayList<Switch>(switches);
	}

	public Switch get(String mac) {
		for (Switch s : switches) {
			if (s.mac.equalsIgnoreCase(mac)) return s;
		}
		return null;
	}

	public synchronized Switches start() throws IOException {
		socket = new DatagramSocket(lan);
		for (Switch s : switches) s.start();
		final DatagramSocket listening = socket;
		Switch.daemon("lan " + lan, new Runnable() {
			public void run() {
				byte[] buf = new byte[2048];
				while (!listening.isClosed()) {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					try {
						listening.receive(p);
					} catch (IOException e) {
						return;
					}
					deliver(buf, p);
				}
			}
		});
		return this;
	}

	private void deliver(byte[] d, DatagramPacket p) {
		int n = p.getLength();
		if (n >= 56 && d[0] == 1 && d[2] == 0x09 && Switch.marked(d, 12, Switch.LAN_MARK)) {
			for (Switch s : switches) s.answerFind(p.getSocketAddress());
		} else if (n == 2) { // UDPMuc: one byte of the provisioning block, as {index, value}
			for (Switch s : switches) s.hear(d[0] & 0xff, d[1] & 0xff);
		}
	}

	public synchronized void close() {
		if (socket != null) socket.close();
		socket = null;
		for (Switch s : switches) s.close();
	}

	/** Switches from "ADDRESS,MAC,NAME[,unprovisioned]" arguments, or the default two. */
	static Switches fromArgs(String[] args) throws IOException {
		Switches lan = new Switches();
		List<String> specs = new ArrayList<String>();
		for (String a : args) {
			if (a.contains(",")) specs.add(a);
		}
		if (specs.isEmpty()) {
			specs.add("127.0.0.2,02:00:00:00:00:01,Switch-1");
			specs.add("127.0.0.3,02:00:00:00:00:02,Switch-2");
		}
		for (String spec : specs) {
			String[] f = spec.split(",");
			boolean provisioned = !(f.length > 3 && "unprovisioned".equals(f[3]));
			lan.add(new Switch(f[1], f[2], f[0], provisioned, 0, "512"));
		}
		return lan;
	}

	public static void main(String[] args) throws Exception {
		Switches lan = fromArgs(args).start();
		for (Switch s : lan.all()) {
			System.out.println("switch " + s.name + " " + s.mac + " at " + s.address + ":" + Switch.PORT
					+ (s.isProvisioned() ? "" : " (unprovisioned)"));
		}
		System.out.println("LAN finds at " + lan.lan);
		Thread.currentThread().join();
	}
}
