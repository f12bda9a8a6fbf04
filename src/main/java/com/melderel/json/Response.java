/*
 * HAL response with a single success string, empty by default.
 */
package com.melderel.json;

public class Response extends HalJson
{
	private String success = "";
	
	public String getSuccess()
	{
		return success;
	}
	
	public void setSuccess(String value)
	{
		success = value;
	}
}
