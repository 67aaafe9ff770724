/*
 * Tests TCSTreePanel directly, without a network or an applet: commands go straight to tcsCommand
 * after tcsInit has been given a Recorder, a page base and a jar url. The tests check that the +
 * and - buttons expand and collapse the tree and are disabled once it is empty, that a new root
 * address replaces the whole tree while a DEL of an unknown address is ignored, and which icon a
 * cell gets and where its url resolves.
 */
package de.syveza.sw.tcs.tree;

import static de.syveza.sw.tcs.Recorder.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.syveza.sw.tcs.Recorder;
import de.syveza.sw.tcs.TCSCommand;
import de.syveza.sw.tcs.TCSElement;
import de.syveza.sw.tcs.TCSIcon;
import de.syveza.sw.tcs.TCSStyle;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

public class TCSTreePanelTest {
	private final TCSTreePanel panel = new TCSTreePanel();
	private final JTree tree = find(this.panel, JTree.class);

	public TCSTreePanelTest() {
		// The second argument is the folder that plain icon urls resolve against, and the third is
		// the jar that jar: icon urls resolve into.
		this.panel.tcsInit(new Recorder(), "file:/page/", "jar:file:/page/tcs.jar");
	}

	/**
	 * Every element uses style S and shows its own address as its text.
	 */
	private void set(String adresse, String[] icons) {
		this.panel.tcsCommand(new TCSCommand(new TCSElement(adresse, "S", icons, adresse, null, null)));
	}

	private JButton button(String text) {
		for (Component c : this.panel.getComponents())
			if (c instanceof JButton && ((JButton) c).getText().equals(text))
				return (JButton) c;
		throw new AssertionError(text);
	}

	private String icon(int row, boolean expanded) {
		return ((ImageIcon) Recorder.cell(this.tree, row, expanded).getIcon()).getDescription();
	}

	@Test
	public void plusExpandsMinusCollapsesAndBothAreOffWithoutChildren() {
		set("r/a/b", null);
		set("r/c", null);
		assertTrue(button("+").isEnabled() && button("-").isEnabled());
		button("-").doClick();
		assertEquals(1, this.tree.getRowCount());
		button("+").doClick();
		// r/a/b makes the ancestor r/a, so the fully expanded tree has four rows: r, r/a, r/a/b
		// and r/c.
		assertEquals(4, this.tree.getRowCount());
		this.panel.tcsCommand(new TCSCommand("CLEAR", ""));
		assertEquals(1, this.tree.getRowCount());
		// After CLEAR the root has no children, so both buttons are disabled.
		assertFalse(button("+").isEnabled() || button("-").isEnabled());
	}

	@Test
	public void newRootAddressReplacesTheTreeAndUnknownDelIsIgnored() {
		set("r/a", null);
		set("q", null);
		// Setting q replaced the tree with root q, so r/a no longer exists and its DEL changes
		// nothing.
		this.panel.tcsCommand(new TCSCommand("DEL", "r/a"));
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) this.tree.getModel().getRoot();
		assertEquals("q", root.toString());
		assertEquals(0, root.getChildCount());
	}

	@Test
	public void elementIconsWinOverStyleIconsAndResolveBesideThePage() {
		this.panel.tcsCommand(new TCSCommand(new TCSIcon("closed", "closed.png")));
		this.panel.tcsCommand(new TCSCommand(new TCSIcon("open", "open.png")));
		this.panel.tcsCommand(new TCSCommand(new TCSIcon("own", "jar:own.png")));
		this.panel.tcsCommand(new TCSCommand(new TCSStyle("S", new String[] { "closed", "open" }, null, "0,0,0", "Serif", 12, 0)));
		set("r", null);
		set("r/e", new String[] { "own" });
		this.panel.tcsCommand(new TCSCommand("EXPAND", ""));
		// Row 0 takes its closed and open icons from style S, resolved against the page folder;
		// row 1's own icon list overrides the style's, and its jar: url resolves into tcs.jar.
		assertEquals("file:/page/closed.png", icon(0, false));
		assertEquals("file:/page/open.png", icon(0, true));
		assertEquals("jar:file:/page/tcs.jar!/own.png", icon(1, true));
	}
}
