/*
 * Callback interface: showFrame opens a URL in the named frame, and log takes one line of the log.
 */
package de.syveza.sw.tcs;

public interface TCSFrameListener {
	public void showFrame(String sUrl,String sFrame);
	public void log(String s);
}
