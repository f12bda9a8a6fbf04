/*
 * Shows a modal dialog that lists the external services with their connection state, and lets the
 * user start token authentication through the local HTTP server or clear a service's stored
 * credentials. open() records whether the server was already running and starts it if it was not.
 * close() stops the server only in that started-here case, and it always removes the token
 * listener registered in the constructor. A token reported by the server is passed to the UI
 * thread, stored on the currently selected service, and that row is refreshed. toggleButtons sets
 * the Connect/Disconnect buttons from the server state and the selected service.
 */
package com.melderel.ui;

import com.melderel.connect.ExternalService;
import com.melderel.connect.ExternalServiceList;
import com.melderel.connect.HttpServer;
import com.melderel.connect.TokenListener;
import com.melderel.i18n.I18nModule;

import java.io.IOException;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

import shared.swt.MessageDialog;

public class ConnectionDialog extends ModalDialog implements TokenListener {
    private static final Logger log = Logger.getLogger(ConnectionDialog.class.getName());

    private Label promptLabel;
    private List serviceList;
    private Button connectButton, disconnectButton, closeButton;

    // If the HTTP server was already running when the dialog was opened, it will NOT be
    // disconnected when closing the dialog
    private boolean alreadyConnected;

    // HTTP server receiving the access token
    private HttpServer httpServer;

    // List of available external services
    private ExternalServiceList services;

    /**
     * The dialog registers as a token listener as soon as it is constructed, before open(). The
     * only matching removal is in close().
     */
    public ConnectionDialog(Shell parentShell, ExternalServiceList services, HttpServer httpServer) {
        super(parentShell, null);
        this.httpServer = httpServer;
        this.httpServer.addTokenListener(this);
        this.services = services;
    }

//--<PUBLIC SECTION>-------------------------------------------------------------------------------------------------------------------------

    @Override
    public boolean close() {
        // alreadyConnected is set by open(), so a server that was running before the dialog opened
        // is left running. Disconnect failures are only logged, so the listener is still removed
        // and the shell still closes.
        if (!alreadyConnected) {
            try {
                httpServer.disconnect();
            } catch (Exception e) {
                log.severe(e.toString());
            }
        }
        httpServer.removeTokenListener(this);
        return super.close();
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(I18nModule.getString("connection_window_title"));
    }

