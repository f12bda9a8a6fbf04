/*
 * Feeds a JFace TreeViewer. Both the root elements and the children come from getChildren, which
 * returns an empty array here, and parents come from JwaItem.getParent. inputChanged must run
 * before setSelection, because setSelection reads the tree of the viewer it stored.
 */
package com.melderel.ui.provider;

import com.melderel.persist.JwaItem;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

public abstract class AbstractTreeContentProvider implements ITreeContentProvider {
	protected TreeViewer viewer;

	@Override
	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		return new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		if(element instanceof JwaItem) {
			return ((JwaItem)element).getParent();
		}

		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		// This calls getChildren once per element, so the expand arrows follow exactly what
		// getChildren returns.
		return getChildren(element).length > 0;
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		this.viewer = (TreeViewer)viewer;
	}

	/**
	 * An empty tree clears the selection, and a null element falls back to the first top-level
	 * row, so a non-empty tree keeps a selected row; true scrolls it into view.
	 */
	protected void setSelection(Object element) {
		if(viewer.getTree().getItemCount() == 0) {
			viewer.setSelection(new StructuredSelection(), true);
		} else {
			if(element == null) {
				viewer.setSelection(new StructuredSelection(viewer.getTree().getItem(0).getData()), true);
			} else {
				viewer.setSelection(new StructuredSelection(element), true);
			}
		}
	}
}
