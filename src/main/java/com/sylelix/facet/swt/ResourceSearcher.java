/*
 * Visitor for IResource.accept that collects every existing resource of one type with a matching
 * name, compared case-insensitively unless setCaseSensitive(true) is called before the walk. visit
 * returns false only for null or missing resources, so the walk still descends after a match.
 * Results accumulate across walks, and getResults returns null when nothing matched.
 */
package com.sylelix.facet.swt;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;

public class ResourceSearcher implements IResourceVisitor {
	private String _name;

	private int _type;

	private boolean _caseSensitive;

	private IResource[] _results;

	public ResourceSearcher(String name, int type) {
		_name = name;
		_type = type;
	}

	public boolean visit(IResource resource) {
		if (resource == null || !resource.exists())
			return false;

		if (resource.getType() != _type)
			return true;

		if (_caseSensitive) {
			if (!resource.getName().equals(_name))
				return true;
		} else {
			if (!resource.getName().equalsIgnoreCase(_name))
				return true;
		}

		add(resource);
		return true;
	}

	/**
	 * Each match grows the array by one, keeping visit order.
	 */
	private void add(IResource resource) {
		if (_results == null) {
			_results = new IResource[] { resource };
		} else {
			IResource[] res = new IResource[_results.length + 1];
			System.arraycopy(_results, 0, res, 0, _results.length);
			res[_results.length] = resource;
			_results = res;
		}
	}

	public boolean isCaseSensitive() {
		return _caseSensitive;
	}

	public void setCaseSensitive(boolean caseSensitive) {
		_caseSensitive = caseSensitive;
	}

	public IResource[] getResults() {
		return _results;
	}
}
