/*
 * Lets the user pick a preset internet radio station from a tree grouped by country, or type a
 * name and address, and turns the result into a new radio medium. The constructor fills an
 * in-memory repository from three bundled properties files before the dialog area is built, and
 * createDialogArea then hands that repository to the tree. Selecting a tree entry copies its name
 * and address into the two text fields. okPressed checks and normalizes the fields, builds the
 * medium with an MD5 checksum of its URI and only then closes the dialog, so getMedium returns
 * null unless OK succeeded.
 */
package com.melderel.ui;

import com.melderel.data.SupportedFormats;
import com.melderel.i18n.I18nModule;
import com.melderel.persist.JwaCategory;
import com.melderel.persist.JwaItem;
import com.melderel.persist.JwaMedium;
import com.melderel.persist.Repository;
import com.melderel.ui.provider.LibraryViewerContentProvider;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

import shared.swt.MessageDialog;

public class RadioDialog extends ModalDialog {
	
	private Label promptLabel;
	
	private TreeViewer stationViewer;
	
	private Label nameLabel;
	private Text nameText;
	
	private Label addressLabel;
	private Text addressText;
	
	/**
	 * Set only by a successful okPressed; stays null after cancel or after any failed check.
	 */
	private JwaMedium medium;
	
	private Repository repository;
	
	/**
	 * Erzeugt einen Dialog zum Hinzufügen eines Internetradios.
	 * 
	 * @param parentShell Shell des Elterndialogs
	 */
	
	public RadioDialog(Shell parentShell) {
		
		super(parentShell, new String[] {"ok_button", "cancel_button"});
		// Must run here, before createDialogArea, because that method passes this repository to
		// the tree viewer as its input.
		initRepository();
	}
	
	@Override
	protected void configureShell(final Shell newShell) {
		
		super.configureShell(newShell);
		
		newShell.setText(I18nModule.getString("radio_window_title"));
	}
	
	@Override
	protected Control createDialogArea(final Composite parent) {
		
		Composite container = (Composite) super.createDialogArea(parent);
		
		((GridLayout)container.getLayout()).numColumns = 2;
				
		promptLabel = new Label(container, SWT.NONE);		
		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		promptLabel.setLayoutData(gridData);
		promptLabel.setText(I18nModule.getString("radio_prompt_label"));
		
		Label stationAccLabel = new Label(container, SWT.NONE);
		gridData = new GridData();
		// Excluded from the layout and hidden, so this label takes no grid cell and leaves the
		// two-column rows unshifted.
		gridData.exclude = true;
		stationAccLabel.setLayoutData(gridData);
		stationAccLabel.setText(I18nModule.getString("radio_station_acclabel"));
		stationAccLabel.setVisible(false);
		
		stationViewer = new TreeViewer(container, SWT.SINGLE | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		
		stationViewer.setContentProvider(new LibraryViewerContentProvider());
		stationViewer.setLabelProvider(new ColumnLabelProvider() {
			
			@Override
			public String getText(final Object element) {
				
				return ((JwaItem) element).getText();
			}
		});
		
		stationViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			
			public void selectionChanged(final SelectionChangedEvent e) {
				
				IStructuredSelection selection = (IStructuredSelection) e.getSelection();
				
				// Skips updates once the shell is disposed, since the text widgets would be gone
				// as well.
				if (!getShell().isDisposed()) {
					if (!selection.isEmpty()) {
						JwaItem item = (JwaItem) selection.getFirstElement();
						// A country category is not a station, so it resets the fields exactly as
						// an empty selection does.
						if (item instanceof JwaCategory) {							
							nameText.setText("");
							addressText.setText("https://");
						} else {
							JwaMedium medium = (JwaMedium) item;
							nameText.setText(medium.getText());
							addressText.setText(medium.getURI().toString());
						}
						
					} else {						
						nameText.setText("");
						addressText.setText("https://");
					}
				}	
			}
		});
		
		Tree tree = stationViewer.getTree();
		tree.setHeaderVisible(false);
		gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
		// Sizes the tree to show ten rows at once.
		gridData.heightHint = 10 * tree.getItemHeight();
		gridData.horizontalSpan = 2;
		tree.setLayoutData(gridData);
		tree.setLinesVisible(true);
		
		nameLabel = new Label(container, SWT.NONE);
		nameLabel.setLayoutData(new GridData());
		nameLabel.setText(I18nModule.getString("radio_name_label"));
		
