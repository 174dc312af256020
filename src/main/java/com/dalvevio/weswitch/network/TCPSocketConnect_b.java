package com.dalvevio.weswitch.network;

import android.content.Context;
import android.os.Handler;

import util.CrashApplication;

/**
 * The connection to the cloud server (and to the APK download address): TCPSocketConnect_a with
 * the calls CrashApplication waits for. tcp_success() follows each connect, tcp_timeout() each
 * failed connect; each received chunk goes to tcp_receive and a close to tcp_disconnect.
 * run() may run again on the same object after a close or a disconnect(); the Handler may be null.
 * <p>
 * When the JVM property weswitch.server (a host) is set, it connects there instead of the host
 * given to setAddress, on the same port.
 */
public class TCPSocketConnect_b extends TCPSocketConnect_a
{
	private CrashApplication.TCPSocketCallback_b callback_b;

	public TCPSocketConnect_b(TCPSocketCallback_a callback, CrashApplication.TCPSocketCallback_b callback_b,
			Handler handler, Context context)
	{
		super(callback, handler, context);
		this.callback_b = callback_b;
	}

	@Override
	protected String host()
	{
		String server = System.getProperty("weswitch.server");
		if (server != null && server.length() > 0)
			return server;
		return super.host();
	}

	@Override
	public void run()
	{
		synchronized (this)
		{
			stopped = false;
		}
		super.run();
	}

	@Override
	protected void connected()
	{
		callback_b.tcp_success();
	}

	@Override
	protected void connectFailed()
	{
		callback_b.tcp_timeout();
	}
}
