/*
 * A composite holding a single-selection list of pane titles, where list rows and panes share
 * indices. Choosing an entry, by click or by changePane, selects the row, makes the pane the
 * StackLayout top control of the viewport, re-lays out and packs the shell. Until setViewport is
 * called, or if the viewport has another layout, a choice only updates the list. A hidden label
 * carries the caption for screen readers.
 */
package shared.swt;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Seitenleiste mit einer Liste der Bereiche (Panes). Die Wahl eines Eintrags
 * zeigt den Bereich im Viewport an, dessen Layout ein StackLayout ist.
 */
public class SideBar extends Composite {

    /**
     * Never shown and excluded from the layout; its text is reported as the accessible name of the
     * list.
     */
    private final Label captionLabel;
    private final org.eclipse.swt.widgets.List paneList;
    /**
     * Entry i here belongs to row i of paneList, so addPane appends to both together; no method
     * here removes panes.
     */
    private final List<Composite> panes = new ArrayList<Composite>();
    private Composite viewport;
    
    public SideBar(Composite parent) {
        super(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);
        
        // unsichtbare Beschriftung für Bildschirmleser (wie die übrigen "acclabel")
        captionLabel = new Label(this, SWT.NONE);
        GridData gridData = new GridData();
        gridData.exclude = true;
        captionLabel.setLayoutData(gridData);
        captionLabel.setVisible(false);
        
        paneList = new org.eclipse.swt.widgets.List(this, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
        paneList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        paneList.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                int index = paneList.getSelectionIndex();
                // Ignores -1, which the list reports when nothing is selected.
                if (index >= 0 && index < panes.size())
                    changePane(panes.get(index));
            }
        });
        paneList.getAccessible().addAccessibleListener(new AccessibleAdapter() {
            @Override
            public void getName(AccessibleEvent e) {
                // Only the list itself gets the caption; its items keep their own accessible
                // names.
                if (e.childID == ACC.CHILDID_SELF)
                    e.result = captionLabel.getText();
            }
        });
    }
    
    public void setText(String text) {
        captionLabel.setText(text);
        paneList.setToolTipText(text);
    }
    
    public void setViewport(Composite viewport) {
        this.viewport = viewport;
    }
    
    public void addPane(String title, Composite pane) {
        panes.add(pane);
        paneList.add(title);
        // der erste Bereich wird angezeigt, bis ein anderer gewählt wird
        if (panes.size() == 1)
            changePane(pane);
    }
    
    public void changePane(Composite pane) {
        int index = panes.indexOf(pane);
        if (index == -1)
            return;
        // select is skipped when the row is already selected, as when the call comes from the
        // list's own selection listener.
        if (paneList.getSelectionIndex() != index)
            paneList.select(index);
        if (viewport != null && viewport.getLayout() instanceof StackLayout) {
            ((StackLayout)viewport.getLayout()).topControl = pane;
            viewport.layout(true, true);
            // Packing resizes the whole window to fit the new pane, so switching panes can grow or
            // shrink it.
            getShell().pack();
        }
    }
    
    /**
     * Renames only the list row; the pane at that index stays the same.
     */
    public void setPaneText(int index, String text) {
        paneList.setItem(index, text);
    }
    
}
