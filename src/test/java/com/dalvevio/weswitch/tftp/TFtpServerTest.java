/*
 * Starts TFtpServer over a temporary folder, plays an RFC 1350 client by hand on a DatagramSocket,
 * and checks the bytes received and the message codes sent to the Handler. The Handler overrides
 * sendMessageAtTime, which Handler's send methods pass through, so codes are captured on the
 * server's thread without running the looper.
 */
package com.dalvevio.weswitch.tftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TFtpServerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fileIsReadWholeByATftpClient() throws Exception {
		// two full blocks, so the transfer ends with an empty third block
		byte[] content = new byte[1024];
		// Multiplying by 7 varies the bytes, so a misplaced or repeated block would change the
		// result.
		for (int i = 0; i < content.length; i++) {
			content[i] = (byte) (i * 7);
		}
		// The file name must match the name in the read request below.
		File root = tmp.newFolder();
		FileOutputStream out = new FileOutputStream(new File(root, "we01.bin"));
		out.write(content);
		out.close();
		final BlockingQueue<Integer> whats = new LinkedBlockingQueue<Integer>();
		TFtpServer server = new TFtpServer(root.getPath() + "/", new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				whats.add(msg.what);
				return true;
			}
		});
		server.start();
		DatagramSocket client = new DatagramSocket();
		try {
			client.setSoTimeout(5000);
			// RFC 1350 read: RRQ, then ack each DATA block from the server's transfer port
			byte[] rrq = "\0\1we01.bin\0octet\0".getBytes("ISO-8859-1");
			// 9958 is the server's listening port. Data then comes from a transfer port, which the
			// acks answer through getSocketAddress.
			client.send(new DatagramPacket(rrq, rrq.length, InetAddress.getByName("127.0.0.1"), 9958));
			ByteArrayOutputStream got = new ByteArrayOutputStream();
			// 516 is the 4-byte DATA header plus 512 bytes of payload.
			byte[] buf = new byte[516];
			int n;
			do {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				client.receive(p);
				assertEquals(3, buf[1]);
				n = p.getLength() - 4;
				got.write(buf, 4, n);
				// The ACK echoes the block number bytes.
				client.send(new DatagramPacket(new byte[] { 0, 4, buf[2], buf[3] }, 4, p.getSocketAddress()));
			} while (n == 512);
			assertArrayEquals(content, got.toByteArray());
			// The first code must be 1. Later codes are skipped until 3 arrives, or the wait fails
			// with null.
			assertEquals(Integer.valueOf(1), whats.poll(5, TimeUnit.SECONDS));
			Integer last;
			do {
				last = whats.poll(5, TimeUnit.SECONDS);
			} while (last != null && last != 3);
			assertEquals(Integer.valueOf(3), last);
		} finally {
			client.close();
			server.close();
		}
	}
}