		nameText = new Text(container, SWT.BORDER | SWT.SINGLE | SWT.H_SCROLL);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		
		addressLabel = new Label(container, SWT.NONE);
		addressLabel.setLayoutData(new GridData());
		addressLabel.setText(I18nModule.getString("radio_address_label"));
		
		addressText = new Text(container, SWT.BORDER | SWT.SINGLE | SWT.H_SCROLL);
		addressText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		addressText.setText("https://");
		
		stationViewer.setInput(repository);
		
		return container;
	}
	
	protected void okPressed() {
		
		// Trimmed values are written back so the user sees the text that is actually checked and
		// stored.
		String value = nameText.getText().trim();		
		nameText.setText(value);		
		if (value.equals("")) {
			nameText.setFocus();
			MessageDialog.openError(I18nModule.getString("medium_noname_error"));
			return;
		}		
		
		value = addressText.getText().trim();
		addressText.setText(value);		
		if (value.equals("")) {
			addressText.setFocus();
			MessageDialog.openError(I18nModule.getString("radio_noaddress_error"));
			return;
		}		
		
		if (!value.startsWith("https://") && !value.startsWith("http://")) {
			addressText.setText("http://" + value); // normalize URI
		}
		
		URI uri = null;
		try {
			// Parses the field text rather than value, so the normalized address is the one
			// stored.
			uri = new URI(addressText.getText());
		} catch (URISyntaxException e) {
			addressText.setFocus();
			MessageDialog.openError(I18nModule.getString("radio_syntax_error"));
			return;
		}
		
		medium = new JwaMedium();
		medium.setAccessed(new Date());
		medium.setChecksum(generateMD5(uri.toString()));
		medium.setText(nameText.getText());
		medium.setType(SupportedFormats.DocType.RADIO);
		medium.setURI(uri);		
		// Reached only after every check passed; the base class closes the dialog with the OK
		// code.
		super.okPressed();		
	}
	
	public JwaMedium getMedium() {
		
		return medium;
	}
	
	/**
	 * BigInteger drops leading zero nibbles, so the hex string is left-padded to 32 digits; a
	 * digest whose first byte is 0x0a gives 31 digits and gets one "0" added. Returns an empty
	 * string if MD5 is unavailable, and hashes the platform-default byte encoding of the input.
	 */
	private String generateMD5(final String input) {
		
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] messageDigest = md.digest(input.getBytes());
			BigInteger number = new BigInteger(1, messageDigest);
			String md5Hash = number.toString(16);
			while (md5Hash.length() < 32) {
				md5Hash = "0" + md5Hash;
			}
			return md5Hash.trim();
		} catch (NoSuchAlgorithmException e) {
			return "";
		}
	}
	
	/**
	 * Builds the three country categories in the order Germany, Austria, Switzerland, each filled
	 * from its own bundled resource.
	 */
	private void initRepository() {
		
		repository = new Repository();
		
		JwaCategory category = new JwaCategory();
		category.setText(I18nModule.getString("radio_category_germany"));
		loadProperties("/radio/Germany.properties", category);
		repository.getCategories().add(category);
		
		category = new JwaCategory();
		category.setText(I18nModule.getString("radio_category_austria"));
		loadProperties("/radio/Austria.properties", category);
		repository.getCategories().add(category);
		
		category = new JwaCategory();
		category.setText(I18nModule.getString("radio_category_switzerland"));
		loadProperties("/radio/Switzerland.properties", category);
		repository.getCategories().add(category);	
	}
	
	/**
	 * Each key is a station name and each value its address. A missing resource or a read error
	 * leaves the category empty, and entries whose value is not a valid URI are skipped. Stations
	 * are inserted in the enumeration order of Properties, which is not the order of the file.
	 */
	private void loadProperties(final String fileName, final JwaCategory category) {
		
		Properties props = new Properties();
		InputStream input = this.getClass().getResourceAsStream(fileName);
		
		if (input != null) {
			try (input) {
				props.load(input);
			} catch (IOException e) {
				// fail silently
			}
		}
		
		Enumeration<?> propertyNames = props.propertyNames();
		while(propertyNames.hasMoreElements()) {
			String name = (String) propertyNames.nextElement();
			
			URI uri = null;
			try {
				uri = new URI(props.getProperty(name));
			} catch (URISyntaxException e) {
				continue;
			}
			
			JwaMedium medium = new JwaMedium();
			// Keys cannot hold plain spaces, so underscores stand in for them, e.g. "Radio_Eins"
			// is shown as "Radio Eins".
			medium.setText(name.replaceAll("_", " "));
			medium.setURI(uri);
			
			category.insertMedium(medium);
		}
	}
}
