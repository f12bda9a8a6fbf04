/*
 * Lets the user name an archive, then on a background thread zips the exporter's input item into
 * the output folder. The input is either every medium of a category or a single medium. The
 * archive is then uploaded through the cloud service and deleted locally, and the dialog closes
 * with OK. Any exception deletes the archive, sets aborted and closes with CANCEL. The worker
 * touches widgets only through asyncExec runnables guarded by disposal checks. Closing the dialog,
 * for example with Stop, makes the compression loop throw and end the thread. Progress compares
 * bytes read so far with a total size computed before compression starts.
 */
package com.melderel.ui;

import com.melderel.connect.CloudException;
import com.melderel.connect.CloudService;
import com.melderel.i18n.I18nModule;
import com.melderel.persist.JwaCategory;
import com.melderel.persist.JwaItem;
import com.melderel.persist.JwaMedium;
import com.melderel.ui.custom.ProgressView;
import com.melderel.util.FilterClass;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import shared.swt.MessageDialog;
import shared.util.FileHelper;

public class ExportDialog extends ModalDialog {
    private static final String CLASS_NAME = ExportDialog.class.getName();
    private static final Logger log = Logger.getLogger(CLASS_NAME);

    private Composite topComp;
    private Label bookNameLabel;
    private Text bookNameText;
    private ProgressView progressView;
    private boolean aborted;
    private CloudService cloudService;
    private Exporter exporter;

    /**
     * A new FileRunner, and a new thread, is created for each Export press. Its counters and
     * zipFile belong to that single run.
     */
    private class FileRunner implements Runnable {
        private long processedSize;
        private File outputFile;
        private ZipOutputStream zipFile;
        private long startTime, totalSize;      // for progress calculations
        private JwaItem inputItem;

        public FileRunner(String bookName) {
            String name = bookName;
            // For example, "Book" becomes "Book.zip", while a name that already has the .zip
            // extension is used unchanged.
            if (!FileHelper.hasExtension(name, ".zip"))
                name += ".zip";

            inputItem = exporter.getInputItem();
            outputFile = new File(exporter.getOutputFolder(), name);
            processedSize = 0;
            // startTime is taken when Export is pressed, so elapsed time in the progress display
            // includes the size calculation.
            startTime = System.currentTimeMillis();
            totalSize = 0;
            zipFile = null;
        }

        public void run() {
            getDisplay().asyncExec(new Runnable() {
                public void run() {
                    if (getShell() != null && !getShell().isDisposed()) {
                        progressView.refreshInfo(I18nModule.getString("export_calctime_message"));
                    }
                }
            });
            try {
                // Zipping must finish before the upload, because uploadArchiveTask sends the
                // completed outputFile.
                zipArchiveTask();

                uploadArchiveTask();

                getDisplay().asyncExec(new Runnable() {
                    public void run() {
                        if (getShell() != null && !getShell().isDisposed()) {
                            performDefaultAction();
                        }
                    }
                });
            } catch (Exception e) {
                log.severe(e.toString());
                // no partial archive is left behind
                outputFile.delete();

                getDisplay().asyncExec(new Runnable() {
                    public void run() {
                        if (getShell() != null && !getShell().isDisposed()) {
                            performAbortAction();
                        }
                    }
                });
            }
        }

