/*
 * Maps a resource's file extension to a MappingFile class named in the properties bundle
 * prefs.SQLXDOMappingFiles, creates an instance and binds it to the resource. The same bundle
 * lists the import and export formats under the keys import and export.
 */
package com.sylelix.xdo.sql;

import com.sylelix.io.FileUtil;
import com.sylelix.io.Resource;
import com.sylelix.lang.Assert;
import com.sylelix.lang.SingletonClassLoader;
import com.sylelix.lang.StringUtil;
import com.sylelix.utils.PropertiesUtil;

import java.util.MissingResourceException;
import java.util.Properties;

public class MappingFileFactory {
	private static Properties PROPS;

	static {
		try {
			// If the bundle is missing, the rethrow aborts class initialization, so the class
			// cannot be used at all.
			PROPS = PropertiesUtil.loadProperties("prefs.SQLXDOMappingFiles");
		} catch (MissingResourceException e) {
			e.printStackTrace();
			throw e;
		}
	}

	public static String[] getImport() {
		// Separators are spaces, commas and semicolons, in both ASCII and full-width forms.
		return StringUtil.split(PROPS.getProperty("import"), " ,，;；");
	}

	public static String[] getExport() {
		return StringUtil.split(PROPS.getProperty("export"), " ,，;；");
	}

	public static MappingFile createMappingFile(Resource resource) throws MappingException {
		Assert.notNull(resource, "resource");

		try {
			String extension = StringUtil.subtract(FileUtil.getExtension(resource.name()), ".");

			String className = PROPS.getProperty(extension);

			if (className == null) {
				MappingException e = new MappingException("Unsupported mapping file");

				e.context().add("resource", resource.toDescription());

				throw e;
			}

			MappingFile mappingFile = (MappingFile) SingletonClassLoader.getInstance().loadClass(className)
					.newInstance();

			mappingFile.setResource(resource);

			return mappingFile;
		} catch (MappingException e) {
			// Rethrown unchanged so that the catch-all below does not replace its message and
			// context.
			throw e;
		} catch (Throwable t) {
			MappingException e = new MappingException("Unsupported mapping file");

			e.context().add("resource", resource.toDescription());

			throw e;
		}
	}
}
