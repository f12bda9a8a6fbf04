/*
 * Models the HAL links object, with only the self link mapped.
 */
package com.melderel.json;

public class HalLinks
{
	private Href self = new Href();
	
	public Href getSelf()
	{
		return self;
	}
	
	public void setSelf(Href value)
	{
		self = value;
	}
}