        private void compressFileTask(File file, String pathName) throws IOException {
            log.entering(CLASS_NAME, "compressFileTask", file);

            final String tmpFileStatus = String.format(I18nModule.getString("export_compress_message"), file.getName());
            // The counters keep changing on the worker thread, so values captured at the start of
            // this file are passed to the UI runnable as finals.
            final long tmpProcessedSize = processedSize;
            final long tmpStartTime = startTime;
            final long tmpTotalSize = totalSize;
            final String tmpMessagePattern = I18nModule.getString("export_progress_message");

            getDisplay().asyncExec(new Runnable() {
                public void run() {
                    if (getShell() != null && !getShell().isDisposed()) {
                        progressView.refreshInfo(tmpFileStatus, tmpProcessedSize, tmpStartTime, tmpTotalSize, tmpMessagePattern);
                    }
                }
            });

            try (FileInputStream fis = new FileInputStream(file)) {
                try {
                    // An entry name is either a bare file name such as "a.png" or a
                    // folder-prefixed one such as "album/a.png".
                    ZipEntry zipEntry = new ZipEntry(pathName);        // Either <FILE_NAME> or <FOLDER_NAME>/<FILE_NAME>

                    // Begin writing a new ZIP entry
                    zipFile.putNextEntry(zipEntry);
                    byte[] buffer = new byte[4096];
                    int nread;
                    while ((nread = fis.read(buffer)) != -1) {
                        zipFile.write(buffer, 0, nread);
                        // processedSize counts uncompressed bytes read, the same unit as
                        // totalSize, which sums on-disk sizes.
                        processedSize += nread;

                        // If the dialog has been closed then abandon thread
                        if (getShell() == null || getShell().isDisposed()) {
                            throw new InterruptedIOException("Export stopped");
                        }
                    }
                } finally {
                    // Close the current ZIP entry and position the stream for writing the next entry
                    zipFile.closeEntry();
                }
            }

            log.exiting(CLASS_NAME, "compressFileTask");
        }

        private void compressFolderTask(File path) throws IOException {
            log.entering(CLASS_NAME, "compressFolderTask", path);

            // Only plain files are listed, and each is stored under the folder's own name. A
            // folder "album" holding "a.png" yields the entry "album/a.png".
            File[] fileList = path.listFiles(new FilterClass.FilesOnlyFilter());

            for (File fileInList : fileList) {
                String pathName = path.getName() + "/" + fileInList.getName();
                compressFileTask(fileInList, pathName);
            }

            log.exiting(CLASS_NAME, "compressFolderTask");
        }

        private void exportMediumTask(JwaMedium medium) throws IOException {
            log.entering(CLASS_NAME, "exportMediumTask");

            // A complex medium exports its whole parent folder. A simple medium exports just its
            // file at the archive root.
            if (medium.getType().isComplex()) {
                compressFolderTask(medium.getFile().getParentFile());
            } else {
                compressFileTask(medium.getFile(), medium.getFile().getName());
            }

            log.exiting(CLASS_NAME, "exportMediumTask");
        }

        /**
         * Applies the same complex/simple choice as exportMediumTask, so totalSize refers to the
         * same file or folder that is compressed.
         */
        private long getSizeOfMedium(JwaMedium medium) {
            if (medium.getType().isComplex()) {
                return FileHelper.getDirectoryOrFileSize(medium.getFile().getParentFile(), true);
            }
            return FileHelper.getDirectoryOrFileSize(medium.getFile(), false);
        }

        private void uploadArchiveTask() throws CloudException {
            log.entering(CLASS_NAME, "uploadArchiveTask");

            getDisplay().asyncExec(new Runnable() {
                public void run() {
                    if (getShell() != null && !getShell().isDisposed()) {
                        progressView.refreshInfo(I18nModule.getString("export_transfer_message"));
                    }
                }
            });

            // The archive is uploaded under its own file name. The delete below runs only after a
            // successful upload, and if the upload throws, run()'s catch deletes the file instead.
            cloudService.uploadZipFile(outputFile, outputFile.getName());
            outputFile.delete();

            log.exiting(CLASS_NAME, "uploadArchiveTask");
        }

