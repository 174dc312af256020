/*
 * Opens a TCP connection, sends raw bytes over it, and reads incoming chunks, parsing those of
 * exactly 956 or 996 bytes into eight 88-byte records that are stored as users and alarms through
 * Alarms, then passing every chunk read to a TCPSocketCallback_a. connect must run first, because
 * write and read act only on the streams it creates. disconnect closes everything, calls
 * tcp_disconnect, and nulls the streams, which also stops read's loop. read blocks on the socket
 * and keeps its parse state in instance fields that each chunk overwrites. The static time helpers
 * turn record timestamps and durations into hours and minutes.
 */
package com.dalvevio.weswitch.network;

import android.content.Context;
import android.database.Cursor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Each call to connect replaces mSocket. The parse fields below are not local to read, so each
 * chunk overwrites whatever the previous chunk left in them.
 */
public class TCPSocketFactory_a
{
	// 连接Socket
	private Socket mSocket;
	 private static final int TIME_HOURSES=24;
	    /**
	     * Seconds per minute and minutes per hour. formatTime divides by it twice to get whole
	     * hours.
	     */
	    private static final int TIME_NUMBERS=60;
	    /**
	     * Divisor that turns a record's 4-byte duration into the seconds formatTime expects.
	     */
	    private static final int TIME_MILLISECONDS=1000;
	// 数据输出流
	private DataOutputStream out;
	// 数据输入流
	private DataInputStream in;
	// 回调监听
	private TCPSocketCallback_a callback;
	// 数据Buff
	private byte[] buffer = new byte[3 * 1024];
	/** 连接超时 */
	private int timeOut = 30000;
	/**
	 * Used for every Alarms call and as the source of the ContentResolver while parsing.
	 */
	private Context context;
	/**
	 * Exact-length copy of the current chunk. It is handed to tcp_receive and then set to null.
	 */
	private byte[] tmpBuffer;
	/**
	 * Bytes 4..7 of a record. A decoded value of 0 means the record yields no alarm.
	 */
	byte[] count = new byte[4];
	int countnum;
	/**
	 * use, week and onoff hold the signed bytes 0, 1 and 2 of a record. id is the record's
	 * position, 0..7.
	 */
	int use;
	int week;
	int onoff;
	int id;
	 /**
	  * startebabled and stopenabled are set from onoff and the duration. onoff 1 with a duration
	  * enables both, onoff 1 without one enables only the start, and any other onoff without a
	  * duration enables only the stop.
	  */
	 boolean startebabled;
	 boolean stopenabled;
	/**
	 * Bytes 8..11 of a record.
	 */
	byte[] interval = new byte[4];
	int intervalnum;
	/**
	 * Bytes 16..19 of a record, a millisecond duration that is divided by 1000 into seconds.
	 */
	byte[] lasttime = new byte[4];
	int lasttimenum;
	/**
	 * Bytes 20..27 of a record. The first six bytes also form a MAC string, and record 0's decoded
	 * value becomes index.
	 */
	byte[] lasttime_near_run_time = new byte[8];
	long lasttime_near_run_time_num = 0;
	/**
	 * Bytes 12..15 of a record. Record 0's value becomes defalutauthority.
	 */
	byte[] mask1 = new byte[4];
	int mask1_num;
	/**
	 * Bytes 48..51 of a record. For record 0 these are the same bytes read into fun.
	 */
	byte[] mask2 = new byte[4];
	int mask2_num;
	/**
	 * Bytes 32..39 of a record, a millisecond timestamp fed to getHour, getMinute and getSec.
	 */
	byte[] begin = new byte[8];
	long beginnum;
	/**
	 * Bytes 40..47 of a record. The first six bytes form the record's second MAC string.
	 */
	byte[] near_run_time = new byte[8];
	long near_run_time_num = 0;
	/**
	 * Reset to 0 for every chunk. It is set only from record 0 when that record's count is
	 * non-zero, and it decides settimeflag.
	 */
	int fun_num;
	private boolean settimeflag;
	byte[] fun = new byte[4];
	/**
	 * Holds bytes 56..87 of a record, which are decoded into marknum.
	 */
	byte[] mark = new byte[32];
	String marknum;
	/**
	 * hours and minutes form one time of the alarm, and hours2 and minutes2 the other. Which one
	 * comes from begin depends on onoff.
	 */
	int hours;
	int minutes;
	int hours_test;
	int minutes_test;
	int hours2;
	int minutes2;
	/**
	 * Seconds of begin, used only to round the minute.
	 */
	int sec;
	long time_2000;
	int sec2;
	 /**
	  * Formatted from the chunk header. It tags every user and alarm stored from a chunk and keeps
	  * its value into later chunks.
	  */
	 private String macAddress;
	 private Cursor devCursor;
		private Cursor mCursor;
		/**
		 * mask1 of record 0. It is the value given to the users of records 4..7 when index is
		 * non-zero.
		 */
		int defalutauthority;
		/**
		 * MAC strings from records 4..7, in slots 2*(i-4) and 2*(i-4)+1. Every slot is cleared at
		 * the start of each chunk, and a slot without a MAC stays null.
		 */
		private String[] macnum=new String[8];
		/**
		 * MAC strings from records 0..3, in slots 2i and 2i+1. The whole array, null slots
		 * included, goes to updateisauthusers when index is non-zero.
		 */
		private String[] isauthorityuser=new String[8];
		long[] hhmm=new long[2];
		/**
		 * Replaced by GetUser after each 956- or 996-byte chunk. Chunks of other sizes resend the
		 * previous list.
		 */
		private ArrayList<RemoteUser> userlist=new ArrayList<RemoteUser>();
		private ArrayList<TimeList> alarmlist=new ArrayList<TimeList>(); 
		private List<UserList> userlist1 = new ArrayList<UserList>();
		/**
		 * Record 0's 8-byte value at offset 20. Zero versus non-zero decides which records become
		 * users and with which values.
		 */
		long index=0;
		/**
		 * Only stores the callback and the context. No socket is opened until connect.
		 */
		public TCPSocketFactory_a(TCPSocketCallback_a callback, Context context)
		{
	
			this.callback = callback;
			this.context=context;
			android.util.Log.v("callback", callback+"");
		}

