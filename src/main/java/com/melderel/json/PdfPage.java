/*
 * Holds one page entry of a PDF response as a string.
 */
package com.melderel.json;

public class PdfPage
{
	private String page = "";
	
	public String getPage()
	{
		return page;
	}
	
	public void setPage(String value)
	{
		page = value;
	}
}
