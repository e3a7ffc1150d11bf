/*
 * Chooses a MetadataFile reader by the suffix of the resource name, matched case-insensitively.
 * Table, view and composite files share the entity reader, while relation and rendering files each
 * have their own.
 */
package com.sylelix.xdo.sql;

import com.sylelix.io.Resource;
import com.sylelix.lang.Assert;
import com.sylelix.lang.StringUtil;

public class MetadataFileFactory {
	public static MetadataFile create(Resource resource) throws MappingException {
		Assert.notNull(resource, "resource");

		String name = resource.name();

		if (StringUtil.endsWithIgnoreCase(name, ".table_")) {
			return new EntityMetadataFile(resource);
		} else if (StringUtil.endsWithIgnoreCase(name, ".view_")) {
			return new EntityMetadataFile(resource);
		} else if (StringUtil.endsWithIgnoreCase(name, ".composite_")) {
			return new EntityMetadataFile(resource);
		} else if (StringUtil.endsWithIgnoreCase(name, ".relation_")) {
			return new RelationMetadataFile(resource);
		} else if (StringUtil.endsWithIgnoreCase(name, ".rendering_")) {
			return new RenderingMetadataFile(resource);
		} else {
			// Any other suffix, for example ".xml", is rejected with the resource's description in
			// the message.
			throw new MappingException(new StringBuffer("Unsupported:").append(resource.toDescription()).toString());
		}
	}
}
