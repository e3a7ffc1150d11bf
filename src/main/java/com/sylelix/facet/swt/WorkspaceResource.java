/*
 * Adapts an Eclipse workspace resource to the library's Resource interface, so workspace files and
 * folders can be read, written, listed and navigated like other resources. Reading goes through
 * the resource's file-system location turned into a URL. Writing is buffered in memory and
 * committed to the workspace file when the stream is closed. Navigation methods wrap each related
 * workspace resource in a new instance, and createRelative can create missing projects and folders
 * along the way.
 */
package com.sylelix.facet.swt;

import com.sylelix.io.EIOException;
import com.sylelix.io.Resource;
import com.sylelix.lang.Assert;
import com.sylelix.lang.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;

public class WorkspaceResource implements Resource {
    private IResource _iresource = null;

	public WorkspaceResource(final IResource iresource) {
		super();

        Assert.notNull(iresource, "iresource");

		_iresource = iresource;
	}

	/**
	 * Only containers (projects, folders and the workspace root) have children; a file returns
	 * null rather than an empty array.
	 */
	public Resource[] children() throws EIOException {
		if( !(_iresource instanceof IContainer)) {
			return null;
		}

		IResource[] children = (IResource[])null;

		try {
			children = ((IContainer)_iresource).members();
		} catch(CoreException e) {
			throw new EIOException(e);
		}

		if(children == null)
			return null;

		final int len = children.length;
		final WorkspaceResource[] ress = new WorkspaceResource[len];

		for(int i = 0; i < len; i++) {
			ress[i] = new WorkspaceResource(children[i]);
		}

		return ress;
	}

	public boolean isDirectory() {
		return _iresource instanceof IContainer;
	}

	/**
	 * Reads straight from the file on disk at the resource's location, not through the workspace
	 * API.
	 */
	public InputStream createInputStream() throws EIOException {
		try {
			return url().openStream();
		} catch(IOException e) {
			throw new EIOException(e);
		}
	}

	/**
	 * Nothing reaches the workspace until the returned stream is closed; 1024 is only the initial
	 * buffer size.
	 */
	public OutputStream createOutputStream() {
		return new OutputStreamProxy(this, 1024);
	}

	/**
	 * Resolves a slash-separated path from this container, or from the parent of a file, and
	 * returns null for an empty path. A trailing slash makes the last segment a folder, otherwise
	 * a file. Directly under the workspace root, any segment becomes a project. Intermediate
	 * segments that do not exist are created as folders with FORCE, or as open projects directly
	 * under the workspace root.
	 */
	public Resource createRelative(final String relativePath)
		throws EIOException {
		IContainer ic = null;
		IContainer parent = null;

		if( !(_iresource instanceof IContainer)) {
			// For a file, the path is resolved from its parent, so "x.txt" next to "a/b.txt" gives
			// "a/x.txt".
			parent = _iresource.getParent();
		} else {
			parent = (IContainer)_iresource;
		}

		final String[] tokens = StringUtil.split(relativePath, "/");

		if((tokens == null) || (tokens.length == 0)) {
			return null;
		}

		final int len = tokens.length;

		// Every token except the last is walked as a container and created if missing. The last
		// token is only returned as a handle and is not created. For example, "lib/gen/" from a
		// project creates folder lib if it is absent and returns a handle to folder gen.
		for(int i = 0; i < len; i++) {
			if(i == (len - 1)) {
				if(relativePath.endsWith("/")) {
					if(parent instanceof IFolder) {
						return new WorkspaceResource(((IFolder)parent).getFolder(
								tokens[i]));
					} else if(parent instanceof IProject) {
						return new WorkspaceResource(((IProject)parent).getFolder(
								tokens[i]));
					} else if(parent instanceof IWorkspaceRoot) {
						return new WorkspaceResource(((IWorkspaceRoot)parent).getProject(
								tokens[i]));
					} else {
						return null;
					}
				} else {
					if(parent instanceof IFolder) {
						return new WorkspaceResource(((IFolder)parent).getFile(tokens[i]));
					} else if(parent instanceof IProject) {
						return new WorkspaceResource(((IProject)parent).getFile(tokens[i]));
					} else if(parent instanceof IWorkspaceRoot) {
						return new WorkspaceResource(((IWorkspaceRoot)parent).getProject(
								tokens[i]));
					} else {
						return null;
					}
				}
			} else {
				if(parent instanceof IFolder) {
					parent = ((IFolder)parent).getFolder(tokens[i]);
				} else if(parent instanceof IProject) {
					parent = ((IProject)parent).getFolder(tokens[i]);
				} else if(parent instanceof IWorkspaceRoot) {
					parent = ((IWorkspaceRoot)parent).getProject(tokens[i]);
				}

				// A new project is created and then opened so later segments can be created inside
				// it; folders are created with FORCE and as local.
				if( !parent.exists()) {
					try {
						if(parent instanceof IProject) {
							((IProject)parent).create(null);
							((IProject)parent).open(null);
						} else {
							((IFolder)parent).create(IResource.FORCE, true, null);
						}
					} catch(CoreException e) {
						throw new EIOException(e);
					}
				}
			}
		}

		return null;
	}

	public void delete() throws EIOException {
		try {
			_iresource.delete(true, null);
		} catch(CoreException e) {
			throw new EIOException(e);
		}
	}

	public boolean exists() {
		return _iresource.exists();
	}

	public String name() {
		return _iresource.getName();
	}

	public Resource parent() {
		final IResource ir = _iresource.getParent();

		if(ir == null)
			return null;

		return new WorkspaceResource(ir);
	}

	/**
	 * Uses the absolute file-system path of the resource's location, which url() and length() also
	 * build on.
	 */
	public String toDescription() {
		return _iresource.getLocation().toOSString();
	}

	public URL url() throws EIOException {
		try {
			return _iresource.getLocation().toFile().toURL();
		} catch(MalformedURLException e) {
			throw new EIOException(e);
		}
	}

	public URLConnection openURLConnection() throws EIOException {
		try {
			return url().openConnection();
		} catch(IOException e) {
			throw new EIOException(e);
		}
	}

	/**
	 * Any failure to resolve the URL is reported as length 0 rather than as an exception.
	 */
	public long length() {
		try {
			return (new File(url().getFile())).length();
		} catch(EIOException e) {
			return 0L;
		}
	}

	public void rename(String name) throws EIOException {
		throw new EIOException("Not Supported");
	}

	public String toString() {
		return toDescription();
	}

	private static class OutputStreamProxy extends ByteArrayOutputStream {
		final WorkspaceResource resource;

		private OutputStreamProxy(final WorkspaceResource resource, final int size) {
			super(size);

			this.resource = resource;
		}

		/**
		 * Content is committed before the stream is closed, and only on close; flush does not
		 * write it.
		 */
		public void close() throws IOException {
			writeToResource();
			super.close();
		}

		private void writeToResource() throws IOException {
			// Only files can receive content; for a container the buffered bytes are dropped
			// without error.
			if( !(resource._iresource instanceof IFile)) {
				return;
			}

			final IFile file = (IFile)resource._iresource;

			try {
				if(file.exists()) {
					// An existing file has its contents replaced with FORCE; a missing one is
					// created with force set.
					file.setContents(new ByteArrayInputStream(this.toByteArray()),
						IFile.FORCE, null);
				} else {
					file.create(new ByteArrayInputStream(this.toByteArray()),
						true, null);
				}
			} catch(CoreException e) {
				// CoreException is converted to an IOException carrying its text, because close
				// can only throw IOException.
				throw new IOException(e.toString());
			}
		}
	}
}
