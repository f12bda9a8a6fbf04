/*
 * Shows modal SWT message boxes, each with a fixed icon, fixed buttons and a localized title. Each
 * public method goes through open. open borrows the display's active shell as the parent, or
 * creates a temporary shell when none is active. Afterwards it disposes only that temporary shell.
 */
package shared.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Einfache Meldungsfenster (Fehler, Information, Bestätigung) ohne Angabe
 * eines Elternfensters. Funktioniert auch, bevor das Hauptfenster existiert.
 */
public class MessageDialog {

    private MessageDialog() {
        
    }
    
    public static void openError(String msg) {
        open(SWT.ICON_ERROR | SWT.OK, ILocalizedDialogConstants.ERROR_TITLE, msg);
    }
    
    public static void openInformation(String msg) {
        open(SWT.ICON_INFORMATION | SWT.OK, ILocalizedDialogConstants.INFO_TITLE, msg);
    }
    
    /**
     * @return SWT.YES oder SWT.NO
     */
    public static int openConfirm(String msg) {
        return open(SWT.ICON_QUESTION | SWT.YES | SWT.NO, ILocalizedDialogConstants.CONFIRM_TITLE, msg);
    }
    
    private static int open(final int style, final String title, final String msg) {
        Display display = Display.getDefault();
        Shell parent = display.getActiveShell();
        Shell tempShell = null;
        if (parent == null) {
            // noch kein (aktives) Fenster vorhanden
            tempShell = new Shell(display);
            parent = tempShell;
        }
        try {
            MessageBox box = new MessageBox(parent, style | SWT.APPLICATION_MODAL);
            box.setText(title);
            // A null message is shown as empty text rather than passed to setMessage.
            box.setMessage(msg == null ? "" : msg);
            return box.open();
        } finally {
            // Disposal sits in finally, so the temporary shell is freed even when the box throws;
            // a borrowed active shell belongs to the application and stays open.
            if (tempShell != null)
                tempShell.dispose();
        }
    }
    
}
