/*
 * Decodes binary frames received by the app and acts on them. getObjectByBytes checks that a
 * header of at least 94 bytes is present and that two fixed marker patterns match. It then
 * dispatches on the unsigned command byte at offset 42 to handlers that parse a body starting at
 * offset 96. The handlers turn parameter lists into columns of the local SQLite "phone" table and
 * push server, gateway, session, heartbeat and timing settings into the shared CrashApplication.
 * They also send acknowledgements or follow-up commands through it and show notice or update
 * dialogs on their own Looper threads. Most reads of counted or length-prefixed data are guarded
 * by hasBytes, and multi-byte numbers go through TDO conversion helpers.
 */
package util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.text.format.Time;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvevio.weswitch.R;
import com.dalvevio.weswitch.network.GetLocalMac;
import com.dalvevio.weswitch.network.Phone;
import com.dalvevio.weswitch.network.SceneHelper;
import com.dalvevio.weswitch.network.TDO;
import com.dalvevio.weswitch.network.WIFIAdmin;
import com.dalvevio.weswitch.service.DownAPKService;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * One instance is bound to one Activity. Its instance fields carry state between messages, such as
 * the last decoded version fields and the update-dialog timestamp, while the static fields are
 * shared by every instance.
 */
public class BufferNew {
	/**
	 * Context for shared preferences, the database helper, Phone.selectAll and the dialogs, and
	 * the source of the application object.
	 */
	private Activity activity;
	private static boolean interceptFlag = false;
	private int downLoadFileSize;
	private int fileSize;
	private static ProgressBar pb;
	private static TextView tv;
	/**
	 * Static, so the address from the latest version message is visible to every instance; each
	 * version message resets it to an empty string before parsing.
	 */
	private static String appDownloadAddress;// 后台升级包地址
	/**
	 * Two-digit hex text of header byte 40, overwritten by every frame that passes the length
	 * check.
	 */
	private String version;
	/**
	 * Shared application state used by all handlers: session id, heartbeat and login commands,
	 * server and gateway addresses, delay, timeout and the command sender.
	 */
	private CrashApplication application;
	private static Dialog downloadDialog;
	/**
	 * Recreated and initialised in each handler before the MAC lookup; any exception from
	 * construction or Init is swallowed.
	 */
	private WIFIAdmin wifiAdmin;

	/**
	 * The activity's Application must be a CrashApplication, or the cast here throws
	 * ClassCastException.
	 */
	public BufferNew(Activity activity) {
		super();
		this.activity = activity;
		application = (CrashApplication) activity.getApplication();
	}

	/**
	 * Entry point for one received frame. A null frame or one shorter than 94 bytes is dropped
	 * silently, because header fields are read up to index 93. When both marker checks pass, the
	 * command byte picks a handler. Unlisted commands and frames that fail either check produce no
	 * action and no reply.
	 */
	public void getObjectByBytes(byte[] b) {
		if (!hasBytes(b, 0, 94)) {
			return;
		}

		// The header fields below are read at fixed offsets: protocol version at 3, source MAC at
		// 4–9, destination MAC at 12–17, total length at 36–39, version at 40, package type at 41,
		// command at 42, data length at 44–45, device type at 46–47 and a second MAC at 88–93.
		// Apart from the stored version, only the two marker checks and the command byte affect
		// what happens next.
		TDO builder = new TDO();
		// 远程错误码
		String remoteErrorCode = remoteErrorCode(b);
		// 响应协议版本号
		String protocolVersionNumber = concat(Integer.toHexString(b[3] & 0xff));
		// 发起信息的原MAC地址
		String sourceAddress = remoteSourceAddress(b);
		// 接收信息的原MAC地址
		String destinationAddress = remoteDestinationAddress(b);
		// 远程校验码
		Boolean remoteCheckCode = checkCode(b);
		// 整条信息所有数据的长度
		int messageLength = remoteAllMessageLength(b);
		// 版本号
		version = concat(Integer.toHexString(b[40] & 0xff));
		// 本地包类型
		String packageType = localPackageType(b);
		// 命令字类型
		String commandWord = localCommandWord(b);
		// 信息数据的长度
		int messageDataLength = localMessageLength(b);
		// 设备类型
		String deviceType = localDeviceType(b);
		// 本地校验码
		Boolean localCheckCode = localCheckCode(b);
		// 接收信息的原MAC地址
		String localDestinationAddress = localMacAddress(b);

		// The remote marker occupies bytes 20–27 and the local one bytes 52–55; a single wrong
		// byte in either rejects the whole frame.
		if (remoteCheckCode && localCheckCode) {

			// Masking with 0xff reads the command as unsigned, so byte 0x57 gives 87 and a byte
			// above 0x7f gives 128–255 instead of a negative value.
			switch (b[42] & 0xff) {

			case 0x57:// 红色手机详情信息
				// 读取手机配置信息
				redPhone(b);
				break;

			case 0x58:
				// 写入手机配置信息
				writrPhone(b);
				break;
			case 0x52://配置信息
				//内部配置信息下发(测试) 
				phoneLogin(b);
				break;
			case 0x5b://公告消息通知
				// 信息下发
				issued(b);
				break;
			// 0x55 and 0x56 share one handler; inside it only 0x55 is acknowledged.
			case 0x55:
			case 0x56:// 应用版本信息
				mobileVersionInformation(b);
				break;

			}
		}
	}

	/**
	 * 获取 远程错误码
	 * 
	 * @param b
	 * @return
	 */
	private static String remoteErrorCode(byte[] b) {
		// Codes 0–4 all yield an empty string and any other value yields null, so the result only
		// separates known codes from unknown ones.
		if (b[2] == 0x00) {
			return "";
		} else if (b[2] == 0x01) {
			return "";
		} else if (b[2] == 0x02) {
			return "";
		} else if (b[2] == 0x03) {
			return "";
		} else if (b[2] == 0x04) {
			return "";
		}
		return null;
	}

	/**
	 * 获取发起信息的原MAC地址
	 * 
	 * @param b
	 * @return
	 */
	private static String remoteSourceAddress(byte[] b) {
		// Each byte is masked to 0–255 before hex conversion so negative bytes do not sign-extend:
		// byte -1 becomes "ff", not "ffffffff". concat then pads single digits, so 0x0a becomes
		// "0a". Bytes 0a 1b 2c 3d 4e 5f give "0a:1b:2c:3d:4e:5f".
		String conB0 = concat(Integer.toHexString(b[4] & 0xff));
		String conB1 = concat(Integer.toHexString(b[5] & 0xff));
		String conB2 = concat(Integer.toHexString(b[6] & 0xff));
		String conB3 = concat(Integer.toHexString(b[7] & 0xff));
		String conB4 = concat(Integer.toHexString(b[8] & 0xff));
		String conB5 = concat(Integer.toHexString(b[9] & 0xff));

		if (conB0.length() == 1) {
			conB0 = "0" + conB0;
		}

		return conB0 + ":" + conB1 + ":" + conB2 + ":" + conB3 + ":" + conB4
				+ ":" + conB5;
	}

	/**
	 * 获取接收信息的原MAC地址
	 * 
	 * @param b
	 * @return
	 */
	private static String remoteDestinationAddress(byte[] b) {
		// Same formatting as the source address, read from bytes 12–17.
		String conB0 = concat(Integer.toHexString(b[12] & 0xff));
		String conB1 = concat(Integer.toHexString(b[13] & 0xff));
		String conB2 = concat(Integer.toHexString(b[14] & 0xff));
		String conB3 = concat(Integer.toHexString(b[15] & 0xff));
		String conB4 = concat(Integer.toHexString(b[16] & 0xff));
		String conB5 = concat(Integer.toHexString(b[17] & 0xff));

		if (conB0.length() == 1) {
			conB0 = "0" + conB0;
		}

		return conB0 + ":" + conB1 + ":" + conB2 + ":" + conB3 + ":" + conB4
				+ ":" + conB5;
	}

	/**
	 * 获取远程校验码
	 * 
	 * @param b
	 * @return
	 */
	private static boolean checkCode(byte[] b) {
		// True only when all eight bytes at 20–27 match the fixed pattern.
		if ((b[20] == 0x6c) && (b[21] == 0x5c) && (b[22] == 0x5c)
				&& (b[23] == 0x6c) && (b[24] == 0x5c) && (b[25] == 0x6c)
				&& (b[26] == 0x5c) && (b[27] == 0x6c)) {
			return true;
		}
		return false;
	}

	/**
	 * 获取整条信息所有数据的长度
	 * 
	 * @param b
	 * @return
	 */
	private static int remoteAllMessageLength(byte[] b) {
		TDO builder = new TDO();
		// Copies bytes 36–39 in order and lets TDO.little_bytesToInt combine them; the caller must
		// already know the array reaches index 39.
		byte[] remoteLength = new byte[4];
		for (int i = 0; i < 4; i++) {
			remoteLength[i] = b[i + 36];
		}
		return builder.little_bytesToInt(remoteLength);
	}

	/**
	 * 获取本地包类型
	 * 
	 * @param b
	 * @return
	 */
	private static String localPackageType(byte[] b) {
		// Byte 41 values 1, 2 and 3 map to fixed labels; any other value returns null.
		if (b[41] == 0x01) {
			return "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
		} else if (b[41] == 0x02) {
			return "";
		} else if (b[41] == 0x03) {
			return "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";

		}
		return null;

	}

