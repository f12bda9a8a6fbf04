/*
 * Builds a JFace menu action whose label shows the shortcut after a tab and whose accelerator
 * matches it. The modifier follows the platform: Command on Mac and Ctrl elsewhere. An empty key
 * gives a plain label with no accelerator.
 */
package shared.swt;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;

import shared.util.OSUtils;

/**
 * Setzt Menübeschleuniger so, dass sie unter der aktuellen Desktopumgebung
 * verwendet werden können.
 */
public class OSMenuAction extends Action {

    /**
     * Konstruktor ohne Beschleuniger
     * 
     * @param text
     */
    public OSMenuAction(String text) {
        this(text, "");
    }
    
    /**
     * Konstruktor mit Beschleuniger
     * 
     * @param text
     * @param key
     */
    public OSMenuAction(String text, String key) {
        // key must not be null, because equals is called on it.
        if (key.equals("")) {
            setText(text);
        } else {
            String menuText = text + '\t';
            int keyCode = 0;
        
            if (key.equals("Eingabe"))
                keyCode = SWT.CR;
            else if (key.equals("F2"))
                keyCode = SWT.F2;
            else {
                if (OSUtils.isMac()) {
                    menuText += "Befehl+";
                    keyCode = SWT.COMMAND;
                } else {
                    menuText += "Strg+";
                    keyCode = SWT.CTRL;
                }

                // Only the first character is combined with the modifier. For example, key "S" off
                // a Mac gives SWT.CTRL | 'S' and the label text + "\tStrg+S".
                keyCode |= key.charAt(0);
            }

            menuText += key;
        
            setAccelerator(keyCode);
            setText(menuText);
        }
    }
    
}
