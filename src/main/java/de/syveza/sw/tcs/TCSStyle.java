/*
 * Serializable description of a named display style. Colors are supplied as "r,g,b" strings and
 * stored as AWT Colors through convertColor, next to a font name, a size, a type bit mask and icon
 * names. TCSXmlInterpreter builds these from STYLE blocks and makes the type from the Font.BOLD
 * and Font.ITALIC flags.
 */
package de.syveza.sw.tcs;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;

public class TCSStyle implements Serializable {
	
	private String name = null;
	private String[] icons = null;
	private Color bgcolor = null;
	private Color color = null;
	private String font = null;
	private int size = 0;
	private int type = 0;
	
	/**
	 * Defaults are a black background, white text, Arial at size 10, plain type and the icon pair
	 * openNode and closedNode.
	 */
	public TCSStyle() {
		this.setName(null);
		this.setBgcolor("0,0,0");
		this.setColor("255,255,255");
		this.setFont("Arial");
		this.setSize(10);
		this.setType(Font.PLAIN);
		this.setIcons( new String[]{"openNode","closedNode"} );
	}

	public TCSStyle(String name, String[] icons, String bgcolor, String color, String font, int size, int type) {
		this.setName(name);
		this.setBgcolor(bgcolor);
		this.setColor(color);
		this.setFont(font);
		this.setSize(size);
		this.setType(type);
		this.setIcons(icons);
	}
	
	/**
	 * Splits at the first two commas: "255,128,0" gives i1=3, i2=7 and Color(255,128,0). A missing
	 * comma or a part that is not an integer, including one with spaces or a fourth value, gives
	 * null. A part outside 0 to 255 makes the Color constructor throw IllegalArgumentException,
	 * which is not caught here.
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
	
	public Color getBgcolor() {
		return this.bgcolor;
	}
	
	public Color getColor() {
		return this.color;
	}
	
	public String getFont() {
		return this.font;
	}
	
	public String[] getIcons() {
		return this.icons;
	}
	
	public String getName() {
		return this.name;
	}
	
	public int getSize() {
		return this.size;
	}
	
	public int getType() {
		return this.type;
	}
	
	/**
	 * Stores null when the string cannot be parsed, and toString then leaves that color out.
	 */
	public void setBgcolor(String bgcolor) {
		this.bgcolor = this.convertColor(bgcolor);
	}
	
	public void setColor(String color) {
		this.color = this.convertColor(color);
	}
	
	public void setFont(String font) {
		this.font = font;
	}
	
	public void setIcons(String[] icons) {
		this.icons = icons;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setSize(int size) {
		this.size = size;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public String toString() {
		StringBuffer buf = new StringBuffer(256);
		
		buf.append(this.name);
		buf.append(": ");
		buf.append(this.font);
		buf.append(", ");
		buf.append(this.size);
		buf.append(", ");
		buf.append(this.type);
		if (this.bgcolor != null) {
			buf.append(", ");
			buf.append(this.bgcolor.toString());
		}
		if (this.color != null) {
			buf.append(", ");
			buf.append(this.color.toString());
		}
		buf.append(", [ ");
		if (icons != null) {
			for (int i = 0; i < icons.length; i++) {
				buf.append(icons[i] + ", ");
			}
		}
		else
			buf.append("-");
		buf.append(" ]");
		
		return buf.toString();
	}
	
}
