package com.melderel.core;

/**
 * A target consisting of a resource name and an anchor id.
 * <p>
 * The anchor id addresses an anchor in the according resource.
 */

public class TargetResource {

	// fields

	private String anchor;
	private boolean isURI;
	private String name;

	// constructor

	public TargetResource(String name, String anchor) {
		this(name, anchor, false);
	}

	public TargetResource(String name, String anchor, boolean isURI) {
		this.name = name;
		this.anchor = anchor;
		this.isURI = isURI;
	}

	// methods

	public String getName() {
		return name;
	}

	public String getAnchor() {
		return anchor;
	}

	public boolean isURI() {
		return isURI;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof TargetResource)) {
			return false;
		}
		TargetResource anotherResource = (TargetResource) obj;
		return this.getName().equals(anotherResource.getName());
	}

	@Override
	public String toString() {
		return name + "#" + anchor;
	}

}
