/*
 * Typed list of external services built on the shared base list.
 */
package com.melderel.connect;

import com.melderel.persist.JwaBaseList;

public class ExternalServiceList extends JwaBaseList<ExternalService>
{
    private static final long serialVersionUID = 0L;
}
