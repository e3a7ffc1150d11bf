package com.sylelix.io;

/**
 * The editable form of a resource: its kind (see ResourceUtil) and its path or URL.
 */
public class ResourceEditBean {

	private String _type;
	private String _path;

	public String getType() {
		return _type;
	}

	public void setType(String type) {
		_type = type;
	}

	public String getPath() {
		return _path;
	}

	public void setPath(String path) {
		_path = path;
	}

	public String toString() {
		return _type + ":" + _path;
	}
}
