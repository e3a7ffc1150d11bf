/*
 * Converts values to FileResource. A null value gives the null-input default or a
 * NullInputException. Strings, File objects, URLs turned into files by FileUtil.toFile and other
 * objects' string forms all become FileResource instances.
 */
package com.sylelix.io;

import com.sylelix.lang.converters.AbstractConverter;
import com.sylelix.lang.converters.ConversionException;
import com.sylelix.lang.converters.NullInputException;

import java.io.File;
import java.net.URL;

public class FileResourceConverter extends AbstractConverter {

	public FileResourceConverter() {};
	
	public FileResourceConverter(Object defaultValueAsNullInput) {
		super(defaultValueAsNullInput);
	}
	
	public FileResourceConverter(Object defaultValueAsNullInput, Object defaultValueAsFailure) {
		super(defaultValueAsNullInput, defaultValueAsFailure);
	}

	public Object convert(Class type, Object value) {
		if(value == null) {
			if(_useDefaultAsNullInput) {
				return _defaultValueAsNullInput;
			}
			throw new NullInputException("No value specified", null);
		}
		
		try {
			if(value instanceof String) {
				return new FileResource((String)value);
			}
			if(value instanceof File) {
				return new FileResource((File)value);
			}
			if(value instanceof URL) {
				return new FileResource(FileUtil.toFile((URL)value));
			}
			// Any other object is taken by its toString as a path.
			return new FileResource(value.toString());
		}
		catch(Throwable t) {
			// Any failure, including one from FileUtil.toFile, gives the failure default when that
			// is enabled, otherwise a ConversionException naming the value.
			if(_useDefaultAsFailure) {
				return _defaultValueAsFailure;
			}
			throw new ConversionException(new StringBuffer("Can not convert to ").append(
					FileResource.class.getName())
				.append(":").append(value).toString(), t);
		}
	}
}
