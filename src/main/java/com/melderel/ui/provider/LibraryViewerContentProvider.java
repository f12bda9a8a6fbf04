/*
 * Feeds a tree viewer from a Repository, where a category's children are all of its items. It
 * listens for changes on the root and, recursively, on every subcategory. On an add it refreshes
 * and expands the parent and selects the new item; on a remove it refreshes the removed item's
 * parent and selects it. The viewer field and setSelection come from AbstractTreeContentProvider.
 */
package com.melderel.ui.provider;

import com.melderel.persist.JwaCategory;
import com.melderel.persist.JwaItem;
import com.melderel.persist.Repository;

import org.eclipse.jface.viewers.Viewer;

import shared.util.DeltaEvent;
import shared.util.IDeltaListener;

public class LibraryViewerContentProvider extends AbstractTreeContentProvider implements IDeltaListener {

	@Override
	public Object[] getChildren(Object parentElement) {
		if(parentElement instanceof JwaCategory) {
			JwaCategory category = (JwaCategory)parentElement;
			return category.getAllItems().toArray();
		} else {
			return super.getChildren(parentElement);
		}
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		super.inputChanged(viewer, oldInput, newInput);

		if(oldInput != null) {
			// The Repository is passed where a JwaCategory is expected, so the whole category tree
			// under it is unhooked.
			removeListenerFrom((Repository)oldInput);
		}

		if(newInput != null) {
			addListenerTo((Repository)newInput);
		}
	}

	@Override
	public void add(DeltaEvent evt) {
		JwaItem child = (JwaItem)evt.receiver();

		// A newly added category gets a listener too, so items added to it later are also
		// reported.
		if(child instanceof JwaCategory) {
			addListenerTo((JwaCategory)child);
		}

		viewer.refresh(child.getParent(), true);
		viewer.setExpandedState(child.getParent(), true);
		setSelection(child);
	}

	@Override
	public void remove(DeltaEvent evt) {
		// The removed item is gone from the tree, so its parent is the node that is refreshed and
		// selected.
		JwaItem child = ((JwaItem)evt.receiver()).getParent();

		viewer.refresh(child, true);

		// A parent with no parent of its own is the root, which is not selected; null is passed
		// instead.
		if(!child.hasParent()) {
			setSelection(null);
		} else {
			setSelection(child);
		}
	}

	private void addListenerTo(JwaCategory root) {
		root.addListener(this);

		for(JwaCategory category : root.getCategories()) {
			addListenerTo(category);
		}
	}

	private void removeListenerFrom(JwaCategory root) {
		root.removeListener(this);

		for(JwaCategory category : root.getCategories()) {
			removeListenerFrom(category);
		}
	}
}
