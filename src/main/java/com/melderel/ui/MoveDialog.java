/*
 * Modal dialog that asks which category an item should move to. createDialogArea fills a
 * single-selection tree from the repository through CategoryViewerContentProvider, and TypeFilter,
 * built from the selected item, decides which elements appear. OK is refused while nothing is
 * selected. Otherwise the selection is stored before the dialog closes, and callers read it
 * afterwards through getTarget.
 */
package com.melderel.ui;

import com.melderel.i18n.I18nModule;
import com.melderel.persist.JwaCategory;
import com.melderel.persist.JwaItem;
import com.melderel.persist.Repository;
import com.melderel.ui.provider.CategoryViewerContentProvider;
import com.melderel.ui.provider.TypeFilter;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

import shared.swt.MessageDialog;

public class MoveDialog extends ModalDialog {
	private Label promptLabel;
	private TreeViewer categoryViewer;
	private Repository repository;
	private JwaItem selectedItem;
	/**
	 * Stays null unless OK was accepted with a selection, so a cancelled dialog leaves it null.
	 */
	private JwaCategory target;

	public MoveDialog(Shell parentShell, Repository repository, JwaItem selectedItem) {
		super(parentShell, new String[] { "ok_button", "cancel_button" });
		this.repository = repository;
		this.selectedItem = selectedItem;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(I18nModule.getString("move_window_title"));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		promptLabel = new Label(container, SWT.NONE);
		promptLabel.setLayoutData(new GridData());
		promptLabel.setText(I18nModule.getString("move_prompt_label"));
		Label categoryAccLabel = new Label(container, SWT.NONE);
		GridData gridData = new GridData();
		// exclude plus setVisible(false) keep this label in the widget tree while it takes no
		// space in the grid and is not drawn.
		gridData.exclude = true;
		categoryAccLabel.setLayoutData(gridData);
		categoryAccLabel.setText(I18nModule.getString("move_category_acclabel"));
		categoryAccLabel.setVisible(false);
		categoryViewer = new TreeViewer(container, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE | SWT.FULL_SELECTION);
		categoryViewer.setContentProvider(new CategoryViewerContentProvider());
		categoryViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Every element the content provider returns is cast to JwaItem, so the provider
				// must yield only JwaItem instances.
				return ((JwaItem) element).getText();
			}
		});
		Tree tree = categoryViewer.getTree();
		tree.setHeaderVisible(false);
		gridData = new GridData(SWT.FILL, SWT.TOP, true, true);
		// Asks for room for about ten rows of the tree's current item height.
		gridData.heightHint = 10 * tree.getItemHeight();
		tree.setLayoutData(gridData);
		tree.setLinesVisible(true);
		categoryViewer.setInput(repository);
		categoryViewer.addFilter(new TypeFilter(selectedItem));
		return container;
	}

	@Override
	protected void okPressed() {
		// An empty selection shows an error and returns without calling super.okPressed, so the
		// dialog stays open.
		if (categoryViewer.getStructuredSelection().isEmpty()) {
			MessageDialog.openError(I18nModule.getString("move_nocategory_selected"));
			return;
		} else
			target = (JwaCategory) categoryViewer.getStructuredSelection().getFirstElement();
		super.okPressed();
	}

	public JwaCategory getTarget() {
		return target;
	}
}
