/*
 * Wraps one serializable payload with a command word so that a tree element, icon, style or plain
 * string can travel as one message. The typed constructors pick SET, ICON or STYLE, and the string
 * constructor takes any word, turning a BGCOLOR value into an AWT Color.
 */
package de.syveza.sw.tcs;

import java.awt.Color;
import java.io.Serializable;

public class TCSCommand implements Serializable {
	private String command = null;
	private Serializable obj = null;
	
	public TCSCommand(TCSElement obj) {
		this.command = "SET";
		this.obj = obj;
	}
	
	public TCSCommand(TCSIcon obj) {
		this.command = "ICON";
		this.obj = obj;
	}
	
	public TCSCommand(TCSStyle obj) {
		this.command = "STYLE";
		this.obj = obj;
	}
	
	/**
	 * A BGCOLOR payload such as "255,128,0" is stored as a Color, or as null when it cannot be
	 * parsed; any other command keeps the string as given.
	 */
	public TCSCommand(String command, String obj) {
		this.command = command;
		if (this.command != null && this.command.equals("BGCOLOR"))	
			this.obj = convertColor(obj);
		else
			this.obj = obj;
	}
	
	/**
	 * Splits at the first two commas; a missing comma or a part that is not an integer gives null
	 * instead of a Color.
	 */
	private Color convertColor(String c) {
		if (c == null)
			return null;
		
		Color myColor = null;
		int i1 = -1;
		int i2 = -1;
		int len = 0;
		int r = 0;
		int g = 0;
		int b = 0;
		
		i1 = c.indexOf(",");
		i2 = c.indexOf(",",i1+1);
		len = c.length();
		
		if (i1 == -1 || i2 == -1)
			return null;
		try {
			r = new Integer(c.substring(0,i1)).intValue();
			g = new Integer(c.substring(i1+1,i2)).intValue();
			b = new Integer(c.substring(i2+1,len)).intValue();
		}
		catch(NumberFormatException e) {
			return null;
		}
		myColor = new Color(r,g,b);
		
		return myColor;
	}
	
	public String getCommand() {
		return (this.command);
	}
	
	public Serializable getObj() {
		return (this.obj);
	}
	
	public String toString() {
		StringBuffer buf = new StringBuffer(256);
		
		buf.append(this.command);
		buf.append(": ");
		if (this.obj != null)
			buf.append(this.obj.toString());
		else
			buf.append("null");
		
		return buf.toString();
	}
	
}
