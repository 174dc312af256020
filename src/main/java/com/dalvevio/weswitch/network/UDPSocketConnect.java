package com.dalvevio.weswitch.network;

import android.content.Context;

import java.net.SocketException;

/**
 * The receive loop around UDPSocketFactory (UDP port 9957): run() hands each datagram to the
 * factory, which stores found devices and calls the callback, until stop(). stop() closes the
 * socket, so port 9957 is free for the next screen. If the port cannot be bound, nothing is sent
 * or received.
 * <p>
 * When the JVM property weswitch.lan ("host:port") is set, send() goes there instead of the
 * address given to setSendAddress.
 */
public class UDPSocketConnect implements Runnable
{
	private UDPSocketFactory factory;
	private volatile boolean running = true;

	public UDPSocketConnect(Context context)
	{
		try
		{
			factory = new UDPSocketFactory(context);
		}
		catch (SocketException e)
		{
			e.printStackTrace();
		}
	}

	public void setSendAddress(String ip, int port)
	{
		String lan = System.getProperty("weswitch.lan");
		if (lan != null && lan.length() > 0)
		{
			ip = lan.substring(0, lan.lastIndexOf(':'));
			port = Integer.parseInt(lan.substring(lan.lastIndexOf(':') + 1));
		}
		if (factory != null)
			factory.setSendAddress(ip, port);
	}

	public void setUDPSocketCallback(UDPSocketCallback callback)
	{
		if (factory != null)
			factory.setUDPSocketCallback(callback);
	}

	@Override
	public void run()
	{
		while (running && factory != null)
		{
			try
			{
				factory.receive();
			}
			catch (Exception e)
			{
				// a closed socket ends the loop; anything else loses only this datagram
				if (!running)
					break;
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends one datagram; a failure (no route for a broadcast, or a socket that stop() has just
	 * closed) is only logged.
	 */
	public void send(byte[] data)
	{
		if (factory == null || !running)
			return;
		try
		{
			factory.send(data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void stop()
	{
		running = false;
		if (factory != null)
			factory.close();
	}
}
