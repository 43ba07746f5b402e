/*
 * Implements a Swing TreeModel over arbitrary node objects, keyed by equals/hashCode, using two
 * hash maps: parentMap records each member's parent and childrenMap holds each member's ordered
 * child list. A node is a member exactly when it is a key of parentMap, and the root maps to
 * itself there. addChild, removeNode, removeChildren and valueForPathChanged change both maps
 * together and then notify the registered TreeModelListeners. getTreePath rebuilds a node's path
 * by following parentMap up to the root, so the events carry full paths.
 */
package com.pelnovia.awt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The type parameter is the node type; the Object-typed TreeModel queries are answered by looking
 * up both maps.
 */
public class HashTreeModel<T> implements TreeModel {

	private T root;
	private final HashMap<Object, List<T>> childrenMap = new HashMap<Object, List<T>>();
	/**
	 * Shared placeholder child list for every leaf; addChild compares by identity and swaps in a
	 * fresh ArrayList before the first add, so this list itself must stay empty.
	 */
	private final List<T> EMPTY_LIST = new ArrayList<T>();
	private final HashMap<Object, T> parentMap = new HashMap<Object, T>();
	private final EventListenerList listenerList = new EventListenerList();
	
	public HashTreeModel(T root) {
		this.root = root;
		parentMap.put(root, root);
		childrenMap.put(root, EMPTY_LIST);
	}
	
	@Override
	public T getRoot() {
		return root;
	}

	/**
	 * The child is appended, so its index is the old child count: a parent with two children gives
	 * the new child index 2, which is what the insert event reports.
	 */
	public void addChild(T parent, T child) {
		if(parent == null) {
			throw new NullPointerException("Parent node cannot be null");
		}
		
		if(child == null) {
			throw new NullPointerException("Child cannot be null");
		}
		
		// Both checks keep each node under a single parent, so parentMap stays a tree and
		// getTreePath terminates.
		if(! isMember(parent)) {
			throw new IllegalArgumentException("Object, "+parent+", is not a member of this tree");
		}
		
		if(isMember(child)) {
			throw new IllegalArgumentException("Object, "+child+", is already a member of this tree");
		}
		
		List<T> children = childrenMap.get(parent);
		
		if(children == EMPTY_LIST) {
			children = new ArrayList<T>();
			childrenMap.put(parent, children);
		}

		int childIndex = children.size();
		children.add(child);
		parentMap.put(child, parent);
		childrenMap.put(child, EMPTY_LIST);

		fireNodeAdded(parent, child, childIndex);
	}
	
	/**
	 * Recurses through parentMap until it reaches a node equal to the root. For root R with child
	 * A and grandchild B, the result is [R, A, B].
	 */
	private TreePath getTreePath(T node) {
		if(root.equals(node)) {
			return new TreePath(root);
		}
		
		return getTreePath(parentMap.get(node)).pathByAddingChild(node);
	}

	public void removeNode(T node) {
		if(node == null) {
			throw new NullPointerException("Node cannot be null");
		}
		
		if(! isMember(node)) {
			throw new IllegalArgumentException("Object, "+node+", is not a member of this tree");
		}
		
		if(root.equals(node)) {
			throw new IllegalArgumentException("Cannot remove the root of the tree");
		}
		
		// Parent and index are read before removal because afterwards the node is gone from the
		// list and getIndexOfChild would return -1.
		T parent = parentMap.get(node);
		int childIndex = getIndexOfChild(parent, node);
				
		removeNodeImpl(node);
		
		fireNodeRemoved(parent, node, childIndex);
	}

	/**
	 * Takes a snapshot of the children and their positions 0..n-1 before removing them, then fires
	 * one event that lists them all. A node not in childrenMap is ignored without error.
	 */
	public void removeChildren(T node) {
		List<T> children = childrenMap.get(node);
		
		if(children != null) {
			int length = children.size();
			
			Object[] childrenArray = new Object[length];
			int[] childrenIndices = new int[length];
			
			for(int i=0; i<length; i++) {
				childrenArray[i] = children.get(i);
				childrenIndices[i] = i;
			}
			
			removeChildrenImpl(node);
			
			fireNodesRemoved(node, childrenArray, childrenIndices);
		}
	}
	
	/**
	 * Depth first: descendants go before the node, and only the top-level removal fires an event.
	 */
	private void removeNodeImpl(T node) {
		removeChildren(node);
		T parent = parentMap.get(node);
		childrenMap.get(parent).remove(node);
		parentMap.remove(node);
	}
	
	private void removeChildrenImpl(T node) {
		List<T> children = childrenMap.get(node);
		
		// Walks backwards because each removeNodeImpl call removes the child from this same list.
		// For [a, b, c] the removals are c, then b, then a, and no element is skipped.
		for(int i=children.size()-1; i>=0; i--) {
			removeNodeImpl(children.get(i));
		}
	}

	public boolean isMember(Object node) {
		return (node == null) ? false : parentMap.keySet().contains(node);
	}
	
	@Override
	public T getChild(Object parent, int index) {
		if(! isMember(parent)) {
			throw new IllegalArgumentException("Object, "+parent+", is not a member of this tree");
		}
		
		return childrenMap.get(parent).get(index);
	}