    /**
     * Create the dialog area.
     *
     * @param parent
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);
        GridLayout gridLayout = (GridLayout) container.getLayout();
        // With two columns, the list fills the first column and the three buttons stack in the
        // second.
        gridLayout.numColumns = 2;

        // Put label
        promptLabel = new Label(container, SWT.NONE);
        GridData gridData = new GridData();
        // The prompt spans both columns so that it sits alone on the first row.
        gridData.horizontalSpan = 2;
        promptLabel.setLayoutData(gridData);
        promptLabel.setText(I18nModule.getString("connection_prompt_label"));

        // Service list and its label
        Label serviceListAccLabel = new Label(container, SWT.NONE);
        // Services label is not actually used, just for accessibility
        gridData = new GridData();
        // exclude plus setVisible(false) keeps the label out of the grid, so it takes no cell and
        // the list lands in the first column.
        gridData.exclude = true;                // Do not show
        serviceListAccLabel.setLayoutData(gridData);
        serviceListAccLabel.setText(I18nModule.getString("connection_service_acclabel"));
        serviceListAccLabel.setVisible(false);
        serviceList = new List(container, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
        gridData = new GridData(SWT.LEFT, SWT.FILL, false, true);
        // The list spans three rows so that it sits beside the Connect, Disconnect and Close
        // buttons stacked in the second column.
        gridData.verticalSpan = 3;
        serviceList.setLayoutData(gridData);
        serviceList.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Enable the appropriate buttons
                toggleButtons(serviceList.getSelectionIndex());
            }
        });
        // Rows are added in the order the services are iterated. Every handler then treats list
        // index i as services.get(i), so that order must match.
        for (ExternalService service : services) {
            serviceList.add(buildActivityString(service));
        }
        // Select first element
        serviceList.setSelection(0);

        connectButton = new Button(container, SWT.PUSH);
        connectButton.setLayoutData(new GridData());
        connectButton.setText(I18nModule.getString("connect_button"));
        connectButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                try {
                    // The dialog does not get the token from this call. It receives the token only
                    // later, through tokenRetrieved.
                    httpServer.authenticate();
                } catch (IOException e1) {
                    log.severe(e1.toString());

                    // An I/O failure is both logged and shown to the user with the exception's
                    // message, and the dialog stays open.
                    MessageDialog.openError(e1.getMessage());
                }
            }
        });

        disconnectButton = new Button(container, SWT.PUSH);
        disconnectButton.setLayoutData(new GridData());
        disconnectButton.setText(I18nModule.getString("disconnect_button"));
        // Clear the login, password and access token of the ExternalService element
        disconnectButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The handler depends on a row being selected, because the index is used directly
                // with services.get.
                int index = serviceList.getSelectionIndex();
                ExternalService service = services.get(index);
                service.setUser("");
                service.setPassword("");
                service.setAccessToken("");
                // The row text is rebuilt after the credentials are cleared, so the label and
                // buttons reflect the service's new isConnected() state.
                serviceList.setItem(index, buildActivityString(service));
                // Toggle buttons appropriately
                toggleButtons(index);
            }
        });

        closeButton = new Button(container, SWT.PUSH);
        closeButton.setLayoutData(new GridData());
        closeButton.setText(I18nModule.getString("close_button"));
        closeButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                close();
            }
        });

        // Toggle buttons appropriately for the first element
        toggleButtons(0);

        return container;
    }

    @Override
    public int open() {
        // Check if the HTTP server was running at the time the call is made
        alreadyConnected = httpServer.isRunning();
        if (!alreadyConnected) {
            try {
                // Start the HTTP server
                httpServer.connect();
            } catch (Exception e) {
                // If connect fails, the server is disconnected with errors ignored, then an error
                // naming host and port is shown. The dialog still opens, and because the server is
                // not running, toggleButtons disables both Connect and Disconnect.
                try {
                    httpServer.disconnect();
                } catch (Exception e1) {
                }

                log.severe(e.toString());

                MessageDialog.openError(String.format(I18nModule.getString("http_bind_error"), httpServer.getHost(), httpServer.getPort()));
            }
        }

        return super.open();
    }

    public void tokenRetrieved(final String token) {
        // The callback may arrive off the UI thread, so the widget work is queued with asyncExec.
        // The disposal check drops a token that arrives after the dialog has closed.
        getDisplay().asyncExec(new Runnable() {
            public void run() {
                if (getShell() != null && !getShell().isDisposed()) {
                    // The token goes to whichever row is selected when the runnable runs, not
                    // necessarily the row selected when Connect was pressed.
                    int index = serviceList.getSelectionIndex();

                    ExternalService service = services.get(index);
                    service.setAccessToken(token);

                    serviceList.setItem(index, buildActivityString(service));
                    // Toggle buttons appropriately
                    toggleButtons(index);
                }
            }
        });
    }

//--<PRIVATE SECTION>------------------------------------------------------------------------------------------------------------------------

    private String buildActivityString(ExternalService service) {
        // The label is built as the service text plus the active or inactive message in
        // parentheses, for example "Name (" + active message + ")".
        String enabledString = service.isConnected() ? I18nModule.getString("connection_active_message") : I18nModule.getString("connection_inactive_message");

        return service.getText() + " (" + enabledString + ")";
    }

    private void toggleButtons(int selectionIndex) {
        // When the server is not running, both buttons are disabled. When it is running, exactly
        // one is enabled: a connected service enables only Disconnect, and an unconnected one
        // enables only Connect.
        if (httpServer.isRunning()) {
            // Restore buttons appropriately
            if (services.get(selectionIndex).isConnected()) {
                connectButton.setEnabled(false);
                disconnectButton.setEnabled(true);
            } else {
                connectButton.setEnabled(true);
                disconnectButton.setEnabled(false);
            }
        } else {
            connectButton.setEnabled(false);
            disconnectButton.setEnabled(false);
        }
    }
}
