/*
 * Holds one HAL link's href string, empty until set or deserialized.
 */
package com.melderel.json;

public class Href
{
	private String href = "";
	
	public String getHref()
	{
		return href;
	}
	
	public void setHref(String value)
	{
		href = value;
	}
}
