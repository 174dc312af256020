/*
 * Builds and parses the byte packets exchanged with a network-controlled switch. StartSmartConfig
 * masks Wi‑Fi credentials into an 88-byte buffer, and a background SendThread hands it to UDPMuc
 * byte by byte until StopSmartConfig clears the flag. The Set*, Write* and Delete* builders
 * assemble command frames from TDO.headdata, TDO.System_onoff and TDO.remotehead. Most of them
 * return either the bare frame or, when moveflag is non-zero, the frame with a 40-byte remote
 * header in front. ReadDevice and ReadGPIOData check a fixed byte pattern in received packets and
 * fill the deviceinfo and gpioinfo fields, which are reused on every call. The time helpers turn
 * millisecond timestamps and second counts into the hour and minute values that schedules use.
 */
package com.example.udp;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.dalvevio.weswitch.network.GetLocalMac;
import com.dalvevio.weswitch.network.TDO;
import com.dalvevio.weswitch.network.WIFIAdmin;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class SmartConfig {

    /**
     * Hours in a day; computed schedule hours wrap modulo this value.
     */
    private static final int TIME_HOURSES = 24;
    /**
     * Milliseconds per second; used to turn device millisecond durations into seconds and epoch
     * seconds back into milliseconds.
     */
    private static final int TIME_MILLISECONDS = 1000;
    /**
     * Serves as both seconds per minute and minutes per hour, so formatTime divides by it twice to
     * get hours.
     */
    private static final int TIME_NUMBERS = 60;
	
	byte[] desBytes;
	String desPass ;
	
	private Thread serSendThread;
	/**
	 * Loop condition of SendThread. StartSmartConfig sets it before starting the thread, and
	 * StopSmartConfig clears it.
	 */
	boolean sendflag = false;
	/**
	 * Non-null while a sender exists. StartSmartConfig starts a thread only when this is null, so
	 * a second start leaves the running thread in place, and that thread reads the refreshed
	 * headData array.
	 */
	private Thread smartSendThread = null;

    byte[] buffer = new byte[64];
    /**
     * Set by SetTimingControlData to record whether open or close was enabled. When it is false,
     * that method returns an all-zero 4-byte array instead of a frame.
     */
    private boolean isUse = true;
    /**
     * The bytes SendThread transmits: 4 header bytes followed by the first 84 masked payload
     * bytes. StartSmartConfig rewrites it in place.
     */
    byte[] headData = new byte[88];
    byte[] dataMask = new byte[84];
    /**
     * A single instance that every ReadGPIOData call fills and returns. Fields that a given packet
     * does not touch keep the values from earlier packets.
     */
    GPIOInfo gpioinfo = new GPIOInfo();

    TDO tdo = new TDO();

    /**
     * Ends the sender loop after its current pass, interrupts the thread and drops the reference
     * so the next StartSmartConfig can create a fresh one. Does nothing if no sender exists.
     */
    public void StopSmartConfig() {
		if (smartSendThread != null) {
			sendflag = false;
			smartSendThread.interrupt();
			// Clears the interrupt status of the calling thread, not of the sender thread.
			Thread.interrupted();
			smartSendThread = null;
		}
	}
    
    /**
     * Packs SSID and password with data(), masks every byte and stores header plus payload in
     * headData, then starts the sender if none is running. Names longer than 32 bytes are cut to
     * 32 by data().
     */
    public void StartSmartConfig(String wifi, String psw) {

        // The last header byte, 88, equals headData.length.
        byte[] sendOpenDatas = head((byte) 0, (byte) 1, (byte) 0, (byte) 88);
        // Four zero bytes, passed for all four 4-byte address fields of the payload.
        byte[] macBytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            macBytes[i] = 0;
        }
        byte[] sbuf = data(wifi, psw,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0,
                (byte) 0,
                macBytes, macBytes, macBytes, macBytes);
        // The payload stays 84 bytes long after masking, so indices 4 to 87 of headData map
        // one-to-one to dataMask[0..83].
        dataMask = dalvevio_encrypt(sbuf, sbuf.length, (byte) 0xc5);

        // 4-byte header followed by the masked payload
        for (int j = 0; j < headData.length; j++) {
            if (j < 4) {
                headData[j] = sendOpenDatas[j];
            } else {
                headData[j] = dataMask[j - 4];
            }
        }

        // If a sender already runs, only the array contents change; sendflag is set to true only
        // on a fresh start.
        if (smartSendThread == null) {
            sendflag = true;
            smartSendThread = new SendThread();
            smartSendThread.start();
        }

    }

    /**
     * Formats the timestamp in the default time zone as yyyy-MM-dd HH:mm:ss and takes characters
     * 11 and 12, the 24-hour field. For a result ending in 13:45:07 this returns "13".
     */
    public static String getHour(long getmillis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String datetime = sdf.format(getmillis);
        return datetime.substring(11, 13);
    }

    /**
     * Takes characters 14 and 15 of the same formatted string; the 13:45:07 example gives "45".
     */
    public static String getMinute(long getmillis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String datetime = sdf.format(getmillis);
        return datetime.substring(14, 16);

    }

    /**
     * Takes characters 17 and 18; the 13:45:07 example gives "07".
     */
    public static String getSec(long getmillis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String datetime = sdf.format(getmillis);
        return datetime.substring(17, 19);

    }

    // splits a number of seconds into whole hours and remaining minutes
    public static long[] formatTime(long seconds) {
        // Seconds below a whole minute are dropped. For example, 5430 s gives hour 1 and rest
        // 1830, so minute is 1830/60 = 30.
        long[] result = new long[2];
        long hour = seconds / TIME_NUMBERS / TIME_NUMBERS;
        long rest = seconds - hour * TIME_NUMBERS * TIME_NUMBERS;
        long minute = 0;
        if (rest > 0) {
            minute = rest / TIME_NUMBERS;
        }
        result[0] = hour;
        result[1] = minute;
        return result;

    }
    /**
     * Returns 1 if any of the 8 bytes at offset 60 (flag 0) or offset 100 (any other flag) is
     * non-zero, otherwise 0. A packet too short to hold those 8 bytes counts as 0. The offset for
     * non-zero flags is the flag-0 offset plus 40, the same shift ReadGPIOData uses for its remote
     * layout.
     */
    public int lockbytetoint(byte[] lockbytes,int flag){
    	int minLength = 0;
    	int lockOffset = 0;
    	if(flag == 0){
    		minLength = 60 +8;
    		lockOffset = 60;
    	}else{
    		minLength = 100 +8;
    		lockOffset = 100;
    	}
    	if(lockbytes.length >= minLength){
    		for(int i = 0; i<8; i++){
    			if( lockbytes[lockOffset+i] != 0){
    				return 1;
    			}
    		}
    	}
    		return 0;
    }
/**
 * Reads a 4-byte count at powerOffset+12 and an 8-byte value at powerOffset+4 from the block at
 * 940 (flag 0) or 980 (other flags). The minimum lengths are those offsets plus 16. A packet that
 * is too short yields an array whose two entries are both null.
 */
