/*
 * HAL response carrying a "pages" array of PdfPage entries, whose list starts empty rather than
 * null.
 */
package com.melderel.json;

import java.util.ArrayList;
import java.util.List;

public class PdfResponse extends HalJson
{
	private List<PdfPage> pages = new ArrayList<PdfPage>();
	
	public List<PdfPage> getPages()
	{
		return pages;
	}
	
	public void setPages(List<PdfPage> value)
	{
		pages = value;
	}
	
	/*
	"pages": [
		{
			%PdfPage%
		},
		...
	]
	*/
}
