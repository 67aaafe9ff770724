/*
 * A FIFO queue between the network thread and one consumer thread. addObject appends an item under
 * the list's lock and wakes the waiting consumer. run waits while the list is empty, then takes
 * items from the front and dispatches them. Strings of the form "url frame" go to
 * frameListener.showFrame, TCSCommand objects go to commandListener.tcsCommand, and anything else
 * is only logged. The loop ends when the thread is interrupted.
 */
package de.syveza.sw.tcs.server;

import de.syveza.sw.tcs.TCSCommand;
import de.syveza.sw.tcs.TCSCommandListener;
import de.syveza.sw.tcs.TCSFrameListener;

import java.util.ArrayList;
import java.util.List;

public class TCSCommandStack implements Runnable {
	private TCSCommandListener commandListener = null;
	private TCSFrameListener frameListener = null;
	/**
	 * Used first-in first-out, since run always removes index 0. The list is also the lock and the
	 * wait/notify monitor.
	 */
	private List stack = new ArrayList();
	
	public TCSCommandStack(TCSCommandListener commandListener, TCSFrameListener frameListener) {
		this.commandListener = commandListener;	
		this.frameListener = frameListener;
	}
	
	public void addObject(Object obj) {
		synchronized(stack) {
			stack.add(obj);
			stack.notify();
		}
	}
	
	public void run() {
		Object obj = null;
		TCSCommand command = null;
		boolean stopped = false;
		while(!stopped) {
			if(Thread.currentThread().isInterrupted()) {
				break;
			}
			try {
				synchronized(stack) {
					obj = null;
					if(stack.size() == 0) {
						this.frameListener.log("waiting ...");
						// After waking, the list may still be empty; the size check below then
						// leaves obj null and the loop starts over.
						stack.wait();
						this.frameListener.log("new command!");
					}
					if(stack.size() > 0) {
						obj = stack.remove(0);
					}
				}
			} catch(InterruptedException e) {
				obj = null;
				stopped = true;
				break;
			}
			if(obj == null) continue;
			this.frameListener.log("Notifying listeners ...");
			if(obj instanceof String) {
				// "<url> <frame>"
				String sCmd = ((String)obj).trim();
				// Splits at the first space, so "page.html main" gives URL "page.html" and frame
				// "main".
				int pos = sCmd.indexOf(" ");
				this.frameListener.showFrame(sCmd.substring(0, pos), sCmd.substring(pos+1, sCmd.length()));
			} else if(obj instanceof TCSCommand) {
				command = (TCSCommand)obj;
				// Listeners are called outside the lock, so addObject is not blocked while a
				// command runs.
				this.commandListener.tcsCommand(command);
			} else {
				this.frameListener.log("Unknown command object !");
			}
		}
		this.frameListener.log("Stack closed!");
	}
}
