/*
 * Shows an embedded browser on a local HTTP server's start address so the user can authorize. It
 * also keeps the access token that the server reports through tokenRetrieved. open() connects the
 * server before showing the dialog, and close() disconnects it. When the browser navigates to the
 * start address plus "close", the dialog closes with OK if a token arrived and CANCEL otherwise.
 */
package com.melderel.ui;

import com.melderel.connect.HttpServer;
import com.melderel.connect.TokenListener;
import com.melderel.i18n.I18nModule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import shared.swt.MessageDialog;

public class AuthorizeDialog extends ModalDialog implements TokenListener
{
	private HttpServer server;
	private String token;
	private Browser browser;
	
	public AuthorizeDialog(Shell parentShell) 
	{
		super(parentShell, null);
		
		server = new HttpServer(); 
		server.addTokenListener(this);
		
		token = "";
	}

	@Override
	public boolean close()
	{
		try
		{
			// Exceptions from disconnect are ignored so that the dialog still closes.
			server.disconnect();
		}
		catch (Exception e)
		{
			// ignored
		}
		
		return super.close();
	}
	
	@Override
	protected void configureShell(Shell newShell) 
	{
		super.configureShell(newShell);
		newShell.setText(I18nModule.getString("auth_window_title"));
	}

	@Override
	protected Control createDialogArea(Composite parent) 
	{
		Composite container = (Composite) super.createDialogArea(parent);

		browser = new Browser(container, SWT.NONE);
		browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		browser.setUrl(server.getStartAddress());
		
		browser.addLocationListener(new LocationAdapter() 
		{
			@Override
			public void changing(LocationEvent e)
			{
				// This address is intercepted instead of loaded, and it sets the return code.
				if (e.location.equals(server.getStartAddress() + "close"))
				{
					e.doit = false;
					
					if (token.equals(""))
					{
						setReturnCode(AuthorizeDialog.CANCEL);
					}
					else
					{
						setReturnCode(AuthorizeDialog.OK);
					}

					close();
				}
			}
		});
		
		return container;
	}
	
	public String getAccessToken()
	{
		return token;
	}

	@Override
	protected Point getInitialSize() 
	{
		return new Point(350, 200);
	}
	
	@Override
	public int open()
	{
		try
		{
			// The server must be listening before super.open() loads the start address. If connect
			// fails, an error naming the address is shown and CANCEL is returned without opening
			// the dialog.
			server.connect();
			return super.open();
		}
		catch (Exception e)
		{
			MessageDialog.openError(String.format(
					I18nModule.getString("auth_bind_error"),
					server.getStartAddress()));
			return AuthorizeDialog.CANCEL;
		}
	}

	@Override
	public void tokenRetrieved(String token)
	{
		this.token = token;
	}
}
