package com.melderel.ui;

import com.melderel.connect.CloudException;
import com.melderel.connect.CloudService;
import com.melderel.data.SupportedFormats;
import com.melderel.i18n.I18nModule;
import com.melderel.persist.JwaMedium;
import com.melderel.persist.JwaMediumList;
import com.melderel.persist.StoreType;
import com.melderel.ui.custom.ProgressView;
import com.melderel.util.ChecksumGenerator;
import com.melderel.util.FilterClass;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import shared.swt.MessageDialog;
import shared.util.FileHelper;

/**
 * Dialog used for importing files or archives into the library.
 */
public class ImportDialog extends ModalDialog {

    // Log-ID
    private static final String CLASS_NAME = ImportDialog.class.getName();
    private static final Logger  log = Logger.getLogger(CLASS_NAME);

    // Controls
    private Composite topComp;
    private Label bookNameLabel;
    private Text bookNameText;
    private Label storeTypeLabel;
    private Button linkOnlyRadio;
    private Button makeCopyRadio;
    private Label hintLabel;
    private ProgressView progressView;

    // Other fields
    private boolean aborted = false;  // true, when dialog aborted
    private CloudService cloudService;
    private Importer importer;
    private JwaMediumList mediums;

    /**
     * Constructor.
     *
     * @param parentShell shell
     * @param importer importer object
     * @param cloudService cloud service
     */
    public ImportDialog(Shell parentShell, Importer importer,
            CloudService cloudService) {

        super(parentShell, new String[] {"import_button", "stop_button"});
        this.cloudService = cloudService;
        this.importer = importer;
        this.mediums = new JwaMediumList();
    }

    @Override
    protected void cancelPressed() {

        // Closing disposes the shell. A running worker notices this at its next disposal check and
        // stops.
        performCancelAction();
    }

    @Override
    protected void configureShell(Shell newShell) {

        super.configureShell(newShell);
        newShell.setText(I18nModule.getString("import_window_title"));

        newShell.addListener(SWT.Show, new Listener() {

            @Override
            public void handleEvent(Event e) {
                // When no name is asked for, the import starts as soon as the dialog is shown,
                // without OK and without validate().
                if (importer.getDontAskForName())
                    initProcess();
            }
        });
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        Composite container = (Composite) super.createDialogArea(parent);

        // Define top composite and layout
        topComp = new Composite(container, SWT.NONE);
        topComp.setLayout(new GridLayout());
        topComp.setLayoutData(new GridData(SWT.LEFT,
            SWT.TOP, false, false));

        // 1. DocBank-Label
        bookNameLabel = new Label(topComp, SWT.NONE);
        bookNameLabel.setLayoutData(new GridData());
        bookNameLabel.setText(I18nModule.getString("import_bookname_label"));

        // 2. DocBank-Text (editiert durch User)
        bookNameText = new Text(topComp, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL);
        bookNameText.setLayoutData(new GridData(SWT.FILL,
            SWT.TOP, false, false));

        // 3. StoreType-Label
        storeTypeLabel = new Label(topComp, SWT.NONE);
        storeTypeLabel.setLayoutData(new GridData());
        storeTypeLabel.setText(I18nModule.getString("import_storetype_label"));

        // 4. Group (Rahmen für Radiobuttons)
        Group radioGroup = new Group(topComp, SWT.NONE);
        RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
        rowLayout.spacing = 10;
        radioGroup.setLayout(rowLayout);
        radioGroup.setLayoutData(new GridData(SWT.FILL,
            SWT.TOP, false, false));

        // 5. Radiobutton "Link Only"
        linkOnlyRadio = new Button(radioGroup, SWT.RADIO);
        linkOnlyRadio.setText(I18nModule.getString("import_linkonly_radio"));

        // 6. Radiobutton "Make Copy"
        makeCopyRadio = new Button(radioGroup, SWT.RADIO);
        makeCopyRadio.setText(I18nModule.getString("import_makecopy_radio"));

        // 7. ProgressView-Information Text
        hintLabel = new Label(topComp, SWT.NONE);
        hintLabel.setLayoutData(new GridData());
        hintLabel.setText(I18nModule.getString("import_info_label"));

        // 8. ProgressView
        progressView = new ProgressView(container);
        progressView.setLayoutData(new GridData(
            SWT.FILL, SWT.TOP, false,
            false));

        // Initialize controls

        if (importer.getStoreType() == StoreType.LINK_ONLY)
            linkOnlyRadio.setSelection(true);
        else
            makeCopyRadio.setSelection(true);

        // EXTRACT and CLOUD also lock the storage radios, since their result is always registered
        // as links after extraction.
        switch (importer.getAction()) {
            case Importer.ONE:  // Add file
                bookNameText.setText(importer.predictName());
                bookNameText.selectAll();
                log.info("suggest="+bookNameText.getText());  //$NON-NLS-1$
                break;
            case Importer.MORE:  // Add folder
                bookNameText.setEnabled(false);
                break;
            case Importer.EXTRACT:  // Unzip archive
                bookNameText.setEnabled(false);
                linkOnlyRadio.setEnabled(false);
                makeCopyRadio.setEnabled(false);
                break;
            case Importer.CLOUD:  // Download archive
                bookNameText.setEnabled(false);
                linkOnlyRadio.setEnabled(false);
                makeCopyRadio.setEnabled(false);
                break;
            default:
                break;
        }

        return container;
    }

