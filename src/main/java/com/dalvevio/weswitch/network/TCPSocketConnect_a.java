package com.dalvevio.weswitch.network;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * One TCP connection to a device on the LAN, run on its own thread: run() connects through a new
 * TCPSocketFactory_a (1500 ms timeout), then reads frames into the callback until the peer closes
 * or disconnect() is called. Callbacks arrive on that thread; the Handler is not used.
 * <p>
 * write() never blocks the caller and never throws: data written before the connection is up is
 * queued and sent, in order, as soon as it is; what is still queued when the connection fails or
 * closes is dropped. Without an address run() returns at once. After disconnect() the object
 * neither connects nor sends again.
 */
public class TCPSocketConnect_a implements Runnable
{
	private TCPSocketCallback_a callback;
	private Context context;
	private String ip;
	private int port;
	// the connection of the current run, null while there is none
	private TCPSocketFactory_a factory;
	private final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<byte[]>();
	protected volatile boolean stopped;

	public TCPSocketConnect_a(TCPSocketCallback_a callback, Handler handler, Context context)
	{
		this.callback = callback;
		this.context = context;
	}

	public void setAddress(String ip, int port)
	{
		this.ip = ip;
		this.port = port;
	}

	/** The host run() connects to. */
	protected String host()
	{
		return ip;
	}

	/** Called once a run has connected and its sender is running. */
	protected void connected()
	{
	}

	/** Called when a run fails to connect. */
	protected void connectFailed()
	{
	}

	@Override
	public void run()
	{
		final TCPSocketFactory_a f = new TCPSocketFactory_a(callback, context);
		synchronized (this)
		{
			if (ip == null || stopped)
				return;
			factory = f;
		}
		try
		{
			f.connect(host(), port);
		}
		catch (IOException e)
		{
			synchronized (this)
			{
				if (factory == f)
					factory = null;
				queue.clear();
			}
			connectFailed();
			return;
		}
		// Writes go out on their own thread, so that callers on the UI thread never touch the
		// socket and the read loop below is never held up.
		Thread sender = new Thread()
		{
			public void run()
			{
				try
				{
					while (true)
						f.write(queue.take());
				}
				catch (InterruptedException e)
				{
				}
				catch (IOException e)
				{
				}
			}
		};
		sender.start();
		try
		{
			connected();
			f.read();
		}
		catch (IOException e)
		{
		}
		finally
		{
			sender.interrupt();
			close(f);
		}
	}

	/** Sends data, or queues it until the connection is up; does nothing after disconnect(). */
	public void write(byte[] data)
	{
		if (!stopped)
			queue.add(data);
	}

	public boolean getconnect()
	{
		TCPSocketFactory_a f = factory;
		return f != null && f.isConnected();
	}

	public void disconnect()
	{
		synchronized (this)
		{
			stopped = true;
		}
		close(factory);
	}

	/** Closes a run's connection once; the factory then calls tcp_disconnect. */
	private void close(TCPSocketFactory_a f)
	{
		synchronized (this)
		{
			if (f == null || factory != f)
				return;
			factory = null;
			queue.clear();
		}
		f.disconnect();
	}
}
