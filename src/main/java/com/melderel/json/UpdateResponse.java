/*
 * Carries an update's version and release text, both empty until filled, on top of HalJson.
 */
package com.melderel.json;

public class UpdateResponse extends HalJson
{
	private String version = "";
	private String text = "";
	
	public String getVersion()
	{
		return version;
	}
	
	public String getText()
	{
		return text;
	}
	
	/*
	"version": "1.9.0",
	"text": "<release notes>"
	*/
}
