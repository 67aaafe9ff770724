/*
 * Accepts socket connections on a port and handles them one at a time on the calling thread. Each
 * connection delivers one serialized List, read through a class filter. The list's elements are
 * pushed into a TCSCommandStack, which the constructor starts on its own daemon thread. A failed
 * bind sets networkError, and run then returns at once. The accept loop ends on any other I/O
 * error; this also happens when close() shuts the socket from another thread, after which the loop
 * logs shutdown.
 */
package de.syveza.sw.tcs.server;

import de.syveza.sw.tcs.TCSCommandListener;
import de.syveza.sw.tcs.TCSFrameListener;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

public class TCSServer implements Runnable {
	private ServerSocket serverSocket = null;
	/**
	 * Marks a failed bind and also ends the accept loop.
	 */
	private boolean networkError = false;
	private int port = 0;
	private TCSCommandStack cmdStack = null;
	private Thread cmdThread = null;
	private TCSFrameListener frameListener = null;
	
	public TCSServer(TCSCommandListener commandListener, TCSFrameListener frameListener) {
		this(commandListener, frameListener, 3333);
	}
	
	public TCSServer(TCSCommandListener commandListener, 
			TCSFrameListener frameListener, 
			int port) {
		this.cmdStack = new TCSCommandStack(commandListener, frameListener);
		this.cmdThread = new Thread(this.cmdStack);
		this.cmdThread.setDaemon(true);
		this.cmdThread.start();
		this.port = port;
		this.frameListener = frameListener;
		try {
			// Up to 256 pending connections may wait in the backlog.
			this.serverSocket = new ServerSocket(this.port, 256);
		} catch(BindException e) {
			this.frameListener.log("Port: "+this.port+" already in use!");
			this.networkError = true;
		} catch(IOException e) {
			this.frameListener.log(e.toString());
			this.networkError = true;
		}
	}
	
	public void close() {
		if(this.serverSocket == null) return;
		try {
			this.serverSocket.close();
		} catch(IOException e) { }
		this.serverSocket = null;
	}
	
	private void readCommands(Socket socket) {
		ObjectInputStream is = null;
		List cmdList = null;
		try {
			is = new ObjectInputStream(socket.getInputStream());
			// only the List and the classes that the client library puts in it are read
			is.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.util.ArrayList;java.lang.Object;java.lang.String;java.awt.Color;de.syveza.sw.tcs.*;!*"));
			cmdList = (List)is.readObject();
		} catch (StreamCorruptedException e) {
			frameListener.log("StreamCorrupted -> "+e.toString());
		} catch(ClassNotFoundException e) {
			frameListener.log("ClassNotFound -> "+e.toString());
		} catch(IOException e) {
			frameListener.log("IO -> "+e.toString());
		} finally {
			// The socket is closed whether or not reading succeeded, so the list is queued only
			// after the client is gone.
			try { socket.close(); if(is != null) is.close(); } catch(IOException e) { }
			frameListener.log("Disconnected.");
		}
		
		if(cmdList != null) {
			frameListener.log("command -> stack");
			synchronized(this.cmdStack) {
				// Elements are queued in list order, so the client's order is kept.
				for(Object obj : cmdList) {
					this.cmdStack.addObject(obj);
				}
			}
		}
	}
	
	public void run() {
		if(this.networkError) return;
		frameListener.log("TCSServer startet on Port: "+this.port);
		Socket socket = null;
		while(!this.networkError) {
			if(Thread.currentThread().isInterrupted()) {
				break;
			}
			frameListener.log("Waiting for connection ...");
			try { 
				socket = this.serverSocket.accept(); 
			
			} catch(InterruptedIOException e) { 
				frameListener.log("IOInterrupt ! ( -> end )");
				// An interrupted accept without the thread's interrupt flag set just loops back to
				// accept again.
				if(Thread.currentThread().isInterrupted()) {
					this.networkError = true;
				}
				continue;
			} catch(IOException e) {
				frameListener.log("IO -> "+e.toString());
				// Closing the socket through close() makes accept fail here, which stops the loop.
				this.networkError = true;
				continue;
			}			
			if(Thread.currentThread().isInterrupted()) {
				break;
			}
			frameListener.log("Connect !");
			readCommands(socket);
			socket = null;
		}
		frameListener.log("Server shutdown...");
		close();
	}
}