		/**
		 * 连接Socket
		 */
		public void connect(String ip, int port) throws IOException
		{
			// 连接Socket
			mSocket = new Socket();
			// InetSocketAddress tries to resolve the host here. An unresolvable name stays
			// unresolved, and connect then throws an IOException.
			InetSocketAddress socketAddress = new InetSocketAddress(ip, port);
			// Blocks for up to 1500 ms. A refused or timed-out connection throws to the caller,
			// leaving mSocket set but unconnected, so isConnected stays false.
			mSocket.connect(socketAddress, 1500);

			
			// 得到Socket输出流
			if (isConnected())
			{
				// A failure to get either stream is only logged and leaves that stream null. write
				// then does nothing, and read returns at once, instead of throwing.
				try
				{
					out = new DataOutputStream(mSocket.getOutputStream());
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				

				// 得到Socket输入流
				try
				{
					in = new DataInputStream(mSocket.getInputStream());
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			
				// Checked again so that tcp_connected is reported only if the socket is still open
				// after the streams were wrapped.
				if (isConnected())
			callback.tcp_connected();
			}
		}

		/**
		 * 设置超时间
		 */
		public void setTimeOut(int timeOut)
		{
			this.timeOut = timeOut;
		}

		/**
		 * 判斷Socket是否連接
		 */
		public boolean isConnected()
		{
			// All three tests are needed. mSocket is null before connect and after disconnect, and
			// a Socket keeps reporting isConnected true after it is closed if it was ever
			// connected.
			return (mSocket != null && !mSocket.isClosed() && mSocket.isConnected());
		}

		/**
		 * 写入数据
		 */
		public void write(byte[] data) throws IOException
		{
			// Data is silently dropped when there is no output stream: before connect, after
			// disconnect, or if wrapping the output stream failed.
			if (out != null)
			{
				out.write(data);
				out.flush();
			}
		}

		/**
		 * 断开连接
		 */
		public void disconnect()
		{
			// Shuts down each direction first, then closes the streams and the socket. An
			// exception at any step skips the remaining closes, but the finally block still runs.
			try
			{
				if (mSocket != null)
				{
					// After shutdownInput, reads on this socket return end of stream, which is the
					// -1 that ends read's loop.
					if (!mSocket.isInputShutdown())
					{
						mSocket.shutdownInput();
					}
					if (!mSocket.isOutputShutdown())
					{
						mSocket.shutdownOutput();
					}
				}
				if (out != null)
				{
					out.close();
				}

				if (in != null)
				{
					in.close();
				}

				// Closing a socket's stream also closes the socket, so the isClosed test avoids
				// closing it twice.
				if (mSocket != null && !mSocket.isClosed())
				{
					mSocket.close();
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				android.util.Log.v("callback", callback+"");
				// Runs even when closing failed or no socket was ever opened, so each call to
				// disconnect yields one tcp_disconnect.
				this.callback.tcp_disconnect();
				// Nulling the fields makes isConnected false and write a no-op, and read's loop
				// stops at its next check of in.
				out = null;
				in = null;
				mSocket = null;
			}
		}
		/**
		 * Formats a millisecond timestamp in the fixed GMT+8 zone and returns the two-digit hour.
		 * For example, timestamp 0 formats as 1970-01-01 08:00:00 and gives "08", which callers
		 * turn into 8 with Integer.parseInt.
		 */
		public static String getHour(long timestamp){
			String date = null;
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The zone is fixed rather than the phone's own, so the same timestamp gives the same
			// hour on any device.
			formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			// DateFormat.format(Object) accepts a Number and treats the long as milliseconds since
			// the epoch.
			date = formatter.format(timestamp);
			// In "yyyy-MM-dd HH:mm:ss", characters 11..12 are the hour, 14..15 the minute and
			// 17..18 the second. getMinute and getSec cut at those positions.
			date = date.substring(11,13);
			return date;			
		}
		/**
		 * Same formatting, cut at the minute. For example, timestamp 90000 formats as 1970-01-01
		 * 08:01:30 and gives "01".
		 */
		public static String getMinute(long timestamp){
			String date = null;
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			date = formatter.format(timestamp);
			date = date.substring(14,16);
			return date;			
		}
		/**
		 * Same formatting, cut at the second. The 90000 example gives "30", which read uses to
		 * round the minute.
		 */
		public static String getSec(long timestamp){
			String date = null;
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			date = formatter.format(timestamp);
			date = date.substring(17,19);
			return date;			
			
		}
		/**
		 * The argument is a count of seconds. It returns [hours, whole minutes].
		 * For example, 5400 gives [1, 30] and 59 gives [0, 0], because leftover seconds are
		 * dropped.
		 */
		public static long[] formatTime(long seconds) {
			long[] time = new long[2];

			// Integer division by 60 twice. For example, 5400 / 60 / 60 = 1 whole hour.
			long hour = seconds / TIME_NUMBERS / TIME_NUMBERS;
			// What is left after whole hours: 5400 - 3600 = 1800. For non-negative input this is
			// always under 3600.
			seconds = seconds - hour * TIME_NUMBERS * TIME_NUMBERS;
			long minute = 0;
			// A remainder of zero leaves minute at 0.
			if (seconds > 0 ) {
				minute = seconds / TIME_NUMBERS;
			}

			time[0] = hour;
			time[1] = minute;

			return time;
		}
	 /**
	  * Left-pads a one-character string with "0", so the hex text of a byte masked to 0..255
	  * always has two characters: 0x0a gives "a" and then "0a", while 0xff stays "ff". Strings of
	  * any other length, including empty, come back unchanged. A null argument throws at
	  * con.length().
	  */
	 public String concat( String con) {

	        String strReturn = "";

	        if (1==con.length()) {

	            con = "0" + con;
	        }

	        strReturn = con;

	        return strReturn;
	    }
		/**
		 * 读取数据
		 */

		public void read() throws IOException
		{
			// Does nothing if connect produced no input stream. Otherwise it handles one chunk per
			// in.read call until end of stream. A chunk is parsed only if that single read
			// returned exactly 956 or 996 bytes, so a message split across two reads, or two
			// messages arriving in one, is not parsed but is still passed to tcp_receive.
			if (in != null)
			{
				while (in != null)
				{
					// Reads at most buffer's 3072 bytes and blocks until some bytes arrive. An
					// IOException from the socket propagates out of read and ends the loop.
					int size = in.read(buffer);
					// -1 means end of stream, for example after the peer closes or after
					// disconnect has shut the input down.
					if (size == -1)
					break;
					// tmpBuffer holds only the bytes read, so its length equals size. The fixed
					// offsets below fit within it only because of the exact size tests.
					tmpBuffer = new byte[size];
					// Reset so that settimeflag reflects only this chunk.
					fun_num=0;
					System.arraycopy(buffer, 0, tmpBuffer, 0, size);
					
					// Both MAC arrays start empty for each chunk, so a slot left null means that
					// MAC field was zero or its record was not visited.
					for(int i=0;i<macnum.length;i++){
						macnum[i]=null;
					}
					for(int i=0;i<isauthorityuser.length;i++){
						isauthorityuser[i]=null;
					}
					// Layout of a 956-byte chunk: header bytes at 2 and 12..15, the device MAC at
					// 48..53, and eight 88-byte records from offset 100 through byte 803.
					if(size==956){
						// If this header test fails, the records are skipped, but the user and
						// alarm lists below are still reloaded.
						if(tmpBuffer[2] == 0x03&&tmpBuffer[12]==92&&tmpBuffer[13]==108&&tmpBuffer[14]==92&&tmpBuffer[15]==108){
							// Each byte is masked with 0xff so that negative bytes give 00..ff.
							// For example, byte -1 gives "ff".
							String o1 = concat(Integer.toHexString((int) tmpBuffer[48+0] & 0xff));
							String o2 = concat(Integer.toHexString((int) tmpBuffer[48+1] & 0xff));
							String o3 = concat(Integer.toHexString((int) tmpBuffer[48+2] & 0xff));
							String o4 = concat(Integer.toHexString((int) tmpBuffer[48+3] & 0xff));
							String o5 = concat(Integer.toHexString((int) tmpBuffer[48+4] & 0xff));
							String o6 = concat(Integer.toHexString((int) tmpBuffer[48+5] & 0xff));
							if (o1.length() == 1){
								 o1 = "0" + o1;
							}
							// Six two-digit hex pairs joined with colons. This string is the
							// device key for every isuserexists3, GetUser and GetAlarm call below.
							macAddress=o1 + ":" + o2 + ":" + o3 + ":" + o4 + ":" + o5 + ":" + o6;
							// Both values are reset here and taken from record 0 in the loop's
							// first pass, which comes before any record's branch reads them.
							index=0;
							defalutauthority=0;
							// Both deletions run before any record of this chunk is stored.
							Alarms.deleteallAlarm(context);
							Alarms.deleteallUser(context);
							// Record i starts at 100 + 88*i. Within a record: 0..2 are use, week
							// and onoff; 4..7 count; 8..11 interval; 12..15 mask1; 16..19 the
							// duration; 20..27 and 40..47 the two MAC fields; 32..39 begin; 48..51
							// mask2; 56..87 mark.
							for(int i=0;i<8;i++){
								// The TDO instance is used here only for byteToLong and
								// little_bytesToInt.
								TDO Command=new TDO();
								lasttime_near_run_time_num = 0;
								near_run_time_num = 0;
								for(int j=0;j<8;j++){
									lasttime_near_run_time[j] =  tmpBuffer[100+88*i+20+j];
								}
								// A non-zero decoded value means this MAC slot is filled. The MAC
								// string itself uses only the field's first six bytes.
								lasttime_near_run_time_num = Command.byteToLong(lasttime_near_run_time);
								for(int j=0;j<4;j++){
									mask1[j] = tmpBuffer[88*i+100+12+j];
								}
								mask1_num=Command.little_bytesToInt(mask1);
								for(int j=0;j<8;j++){
									near_run_time[j] = tmpBuffer[88*i+100+40+j];
								}
								near_run_time_num=Command.byteToLong(near_run_time);
								for(int j=0;j<4;j++){
									mask2[j] = tmpBuffer[88*i+100+48+j];
								}
								mask2_num=Command.little_bytesToInt(mask2);
								// Record 0 sets the mode for the whole chunk: its first MAC
								// field's value becomes index, and its mask1 becomes
								// defalutauthority.
								if(i==0){
									index=lasttime_near_run_time_num ;
									defalutauthority=mask1_num;
								}
								// With index 0, only records 4..7 become users, with fixed values.
								// Records 0..3 add no user in this mode but can still become
								// alarms below.
								if(index==0){
									// Records 4..7 map to macnum slots 2*(i-4) and 2*(i-4)+1. For
									// example, record 6 fills slots 4 and 5.
									if(i>=4){
										if(lasttime_near_run_time_num !=0){
											o1 = concat(Integer.toHexString((int) tmpBuffer[100+88*i+20+0] & 0xff));
											o2 = concat(Integer.toHexString((int) tmpBuffer[100+88*i+20+1] & 0xff));
											o3 = concat(Integer.toHexString((int) tmpBuffer[100+88*i+20+2] & 0xff));
											o4 = concat(Integer.toHexString((int) tmpBuffer[100+88*i+20+3] & 0xff));
											o5 = concat(Integer.toHexString((int) tmpBuffer[100+88*i+20+4] & 0xff));
											o6 = concat(Integer.toHexString((int) tmpBuffer[100+88*i+20+5] & 0xff));
								
											if (o1.length() == 1){
												 o1 = "0" + o1;
										        }
											macnum[2*(i-4)]=o1+":"+o2+":"+o3+":"+o4+":"+o5+":"+o6;

											// A mask1 of 30 or less passes flag 1, and a mask1
											// above 30 passes flag 0. This holds both for updating
											// an existing entry and for adding a new one.
											if(this.mask1_num<=30){
												// An existing (phone MAC, device MAC) pair is
												// rewritten from its cursor with setUser2. Otherwise
												// a new UserList is added. An exception during the
												// rewrite is swallowed.
												if(Alarms.isuserexists3(context.getContentResolver(), macnum[2*(i-4)], macAddress)){
													Cursor cursor = null;
													try {
													cursor = Alarms.getUserCursor(context.getContentResolver(),macnum[2*(i-4)], macAddress);
													UserList mm=new UserList(cursor, 255, 1, 0,65534,0,10);
													Alarms.setUser2(context, mm);
													} catch (Exception e) {
													} finally {
														// The cursor is closed in finally, so it is released
														// even when building or saving the UserList threw.
														if (cursor != null) {
															cursor.close();
														}			
													}			
												}
												else{
													
													// New entries get the placeholder name "PhoneName".
													UserList m=new UserList(macnum[2*(i-4)], "PhoneName", 65534,1,0,0,macAddress,65534);
													Alarms.addUser(context, m);
											     }
											}
											else{
												if(Alarms.isuserexists3(context.getContentResolver(), macnum[2*(i-4)], macAddress)){
													Cursor cursor = null;
													try {
													cursor = Alarms.getUserCursor(context.getContentResolver(),macnum[2*(i-4)], macAddress);
													UserList mm=new UserList(cursor, 255, 0, 0,65534,0,10);
													Alarms.setUser2(context, mm);
													} catch (Exception e) {
													} finally {
														if (cursor != null) {
															cursor.close();
														}			
													}			
												}
												else{
													
													UserList m=new UserList(macnum[2*(i-4)], "PhoneName", 65534,0,0,0,macAddress,65534);
													Alarms.addUser(context, m);
											     }	
											}
										}
										// The second MAC field, at 40..45, fills the odd slot and
										// is tested against mask2 with the same threshold of 30 or
										// less.
										if(near_run_time_num !=0){
											o1 = concat(Integer.toHexString((int) tmpBuffer[100+88*i+40+0] & 0xff));
											o2 = concat(Integer.toHexString((int) tmpBuffer[100+88*i+40+1] & 0xff));
											o3 = concat(Integer.toHexString((int) tmpBuffer[100+88*i+40+2] & 0xff));
											o4 = concat(Integer.toHexString((int) tmpBuffer[100+88*i+40+3] & 0xff));
											o5 = concat(Integer.toHexString((int) tmpBuffer[100+88*i+40+4] & 0xff));
											o6 = concat(Integer.toHexString((int) tmpBuffer[100+88*i+40+5] & 0xff));
								
											if (o1.length() == 1){
												 o1 = "0" + o1;
										        }
											macnum[2*(i-4)+1]=o1+":"+o2+":"+o3+":"+o4+":"+o5+":"+o6;
											if(this.mask2_num<=30){
												if(Alarms.isuserexists3(context.getContentResolver(), macnum[2*(i-4)+1], macAddress)){
													Cursor cursor = null;
													try {
													cursor = Alarms.getUserCursor(context.getContentResolver(),macnum[2*(i-4)+1], macAddress);
													UserList mm=new UserList(cursor, 65534, 1, 0, 65534,0,10);
													Alarms.setUser2(context, mm);
													} catch (Exception e) {
													} finally {
														if (cursor != null) {
															cursor.close();
														}			
													}			
												}
												else{
													
													UserList m=new UserList(macnum[2*(i-4)+1], "PhoneName", 65534,1,0,0,macAddress,65534);
													Alarms.addUser(context, m);
											     }	
											}
											else{
												if(Alarms.isuserexists3(context.getContentResolver(), macnum[2*(i-4)+1], macAddress)){
													Cursor cursor = null;
													try {
													cursor = Alarms.getUserCursor(context.getContentResolver(),macnum[2*(i-4)+1], macAddress);
													UserList mm=new UserList(cursor, 65534, 0, 0,65534,0,10);
													Alarms.setUser2(context, mm);
													} catch (Exception e) {
													} finally {
														if (cursor != null) {
															cursor.close();
														}			
													}			
												}
												else{
													
													UserList m=new UserList(macnum[2*(i-4)+1], "PhoneName", 65534,0,0,0,macAddress,65534);
													Alarms.addUser(context, m);
											     }	
											}
										}
									}
								}
								else if(i<4){
									if(lasttime_near_run_time_num !=0){
										// Record 0's first MAC is built with 256 in place of its
										// mask. Its mask1_num equals defalutauthority, which was
										// set just above for i == 0.
										if(i==0){
											o1 = concat(Integer.toHexString((int) tmpBuffer[100+88*i+20+0] & 0xff));
											o2 = concat(Integer.toHexString((int) tmpBuffer[100+88*i+20+1] & 0xff));
											o3 = concat(Integer.toHexString((int) tmpBuffer[100+88*i+20+2] & 0xff));
											o4 = concat(Integer.toHexString((int) tmpBuffer[100+88*i+20+3] & 0xff));
											o5 = concat(Integer.toHexString((int) tmpBuffer[100+88*i+20+4] & 0xff));
											o6 = concat(Integer.toHexString((int) tmpBuffer[100+88*i+20+5] & 0xff));
								
											if (o1.length() == 1){
												 o1 = "0" + o1;
										        }
											isauthorityuser[2*i]=o1+":"+o2+":"+o3+":"+o4+":"+o5+":"+o6;

											if(Alarms.isuserexists3(context.getContentResolver(), isauthorityuser[2*i], macAddress)){
												Cursor cursor = null;
												try {
												cursor = Alarms.getUserCursor(context.getContentResolver(),isauthorityuser[2*i], macAddress);
												UserList mm=new UserList(cursor, 256, 0, 1, mask1_num, 10);
												Alarms.setUser2(context, mm);
												} catch (Exception e) {
												} finally {
													if (cursor != null) {
														cursor.close();
													}			
												}			
											}
											else{
												
												UserList	m=new UserList(isauthorityuser[2*i],  "PhoneName", 256, 0, 1,1,macAddress,mask1_num);
												Alarms.addUser(context, m);
										     }
										}
										else{
											// Records 1..3 pass their own mask1 together with
											// defalutauthority.
											o1 = concat(Integer.toHexString((int) tmpBuffer[100+88*i+20+0] & 0xff));
											o2 = concat(Integer.toHexString((int) tmpBuffer[100+88*i+20+1] & 0xff));
											o3 = concat(Integer.toHexString((int) tmpBuffer[100+88*i+20+2] & 0xff));
											o4 = concat(Integer.toHexString((int) tmpBuffer[100+88*i+20+3] & 0xff));
											o5 = concat(Integer.toHexString((int) tmpBuffer[100+88*i+20+4] & 0xff));
											o6 = concat(Integer.toHexString((int) tmpBuffer[100+88*i+20+5] & 0xff));
								
											if (o1.length() == 1){
												 o1 = "0" + o1;
										        }
											isauthorityuser[2*i]=o1+":"+o2+":"+o3+":"+o4+":"+o5+":"+o6;

											if(Alarms.isuserexists3(context.getContentResolver(), isauthorityuser[2*i], macAddress)){
												Cursor cursor = null;
												try {
												cursor = Alarms.getUserCursor(context.getContentResolver(),isauthorityuser[2*i], macAddress);
												UserList mm=new UserList(cursor, mask1_num, 0, 1,defalutauthority,true);
												Alarms.setUser2(context, mm);
												} catch (Exception e) {
												} finally {
													if (cursor != null) {
														cursor.close();
													}			
												}			
											}
											else{
												
												UserList	m=new UserList(isauthorityuser[2*i], "PhoneName", mask1_num,0, 1,0,macAddress,defalutauthority);
												Alarms.addUser(context, m);
										     }	
										}
												
									}
									// The second MAC of records 0..3 fills slot 2i+1 and passes
									// mask2.
									if(near_run_time_num !=0){
										
										o1 = concat(Integer.toHexString((int) tmpBuffer[100+88*i+40+0] & 0xff));
										o2 = concat(Integer.toHexString((int) tmpBuffer[100+88*i+40+1] & 0xff));
										o3 = concat(Integer.toHexString((int) tmpBuffer[100+88*i+40+2] & 0xff));
										o4 = concat(Integer.toHexString((int) tmpBuffer[100+88*i+40+3] & 0xff));
										o5 = concat(Integer.toHexString((int) tmpBuffer[100+88*i+40+4] & 0xff));
										o6 = concat(Integer.toHexString((int) tmpBuffer[100+88*i+40+5] & 0xff));
							
										if (o1.length() == 1){
											 o1 = "0" + o1;
									        }
								
										isauthorityuser[2*i+1]=o1+":"+o2+":"+o3+":"+o4+":"+o5+":"+o6;
										
										if(Alarms.isuserexists3(context.getContentResolver(), isauthorityuser[2*i+1], macAddress)){
											Cursor cursor = null;
											try {
											cursor = Alarms.getUserCursor(context.getContentResolver(),isauthorityuser[2*i+1], macAddress);
											UserList mm=new UserList(cursor, mask2_num, 0, 1,defalutauthority,true);
											Alarms.setUser2(context, mm);
											} catch (Exception e) {
											} finally {
												if (cursor != null) {
													cursor.close();
												}			
											}		
										}
										else{
											UserList	m=new UserList(isauthorityuser[2*i+1], "PhoneName", mask2_num, 0,1,0, macAddress,defalutauthority);
											Alarms.addUser(context, m);
									     
										}
								     }
								}
								else{
									// Records 4..7 while index is non-zero use the same slots as
									// in index-0 mode but pass defalutauthority. The first MAC's
									// flag is 1 only when mask1 is below 30, so a mask1 of exactly
									// 30 gives 0.
									if(lasttime_near_run_time_num !=0){
										o1 = concat(Integer.toHexString((int) tmpBuffer[100+88*i+20+0] & 0xff));
										o2 = concat(Integer.toHexString((int) tmpBuffer[100+88*i+20+1] & 0xff));
										o3 = concat(Integer.toHexString((int) tmpBuffer[100+88*i+20+2] & 0xff));
										o4 = concat(Integer.toHexString((int) tmpBuffer[100+88*i+20+3] & 0xff));
										o5 = concat(Integer.toHexString((int) tmpBuffer[100+88*i+20+4] & 0xff));
										o6 = concat(Integer.toHexString((int) tmpBuffer[100+88*i+20+5] & 0xff));
							
										if (o1.length() == 1){
											 o1 = "0" + o1;
									        }
										macnum[2*(i-4)]=o1+":"+o2+":"+o3+":"+o4+":"+o5+":"+o6;

										if(this.mask1_num<30){
											if(Alarms.isuserexists3(context.getContentResolver(), macnum[2*(i-4)], macAddress)){
												Cursor cursor = null;
												try {
												cursor = Alarms.getUserCursor(context.getContentResolver(),macnum[2*(i-4)], macAddress);
												UserList mm=new UserList(cursor, 1, defalutauthority, true);
												Alarms.setUser2(context, mm);
												} catch (Exception e) {
												} finally {
													if (cursor != null) {
														cursor.close();
													}			
												}			
											}
											else{
												
												UserList m=new UserList(macnum[2*(i-4)], "PhoneName", defalutauthority,1,0,0, macAddress,defalutauthority);
												Alarms.addUser(context, m);
										     }
										}
										else{
											if(Alarms.isuserexists3(context.getContentResolver(), macnum[2*(i-4)], macAddress)){
												Cursor cursor = null;
												try {
												cursor = Alarms.getUserCursor(context.getContentResolver(),macnum[2*(i-4)], macAddress);
												UserList mm=new UserList(cursor, 0, defalutauthority, true);
												Alarms.setUser2(context, mm);
												} catch (Exception e) {
												} finally {
													if (cursor != null) {
														cursor.close();
													}			
												}			
											}
											else{
												
												UserList m=new UserList(macnum[2*(i-4)], "PhoneName", defalutauthority,0,0,0, macAddress,defalutauthority);
												Alarms.addUser(context, m);
										     }	
										}
									}
									// For the second MAC, a mask2 of 30 or less gives flag 1.
									if(near_run_time_num !=0){
										o1 = concat(Integer.toHexString((int) tmpBuffer[100+88*i+40+0] & 0xff));
										o2 = concat(Integer.toHexString((int) tmpBuffer[100+88*i+40+1] & 0xff));
										o3 = concat(Integer.toHexString((int) tmpBuffer[100+88*i+40+2] & 0xff));
										o4 = concat(Integer.toHexString((int) tmpBuffer[100+88*i+40+3] & 0xff));
										o5 = concat(Integer.toHexString((int) tmpBuffer[100+88*i+40+4] & 0xff));
										o6 = concat(Integer.toHexString((int) tmpBuffer[100+88*i+40+5] & 0xff));
							
										if (o1.length() == 1){
											 o1 = "0" + o1;
									        }
										macnum[2*(i-4)+1]=o1+":"+o2+":"+o3+":"+o4+":"+o5+":"+o6;
										if(this.mask2_num<=30){
											if(Alarms.isuserexists3(context.getContentResolver(), macnum[2*(i-4)+1], macAddress)){
												Cursor cursor = null;
												try {
												cursor = Alarms.getUserCursor(context.getContentResolver(),macnum[2*(i-4)+1], macAddress);
												UserList mm=new UserList(cursor, 1, defalutauthority, true);
												Alarms.setUser2(context, mm);
												} catch (Exception e) {
												} finally {
													if (cursor != null) {
														cursor.close();
													}			
												}			
											}
											else{
												
												UserList m=new UserList(macnum[2*(i-4)+1], "PhoneName", defalutauthority,1,0,0, macAddress,defalutauthority);
												Alarms.addUser(context, m);
										     }	
										}
										else{
											if(Alarms.isuserexists3(context.getContentResolver(), macnum[2*(i-4)+1], macAddress)){
												Cursor cursor = null;
												try {
												cursor = Alarms.getUserCursor(context.getContentResolver(),macnum[2*(i-4)+1], macAddress);
												UserList mm=new UserList(cursor, 0, defalutauthority, true);
												Alarms.setUser2(context, mm);
												} catch (Exception e) {
												} finally {
													if (cursor != null) {
														cursor.close();
													}			
												}			
											}
											else{
												
												UserList m=new UserList(macnum[2*(i-4)+1], "PhoneName", defalutauthority,0,0,0, macAddress,defalutauthority);
												Alarms.addUser(context, m);
										     }	
										}
									}
								}
								// Runs in both modes and for all eight records. A non-zero count
								// is what makes the record an alarm.
								for (int l = 0; l < 4; l++)
									count[l] =  tmpBuffer[100+88*i+4+l];
								 countnum = Command.little_bytesToInt(count);
								if (countnum != 0) {
									// Bytes are stored signed, so values 0x80..0xff become
									// negative. A week byte of 0xff reads as -1 and is mapped to
									// 0.
									this.use = ( tmpBuffer[100+88*i+0]);
									week = ( tmpBuffer[100+88*i+1]);
									if (week == -1)
										week = 0;
									this.onoff = ( tmpBuffer[100+88*i+2]);
									// The record's position becomes the alarm id, and
									// isalarmexists below looks the alarm up by that id.
									this.id = i;
									for (int l = 0; l < 4; l++)
										interval[l] =  tmpBuffer[100+88*i+8+l];
									 intervalnum = Command
											.little_bytesToInt(interval);
									for (int l02 = 0; l02 < 4; l02++)
										lasttime[l02] =  tmpBuffer[100+88*i+16+l02];
									 // Converts milliseconds to seconds by integer division. For
									 // example, 5400000 becomes 5400, which formatTime turns into
									 // 1 hour 30 minutes.
									 lasttimenum = Command
											.little_bytesToInt(lasttime)/TIME_MILLISECONDS;
									for(int j=0;j<8;j++){
									lasttime_near_run_time[j] =  tmpBuffer[100+88*i+20+j];
									}
									lasttime_near_run_time_num = Command.byteToLong(lasttime_near_run_time);
									for(int j=0;j<8;j++){
										begin[j] =  tmpBuffer[100+88*i+32+j];
									}
									beginnum=Command.byteToLong(begin);
									// fun is read only from record 0, and only when its count is
									// non-zero. These are the same bytes 48..51 that gave record
									// 0's mask2.
									if(i==0){
									for(int j=0;j<4;j++){
										fun[j] =  tmpBuffer[100+88*i+48+j];
									}
									fun_num = Command.little_bytesToInt(fun);
									}
									// Each non-zero byte of the 32-byte mark field is copied to
									// its own position j and counted. The first markcount bytes of
									// mark are then decoded as UTF-8. For example, 6 text bytes
									// followed by 26 zeros give a 6-byte string.
									int markcount=0;		
									for(int j=0;j<32;j++){
										if(tmpBuffer[100+88*i+56+j]!=0){
											mark[j] =  tmpBuffer[100+88*i+56+j];
											markcount++;
										}
									}
                             byte[] b=new byte[markcount];
                              System.arraycopy(mark, 0, b, 0, markcount);
                              marknum=new String(b, "utf-8");
                              
									// onoff 1 puts begin into (hours, minutes) and begin plus the
									// duration, or plus 5 minutes when there is none, into
									// (hours2, minutes2). Other onoff values fill the two pairs
									// the other way round.
									if (this.onoff == 1) {
										
										if (lasttimenum>0) {
											this.startebabled=true;
											this.stopenabled=true;
										
											// The seconds round the minute: 0..30 keep it and
											// 31..59 add one. For example, 07:20:45 gives 07:21,
											// and 07:59:45 gives minute 60, which is carried below
											// to 08:00.
											hours = Integer.parseInt(getHour(beginnum));
											sec = Integer.parseInt(getSec(beginnum));
											if(sec==0){
												minutes= Integer.parseInt(getMinute(beginnum));			
											}
											else if(sec>30&&sec<=59){
												minutes=Integer.parseInt(getMinute(beginnum))+1;
											}
											else if(sec>0&&sec<=30){
												minutes=Integer.parseInt(getMinute(beginnum));
											}
									          // Adds the duration as whole hours and minutes. For
									          // example, 08:45 plus 1800 s gives hours2 8 and
									          // minutes2 75, which are carried below to 09:15.
									          hhmm=formatTime(lasttimenum);
									          hours2 = (int)(hours+hhmm[0]);							
									          minutes2 = (int)(minutes+hhmm[1]);
										} else {
											this.startebabled=true;
											this.stopenabled=false;
											hours = Integer.parseInt(getHour(beginnum));
											sec = Integer.parseInt(getSec(beginnum));
											if(sec==0){
												minutes= Integer.parseInt(getMinute(beginnum));			
											}
											else if(sec>30&&sec<=59){
												minutes=Integer.parseInt(getMinute(beginnum))+1;
											}
											else if(sec>0&&sec<=30){
												minutes=Integer.parseInt(getMinute(beginnum));
											}
												// With no duration, the other time is 5 minutes
												// after the rounded minute. For example, 10:58 gives
												// 10:63, which is carried below to 11:03.
												hours2 =Integer.parseInt(getHour(beginnum));					
									            minutes2 = minutes+5;
										}
									} else {
										if (lasttimenum>0) {
											this.startebabled=true;
											this.stopenabled=true;
                                          
											// Same rounding as above, but begin goes into (hours2,
											// minutes2), and (hours, minutes) is begin plus the
											// duration.
											hours2 = Integer.parseInt(getHour(beginnum));
											sec = Integer.parseInt(getSec(beginnum));
											if(sec==0){
												minutes2= Integer.parseInt(getMinute(beginnum));			
											}
											else if(sec>30&&sec<=59){
												minutes2=Integer.parseInt(getMinute(beginnum))+1;
											}
											else if(sec>0&&sec<=30){
												minutes2=Integer.parseInt(getMinute(beginnum));
											}
											hhmm=formatTime(lasttimenum);
											hours = (int)(hours2+hhmm[0]);							
									        minutes = (int)(minutes2+hhmm[1]);
										} else {
											// Only the stop side is enabled, and (hours, minutes)
											// is begin plus 5 minutes.
											this.startebabled=false;
											this.stopenabled=true;
											hours2 = Integer.parseInt(getHour(beginnum));
											sec = Integer.parseInt(getSec(beginnum));
											if(sec==0){
												minutes2= Integer.parseInt(getMinute(beginnum));			
											}
											else if(sec>30&&sec<=59){
												minutes2=Integer.parseInt(getMinute(beginnum))+1;
											}
											else if(sec>0&&sec<=30){
												minutes2=Integer.parseInt(getMinute(beginnum));
											}
												hours =Integer.parseInt(getHour(beginnum));					
											minutes = minutes2+5;
										}	
									}
									// Minutes past 59 carry into the hour and hours past 23 wrap past
									// midnight: 08:45 plus 30 min ends at 09:15, 23:50 plus 20 min at 00:10.
									hours += minutes / 60;
									minutes %= 60;
									hours %= 24;
									hours2 += minutes2 / 60;
									minutes2 %= 60;
									hours2 %= 24;

									// Looked up by id alone. An existing alarm is rewritten from
									// its cursor with setAlarm, and any exception there is
									// swallowed. Otherwise a new Alarm is added.
									if(Alarms.isalarmexists(context.getContentResolver(),id)){
										Cursor cursor = null;
										try {
										cursor = Alarms.getAlarmCursor(context.getContentResolver(), id);
						                  
										Alarm  al=new  Alarm(cursor,id,hours,minutes,hours2,minutes2,startebabled,stopenabled,use,week,onoff,marknum,id,macAddress);
										Alarms.setAlarm(context, al);
										
										} catch (Exception e) {
										} finally {
											// The alarm cursor is closed in finally, even if the
											// constructor or setAlarm threw.
											if (cursor != null) {
												cursor.close();
											}					
										}	
									}
									else{
										Alarm al=new Alarm(id,hours,minutes,hours2,minutes2,startebabled,stopenabled,use,week,onoff,marknum,id,0,macAddress);
										Alarms.addAlarm(context, al);
										
									}

							      }
							}
							// Only when index is non-zero is the whole isauthorityuser array, null
							// slots included, passed on, and only after all eight records are
							// stored.
							if(index!=0){
								Alarms.updateisauthusers(context, context.getContentResolver(), isauthorityuser,macAddress);
							}
						}
							
						// Runs for every 956-byte chunk, even one that failed the header test. In
						// that case macAddress still holds the value from the last accepted chunk,
						// or null if there was none.
						userlist=Alarms.GetUser(context, context.getContentResolver(),macAddress);
						
						alarmlist=Alarms.GetAlarm(context, context.getContentResolver(), macAddress);
					}
					else if(size==996){
						
						// The same header test at the shifted offsets. Everything below repeats
						// the 956 case with 140 in place of 100.
						if(tmpBuffer[42] == 0x03&&tmpBuffer[52]==92&&tmpBuffer[53]==108&&tmpBuffer[54]==92&&tmpBuffer[55]==108){
							String o1 = concat(Integer.toHexString((int) tmpBuffer[88+0] & 0xff));
							String o2 = concat(Integer.toHexString((int) tmpBuffer[88+1] & 0xff));
							String o3 = concat(Integer.toHexString((int) tmpBuffer[88+2] & 0xff));
							String o4 = concat(Integer.toHexString((int) tmpBuffer[88+3] & 0xff));
							String o5 = concat(Integer.toHexString((int) tmpBuffer[88+4] & 0xff));
							String o6 = concat(Integer.toHexString((int) tmpBuffer[88+5] & 0xff));
							if (o1.length() == 1){
								 o1 = "0" + o1;
						        }
							macAddress=o1 + ":" + o2 + ":" + o3 + ":" + o4 + ":" + o5 + ":" + o6;
							index=0;
							defalutauthority=0;
							Alarms.deleteallAlarm(context);
							Alarms.deleteallUser(context);
							// Same per-record offsets as the 956 case, counted from 140 + 88*i.
							for(int i=0;i<8;i++){
								TDO Command=new TDO();
								lasttime_near_run_time_num = 0;
								near_run_time_num = 0;
								for(int j=0;j<8;j++){
									lasttime_near_run_time[j] =  tmpBuffer[140+88*i+20+j];
								}
								lasttime_near_run_time_num = Command.byteToLong(lasttime_near_run_time);
								for(int j=0;j<4;j++){
									mask1[j] = tmpBuffer[88*i+140+12+j];
								}
								mask1_num=Command.little_bytesToInt(mask1);
								for(int j=0;j<8;j++){
									near_run_time[j] = tmpBuffer[88*i+140+40+j];
								}
								near_run_time_num=Command.byteToLong(near_run_time);
								for(int j=0;j<4;j++){
									mask2[j] = tmpBuffer[88*i+140+48+j];
								}
								mask2_num=Command.little_bytesToInt(mask2);
								// Record 0 again sets index and defalutauthority before any branch
								// reads them in this pass.
								if(i==0){
									index=lasttime_near_run_time_num ;
									
									defalutauthority=mask1_num;
								}
								// Index-0 mode: only records 4..7 add users, with fixed values and
								// the 30-or-less flag test.
								if(index==0){
									if(i>=4){
										if(lasttime_near_run_time_num !=0){
											o1 = concat(Integer.toHexString((int) tmpBuffer[140+88*i+20+0] & 0xff));
											o2 = concat(Integer.toHexString((int) tmpBuffer[140+88*i+20+1] & 0xff));
											o3 = concat(Integer.toHexString((int) tmpBuffer[140+88*i+20+2] & 0xff));
											o4 = concat(Integer.toHexString((int) tmpBuffer[140+88*i+20+3] & 0xff));
											o5 = concat(Integer.toHexString((int) tmpBuffer[140+88*i+20+4] & 0xff));
											o6 = concat(Integer.toHexString((int) tmpBuffer[140+88*i+20+5] & 0xff));
								
											if (o1.length() == 1){
												 o1 = "0" + o1;
										        }
											macnum[2*(i-4)]=o1+":"+o2+":"+o3+":"+o4+":"+o5+":"+o6;
											
											if(this.mask1_num<=30){
												if(Alarms.isuserexists3(context.getContentResolver(), macnum[2*(i-4)], macAddress)){
													Cursor cursor = null;
													try {
													cursor = Alarms.getUserCursor(context.getContentResolver(),macnum[2*(i-4)], macAddress);
													UserList mm=new UserList(cursor, 255, 1, 0,65534,0,10);
													Alarms.setUser2(context, mm);
													} catch (Exception e) {
													} finally {
														if (cursor != null) {
															cursor.close();
														}			
													}			
												}
												else{
											
													UserList m=new UserList(macnum[2*(i-4)], "PhoneName", 65534, 1,0,0, macAddress,65534);
													Alarms.addUser(context, m);
											     }
											}
											else{
												if(Alarms.isuserexists3(context.getContentResolver(), macnum[2*(i-4)], macAddress)){
													Cursor cursor = null;
													try {
													cursor = Alarms.getUserCursor(context.getContentResolver(),macnum[2*(i-4)], macAddress);
													UserList mm=new UserList(cursor, 255, 0, 0,65534,0,10);
													Alarms.setUser2(context, mm);
													} catch (Exception e) {
													} finally {
														if (cursor != null) {
															cursor.close();
														}			
													}			
												}
												else{
													
													UserList m=new UserList(macnum[2*(i-4)], "PhoneName", 65534, 0,0,0, macAddress,65534);
													Alarms.addUser(context, m);
											     }	
											}
										}
										if(near_run_time_num !=0){
											o1 = concat(Integer.toHexString((int) tmpBuffer[140+88*i+40+0] & 0xff));
											o2 = concat(Integer.toHexString((int) tmpBuffer[140+88*i+40+1] & 0xff));
											o3 = concat(Integer.toHexString((int) tmpBuffer[140+88*i+40+2] & 0xff));
											o4 = concat(Integer.toHexString((int) tmpBuffer[140+88*i+40+3] & 0xff));
											o5 = concat(Integer.toHexString((int) tmpBuffer[140+88*i+40+4] & 0xff));
											o6 = concat(Integer.toHexString((int) tmpBuffer[140+88*i+40+5] & 0xff));
								
											if (o1.length() == 1){
												 o1 = "0" + o1;
										        }
											macnum[2*(i-4)+1]=o1+":"+o2+":"+o3+":"+o4+":"+o5+":"+o6;
											if(this.mask2_num<=30){
												if(Alarms.isuserexists3(context.getContentResolver(), macnum[2*(i-4)+1], macAddress)){
													Cursor cursor = null;
													try {
													cursor = Alarms.getUserCursor(context.getContentResolver(),macnum[2*(i-4)+1], macAddress);
													UserList mm=new UserList(cursor, 65534, 1, 0, 65534,0,10);
													Alarms.setUser2(context, mm);
													} catch (Exception e) {
													} finally {
														if (cursor != null) {
															cursor.close();
														}			
													}			
												}
												else{
													
													UserList m=new UserList(macnum[2*(i-4)+1], "PhoneName", 65534, 1,0,0, macAddress,65534);
													Alarms.addUser(context, m);
											     }	
											}
											else{
												if(Alarms.isuserexists3(context.getContentResolver(), macnum[2*(i-4)+1], macAddress)){
													Cursor cursor = null;
													try {
													cursor = Alarms.getUserCursor(context.getContentResolver(),macnum[2*(i-4)+1], macAddress);
													UserList mm=new UserList(cursor, 65534, 0, 0, 65534,0,10);
													Alarms.setUser2(context, mm);
													} catch (Exception e) {
													} finally {
														if (cursor != null) {
															cursor.close();
														}			
													}			
												}
												else{
													
													UserList m=new UserList(macnum[2*(i-4)+1], "PhoneName", 65534, 0,0,0, macAddress,65534);
													Alarms.addUser(context, m);
											     }	
											}
										}
									}
								}
								else if(i<4){
									if(lasttime_near_run_time_num !=0){
										if(i==0){
											o1 = concat(Integer.toHexString((int) tmpBuffer[140+88*i+20+0] & 0xff));
											o2 = concat(Integer.toHexString((int) tmpBuffer[140+88*i+20+1] & 0xff));
											o3 = concat(Integer.toHexString((int) tmpBuffer[140+88*i+20+2] & 0xff));
											o4 = concat(Integer.toHexString((int) tmpBuffer[140+88*i+20+3] & 0xff));
											o5 = concat(Integer.toHexString((int) tmpBuffer[140+88*i+20+4] & 0xff));
											o6 = concat(Integer.toHexString((int) tmpBuffer[140+88*i+20+5] & 0xff));
								
											if (o1.length() == 1){
												 o1 = "0" + o1;
										        }
											isauthorityuser[2*i]=o1+":"+o2+":"+o3+":"+o4+":"+o5+":"+o6;
											if(Alarms.isuserexists3(context.getContentResolver(), isauthorityuser[2*i], macAddress)){
												Cursor cursor = null;
												try {
												cursor = Alarms.getUserCursor(context.getContentResolver(),isauthorityuser[2*i], macAddress);
												UserList mm=new UserList(cursor, 256, 0, 1, mask1_num, 10);
												Alarms.setUser2(context, mm);
												} catch (Exception e) {
												} finally {
													if (cursor != null) {
														cursor.close();
													}			
												}			
											}
											else{
												
												UserList	m=new UserList(isauthorityuser[2*i], "PhoneName", 256, 0, 1,1,macAddress,mask1_num);
												Alarms.addUser(context, m);
										     }
										}
										else{
											o1 = concat(Integer.toHexString((int) tmpBuffer[140+88*i+20+0] & 0xff));
											o2 = concat(Integer.toHexString((int) tmpBuffer[140+88*i+20+1] & 0xff));
											o3 = concat(Integer.toHexString((int) tmpBuffer[140+88*i+20+2] & 0xff));
											o4 = concat(Integer.toHexString((int) tmpBuffer[140+88*i+20+3] & 0xff));
											o5 = concat(Integer.toHexString((int) tmpBuffer[140+88*i+20+4] & 0xff));
											o6 = concat(Integer.toHexString((int) tmpBuffer[140+88*i+20+5] & 0xff));
								
											if (o1.length() == 1){
												 o1 = "0" + o1;
										        }
											isauthorityuser[2*i]=o1+":"+o2+":"+o3+":"+o4+":"+o5+":"+o6;

											if(Alarms.isuserexists3(context.getContentResolver(), isauthorityuser[2*i], macAddress)){
												Cursor cursor = null;
												try {
												cursor = Alarms.getUserCursor(context.getContentResolver(),isauthorityuser[2*i], macAddress);
												UserList mm=new UserList(cursor, mask1_num, 0, 1,defalutauthority,true);
												Alarms.setUser2(context, mm);
												} catch (Exception e) {
												} finally {
													if (cursor != null) {
														cursor.close();
													}			
												}			
											}
											else{
												
												UserList	m=new UserList(isauthorityuser[2*i], "PhoneName", mask1_num,0, 1,0,macAddress,defalutauthority);
												Alarms.addUser(context, m);
										     }	
										}
												
									}
									if(near_run_time_num !=0){
										
										o1 = concat(Integer.toHexString((int) tmpBuffer[140+88*i+40+0] & 0xff));
										o2 = concat(Integer.toHexString((int) tmpBuffer[140+88*i+40+1] & 0xff));
										o3 = concat(Integer.toHexString((int) tmpBuffer[140+88*i+40+2] & 0xff));
										o4 = concat(Integer.toHexString((int) tmpBuffer[140+88*i+40+3] & 0xff));
										o5 = concat(Integer.toHexString((int) tmpBuffer[140+88*i+40+4] & 0xff));
										o6 = concat(Integer.toHexString((int) tmpBuffer[140+88*i+40+5] & 0xff));
							
										if (o1.length() == 1){
											 o1 = "0" + o1;
									        }
								
										isauthorityuser[2*i+1]=o1+":"+o2+":"+o3+":"+o4+":"+o5+":"+o6;

										
										if(Alarms.isuserexists3(context.getContentResolver(), isauthorityuser[2*i+1], macAddress)){
											Cursor cursor = null;
											try {
											cursor = Alarms.getUserCursor(context.getContentResolver(),isauthorityuser[2*i+1], macAddress);
											UserList mm=new UserList(cursor, mask2_num, 0, 1,defalutauthority,true);
											Alarms.setUser2(context, mm);
											} catch (Exception e) {
											} finally {
												if (cursor != null) {
													cursor.close();
												}			
											}		
										}
										else{
											UserList	m=new UserList(isauthorityuser[2*i+1], "PhoneName", mask2_num, 0,1,0, macAddress,defalutauthority);
											Alarms.addUser(context, m);
									     
										}
								     }
								}
								else{
									// Records 4..7 with index non-zero. As before, the first MAC's
									// flag is 1 only when mask1 is below 30, and the second MAC's
									// flag is 1 when mask2 is 30 or less.
									if(lasttime_near_run_time_num !=0){
										o1 = concat(Integer.toHexString((int) tmpBuffer[140+88*i+20+0] & 0xff));
										o2 = concat(Integer.toHexString((int) tmpBuffer[140+88*i+20+1] & 0xff));
										o3 = concat(Integer.toHexString((int) tmpBuffer[140+88*i+20+2] & 0xff));
										o4 = concat(Integer.toHexString((int) tmpBuffer[140+88*i+20+3] & 0xff));
										o5 = concat(Integer.toHexString((int) tmpBuffer[140+88*i+20+4] & 0xff));
										o6 = concat(Integer.toHexString((int) tmpBuffer[140+88*i+20+5] & 0xff));
							
										if (o1.length() == 1){
											 o1 = "0" + o1;
									        }
										macnum[2*(i-4)]=o1+":"+o2+":"+o3+":"+o4+":"+o5+":"+o6;
										
										if(this.mask1_num<30){
											if(Alarms.isuserexists3(context.getContentResolver(), macnum[2*(i-4)], macAddress)){
												Cursor cursor = null;
												try {
												cursor = Alarms.getUserCursor(context.getContentResolver(),macnum[2*(i-4)], macAddress);
												UserList mm=new UserList(cursor, 1, defalutauthority, true);
												Alarms.setUser2(context, mm);
												} catch (Exception e) {
												} finally {
													if (cursor != null) {
														cursor.close();
													}			
												}			
											}
											else{
										
												UserList m=new UserList(macnum[2*(i-4)], "PhoneName", defalutauthority, 1,0,0, macAddress,defalutauthority);
												Alarms.addUser(context, m);
										     }
										}
										else{
											if(Alarms.isuserexists3(context.getContentResolver(), macnum[2*(i-4)], macAddress)){
												Cursor cursor = null;
												try {
												cursor = Alarms.getUserCursor(context.getContentResolver(),macnum[2*(i-4)], macAddress);
												UserList mm=new UserList(cursor, 0, defalutauthority, true);
												Alarms.setUser2(context, mm);
												} catch (Exception e) {
												} finally {
													if (cursor != null) {
														cursor.close();
													}			
												}			
											}
											else{
												
												UserList m=new UserList(macnum[2*(i-4)], "PhoneName", defalutauthority, 0,0,0, macAddress,defalutauthority);
												Alarms.addUser(context, m);
										     }	
										}
									}
									if(near_run_time_num !=0){
										o1 = concat(Integer.toHexString((int) tmpBuffer[140+88*i+40+0] & 0xff));
										o2 = concat(Integer.toHexString((int) tmpBuffer[140+88*i+40+1] & 0xff));
										o3 = concat(Integer.toHexString((int) tmpBuffer[140+88*i+40+2] & 0xff));
										o4 = concat(Integer.toHexString((int) tmpBuffer[140+88*i+40+3] & 0xff));
										o5 = concat(Integer.toHexString((int) tmpBuffer[140+88*i+40+4] & 0xff));
										o6 = concat(Integer.toHexString((int) tmpBuffer[140+88*i+40+5] & 0xff));
							
										if (o1.length() == 1){
											 o1 = "0" + o1;
									        }
										macnum[2*(i-4)+1]=o1+":"+o2+":"+o3+":"+o4+":"+o5+":"+o6;
										if(this.mask2_num<=30){
											if(Alarms.isuserexists3(context.getContentResolver(), macnum[2*(i-4)+1], macAddress)){
												Cursor cursor = null;
												try {
												cursor = Alarms.getUserCursor(context.getContentResolver(),macnum[2*(i-4)+1], macAddress);
												UserList mm=new UserList(cursor, 1, defalutauthority, true);
												Alarms.setUser2(context, mm);
												} catch (Exception e) {
												} finally {
													if (cursor != null) {
														cursor.close();
													}			
												}			
											}
											else{
												
												UserList m=new UserList(macnum[2*(i-4)+1], "PhoneName", defalutauthority, 1,0,0, macAddress,defalutauthority);
												Alarms.addUser(context, m);
										     }	
										}
										else{
											if(Alarms.isuserexists3(context.getContentResolver(), macnum[2*(i-4)+1], macAddress)){
												Cursor cursor = null;
												try {
												cursor = Alarms.getUserCursor(context.getContentResolver(),macnum[2*(i-4)+1], macAddress);
												UserList mm=new UserList(cursor, 0, defalutauthority, true);
												Alarms.setUser2(context, mm);
												} catch (Exception e) {
												} finally {
													if (cursor != null) {
														cursor.close();
													}			
												}			
											}
											else{
												
												UserList m=new UserList(macnum[2*(i-4)+1], "PhoneName", defalutauthority, 0,0,0, macAddress,defalutauthority);
												Alarms.addUser(context, m);
										     }	
										}
									}
								}
								// The alarm part of a record, with the same count test and field
								// offsets as the 956 case, shifted by 40.
								for (int l = 0; l < 4; l++)
									count[l] =  tmpBuffer[140+88*i+4+l];
								 countnum = Command.little_bytesToInt(count);
								if (countnum != 0) {
									this.use = ( tmpBuffer[140+88*i+0]);
									week = ( tmpBuffer[140+88*i+1]);
									if (week == -1)
										week = 0;
									this.onoff = ( tmpBuffer[140+88*i+2]);
									this.id = i;
									for (int l = 0; l < 4; l++)
										interval[l] =  tmpBuffer[140+88*i+8+l];
									 intervalnum = Command
											.little_bytesToInt(interval);
									for (int l02 = 0; l02 < 4; l02++)
										lasttime[l02] =  tmpBuffer[140+88*i+16+l02];
									 lasttimenum = Command
											.little_bytesToInt(lasttime)/TIME_MILLISECONDS;
									for(int j=0;j<8;j++){
									lasttime_near_run_time[j] =  tmpBuffer[140+88*i+20+j];
									}
									lasttime_near_run_time_num = Command.byteToLong(lasttime_near_run_time);
									for(int j=0;j<8;j++){
										begin[j] =  tmpBuffer[140+88*i+32+j];
									}
									beginnum=Command.byteToLong(begin);
									// As before, fun comes only from record 0's bytes 48..51, here
									// at 188..191.
									if(i==0){
									for(int j=0;j<4;j++){
										fun[j] =  tmpBuffer[140+88*i+48+j];
									}
									fun_num = Command.little_bytesToInt(fun);
									}
									int markcount=0;		
									for(int j=0;j<32;j++){
										if(tmpBuffer[140+88*i+56+j]!=0){
											mark[j] =  tmpBuffer[140+88*i+56+j];
											markcount++;
										}
									}
                             byte[] b=new byte[markcount];
                              System.arraycopy(mark, 0, b, 0, markcount);
                              marknum=new String(b, "utf-8");
                              
									// The same onoff and duration rules as the 956 case decide
									// which pair holds begin and which holds the offset time.
									if (this.onoff == 1) {
										
										if (lasttimenum>0) {
											this.startebabled=true;
											this.stopenabled=true;
										
											hours = Integer.parseInt(getHour(beginnum));
											sec = Integer.parseInt(getSec(beginnum));
											if(sec==0){
												minutes= Integer.parseInt(getMinute(beginnum));			
											}
											else if(sec>30&&sec<=59){
												minutes=Integer.parseInt(getMinute(beginnum))+1;
											}
											else if(sec>0&&sec<=30){
												minutes=Integer.parseInt(getMinute(beginnum));
											}
									          hhmm=formatTime(lasttimenum);
									          hours2 = (int)(hours+hhmm[0]);							
									          minutes2 = (int)(minutes+hhmm[1]);
										} else {
											this.startebabled=true;
											this.stopenabled=false;
											hours = Integer.parseInt(getHour(beginnum));
											sec = Integer.parseInt(getSec(beginnum));
											if(sec==0){
												minutes= Integer.parseInt(getMinute(beginnum));			
											}
											else if(sec>30&&sec<=59){
												minutes=Integer.parseInt(getMinute(beginnum))+1;
											}
											else if(sec>0&&sec<=30){
												minutes=Integer.parseInt(getMinute(beginnum));
											}
												hours2 =Integer.parseInt(getHour(beginnum));					
									            minutes2 = minutes+5;
										}
									} else {
										if (lasttimenum>0) {
											this.startebabled=true;
											this.stopenabled=true;
                                          
											hours2 = Integer.parseInt(getHour(beginnum));
											sec = Integer.parseInt(getSec(beginnum));
											if(sec==0){
												minutes2= Integer.parseInt(getMinute(beginnum));			
											}
											else if(sec>30&&sec<=59){
												minutes2=Integer.parseInt(getMinute(beginnum))+1;
											}
											else if(sec>0&&sec<=30){
												minutes2=Integer.parseInt(getMinute(beginnum));
											}
											hhmm=formatTime(lasttimenum);
											hours = (int)(hours2+hhmm[0]);							
									        minutes = (int)(minutes2+hhmm[1]);
										} else {
											this.startebabled=false;
											this.stopenabled=true;
											hours2 = Integer.parseInt(getHour(beginnum));
											sec = Integer.parseInt(getSec(beginnum));
											if(sec==0){
												minutes2= Integer.parseInt(getMinute(beginnum));			
											}
											else if(sec>30&&sec<=59){
												minutes2=Integer.parseInt(getMinute(beginnum))+1;
											}
											else if(sec>0&&sec<=30){
												minutes2=Integer.parseInt(getMinute(beginnum));
											}
												hours =Integer.parseInt(getHour(beginnum));					
											minutes = minutes2+5;
										}	
									}
									// Minutes past 59 carry into the hour and hours past 23 wrap past
									// midnight: 08:45 plus 30 min ends at 09:15, 23:50 plus 20 min at 00:10.
									hours += minutes / 60;
									minutes %= 60;
									hours %= 24;
									hours2 += minutes2 / 60;
									minutes2 %= 60;
									hours2 %= 24;

									// The same per-id lookup as the 956 case: an existing alarm is
									// rewritten and a missing one is added.
									if(Alarms.isalarmexists(context.getContentResolver(),id)){
										Cursor cursor = null;
										try {
										cursor = Alarms.getAlarmCursor(context.getContentResolver(), id);
						                  
										Alarm  al=new  Alarm(cursor,id,hours,minutes,hours2,minutes2,startebabled,stopenabled,use,week,onoff,marknum,id,macAddress);
										Alarms.setAlarm(context, al);
										
										} catch (Exception e) {
										} finally {
											if (cursor != null) {
												cursor.close();
											}					
										}	
									}
									else{
										Alarm al=new Alarm(id,hours,minutes,hours2,minutes2,startebabled,stopenabled,use,week,onoff,marknum,id,0,macAddress);
										Alarms.addAlarm(context, al);
										
									}


							      }
							}
							// The authorised-user array is passed on only in index-non-zero mode.
							if(index!=0){
								Alarms.updateisauthusers(context, context.getContentResolver(), isauthorityuser,macAddress);
							}
						}
							
						// Like the 956 case, this runs even if the header test failed.
						userlist=Alarms.GetUser(context, context.getContentResolver(),macAddress);
						
						alarmlist=Alarms.GetAlarm(context, context.getContentResolver(),macAddress);
					}
					// a non-zero device time below this value means the device clock must be set
					if (fun_num < 922752000 && fun_num != 0) {
						settimeflag = true;
					}
					// Called for every chunk read, parsed or not. For chunks of other sizes, the
					// lists passed are the ones left from the last 956- or 996-byte chunk.
					callback.tcp_receive(tmpBuffer, settimeflag,userlist,alarmlist);
					// tmpBuffer is dropped and settimeflag cleared so neither carries over into
					// the next chunk's callback.
					tmpBuffer = null;
					settimeflag = false;
				}
			}
		}
	}
