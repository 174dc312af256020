/*
 * Runs under Robolectric one check on the generated phone MAC: that it is lowercase, that it is
 * not all zeros, and that it survives a round trip through TDO.getMacBytes.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.dalvevio.weswitch.network.TDO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	/** The phone MAC is lowercase like device MACs, and TDO.getMacBytes takes it. */
	@Test
	public void generatedMacIsLowercaseAndParses() {
		String mac = MacGenerateUtils.generateMac();
		assertEquals(mac.toLowerCase(), mac);
		assertNotEquals("00:00:00:00:00:00", mac);
		byte[] b = new TDO().getMacBytes(mac);
		// %02x prints a Byte's low eight bits (-1 gives ff), so this matches only if getMacBytes
		// returns the six octets in order.
		assertEquals(mac, String.format("%02x:%02x:%02x:%02x:%02x:%02x", b[0], b[1], b[2], b[3], b[4], b[5]));
	}
}
