/*
 * Builds a Mapping from a Resource. A single existing leaf is read whole through the format that
 * MappingFileFactory picks. Any other resource is walked recursively, and each leaf's metadata
 * object is added to the mapping by its kind. I/O failures surface as MappingException.
 */
package com.sylelix.xdo.sql;

import com.sylelix.io.EIOException;
import com.sylelix.io.Resource;
import com.sylelix.lang.Assert;

public class MappingFactory {
	public static Mapping createMapping(Resource resource) throws MappingException {
		Assert.notNull(resource, "resource");

		try {
			Resource[] children = resource.children();

			// A leaf that exists is treated as one complete mapping file, not as a folder of
			// metadata files.
			if (children == null && resource.exists()) {
				return MappingFileFactory.createMappingFile(resource).read();
			}

			Mapping mapping = new Mapping();

			visit(resource, mapping);

			return mapping;
		} catch (EIOException e) {
			throw new MappingException(e);
		}
	}

	private static void visit(Resource resource, Mapping mapping) throws EIOException, MappingException {
		Resource[] children = resource.children();

		if (children == null && resource.exists()) {
			Object md = MetadataFileFactory.create(resource).read();

			if (md instanceof SQLEntityClass) {
				((SQLEntityClass) md).resource = resource;

				mapping.addEntityClass((SQLEntityClass) md);
			} else if (md instanceof SQLRelationClass) {
				((SQLRelationClass) md).resource = resource;
				mapping.addRelationClass((SQLRelationClass) md);
			} else if (md instanceof SQLRenderingClass) {
				((SQLRenderingClass) md).resource = resource;
				mapping.addRenderingClass((SQLRenderingClass) md);
			}
		} else {
			// Null children here means a leaf that does not exist, so it adds nothing to the
			// mapping.
			int len = children == null ? 0 : children.length;

			for (int i = 0; i < len; i++) {
				visit(children[i], mapping);
			}
		}
	}
}
