/*
 * Keeps a Swing tree model in step with "SET", "DEL" and "CLEAR" commands, addressing nodes by
 * slash-separated paths. The parent address is everything before the last "/". The nodes map finds
 * a node by address without walking the tree. SET creates any missing ancestors through
 * checkValidPath, and an address without "/" replaces the whole tree with a new root. DEL and
 * CLEAR remove subtrees depth-first and take their addresses out of the map as they go.
 */
package de.syveza.sw.tcs.tree;

import de.syveza.sw.tcs.TCSCommand;
import de.syveza.sw.tcs.TCSCommandListener;
import de.syveza.sw.tcs.TCSElement;

import java.util.TreeMap;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
* Ein spezielles <code>TCSTreeModel</code> model
* basierend auf <code>DefaultTreeModel</code>.
* Verwendet einen <code>TreeMap</code> um schneller
* auf Nodes zugreifen zu können.
* Nimmt auch selber Steuerbefehle des <code>CT-Servers</code> entgegen. 
*/

public class TCSTreeModel extends javax.swing.tree.DefaultTreeModel
		implements TCSCommandListener {

	/**
	 * Address to DefaultMutableTreeNode. Keys are sorted, and a prefix such as "a" sorts before
	 * "a/b", which tcsClear relies on when it takes firstKey as the root.
	 */
	private TreeMap nodes = new TreeMap();

    public TCSTreeModel() {
        // The initial root holds a plain string and is never entered in nodes.
        this(new DefaultMutableTreeNode("N/A"));
    }

    public TCSTreeModel(TreeNode root) { super(root); }

    public TCSTreeModel(TreeNode root, boolean asksAllowsChildren) {
        super(root, asksAllowsChildren);
    }

	/**
	 * Recurses to the top first, so each parent exists in nodes before its child is inserted. For
	 * "a/b/c" it handles "a", then "a/b", then "a/b/c", creating only the missing ones.
	 */
	private void checkValidPath(String adresse) {
		boolean root	= true; 
		String  parent	= null;
		
		int lastpos = adresse.lastIndexOf("/");
		if (lastpos==-1) {
			// root
		} else {
			// Parent
			parent = adresse.substring(0, lastpos);
			root = false;
		}
		if (!root) checkValidPath(parent);
		
		// Knoten bereits vorhanden? 
		if (nodes.containsKey(adresse)) return;
		
		// Generated ancestors carry the text "TCS_ERROR", the style "Node" and no icons or links;
		// they render styled only if a style of that name was registered.
		TCSElement newelem = new TCSElement(adresse, "Node", null,
										"TCS_ERROR", null, null);
		DefaultMutableTreeNode newnode = new DefaultMutableTreeNode(newelem);
		nodes.put(adresse, newnode);
		
		if (root) {
			this.setRoot(newnode);
		} else {
			// Generated ancestors go to index 0, ahead of existing siblings.
			this.insertNodeInto(newnode, (DefaultMutableTreeNode)nodes.get(parent), 0);
		}
	}

	/**
	 * Removes every descendant of the addressed node but keeps the node itself; an unknown address
	 * does nothing.
	 */
	private void delChildren(String adresse) {
	    String cadresse = null;
	    DefaultMutableTreeNode cnode = null;
	    
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)nodes.get(adresse);
		if (root==null) return;
		
		int max = root.getChildCount();
		// max is read once, and child 0 is taken each pass because each removal shifts the
		// remaining children down.
		for(int i=0;i<max;i++) {
			cnode = (DefaultMutableTreeNode)root.getChildAt(0);
			cadresse 	= ((TCSElement)cnode.getUserObject()).getAdresse();	
			// Recursing first empties the child's subtree and clears its descendants from nodes
			// before the child itself goes.
			delChildren(cadresse);
			// an dieser Stelle muss cnode jetzt Leaf sein
			removeNodeFromParent(cnode);
			nodes.remove(cadresse);
		}
	}

	/**
	 * The root found under firstKey stays in both the tree and the map; only its subtree is
	 * removed.
	 */
	private void tcsClear() {
		if (nodes.size()==0) return;
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)nodes.get(nodes.firstKey());
		String rootadr = ((TCSElement)root.getUserObject()).getAdresse();
		delChildren(rootadr);
	}

	public void tcsCommand(TCSCommand cmd) {
		String cmdname = cmd.getCommand();
		if (cmdname.equals("CLEAR")) {
			tcsClear();
		} else
		if (cmdname.equals("SET")) {
			tcsSet((TCSElement)cmd.getObj());
		} else
		if (cmdname.equals("DEL")) {
			tcsDel((String)cmd.getObj());
		} 
	}

	private void tcsDel(String adresse) {
		delChildren(adresse);
		// The subtree is already gone, so the node is removed as a leaf; an unknown address ends
		// here, and a deleted root gives way to an empty "N/A" root as at the start.
		DefaultMutableTreeNode delete = (DefaultMutableTreeNode)nodes.remove(adresse);
		if (delete==null) return;
		if (delete.getParent()==null) setRoot(new DefaultMutableTreeNode("N/A"));
		else removeNodeFromParent(delete);
	}
	
	private void tcsSet(TCSElement newelem) {
		String adresse = newelem.getAdresse();
		DefaultMutableTreeNode existing = (DefaultMutableTreeNode)nodes.get(adresse);
		// An existing address keeps its node and children; only the element is swapped and the
		// view is told to refresh that row.
		if (existing!=null) {
			existing.setUserObject(newelem);
			nodes.put(adresse, existing);
			nodeChanged(existing);
			return;
		}
		
		DefaultMutableTreeNode newnode = new DefaultMutableTreeNode(newelem);
		int lastpos = adresse.lastIndexOf("/");
		// A new address without "/" empties the map and becomes the sole root.
		if (lastpos==-1) {
			// root
			tcsClear();
			nodes.clear();
			nodes.put(adresse, newnode);
			this.setRoot(newnode);
			
			return;
		}
		
		// Parent
		String parent = adresse.substring(0, lastpos);
		checkValidPath(parent);

        DefaultMutableTreeNode parentnode = (DefaultMutableTreeNode)nodes.get(parent);
		nodes.put(adresse, newnode);
		// Explicit SETs append at the end of the parent's children, unlike generated ancestors.
		insertNodeInto(newnode, parentnode, parentnode.getChildCount());
	}

}
