/*
 * Feeds a table viewer from a JwaLastMediumList and registers itself as a delta listener on that
 * list. When an item is added, the whole table is refreshed and the new item is selected. Removals
 * are ignored, and switching input moves the listener from the old list to the new one.
 */
package com.melderel.ui.provider;

import com.melderel.persist.JwaItem;
import com.melderel.persist.JwaLastMediumList;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;

import shared.util.DeltaEvent;
import shared.util.IDeltaListener;

public class HistoryViewerContentProvider implements IStructuredContentProvider, IDeltaListener {
	private TableViewer viewer;

	@Override
	public void dispose() {}

	@Override
	public Object[] getElements(Object inputElement) {
		return ((JwaLastMediumList)inputElement).toArray();
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Stored before setSelection runs, because setSelection reads the viewer's table.
		this.viewer = (TableViewer)viewer;

		// Passing null selects the first row, or clears the selection if the table is empty.
		setSelection(null);

		if(oldInput != null) {
			removeListenerFrom((JwaLastMediumList)oldInput);
		}

		if(newInput != null) {
			addListenerTo((JwaLastMediumList)newInput);
		}
	}

	@Override
	public void add(DeltaEvent evt) {
		JwaItem child = (JwaItem)evt.receiver();

		viewer.refresh();
		setSelection(child);
	}

	@Override
	public void remove(DeltaEvent evt) {}

	private void addListenerTo(JwaLastMediumList root) {
		root.addListener(this);
	}

	private void removeListenerFrom(JwaLastMediumList root) {
		root.removeListener(this);
	}


	/**
	 * An empty table gets an empty selection, null picks the first row, and any other element is
	 * selected; each case also reveals the selection.
	 */
	private void setSelection(Object element) {
		if(viewer.getTable().getItemCount() == 0) {
			viewer.setSelection(new StructuredSelection(), true);
		} else {
			if(element == null) {
				viewer.setSelection(new StructuredSelection(viewer.getElementAt(0)), true);
			} else {
				viewer.setSelection(new StructuredSelection(element), true);
			}
		}
	}
}
