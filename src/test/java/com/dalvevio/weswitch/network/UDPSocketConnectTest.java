package com.dalvevio.weswitch.network;

import static org.junit.Assert.assertEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UDPSocketConnectTest {

	@Test
	public void findGoesToTheLanAddressAndTheReplyReachesTheCallback() throws Exception {
		String lan = System.getProperty("weswitch.lan");
		DatagramSocket device = new DatagramSocket(new InetSocketAddress(lan.substring(0, lan.lastIndexOf(':')),
				Integer.parseInt(lan.substring(lan.lastIndexOf(':') + 1))));
		device.setSoTimeout(5000);
		final BlockingQueue<String> found = new LinkedBlockingQueue<String>();
		UDPSocketConnect udp = new UDPSocketConnect(RuntimeEnvironment.getApplication());
		try {
			// the code's own broadcast address; weswitch.lan sends it to the socket above
			udp.setSendAddress("255.255.255.255", 9957);
			udp.setUDPSocketCallback(new UDPSocketCallback() {
				public void udp_receive(String mac, String info, boolean newDevice, short type, String ver, String name) {
					found.add(mac);
				}
			});
			new Thread(udp).start();
			udp.send(new TDO().SetFindSwitch("10:20:30:40:50:60"));

			byte[] buf = new byte[1024];
			DatagramPacket find = new DatagramPacket(buf, buf.length);
			device.receive(find);
			assertEquals(56, find.getLength());
			assertEquals(0x09, buf[2]);

			byte[] reply = new byte[96];
			reply[0] = 1;
			reply[1] = 2;
			reply[2] = 9;
			System.arraycopy(new byte[] { 0x5c, 0x6c, 0x5c, 0x6c }, 0, reply, 12, 4);
			System.arraycopy(new TDO().getMacBytes("a0:b1:c2:d3:e4:f5"), 0, reply, 48, 6);
			System.arraycopy("1 WE01 1.05".getBytes("UTF-8"), 0, reply, 60, 11);
			device.send(new DatagramPacket(reply, reply.length, find.getSocketAddress()));
			assertEquals("a0:b1:c2:d3:e4:f5", found.poll(5, TimeUnit.SECONDS));
		} finally {
			udp.stop();
			device.close();
		}
	}
}
