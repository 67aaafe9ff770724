/*
 * Callback interface with a two-string showFrame call and a one-string log call.
 */
package de.syveza.sw.tcs;

public interface TCSFrameListener {
	public void showFrame(String s,String a);
	public void log(String s);
}
