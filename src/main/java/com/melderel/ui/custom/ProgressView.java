/*
 * Draws a progress bar with a status line and a file-name line beneath it, stacked in a one-column
 * grid. Callers either post a plain message or pass byte counts and a start time, from which the
 * view works out the percentage and the remaining time. A status text of "-" marks the view as
 * empty, and clear() resets both labels to that value.
 */
package com.melderel.ui.custom;

import com.melderel.util.TimeConverter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

import shared.util.FileHelper;

public class ProgressView extends Composite {

	private ProgressBar progressBar;
	private Label statusLabel;
	private Label fileNameLabel;

	public ProgressView(Composite parent) {
		super(parent, SWT.NONE);

		setLayout(new GridLayout());
		progressBar = new ProgressBar(this, SWT.NONE);
		progressBar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		progressBar.setMaximum(100);
		progressBar.setMinimum(0);

		statusLabel = new Label(this, SWT.NONE);
		statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		statusLabel.setText("-");

		fileNameLabel = new Label(this, SWT.NONE);
		fileNameLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		fileNameLabel.setText("-");
	}

	/**
	 * The progress bar keeps its last selection; only the two labels are reset.
	 */
	public void clear() {
		statusLabel.setText("-");
		fileNameLabel.setText("-");
	}

	/**
	 * Only the status label is checked, so a view showing a message is not empty even when the
	 * file label reads "-".
	 */
	public boolean isEmpty() {
		return statusLabel.getText().equals("-");
	}

	public void refreshInfo(String message) {
		statusLabel.setText(message);
		fileNameLabel.setText("-");
	}

	/**
	 * Example: 50 of 200 bytes processed, started 10 seconds ago, gives 25 percent and a remaining
	 * time of 150 / 50 * 10 = 30 seconds.
	 */
	public void refreshInfo(String sFileStatus, long lProcessedSize, long lStartTime, long lTotalSize, String sMessagePattern) {
		int percent = (int)(((double)lProcessedSize / (double)lTotalSize) * 100);
		progressBar.setSelection(percent);

		long elapsedTimeSeconds = (System.currentTimeMillis() - lStartTime) / 1000;
		long remainingSize = lTotalSize - lProcessedSize;
		long remainingTimeSeconds = (long)((double)remainingSize / (double)lProcessedSize * (double)elapsedTimeSeconds);
		long[] remainingTimeArray = TimeConverter.splitIntoTimeArray(remainingTimeSeconds);

		// The pattern gets four arguments: processed size, total size, remaining minutes and
		// remaining seconds; hours are not passed.
		statusLabel.setText(String.format(
				sMessagePattern,
				FileHelper.formatFileSize(lProcessedSize),
				FileHelper.formatFileSize(lTotalSize),
				remainingTimeArray[1],
				remainingTimeArray[2]));
		fileNameLabel.setText(sFileStatus);
	}

}
