package shared.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

public class NumKeyListener extends KeyAdapter {

    // only allows numerals, backspace good enough for simple tasks
    private final int[] ALLOWED_KEYS = {
            SWT.BS,     // backspace
            SWT.DEL,    // delete
            SWT.ARROW_LEFT,  // arrow left
            SWT.ARROW_RIGHT, // arrow right
            SWT.HOME,   // home
            SWT.END,    // end
            48,         // 0
            49,         // 1
            50,         // 2
            51,         // 3
            52,         // 4
            53,         // 5
            54,         // 6
            55,         // 7
            56,         // 8
            57          // 9
    };
    
    @Override
    public void keyPressed(KeyEvent e) {
        boolean found = false;
        
        // Navigation keys type no character, so a character of 0 accepts them. Digit keys must
        // type the digit itself.
        for (int element : ALLOWED_KEYS) {
            // a shifted digit key types another character
            if (e.keyCode == element && (e.character == 0 || e.character == element)) {
                found = true;
                break;
            }
        }
        
        // Every key not listed, including Tab and Enter, is cancelled.
        e.doit = found;
    }
    
}
