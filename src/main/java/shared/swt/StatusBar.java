package shared.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Statusleiste aus einer festen Zahl von Textfeldern (Panels).
 */
public class StatusBar extends Composite {

    private final Label[] panels;
    
    public StatusBar(Composite parent, int panelCount) {
        super(parent, SWT.NONE);
        GridLayout layout = new GridLayout(panelCount, true);
        layout.marginHeight = 2;
        setLayout(layout);
        
        panels = new Label[panelCount];
        for (int i = 0; i < panelCount; i++) {
            panels[i] = new Label(this, SWT.BORDER);
            panels[i].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        }
    }
    
    public void setPanelText(int index, String text) {
        Label panel = panels[index];
        panel.setText(text);
        // wird der Text breiter als das Feld, das Layout neu berechnen
        if (isVisible() && panel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x > panel.getSize().x)
            panel.requestLayout();
    }
    
    /**
     * Eine ausgeblendete Statusleiste wird auch aus dem Layout genommen.
     */
    @Override
    public void setVisible(boolean visible) {
        if (getLayoutData() instanceof GridData)
            ((GridData)getLayoutData()).exclude = !visible;
        super.setVisible(visible);
    }
    
}