	@Override
	public int getChildCount(Object parent) {
		if(! isMember(parent)) {
			throw new IllegalArgumentException("Object, "+parent+", is not a member of this tree");
		}

		List<T> children = childrenMap.get(parent);
		// Returns 0 when a member has no entry in childrenMap.
		return (children == null) ? 0 : children.size();
	}

	@Override
	public boolean isLeaf(Object node) {
		return getChildCount(node) == 0;
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
		// A node is renamed in place: its position, its children and its parent link move from the
		// old value to the new one. Nothing changes when the new value equals the old.
		if(path.getPathCount() == 1) {
			// This is the root node that has changed
			if(! root.equals(newValue)) {
				@SuppressWarnings("unchecked")
				T oldValue = root;
				root = (T)newValue;
				
				List<T> list = childrenMap.get(oldValue);
				childrenMap.remove(oldValue);
				childrenMap.put(root, list);
				parentMap.remove(oldValue);
				parentMap.put(root, root);
				// Each child's parent entry is pointed at the new root, so getTreePath can still
				// reach it.
				for(T child : list) {
					parentMap.put(child, root);
				}
				
				fireNodeChanged(new TreePath(root));
			}
		} else {
			Object parent = path.getParentPath().getLastPathComponent();
			Object oldValue = path.getLastPathComponent();
			int index = getIndexOfChild(parent, oldValue);
			
			if(! newValue.equals(oldValue)) {
				@SuppressWarnings("unchecked")
				T t = (T) newValue;
				// Keeps the same index in the parent's list, so the order of siblings is
				// preserved.
				childrenMap.get(parent).set(index, t);
				
				List<T> list = childrenMap.get(oldValue);
				childrenMap.remove(oldValue);
				childrenMap.put(newValue, list);
				T parentNode = parentMap.remove(oldValue);
				parentMap.put(t, parentNode);
				for(T child : list) {
					parentMap.put(child, t);
				}
				
				fireNodeChanged(path.getParentPath().pathByAddingChild(newValue));
			}
		}
	}
	
	@Override
	public int getIndexOfChild(Object parent, Object child) {
		// Returns -1 when either argument is not a member. It also returns -1 through indexOf when
		// the child belongs to a different parent.
		if(isMember(parent) && isMember(child)) {
			return childrenMap.get(parent).indexOf(child);
		} else {
			return -1;
		}
	}

	@Override
	public void addTreeModelListener(TreeModelListener l) {
		synchronized (listenerList) {
			listenerList.add(TreeModelListener.class, l);			
		}
	}
	
	@Override
	public void removeTreeModelListener(TreeModelListener l) {
		synchronized (listenerList) {
			listenerList.remove(TreeModelListener.class, l);			
		}
	}
	
	private void fireNodeChanged(TreePath path) {
		TreeModelEvent treeModelEvent = null;
		
		synchronized (listenerList) {
			Object[] listeners = listenerList.getListenerList();
			
			// EventListenerList stores (class, listener) pairs in one flat array, so the loop
			// steps by two from the end. The event is built only when a matching listener exists.
			for(int i=listeners.length-2; i>=0; i-= 2) {
				if(listeners[i] == TreeModelListener.class) {
					if(treeModelEvent == null) {
						treeModelEvent = new TreeModelEvent(this, path);
					}
					
					((TreeModelListener)listeners[i+1]).treeNodesChanged(treeModelEvent);
				}
			}
		}
	}

	private void fireNodeAdded(T parent, T child, int childIndex) {
		TreeModelEvent treeModelEvent = null;
		
		synchronized (listenerList) {
			Object[] listeners = listenerList.getListenerList();
			
			for(int i=listeners.length-2; i>=0; i-= 2) {
				if(listeners[i] == TreeModelListener.class) {
					if(treeModelEvent == null) {
						// The path to the parent is computed after the child has been added, so it
						// reflects the current tree.
						treeModelEvent = new TreeModelEvent(this, getTreePath(parent), new int[] {childIndex}, new Object[] {child});
					}
					
					((TreeModelListener)listeners[i+1]).treeNodesInserted(treeModelEvent);
				}
			}
		}
	}

	private void fireNodeRemoved(T parent, T child, int childIndex) {
		TreeModelEvent treeModelEvent = null;
		
		synchronized (listenerList) {
			Object[] listeners = listenerList.getListenerList();
			
			for(int i=listeners.length-2; i>=0; i-= 2) {
				if(listeners[i] == TreeModelListener.class) {
					if(treeModelEvent == null) {
						treeModelEvent = new TreeModelEvent(this, getTreePath(parent), new int[] {childIndex}, new Object[] {child});
					}
					
					((TreeModelListener)listeners[i+1]).treeNodesRemoved(treeModelEvent);
				}
			}
		}
	}

	private void fireNodesRemoved(T parent, Object[] children, int[] childrenIndex) {
		TreeModelEvent treeModelEvent = null;

		synchronized (listenerList) {
			Object[] listeners = listenerList.getListenerList();

			for(int i=listeners.length-2; i>=0; i-= 2) {
				if(listeners[i] == TreeModelListener.class) {
					if(treeModelEvent == null) {
						treeModelEvent = new TreeModelEvent(this, getTreePath(parent), childrenIndex, children);
					}
					
					((TreeModelListener)listeners[i+1]).treeNodesRemoved(treeModelEvent);
				}
			}
		}
	}
}
