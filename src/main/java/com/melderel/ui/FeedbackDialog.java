/*
 * Collects a feedback message from the user in a two-column form, checks it and posts it as JSON
 * to a remote feedback service. createDialogArea builds the labelled fields. It fills in the
 * platform from OSUtils and offers a screen-reader list that depends on the platform. The file
 * passed to the constructor is shown in the log field and can be attached. okPressed trims and
 * checks the required fields, packs them into a FeedbackRequest, serializes it with ObjectFactory,
 * sends it through an HttpJson from Webservice and parses the reply as a Response. The base
 * okPressed is reached only on a successful reply, so on failure the form stays filled in for
 * another try.
 */
package com.melderel.ui;

import com.melderel.i18n.I18nModule;
import com.melderel.json.FeedbackRequest;
import com.melderel.json.JsonFile;
import com.melderel.json.ObjectFactory;
import com.melderel.json.Response;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import shared.swt.Dimension;
import shared.swt.MessageDialog;
import shared.util.Base64Coder;
import shared.util.OSUtils;
import shared.ws.HttpJson;
import shared.ws.Webservice;

public class FeedbackDialog extends ModalDialog {
	private static final Logger log = Logger.getLogger(FeedbackDialog.class.getName());

	private Label nameLabel;
	private Text nameText;
	private Label emailLabel;
	private Text emailText;
	private Label platformLabel;
	private Text platformText;
	private Label sreaderLabel;
	private List sreaderList;
	private Label subjectLabel;
	private Text subjectText;
	private Button logAppendCheck;
	private Text logAppendText;
	private Text bodyText;
	/**
	 * Log file offered for attachment. Its path fills logAppendText when the box is ticked. Its
	 * name goes into every request, but its content only when the box is ticked.
	 */
	private File file;

	public FeedbackDialog(Shell parentShell, File file) {
		super(parentShell, new String[] { "send_button", "cancel_button" });
		this.file = file;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(I18nModule.getString("feedback_window_title"));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);

		GridLayout gridLayout = (GridLayout) container.getLayout();
		// Two columns pair each label with its field, so widgets must be added label first to land
		// in the right column.
		gridLayout.numColumns = 2;

		nameLabel = new Label(container, SWT.NONE);
		nameLabel.setLayoutData(new GridData());
		nameLabel.setText(I18nModule.getString("feedback_name_label"));

		nameText = new Text(container, SWT.BORDER | SWT.SINGLE | SWT.H_SCROLL);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		emailLabel = new Label(container, SWT.NONE);
		emailLabel.setLayoutData(new GridData());
		emailLabel.setText(I18nModule.getString("feedback_email_label"));

		emailText = new Text(container, SWT.BORDER | SWT.SINGLE | SWT.H_SCROLL);
		emailText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		platformLabel = new Label(container, SWT.NONE);
		platformLabel.setLayoutData(new GridData());
		platformLabel.setText(I18nModule.getString("feedback_platform_label"));

		platformText = new Text(container, SWT.READ_ONLY | SWT.BORDER | SWT.SINGLE | SWT.H_SCROLL);
		platformText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// Read-only and computed once from OSUtils, so the user sees exactly the platform text
		// that okPressed later sends.
		platformText.setText(OSUtils.getOSName() + " (" + OSUtils.getOSVersion() + " / " + OSUtils.getOSArch() + ")");

		sreaderLabel = new Label(container, SWT.NONE);
		sreaderLabel.setLayoutData(new GridData());
		sreaderLabel.setText(I18nModule.getString("feedback_sreader_label"));

