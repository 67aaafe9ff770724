/*
 * Serializable value object for one named icon: the name that styles and elements use and the URL
 * of its image. TCSXmlInterpreter builds these from ICON blocks, and TCSTreeCellRenderer resolves
 * the URL against the jar file or the server before it loads the image.
 */
package de.syveza.sw.tcs;

import java.io.Serializable;

public class TCSIcon implements Serializable {
	
	private String name = null;
	private String url = null;
	
	public TCSIcon(String name, String url) {
		this.name = name;
		this.url = url;
	}
	
	public String getName() {
		return this.name;
	}
	
	public String getUrl() {
		return this.url;
	}
	
}
