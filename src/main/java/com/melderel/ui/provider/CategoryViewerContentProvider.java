/*
 * Supplies tree children for a category viewer, where a category's children are its subcategories
 * and any other element is left to the base provider.
 */
package com.melderel.ui.provider;

import com.melderel.persist.JwaCategory;

public class CategoryViewerContentProvider extends AbstractTreeContentProvider {

	@Override
	public Object[] getChildren(Object parentElement) {
		if(parentElement instanceof JwaCategory) {
			JwaCategory category = (JwaCategory)parentElement;
			return category.getCategories().toArray();
		} else {
			return super.getChildren(parentElement);
		}
	}
	
}
