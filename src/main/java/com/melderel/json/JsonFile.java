/*
 * Pairs a file name with its text content, for example an HTML page, and both start empty rather
 * than null.
 */
package com.melderel.json;

public class JsonFile
{
	private String filename = "";
	private String content = "";
	
	public String getFileName()
	{
		return filename;
	}
	
	public void setFileName(String value)
	{
		filename = value;
	}
	
	public String getContent()
	{
		return content;
	}
	
	public void setContent(String value)
	{
		content = value;
	}
	
	/*
	filename = "datei1.html";
	content = "<html>...
	filename = "datei2.html";
	content = "<html>...
	...
	*/
}
