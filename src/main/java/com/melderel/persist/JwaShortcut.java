package com.melderel.persist;

import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.swt.SWT;

/**
 * Tastenkuerzel eines Menuepunktes. Die ID ist der Hashwert des Menueschluessels,
 * der Text der Menuepfad und die Daten der SWT-Accelerator.
 */
public class JwaShortcut extends JwaBase {

	private static final long serialVersionUID = 1L;

	/**
	 * Aktueller Accelerator
	 */
	private int data = 0;

	/**
	 * Vom Programm vorgegebener Accelerator
	 */
	private int predefinedData = 0;

	/**
	 * Liefert eine Kopie dieses Tastenkuerzels
	 */
	public JwaShortcut copy() {
		JwaShortcut copy = new JwaShortcut();
		copy.setID(getID());
		copy.setText(getText());
		copy.setData(data);
		copy.setPredefinedData(predefinedData);
		return copy;
	}

	/**
	 * Liefert den Accelerator
	 */
	public int getData() {
		return data;
	}

	/**
	 * Bestimmt den Accelerator
	 */
	public void setData(int value) {
		data = value;
	}

	/**
	 * Liefert den vorgegebenen Accelerator
	 */
	public int getPredefinedData() {
		return predefinedData;
	}

	/**
	 * Bestimmt den vorgegebenen Accelerator
	 */
	public void setPredefinedData(int value) {
		predefinedData = value;
	}

	/**
	 * Liefert true, wenn der Accelerator eine Taste mit Umschalttaste (MOD1-MOD4)
	 * oder eine Funktionstaste ist, oder 0 (kein Tastenkuerzel)
	 */
	public static boolean isShortcut(int accelerator) {
		int key = accelerator & SWT.KEY_MASK;
		if (key == 0) {
			return accelerator == 0;
		}
		if (key >= SWT.F1 && key <= SWT.F20) {
			return true;
		}
		return (accelerator & (SWT.MOD1 | SWT.MOD2 | SWT.MOD3 | SWT.MOD4)) != 0;
	}

	/**
	 * Liefert den Accelerator als Text (z.B. "Ctrl+O"), "" fuer keinen
	 */
	public static String shortcutToText(int accelerator) {
		if (accelerator == 0) {
			return "";
		}
		return LegacyActionTools.convertAccelerator(accelerator);
	}

}
