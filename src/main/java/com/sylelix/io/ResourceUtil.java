package com.sylelix.io;

import com.sylelix.lang.EnhancedRuntimeException;

import java.net.MalformedURLException;

/**
 * Turns resources into edit beans and back. Types: file, webapp, webinfo, classpath, url, ftp.
 */
public class ResourceUtil {

	/**
	 * Returns null for null and for resources that have no editable form (such as byte arrays).
	 */
	public static ResourceEditBean resourceToBean(Resource resource) {
		if(resource == null) return null;
		String type;
		if(resource instanceof WebAppResource) type = "webapp";
		else if(resource instanceof WebInfoResource) type = "webinfo";
		else if(resource instanceof FileResource) type = "file";
		else if(resource instanceof ClassPathResource) type = "classpath";
		else if(resource instanceof FTPResource) type = "ftp";
		else if(resource instanceof URLResource) type = "url";
		else return null;
		ResourceEditBean bean = new ResourceEditBean();
		bean.setType(type);
		bean.setPath(resource.toDescription());
		return bean;
	}

	/**
	 * Returns null when the bean has no path; an unknown type or a bad URL fails.
	 */
	public static Resource beanToResource(ResourceEditBean bean) {
		if(bean == null || bean.getPath() == null || bean.getPath().length() == 0) return null;
		String type = bean.getType();
		String path = bean.getPath();
		try {
			if(type == null || "file".equalsIgnoreCase(type)) return new FileResource(path);
			if("webapp".equalsIgnoreCase(type)) return new WebAppResource(path);
			if("webinfo".equalsIgnoreCase(type)) return new WebInfoResource(path);
			if("classpath".equalsIgnoreCase(type)) return new ClassPathResource(path);
			if("ftp".equalsIgnoreCase(type)) return new FTPResource(path);
			if("url".equalsIgnoreCase(type)) return new URLResource(path);
		} catch(MalformedURLException e) {
			throw new EnhancedRuntimeException(path, e);
		}
		throw new EnhancedRuntimeException("Unknown resource type: " + type);
	}
}
