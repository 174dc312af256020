/*
 * Wraps android.util.Log so that every message uses the one tag in LOGTAG. v concatenates with "",
 * so a null message logs as "null".
 */
package com.dalvevio.weswitch.network;

public class Log {
    public static final String LOGTAG = "AlarmClock";
    
    final static boolean LOGV = false;
		
    public static void v(String logMe){
    	android.util.Log.v(LOGTAG, "" + logMe);
    }
    
    static void i(String logMe){
    	android.util.Log.i(LOGTAG, logMe);
    }
    static void e(String logMe){
    	android.util.Log.e(LOGTAG, logMe);
    }
    static void e(String logMe, Exception ex) {
    	android.util.Log.e(LOGTAG, logMe, ex);
    }
}
