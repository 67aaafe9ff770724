/*
 * A panel that shows the TCS tree in a scroll pane above expand and collapse buttons and a label,
 * and routes server commands to the right part. The no-argument constructor builds the layout and
 * binds the tree to a TCSTreeModel; tcsInit must then run to install the frame listener, cell
 * renderer and mouse handling before commands arrive. tcsCommand handles BGCOLOR and EXPAND
 * itself, passes CLEAR, SET and DEL to the model and STYLE and ICON to the renderer, and
 * afterwards enables the buttons only while the root has children. Clicking a TCSElement node
 * opens its links through the frame listener. Components are built lazily by their getters, and
 * each getter returns the same instance every time.
 */
package de.syveza.sw.tcs.tree;

import de.syveza.sw.tcs.TCSCommand;
import de.syveza.sw.tcs.TCSCommandListener;
import de.syveza.sw.tcs.TCSElement;
import de.syveza.sw.tcs.TCSFrameListener;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
* Ein spezielles <code>TCSTreePanel</code> Panel.
* Enthält den zum Anzeigen zuständigen <code>JTree</code>.
* Nimmt auch selber Steuerbefehle des <code>CT-Servers</code> entgegen. 
*/

public class TCSTreePanel extends javax.swing.JPanel 
				 implements TCSCommandListener {
    private TCSTreeModel ivjtcsModel = null;
    private javax.swing.JTree ivjtcsTree = null;
    private javax.swing.JScrollPane ivjtcsScroll = null;
    /**
     * Set only in tcsInit; tcsCommand and click need it non-null.
     */
    private TCSFrameListener frmLst = null;
    private TCSTreeCellRenderer tcsRenderer = null;
    /**
     * Created with the panel but attached to the tree only in tcsInit.
     */
    private MouseListener mouseLst = new TCSMouseAdapter(this);
    private javax.swing.JButton ivjbutMinus = null;
    private javax.swing.JButton ivjbutPlus = null;
    IvjEventHandler ivjEventHandler = new IvjEventHandler();
    private javax.swing.JLabel ivjlblDemo = null;

/**
 * Identifies the button by comparing against the cached instance each getter returns.
 */
class IvjEventHandler implements java.awt.event.ActionListener {
	public void actionPerformed(java.awt.event.ActionEvent e) {
		if (e.getSource() == TCSTreePanel.this.getbutMinus()) 
			connEtoC1(e);
		if (e.getSource() == TCSTreePanel.this.getbutPlus()) 
			connEtoC2(e);
	};
};

public TCSTreePanel() {
	super();
	initialize();
}

/**
 * These constructors skip initialize, so the panel gets no children, the buttons stay unwired and
 * the tree keeps its default model.
 */
public TCSTreePanel(java.awt.LayoutManager layout) {
	super(layout);
}

public TCSTreePanel(java.awt.LayoutManager layout, boolean isDoubleBuffered) {
	super(layout, isDoubleBuffered);
}

public TCSTreePanel(boolean isDoubleBuffered) {
	super(isDoubleBuffered);
}

/**
 * A single click follows getMoLinks and a double click follows getLinks; other counts do nothing.
 * Each link is split at its first space: "main page.html" gives showFrame("main", "page.html").
 */
private void click(TCSElement elem, int count) {
	int pos=0;
	String[] links = null;
	switch (count) {
		case 1: links = elem.getMoLinks(); break;
		case 2: links = elem.getLinks(); break;
		default: return;
	}
	if (links==null) return;
	for(int i=0;i<links.length;i++) {
	    pos=links[i].indexOf(" ");
	    
	    frmLst.showFrame(links[i].substring(0,pos), links[i].substring(pos+1, links[i].length()));
	}
}

/**
 * Walks upward from the last row, because collapsing a row removes the rows beneath it, while rows
 * above keep their indices.
 */
private void collapseAll() {
	for(int i=this.gettcsTree().getRowCount()-1;i>=0; i--)
		if (!this.gettcsTree().isCollapsed(i))
			this.gettcsTree().collapseRow(i);
}

/**
 * Exceptions go to handleException, which discards them.
 */
private void connEtoC1(java.awt.event.ActionEvent arg1) {
	try {
		collapseAll();
	} catch (java.lang.Throwable ivjExc) {
		handleException(ivjExc);
	}
}

private void connEtoC2(java.awt.event.ActionEvent arg1) {
	try {
		expandAll();
	} catch (java.lang.Throwable ivjExc) {
		handleException(ivjExc);
	}
}

/**
 * Replaces the JTree's built-in sample model with the TCS model that commands update.
 */
private void connPtoP1SetTarget() {
	try {
		this.gettcsTree().setModel(this.gettcsModel());
	} catch (Throwable t) {
		handleException(t);
	}
}

/**
 * getRowCount is re-read on every pass, so rows revealed by an expansion are visited later in the
 * same loop, and the whole tree opens in one call.
 */
private void expandAll() {
	for(int i=0;i<this.gettcsTree().getRowCount(); i++)
		if (!this.gettcsTree().isExpanded(i))
			this.gettcsTree().expandRow(i);
}

private javax.swing.JButton getbutMinus() {
	if (ivjbutMinus == null) {
		try {
			ivjbutMinus = new javax.swing.JButton();
			ivjbutMinus.setName("butMinus");
			ivjbutMinus.setToolTipText("Komprimieren");
			ivjbutMinus.setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 14));
			ivjbutMinus.setText("-");
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjbutMinus;
}

private javax.swing.JButton getbutPlus() {
	if (ivjbutPlus == null) {
		try {
			ivjbutPlus = new javax.swing.JButton();
			ivjbutPlus.setName("butPlus");
			ivjbutPlus.setToolTipText("Expandieren");
			ivjbutPlus.setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 14));
			ivjbutPlus.setText("+");
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjbutPlus;
}

private javax.swing.JLabel getlblDemo() {
	if (ivjlblDemo == null) {
		try {
			ivjlblDemo = new javax.swing.JLabel();
			ivjlblDemo.setName("lblDemo");
			ivjlblDemo.setFont(new java.awt.Font("monospaced", java.awt.Font.PLAIN, 12));
			ivjlblDemo.setText("Demo ( www.vendor.example )");
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjlblDemo;
}

private TCSTreeModel gettcsModel() {
	if (ivjtcsModel == null) {
		try {
			ivjtcsModel = new TCSTreeModel();
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjtcsModel;
}

private javax.swing.JScrollPane gettcsScroll() {
	if (ivjtcsScroll == null) {
		try {
			ivjtcsScroll = new javax.swing.JScrollPane();
			ivjtcsScroll.setName("tcsScroll");
			// The field is already assigned, so this inner call returns the same scroll pane
			// rather than recursing further.
			gettcsScroll().setViewportView(gettcsTree());
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjtcsScroll;
}

private javax.swing.JTree gettcsTree() {
	if (ivjtcsTree == null) {
		try {
			ivjtcsTree = new javax.swing.JTree();
			ivjtcsTree.setName("tcsTree");
			ivjtcsTree.setShowsRootHandles(true);
			ivjtcsTree.setBounds(0, 0, 179, 342);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjtcsTree;
}

/**
 * Empty, so every failure routed here is silently ignored.
 */
private void handleException(Throwable t) 	{ }

private void initConnections() throws java.lang.Exception {
	this.getbutMinus().addActionListener(ivjEventHandler);
	this.getbutPlus().addActionListener(ivjEventHandler);
	connPtoP1SetTarget();
}

/**
 * Row 0 holds the scroll pane across both columns with fill BOTH and all the extra space. Row
 * 1 puts plus in column 0 anchored east and minus in column 1 anchored west, so the two meet in
 * the middle. Row 2 holds the label stretched horizontally.
 */
private void initialize() {
	try {
		setName("RMTCSTreePanel");
		setLayout(new java.awt.GridBagLayout());
		setSize(182, 345);
		java.awt.GridBagConstraints constraintstcsScroll = new java.awt.GridBagConstraints();
		constraintstcsScroll.gridx=0;		constraintstcsScroll.gridy=0;
		constraintstcsScroll.gridwidth=2;	constraintstcsScroll.fill = java.awt.GridBagConstraints.BOTH;
		constraintstcsScroll.weightx=1.0d;	constraintstcsScroll.weighty=1.0d;
		constraintstcsScroll.insets=new java.awt.Insets(4,4,4,4);
		add(gettcsScroll(), constraintstcsScroll);
		java.awt.GridBagConstraints constraintsbutPlus = new java.awt.GridBagConstraints();
		constraintsbutPlus.gridx=0;		constraintsbutPlus.gridy=1;
		constraintsbutPlus.anchor=java.awt.GridBagConstraints.EAST;
		constraintsbutPlus.weightx=1.0d;
		constraintsbutPlus.ipady=-5;
		constraintsbutPlus.insets=new java.awt.Insets(4,4,4,4);
		add(getbutPlus(), constraintsbutPlus);
		java.awt.GridBagConstraints constraintsbutMinus = new java.awt.GridBagConstraints();
		constraintsbutMinus.gridx=1;		constraintsbutMinus.gridy=1;
		constraintsbutMinus.anchor=java.awt.GridBagConstraints.WEST;
		constraintsbutMinus.weightx=1.0d; 
		constraintsbutMinus.ipady=-5;
		constraintsbutMinus.insets=new java.awt.Insets(4,4,4,4);
		add(getbutMinus(), constraintsbutMinus);
		java.awt.GridBagConstraints constraintslblDemo = new java.awt.GridBagConstraints();
		constraintslblDemo.gridx=0;			constraintslblDemo.gridy=2;
		constraintslblDemo.gridwidth=2;		constraintslblDemo.fill = java.awt.GridBagConstraints.HORIZONTAL;
		constraintslblDemo.insets=new java.awt.Insets(4,4,4,4);
		add(getlblDemo(), constraintslblDemo);
		// Wiring runs last, when the buttons and tree already exist.
		initConnections();
	} catch (java.lang.Throwable t) {
		handleException(t);
	}
}

private void tcsBgcolor(java.awt.Color color) {
	frmLst.log("[ PANEL ] tcsBgcolor");
	this.setBackground(color);
	this.gettcsScroll().setBackground(color);
	this.gettcsTree().setBackground(color);
}

/**
 * STYLE and ICON reach tcsRenderer, which exists only after tcsInit.
 */
public void tcsCommand(TCSCommand cmd) {
	String cmdname = cmd.getCommand();
	frmLst.log("[ PANEL ] tcsCommand -> "+cmdname);
	if (cmdname.equals("BGCOLOR")) {
		tcsBgcolor((java.awt.Color)cmd.getObj());
	} else
	if (cmdname.equals("EXPAND")) {
		expandAll();
	} else
	if (cmdname.equals("CLEAR")) {
		gettcsModel().tcsCommand(cmd);
	} else
	if (cmdname.equals("SET")) {
		gettcsModel().tcsCommand(cmd);
	} else
	if (cmdname.equals("DEL")) {
		gettcsModel().tcsCommand(cmd);
	} else
	if (cmdname.equals("STYLE")) {
		tcsRenderer.tcsCommand(cmd);
	} else
	if (cmdname.equals("ICON")) {
		tcsRenderer.tcsCommand(cmd);
	}
		
	// Runs after every command, unknown ones included. With the initial "N/A" root, or after
	// CLEAR, the root has no children and both buttons are disabled.
	Object root = gettcsModel().getRoot();
	if (root!=null) {
		if (gettcsModel().getChildCount(root)>0) {
			getbutPlus().setEnabled(true);
			getbutMinus().setEnabled(true);
		} else {
			getbutPlus().setEnabled(false);
			getbutMinus().setEnabled(false);
		}
	}
}

/**
 * Server and jar file go to the renderer, which resolves icon URLs against them.
 */
public void tcsInit(TCSFrameListener frmlst, String server, String jarfile) {
	gettcsTree().getSelectionModel().setSelectionMode(javax.swing.tree.TreeSelectionModel.SINGLE_TREE_SELECTION);
	gettcsTree().addMouseListener(mouseLst);
	frmLst = frmlst;
	tcsRenderer = new TCSTreeCellRenderer(server, jarfile);
	gettcsTree().setCellRenderer(tcsRenderer);
	
	// Swaps the scroll pane's drawn border for an empty one of the same insets, keeping the
	// spacing without a visible line.
	java.awt.Insets insets = gettcsScroll().getInsets();
	gettcsScroll().setBorder(new javax.swing.border.EmptyBorder(insets));
	// The Metal look and feel reads this property and draws angled connecting lines between nodes.
	gettcsTree().putClientProperty("JTree.lineStyle", "Angled");
}

/**
 * A static nested class, so it holds the panel explicitly and can reach its private getter and
 * click.
 */
static class TCSMouseAdapter extends MouseAdapter {
	private final TCSTreePanel adaptee;
	TCSMouseAdapter(TCSTreePanel adaptee) {
		this.adaptee = adaptee;
	}
  
	public void mouseClicked(MouseEvent e) {
		// Null when the click lands outside any row, and the click is then ignored.
		TreePath clickpath = adaptee.gettcsTree().getPathForLocation(e.getX(),
													 e.getY());
		if (clickpath == null) return;
			
		Object useObj = 
			((DefaultMutableTreeNode) clickpath.getLastPathComponent()).getUserObject();
			
		if (!(useObj instanceof TCSElement)) return;
		TCSElement elem = (TCSElement)useObj;
		// Swing reports a double click as a count-1 event followed by a count-2 event, so a double
		// click opens both the single-click and the double-click links.
		adaptee.click(elem, e.getClickCount());
	}
}

}
