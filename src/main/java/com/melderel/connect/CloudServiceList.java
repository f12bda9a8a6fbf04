/*
 * A JwaBaseList typed to CloudService elements, adding only a no-argument constructor.
 */
package com.melderel.connect;

import com.melderel.persist.JwaBaseList;

public class CloudServiceList extends JwaBaseList<CloudService>
{
	private static final long serialVersionUID = 0L;

	public CloudServiceList()
	{
		super();
	}
}
