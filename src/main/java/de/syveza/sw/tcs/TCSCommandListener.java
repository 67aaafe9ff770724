/*
 * Receives each TCSCommand in place of sending it through a TCSClient.
 */
package de.syveza.sw.tcs;

public interface TCSCommandListener {
	public void tcsCommand(TCSCommand tcsCommand);
}