	/**
	 * 获取命令字类型
	 * 
	 * @param b
	 * @return
	 */
	private static String localCommandWord(byte[] b) {
		// Commands 1–18 index the table at commandWord − 1, so command 17 reads entry 16. The
		// table has exactly 18 entries, so the index stays in bounds.
		int commandWord = b[42] & 0xff;
		String[] c1 = new String[] { "",
				"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "",
				"\ufffd\ufffd\ufffd\ufffd", "", };
		String c = null;
		if ((commandWord > 0 && commandWord < 19)) {
			for (int i = 0; i < c1.length; i++) {
				c = c1[commandWord - 1];
			}

		} else if ((commandWord > 81 && commandWord < 89)
				|| (commandWord == 0x5b)) {
			// Codes 82–88 (0x52–0x58) and 0x5b reach this chain. 0, 19–81, 0x59, 0x5a and anything
			// above 0x5b fall outside both ranges and return null.
			if (commandWord == 82) {
				c = "";
			} else if (commandWord == 83) {
				c = "";
			} else if (commandWord == 84) {
				c = "";
			} else if (commandWord == 85) {
				c = "";
			} else if (commandWord == 86) {
				c = "";
			} else if (commandWord == 0x57) {
				c = "";
			} else if (commandWord == 0x58) {
				c = "";
			} else if (commandWord == 0x5b) {
				c = "";
			}
		}
		return c;
	}

	/**
	 * 获取信息数据长度
	 * 
	 * @param b
	 * @return
	 */
	private static int localMessageLength(byte[] b) {
		// Bytes 44–45 form the data length.
		TDO builder = new TDO();
		byte[] localLength = new byte[2];
		for (int i = 0; i < 2; i++) {
			localLength[i] = b[i + 44];
		}
		return builder.little_bytesToInt(localLength);
	}

	/**
	 * 获取设备类型
	 * 
	 * @param b
	 * @return
	 */
	private static String localDeviceType(byte[] b) {
		// Bytes 46–47 form the device type code; codes 0–6 have entries in the chain below, and
		// any other code returns an empty string.
		TDO builder = new TDO();
		byte[] temp = new byte[2];
		for (int w = 0; w < 2; w++) {// 设备类型
			temp[w] = b[w + 46];
		}
		int deviceType = builder.little_bytesToInt(temp);
		if (deviceType == 0) {
			return "\ufffd\ufffd\ufffd\ufffd";
		} else if (deviceType == 1) {
			return "\ufffd\ufffd\ufffd\ufffd";
		} else if (deviceType == 2) {
			return "";
		} else if (deviceType == 3) {
			return "";
		} else if (deviceType == 4) {
			return "";
		} else if (deviceType == 5) {
			return "";
		} else if (deviceType == 6) {
			return "";
		} else if (deviceType == 6) {
			return "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
		}
		return "";
	}

	/**
	 * 获取本地校验码
	 * 
	 * @param b
	 * @return
	 */
	private static boolean localCheckCode(byte[] b) {
		// Bytes 52–55 must match a fixed 4-byte pattern.
		if ((b[52] == 0x5c) && (b[53] == 0x6c) && (b[54] == 0x5c)
				&& (b[55] == 0x6c)) {
			return true;
		}
		return false;
	}

	/**
	 * 获取接收信息MAC地址
	 * 
	 * @param b
	 * @return
	 */
	private static String localMacAddress(byte[] b) {
		// Bytes 88–93 are the last bytes the 94-byte check in getObjectByBytes guarantees.
		String conB0 = concat(Integer.toHexString(b[88] & 0xff));
		String conB1 = concat(Integer.toHexString(b[89] & 0xff));
		String conB2 = concat(Integer.toHexString(b[90] & 0xff));
		String conB3 = concat(Integer.toHexString(b[91] & 0xff));
		String conB4 = concat(Integer.toHexString(b[92] & 0xff));
		String conB5 = concat(Integer.toHexString(b[93] & 0xff));

		if (conB0.length() == 1) {
			conB0 = "0" + conB0;
		}

		return conB0 + ":" + conB1 + ":" + conB2 + ":" + conB3 + ":" + conB4
				+ ":" + conB5;
	}

	/**
	 * 系统升级通知
	 */
	private void phoneUpgradeNotification(byte[] b) {

	}