    /**
     * Request, if dialog was aborted by user.
     *
     * @return aborted or not.
     */
    public boolean getAborted() {

        return aborted;
    }

    /**
     * Retrieves the generated medium list.
     *
     * @return medium list
     */
    public JwaMediumList getMediums() {

        // Filled by the worker thread; complete only once the dialog has closed with OK.
        return mediums;
    }

    @Override
    protected void okPressed() {

        if (validate()) {
            initProcess();
        }
    }

    /**
     * Initialize process and thread
     */
    private void initProcess() {

        // Inputs are disabled before the worker starts so the name and storage choice cannot
        // change during the run. Both are read here on the UI thread and handed to the runner.
        topComp.setEnabled(false);  // Disable input fields
        getButton(IDialogConstants.OK_ID).setEnabled(false);  // import button
        getButton(IDialogConstants.CANCEL_ID).setFocus();  // tab to other button

        StoreType storeType = linkOnlyRadio.getSelection() ? StoreType.LINK_ONLY
            : StoreType.MAKE_COPY;
        Thread thread = new Thread(new FileRunner(bookNameText.getText(),
            storeType));
        thread.start();
    }

    /**
     * Perform abort action.
     */
    private void performAbortAction() {

        // aborted is set only when the worker fails. A user cancel closes with CANCEL but leaves
        // aborted false, so callers can tell the two apart.
        aborted = true;
        setReturnCode(CANCEL);
        close();
    }

    /**
     * Perform cancel action.
     */
    private void performCancelAction() {

        setReturnCode(CANCEL);
        close();
    }

    /**
     * Perform default action.
     */
    private void performDefaultAction() {

        setReturnCode(OK);
        close();
    }

    /**
     * Validates input.
     *
     * @return true, if input is valid, false otherwise.
     */
    private boolean validate() {

        // Validate only for filenames (not folders or archives)
        if (importer.getAction() == Importer.ONE) {

            // Check, if filename is empty
            String value = bookNameText.getText().trim();
            // The trimmed name is written back so the runner reads the trimmed value.
            bookNameText.setText(value);
            if (value.equals("")) {
                bookNameText.setFocus();
                MessageDialog.openError(I18nModule.getString("medium_noname_error"));
                return false;
            }

            // Check, if filename contains bad chars
            String badCharacters = FileHelper.getInvalidChars(value);
            if (!badCharacters.equals("")) {
                bookNameText.setFocus();
                MessageDialog.openError(I18nModule.getString("import_badchars_error") + " " + badCharacters);
                return false;
            }

            // Check, if filename already exists
            if (importer.getExistingNames().contains(value)) {
                bookNameText.setFocus();
                MessageDialog.openError(I18nModule.getString("medium_exists_error"));
                return false;
            }
        }
        return true;
    }

    /**
     * Runnable implementation which executes import in a separate thread.
     */
    private class FileRunner implements Runnable {