		sreaderList = new List(container, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
		// The height of one item makes the list show a single row and scroll vertically through
		// the rest.
		gridData.heightHint = sreaderList.getItemHeight();
		sreaderList.setLayoutData(gridData);
		// The first entry stands for no screen reader and the last for any other one; the entries
		// in between depend on OSUtils.isMac().
		sreaderList.add(I18nModule.getString("feedback_sreader_none"));
		if (OSUtils.isMac()) {
			sreaderList.add("VoiceOver");
			sreaderList.add("Zoom");
		} else {
			sreaderList.add("COBRA");
			sreaderList.add("JAWS");
			sreaderList.add("MAGic");
			sreaderList.add("Narrator");
			sreaderList.add("NVDA");
			sreaderList.add("SuperNova");
			sreaderList.add("Window-Eyes");
			sreaderList.add("ZoomText");
		}
		sreaderList.add(I18nModule.getString("feedback_sreader_other"));
		// Preselecting the first entry gives okPressed a selected index even if the user never
		// touches the list.
		sreaderList.setSelection(0);

		subjectLabel = new Label(container, SWT.NONE);
		subjectLabel.setLayoutData(new GridData());
		subjectLabel.setText(I18nModule.getString("feedback_subject_label"));

		subjectText = new Text(container, SWT.BORDER | SWT.SINGLE | SWT.H_SCROLL);
		subjectText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		logAppendCheck = new Button(container, SWT.CHECK);
		logAppendCheck.setLayoutData(new GridData());
		logAppendCheck.setText(I18nModule.getString("feedback_log_check"));
		// The handler uses logAppendText, which is assigned a few lines further down. This works
		// because the handler runs only on user clicks, after the whole area is built.
		logAppendCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (logAppendCheck.getSelection()) {
					logAppendText.setEnabled(true);
					logAppendText.setText(file.toString());
				} else {
					logAppendText.setEnabled(false);
					// Clearing the path when the box is unticked keeps the field from showing a
					// file that will not be attached.
					logAppendText.setText("");
				}
			}
		});

		logAppendText = new Text(container, SWT.READ_ONLY | SWT.BORDER | SWT.SINGLE | SWT.H_SCROLL);
		logAppendText.setEnabled(false);
		logAppendText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		bodyText = new Text(container, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		Point textSize = Dimension.getTextSize(bodyText);
		gridData = new GridData(SWT.LEFT, SWT.TOP, true, true);
		// The body is sized to 10 times the height and 50 times the width that
		// Dimension.getTextSize reports. If it reports 8 by 16, the hints become 400 wide by 160
		// high.
		gridData.heightHint = 10 * textSize.y;
		// Spanning both columns lets the body run under the labels as well.
		gridData.horizontalSpan = 2;
		gridData.widthHint = 50 * textSize.x;
		bodyText.setLayoutData(gridData);
		// let Tab / Shift+Tab move the focus out of the multi-line text
		bodyText.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
					e.doit = true;
				}
			}
		});

		return container;
	}

	@Override
	protected void okPressed() {
		// Each required field is trimmed and the trimmed text written back, so the dialog shows
		// what will be sent. The first empty field, in the order name, email, subject, body, gets
		// the focus and an error, and the send stops there.
		String value = nameText.getText().trim();
		nameText.setText(value);
		if (value.equals("")) {
			nameText.setFocus();
			MessageDialog.openError(I18nModule.getString("feedback_noname_error"));
			return;
		}
		value = emailText.getText().trim();
		emailText.setText(value);
		if (value.equals("")) {
			emailText.setFocus();
			MessageDialog.openError(I18nModule.getString("feedback_nomail_error"));
			return;
		}
		value = subjectText.getText().trim();
		subjectText.setText(value);
		if (value.equals("")) {
			subjectText.setFocus();
			MessageDialog.openError(I18nModule.getString("feedback_nosubject_error"));
			return;
		}
		value = bodyText.getText().trim();
		bodyText.setText(value);
		if (value.equals("")) {
			bodyText.setFocus();
			MessageDialog.openError(I18nModule.getString("feedback_nobody_error"));
			return;
		}

		try {
			FeedbackRequest feedbackRequest = new FeedbackRequest();
			feedbackRequest.setName(nameText.getText());
			feedbackRequest.setEmail(emailText.getText());
			feedbackRequest.setVersion("1.8.2");
			feedbackRequest.setPlatform(platformText.getText());
			feedbackRequest.setScreenReader(sreaderList.getItem(sreaderList.getSelectionIndex()));
			feedbackRequest.setSubject(subjectText.getText());
			feedbackRequest.setBody(bodyText.getText());
			// The file name is set whether or not the box is ticked. Only the Base64 content
			// depends on the checkbox, so an unticked request carries the name with no content.
			JsonFile logFile = new JsonFile();
			logFile.setFileName(file.getName());
			if (logAppendCheck.getSelection()) {
				logFile.setContent(Base64Coder.encodeFileToBase64Binary(file));
			}
			feedbackRequest.setLog(logFile);

			String json = ObjectFactory.createString(feedbackRequest);
			HttpJson webservice = Webservice.createJson("https://api.service-host.example/rest/ext/feedback",
					"https://api.service-host.example/rest/oauth");
			webservice.addJSONString(json);
			// finish() returns the reply body, which is decoded into a Response according to the
			// reply's content type.
			json = webservice.finish();
			Response feedbackResponse = (Response) ObjectFactory.createObject(json, webservice.getContentType(), Response.class);

			// Only an "OK" result closes through the base okPressed. "SPAM" and any other value
			// show an error and leave the dialog open.
			if (feedbackResponse.getSuccess().equals("OK")) {
				MessageDialog.openInformation(I18nModule.getString("feedback_result_success"));
				super.okPressed();
			} else if (feedbackResponse.getSuccess().equals("SPAM")) {
				MessageDialog.openError(I18nModule.getString("feedback_result_spam"));
			} else {
				MessageDialog.openError(I18nModule.getString("feedback_result_unknown"));
			}
		} catch (IOException e) {
			log.severe(e.toString());
			MessageDialog.openError(I18nModule.getString("feedback_result_network"));
		}
	}

}