public String[] powerbytetostring(byte[] powerBytes,int flag){
	int minLength = 0;
	int powerOffset = 0;
	int numberOffset  = 0;
	byte[] numberbyte = new byte[4];
	byte[] timebyte = new byte[8];
	String[] data = new String[2];
	if(flag == 0){
		 minLength = 956;
		 powerOffset = 940;
		 numberOffset = 12;
	}else{
		minLength = 996;
		powerOffset = 980;
		numberOffset = 12;
	}
	if (powerBytes.length >= minLength) {
        for (int i = 0; i < 4; i++) {
        	numberbyte[i] = powerBytes[powerOffset +numberOffset +i];
        }
        for (int i = 0; i < 8; i++) {
        	timebyte[i] = powerBytes[powerOffset +4+i];
        }
       int number = TDO.little_bytesToInt(numberbyte);
       long usetime = TDO.byteToLong(timebyte);
       DecimalFormat f = new DecimalFormat("0.0");
       DecimalFormat f2 = new DecimalFormat("0.000");
       // Float division by 1000 with one decimal place; for example, a count of 12340 gives
       // "12.3".
       data[0] =  f.format(number/1000f);
       // Divides by 3,600,000 and then by 1000 with three decimals. For example, 7,200,000,000
       // gives 2000 and then "2.000".
       data[1] = f2.format(usetime/3600000f/1000f);
}
	       return data;

}
    /**
     * Reads six bytes starting at p, turns each into lowercase hex without leading zeros, and
     * passes each through GetLocalMac.concat before joining them with colons. Only the first octet
     * is left-padded here when its text is one character long. ReadDevice compares this exact text
     * against a caller string.
     */
    public String  getRemoteMac(int p, byte[] macdata) {
        GetLocalMac getLocalMac = new GetLocalMac();
        String octet1;
        String octet2;
        String octet3;
        String octet4;
        String octet5;
        String octet6;
        octet1 = getLocalMac.concat(Integer.toHexString(macdata[p + 0] & 0xFF));
        octet2 = getLocalMac.concat(Integer.toHexString(macdata[p + 1] & 0xFF));
        octet3 = getLocalMac.concat(Integer.toHexString(macdata[p + 2] & 0xFF));
        octet4 = getLocalMac.concat(Integer.toHexString(macdata[p + 3] & 0xFF));
        octet5 = getLocalMac.concat(Integer.toHexString(macdata[p + 4] & 0xFF));
        octet6 = getLocalMac.concat(Integer.toHexString(macdata[p + 5] & 0xFF));
        if (octet1.length() == 1) {
            octet1 = "0" + octet1;
        }
        return octet1 + ":" + octet2 + ":" + octet3 + ":" + octet4 + ":" + octet5 + ":" + octet6;
    }
    /**
     * Reads timer record i of eight 88-byte records that begin at byte 100, and returns the 4-byte
     * value at offset p inside it. For example, i=2 and p=8 read bytes 284 to 287.
     */
    public int gettimedata_int(int i, int p, byte[] data ){
    	byte[] data_byte = new byte[4];

    	for(int i1 = 0; i1<4; i1++){
    		data_byte[i1 ] = data[100+88*i+p+i1];
    	}
    	return TDO.little_bytesToInt(data_byte);
    }
    /**
     * Same addressing as gettimedata_int, but reads 8 bytes and decodes them with TDO.byteToLong.
     */
    public long gettimedata_long(int i, int p, byte[] data ){
    	byte[] data_byte = new byte[8];

    	for(int i1 = 0; i1<8; i1++){
    		data_byte[i1 ] = data[100+88*i+p+i1];
    	}
    	return TDO.byteToLong(data_byte);
    }
    /**
     * Same addressing, reading the 32-byte field as UTF-8. Zero padding is kept as NUL characters
     * in the returned string.
     */
    public String gettimedata_string(int i, int p, byte[] data ){
    	byte[] data_byte = new byte[32];

    	for(int i1 = 0; i1<32; i1++){
    		data_byte[i1 ] = data[100+88*i+p+i1];
    	}
    	String p_string = null;
		try {
			p_string = new String(data_byte,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	return p_string;
    }

    /**
     * A single instance returned by every ReadDevice call. A packet that matches neither accepted
     * form returns it unchanged from the previous call.
     */
    DeviceInfo deviceinfo = new DeviceInfo();
	/**
	 * Accepts a packet only if byte 2 is 0x09, bit 0 of byte 3 is clear and bytes 12 to 15 are
	 * 0x5c, 0x6c, 0x5c, 0x6c; byte 1 then selects the form. Both forms take the device type from
	 * bytes 6 and 7, the remote MAC from bytes 48 to 53, and the switch state from bit 0 of byte
	 * 56.
	 */
	public DeviceInfo ReadDevice(String PP,byte[] PackData){
		
		if (PackData[2] == 0x09 && PackData[1] == 0x01 && (PackData[3] & 0x01) == 0x00
                && (PackData[12] &0xff) == 0x5c && (PackData[13] &0xff) == 0x6c
                && (PackData[14] &0xff) == 0x5c && (PackData[15] &0xff) == 0x6c
                ) {
			int LockStatus;
			byte[] devicetype_byte = new byte[2];
			short devicetype;
			String remote_mac;
			// In form 1, the lock state is 1 only when bit 1 of byte 3 is set and the MAC at bytes
			// 16 to 21, formatted by getRemoteMac, equals PP exactly.
			if((PackData[3] & 0x02) == 0x02 && getRemoteMac(16, PackData).equals(PP)){
				LockStatus = 1;
			}else{
				LockStatus = 0;
			}
		   for(int i =0; i< 2; i++){
			   devicetype_byte[i] = PackData[6+i];
		   }
		   devicetype = tdo.BytesToShort(devicetype_byte);
		   remote_mac = getRemoteMac(48,PackData);
		   
		   deviceinfo.SetRemoteMac(remote_mac);
		   deviceinfo.SetGPIOStatus(gpiobytetointo(PackData[56]));
		   deviceinfo.SetLockStatus(LockStatus);
		   deviceinfo.SetDeviceType(devicetype);
		   
	   }else if(PackData[2] == 0x09 && (PackData[1] == 0x02 || PackData[1]==0x03) &&(PackData[3] & 0x01) == 0x00
               && (PackData[12] &0xff) == 0x5c && (PackData[13] &0xff) == 0x6c
               && (PackData[14] &0xff) == 0x5c && (PackData[15] &0xff) == 0x6c
               )  {
		   		
		   String remote_mac;
		   int LockStatus;
		   byte[] devicetype_byte = new byte[2];
		   short devicetype;
		   
		   remote_mac = getRemoteMac(48,PackData);
		   gpiobytetointo(PackData[56]);
		   
		   byte[] intbyte = new byte[4];
		   int lockint;
		   // Only form 3 carries a lock code: the 4-byte value at bytes 56 to 59 means state 2 for
		   // -10000 and state 1 for -10001, and any other value means 0. Byte 56 is also the first
		   // byte of this int, and bit 0 of it is still read as the switch state below.
		   if(PackData[1] == 0x03){
			   for(int i =0; i< 4; i++){
				   intbyte[i] = PackData[56+i];
			   }
			   lockint = TDO.little_bytesToInt(intbyte);
			   if(lockint == -10000){
				   LockStatus = 2;
			   }else if(lockint == -10001){
				   LockStatus = 1;
			   }else{
				   LockStatus = 0;
			   }
		   }else{
			   LockStatus = 0;
		   }
		   
		   for(int i =0; i< 2; i++){
			   devicetype_byte[i] = PackData[6+i];
		   }
		   devicetype = tdo.BytesToShort(devicetype_byte);
		   deviceinfo.SetRemoteMac(getRemoteMac(48,PackData));
		   deviceinfo.SetGPIOStatus(gpiobytetointo(PackData[56]));
		   deviceinfo.SetLockStatus(LockStatus);
		   deviceinfo.SetDeviceType(devicetype);
	   }
		return deviceinfo;
		
	}
    /**
     * Flag 0 reads the local layout; any other flag reads the same fields 40 bytes later, with the
     * type at 42, the pattern at 52 to 55 and the switch byte at 96. Type 0x01 updates on/off
     * only. Type 0x03 updates on/off, lock and both power strings, and parses the eight timer
     * records only when the packet length is exactly 956 (local) or 996 (remote).
     */
    public GPIOInfo ReadGPIOData(byte[] gpiobyte,int Flag){

int qcatime;
byte[] type_time = new byte[4];
	// Per-call arrays with one slot per timer record. Slots of inactive records stay 0, false or
	// null, and gpioinfo receives these whole arrays after each active record.
	int[]use = new int[8];
	int[]week = new int[8];
	int[]type = new int[8];
	int[]id = new int[8];
	int[]time = new int[8];
	int[]other = new int[8];
	long[]exatime = new long[8];
	long[]realtime = new long[8];
	String[]label = new String[8] ;
	
	boolean[] enable_open_time = new boolean[8];
	boolean[] enable_close_time = new boolean[8];

	int[] open_hour  = new int[8]  ;
	int[] open_minute = new int[8]  ;
	int[] close_hour = new int[8]  ;
	int[] close_minute = new int[8]  ;
	
	if( Flag == 0){
		if( gpiobyte[2]  == 0x01
                && (gpiobyte[12] &0xff) == 0x5c && (gpiobyte[13] &0xff) == 0x6c
                && (gpiobyte[14] &0xff) == 0x5c && (gpiobyte[15] &0xff) == 0x6c){
        	
    	    gpioinfo.SetOnoff(gpiobytetointo(gpiobyte[56]));
    	    
    		}else if(gpiobyte[2]  == 0x07 
                    && (gpiobyte[12] &0xff) == 0x5c && (gpiobyte[13] &0xff) == 0x6c
                    && (gpiobyte[14] &0xff) == 0x5c && (gpiobyte[15] &0xff) == 0x6c){

    		for(int i = 0; i<4; i++){
    			type_time[i] = gpiobyte[56+i];
    		}
    		qcatime = TDO.little_bytesToInt(type_time);
    		}else if(gpiobyte[2]  == 0x03 
                    && (gpiobyte[12] &0xff) == 0x5c && (gpiobyte[13] &0xff) == 0x6c
                    && (gpiobyte[14] &0xff) == 0x5c && (gpiobyte[15] &0xff) == 0x6c){
		
		gpioinfo.SetOnoff(gpiobytetointo(gpiobyte[56]));
        gpioinfo.SetLock(lockbytetoint(gpiobyte, 0));
        gpioinfo.SetRealTimePower(powerbytetostring(gpiobyte,0)[0]);
        gpioinfo.SetTotalPower(powerbytetostring(gpiobyte,0)[1]);
        // Any other length leaves the remote MAC and the timer fields of gpioinfo as they were.
        if(gpiobyte.length == 956){
        	gpioinfo.SetRemoteMac(getRemoteMac(48, gpiobyte));
        	for(int i = 0;i<8;i++){
        	// A record counts as active when its 4-byte field at offset 4 is non-zero; inactive
        	// records are skipped completely.
        	if(gettimedata_int(i,4, gpiobyte) != 0){
	           use[i] = gpiobyte[100+88*i +0];
	           week[i] = gpiobyte[100+88*i +1];
	           // A stored week byte of 0xFF reads as -1 and is reported as 0, the reverse of
	           // SetTimingControlData, which sends week 0 as 255.
	           if(week[i] == -1){
	        	   week[i] = 0;
	           }
	           type[i] = gpiobyte[100+88*i +1 +1];
	           
	           id[i] = i;
	           time[i] = gettimedata_int( i, 8, gpiobyte);
	           // Offset 16 holds a duration in milliseconds; integer division gives whole seconds,
	           // so 5,430,000 becomes 5430.
	           other[i] = gettimedata_int( i, 16, gpiobyte)/TIME_MILLISECONDS;
	           exatime[i] = gettimedata_long( i,20, gpiobyte);
	           // Offset 32 holds a millisecond timestamp, which getHour, getMinute and getSec
	           // format in the local time zone to anchor the schedule.
	           realtime[i] = gettimedata_long( i,32, gpiobyte) ;
	           label[i] = gettimedata_string( i,56, gpiobyte) ;
	           // The value at offset 48 is taken from record 0 only, and only when that record is
	           // active.
	           if(i==0){
	        	   qcatime = gettimedata_int( i,48, gpiobyte) ;
	        	   gpioinfo.SetQcaTime(qcatime);
	           }
	           
	           gpioinfo.SetWeek(week);
	           gpioinfo.SetUse(use);
	           gpioinfo.SetId(id);
	           gpioinfo.SetLabel(label);
         		// Type 1 anchors the opening time at the timestamp. With a positive duration, the
         		// closing time is the opening time plus the duration; without one, only opening is
         		// enabled.
         		if(type[i] == 1){
            		if(other[i] > 0){
			             enable_open_time[i] = true;
			             enable_close_time[i] = true;
			             open_hour[i] = Integer.parseInt( getHour( realtime[i]));
                         int second2 = Integer.parseInt(getSec( realtime[i]));
                         // Seconds from 31 to 59 round the minute up; for example, 08:14:40 gives
                         // an opening minute of 15.
                         if ( (second2 <= 30) && (second2 >=0))
                         {
        	             open_minute[i] = Integer.parseInt( getMinute( realtime[i]));
                         }
                         else
                         {
                     	 open_minute[i] = Integer.parseInt( getMinute( realtime[i])) + 1;
                         } 
			             long[] secnum2 = formatTime(other[i]);
			             // Carries minutes into hours and wraps the day. For example, opening at
			             // 22:50 with 5430 s (1 h 30 min) gives (22+1+(50+30)/60)%24 = 0 and
			             // (50+30)%60 = 20, so closing is 00:20.
			             close_hour[i]  =(int) ((open_hour[i] + secnum2[0] + (open_minute[i]+ secnum2[1]) / TIME_NUMBERS) % TIME_HOURSES);
			             close_minute[i]  =(int)( (open_minute[i]+ secnum2[1]) % TIME_NUMBERS);
			             
        		 }else{
        			 enable_open_time[i] = true;
			             enable_close_time[i] = false;
			             open_hour[i] = Integer.parseInt( getHour( realtime[i]));
                         int second2 = Integer.parseInt(getSec( realtime[i]));
                         if ( (second2 <= 30) && (second2 >=0))
                         {
        	             open_minute[i] = Integer.parseInt( getMinute( realtime[i]));
                         }
                         else
                         {
                     	 open_minute[i] = Integer.parseInt( getMinute( realtime[i])) + 1;
                         } 
			             close_hour[i] = Integer.parseInt( getHour( realtime[i]));
			             // Without a duration, the close fields take the opening hour and the
			             // opening minute plus 5, not wrapped, while enable_close_time stays
			             // false.
			             close_minute[i] = open_minute[i]+5;
        		 }
         	}else{
        			// The other types mirror type 1 with the roles swapped: the timestamp anchors
        			// the closing time, and opening is closing plus the duration.
        			if(other[i] > 0){
			             enable_open_time[i] = true;
			             enable_close_time[i] = true;
			             close_hour[i] = Integer.parseInt( getHour( realtime[i]));
                         int second2 = Integer.parseInt(getSec( realtime[i]));
                         if ( (second2 <= 30) && (second2 >=0))
                         {
                     	 close_minute[i] = Integer.parseInt( getMinute( realtime[i]));
                         }
                         else
                         {
                     	 close_minute[i] = Integer.parseInt( getMinute( realtime[i])) + 1;
                         }
        	             long[] secnum2 = formatTime(other[i]);
			             open_hour[i]  =(int) ((close_hour[i] + secnum2[0] + (close_minute[i]+ secnum2[1]) / TIME_NUMBERS) % TIME_HOURSES);
			             open_minute[i]  =( int)( (close_minute[i]+ secnum2[1]) % TIME_NUMBERS);
			             
        		 }else{
        			 // Opening is disabled, and its fields take the closing hour and the closing
        			 // minute plus 5.
        			 enable_open_time[i] = false;
			             enable_close_time[i] = true;
			             close_hour[i] = Integer.parseInt( getHour( realtime[i]));
                         int second2 = Integer.parseInt(getSec( realtime[i]));
                         if ( (second2 <= 30) && (second2 >=0))
                         {
                     	 close_minute[i] = Integer.parseInt( getMinute( realtime[i]));
                         }
                         else
                         {
                     	 close_minute[i] = Integer.parseInt( getMinute( realtime[i])) + 1;
                         }
			             open_hour[i] = Integer.parseInt( getHour( realtime[i]));
			             open_minute[i] = close_minute[i]+5;
        		 }
        	 }
	            // These setters run after each active record, so gpioinfo ends up holding these
	            // arrays with every active slot filled.
	            gpioinfo.SetEnableOpenTime(enable_open_time);
	            gpioinfo.SetEnableCloseTime(enable_close_time);
		        gpioinfo.SetOpenHour(open_hour);
		        gpioinfo.SetOpenMinute(open_minute);
		        gpioinfo.SetCloseHour(close_hour);
		        gpioinfo.SetCloseMinute(close_minute);
         		}
       
        	}
        	
        }
	}
    }else{
        
        // The remote form repeats the local checks with every index shifted by 40.
        if( gpiobyte.length > 40 && gpiobyte[42] == 0x01
                && (gpiobyte[52] &0xff) == 0x5c && (gpiobyte[53] &0xff) == 0x6c
                && (gpiobyte[54] &0xff) == 0x5c && (gpiobyte[55] &0xff) == 0x6c){
        	
    	    gpioinfo.SetOnoff(gpiobytetointo(gpiobyte[96]));
    		}else if(gpiobyte.length > 40
    				&& gpiobyte[42]  == 0x07
                    && (gpiobyte[52] &0xff) == 0x5c && (gpiobyte[53] &0xff) == 0x6c
                    && (gpiobyte[54] &0xff) == 0x5c && (gpiobyte[55] &0xff) == 0x6c){
        	for(int i = 0; i<4; i++){
    			type_time[i] = gpiobyte[96+i];
    		}
    		qcatime = TDO.little_bytesToInt(type_time);
    		
    		}else if(gpiobyte.length > 40
    				 && gpiobyte[42]  == 0x03
                    && (gpiobyte[52] &0xff) == 0x5c && (gpiobyte[53] &0xff) == 0x6c
                    && (gpiobyte[54] &0xff) == 0x5c && (gpiobyte[55] &0xff) == 0x6c){
		
        	gpioinfo.SetOnoff(gpiobytetointo(gpiobyte[96]));
            gpioinfo.SetLock(lockbytetoint(gpiobyte, 1));
            gpioinfo.SetRealTimePower(powerbytetostring(gpiobyte,1)[0]);
            gpioinfo.SetTotalPower(powerbytetostring(gpiobyte,1)[1]);
        
        // In the 996-byte remote form, the remote MAC sits at 88, which is 48 plus 40.
        if(gpiobyte.length == 996){
            gpioinfo.SetRemoteMac(getRemoteMac(88, gpiobyte));
        for(int i = 0;i<8;i++){
        	// The offsets passed here are the local ones plus 40, because the gettimedata helpers
        	// still add their own base of 100; the direct reads of use, week and type use base 140
        	// instead.
        	if(gettimedata_int(i, 44, gpiobyte) != 0){
	           use[i] = gpiobyte[140+88*i +0];
	           week[i] = gpiobyte[140+88*i +1];
	           if(week[i] == -1){
	        	   week[i] = 0;
	           }
	           type[i] = gpiobyte[140+88*i +1 +1];
	           
	           id[i] = i;
	           time[i] = gettimedata_int( i, 48, gpiobyte);
	           other[i] = gettimedata_int( i, 56, gpiobyte)/TIME_MILLISECONDS;
	           exatime[i] = gettimedata_long( i, 60, gpiobyte);
	           realtime[i] = gettimedata_long( i, 72, gpiobyte) ;
	           label[i] = gettimedata_string( i,96, gpiobyte) ;
	           if(i==0){
	        	   qcatime = gettimedata_int( i,88, gpiobyte) ;
	        	   gpioinfo.SetQcaTime(qcatime);
	           }
	           
	           gpioinfo.SetWeek(week);
	           gpioinfo.SetUse(use);
	           gpioinfo.SetId(id);
	           gpioinfo.SetLabel(label);
         		if(type[i] == 1){
            		if(other[i] > 0){
			             enable_open_time[i] = true;
			             enable_close_time[i] = true;
			             open_hour[i] = Integer.parseInt( getHour( realtime[i]));
                         int second2 = Integer.parseInt(getSec( realtime[i]));
                         if ( (second2 <= 30) && (second2 >=0))
                         {
        	             open_minute[i] = Integer.parseInt( getMinute( realtime[i]));
                         }
                         else
                         {
                     	 open_minute[i] = Integer.parseInt( getMinute( realtime[i])) + 1;
                         }
			             long[] secnum2 = formatTime(other[i]);
			             close_hour[i] =(int)((open_hour[i] + secnum2[0] + (open_minute[i]+ secnum2[1]) / TIME_NUMBERS) % TIME_HOURSES);
			             close_minute[i] =(int)((open_minute[i]+ secnum2[1]) % TIME_NUMBERS);
			             
        		 }else{
        			 enable_open_time[i] = true;
			             enable_close_time[i] = false;
			             open_hour[i] = Integer.parseInt( getHour( realtime[i]));
			             int second2 = Integer.parseInt(getSec( realtime[i]));
                         if ( (second2 <= 30) && (second2 >=0))
                         {
        	             open_minute[i] = Integer.parseInt( getMinute( realtime[i]));
                         }
                         else
                         {
                     	 open_minute[i] = Integer.parseInt( getMinute( realtime[i])) + 1;
                         }
			             close_hour[i] = Integer.parseInt( getHour( realtime[i]));
			             close_minute[i] = open_minute[i]+5;
        		 }
         	}else{
        			if(other[i] > 0){
			             enable_open_time[i] = true;
			             enable_close_time[i] = true;
			             close_hour[i] = Integer.parseInt( getHour( realtime[i]));
                         int second2 = Integer.parseInt(getSec( realtime[i]));
                         if ( (second2 <= 30) && (second2 >=0))
                         {
                     	 close_minute[i] = Integer.parseInt( getMinute( realtime[i]));
                         }
                         else
                         {
                     	 close_minute[i] = Integer.parseInt( getMinute( realtime[i])) + 1;
                         }
        	             long[] secnum2 = formatTime(other[i]);
			             open_hour[i] =(int) ((close_hour[i] + secnum2[0] + (close_minute[i]+ secnum2[1]) / TIME_NUMBERS) % TIME_HOURSES);
			             open_minute[i]  =(int)( (close_minute[i]+ secnum2[1]) % TIME_NUMBERS);
 		 }else{
 			 enable_open_time[i] = false;
			             enable_close_time[i] = true;
			             close_hour[i] = Integer.parseInt( getHour( realtime[i]));
                         int second2 = Integer.parseInt(getSec( realtime[i]));
                         if ( (second2 <= 30) && (second2 >=0))
                         {
                     	 close_minute[i] = Integer.parseInt( getMinute( realtime[i]));
                         }
                         else
                         {
                     	 close_minute[i] = Integer.parseInt( getMinute( realtime[i])) + 1;
                         }
			             open_hour[i] = Integer.parseInt( getHour( realtime[i]));
			             open_minute[i] = close_minute[i]+5;
 		 }
 	 }
	            gpioinfo.SetEnableOpenTime(enable_open_time);
	            gpioinfo.SetEnableCloseTime(enable_close_time);
		        gpioinfo.SetOpenHour(open_hour);
		        gpioinfo.SetOpenMinute(open_minute);
		        gpioinfo.SetCloseHour(close_hour);
		        gpioinfo.SetCloseMinute(close_minute);
	         		}
	        	}
	        	
        	}
        	
        }
	 }
        
		return gpioinfo;
	}
	/**
	 * Builds an 80-byte login packet: the first 40 bytes of a remote header with apmac as the
	 * source, followed by the first 40 bytes of tdo.Login("", 0, 0).
	 */
	public byte[] SetLoginServerData(String apmac){
	    byte[] macresult = new byte[80];
	    byte[] macB1 = new byte[8];
	    byte[] macB2 = new byte[8];
	    byte[] macB3 = new byte[4];
	    byte[] B4 = {(byte)0x6c, (byte)0x5c, (byte)0x5c, (byte)0x6c, (byte)0x5c, (byte)0x6c, (byte)0x5c, (byte)0x6c};
	    byte[] mac = tdo.getMacBytes(apmac);
	    // reversed mac followed by 0x01, 0x00
	    for(int i =0; i<8; i++){
	    	// Stores the six MAC bytes in reverse order, then 01 and 00, so b0..b5 become b5 b4 b3
	    	// b2 b1 b0 01 00. Every builder in this class lays out address fields the same way.
	    	if(i == 7){
	    		macB1[i] = (byte)0x00;
	    	}else if(i == 6){
	    		macB1[i] = (byte)0x01;
	    	}else if(i>=0&&i<6){
	    		macB1[i] = mac[5-i];
	    	}
	    }
	    for(int i = 0; i<8; i++){
	    	macB2[i] = (byte)0x00;
	    }
	    // The four bytes 00 00 01 00 are converted by TDO.little_bytesToInt into the command value
	    // passed to remotehead.
	    for(int i= 0; i<4; i++){
	    	if(i==0){
	    		macB3[i] = (byte) 0x00;
	    	}else if(i==1){
	    		macB3[i] = (byte) 0x00;
	    	}else if(i==2){
	    		macB3[i] = (byte) 0x01;
	    	}else if(i==3){
	    		macB3[i] = (byte) 0x00;
	    	}
	    }
	    int remoteCmd = TDO.little_bytesToInt(macB3);
	    // The last argument, 80, matches the total packet length, as it does in the other
	    // remotehead calls in this class.
	    byte[] returndata = tdo.remotehead(remoteCmd, macB1, macB2, B4, 0, 100, 80);
	    byte[] passwordresult = tdo.Login("", 0, 0);
	    for(int i = 0; i <80; i++){
	    	if(i < 40){
	    		macresult[i] = returndata[i];
	    	}else{
	    		macresult[i] = passwordresult[i-40];
	    	}
	    }
	    return macresult;
}
	
	/**
	 * A header-only frame for remotemac with 9 as the third header argument; ReadDevice accepts
	 * replies that have 0x09 in byte 2.
	 */
	public byte[] SetFindSwitch(String remotemac) {

            byte[] rm = tdo.getMacBytes(remotemac);
            int p1 = 1, p2 = 1;

            return tdo.headdata((byte) 1, (byte) 1,
                    (byte) 9,
                    (byte) p1,
                    56,
                    p2,
                    "",
                    rm);
    }

	
	/**
	 * The local frame is 128 bytes: the 56-byte header for wifimac followed by the 72-byte
	 * System_onoff block carrying onoff. The remote frame is 168 bytes, with a 40-byte header
	 * addressed from wifimac to remotemac in front.
	 */
	public byte[] SetGPIOData(int onoff,int moveflag,String remotemac,String wifimac) {
        byte[] md = new byte[128];
        byte[] lplen = new byte[168];
        byte[] srcMac = new byte[8];
        byte[] destMac = new byte[8];
        byte[] remoteTag = {(byte)0x6c, (byte)0x5c, (byte)0x5c, (byte)0x6c, (byte)0x5c, (byte)0x6c, (byte)0x5c, (byte)0x6c};
        byte[] t2 = new byte[32];

        byte[] rm = tdo.getMacBytes(wifimac);
        byte[] a1 = tdo.headdata((byte) 1, (byte) 1,
                (byte) 1,
                (byte) 1,
                128,
                1,
                "",
                rm);
        byte[] onoffData = tdo.System_onoff(0L, 1, 0, 0, onoff, 0, 0, 0, t2, 0);

        for (int i = 0; i < 128; i++) {
            if (i < 56) {
                md[i] = a1[i];
            } else {
                md[i] = onoffData[i - 56];
            }
        }

        // The source address uses the same reversed-MAC-plus-01-00 layout as the destination
        // address.
        for (int i = 0; i < 8; i++) {
            if (i == 7) srcMac[i] = 0x00;
            else if (i == 6) srcMac[i] = 0x01;
            else if (i >= 0 && i < 6) srcMac[i] = rm[5-i];
        }
        byte[] remot_mactobytes = tdo.getMacBytes(remotemac);
        for (int i = 0; i < 8; i++) {
            if (i == 7) destMac[i] = 0x00;
            else if (i == 6) destMac[i] = 0x01;
            else if (i >= 0 && i < 6) destMac[i] = remot_mactobytes[5-i];
        }
        byte[] remoteHead = tdo.remotehead(0, srcMac, destMac, remoteTag, 0, 0, 168);

        // Bytes 0 to 39 hold the remote header, 40 to 95 the 56-byte header and 96 to 167 the
        // System_onoff block, which is the same as the remote header followed by md.
        for (int i = 0; i < 168; i++) {
            if (i < 40) {
                lplen[i] = remoteHead[i];
            } else if (i >= 40 && i < 96) {
                lplen[i] = a1[i - 40];
            } else {
                lplen[i] = onoffData[i - 96];
            }
        }

        // otherwise the packet is prefixed with the 40-byte remote header
        if(moveflag == 0)
            return md;
        else return lplen;
    }
	
	/**
	 * A 62-byte frame: a 56-byte header with 6 as its third argument, followed by six bytes that
	 * carry wifimac's bytes when sFlag is true and zeros otherwise. The remote form is 102 bytes.
	 */
	public byte[] SetLockData(boolean sFlag,int moveflag,String remotemac,String wifimac) {

        byte[] t22 = new byte[6];
        byte[] t2 = new byte[62];
        byte[] lplen = new byte[102];
        byte[] srcMac = new byte[8];
        byte[] destMac = new byte[8];
        byte[] remoteTag = {(byte)0x6c, (byte)0x5c, (byte)0x5c, (byte)0x6c, (byte)0x5c, (byte)0x6c, (byte)0x5c, (byte)0x6c};

        byte[] rm = tdo.getMacBytes(wifimac);
        byte[] wt = tdo.getMacBytes(wifimac);

        for (int i = 0; i < 6; i++) {
            t22[i] = (byte) 0x00;
        }

        byte[] a1 = tdo.headdata((byte) 1, (byte) 1,
                (byte) 6,
                (byte) 1,
                62,
                1,
                "",
                rm);

        if(sFlag)
        {
            for (int i = 0; i < 6; i++) {
                t22[i] = rm[i];
            }
        }
        else {
            for (int i = 0; i < 6; i++) {
                t22[i] = (byte) 0x00;
            }
        }

        for (int i = 0; i < 62; i++) {
            if (i >= 0 && i < 56) {
                t2[i] = a1[i];
            } else {
                t2[i] = t22[i-56];
            }
        }

        for (int i = 0; i < 8; i++) {
            if (i == 7) srcMac[i] = 0x00;
            else if (i == 6) srcMac[i] = 0x01;
            else if (i >= 0 && i < 6) srcMac[i] = wt[5-i];
        }
        byte[] rmactobytes = tdo.getMacBytes(remotemac);
        for (int i = 0; i < 8; i++) {
            if (i == 7) destMac[i] = 0x00;
            else if (i == 6) destMac[i] = 0x01;
            else if (i >= 0 && i < 6) destMac[i] = rmactobytes[5-i];
        }
        byte[] remoteHead = tdo.remotehead(0, srcMac, destMac, remoteTag, 0, 0, 102);

        for (int i = 0; i < 102; i++) {
            if (i < 40) {
                lplen[i] = remoteHead[i];
            } else {
                lplen[i] = t2[i - 40];
            }
        }

        if(moveflag == 0)
            return t2;
        else return lplen;
    }
	
	/**
	 * A header-only frame with 8 as its third argument, built with a local TDO instead of the
	 * field.
	 */
	public byte[] SetDefault(String mac) {

		TDO tdo = new TDO();
		byte[] mc = tdo.getMacBytes(mac);
		byte p1 = 1, p2 = 1;
		return tdo.headdata((byte) 1, (byte) 1,
				(byte) 8,
				(byte) p1,
				56,
				p2,
				"",
				mc);

	}
	
	/**
	 * Sends the phone's current time: the header (third argument 7, length 64) followed by the 8
	 * bytes longToByte produces from the current epoch milliseconds, truncated to whole seconds.
	 * The remote form is 104 bytes.
	 */
	public byte[] SetPhoneTimeToSwitch(int moveflag,String remotemac,String wifimac) {
        byte[] md = new byte[64];
        byte[] lplen = new byte[104];
        byte[] srcMac = new byte[8];
        byte[] destMac = new byte[8];
        byte[] remoteTag = {(byte)0x6c, (byte)0x5c, (byte)0x5c, (byte)0x6c, (byte)0x5c, (byte)0x6c, (byte)0x5c, (byte)0x6c};

        byte[] rm = tdo.getMacBytes(wifimac);

        byte[] a1 = tdo.headdata((byte) 1, (byte) 1,
                (byte) 7,
                (byte) 1,
                64,
                1,
                "",
                rm);

        Calendar rightNow = Calendar.getInstance();
        rightNow.setTimeInMillis(System.currentTimeMillis());


        int year = rightNow.get(Calendar.YEAR);
        int month = rightNow.get(Calendar.MONTH)+1;
        int day = rightNow.get(Calendar.DAY_OF_MONTH);

        int sec = rightNow.get(Calendar.SECOND);
        int hour  = rightNow.get(Calendar.HOUR); //12小时模式获取的小时
        int minute = rightNow.get(Calendar.MINUTE);
        // AM_PM is non-zero after noon, so adding 12 restores the 24-hour value; for example, 3 PM
        // gives HOUR 3 and becomes 15.
        if (  rightNow.get(Calendar.AM_PM ) != 0  )
        {
                hour += 12;
        }
        // The fields are joined without zero padding, for example year-3-7-15-4-9, and
        // SimpleDateFormat parses such unpadded numbers against yyyy-MM-dd-HH-mm-ss.
        String now = String.valueOf(year) + "-" + month + "-" + day + "-" + hour + "-" + minute + "-" +sec ;
        long secnum = getSecondsFromDate(now);
        // Converting through whole seconds sets the millisecond part of the sent value to zero.
        secnum=secnum*TIME_MILLISECONDS;
        System.out.println( "secnum_now=====" + secnum );
        byte[] nowBytes = cs_time(secnum);
        for(int i =0; i<64; i++){	
        	if(i<56){
        		md[i] = a1[i];
        	}else{
        		md[i] = nowBytes[i-56];
        	}
        }

        for (int i = 0; i < 8; i++) {
            if (i == 7) srcMac[i] = 0x00;
            else if (i == 6) srcMac[i] = 0x01;
            else if (i >= 0 && i < 6) srcMac[i] = rm[5-i];
        }
        byte[]remot_mactobytes = tdo.getMacBytes(remotemac);
        for (int i = 0; i < 8; i++) {
            if (i == 7) destMac[i] = 0x00;
            else if (i == 6) destMac[i] = 0x01;
            else if (i >= 0 && i < 6) destMac[i] = remot_mactobytes[5-i];
        }
        byte[] remoteHead = tdo.remotehead(0, srcMac, destMac, remoteTag, 0, 0, 104);

        for (int i = 0; i < 104; i++) {
            if (i < 40) {
                lplen[i] = remoteHead[i];
            } else {
                lplen[i] = md[i - 40];
            }
        }

        if(moveflag == 0)
            return md;
        else return lplen;
    }
	
    /**
     * Parses the text in the default time zone and returns epoch seconds. Null returns 0, and a
     * parse failure prints the stack trace and returns 0.
     */
    public long getSecondsFromDate(String date) {
        if (date == null || date.trim().equals(" ")) {
            return 0;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

        try {
            return formatter.parse(date).getTime() / TIME_MILLISECONDS;
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }
    
  //格林威治到当前时间的毫秒数
    private byte[] cs_time(long timems) {
                new TDO();
                // The 8 bytes returned here become the last 8 bytes of the 64-byte time frame.
                return  TDO.longToByte(timems);
        }
    
    /**
     * A query frame made only of the header (third argument 3, length 56) for sensm. The remote
     * form is 96 bytes, a 40-byte header addressed from sensm to rsm followed by that header.
     * ReadGPIOData handles replies with 0x03 in byte 2, or in byte 42 for the remote form.
     */
    public byte[] WriteQuerySwitchData(int moveflag,String rsm,String sensm){

        byte[] md = new byte[96];
        byte[] srcMac = new byte[8];
        byte[] destMac = new byte[8];
        byte[] remoteTag = {(byte)0x6c, (byte)0x5c, (byte)0x5c, (byte)0x6c, (byte)0x5c, (byte)0x6c, (byte)0x5c, (byte)0x6c};

           byte[] rm = tdo.getMacBytes(sensm);
           byte p1 = 1, p2 = 1;

            byte[] a1 = tdo.headdata((byte) 1, (byte) 1,
                    (byte) 3,
                    (byte) 1,
                    56,
                    p2,
                    "",
                    rm);

        for (int i = 0; i < 8; i++) {
            if (i == 7) srcMac[i] = 0x00;
            else if (i == 6) srcMac[i] = 0x01;
            else if (i >= 0 && i < 6) srcMac[i] = rm[5-i];
        }

        byte[] macresult = tdo.getMacBytes(rsm);
        for (int i = 0; i < 8; i++) {
            if (i == 7) destMac[i] = 0x00;
            else if (i == 6) destMac[i] = 0x01;
            else if (i >= 0 && i < 6) destMac[i] = macresult[5-i];
        }
        byte[] remoteHead = tdo.remotehead(0, srcMac, destMac, remoteTag, 0, 0, 96);

        for (int i = 0; i < 96; i++) {
            if (i < 40) {
                md[i] = remoteHead[i];
            } else {
                md[i] = a1[i - 40];
            }
        }

        if(moveflag == 0)
         return a1;
        else return md;

    }

    /**
     * Uses the same 128- and 168-byte layout as SetGPIOData, but builds the System_onoff block
     * from fixed arguments with only direction varying, an all-zero 32-byte label and 2 as the
     * last argument.
     */
    public byte[] DeleteTimingControlData(int direction,int moveflag,String remotemac,String wifimac) {

        byte[] md = new byte[128];
        byte[] lplen = new byte[168];
        byte[] srcMac = new byte[8];
        byte[] destMac = new byte[8];
        byte[] remoteTag = {(byte)0x6c, (byte)0x5c, (byte)0x5c, (byte)0x6c, (byte)0x5c, (byte)0x6c, (byte)0x5c, (byte)0x6c};
        byte[] label = new byte[32];

           byte[] rm = tdo.getMacBytes(wifimac);

            byte[] a1 = tdo.headdata((byte) 1, (byte) 1,
                    (byte) 1,
                    (byte) 1,
                    128,
                    1,
                    "",
                    rm);
            byte[] onoffData = tdo.System_onoff(1L, 1, 1, direction, 3, 1, 1, 0, label, 2);

        for (int i = 0; i < 128; i++) {
                if (i < 56) {
                    md[i] = a1[i];
                } else {
                    md[i] = onoffData[i - 56];
                }
            }

        for (int i = 0; i < 8; i++) {
            if (i == 7) srcMac[i] = 0x00;
            else if (i == 6) srcMac[i] = 0x01;
            else if (i >= 0 && i < 6) srcMac[i] = rm[5-i];
        }
        byte[]remot_mactobytes = tdo.getMacBytes(remotemac);
        for (int i = 0; i < 8; i++) {
            if (i == 7) destMac[i] = 0x00;
            else if (i == 6) destMac[i] = 0x01;
            else if (i >= 0 && i < 6) destMac[i] = remot_mactobytes[5-i];
        }
        byte[] remoteHead = tdo.remotehead(0, srcMac, destMac, remoteTag, 0, 0, 168);

        for (int i = 0; i < 168; i++) {
            if (i < 40) {
                lplen[i] = remoteHead[i];
            } else if (i >= 40 && i < 96) {
                lplen[i] = a1[i - 40];
            } else {
                lplen[i] = onoffData[i - 96];
            }
        }

        if(moveflag == 0)
            return md;
        else return lplen;
    }

    /**
     * Turns the open and close clock times into today's epoch seconds and compares them with now.
     * It passes the seconds until the first event (dd), the gap between events (tvd), an order
     * flag (p12), the weekday mask, the label and the direction to System_onoff. The result is the
     * 128-byte frame, the 168-byte remote form when moveflag is non-zero, or a 4-byte zero array
     * when neither open nor close is enabled.
     */
    public byte[] SetTimingControlData(Context c,int direction,int week,boolean open,int open_hour,int open_minute,boolean close,int close_hour,int close_minute,String label,int devicetype,int moveflag,String remotemac)
    {

        byte[] bs = new byte[4];

        Calendar rightNow = Calendar.getInstance();
        rightNow.setTimeInMillis(System.currentTimeMillis());


        int year = rightNow.get(Calendar.YEAR);
        int month = rightNow.get(Calendar.MONTH)+1;
        int day = rightNow.get(Calendar.DAY_OF_MONTH);

        int sec = rightNow.get(Calendar.SECOND);
        int hour  = rightNow.get(Calendar.HOUR); //12小时模式获取的小时
        int minute = rightNow.get(Calendar.MINUTE);

        if (  rightNow.get(Calendar.AM_PM ) != 0  )
        {
                hour += 12;
        }

        ContentResolver cv = c.getContentResolver();

        Settings.System.getString(cv, Settings.System.TIME_12_24);

        // Open and close use today's date with seconds set to 0; for example, opening at 08:00
        // with now at 07:30:00 gives secnum2 - secnum1 = 1800.
        String Open = String.valueOf(year) + "-" + month + "-" + day + "-" + open_hour + "-" + open_minute + "-" + 0 ;
        long secnum2 = getSecondsFromDate(Open);
        String Close = String.valueOf(year) + "-" + month + "-" + day + "-" + close_hour + "-" + close_minute + "-" + 0 ;
        long secnum3 = getSecondsFromDate(Close);

        String now = String.valueOf(year) + "-" + month + "-" + day + "-" + hour + "-" + minute + "-" +sec ;
        long secnum1 = getSecondsFromDate(now);

        long dd = 0;
        int tvd = 0;

        int p12 = 0;


        if (open && close){
            System.out.println( "启用开 和关" );
            isUse = true;
            System.out.println( "secnum==" + secnum2 );
            System.out.println("secnum2==" +secnum3 );
            // When opening comes first, p12 is 1 and dd counts to the opening; otherwise p12 is 0
            // and dd counts to the closing. tvd is the absolute gap, so opening at 08:00 and
            // closing at 09:30 give 5400 either way.
            if ( secnum2 <= secnum3)
            {
                tvd = (int) (secnum3 - secnum2);
                if (tvd < 0){
                    tvd = - tvd;
                }
                p12 = 1;
                long od = secnum2 - secnum1;

                // A time already past today moves to tomorrow; for example, opening at 07:00 with
                // now at 07:30 gives -1800 + 86400 = 84600.
                if (od < 0){
                    od = od + 86400;
                }
                dd = od;

            }
            else
            {
                tvd = (int) (secnum3 - secnum2);
                if (tvd < 0){
                    tvd = - tvd;
                }
                p12 = 0;
                long od = secnum3 - secnum1;
                if (od < 0){
                    od = od + 86400;
                }

                dd = od ;

            }

        }else if (open && !close) {
            isUse = true;
            System.out.println( "启用开 不启用关" );
            long od = secnum2 - secnum1;
            if (od < 0){
                od = od + 86400;
            }
            dd = od;
            p12 = 1;

        }else
        if (!open && close)
        {
                    System.out.println( "/启用关不启用开");
                   isUse = true;
                   // With only closing enabled, p12 stays 0 and tvd stays 0.
                   long od = secnum3 - secnum1;
                if (od < 0){
                    od = od + 86400;
                }
                   dd = od;

        }else{
                    System.out.println( "无效的定时" );
                    isUse = false;
        }


        byte[] md = new byte[128];
        int abc = 0;
        int i = 0;
        // Week 0 gives i=1 and abc=0 and is sent as 255. Any other week value is sent as given,
        // with i=-1 and abc=86400.
        if(week == 0){
        	i = 1;
        	abc = 0; 
        }else{
        i = -1;
        	abc = 86400;
        }
        if(week == 0){
        	week = 255;
        }
        TDO tdo = new TDO();
        // The sender MAC comes from WIFIAdmin. If WIFIAdmin reports none, six zero bytes are used
        // both in the header and as the remote source address.
        byte[] mac = new byte[6];
        WIFIAdmin mWifiAdmin = new WIFIAdmin(c);
		mWifiAdmin.Init();
		if(mWifiAdmin.GetMacAddress()!=null){
			mac = tdo.getMacBytes(mWifiAdmin.GetMacAddress());
		}
		byte[] a1 = tdo.headdata((byte) 1, (byte) 1,
                (byte) 1,
                (byte) 1,
                128,
                1,
                "",
                mac);
		byte[] labelbyte = new byte[]{
		                0x00,0x00,0x00,0x00,
		                0x00,0x00,0x00,0x00,
		                0x00,0x00,0x00,0x00,
		                0x00,0x00,0x00,0x00,
		                0x00,0x00,0x00,0x00,
		                0x00,0x00,0x00,0x00,
		                0x00,0x00,0x00,0x00,
		                0x00,0x00,0x00,0x00};
		                
		if(label != null){
			try {
				labelbyte = label.getBytes("utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		byte[] labelbyte_32 = new byte[32];
		for(int i3 = 0; i3<32; i3++){
			labelbyte_32[i3] = 0;
		}
		// The UTF-8 label is cut or zero-padded to exactly 32 bytes; a null label leaves 32 zero
		// bytes.
		if(labelbyte.length>= 32){
			for(int j = 0; j<32; j++){
				labelbyte_32[j] = labelbyte[j];
			}
		}else{
			for(int j = 0; j<labelbyte.length; j++){
				labelbyte_32[j] = labelbyte[j];
			}
		}	
		// Device type 1 is sent as 0 in the last argument, and every other type as 1.
		byte[] onoffData = tdo.System_onoff(dd, i, abc, direction, p12, week, 0, tvd, labelbyte_32 ,devicetype == 1 ? 0 : 1);
		
		
		 for (int i2 = 0; i2 < 128; i2++) {
	           if (i2 < 56) {
	               md[i2] = a1[i2];
	           } else {
	               md[i2] = onoffData[i2 - 56];
	           }
	       }

	        byte[] a4 = new byte[168];
	        byte[] srcMac = new byte[8];
	        byte[] destMac = new byte[8];
	        byte[] remoteTag = {(byte)0x6c, (byte)0x5c, (byte)0x5c, (byte)0x6c, (byte)0x5c, (byte)0x6c, (byte)0x5c, (byte)0x6c};
	        for (int i1 = 0; i1 < 8; i1++) {
	            if (i1 == 7) srcMac[i1] = 0x00;
	            else if (i1 == 6) srcMac[i1] = 0x01;
	            else if (i1 >= 0 && i1 < 6) srcMac[i1] = mac[5-i1];
	        }

	        byte[] remot_mactobytes = tdo.getMacBytes(remotemac);
	        for (int i1 = 0; i1 < 8; i1++) {
	            if (i1 == 7) destMac[i1] = 0x00;
	            else if (i1 == 6) destMac[i1] = 0x01;
	            else if (i1 >= 0 && i1 < 6) destMac[i1] = remot_mactobytes[5-i1];
	        }
	        byte[] remoteHead = tdo.remotehead(0, srcMac, destMac, remoteTag, 0, 0, 168);
		 
		 for (int i4 = 0; i4 < 168; i4++) {
	           if (i4 < 40) {
	               a4[i4] = remoteHead[i4];
	           } else {
	               a4[i4] = md[i4 - 40];
	           }
	       }
              
        // A schedule with neither time enabled returns the 4-byte zero array, whatever moveflag
        // is.
        if(isUse)
        {  
        if(moveflag == 0)
            return md;
        else return a4;
        }
        else
            return bs;

    }

	/**
	 * Lays out 84 bytes: fm at 0 to 31 and fn at 32 to 63, both encoded in the platform default
	 * charset, cut to 32 bytes and zero-padded. Then come f0 to f3 at 64 to 67 and the arrays f4
	 * to f7 at 68 to 83, of which only the first 4 bytes each are read.
	 */
	public  byte[] data(String fm,String fn,byte f0,byte f1,byte f2, 
    		byte f3,byte[] f4,byte[] f5,byte[] f6,byte[] f7)
	

{
	byte[] d = new byte[84];
	byte[] fmm;
	byte[] fm1 = new byte[32];
	byte[] fn1 = new byte[32];
	for(int i =0; i<32; i++){
		fm1[i] = 0;
		fn1[i] = 0;
		
	}
	fmm = fm.getBytes();
	for(int i = 0; i< fmm.length && i < 32; i++){
		fm1[i] = fmm[i];
	}
	
	fmm = fn.getBytes();
	for(int i = 0; i< fmm.length && i < 32; i++){
		fn1[i] = fmm[i];
	}			                        
    for(int i= 0;i<84;i++)
    {
    	if(i<32){
    d[i] =  fm1[i] ;
    	}else if( i>= 32 && i<64){
    d[i] =  fn1[i-32] ;
    	}else if( i== 64){
    d[i] =  f0;
    	}else if( i== 65){
        d[i] =  f1;
    	}else if( i== 66){
        d[i] =  f2;
    	}else if( i== 67){
        d[i] =  f3;
    	}else if( i>= 68 && i<72){
    d[i] =  f4[i-68];
    	}else if( i>= 72 && i<76){
        d[i] =  f5[i-72];
    	}else if( i>= 76 && i<80){
        d[i] =  f6[i-76];
    	}else if( i>= 80 && i<84){
    d[i] =  f7[i-80];
    	}

    }

	return d;
}
	/**
	 * DES-encrypts with a key made from the first 8 bytes of dse in the default charset.
	 * Cipher.getInstance("DES") uses the provider's default mode and padding. Any failure,
	 * including a key shorter than 8 bytes, prints the stack trace and returns null.
	 */
	public byte[] desCrypto(byte[] datasource,String dse){
        try {
             SecureRandom random = new SecureRandom();
             DESKeySpec desKey = new DESKeySpec(dse.getBytes());
             //创建一个密匙工厂，然后用它把DESKeySpec转换成
             SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
             SecretKey securekey = keyFactory.generateSecret(desKey);
             //Cipher对象实际完成加密操作
             Cipher cipher = Cipher.getInstance("DES");
             //用密匙初始化Cipher对象
             cipher.init(Cipher.ENCRYPT_MODE, securekey, random);
             //现在，获取数据并加密
             //正式执行加密操作
             return cipher.doFinal(datasource);
        } catch (Throwable e) {
             e.printStackTrace();
        }
     return null;
   }
	

    /**
     * Returns the four arguments in order as a 4-byte array.
     */
    public byte[] head(byte a1,byte a2,byte a3,byte a4){
    	byte[] a = new byte[4];
    	a[0] =a1;
    	a[1] =a2;
    	a[2] =a3;
    	a[3] =a4;
    	return a;
    }
    
    /**
     * Walks headData from index 0 to 87, creating a UDPMuc for each byte and sending that byte
     * with its index, and repeats this with no pause. sendflag is checked only between complete
     * passes.
     */
    class SendThread extends Thread {
		@Override
		public void run() {			
			while (sendflag) {
				for(int i=0;i<headData.length;i++){
					UDPMuc udpMuc = new UDPMuc();
			        udpMuc.send(headData[i],i);
				}
			}
		}
	}
    
    // the mask always uses 0xc5; encrypt_key is not applied
    public byte[] dalvevio_encrypt (byte[] input, int len, byte encrypt_key) {
        byte[] output = new byte[len];

        for ( int i = 0; i < len; i++ ) {
            // XORs with 0xc5 and then adds 0xc5, keeping the low 8 bits. For example, 0x41 ^ 0xc5
            // = 0x84, and 0x84 + 0xc5 = 0x149, which is stored as 0x49.
            output[i] = (byte) ((input[i] ^ 0xc5) + 0xc5);
        }

        return output;
    }
    
    /**
     * Returns 1 when bit 0 of p is set and 0 otherwise: OR-ing in 0x01 leaves p unchanged only if
     * that bit was already 1. For example, 0x03 gives 1 and 0x02 gives 0.
     */
    public int gpiobytetointo(byte  p){
    	int p1 = 0;
    	if((p | (byte)0x01) == p){
    		p1 = 0x01;
    	}else{
    		p1 = 0x00;
    	}
    	return p1;
    }
}
