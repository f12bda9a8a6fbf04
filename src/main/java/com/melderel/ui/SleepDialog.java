/*
 * Asks for a time of day with an SWT time picker preset to the current time and returns the choice
 * as a Date. anyTime starts as the instant the dialog object was created and seeds the picker in
 * createDialogArea. okPressed replaces it with the confirmed time, so getAnyTime yields the
 * creation instant when the dialog is not confirmed.
 */
package com.melderel.ui;

import com.melderel.i18n.I18nModule;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class SleepDialog extends ModalDialog {
	
	private Label promptLabel;
	private DateTime timePicker;
	
	private Date anyTime = new Date();
	
	/**
	 * Erzeugt einen Dialog zur Auswahl einer Uhrzeit.
	 * 
	 * @param parentShell Elternshell
	 */
	
	public SleepDialog(final Shell parentShell) {
		
		super(parentShell, new String[] {"ok_button", "cancel_button"});
	}
	
	@Override
	protected void configureShell(final Shell newShell) {
		
		super.configureShell(newShell);
		
		newShell.setText(I18nModule.getString("sleep_window_title"));
	}
	
	@Override
	protected Control createDialogArea(final Composite parent) {
		
		Composite container = (Composite) super.createDialogArea(parent);
		
		((GridLayout)container.getLayout()).numColumns = 2;
		
		promptLabel = new Label(container, SWT.NONE);
		promptLabel.setLayoutData(new GridData());
		promptLabel.setText(I18nModule.getString("sleep_prompt_label"));
		
		timePicker = new DateTime(container, SWT.TIME);
		timePicker.setLayoutData(new GridData());
		
		// Only hour and minute are carried into the picker; its SWT.TIME style shows no date.
		Calendar cal = Calendar.getInstance();
		cal.setTime(anyTime);
		timePicker.setHours(cal.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinutes(cal.get(Calendar.MINUTE));
		
		return container;
	}
	
	protected void okPressed() {
		
		// The result is today's date at the picked hour and minute, with seconds and milliseconds
		// taken from the moment OK is pressed because they are not reset. Picking 23:15 at
		// 10:02:37 gives today 23:15:37, even when that time has already passed.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, timePicker.getHours());
		cal.set(Calendar.MINUTE, timePicker.getMinutes());
		anyTime = cal.getTime();
		
		super.okPressed();
	}
	
	/**
	 * Gibt den gewählten Zeitpunkt zurück.
	 * 
	 * @return Zeitpunkt
	 */
	
	public Date getAnyTime() {
		
		return anyTime;
	}
}
