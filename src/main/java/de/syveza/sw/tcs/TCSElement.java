/*
 * Serializable value object for one tree node: an address, display text, a style name, icon names
 * and two link lists. It is filled by the constructor or the setters and printed by
 * toDetailedString.
 */
package de.syveza.sw.tcs;

import java.io.Serializable;

public class TCSElement implements Serializable {
	
	private String adresse = null;
	private String text = null;
	/**
	 * The constructor and the setters store arrays by reference; they never copy them.
	 */
	private String[] links = null;
	private String style = null;
	private String[] icons = null;
	private String[] moLinks = null;

	
	/**
	 * @uml.property name="moLinks"
	 */
	public void setMoLinks(String[] s) {
		moLinks = s;
	}
	
	/**
	 * @uml.property name="style"
	 */
	public void setStyle(String s) {
		style = s;
	}
	
	/**
	 * @uml.property name="icons"
	 */
	public void setIcons(String[] s) {
		icons = s;
	}
	
	/**
	 * @uml.property name="text"
	 */
	public void setText(String text) {
		this.text = text;
	}
	
	/**
	 * @uml.property name="links"
	 */
	public void setLinks(String[] links) {
		this.links = links;
	}
	
	/**
	 * @uml.property name="adresse"
	 */
	public void setAdresse(String adresse) {
		this.adresse = adresse;
	}

	/**
	 * @uml.property name="moLinks"
	 */
	public String[] getMoLinks() {
		return moLinks;
	}
	
	/**
	 * @uml.property name="style"
	 */
	public String getStyle() {
		return style;
	}
	
	/**
	 * @uml.property name="icons"
	 */
	public String[] getIcons() {
		return icons;
	}
	
	/**
	 * @uml.property name="adresse"
	 */
	public String getAdresse() {
		return adresse;
	}
	
	/**
	 * @uml.property name="text"
	 */
	public String getText() {
		return text;
	}
	
	/**
	 * @uml.property name="links"
	 */
	public String[] getLinks() {
		return links;
	}
	
	public TCSElement(String newAdr, String newStyle, String[] newIcons, String newText, String[] newLinks, String[] newMoLinks) {
		this.adresse = newAdr;
		this.style = newStyle;
		this.icons = newIcons;
		this.text = newText;
		this.links = newLinks;
		this.moLinks = newMoLinks;
	}
	
	/**
	 * Leaves every field null except the style, which defaults to "Node".
	 */
	public TCSElement() {
		this.adresse = null;
		this.style = "Node";
		this.icons = null;
		this.text = null;
		this.links = null;
		this.moLinks = null;
	}
	
	/**
	 * Builds one line such as "<a1> Root, Node, [ open, closed,  ], [ 1 - ], [ 2 x,  ]". moLinks
	 * go in the group marked 1 and links in the group marked 2, and each item is followed by ", ".
	 * A null array prints as "-", and a null address, text or style prints as "null".
	 */
	public String toDetailedString() {
		StringBuffer buf = new StringBuffer(256);
		
		buf.append("<");
		buf.append(this.adresse);
		buf.append("> ");
		buf.append(this.text);
		buf.append(", ");
		buf.append(this.style);
		buf.append(", [ ");
		if (icons != null) {
			for (int i = 0; i < icons.length; i++) {
				buf.append(icons[i] + ", ");
			}
		}
		else
			buf.append("-");
		buf.append(" ], [ 1 ");
		if (moLinks != null) {
			for (int i = 0; i < moLinks.length; i++) {
				buf.append(moLinks[i] + ", ");
			}
		}
		else
			buf.append("-");
		buf.append(" ], [ 2 ");
		if (links != null) {
			for (int i = 0; i < links.length; i++) {
				buf.append(links[i] + ", ");
			}
		}
		else
			buf.append("-");
		buf.append(" ]");
		
		return buf.toString();
	}
	
	/**
	 * Returns only the text, so it is null for an element built without text.
	 */
	public String toString() {
		return this.getText();
	}

}
