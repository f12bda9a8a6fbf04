/*
 * Base for Gson-mapped HAL responses, holding the "_links" object whose self link carries a URI.
 */
package com.melderel.json;

public abstract class HalJson
{
	private HalLinks _links = new HalLinks();
	
	public HalLinks getLinks()
	{
		return _links;
	}
	
	public void setLinks(HalLinks value)
	{
		_links = value;
	}
	
	/*
	{
		"_links": {
			"self": {
				"href": <URI>
			}
		},
		...
	}
	*/
}
