/*
 * Draws each tree cell from a TCSElement, using a style looked up by the element's style name and
 * icons looked up by icon name. Both lookups are filled only through tcsCommand: "STYLE" registers
 * a TCSStyle, and "ICON" loads an image whose URL is resolved against the server or jar file given
 * at construction. A cell whose style has not arrived yet keeps the default rendering, so styles
 * and icons must be sent before they can show.
 */
package de.syveza.sw.tcs.tree;

import de.syveza.sw.tcs.TCSCommand;
import de.syveza.sw.tcs.TCSCommandListener;
import de.syveza.sw.tcs.TCSElement;
import de.syveza.sw.tcs.TCSIcon;
import de.syveza.sw.tcs.TCSStyle;

import java.awt.Component;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
* Ein spezieller <code>TCSTreeCellRenderer</code> renderer
* basierend auf <code>DefaultTreeCellRenderer</code>.
* Nimmt auch selber Steuerbefehle des <code>CT-Servers</code> entgegen. 
*/

public class TCSTreeCellRenderer extends DefaultTreeCellRenderer 
				 implements TCSCommandListener {
    /**
     * Icon name to loaded ImageIcon, filled by tcsIcon; a later icon with the same name replaces
     * the earlier one.
     */
    private Map		icons	= new HashMap();
	/**
	 * Style name to TCSStyle, filled by tcsStyle; a repeated name replaces the earlier entry.
	 */
	private Map		styles	= new HashMap();
	private String	server	= null; 
	private String	jarfile	= null; 
	
	/**
	 * Konstruktor
	 * @param 	server	Adresse des Servers.
	 */

    public TCSTreeCellRenderer(String server, String jarfile) {
        super();
		this.server=server;
		this.jarfile=jarfile;
		setOpaque(true);
    }

	private java.awt.Font getFont(TCSStyle style) {
		return new java.awt.Font(
			style.getFont(), style.getType(), style.getSize());
	}

    public Component getTreeCellRendererComponent(JTree tree,
		Object value, boolean sel, boolean expanded, boolean leaf,
		int row, boolean hasFocus) {

        super.getTreeCellRendererComponent(
			tree, value, sel, expanded, leaf, row, hasFocus);
			
		// User objects that are not TCSElement, such as the model's initial "N/A" root string,
		// render as an empty cell with no icon.
		Object useObj = ((DefaultMutableTreeNode) value).getUserObject();
		if (!(useObj instanceof TCSElement)) {
			setIcon(null);
			setText("");
			return this;
		}
		TCSElement elem = (TCSElement)useObj;

		TCSStyle   style= (TCSStyle)styles.get(elem.getStyle());
		// Without a registered style the cell keeps the icon and text that the superclass just
		// set, and the tree's font: the superclass leaves the previous cell's font in place.
		setFont(null);
		if (style==null) return this;
		
		java.awt.Font font = getFont(style);
		if (font!=null) setFont(font);
		
		// Icons on the element win over the style's. Index 0 is the collapsed icon and index 1 the
		// expanded one: ["a","b"] expanded gives "b", while ["a"] expanded falls back to "a".
		String[] elemicon = elem.getIcons();
		if (elemicon==null) elemicon = style.getIcons();
		
		ImageIcon ii=null;
		if ((elemicon!=null) && (elemicon.length>=1)) {
			if (expanded) {
			    int idx = 0;
			    if (elemicon.length>=2) idx = 1;
				if (elemicon[idx]!=null) {
					ii = (ImageIcon)icons.get(elemicon[idx]);
				}
			} else {
				if (elemicon[0]!=null) {
					ii = (ImageIcon)icons.get(elemicon[0]);
				}
			}
		}
		// An unregistered icon name leaves the superclass default icon in place.
		if (ii!=null) setIcon(ii);
		
		// Selected cells keep the superclass selection foreground; only unselected cells take the
		// style colour.
		if (sel)
			setOpaque(false);
		else {
			setForeground(style.getColor());
			setOpaque(true);
		}

		return this;
    }

	public void tcsCommand(TCSCommand cmd) {
		String cmdname = cmd.getCommand();
		if (cmdname.equals("STYLE")) {
			tcsStyle((TCSStyle)cmd.getObj());
		} else
		if (cmdname.equals("ICON")) {
			tcsIcon((TCSIcon)cmd.getObj());
		}
	}

	private void tcsIcon(TCSIcon iconcmd) {
        ImageIcon ii = null;
	    
	    String urlstr = iconcmd.getUrl(); 
		if (!urlstr.startsWith("http://") && !urlstr.startsWith("https://")) {
			if (urlstr.startsWith("jar:")) {
				urlstr = jarfile+"!/"+urlstr.substring(4,urlstr.length());
			} else {
				urlstr=server+urlstr;
			}
		}

		URL url=null;
		try {
			url = new URL(urlstr);
		} catch (MalformedURLException mue) {
			// On a malformed URL nothing is registered, so an icon already stored under this name
			// stays.
			System.out.println(mue.toString());
			return;
		}
		ii = new ImageIcon(url);
		icons.put(iconcmd.getName(), ii);
	}
	
	private void tcsStyle(TCSStyle style) {
		styles.put(style.getName(), style);
	}
	
}
