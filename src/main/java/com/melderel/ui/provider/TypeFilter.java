/*
 * Filters a viewer down to categories only, hiding media and anything else, and also hides one
 * category when the filter is built from that category.
 */
package com.melderel.ui.provider;

import com.melderel.persist.JwaCategory;
import com.melderel.persist.JwaItem;
import com.melderel.persist.JwaMedium;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class TypeFilter extends ViewerFilter {
	private JwaCategory exclude;

	/**
	 * Built from a medium or any other item, the exclusion stays null, so every category passes.
	 */
	public TypeFilter(JwaItem item) {
		if(item instanceof JwaCategory) {
			exclude = (JwaCategory)item;
		} else if(item instanceof JwaMedium) {
			exclude = null;
		}
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if(element instanceof JwaCategory) {
			JwaCategory category = (JwaCategory)element;

			// Compared by identity, not by equals.
			if(exclude != category) {
				return true;
			}
		}

		return false;
	}

}