        // Private variables
        private String bookName;
        private File inputFile;
        private File outputFolder;
        private long processedSize;
        private long startTime;
        private StoreType storeType;
        private long totalSize;

        /**
         * Constructor
         *
         * @param bookName Buchname
         * @param storeType StoreType
         */
        public FileRunner(String bookName, StoreType storeType) {

            this.bookName = bookName;
            this.inputFile = importer.getInputFile();
            this.outputFolder = null;
            this.processedSize = 0;
            // The clock starts before sizes are computed, so progress timing includes that pass.
            this.startTime = System.currentTimeMillis();
            this.storeType = storeType;
            this.totalSize = 0;
        }

        /**
         * Async run method.
         */
        @Override
        public void run() {

            // Calculate progress times
            getDisplay().asyncExec(new Runnable() {
                @Override
                public void run() {
                    // asyncExec runs later on the UI thread, possibly after the dialog has closed.
                    if (!getShell().isDisposed()) { // Shell may be closed meanwhile
                        progressView.refreshInfo(I18nModule.getString("import_calctime_message"));
                    }
                }
            });

            // Any exception from a task ends in the abort path, and only its toString is logged.
            try {
                // Process medium
                switch (importer.getAction()) {
                    case Importer.ONE: {  // Add file
                        copyFileTask();
                        break;
                    }
                    case Importer.MORE: {  // Add folder
                        copyFolderTask();
                        break;
                    }
                    case Importer.EXTRACT: {  // Unzip archive
                        unzipArchiveTask();
                        break;
                    }
                    case Importer.CLOUD: {  // Download archive
                        downloadArchiveTask();
                        break;
                    }
                    default:
                        break;
                }

                // Perform default action
                getDisplay().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        if (!getShell().isDisposed()) { // Shell may be closed meanwhile
                            performDefaultAction();
                        }
                    }
                });
            }
            catch (Exception e) {

                // Show the exception
                log.severe(e.toString());

                // Perform abort action
                getDisplay().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        if (!getShell().isDisposed()) { // Shell may be closed meanwhile
                            performAbortAction();
                        }
                    }
                });
            }
        }

        /**
         * Copies a simple file in the library.
         *
         * @throws IOException, NoSuchAlgorithmException
         */
        private void copyFileTask() throws IOException, NoSuchAlgorithmException {

            log.entering(CLASS_NAME, "copyFileTask");  //$NON-NLS-1$

            // Eventuell das ganze Dossier und nicht nur eine Tonspur
            SupportedFormats.DocType documentType = SupportedFormats.getDocTypeFor(inputFile);
            // For a complex type the whole parent folder becomes one medium, while the selected
            // file stays the medium's saved object.
            if(documentType.isComplex()) {
                this.inputFile = inputFile.getParentFile();
            }

            // Output information
            importer.getExistingNames().add(bookName);  // Buchname gilt als bearbeitet, bevor es
            // physisch existiert
            log.info("bookName=" + bookName);  //$NON-NLS-1$

            // Output folder
            this.outputFolder = new File(importer.getOutputFolder(), bookName);

            // Berechnet die Dateigröße
            this.totalSize = FileHelper.getDirectoryOrFileSize(inputFile, false);

            // Create medium (with full filename)
            createMediumTask(inputFile, importer.getInputFile(), documentType);
            log.exiting(CLASS_NAME, "copyFileTask");  //$NON-NLS-1$
        }

        /**
         * Copies a complete folder in the library.
         *
         * @throws IOException, NoSuchAlgorithmException
         */
        private void copyFolderTask() throws IOException, NoSuchAlgorithmException {

            log.entering(CLASS_NAME, "copyFolderTask");  //$NON-NLS-1$

            // Berechnet die Dateigröße
            this.totalSize = FileHelper.getDirectoryOrFileSize(inputFile, true);

            // Kopiert rekursiv
            copyFolderTask(inputFile);
            log.exiting(CLASS_NAME, "copyFolderTask");  //$NON-NLS-1$
        }

        private void copyFolderTask(File path) throws IOException, NoSuchAlgorithmException {

            log.entering(CLASS_NAME, "copyFolderTask", path);  //$NON-NLS-1$

            // Handle known type of files
            for (SupportedFormats.DocType documentType : EnumSet.allOf(SupportedFormats.DocType.class)) {

                // Skip the "none" type
                if (!documentType.isNone()) {

                    File[] fileList = path.listFiles(new FilterClass.TypeDependentFilter(
                        documentType));

                    if (fileList.length > 0) {

                        if (documentType.isComplex()){
                            // Only the first matching file names a complex medium. The whole
                            // folder "path" is stored once as that medium.
                            File file = fileList[0];

                            // Output information
                            this.bookName = importer.predictName(file);
                            importer.getExistingNames().add(bookName);  // Buchname gilt als
                            // bearbeitet, bevor es
                            // physisch existiert
                            log.info("bookName=" + bookName);  //$NON-NLS-1$

                            // Output folder
                            this.outputFolder = new File(importer.getOutputFolder(), bookName);

                            // Create medium (with full filename)
                            createMediumTask(path, file, documentType);
                        } else {
                            // Kopiert jede Datei als eigenes Medium
                            for (File file : fileList) {

                                // Output information
                                this.bookName = importer.predictName(file);
                                importer.getExistingNames().add(bookName);  // Buchname gilt als
                                // bearbeitet, bevor es
                                // physisch existiert
                                log.info("bookName=" + bookName);  //$NON-NLS-1$

                                // Output folder
                                this.outputFolder = new File(importer.getOutputFolder(), bookName);

                                // Create medium
                                createMediumTask(file, file, documentType);
                            }
                        }
                    }
                }
            }

            // Kopiere rekursiv
            File[] files = path.listFiles(new FilterClass.FoldersOnlyFilter());
            for (File file : files) {
                copyFolderTask(file);
            }
            log.exiting(CLASS_NAME, "copyFolderTask");  //$NON-NLS-1$
        }

        /**
         * Create a medium from a file or a folder.
         *
         * @param theFile
         *          input file
         * @param saveObject
         *          file or folder to save as Medium
         * @param docType
         *          type of Medium
         * @throws IOException, NoSuchAlgorithmException
         */
        private void createMediumTask(File theFile, File saveObject, SupportedFormats.DocType docType)
                throws IOException, NoSuchAlgorithmException {

            log.entering(CLASS_NAME, "createMediumTask");  //$NON-NLS-1$

            // In copy mode the target folder must exist before any entry is written. A failed
            // mkdirs aborts the import.
            if (storeType == StoreType.MAKE_COPY) {  // Make copy

                // Create Medium folder if not already exists
                if (!outputFolder.exists() && !outputFolder.mkdirs()) {
                    throw new IOException("Failed to create folder \"" + outputFolder + "\".");
                }
                // With a copy, the medium points at the file inside the new folder. With link-only
                // it keeps the source path.
                saveObject = new File(outputFolder, saveObject.getName());

            } // else linked docs

            // Find all files to copy
            File[] entries = null;
            if (theFile.isDirectory()) {  // A directory to copy
                // Only files directly in the folder form the medium; subfolders are not included
                // here.
                entries = theFile.listFiles(new FilterClass.FilesOnlyFilter());
            } else {  // Simple file
                entries = new File[] {theFile};
            }

            // Checksumme berechnen
            ChecksumGenerator generator = new ChecksumGenerator();

            // Copy each entry of the medium
            for (File entry : entries) {
                if (storeType == StoreType.MAKE_COPY) {  // Make copy

                    // Set files for copying
                    String entryName = entry.getName();
                    File targetFile = new File(outputFolder, entryName);
                    // The stored location, the copy or the linked source, feeds the checksum.
                    // generateMD5 is called only after every entry is handled.
                    generator.append(targetFile);

                    // Show copy message
                    final String tmpFileStatus = String.format(I18nModule.getString("import_copy_message"), targetFile.getName());
                    // Create some effectively final variables
                    final long       tmpProcessedSize = processedSize;
                    final long       tmpStartTime     = startTime    ;
                    final long       tmpTotalSize     = totalSize    ;
                    final String tmpMessagePattern   = I18nModule.getString("import_progress_message");
                    // Progress message is shown asynchronously in the UI thread
                    getDisplay().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            if (!getShell().isDisposed()) { // Shell may be closed meanwhile
                                progressView.refreshInfo(tmpFileStatus, tmpProcessedSize, tmpStartTime, tmpTotalSize, tmpMessagePattern);
                            }
                        }
                    });

                    // Copy file
                    try (
                        FileInputStream fis = new FileInputStream(entry);
                        FileOutputStream fos = new FileOutputStream(targetFile)) {

                        byte[] buf = new byte[4096];
                        int i = 0;
                        while ((i = fis.read(buf)) != -1) {
                            fos.write(buf, 0, i);
                            // processedSize is never reset, so it counts bytes across all files of
                            // the run against the single totalSize.
                            processedSize += i;

                            // This check runs after every 4096-byte chunk. Closing the dialog
                            // stops the copy, leaves the partly written file and adds no medium
                            // for it.
                            if (getShell().isDisposed()) { // Shell may be closed meanwhile
                                return;  // Stop working thread then
                            }
                        }

                    }

                } else {  // Linked docs

                    generator.append(entry);

                    // ProgressView-Message
                    getDisplay().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            // The link message is posted for every entry but shown only once,
                            // while the progress view is still empty.
                            if (!getShell().isDisposed() && progressView.isEmpty()) { // Shell may be closed meanwhile
                                progressView.refreshInfo(I18nModule.getString("import_createlinks_message"));
                            }
                        }
                    });
                }
            }

            // Create medium
            JwaMedium newMedium = new JwaMedium();
            newMedium.setAccessed(new Date());
            newMedium.setChecksum(generator.generateMD5());
            newMedium.setFile(importer.getRelativeFileIfPossible(saveObject));
            newMedium.setText(bookName);
            newMedium.setType(docType);

            // Check, if the medium should be added or replace a bad existing one:
            int indexToReplace = -1;
            // A DAISY medium equal, by JwaMedium.equals, to one already collected replaces the
            // last such entry instead of being added twice. Other types are always appended.
            if(docType == SupportedFormats.DocType.DAISY && !mediums.isEmpty()){
                for(int i = mediums.size()-1; i>=0; i--){
                    if(mediums.get(i).equals(newMedium)){
                        indexToReplace = i;
                        break;
                    }
                }
            }

            // Set or replace
            if(indexToReplace==-1)
                mediums.add(newMedium);
            else
                mediums.set(indexToReplace, newMedium);
            log.exiting(CLASS_NAME, "createMediumTask");  //$NON-NLS-1$
        }

        /**
         * Download an archive from the cloud and extract its inner files.
         *
         * @throws CloudException, IOException, NoSuchAlgorithmException
         */
        private void downloadArchiveTask() throws CloudException, IOException,
        NoSuchAlgorithmException {

            log.entering(CLASS_NAME, "downloadArchiveTask");  //$NON-NLS-1$

            // Download archive from the cloud

            // Show the user what is happening
            getDisplay().asyncExec(new Runnable() {
                @Override
                public void run() {
                    if (!getShell().isDisposed()) { // Shell may be closed meanwhile
                        progressView.refreshInfo(I18nModule.getString("import_transfer_message"));
                    }
                }
            });

            // The download lands in the share folder under the cloud path. It is fetched by its
            // bare file name.
            final File localFile = new File(importer.getShareFolder(), inputFile.toString());
            cloudService.downloadZipFile(localFile, inputFile.getName());
            // Swapping inputFile makes unzipArchiveTask read the local copy.
            this.inputFile = localFile;

            // Entpackt den Zip-Inhalt
            unzipArchiveTask();
            // The delete result is ignored. If extraction throws, this line is not reached and the
            // download stays in the share folder.
            inputFile.delete();  // Löscht die entpackte ZIP-Datei im SHARE-Folder

            log.exiting(CLASS_NAME, "downloadArchiveTask");  //$NON-NLS-1$
        }

        /**
         * Extract a local archive in the library.
         *
         * @throws IOException, NoSuchAlgorithmException
         */
        private void unzipArchiveTask() throws IOException, NoSuchAlgorithmException {

            // Check, if folder is available without overwriting
            log.entering(CLASS_NAME, "unzipArchiveTask");  //$NON-NLS-1$
            // The archive name minus its extension names the folder. For "book.zip": "book", then
            // "book 1", "book 2" until an unused name is found, so nothing is overwritten.
            String subFolder = FileHelper.getFilenameWithoutExtension(inputFile);
            this.outputFolder = new File(importer.getOutputFolder(), subFolder);
            int num = 1;
            while (outputFolder.exists()) {  // Create new, not already existing folder
                this.outputFolder = new File(importer.getOutputFolder(), subFolder + " " + Integer.toString(num++));
            }

            // Open ZIP-file for reading
            try (ZipFile zipFile = new ZipFile(inputFile, Charset.forName("IBM437"))) {

                // Gesamtgröße des Archivs ermitteln
                Enumeration<?> enumeration = zipFile.entries();
                while (enumeration.hasMoreElements()) {
                    ZipEntry ze = (ZipEntry)enumeration.nextElement();
                    // First pass over the archive only sums the uncompressed entry sizes for the
                    // progress total.
                    totalSize += ze.getSize();
                }

                // Kopiere alle Entries
                String outputPath = outputFolder.getCanonicalPath() + File.separator;
                enumeration = zipFile.entries();
                while (enumeration.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry)enumeration.nextElement();
                    String entryName = entry.getName();
                    File targetFile = new File(outputFolder, entryName);

                    // Reject entries that would end up outside the output folder
                    if (!targetFile.getCanonicalPath().startsWith(outputPath)) {
                        throw new IOException("Invalid archive entry \"" + entryName + "\".");
                    }

                    // Directory ?
                    if (entryName.endsWith("/")) {
                        if (!targetFile.exists() && !targetFile.mkdirs()) {
                            throw new IOException("Failed to create folder \"" + targetFile + "\".");
                        }
                        continue;
                    } else {  // Simple file
                        File parent = targetFile.getParentFile();
                        if (!parent.exists() && !parent.mkdirs()) {
                            throw new IOException("Failed to create folder \"" + parent + "\".");
                        }
                    }

                    // Show extract message
                    final String tmpFileStatus = String.format(I18nModule.getString("import_extract_message"), targetFile.getName());
                    // Create some effectively final variables
                    final long       tmpProcessedSize = processedSize;
                    final long       tmpStartTime     = startTime    ;
                    final long       tmpTotalSize     = totalSize    ;
                    final String tmpMessagePattern   = I18nModule.getString("import_progress_message");
                    // Progress message is shown asynchronously in the UI thread
                    getDisplay().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            if (!getShell().isDisposed()) { // Shell may be closed meanwhile
                                progressView.refreshInfo(tmpFileStatus, tmpProcessedSize, tmpStartTime, tmpTotalSize, tmpMessagePattern);
                            }
                        }
                    });

                    try (
                        InputStream zis = zipFile.getInputStream(entry);
                        FileOutputStream fos = new FileOutputStream(targetFile)) {

                        byte[] buf = new byte[4096];
                        int i = 0;
                        while ((i = zis.read(buf)) != -1) {
                            fos.write(buf, 0, i);
                            processedSize += i;

                            if (getShell().isDisposed()) { // Shell may be closed meanwhile
                                return;  // Stop working thread then
                            }
                        }
                    }
                }
            }

            // Nun alles als Link übernehmen
            // ProgressView wieder löschen
            getDisplay().asyncExec(new Runnable() {
                @Override
                public void run() {
                    if (!getShell().isDisposed()) { // Shell may be closed meanwhile
                        // Clearing the view lets the "create links" message show, because that
                        // message only appears while the view is empty.
                        progressView.clear();
                    }
                }
            });
            // Extracted files are already in the library, so they are registered in place rather
            // than copied again. This is why EXTRACT and CLOUD disable the storage radios.
            this.storeType = StoreType.LINK_ONLY;
            copyFolderTask(outputFolder);

            log.exiting(CLASS_NAME, "unzipArchiveTask");  //$NON-NLS-1$
        }
    }
}
