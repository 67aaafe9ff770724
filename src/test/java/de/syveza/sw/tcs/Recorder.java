/*
 * Test helper: a command and frame listener that queues what reaches it, a wait for what the
 * program's own threads make true, a free local port, a search for a component inside a
 * container, and the renderer's cell for a tree row.
 */
package de.syveza.sw.tcs;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class Recorder implements TCSCommandListener, TCSFrameListener {
	public final BlockingQueue<Object> got = new LinkedBlockingQueue<Object>();

	public void tcsCommand(TCSCommand cmd) { this.got.add(cmd); }
	public void showFrame(String sUrl, String sFrame) { this.got.add(sUrl + " " + sFrame); }
	public void log(String s) { }

	public Object next() throws InterruptedException {
		return this.got.poll(10, TimeUnit.SECONDS);
	}

	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	public static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	public static JLabel cell(JTree tree, int row, boolean expanded) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getPathForRow(row).getLastPathComponent();
		return (JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false, expanded, node.isLeaf(), row, false);
	}

	public static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c))
			return type.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type);
				if (found != null)
					return found;
			}
		return null;
	}
}
