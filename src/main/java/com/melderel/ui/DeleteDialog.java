/*
 * Shows a modal yes/no confirmation with the caller's question and an "also files" checkbox. The
 * checkbox state is copied into a field only when the confirming button runs okPressed. Callers
 * read it through getAlsoFiles after the dialog closes, and it stays false for any other way of
 * closing.
 */
package com.melderel.ui;

import com.melderel.i18n.I18nModule;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class DeleteDialog extends ModalDialog {
    private Label promptLabel;
    private Button alsoFilesCheck;
    private String question;
    private boolean selection;

    public DeleteDialog(Shell parentShell, String question) {
        super(parentShell, new String[]{"yes_button", "no_button"});

        this.question = question;
        // selection starts false, so closing the dialog without confirming reports that files
        // should not be deleted.
        this.selection = false;
    }

//--<PUBLIC SECTION>-------------------------------------------------------------------------------------------------------------------------

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(I18nModule.getString("delete_window_title"));
        // shellActivated fires on every activation, so the OK-id button regains focus each time
        // the window becomes active again.
        newShell.addShellListener(new ShellAdapter() {
            @Override
            public void shellActivated(ShellEvent e) {
                // Set focus on YES button ASAP
                getButton(IDialogConstants.OK_ID).setFocus();
            }
        });
    }

    /**
     * Create the dialog area.
     *
     * @param parent
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);

        // Label
        promptLabel = new Label(container, SWT.NONE);
        promptLabel.setLayoutData(new GridData());
        promptLabel.setText(question);

        alsoFilesCheck = new Button(container, SWT.CHECK);
        alsoFilesCheck.setLayoutData(new GridData());
        alsoFilesCheck.setText(I18nModule.getString("delete_alsofiles_check"));

        return container;
    }

    @Override
    protected void okPressed() {
        // The checkbox is read before super.okPressed(), because closing disposes the widgets and
        // getAlsoFiles must not touch them afterwards.
        selection = alsoFilesCheck.getSelection();

        super.okPressed();
    }

    /**
     * Returns the checkbox state captured on confirmation. It is false if the dialog was dismissed
     * any other way.
     */
    public boolean getAlsoFiles() {
        return selection;
    }
}
