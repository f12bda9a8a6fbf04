/*
 * Checked exception for failures while resolving a document's structure; when given a DOM node, it
 * keeps the text of that node's parent and appends it to its string form.
 */
package com.melderel.loader;

import org.w3c.dom.Node;

import shared.util.OSUtils;

public class StructureResolveException extends Exception
{	
	private static final long serialVersionUID = 0L;

	private String xmlstr;

	public StructureResolveException(String message)
	{
		this(message, null);
	}

	public StructureResolveException(String message, Node node)
	{
		super(message);

		// Stores the parent's string form rather than the node itself, so the report shows the
		// surrounding context.
		xmlstr = node != null ? node.getParentNode().toString() : null;		
	}

	@Override
	public String toString()
	{
		String reason = super.toString();

		if (xmlstr != null)
		{
			reason += OSUtils.LINE_BREAK + xmlstr;
		}

		return reason;
	}
}
