package shared.swt;

import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

/**
 * Maße der Schrift eines Steuerelements, um Größen in Zeichen und Zeilen anzugeben.
 */
public class Dimension {

    private Dimension() {
        
    }
    
    /**
     * @return x = mittlere Zeichenbreite, y = Zeilenhöhe (in Pixeln)
     */
    public static Point getTextSize(Control control) {
        GC gc = new GC(control);
        try {
            FontMetrics fm = gc.getFontMetrics();
            return new Point((int)Math.ceil(fm.getAverageCharacterWidth()), fm.getHeight());
        } finally {
            gc.dispose();
        }
    }
    
}
