/*
 * Callback contract for receiving action and spinner-change events as ActionEvent objects.
 */
package com.melderel.ui.event;

public interface IActionListener {

	void actionPerformed(ActionEvent event);

	void spinnerChanged(ActionEvent event);

}
