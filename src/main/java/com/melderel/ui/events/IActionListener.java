/*
 * Callback interface that receives action events and spinner-change events.
 */
package com.melderel.ui.events;

public interface IActionListener {
    void actionPerformed(ActionEvent e);

    void spinnerChanged(ActionEvent e);
}
