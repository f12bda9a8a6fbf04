/*
 * Holds the fields of a feedback message, each filled through a setter; the closing comment lists
 * the matching JSON keys, with the log nested as a JsonFile object.
 */
package com.melderel.json;

public class FeedbackRequest
{
	private String name = "";
	private String email = "";
	private String version = "";
	private String platform = "";
	private String screenreader = "";
	private String subject = "";
	private String body = "";
	/**
	 * The log starts as an empty JsonFile rather than null.
	 */
	private JsonFile log = new JsonFile();
	
	public void setName(String value)
	{
		name = value;
	}
	
	public void setEmail(String value)
	{
		email = value;
	}
	
	public void setVersion(String value)
	{
		version = value;
	}
	
	public void setPlatform(String value)
	{
		platform = value;
	}
	
	/**
	 * The setter's name is camel-cased, but it fills the lowercase screenreader field.
	 */
	public void setScreenReader(String value)
	{
		screenreader = value;
	}
	
	public void setSubject(String value)
	{
		subject = value;
	}
	
	public void setBody(String value)
	{
		body = value;
	}
	
	public void setLog(JsonFile value)
	{
		log = value;
	}
	
	/*
	"name", "email", "version", "platform", "screenreader", "subject", "body",
	"log": { %JsonFile% }
	*/
}
