package com.dalvevio.weswitch.tftp;

import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;

/**
 * TFTP server (RFC 1350, read requests in octet mode) for the files under rootDir, on UDP port
 * 9958, the port TDO.update_init announces to the device. Requests are served one at a time,
 * each from a new socket, in 512-byte blocks; a block is sent up to 5 times, 1 s apart, until
 * it is acknowledged. For each transfer the handler gets what=1 with the file size, what=2 with
 * the bytes sent so far after each acknowledged block, and what=3 when the last block is
 * acknowledged (sizes as decimal Strings in obj). It serves until close().
 */
public class TFtpServer extends Thread {
	private static final int PORT = 9958;
	private static final int TIMEOUT = 1000;
	private static final int TRIES = 5;

	private String rootDir;
	private Handler handler;
	private DatagramSocket socket;
	private volatile boolean running = true;

	public TFtpServer(String rootDir, Handler handler) {
		this.rootDir = rootDir;
		this.handler = handler;
		// bound here, so that a request sent right after start() is not lost
		try {
			socket = new DatagramSocket(PORT);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		byte[] buf = new byte[516];
		while (running && socket != null) {
			DatagramPacket request = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(request);
			} catch (IOException e) {
				break;
			}
			// RRQ: 00 01 | filename | 0 | mode | 0
			if (request.getLength() < 4 || buf[0] != 0 || buf[1] != 1) {
				continue;
			}
			String[] fields = new String(buf, 2, request.getLength() - 2).split("\0");
			if (fields.length >= 2) {
				serve(fields[0], fields[1], request.getSocketAddress());
			}
		}
	}

	public void close() {
		running = false;
		if (socket != null) {
			socket.close();
		}
	}

	private void serve(String name, String mode, SocketAddress peer) {
		DatagramSocket s = null;
		InputStream in = null;
		try {
			s = new DatagramSocket();
			s.setSoTimeout(TIMEOUT);
			File root = new File(rootDir).getCanonicalFile();
			File file = new File(root, name).getCanonicalFile();
			if (!"octet".equalsIgnoreCase(mode)) {
				error(s, peer, 0, "octet mode only");
				return;
			}
			if (!file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile()) {
				error(s, peer, 1, "File not found");
				return;
			}
			in = new FileInputStream(file);
			handler.obtainMessage(1, String.valueOf(file.length())).sendToTarget();
			byte[] data = new byte[516];
			long sent = 0;
			for (int block = 1; running; block++) {
				int n = 0;
				for (int r = 0; n < 512 && (r = in.read(data, 4 + n, 512 - n)) != -1; n += r) {
				}
				data[1] = 3;
				data[2] = (byte) (block >> 8);
				data[3] = (byte) block;
				if (!sendBlock(s, peer, data, 4 + n)) {
					return;
				}
				sent += n;
				handler.obtainMessage(2, String.valueOf(sent)).sendToTarget();
				if (n < 512) {
					handler.obtainMessage(3).sendToTarget();
					return;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (s != null) {
				s.close();
			}
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Sends one DATA packet until the peer acknowledges its block number; false if it never does. */
	private boolean sendBlock(DatagramSocket s, SocketAddress peer, byte[] data, int length) throws IOException {
		byte[] ack = new byte[516];
		for (int i = 0; i < TRIES && running; i++) {
			s.send(new DatagramPacket(data, length, peer));
			try {
				while (true) {
					DatagramPacket p = new DatagramPacket(ack, ack.length);
					s.receive(p);
					if (peer.equals(p.getSocketAddress()) && p.getLength() >= 4 && ack[0] == 0
							&& ack[1] == 4 && ack[2] == data[2] && ack[3] == data[3]) {
						return true;
					}
					if (peer.equals(p.getSocketAddress()) && p.getLength() >= 2 && ack[0] == 0 && ack[1] == 5) {
						return false;
					}
				}
			} catch (SocketTimeoutException e) {
				// resend
			}
		}
		return false;
	}

	private void error(DatagramSocket s, SocketAddress peer, int code, String message) throws IOException {
		byte[] m = message.getBytes();
		byte[] e = new byte[5 + m.length];
		e[1] = 5;
		e[3] = (byte) code;
		System.arraycopy(m, 0, e, 4, m.length);
		s.send(new DatagramPacket(e, e.length, peer));
	}
}
