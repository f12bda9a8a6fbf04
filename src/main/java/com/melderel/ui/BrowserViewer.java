package com.melderel.ui;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * This class implements the text view for an opened text file.
 * 
 * @see Browser
 */
public class BrowserViewer {

  /* The underlying browser. */
  private Browser browser;

  /* The element that will get the focus */
  private Control control = null;

  /* The id of the DOM element that gets the focus */
  private String selector = "";

  public BrowserViewer(Composite parent, int style) {
    this(new Browser(parent, style));
  }
  
  public BrowserViewer(Browser browser) {

    this.browser = browser;

    this.browser.addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
      }
    });

    this.browser.addProgressListener(new ProgressAdapter() {
      public void completed(ProgressEvent e) {
        if (!BrowserViewer.this.selector.equals("")) {
          setFocusToElement();
        }
      }
    });
  }

  /**
   * Searches the given text in the shown document.
   * 
   * @param str the text to search
   * @return 'found', 'not found' or 'not supported'
   */
  public String findText(String str) {
    StringBuilder builder = new StringBuilder();
    String escaped = escapeJs(str);

    builder.append("var supported = false;");
    builder.append("var found = false;");
    builder.append("if (window.find) {");
    builder.append("  supported = true;");
    builder.append("  found = window.find('" + escaped + "', false, true);");
    builder.append("} else if (document.body.createTextRange) {");
    builder.append("  var textRange = document.body.createTextRange();");
    builder.append("  if (textRange.findText) {");
    builder.append("    supported = true;");
    builder.append("    found = textRange.findText('" + escaped + "');");
    builder.append("    if (found) {");
    builder.append("      textRange.select();");
    builder.append("    }");
    builder.append("  }");
    builder.append("}");
    builder.append("if (supported) {");
    builder.append("  if (found) {");
    builder.append("    return 'found';");
    builder.append("  } else {");
    builder.append("    return 'not found';");
    builder.append("  }");
    builder.append("} else {");
    builder.append("  return 'not supported';");
    builder.append("}");

    return (String) browser.evaluate(builder.toString());
  }

  /**
   * Returns the underlying browser instance.
   * 
   * @return the browser instance
   * @see Browser
   */
  public Browser getBrowser() {
    return browser;
  }

  /**
   * Sets the input to show in this viewer.
   * 
   * @param input the input for this view
   */
  public void setInput(String input) {
    setInput(input, "", null);
  }

  /**
   * Sets the input to show in this viewer and a control that get the
   * focus, the HTML element that has the focus and is identified by
   * and selector and the element that will get the focus after the input
   * is set.
   * 
   * @param input the input for this view
   * @param selector id of the HTML element
   * @param control SWT element to get the focus
   */
  public void setInput(String input, String selector, Control control) {
    this.control = control;
    this.selector = selector;
    
    browser.setText(input);
  }

  /* Focuses the DOM element with the stored id, then the stored control. */
  private void setFocusToElement() {
    StringBuilder builder = new StringBuilder();
    
    builder.append("var elem = document.getElementById('" + escapeJs(selector) + "');");
    builder.append("if (elem) {");
    builder.append("  elem.setAttribute('tabindex', '-1');");
    builder.append("  elem.focus();");
    builder.append("}");
    
    browser.execute(builder.toString());
    control.setFocus();
  }

  /* Escapes a value for use inside a single-quoted JavaScript string. */
  private static String escapeJs(String value) {
    if (value == null) {
      return null;
    }
    return value.replace("\\", "\\\\").replace("'", "\\'")
        .replace("\n", "\\n").replace("\r", "\\r");
  }
}
