/*
 * Stands in for the LAN the app's switches sit on: the UDP address the app's finds (type 0x09) and
 * UDPMuc's provisioning datagrams reach here (the weswitch.lan property, "host:port", instead of
 * 255.255.255.255:9957 and the multicast group), and the switches on it (one Switch each, with
 * its own MAC, name and loopback address). Every provisioned switch answers a find from its own
 * address to the sender's address and port; unprovisioned ones read UDPMuc's datagrams back.
 * It must not bind UDP 9957: the app holds that port on all addresses.
 * Tests start it in-process; CloudServer's main starts it with two switches.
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
		String hostPort = System.getProperty("weswitch.lan", "127.0.0.1:9959");
		int colon = hostPort.lastIndexOf(':');
		lan = new InetSocketAddress(hostPort.substring(0, colon), Integer.parseInt(hostPort.substring(colon + 1)));
	}

	/** Adds a switch, started with the LAN. */
	public Switches add(Switch s) {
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
}