        private void zipArchiveTask() throws CloudException, IOException {
            log.entering(CLASS_NAME, "zipArchiveTask");

            try (FileOutputStream fos = new FileOutputStream(outputFile)) {
                // zipFile is stored in the field because compressFileTask writes to it. It is
                // valid only while this block runs.
                zipFile = new ZipOutputStream(fos);
                try {
                    // Any input item that is not a JwaCategory is cast to JwaMedium.
                    if (inputItem instanceof JwaCategory) {
                        JwaCategory category = (JwaCategory) inputItem;
                        // Compute the total data size
                        for (JwaMedium medium : category.getMediums()) {
                            totalSize += getSizeOfMedium(medium);
                        }
                        // Add mediums
                        for (JwaMedium medium : category.getMediums()) {
                            exportMediumTask(medium);
                        }
                    } else {
                        JwaMedium medium = (JwaMedium) inputItem;
                        totalSize = getSizeOfMedium(medium);
                        // Add medium
                        exportMediumTask(medium);
                    }
                } finally {
                    // Closing the ZipOutputStream finishes the archive and also closes fos. The
                    // try-with-resources close that follows repeats that close.
                    zipFile.close();
                }
            }

            log.exiting(CLASS_NAME, "zipArchiveTask");
        }
    }

    public ExportDialog(Shell parentShell, Exporter exporter, CloudService cloudService) {
        super(parentShell, new String[]{"export_button", "stop_button"});

        this.aborted = false;
        this.cloudService = cloudService;
        this.exporter = exporter;
    }

//--<PUBLIC SECTION>-------------------------------------------------------------------------------------------------------------------------

    @Override
    protected void cancelPressed() {
        // The Stop/cancel button closes the dialog. A running worker sees the disposed shell at
        // its next chunk and stops.
        performCancelAction();
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(I18nModule.getString("export_window_title"));
    }

    /**
     * Create the dialog area.
     *
     * @param parent
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);

        // Part 1: file name section
        topComp = new Composite(container, SWT.NONE);
        topComp.setLayout(new GridLayout());
        topComp.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));

        // Put label
        bookNameLabel = new Label(topComp, SWT.NONE);
        bookNameLabel.setLayoutData(new GridData());
        bookNameLabel.setText(I18nModule.getString("export_bookname_label"));

        // Put text
        bookNameText = new Text(topComp, SWT.BORDER | SWT.H_SCROLL | SWT.SINGLE);
        bookNameText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
        bookNameText.setText(exporter.getInputItem().getText());
        bookNameText.selectAll();

        // Part 2: progress bar section
        progressView = new ProgressView(container);
        progressView.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));

        return container;
    }

    public boolean getAborted() {
        return aborted;
    }

    @Override
    protected void okPressed() {
        // A failed validation leaves the dialog open so the user can correct the name.
        if (validate()) {
            initProcess();
        }
    }

    private void initProcess() {
        // No change again from first part while in process
        topComp.setEnabled(false);

        // Disable the OK button, focus the CANCEL button
        getButton(IDialogConstants.OK_ID).setEnabled(false);
        getButton(IDialogConstants.CANCEL_ID).setFocus();

        // The book name is read here on the UI thread and handed to the worker, which never
        // touches the text widget.
        Thread thread = new Thread(new FileRunner(bookNameText.getText()));
        thread.start();
    }

    private void performAbortAction() {
        // aborted separates a failed export from a user cancel, since both return CANCEL.
        aborted = true;

        // Return CANCEL code
        setReturnCode(CANCEL);
        close();
    }

    private void performCancelAction() {
        // Return CANCEL code
        setReturnCode(CANCEL);
        close();
    }

    private void performDefaultAction() {
        // Return OK code
        setReturnCode(OK);
        close();
    }

    private boolean validate() {
        String value;

        // Trim input if any
        value = bookNameText.getText().trim();
        bookNameText.setText(value);

        // Validity checks
        if (value.equals("")) {
            bookNameText.setFocus();
            MessageDialog.openError(I18nModule.getString("medium_noname_error"));
            return false;
        } else {
            String badCharacters = FileHelper.getInvalidChars(value);
            // getInvalidChars returns an empty string when the name is acceptable. Otherwise the
            // offending characters are appended to the error message.
            if (!badCharacters.equals("")) {
                bookNameText.setFocus();
                MessageDialog.openError(I18nModule.getString("export_badchars_error") + " " + badCharacters);
                return false;
            }
        }

        return true;
    }
}