	/**
	 * 获取主指令@登陆
	 * 
	 * @param b
	 * @return
	 */
	private void phoneLogin(byte[] b) {
		// Handles 0x52. From offset 96 the body holds an 8-byte session header, an 8-byte package
		// number, an 8-byte device key and a 2-byte parameter count N at 120. Then come N 2-byte
		// ids at 122, N 2-byte lengths at 122 + 2N, and the values packed back to back from 122 +
		// 4N. The id→value map either seeds a new "phone" row or updates the stored one. The
		// method then refreshes application settings, sends a heartbeat and sends a follow-up
		// command.
		TDO builder = new TDO();
		byte[] login_msgHeaderByte = new byte[8];// 消息头
		byte[] login_packageNumberByte = new byte[8];// 包序号
		byte[] login_devicekeyByte = new byte[8];// 设备消息码
		byte[] tofetchLengthByte = new byte[2];// 待取参数的个数
		// 26 bytes cover offsets 96–121: the three 8-byte fields plus the count.
		if (!hasBytes(b, 96, 26)) {
			return;
		}

		for (int w = 0; w < 8; w++) {
			login_msgHeaderByte[w] = b[w + 96];
		}
		for (int w = 0; w < 8; w++) {
			login_packageNumberByte[w] = b[w + 104];
		}
		for (int w = 0; w < 8; w++) {
			login_devicekeyByte[w] = b[w + 112];
		}
		for (int w = 0; w < 2; w++) {
			tofetchLengthByte[w] = b[w + 120];
		}
		// The header becomes the session id, and the package number becomes the uid column.
		Long login_msgHeader = builder.byteToLong(login_msgHeaderByte);
		Long login_packageNumber = builder.byteToLong(login_packageNumberByte);
		@SuppressWarnings("unused")
		Long login_devicekey = builder.byteToLong(login_devicekeyByte);
		ArrayList<Integer> tofetchLength = new ArrayList<Integer>();
		ArrayList<Integer> OptionalParameterslength = new ArrayList<Integer>();
		ArrayList<String> optionalParameters = new ArrayList<String>();

		int numberOffetch = builder.little_bytesToInt(tofetchLengthByte);
		// Once the count is known, 4N bytes must follow it for the id and length tables. A count
		// of 0 needs nothing more and leaves the map empty.
		if (!hasBytes(b, 122, numberOffetch * 4)) {
			return;
		}

		// btl ends as the index of the last id equal to 260. It defaults to 0, so the decoding
		// below also checks that 260 is present.
		int btl = 0;
		if (numberOffetch != 0) {
			for (int j = 0; j < numberOffetch; j++) {
				byte[] temp = new byte[2];
				for (int w = 0; w < 2; w++) {// 获取msgHeader信息

					temp[w] = b[w + 122 + j * 2];
				}
				int paramId = builder.little_bytesToInt(temp);
				if ("260".equals(Integer.toString(paramId))) {
					btl = j;
				}
				tofetchLength.add(paramId);
			}

			// Lengths sit after all N ids, at 122 + 2N + 2j.
			for (int j = 0; j < numberOffetch; j++) {
				byte[] temp = new byte[2];

				for (int w = 0; w < 2; w++) {// 获取msgHeader信息
					temp[w] = b[w + 122 + numberOffetch * 2 + j * 2];
				}
				int paramLength = builder.little_bytesToInt(temp);
				OptionalParameterslength.add(paramLength);
			}

			// dlp is the total length of the values already read, so value j starts at 122 + 4N +
			// dlp. With N = 2 and lengths 4 and 8, value 0 is bytes 130–133 and value 1 is bytes
			// 134–141.
			int dlp = 0;
			for (int j = 0; j < numberOffetch; j++) {
				int l = OptionalParameterslength.get(j);
				// Each value is bounds-checked before copying; one value running past the array
				// ends the handler with nothing stored or sent.
				if (!hasBytes(b, 122 + numberOffetch * 4 + dlp, l)) {
					return;
				}
				byte[] temp = new byte[OptionalParameterslength.get(j)];
				for (int w = 0; w < OptionalParameterslength.get(j); w++) {// 获取msgHeader信息
					// dlp is 0 when j is 0, so both branches read from the same start for the
					// first value.
					if (j == 0) {
						temp[w] = b[w + 122 + numberOffetch * 2 + numberOffetch
								* 2];
					} else if (j > 0) {
						temp[w] = b[w + 122 + numberOffetch * 2 + numberOffetch
								* 2 + dlp];
					}
				}
				dlp += l;
				String optionalParametersStr = null;
				try {
					// The value of id 260, and any other value longer than 7 bytes, is decoded as
					// UTF-8 and cut at the first NUL character. Values of 7 bytes or fewer become
					// the decimal text of TDO.little_bytesToInt.
					if (tofetchLength.contains(260) && j == btl) {
						optionalParametersStr = new String(temp, "utf-8");
						String nul = new String(new byte[] { 0 }, "utf-8");
						String[] Segmentation = optionalParametersStr
								.split(nul);
						if (Segmentation.length > 0) {
							optionalParametersStr = Segmentation[0];
						}
					} else if (temp.length > 7) {
						optionalParametersStr = new String(temp, "utf-8");
						String nul = new String(new byte[] { 0 }, "utf-8");
						String[] Segmentation = optionalParametersStr
								.split(nul);
						if (Segmentation.length > 0) {
							optionalParametersStr = Segmentation[0];
						}
					} else {
						optionalParametersStr = Integer
								.toString(builder.little_bytesToInt(temp));
					}
				} catch (UnsupportedEncodingException e) {
				}

				optionalParameters.add(optionalParametersStr);
			}
		}
		// Maps parameter id to its decoded text; a repeated id keeps its last value.
		HashMap<Integer, String> phoneConfigurationinformation = new HashMap<Integer, String>();
		if (tofetchLength.size() > 0) {
			for (int i = 0; i < tofetchLength.size(); i++) {
				phoneConfigurationinformation.put(tofetchLength.get(i),
						optionalParameters.get(i));

			}
		}

		try {
			wifiAdmin = new WIFIAdmin(application);
			wifiAdmin.Init();
		} catch (Exception e2) {
		}
		// The MAC comes from the "mac" preference in "loginSp"; an empty value or the default "1"
		// falls back to GetLocalMac.getLocalMacAddressFromIp.
		String phonemac = activity.getSharedPreferences("loginSp",
				Activity.MODE_PRIVATE).getString("mac", "1");
		if ("".equals(phonemac) || phonemac == null || "1".equals(phonemac)) {
			phonemac = GetLocalMac.getLocalMacAddressFromIp(activity);
		}

		// Only the first stored Phone row is used. With no rows, a fresh Phone is used and the
		// insert branch runs.
		ArrayList<Phone> phones = Phone.selectAll(activity);
		Phone phone = new Phone();
		if (phones.size() > 0) {
			phone = phones.get(0);
		}
		SceneHelper sh = new SceneHelper(activity);
		SQLiteDatabase db = sh.getWritableDatabase();
		ContentValues values = new ContentValues();
		// With no stored row, every present parameter goes into a new row. Otherwise only columns
		// that differ from the stored Phone are updated. Service, gateway and standby gateway
		// addresses are then pushed to the application in three cases: ip and port both present
		// and either differs, only the ip differs (stored port kept), or only the port differs
		// (stored ip kept).
		if (phones.size() <= 0) {
			// Session id and heartbeat command are set from the login header and MAC bytes before
			// the row is written, and set again after it.
			if (login_msgHeader != null) {
				application.setSessionId((long) login_msgHeader);
				application.setHeartCMD(builder.getHeart_CMD_2_0(
						login_msgHeader, getMacByte(phonemac))
				);
			}

			values.put("uid", login_packageNumber);

			if (phoneConfigurationinformation.containsKey(0x201)) {
				values.put("gatewaySevice_ip", phoneConfigurationinformation
						.get(0x201));
			}

			if (phoneConfigurationinformation.containsKey(0x202)) {
				// Integer.parseInt throws NumberFormatException when the value is null or was
				// decoded as text, which happens when it is longer than 7 bytes.
				values.put("gatewaySevice_port", Integer
						.parseInt(phoneConfigurationinformation.get(0x202)));
			}

			if (phoneConfigurationinformation.containsKey(0x203)) {
				values
						.put("gatewaySevice_communicationType", Integer
								.parseInt(phoneConfigurationinformation
										.get(0x203)));
			}

			if (phoneConfigurationinformation.containsKey(0x301)) {
				values.put("standbyGatewaySevice_ip",
						phoneConfigurationinformation.get(0x301));
			}

			if (phoneConfigurationinformation.containsKey(0x302)) {
				values
						.put("standbyGatewaySevice_port", Integer
								.parseInt(phoneConfigurationinformation
										.get(0x302)));
			}

			if (phoneConfigurationinformation.containsKey(0x303)) {
				values
						.put("standbyGatewaySevice_communicationType", Integer
								.parseInt(phoneConfigurationinformation
										.get(0x303)));
			}

			boolean seviceIpState = false;
			if (phoneConfigurationinformation.containsKey(0x401)) {
				if (phone != null && phone.getSevice() != null
						&& phone.getSevice().getIp() != null
						&& !phone.getSevice().getIp().equals(
								getIpString(intToByte(Integer
										.parseInt(phoneConfigurationinformation
												.get(0x401)), 4)))) {
					seviceIpState = true;

				}
				values.put("sevice_ip", getIpString(intToByte(Integer
						.parseInt(phoneConfigurationinformation.get(0x401)), 4)));
			} else {
				seviceIpState = true;

			}

			// seviceIpPort follows the same rule for 0x402; a stored port of 0 counts as no stored
			// port and leaves the flag false.
			boolean seviceIpPort = false;
			if (phoneConfigurationinformation.containsKey(0x402)) {
				if (phone != null && phone.getSevice() != null
						&& phone.getSevice().getPort() != 0) {

					if (phone.getSevice().getPort() != Integer
							.parseInt(phoneConfigurationinformation.get(0x402))) {
						seviceIpPort = true;
					}

				}

				values.put("sevice_port", Integer
						.parseInt(phoneConfigurationinformation.get(0x402)));
			} else {
				seviceIpPort = true;

			}

			if (phoneConfigurationinformation.containsKey(0x403)) {
				values
						.put("sevice_communicationType", Integer
								.parseInt(phoneConfigurationinformation
										.get(0x403)));
			}

			if (phoneConfigurationinformation.containsKey(0x404)) {
				values.put("heartRound", phoneConfigurationinformation
						.get(0x404));
				// 0x404 is also applied at once as the application delay, parsed as a double.
				application.setDelay(Double
						.parseDouble(phoneConfigurationinformation.get(0x404)));
			}

			if (phoneConfigurationinformation.containsKey(0x405)) {
				values.put("timeout", phoneConfigurationinformation
						.get(0x405));
				// 0x405 is parsed as a long for the application timeout, so a fractional value
				// throws NumberFormatException.
				application
						.setTimeout(Long
								.parseLong(phoneConfigurationinformation
										.get(0x405)));
			}

			// The row is inserted and the database closed before any application address is
			// changed.
			db.insert("phone", null, values);
			db.close();

			// Built with session 0 and the Phone object from before the insert, which in this
			// branch is a fresh Phone rather than the row just written.
			application
					.setLoginCMD(new TDO().getLogin_CMD2_0(0L,
							activity, phone, 0));
			if (login_msgHeader != null) {
				application.setSessionId((long) login_msgHeader);
				application.setHeartCMD(builder.getHeart_CMD_2_0(
						login_msgHeader, getMacByte(phonemac))
				);
			}
			// The service address is pushed only when both 0x401 and 0x402 are present and at
			// least one of the two flags stayed false.
			if ((seviceIpState == false || seviceIpPort == false)
					&& phoneConfigurationinformation.get(0x401) != null
					&& phoneConfigurationinformation.get(0x402) != null) {
				application.setSeviceIpAndPort(
						getIpString(intToByte(Integer
								.parseInt(phoneConfigurationinformation
										.get(0x401)), 4)), Integer
								.parseInt(phoneConfigurationinformation
										.get(0x402)));
			}

			// Gateway and standby gateway are pushed only when ip and port are both present and
			// the port parses to a non-zero value.
			if (phoneConfigurationinformation.get(0x201) != null
					&& phoneConfigurationinformation.get(0x202) != null
					&& Integer
							.parseInt(phoneConfigurationinformation.get(0x202)) != 0) {
				application.setGatewayIpAndPort(phoneConfigurationinformation
						.get(0x201), Integer
						.parseInt(phoneConfigurationinformation.get(0x202)));
			}

			if (phoneConfigurationinformation.get(0x301) != null
					&& phoneConfigurationinformation.get(0x302) != null
					&& Integer
							.parseInt(phoneConfigurationinformation.get(0x302)) != 0) {
				application.setStandbyGatewayIpAndPort(
						phoneConfigurationinformation.get(0x301), Integer
								.parseInt(phoneConfigurationinformation
										.get(0x302)));
			}
		} else {
			// 服务器地址是否改变
			if (phoneConfigurationinformation.get(0x401) != null
					&& phoneConfigurationinformation.get(0x402) != null
					&& (!phone.getSevice().getIp().equals(
							phoneConfigurationinformation.get(0x401))
							|| !Integer
									.toString(phone.getSevice().getPort())
									.equals(
											phoneConfigurationinformation.get(0x402)))) {
				// The service ip from 0x401 is converted to dotted form before it is pushed;
				// gateway ips below are passed on as received.
				application.setSeviceIpAndPort(getIpString(intToByte(Integer
						.parseInt(phoneConfigurationinformation.get(0x401)), 4)), Integer
						.parseInt(phoneConfigurationinformation.get(0x402)));
			} else if (phoneConfigurationinformation.get(0x401) != null
					&& !phone.getSevice().getIp().equals(
							phoneConfigurationinformation.get(0x401))) {
				application.setSeviceIpAndPort(getIpString(intToByte(Integer
						.parseInt(phoneConfigurationinformation.get(0x401)), 4)), phone
						.getSevice().getPort());
			} else if (phoneConfigurationinformation.get(0x402) != null
					&& !Integer.toString(phone.getSevice().getPort()).equals(
							phoneConfigurationinformation.get(0x402))) {
				application.setSeviceIpAndPort(phone.getSevice().getIp(), Integer
						.parseInt(phoneConfigurationinformation.get(0x402)));
			}

			// 网关地址是否改变
			if (phoneConfigurationinformation.get(0x201) != null
					&& phoneConfigurationinformation.get(0x202) != null
					&& (!phone.getGatewaySevice().getIp().equals(
							phoneConfigurationinformation.get(0x201))
							|| !Integer
									.toString(
											phone.getGatewaySevice().getPort())
									.equals(
											phoneConfigurationinformation.get(0x202)))) {
				application.setGatewayIpAndPort(phoneConfigurationinformation
						.get(0x201), Integer
						.parseInt(phoneConfigurationinformation.get(0x202)));
			} else if (phoneConfigurationinformation.get(0x201) != null
					&& !phone.getGatewaySevice().getIp().equals(
							phoneConfigurationinformation.get(0x201))) {
				application.setGatewayIpAndPort(phoneConfigurationinformation
						.get(0x201), phone.getGatewaySevice().getPort());
			} else if (phoneConfigurationinformation.get(0x202) != null
					&& !Integer.toString(phone.getGatewaySevice().getPort())
							.equals(phoneConfigurationinformation.get(0x202))) {
				application.setGatewayIpAndPort(phone.getGatewaySevice()
						.getIp(), Integer
						.parseInt(phoneConfigurationinformation.get(0x202)));
			}

			// 备用网关地址是否改变
			if (phoneConfigurationinformation.get(0x301) != null
					&& phoneConfigurationinformation.get(0x302) != null
					&& (!phone.getStandbyGatewaySevice().getIp().equals(
							phoneConfigurationinformation.get(0x301))
							|| !Integer
									.toString(
											phone
													.getStandbyGatewaySevice()
													.getPort())
									.equals(
											phoneConfigurationinformation.get(0x302)))) {
				application.setStandbyGatewayIpAndPort(
						phoneConfigurationinformation.get(0x301), Integer
								.parseInt(phoneConfigurationinformation
										.get(0x302)));
			} else if (phoneConfigurationinformation.get(0x301) != null
					&& !phone.getStandbyGatewaySevice().getIp().equals(
							phoneConfigurationinformation.get(0x301))) {
				application.setStandbyGatewayIpAndPort(
						phoneConfigurationinformation.get(0x301), phone
								.getStandbyGatewaySevice().getPort());
			} else if (phoneConfigurationinformation.get(0x302) != null
					&& !Integer.toString(
							phone.getStandbyGatewaySevice().getPort()).equals(
							phoneConfigurationinformation.get(0x302))) {
				application.setStandbyGatewayIpAndPort(phone
						.getStandbyGatewaySevice().getIp(), Integer
						.parseInt(phoneConfigurationinformation.get(0x302)));
			}

			if (login_msgHeader != null
					&& !Long.toString(application.getSessionId()).equals(
							login_msgHeader)) {
				application.setSessionId((long) login_msgHeader);
				application.setHeartCMD(builder.getHeart_CMD_2_0(
						login_msgHeader, getMacByte(phonemac))
				);
			}

			// uid is always put, so values is never empty here and the update below always runs.
			values.put("uid", login_packageNumber);

			if (phoneConfigurationinformation.get(0x201) != null
					&& !phone.getGatewaySevice().getIp().equals(
					phoneConfigurationinformation.get(0x201))) {
				values.put("gatewaySevice_ip", phoneConfigurationinformation
						.get(0x201));
			}

			if (phoneConfigurationinformation.get(0x202) != null
					&& !Integer.toString(phone.getGatewaySevice().getPort()).equals(
					phoneConfigurationinformation.get(0x202))) {
				values.put("gatewaySevice_port", Integer
						.parseInt(phoneConfigurationinformation.get(0x202)));
			}

			if (phoneConfigurationinformation.get(0x203) != null
					&& !Integer.toString(phone.getGatewaySevice().getCommunicationType())
					.equals(phoneConfigurationinformation.get(0x203))) {
				values
						.put("gatewaySevice_communicationType", Integer
								.parseInt(phoneConfigurationinformation
										.get(0x203)));
			}

			if (phoneConfigurationinformation.get(0x301) != null
					&& !phone.getStandbyGatewaySevice().getIp().equals(
					phoneConfigurationinformation.get(0x301))) {
				values.put("standbyGatewaySevice_ip",
						phoneConfigurationinformation.get(0x301));
			}

			if (phoneConfigurationinformation.get(0x302) != null
					&& !Integer.toString(phone.getStandbyGatewaySevice().getPort())
					.equals(phoneConfigurationinformation.get(0x302))) {
				values
						.put("standbyGatewaySevice_port", Integer
								.parseInt(phoneConfigurationinformation
										.get(0x302)));
			}

			if (phoneConfigurationinformation.get(0x303) != null
					&& !Integer.toString(
					phone.getStandbyGatewaySevice().getCommunicationType())
					.equals(phoneConfigurationinformation.get(0x303))) {
				values
						.put("standbyGatewaySevice_communicationType", Integer
								.parseInt(phoneConfigurationinformation
										.get(0x303)));
			}

			// Here the stored service ip is compared with the dotted form of 0x401.
			if (phoneConfigurationinformation.get(0x401) != null
					&& !phone.getSevice().getIp().equals(
					getIpString(intToByte(Integer
							.parseInt(phoneConfigurationinformation
									.get(0x401)), 4)))) {
				values
						.put("sevice_ip", getIpString(intToByte(Integer
								.parseInt(phoneConfigurationinformation
										.get(0x401)), 4)));
			}

			if (phoneConfigurationinformation.get(0x402) != null
					&& !Integer.toString(phone.getSevice().getPort()).equals(
					phoneConfigurationinformation.get(0x402))) {
				// In this branch the service port and communication type are stored as the
				// received text rather than as parsed integers.
				values.put("sevice_port", phoneConfigurationinformation
						.get(0x402));
			}

			if (phoneConfigurationinformation.get(0x403) != null
					&& !Integer.toString(phone.getSevice().getCommunicationType())
					.equals(phoneConfigurationinformation.get(0x403))) {
				values.put("sevice_communicationType",
						phoneConfigurationinformation.get(0x403));
			}

			// Double.toString renders a stored 30 as "30.0", so a received "30" never equals it
			// and the value is written again.
			if (phoneConfigurationinformation.get(0x404) != null
					&& !Double.toString(phone.getHeartRound()).equals(
					phoneConfigurationinformation.get(0x404))) {
				values.put("heartRound", phoneConfigurationinformation
						.get(0x404));
			}

			if (phoneConfigurationinformation.get(0x405) != null
					&& !Double.toString(phone.getTimeout()).equals(
					phoneConfigurationinformation.get(0x405))) {
				values.put("timeout", phoneConfigurationinformation
						.get(0x405));
			}

			if (values.size() > 0) {
				// The where clause "1=1" matches every row, so all stored rows receive the same
				// values.
				db.update("phone", values, "1=1", null);
			}
			db.close();
		}
		// A heartbeat goes out first, then the command from getService_App_Version_CDM_2_0, built
		// from the login header, the Phone and the MAC bytes.
		application.sendHeart();
		try {
			Log.e("", "");
			System.out.println("" + Arrays.toString(getMacByte(phonemac)));
			// If building this command throws an encoding or missing-resource exception, the stack
			// trace is printed and nothing is sent.
			application.sendCMD(builder.getService_App_Version_CDM_2_0(
					login_msgHeader, activity, phone, getMacByte(phonemac)));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取手机配置信息
	 */
	private void redPhone(byte[] b) {
		// Handles 0x57. It reads the 2-byte count at 96 and answers with the command from
		// get0x57_CMD2_0, built from the current session id, that count, the MAC bytes and the
		// first stored Phone. The parameter ids themselves are not parsed here.
		TDO builder = new TDO();
		if (!hasBytes(b, 96, 2)) {
			return;
		}
		// Copies everything from offset 96 on; the hasBytes check guarantees the copy holds at
		// least the two count bytes.
		byte[] body = new byte[b.length - 96];
		byte[] tofetchLengthByte = new byte[2];// 待取参数的个数
		System.arraycopy(b, 96, body, 0, b.length - 96);
		for (int i = 0; i < 2; i++) {
			tofetchLengthByte[i] = body[i];
		}
		int numberOffetch = builder.little_bytesToInt(tofetchLengthByte);
		Phone phone = new Phone();
		ArrayList<Phone> phones = Phone.selectAll(activity);
		if (phones.size() > 0) {
			phone = phones.get(0);
		}
		try {
			wifiAdmin = new WIFIAdmin(application);
			wifiAdmin.Init();
		} catch (Exception e2) {
		}
		String phonemac = activity.getSharedPreferences("loginSp",
				Activity.MODE_PRIVATE).getString("mac", "1");
		if ("".equals(phonemac) || phonemac == null || "1".equals(phonemac)) {
			phonemac = GetLocalMac.getLocalMacAddressFromIp(activity);
		}
		application.sendCMD(builder.get0x57_CMD2_0(
				application.getSessionId(), numberOffetch,
				getMacByte(phonemac), activity, phone));
	}

	/**
	 * 红色手机详情信息
	 */
	private static HashMap<String, String> redPhoneConfigurationInformation(byte[] b) {

		// Builds a map from parameter name to UTF-8 value text. Ids are turned into names through
		// phoneParameters, and ids outside its ranges become a null key, so several such ids
		// collapse into one entry. Any bounds failure returns an empty map rather than a partial
		// one.
		TDO builder = new TDO();
		byte[] tofetchLengthByte = new byte[2];// 待取参数的个数

		if (!hasBytes(b, 96, 2)) {
			return new HashMap<String, String>();
		}
		for (int i = 0; i < 2; i++) {
			tofetchLengthByte[i] = b[i + 96];
		}
		ArrayList<Object> tofetchLength = new ArrayList<Object>();
		// 参数数据长度
		ArrayList<Integer> OptionalParameterslength = new ArrayList<Integer>();
		// 参数值
		ArrayList<Object> optionalParameters = new ArrayList<Object>();
		int numberOffetch = builder.little_bytesToInt(tofetchLengthByte);
		// The count must be non-negative and, when positive, 2N bytes must follow it.
		if (numberOffetch < 0
				|| (numberOffetch > 0 && !hasBytes(b, 100, numberOffetch * 2))) {
			return new HashMap<String, String>();
		}
		if (numberOffetch != 0) {
			for (int j = 0; j < numberOffetch; j++) {
				byte[] temp = new byte[2];
				for (int i = 0; i < 2; i++) {// 获取msgHeader信息
					temp[i] = b[i + 98 + j * 2];
				}
				int paramId = builder.little_bytesToInt(temp);
				tofetchLength.add(phoneParameters(paramId));
			}

			for (int j = 0; j < numberOffetch; j++) {
				byte[] temp = new byte[2];
				for (int i = 0; i < 2; i++) {// 获取msgHeader信息
					temp[i] = b[i + 100 + j * 2];
				}
				int paramLength = builder.little_bytesToInt(temp);
				OptionalParameterslength.add(paramLength);
			}
			for (int j = 0; j < numberOffetch; j++) {
				String optionalParametersStr = null;
				int l = OptionalParameterslength.get(j);
				if (!hasBytes(b, j == 0 ? 102 : 102 + l, l)) {
					return new HashMap<String, String>();
				}
				byte[] temp = new byte[OptionalParameterslength.get(j)];
				for (int i = 0; i < OptionalParameterslength.get(j); i++) {// 获取msgHeader信息
					if (j == 0) {
						temp[i] = b[i + 102];
					} else if (j > 0) {
						temp[i] = b[i + 102 + l];

					}
				}

				try {
					optionalParametersStr = new String(temp, "utf-8");
				} catch (UnsupportedEncodingException e) {
				}
				optionalParameters.add(optionalParametersStr);
			}
		}

		HashMap<String, String> phoneConfigurationinformation = new HashMap<String, String>();
		for (int i = 0; i < tofetchLength.size(); i++) {
			phoneConfigurationinformation.put((String) tofetchLength.get(i),
					(String) optionalParameters.get(i));
		}

		return phoneConfigurationinformation;
	}

	/**
	 * 写入手机配置信息
	 */
	private void writrPhone(byte[] b) {
		// Handles 0x58 with the same list layout as the login body, shifted to start at 96: count
		// at 96, N ids at 98, N lengths at 98 + 2N, values from 98 + 4N. Decoded values are
		// compared with the first stored Phone, changed ones are written to the "phone" table and
		// mirrored into the application. Finally the frame is acknowledged with its package
		// sequence number.
		TDO builder = new TDO();
		byte[] tofetchLengthByte = new byte[2];// 待取参数的个数
		// btl and dbj record the last positions of ids 260 and 267 (0x10b). Both default to 0, so
		// the decoding also checks that the id is present.
		int btl = 0;
		int dbj = 0;
		if (!hasBytes(b, 96, 2)) {
			return;
		}
		for (int i = 0; i < 2; i++) {
			tofetchLengthByte[i] = b[i + 96];
		}

		ArrayList<Integer> tofetchLength = new ArrayList<Integer>();
		// 参数数据长度
		ArrayList<Integer> OptionalParameterslength = new ArrayList<Integer>();
		// 参数值
		ArrayList<String> optionalParameters = new ArrayList<String>();

		int numberOffetch = builder.little_bytesToInt(tofetchLengthByte);
		// 4N bytes after the count hold the id and length tables.
		if (!hasBytes(b, 98, numberOffetch * 4)) {
			return;
		}
		if (numberOffetch != 0) {
			for (int j = 0; j < numberOffetch; j++) {
				byte[] temp = new byte[2];
				for (int i = 0; i < 2; i++) {// 获取msgHeader信息
					temp[i] = b[i + 98 + j * 2];
				}

				int paramId = builder.little_bytesToInt(temp);

				if ("260".equals(Integer.toString(paramId))) {
					btl = j;
				}
				if ("267".equals(Integer.toString(paramId))) {
					dbj = j;
				}

				tofetchLength.add(paramId);
			}

			for (int j = 0; j < numberOffetch; j++) {
				byte[] temp = new byte[2];

				for (int i = 0; i < 2; i++) {// 获取msgHeader信息
					temp[i] = b[i + 98 + numberOffetch * 2 + j * 2];
				}
				int paramLength = builder.little_bytesToInt(temp);
				OptionalParameterslength.add(paramLength);
			}

			int dlp = 0;
			for (int j = 0; j < numberOffetch; j++) {
				byte[] temp = new byte[2];
				int l = OptionalParameterslength.get(j);
				// Value j starts at 98 + 4N plus the lengths of the values before it. A value past
				// the end abandons the message: nothing is written and no acknowledgement is sent.
				if (!hasBytes(b, 98 + numberOffetch * 4 + dlp, l)) {
					return;
				}
				temp = new byte[OptionalParameterslength.get(j)];
				for (int i = 0; i < OptionalParameterslength.get(j); i++) {// 获取msgHeader信息
					if (j == 0) {
						temp[i] = b[i + 98 + numberOffetch * 2 + numberOffetch
								* 2];
					} else if (j > 0) {
						temp[i] = b[i + 98 + numberOffetch * 2 + numberOffetch
								* 2 + dlp];
					}
				}
				dlp += l;

				String optionalParametersStr = null;
				try {
					if (tofetchLength.contains(260) && j == btl) {
						optionalParametersStr = new String(temp, "utf-8");
						String nul = new String(new byte[] { 0 }, "utf-8");
						String[] Segmentation = optionalParametersStr
								.split(nul);
						if (Segmentation.length > 0) {
							optionalParametersStr = Segmentation[0];
						}
					} else if (tofetchLength.contains(267) && j == dbj) {
						// Id 267 is decoded with TDO.byteToLong; its decimal text is later parsed
						// back with Long.parseLong for the uid column.
						optionalParametersStr = Long.toString(builder
								.byteToLong(temp));
					} else if (temp.length > 7) {
						optionalParametersStr = new String(temp, "utf-8");
						String nul = new String(new byte[] { 0 }, "utf-8");
						String[] Segmentation = optionalParametersStr
								.split(nul);
						if (Segmentation.length > 0) {
							optionalParametersStr = Segmentation[0];
						}
					} else {
						optionalParametersStr = Integer
								.toString(builder.little_bytesToInt(temp));
					}
				} catch (UnsupportedEncodingException e) {
				}
				optionalParameters.add(optionalParametersStr);
			}
		}

		// Id → decoded text; a repeated id keeps its last value.
		HashMap<Integer, String> phoneConfigurationinformation = new HashMap<Integer, String>();
		for (int i = 0; i < tofetchLength.size(); i++) {
			phoneConfigurationinformation.put(tofetchLength.get(i),
					optionalParameters.get(i));
		}

		// The comparisons below use the first stored Phone row.
		Phone phone = new Phone();
		ArrayList<Phone> phones = Phone.selectAll(activity);
		if (phones.size() > 0) {
			phone = phones.get(0);
		}
		SceneHelper sh = new SceneHelper(activity);
		SQLiteDatabase db = sh.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Ids 0x103 and 0x108–0x10b are written whenever present; most address ids are written
		// only when they differ from the stored Phone.
		if (phoneConfigurationinformation.containsKey(0x103)) {
			values.put("proVersion", Integer
					.parseInt(phoneConfigurationinformation.get(0x103)));
		}
		if (phoneConfigurationinformation.containsKey(0x108)) {
			values.put("account", phoneConfigurationinformation.get(0x108));
		}

		if (phoneConfigurationinformation.containsKey(0x109)) {
			values.put("email", phoneConfigurationinformation.get(0x109));
		}

		if (phoneConfigurationinformation.containsKey(0x10a)) {
			values.put("password", phoneConfigurationinformation.get(0x10a));
		}

		if (phoneConfigurationinformation.containsKey(0x10b)) {
			values.put("uid", Long.parseLong(phoneConfigurationinformation
					.get(0x10b)));
		}

		if (phoneConfigurationinformation.containsKey(0x0201)) {
			if (!phone.getGatewaySevice().getIp().equals(
					phoneConfigurationinformation.get(0x201))) {
				values.put("gatewaySevice_ip", phoneConfigurationinformation
						.get(0x201));
			}
		}

		if (phoneConfigurationinformation.containsKey(0x0202)) {
			if (!Integer.toString(phone.getGatewaySevice().getPort()).equals(
					phoneConfigurationinformation.get(0x202))) {
				values.put("gatewaySevice_port", Integer
						.parseInt(phoneConfigurationinformation.get(0x202)));
			}
		}

		if (phoneConfigurationinformation.containsKey(0x0203)) {
			if (!Integer.toString(phone.getGatewaySevice().getCommunicationType())
					.equals(phoneConfigurationinformation.get(0x203))) {
				values
						.put("gatewaySevice_communicationType", Integer
								.parseInt(phoneConfigurationinformation
										.get(0x203)));
			}
		}

		if (phoneConfigurationinformation.containsKey(0x0301)) {
			if (!phone.getStandbyGatewaySevice().getIp().equals(
					phoneConfigurationinformation.get(0x301))) {
				values.put("standbyGatewaySevice_ip",
						phoneConfigurationinformation.get(0x301));
			}
		}

		if (phoneConfigurationinformation.containsKey(0x0302)) {
			if (!Integer.toString(phone.getStandbyGatewaySevice().getPort())
					.equals(phoneConfigurationinformation.get(0x302))) {
				values
						.put("standbyGatewaySevice_port", Integer
								.parseInt(phoneConfigurationinformation
										.get(0x302)));
			}
		}

		if (phoneConfigurationinformation.containsKey(0x303)) {
			if (!Integer.toString(
					phone.getStandbyGatewaySevice().getCommunicationType())
					.equals(phoneConfigurationinformation.get(0x303))) {
				values
						.put("standbyGatewaySevice_communicationType", Integer
								.parseInt(phoneConfigurationinformation
										.get(0x303)));
			}
		}

		// The stored service ip is compared with the dotted form of the integer in 0x401; see
		// intToByte and getIpString.
		if (phoneConfigurationinformation.containsKey(0x0401)) {
			if (!phone.getSevice().getIp().equals(
					getIpString(intToByte(Integer
							.parseInt(phoneConfigurationinformation
									.get(0x401)), 4)))) {
				values
						.put("sevice_ip", getIpString(intToByte(Integer
								.parseInt(phoneConfigurationinformation
										.get(0x401)), 4)));
			}
		}

		if (phoneConfigurationinformation.containsKey(0x0402)) {
			if (!Integer.toString(phone.getSevice().getPort()).equals(
					phoneConfigurationinformation.get(0x402))) {
				values.put("sevice_port", Integer
						.parseInt(phoneConfigurationinformation.get(0x402)));
			}
		}

		// Communication type 0x403 is written whenever present, without comparing.
		if (phoneConfigurationinformation.containsKey(0x0403)) {
			values.put("sevice_communicationType", Integer
					.parseInt(phoneConfigurationinformation.get(0x403)));
		}

		if (phoneConfigurationinformation.containsKey(0x0404)) {
			if (!Double.toString(phone.getHeartRound()).equals(
					phoneConfigurationinformation.get(0x404))) {
				// A changed heart round is also applied at once as the application delay.
				// Double.toString formats a stored 30 as "30.0", so "30" counts as changed.
				values.put("heartRound", Double
						.parseDouble(phoneConfigurationinformation.get(0x404)));
				application
						.setDelay(Double
								.parseDouble(phoneConfigurationinformation
										.get(0x404)));
			}
		}

		if (phoneConfigurationinformation.containsKey(0x0405)) {
			if (!Double.toString(phone.getTimeout()).equals(
					phoneConfigurationinformation.get(0x405))) {
				// Stored as a long; Long.parseLong throws NumberFormatException on a fractional
				// string.
				values
						.put("timeout", Long.parseLong(phoneConfigurationinformation
								.get(0x405)));
				application
						.setTimeout(Long
								.parseLong(phoneConfigurationinformation
										.get(0x405)));
			}
		}

		// Web service ip and port and the three ids 0x701–0x703 are written whenever present.
		if (phoneConfigurationinformation.containsKey(0x0501)) {
			values.put("webSevice_ip", phoneConfigurationinformation
					.get(0x501));
		}

		if (phoneConfigurationinformation.containsKey(0x0502)) {
			values.put("webSevice_port", Integer
					.parseInt(phoneConfigurationinformation.get(0x502)));
		}

		if (phoneConfigurationinformation.containsKey(0x701)) {
			values.put("globalKey", phoneConfigurationinformation.get(0x701));
		}

		if (phoneConfigurationinformation.containsKey(0x702)) {
			values.put("communicationKey",
					phoneConfigurationinformation.get(0x702));
		}

		if (phoneConfigurationinformation.containsKey(0x703)) {
			values.put("usingKey", phoneConfigurationinformation.get(0x703));
		}

		// If no id was recognised or changed, values is empty and the table is untouched; the
		// database is closed either way.
		if (values.size() > 0) {
			db.update("phone", values, "1=1", null);
		}
		db.close();
		// 服务器地址是否改变
		if (phoneConfigurationinformation.get(0x401) != null
				&& phoneConfigurationinformation.get(0x402) != null
				&& (!phone.getSevice().getIp().equals(
						phoneConfigurationinformation.get(0x401))
						|| !Integer.toString(phone.getSevice().getPort())
								.equals(phoneConfigurationinformation.get(0x402)))) {
			// The same three-case address push as in the login handler, made after the database
			// write.
			application.setSeviceIpAndPort(
					getIpString(intToByte(Integer
							.parseInt(phoneConfigurationinformation.get(0x401)),
							4)), Integer.parseInt(phoneConfigurationinformation
							.get(0x402)));
		} else if (phoneConfigurationinformation.get(0x401) != null
				&& !phone.getSevice().getIp().equals(
						phoneConfigurationinformation.get(0x401))) {
			application.setSeviceIpAndPort(
					getIpString(intToByte(Integer
							.parseInt(phoneConfigurationinformation.get(0x401)),
							4)), phone.getSevice().getPort());
		} else if (phoneConfigurationinformation.get(0x402) != null
				&& !Integer.toString(phone.getSevice().getPort()).equals(
						phoneConfigurationinformation.get(0x402))) {
			application.setSeviceIpAndPort(phone.getSevice().getIp(), Integer
							.parseInt(phoneConfigurationinformation.get(0x402)));
		}

		// 网关地址是否改变
		if (phoneConfigurationinformation.get(0x201) != null
				&& phoneConfigurationinformation.get(0x202) != null
				&& (!phone.getGatewaySevice().getIp().equals(
						phoneConfigurationinformation.get(0x201))
						|| !Integer.toString(
								phone.getGatewaySevice().getPort()).equals(
								phoneConfigurationinformation.get(0x202)))) {
			application.setGatewayIpAndPort(phoneConfigurationinformation
					.get(0x201), Integer.parseInt(phoneConfigurationinformation
					.get(0x202)));
		} else if (phoneConfigurationinformation.get(0x201) != null
				&& !phone.getGatewaySevice().getIp().equals(
						phoneConfigurationinformation.get(0x201))) {
			application.setGatewayIpAndPort(phoneConfigurationinformation
					.get(0x201), phone.getGatewaySevice().getPort());
		} else if (phoneConfigurationinformation.get(0x202) != null
				&& !Integer.toString(phone.getGatewaySevice().getPort()).equals(
						phoneConfigurationinformation.get(0x202))) {
			application.setGatewayIpAndPort(phone.getGatewaySevice().getIp(),
					Integer
							.parseInt(phoneConfigurationinformation.get(0x202)));
		}

		// 备用网关地址是否改变
		if (phoneConfigurationinformation.get(0x301) != null
				&& phoneConfigurationinformation.get(0x302) != null
				&& (!phone.getStandbyGatewaySevice().getIp().equals(
						phoneConfigurationinformation.get(0x301))
						|| !Integer.toString(
								phone.getStandbyGatewaySevice().getPort())
								.equals(
										phoneConfigurationinformation
												.get(0x302)))) {
			application
					.setStandbyGatewayIpAndPort(
							phoneConfigurationinformation.get(0x301), Integer
									.parseInt(phoneConfigurationinformation
											.get(0x302)));
		} else if (phoneConfigurationinformation.get(0x301) != null
				&& !phone.getStandbyGatewaySevice().getIp().equals(
						phoneConfigurationinformation.get(0x301))) {
			application.setStandbyGatewayIpAndPort(
					phoneConfigurationinformation.get(0x301), phone
							.getStandbyGatewaySevice().getPort());
		} else if (phoneConfigurationinformation.get(0x302) != null
				&& !Integer.toString(
						phone.getStandbyGatewaySevice().getPort()).equals(
						phoneConfigurationinformation.get(0x302))) {
			application.setStandbyGatewayIpAndPort(phone
					.getStandbyGatewaySevice().getIp(), Integer
					.parseInt(phoneConfigurationinformation.get(0x302)));
		}

		// Bytes 48–51 carry the package sequence number echoed in the acknowledgement; they lie
		// inside the 94 bytes checked on entry.
		byte[] Packagesequencenumber = new byte[4];
		for (int w = 0; w < 4; w++) {
			Packagesequencenumber[w] = b[w + 48];
		}
		int packagesequencenumber = builder
				.little_bytesToInt(Packagesequencenumber);
		try {
			wifiAdmin = new WIFIAdmin(application);
			wifiAdmin.Init();
		} catch (Exception e2) {
		}
		String phonemac = activity.getSharedPreferences("loginSp",
				Activity.MODE_PRIVATE).getString("mac", "1");
		if ("".equals(phonemac) || phonemac == null || "1".equals(phonemac)) {
			phonemac = GetLocalMac.getLocalMacAddressFromIp(activity);
		}
		if (phonemac != null) {
			// The acknowledgement echoes the received command byte with the current session id; it
			// is not sent when no MAC string is available.
			application.sendCMD(builder.getNull_CMD2_0(
					application.getSessionId(), b[42], getMacByte(phonemac),
					packagesequencenumber));
		}
	}

	/**
	 * 校验信息是否发送成功
	 */
	private static boolean writePhoneConfigurationInformation(byte[] b) {
		// Reads the 2-byte parameter-list length at 96 and reports success when it is 0. Bytes
		// 96–97 are read without a bounds check, so the caller must pass at least 98 bytes.
		TDO builder = new TDO();
		byte[] paramListLengthBytes = new byte[2];// 消息体参数列表的长度
		for (int i = 0; i < 2; i++) {
			paramListLengthBytes[i] = b[i + 96];
		}
		int paramListLength = builder.little_bytesToInt(paramListLengthBytes);
		return paramListLength == 0 ? true : false;
	}

	/**
	 * A field rather than a local so the dialog thread can read it; each notice resets it to null
	 * first, and it stays null if decoding throws.
	 */
	private String issuedmarknum;

	/**
	 * 消息下发
	 */
	private void issued(byte[] b) {
		// Handles 0x5b. The body holds a 2-byte type at 96, a 2-byte text length at 98 and UTF-8
		// text from 100. The notice is acknowledged first and then shown in a dialog with a cancel
		// button on a new thread.
		TDO builder = new TDO();
		byte[] Packagesequencenumber = new byte[4];// 包序号
		byte[] msgTypeBody = new byte[2];// 消息体类型
		byte[] msgBodyLength = new byte[2];// 消息体长度
		// Bytes 96–99 hold the type and the length; the text is checked separately once its length
		// is known.
		if (!hasBytes(b, 96, 4)) {
			return;
		}
		for (int w = 0; w < 4; w++) {
			Packagesequencenumber[w] = b[w + 48];
		}

		for (int w = 0; w < 2; w++) {
			msgTypeBody[w] = b[w + 96];
		}

		for (int w = 0; w < 2; w++) {
			msgBodyLength[w] = b[w + 98];
		}

		int packagesequencenumber = builder
				.little_bytesToInt(Packagesequencenumber);
		@SuppressWarnings("unused")
		int msgTypeBodys = builder.little_bytesToInt(msgTypeBody);
		int msgBodyLengths = builder.little_bytesToInt(msgBodyLength);

		// A length running past the frame drops the notice without acknowledging it.
		if (!hasBytes(b, 100, msgBodyLengths)) {
			return;
		}
		byte[] msgBody = new byte[msgBodyLengths];
		for (int i = 0; i < msgBodyLengths; i++) {
			msgBody[i] = b[i + 100];
		}

		issuedmarknum = null;
		try {
			issuedmarknum = new String(msgBody, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}

		try {
			wifiAdmin = new WIFIAdmin(application);
			wifiAdmin.Init();
		} catch (Exception e2) {
		}
		String phonemac = activity.getSharedPreferences("loginSp",
				Activity.MODE_PRIVATE).getString("mac", "1");
		if ("".equals(phonemac) || phonemac == null || "1".equals(phonemac)) {
			phonemac = GetLocalMac.getLocalMacAddressFromIp(activity);
		}
		if (phonemac != null) {
			application.sendCMD(builder.getNull_CMD2_0(
					application.getSessionId(), b[42], getMacByte(phonemac),
					packagesequencenumber));
		}
		// Looper.prepare gives the new thread a message queue, which creating and showing a dialog
		// off the main thread requires. Looper.loop then runs that queue to deliver button events,
		// and it returns only when the looper is quit.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();

				AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
				dialog.setTitle(R.string.prompt);
				dialog.setMessage(issuedmarknum);
				dialog.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						}).show();
				Looper.loop();
			}
		}).start();

	}

	/**
	 * 校验信息是否发送成功
	 */
	private static boolean informationIssued(byte[] b) {
		// True when the 2-byte value at 96 is zero; bytes 96–97 are read without a bounds check,
		// so at least 98 bytes are needed.
		TDO builder = new TDO();
		byte[] paramListLengthBytes = new byte[2];// 消息体参数列表的长度
		for (int i = 0; i < 2; i++) {
			paramListLengthBytes[i] = b[i + 96];
		}

		int paramListLength = builder.little_bytesToInt(paramListLengthBytes);
		return paramListLength == 0 ? true : false;
	}

	/**
	 * 获取手机参数
	 */
	private static String phoneParameters(int a) {

		// Each id range maps onto this table by subtracting its own offset: 257–270 → entries
		// 0–13, 513–515 → 15–17, 769–771 → 18–20, 1025–1029 → 21–25, 1281–1282 → 26–27, 1537–1540
		// → 8–11, 1793–1795 → 32–34. For example, 262 gives entry 5 "MAC" and 267 gives entry 10
		// "UID". Ids outside every range return null.
		String[] phoneMainOrders = { "", "", "", "", "", "MAC", "", "",
				"\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd", "UID",
				"deviceToken", "", "", "", "", "",
				"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
				"", "", "", "", "", "",
				"\u0368\ufffd\u0177\ufffd\ufffd\ufffd\ufffd\ufffd\u04e6\ufffd\ufffd\u02b1(\ufffd\ufffd\ufffd\ufffd)",
				"", "", "", "", "", "", "", "", "",

		};
		String phoneMainOrdersStr = null;
		if (a > 256 && a < 271) {
			for (int j = 0; j < phoneMainOrders.length; j++) {
				phoneMainOrdersStr = phoneMainOrders[a - 257];
			}
		} else if (a > 512 && a < 516) {
			for (int j = 0; j < phoneMainOrders.length; j++) {
				phoneMainOrdersStr = phoneMainOrders[a - 498];
			}
		} else if (a > 768 && a < 772) {
			for (int j = 0; j < phoneMainOrders.length; j++) {
				phoneMainOrdersStr = phoneMainOrders[a - 751];
			}
		} else if (a > 1024 && a < 1030) {
			for (int j = 0; j < phoneMainOrders.length; j++) {
				phoneMainOrdersStr = phoneMainOrders[a - 1004];
			}
		} else if (a > 1280 && a < 1283) {
			for (int j = 0; j < phoneMainOrders.length; j++) {
				phoneMainOrdersStr = phoneMainOrders[a - 1255];
			}
		} else if (a > 1536 && a < 1541) {
			for (int j = 0; j < phoneMainOrders.length; j++) {
				phoneMainOrdersStr = phoneMainOrders[a - 1529];
			}
		} else if (a > 1792 && a < 1796) {
			for (int j = 0; j < phoneMainOrders.length; j++) {
				phoneMainOrdersStr = phoneMainOrders[a - 1761];
			}
		}

		return phoneMainOrdersStr;
	}

	/**
	 * Splits on ":" and parses each part as hex, so "0a:1b:2c:3d:4e:ff" gives {0x0a, 0x1b, 0x2c,
	 * 0x3d, 0x4e, -1}. The array is as long as the number of parts, and a string without colons
	 * gives one byte. A non-hex or empty part throws NumberFormatException, and a null address
	 * gives six zero bytes.
	 */
	public byte[] getMacByte(String strMacAddr) {
		if (null == strMacAddr) {
			return new byte[6];
		}
		String[] strAddrs = strMacAddr.split(":");
		byte[] address = new byte[strAddrs.length];
		for (int i = 0; i < strAddrs.length; i++) {
			address[i] = (byte) Integer.parseInt(strAddrs[i], 16);
		}
		return address;
	}

	/*
	 * 整形ip转换成字符串ip
	 */
	public String getIpString(byte[] b) {
		if (null == b) {
			return null;
		}
		StringBuilder sb = new StringBuilder("");
		for (int i = 0; i < b.length - 1; i++) {
			sb.append(b[i] & 0xff);
			sb.append(".");
		}
		sb.append(b[b.length - 1] & 0xff);
		return sb.toString();
	}

	protected String DATABASE_PATH = "";
	private String appDownloadHash;
	/**
	 * Download mode from the version message: 1 selects the HTTP download service, any other value
	 * the TCP download.
	 */
	private int appDownload;
	private String appDownloadCode;
	private String appName;
	private String appVersion;
	private int appSize = 0;
	long lastClick = 0;
	/**
	 * HTTP download URL built from the latest version message and read later by the update
	 * dialog's OK handler.
	 */
	private String httploadaddress;
	/**
	 * Major × 256 + minor as decimal text, sent as the version query parameter.
	 */
	private String appVersion1;
	/**
	 * Time of the last version message handled by this instance; update prompts are suppressed
	 * within 10 s of it.
	 */
	long apksystemttime = 0;

	/**
	 * 获得应用版本信息
	 */
	private void mobileVersionInformation(byte[] b) {
		Log.i("", "");
		TDO builder = new TDO();
		// Handles 0x55 and 0x56. All version fields, including the shared static address, are
		// reset first, so a message that fails a length check leaves them empty instead of holding
		// an earlier message's values.
		appName = "";
		appVersion = null;
		appSize = 0;
		appDownload = 0;
		appDownloadCode = "";
		appDownloadHash = "";
		appDownloadAddress = "";
		// Fixed body layout from 96: 8-byte product id, 2-byte version with minor at 104 and major
		// at 105, 4-byte size at 106, 2-byte mode at 110, 2-byte address length at 112, 32-byte
		// code at 114, 16-byte hash at 146 and 2-byte log length at 162. The address follows at
		// 164, and the log follows the address.
		byte[] applogo = new byte[8];//app产品标识 8
		byte[] markappVersion = new byte[2];//应用版本
		byte[] appSizeByte = new byte[4];//app包大小
		byte[] appDownloadByte = new byte[2];//app下载方式
		byte[] appDownloadAddressLength = new byte[2];//app下载地址长度
		byte[] appDownloadCodeByte = new byte[32];//app下载验证码
		byte[] appDownloadHashByte = new byte[16];//app下载hash
		byte[] appLogLengthByte = new byte[2];//日志长度
		// 68 bytes cover 96–163, the whole fixed part.
		if (!hasBytes(b, 96, 68)) {
			return;
		}
		for (int w = 0; w < 8; w++) {
			applogo[w] = b[w + 96];
		}

		for (int w = 0; w < 2; w++) {
			markappVersion[w] = b[w + 104];
		}

		for (int w = 0; w < 4; w++) {
			appSizeByte[w] = b[w + 106];
		}

		for (int w = 0; w < 2; w++) {
			appDownloadByte[w] = b[w + 110];
		}

		for (int w = 0; w < 2; w++) {
			appDownloadAddressLength[w] = b[w + 112];
		}

		for (int w = 0; w < 32; w++) {
			appDownloadCodeByte[w] = b[w + 114];
		}

		for (int w = 0; w < 16; w++) {
			appDownloadHashByte[w] = b[w + 146];
		}

		try {
			appName = new String(applogo, "utf-8");
		} catch (Exception e) {
		}				// 应用产品唯一标识号
		byte[] Packagesequencenumber = new byte[4];// 包序号
		for (int w = 0; w < 4; w++) {
			Packagesequencenumber[w] = b[w + 48];
		}
		int packagesequencenumber = builder
				.little_bytesToInt(Packagesequencenumber);// 包序号
		// Minor byte 2 and major byte 1 give "1.2", the text compared with the installed
		// versionName.
		appVersion = (b[105] & 0xff) + "." + (b[104] & 0xff);
		// The two Short values are unboxed and added before the string concatenation, so the same
		// bytes give 256 + 2 = "258". A major byte of 128 or more makes major × 256 exceed 32767,
		// and Short.valueOf throws NumberFormatException.
		appVersion1 = Short.valueOf((b[105] & 0xff) * 256 + "")
				+ Short.valueOf((b[104] & 0xff) + "") + "";

		appSize = builder.little_bytesToInt(appSizeByte);
		appDownload = builder.little_bytesToInt(appDownloadByte);

		int appDownloadAddressLengths = builder
				.little_bytesToInt(appDownloadAddressLength);
		try {
			appDownloadCode = new String(appDownloadCodeByte, "utf-8");
			appDownloadHash = new String(appDownloadHashByte, "utf-8");
		} catch (Exception e) {
		}

		for (int i = 0; i < 2; i++) {
			appLogLengthByte[i] = b[i + 162];
		}
		int appLogLength = builder.little_bytesToInt(appLogLengthByte);
		// The address and then the log are bounds-checked; if either runs past the frame, the
		// handler ends before the acknowledgement and the dialog.
		if (!hasBytes(b, 164, appDownloadAddressLengths)) {
			return;
		}
		byte[] appDownloadAddressByte = new byte[appDownloadAddressLengths];
		for (int i = 0; i < appDownloadAddressLengths; i++) {
			appDownloadAddressByte[i] = b[i + 164];
		}

		try {
			appDownloadAddress = new String(appDownloadAddressByte, "utf-8");
		} catch (Exception e) {
		}

		if (!hasBytes(b, 164 + appDownloadAddressLengths, appLogLength)) {
			return;
		}
		byte[] appLogByte = new byte[appLogLength];
		for (int i = 0; i < appLogLength; i++) {
			appLogByte[i] = b[i + 164 + appDownloadAddressLengths];
		}

		try {
			String appLog = new String(appLogByte, "utf-8");// app更新日志
		} catch (UnsupportedEncodingException e) {
		}
		// app当前版本
		String versionName = null;
		int versionCode;

		try {
			PackageManager pm = application.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(application.getPackageName(), 0);
			versionName = pi.versionName;
			versionCode = pi.versionCode;
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		try {
			wifiAdmin = new WIFIAdmin(application);
			wifiAdmin.Init();
		} catch (Exception e2) {
		}
		// Here the MAC preference defaults to "" and has no fallback lookup. Colons are stripped
		// for the URL, so "0a:1b" becomes "0a1b".
		final String phonemac = activity.getSharedPreferences("loginSp",
				Activity.MODE_PRIVATE).getString("mac", "");
		phonemac.replace(":", "-");
		String phonemacNoColon = phonemac.replace(":", "");
		// Query built from the product id, the combined version, the auth code and the MAC;
		// version 1.2 is sent as version=258.
		httploadaddress = appDownloadAddress + "?firmType=2&firmKey="
				+ appName + "&version=" + appVersion1 + "&authCode="
				+ appDownloadCode + "&mac=" + phonemacNoColon;

		// Package size and hash are stored on the application for the download that may follow.
		application.setTCPdownBagSize(appSize);
		application.setTCPdownHash(appDownloadHash);
		final byte[] markAppVersion = markappVersion; 
		// Only 85 (0x55) is acknowledged; 0x56 is handled without a reply.
		if (b[42] == 85) {
			application.sendCMD(builder.getNull_CMD2_0(
					application.getSessionId(), b[42], getMacByte(phonemac),
					packagesequencenumber));
		}
		// Plain string equality between versionName and "major.minor" decides whether to prompt. A
		// prompt is considered only if more than 10 s passed since the previous version message,
		// and an open progress dialog is dismissed first.
		if (!versionName.equals(appVersion) && System.currentTimeMillis()-apksystemttime>10000) {
			if (application.getProgressAlertDialog() != null) {
				application.getProgressAlertDialog().dismiss();
			}
			new Thread(new Runnable() {

				@Override
				public void run() {
					Looper.prepare();
					// Runs on this thread's looper with final copies of the fields, so later
					// version messages do not change what this prompt downloads, apart from the
					// httploadaddress field read at click time.
					getUpdateVersion(appVersion,appDownloadHash,appDownload,appDownloadCode,appName,phonemac,appDownloadAddress,markAppVersion);
					
					Looper.loop();
				}
			}).start();

		} else if (versionName.equals(appVersion) && System.currentTimeMillis()-apksystemttime>10000) {
			// Same version: the progress dialog is dismissed and a thread that only runs an empty
			// Looper loop is started; no prompt appears.
			if (application.getProgressAlertDialog() != null) {
				application.getProgressAlertDialog().dismiss();
			}
			new Thread(new Runnable() {

				@Override
				public void run() {
					Looper.prepare();
					Looper.loop();
				}
			}).start();
		}
		// Refreshed on every call that reaches here, even when no prompt was shown. So for
		// messages at 0 s, 5 s and 12 s, only the first can prompt: the second is 5 s after the
		// first and the third 7 s after the second.
		apksystemttime = System.currentTimeMillis();

	}

	/**
	 * Shows the new-version prompt, where OK may start a download and Cancel does nothing.
	 * Exceptions while building or showing the dialog are swallowed, but the click handler runs
	 * later, outside that try.
	 */
	private void getUpdateVersion(final String appVersion,
			final String appDownloadHash, final int appDownload,
			final String appDownloadCode, final String appName,
			final String phonemac, final String appDownloadAddress,
			final byte[] markAppVersion) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.prompt);
			builder.setMessage(R.string.faxianxinbanben);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A download starts only when the application reports both flags true.
							// Clearing the click flag makes later taps show the on_load toast
							// instead of starting another download.
							if(application.getOnlydown()&&application.getClickdown()){

								// android.text.format.Time months are 0-based and the fields are
								// not zero-padded, so March becomes 2 and minute 5 stays "5" in
								// the key.
								Time t = new Time("GMT+8");
								t.setToNow(); // 取得系统时间。
								String key = String.valueOf(t.year) + '_'
										+ t.month + '_' + t.monthDay + '_'
										+ t.hour + '_' + t.minute + '_'
										+ t.second;
								application.setApkDownTime(key);
								long downTime=System.currentTimeMillis();
								Toast.makeText(activity, R.string.loding,
										Toast.LENGTH_LONG).show();
								application.setClickdown(false);
								
								if (appDownload == 1) {
									// The HTTP path reads the httploadaddress field, the URL from
									// the most recent version message, not a parameter of this
									// call.
									DownAPKService.startService(application,
											activity, activity.getResources()
											.getString(R.string.app_name),
											httploadaddress, appSize, appDownloadHash);
								}
								else {
									byte[] tcpdown = new TDO()
									.sedTCPdown(appDownloadCode, appName,
											markAppVersion, getMacByte(phonemac));
									// The TCP path splits the address at its last colon, so
									// "gw:9000" gives host "gw" and port 9000. An address without
									// a colon makes substring throw
									// StringIndexOutOfBoundsException inside the click handler.
									String appDownloadAddresss = appDownloadAddress
									.substring(0, appDownloadAddress
											.lastIndexOf(":"));
							int port = Integer.parseInt(appDownloadAddress
									.substring(appDownloadAddress
											.lastIndexOf(":") + 1, appDownloadAddress
											.length()));			
							application.startDownloadNewApk(appDownloadAddresss, port, tcpdown, downTime);
								}
							}else{
								Toast.makeText(activity, R.string.on_load,
										Toast.LENGTH_SHORT).show();
							}
							
						}

					});

			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}

					});

			 Dialog dialog = builder.create();
			 Window dialogWindow = dialog.getWindow();
			 dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			 dialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * int颠倒排列
	 * 
	 * @param n
	 * @param size
	 * @return
	 */
	public static byte[] bigIntToByte(int n, int size) {
		// 0xff 是16进制，转换成二进制是11111111
		byte[] b = new byte[size];
		// Bytes are extracted low-order first, as in intToByte. At i = 3 the mask is negative and
		// >> is arithmetic, but the byte cast keeps only the low 8 bits, so the result is
		// unaffected. For size above 4, a shift of 32 wraps to 0 in Java, so byte 4 repeats byte
		// 0.
		for (int i = 0; i < size; i++) {
			// 取得下标为i的8位bit值，例如 35 -> 00100011，如取下标为0的值，就是n的最后8位：
			// 00100011 -> 00100011 -> 0x23
			// 如果下标为1，他就是n的第9-16位：00000000 -> 0x00 ，以此类推
			b[i] = (byte) ((n & (0xff << (8 * i))) >> (8 * i));
		}
		// Reversing gives high-order first: 0x01020304 with size 4 becomes {01, 02, 03, 04}.
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++) {
			data[i] = b[size - 1 - i];
		}
		return data;
	}

	/**
	 * int转换为低位在前的字节数组
	 * 
	 * @param n
	 * @param size
	 * @return
	 */
	public static byte[] intToByte(int n, int size) {
		// 0xff 是16进制，转换成二进制是11111111
		byte[] b = new byte[size];
		// Low-order byte first: 0x01020304 with size 4 gives {04, 03, 02, 01}, and size 2 keeps
		// only {04, 03}. The same shift wrap applies above size 4.
		for (int i = 0; i < size; i++) {
			// 取得下标为i的8位bit值，例如 35 -> 00100011，如取下标为0的值，就是n的最后8位：
			// 00100011 -> 00100011 -> 0x23
			// 如果下标为1，他就是n的第9-16位：00000000 -> 0x00 ，以此类推
			b[i] = (byte) ((n & (0xff << (8 * i))) >> (8 * i));
		}
		return b;
	}

	/**
	 * 格式整理 如果是一位 转成两位
	 * 
	 * @param content
	 * @return
	 */

	public static String concat(String content) {
		// Pads a one-character string with a leading zero, so "a" becomes "0a". Longer and empty
		// strings come back unchanged, and null throws NullPointerException.
		if (content.length() == 1) {
			content = "0" + content;
		}
		return content;
	}

	/**
	 * 判断数组从offset开始是否还有length个字节
	 */
	private static boolean hasBytes(byte[] b, int offset, int length) {
		// True when b is non-null, offset and length are non-negative, and offset + length fits
		// the array. Comparing offset with b.length − length avoids int overflow for huge lengths.
		// With a 100-byte array, offset 96 and length 4 pass (96 ≤ 96), while length 5 fails.
		return b != null && offset >= 0 && length >= 0
				&& offset <= b.length - length;
	}

}
