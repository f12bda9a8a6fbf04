/*
 * Builds a modal about box: pressing one of three buttons in a left-hand column refills a single
 * read-only text area from a text resource. configureShell runs first and sets the title and an
 * activation listener that focuses the text area. createDialogArea creates that area later, so the
 * listener relies on the text widget existing by the time the shell is activated. The dialog opens
 * showing the same resource as the info button.
 */
package com.melderel.ui;

import com.melderel.i18n.I18nModule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import shared.swt.Dimension;

/**
 * This modal dialog shows some information about the application.
 * 
 * @see ModalDialog
 */
public class AboutDialog extends ModalDialog {

  /* Button to activate the view with basic application info. */
  private Button infoButton;

  /* Button to activate the view with license info. */
  private Button licenseButton;

  /* Button to activate the view with info on how to donate. */
  private Button donateButton;

  /* Text view to show info text. */
  private Text textView;

  public AboutDialog(Shell parentShell) {
    super(parentShell, new String[] { "ok_button" });
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);

    newShell.setText(I18nModule.getString("about_window_title"));

    newShell.addShellListener(new ShellAdapter() {
      @Override
      public void shellActivated(ShellEvent e) {
        // Every time the shell is activated, keyboard focus moves to the text area instead of
        // staying on a button.
        textView.setFocus();
      }
    });
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite container = (Composite) super.createDialogArea(parent);
    // The cast assumes the inherited dialog area uses a GridLayout; two columns put the button
    // stack on the left and the text area on the right.
    GridLayout gridLayout = (GridLayout) container.getLayout();
    gridLayout.numColumns = 2;

    Composite buttonComp = new Composite(container, SWT.NONE);
    buttonComp.setLayout(new GridLayout());
    buttonComp.setLayoutData(new GridData(SWT.LEFT,
        SWT.BOTTOM, false, false));

    infoButton = new Button(buttonComp, SWT.PUSH);
    infoButton.setLayoutData(new GridData());
    infoButton.setText(I18nModule.getString("about_info_button"));
    infoButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // The path is a pattern containing %s that I18nModule.loadResource resolves; the license
        // and donate buttons pass their own patterns the same way.
        textView.setText(I18nModule.loadResource("/about/Info-%s.txt"));
      }
    });

    licenseButton = new Button(buttonComp, SWT.PUSH);
    licenseButton.setLayoutData(new GridData());
    licenseButton.setText(I18nModule.getString("about_license_button"));
    licenseButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        textView.setText(I18nModule.loadResource("/about/License-%s.txt"));
      }
    });

    donateButton = new Button(buttonComp, SWT.PUSH);
    donateButton.setLayoutData(new GridData());
    donateButton.setText(I18nModule.getString("about_donate_button"));
    donateButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        textView.setText(I18nModule.loadResource("/about/Donate-%s.txt"));
      }
    });

    textView = new Text(container, SWT.V_SCROLL | SWT.READ_ONLY | SWT.MULTI | SWT.BORDER);
    Point textSize = Dimension.getTextSize(textView);
    GridData gridData = new GridData(SWT.LEFT, SWT.TOP, false, false);
    // The preferred size is scaled from the point returned by Dimension.getTextSize: 20 times its
    // y by 100 times its x, so a result of (8, 16) gives 320 pixels high by 800 wide.
    gridData.heightHint = 20 * textSize.y;
    gridData.widthHint = 100 * textSize.x;
    textView.setLayoutData(gridData);
    // Filling the text area here makes the first view identical to what the info button shows.
    textView.setText(I18nModule.loadResource("/about/Info-%s.txt"));

    return container;
  }
}
