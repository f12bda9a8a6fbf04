/*
 * Wraps SWT's open and save file dialogs so that a wrong choice reopens the dialog instead of
 * returning. The setters fill shared fields, and each setter must be called before openDialog or
 * saveDialog for its value to take effect. Both dialog methods copy these fields into a new
 * FileDialog, loop until the selection passes their check, and store the result back into
 * fileName. As a result, a later call starts with the previous selection as its preset name.
 */
package shared.swt;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Konsoliidiert den Import- und Exportdialog von Datendateien unter Beachtung
 * von Fehlerbedingungen und Voreinstellungen.
 */
public class FileChooser {

    // Referenzobjekt für Dialog
    private Shell parentShell;
    
    // Optionen
    private boolean checkExists;
    private boolean checkOverwrite;
    private String errMsg;
    private String[] extensions;
    private String fileName;
    private String[] names;
    private String text;
    
    /**
     * Konstruktor
     * 
     * @param parentShell
     */
    public FileChooser(Shell parentShell) {
        checkExists = true;
        checkOverwrite = true;
        errMsg = null;
        // The extensions and names arrays are passed to FileDialog as parallel filter lists, so
        // entry i of names describes entry i of extensions.
        extensions = new String[] { "*.*" };
        fileName = null;
        names = new String[] { "Alle Dateien (*.*)" };
        this.parentShell = parentShell;
        text = null;
    }
    
    /**
     * Öffnet einen Dateiauswahldialog mit Fehlerabfangung.
     * 
     * @return der Dateiname
     */
    public String openDialog() {
        FileDialog openFileDialog = new FileDialog(parentShell, SWT.OPEN);
        
        // Dateiname
        if (fileName != null)
            openFileDialog.setFileName(fileName);
        
        // Dateiendungen
        openFileDialog.setFilterExtensions(extensions);
        
        // Dateibeschreibung
        openFileDialog.setFilterNames(names);
        
        // Dialogtitel
        if (text != null)
            openFileDialog.setText(text);

        // Dialog wiederholen, bis eine gültige Auswahl erfolgt
        boolean completed = true;
        // Cancelling the dialog yields null, which skips the check and ends the loop, so null is
        // returned.
        do {
            completed = true;
            // The dialog's result overwrites the preset name, so after a cancel the next call
            // opens without a preset name.
            fileName = openFileDialog.open();
            
            // File exists on file system?
            if (fileName != null && checkExists) {
                File file = new File(fileName);
                
                // isFile is false for directories and missing paths, so either one is rejected and
                // the same dialog opens again.
                if (!(file.isFile() && file.exists())) {
                    String msg = "";
                    
                    if (errMsg != null)
                        msg = errMsg;
                    else
                        msg = "Die Datei \"%s\" wurde nicht gefunden.";
                    
                    // The message is used as a format string with the file name as its only
                    // argument. A custom message without %s still works and simply leaves out the
                    // name.
                    MessageDialog.openError(String.format(msg, fileName));
                    completed = false;
                }
            }
        } while(!completed);
        
        return fileName;
    }
    
    /**
     * Öffnet einen Speicherdialog mit Fehlerabfangung.
     * 
     * @return Dateiname
     */
    public String saveDialog() {
        FileDialog saveFileDialog = new FileDialog(parentShell, SWT.SAVE);
        
        // Dateiname
        if (fileName != null)
            saveFileDialog.setFileName(fileName);
        
        // Dateiendungen
        saveFileDialog.setFilterExtensions(extensions);
        
        // Dateibeschreibung
        saveFileDialog.setFilterNames(names);
        
        // Dialogtitel
        if (text != null)
            saveFileDialog.setText(text);
    
        // Dialog wiederholen, bis eine gültige Auswahl erfolgt
        boolean completed = true;
        do {    
            completed = true;
            // The same dialog object is reused, so its filters and title stay the same across
            // repeated attempts.
            fileName = saveFileDialog.open();
            
            // File exists on file system?
            if (fileName != null && checkOverwrite) {
                File file = new File(fileName);
                
                if (file.isFile() && file.exists()) {
                    String msg = "";
                    
                    if (errMsg != null)
                        msg = errMsg;
                    else
                        msg = "Die Datei \"%s\" ist bereits vorhanden. Möchten Sie sie ersetzen?";
                    
                    // Only a result equal to SWT.NO reopens the dialog. Any other result keeps the
                    // chosen name and overwrites nothing here.
                    if (MessageDialog.openConfirm(String.format(msg, fileName)) ==
                            SWT.NO)
                        completed = false;
                }
            }            
        } while(!completed);    
        
        return fileName;
    }

    public void setCheckExists(boolean checkExists) {
        this.checkExists = checkExists;
    }

    public void setCheckOverwrite(boolean checkOverwrite) {
        this.checkOverwrite = checkOverwrite;
    }

    public void setErrorMessage(String errMsg) {
        this.errMsg = errMsg;
    }
    
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    
    /**
     * The array reference is stored as given, so changing the caller's array later affects later
     * dialogs.
     */
    public void setFilterExtensions(String[] extensions) {
        this.extensions = extensions;
    }
    
    public void setFilterNames(String[] names) {
        this.names = names;
    }

    public void setText(String text) {
        this.text = text;
    }
    
}
