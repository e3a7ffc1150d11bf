/*
 * Static helpers over the Eclipse workspace: project lookup by name, nature tests, the Java source
 * and output folders, adding a project's classpath to SingletonClassLoader, and resolving the
 * source file for a class name. Every name-taking overload resolves the name through getProject
 * and delegates to the IProject version. natureOfWeb accepts the declared web nature or, failing
 * that, a web.xml inside a WEB-INF folder.
 */
package com.sylelix.facet.swt;

import com.sylelix.io.FileUtil;
import com.sylelix.lang.LogFactory;
import com.sylelix.lang.SingletonClassLoader;
import com.sylelix.lang.StringUtil;

import java.io.File;
import java.net.MalformedURLException;

import org.apache.commons.logging.Log;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

public class ProjectUtil {
	public static String JAVA_NATURE = "org.eclipse.jdt.core.javanature";

	public static String WEB_NATURE = "com.ibm.etools.j2ee.WebNature";
	
	public static String ORCUS_NATURE = "com.orcus.nature";

	protected static Log LOG = LogFactory.getLog(ProjectUtil.class.getName());

	public static IWorkspaceRoot getWorkspaceRoot() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}

	/**
	 * Returns a handle even when no such project exists, so callers check existence or use
	 * natureOf, which does.
	 */
	public static IProject getProject(String name) {
		return getWorkspaceRoot().getProject(name);
	}

	public static boolean natureOf(IProject project, String natureid) {
		// Closed or missing projects would make hasNature throw, so they answer false first; a
		// CoreException also gives false.
		if (project == null || !project.exists() || !project.isOpen())
			return false;

		try {
			return project.hasNature(natureid);
		} catch (CoreException e) {
			return false;
		}
	}

	public static boolean natureOf(String name, String natureid) {
		return natureOf(getProject(name), natureid);
	}

	/**
	 * Whether the project has the Java nature.
	 */
	public static boolean natureOfJava(IProject project) {
		return natureOf(project, JAVA_NATURE);
	}

	public static boolean natureOfJava(String name) {
		return natureOfJava(getProject(name));
	}

	public static boolean natureOfWeb(IProject project) {
		if (project == null || !project.exists() || !project.isOpen())
			return false;

		boolean isweb = natureOf(project, WEB_NATURE);
		if (isweb)
			return isweb;

		// otherwise look for a web.xml inside a WEB-INF folder
		try {
			// Walks the whole project tree for files named web.xml, case-insensitively by default;
			// a match counts only under a folder named WEB-INF in any case, e.g.
			// /p/WebContent/WEB-INF/web.xml but not /p/conf/web.xml.
			ResourceSearcher searcher = new ResourceSearcher("web.xml",
					IResource.FILE);

			project.accept(searcher);
			IResource[] results = searcher.getResults();
			// The searcher leaves its results null when nothing matched.
			if (results == null)
				return false;

			for (int i = 0; i < results.length; i++) {
				if (results[i].getParent() != null
						&& "WEB-INF".equalsIgnoreCase(results[i].getParent()
								.getName())) {
					return true;
				}
			}
		} catch (Throwable t) {
			LOG.error(t.getMessage(), t);
		}

		return false;
	}

	public static boolean natureOfWeb(String name) {
		return natureOfWeb(getProject(name));
	}

	/**
	 * Returns the path of the first source entry on the raw classpath.
	 */
	public static IPath getJavaSourcePath(IProject project)
			throws JavaModelException {
		IJavaProject jp = JavaCore.create(project);
		// The first source entry's path is workspace-relative, such as /p/src; null is returned
		// when there is none.
		IClasspathEntry[] entries = jp.getRawClasspath();
		if (entries == null)
			return null;

		for (int i = 0; i < entries.length; i++) {
			if (entries[i].getEntryKind() == IClasspathEntry.CPE_SOURCE) {
				return entries[i].getPath();
			}
		}

		return null;
	}

	public static IPath getJavaSourcePath(String name)
			throws JavaModelException {
		return getJavaSourcePath(getProject(name));
	}

	/**
	 * Returns the Java output location of the project.
	 */
	public static IPath getJavaOutputPath(IProject project)
			throws JavaModelException {
		IJavaProject jp = JavaCore.create(project);
		return jp.getOutputLocation();
	}

	public static IPath getJavaOutputPath(String name)
			throws JavaModelException {
		return getJavaOutputPath(getProject(name));
	}

	public static void addSystemClassPath(IProject project)
			throws JavaModelException {
		if (natureOfJava(project)) {
			IJavaProject jp = JavaCore.create(project);
			// true tells JDT to skip unresolvable entries instead of failing.
			IClasspathEntry[] entries = jp.getResolvedClasspath(true);
			if (entries != null && entries.length > 0) {
				int len = entries.length;
				for (int i = 0; i < len; i++) {
					try {
						IPath entryPath = entries[i].getPath();
						// Entries inside the workspace are mapped to their filesystem location;
						// anything else, such as an external jar, keeps its path.
						IResource member = getWorkspaceRoot().findMember(entryPath);
						if (member != null && member.getLocation() != null)
							entryPath = member.getLocation();
						SingletonClassLoader.getInstance().addURL(
								entryPath.toFile().toURL());
					} catch (MalformedURLException e) {
						// The URL error is wrapped so callers handle a single JavaModelException
						// type.
						throw new JavaModelException(e, 973);
					}
				}
			}

			// add the output folder as well
			IPath path = getJavaOutputPath(project);
			try {
				// The output location is workspace-relative, so it goes to FileUtil.toFile
				// together with the workspace root's filesystem location.
				File file = FileUtil.toFile(getWorkspaceRoot().getLocation().toFile().getPath(),path.toFile().getPath());
				SingletonClassLoader.getInstance().addURL(file.toURL());
			} catch (MalformedURLException e) {
				throw new JavaModelException(e, 973);
			}
		}
	}

	public static void addSystemClassPath(String name) throws JavaModelException {
		addSystemClassPath(getProject(name));
	}

	public static IFile getJavaFile(IProject project, String className)
			throws CoreException {
		// Requires a source entry on the raw classpath; IWorkspaceRoot.getFolder needs at least
		// two path segments, hence the separate project case.
		IPath sourcePath = getJavaSourcePath(project);
		// A source folder at the project root is the project itself.
		IContainer folder = sourcePath.segmentCount() == 1 ? (IContainer) project
				: getWorkspaceRoot().getFolder(sourcePath);

		// Package segments become folders, created when missing; only the .java handle is
		// returned, not created. For a.b.Foo and /p/src this gives /p/src/a/b/Foo.java.
		String[] segs = StringUtil.split(className.trim(), ".");

		if (segs.length == 1) {
			return folder.getFile(new Path(segs[0] + ".java"));
		} else {
			for (int i = 0; i < segs.length - 1; i++) {
				IFolder sub = folder.getFolder(new Path(segs[i]));
				if (!sub.exists()) {
					sub.create(1, true, null);
				}
				folder = sub;
			}
			return folder.getFile(new Path(segs[segs.length - 1] + ".java"));
		}
	}

	public static IFile getJavaFile(String name, String className)
			throws CoreException {
		return getJavaFile(getProject(name), className);
	}
}
