package util;

import java.security.SecureRandom;

/**
 * Makes up a phone MAC when the device has none.
 */
public class MacGenerateUtils {

	/**
	 * A random MAC "xx:xx:xx:xx:xx:xx" in lowercase hex, like the MACs read from devices. The
	 * first byte is a locally administered unicast one (bit 1 set, bit 0 clear), so the result is
	 * never all zeros.
	 */
	public static String generateMac() {
		byte[] b = new byte[6];
		new SecureRandom().nextBytes(b);
		b[0] = (byte) ((b[0] & 0xfc) | 0x02);
		StringBuilder mac = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			if (i > 0) {
				mac.append(':');
			}
			mac.append(String.format(java.util.Locale.US, "%02x", b[i] & 0xff));
		}
		return mac.toString();
	}
}
