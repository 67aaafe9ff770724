/*
 * Sends commands to a server at a host by writing Java-serialized lists over a new socket for each
 * send. sendTCSCommand adds a command to a per-host pending list in the shared map. When
 * directSend is set, it sends the pending list and the new command together. showFrame sends one
 * "url frame" string at once. Both go through sendObjects, which connects, retries refused
 * connections and writes the whole list as a single object. Every failure is printed to stderr and
 * rethrown as a RuntimeException.
 */
package de.syveza.sw.tcs.client;

import de.syveza.sw.tcs.TCSCommand;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.BindException;
import java.net.ConnectException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TCSClient  {
	/**
	 * Every connection uses this port; the no-argument constructor sets it to 3333.
	 */
	private int serverPort = 0;
	/**
	 * Counts consecutive refused connections across the recursive retries; it is reset to 0 on
	 * success and after giving up.
	 */
	private int attempts = 0;
	/**
	 * Maps a host name to the list of commands still waiting to be sent there.
	 */
	private Map objects = new HashMap();
	
	public TCSClient() {
		this(3333);
	}
	
	public TCSClient(int port) {
		this.serverPort = port;
	}
	
	private synchronized void sendObjects(List cmdList, String host) {
		ObjectOutputStream out = null;
		Socket socket = null;
		// A null or empty list opens no connection at all.
		if(cmdList == null || cmdList.size() == 0) return;
		try {
			socket = new Socket(host, this.serverPort);
			this.attempts = 0;
		} catch(BindException e) {
			System.err.println(e.getMessage());
			throw new RuntimeException("TCSClient -> "+e.getMessage());
		} catch(ConnectException e) {
			// retry up to 10 times before giving up
			if(this.attempts < 10) {
				// Starting from 0, the retry limit of 10 allows 11 connection tries with 10 pauses
				// of 50 ms, so about 500 ms pass before the exception.
				this.attempts++;
				try { Thread.sleep(50); } catch(InterruptedException ie) { }
				// The recursive call re-enters the same monitor, so other sends stay blocked until
				// the whole retry chain ends.
				sendObjects(cmdList, host);
				return;
			}
			this.attempts = 0;
			System.err.println(e.getMessage());
			throw new RuntimeException("TCSClient -> "+e.getMessage());
		} catch(UnknownHostException e) {
			System.err.println(e.getMessage());
			throw new RuntimeException("TCSClient -> "+e.getMessage());
		} catch(IOException e) {
			System.err.println(e.getMessage());
			throw new RuntimeException("TCSClient -> "+e.getMessage());
		}
		try {
			out = new ObjectOutputStream(socket.getOutputStream());
			// The server reads exactly one object per connection and casts it to a List, so the
			// whole list must go as one object.
			out.writeObject(cmdList);
			out.flush();
			socket.close(); out.close();
		} catch(IOException e) {
			try { socket.close(); } catch(IOException ce) { }
			System.err.println(e.getMessage());
			throw new RuntimeException("TCSClient -> "+e.getMessage());
		}
	}
	
	public void sendTCSCommand(TCSCommand cmd, String serverName, boolean directSend) {
		List cmdList = null;
		synchronized(this.objects) {
			// The entry is removed and only put back when queuing, so a direct send takes all
			// queued commands for the host and never sends them twice.
			cmdList = (List)this.objects.remove(serverName);
			if(cmdList == null) cmdList = new ArrayList();
			cmdList.add(cmd);
			if(!directSend) {
				this.objects.put(serverName, cmdList);
				return;
			}
		}
		// Sending happens outside the map lock, so other threads can queue commands during network
		// I/O.
		sendObjects(cmdList, serverName);
	}
	
	public void showFrame(String sFrame, String sUrl, String serverName) {
		// The receiver splits at the first space, so the URL must contain none; for example,
		// showFrame("main", "page.html", h) sends "page.html main".
		String cmd = sUrl+" "+sFrame;
		List cmdList = new ArrayList(1);
		cmdList.add(cmd);
		sendObjects(cmdList, serverName);
	}
}
