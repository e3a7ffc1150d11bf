/*
 * Resource backed by a local file, kept as an absolute File, with most methods delegating to
 * java.io.File. Relative names resolve against the directory, or against the parent when this is
 * an existing file. Creating the output stream and renaming go through FileUtil.
 */
package com.sylelix.io;

import com.sylelix.lang.Assert;
import com.sylelix.lang.converters.ArrayConverter;
import com.sylelix.lang.converters.ConvertUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 文件资源. <p>
 *
 */
public class FileResource extends AbstractResource {
	
	public FileResource(String path) {
		this(FileUtil.toFile(path));
	}
	
	public FileResource(File file) {
		this._file = file.getAbsoluteFile();
	}

	public boolean isDirectory() {
		return this._file.isDirectory();
	}

	public Resource[] children() {
		String[] paths = _file.list();
		// File.list gives null when this is not a directory or cannot be read, and that null is
		// returned as is.
		if(paths == null) return null;
		int len = paths.length;
		FileResource[] rss = new FileResource[len];
		for(int i = 0; i < len; i++) {
			rss[i] = (FileResource)createRelative(paths[i]);
		}
		return rss;
	}

	public Resource createRelative(String relativePath) {
		String path = _file.getPath();
		// For an existing file, siblings are resolved: /d/a.txt with b.txt gives /d/b.txt.
		if(_file.isFile()) {
			path = _file.getParent();
		}
		return new FileResource(FileUtil.toFile(path, relativePath));
	}

	public void delete() throws EIOException {
		// This is an error only when the file still exists after the attempt, so deleting a
		// missing file succeeds silently.
		if(!_file.delete() && _file.exists()) {
			throw new EIOException(toDescription() + " cannot be deleted.");
		}
	}

	public String name() {
		return _file.getName();
	}

	public Resource parent() throws EIOException {
		File f = _file.getParentFile();
		// The root of a file system has no parent.
		if(f == null) {
			throw new EIOException(toDescription() + " has no parent.");
		}
		return new FileResource(f);
	}

	public URL url() throws EIOException {
		try {return _file.toURL();}
		catch(MalformedURLException e) {throw new EIOException(e);}
	}

	public InputStream createInputStream() throws EIOException {
		try {return new FileInputStream(_file);}
		catch(FileNotFoundException e) {throw new EIOException(e);}
	}
	
	public OutputStream createOutputStream() throws EIOException {
		try {
			FileUtil.makedirs(_file); // touch file's parent directory
			return new FileOutputStream(_file);
		}
		catch(FileNotFoundException e) {throw new EIOException(e);}
	}

	public boolean exists() {
		return _file.exists();
	}

	public String toDescription() {
		return _file.getPath();
	}
	
	public long length() {
		return _file.length();
	}
	
	public void rename(String name) throws EIOException {
		Assert.hasLength(name, "name");
		// The same name is a no-op; if renameTo fails, _file keeps the old path and no error is
		// raised.
		if(name.equals(name())) return;
		File f = _file.getParentFile();
		File dest = FileUtil.toFile(f.getAbsolutePath(), name);
		if(_file.renameTo(dest)) {
			_file = dest;
		}
	}
	
	private File _file;
	
	static {
		// Registers converters for this type and its array type with ConvertUtil when the class
		// loads.
		ConvertUtil.register(FileResource.class, new FileResourceConverter(null));
		ConvertUtil.register(FileResource[].class, new ArrayConverter(null));
	}
}
