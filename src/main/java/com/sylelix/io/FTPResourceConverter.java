/*
 * Converts values to FTPResource. A null value gives the null-input default or a
 * NullInputException. Strings, URLs, other resources' URLs and any other object's string form go
 * to the FTPResource constructors.
 */
package com.sylelix.io;

import com.sylelix.lang.converters.AbstractConverter;
import com.sylelix.lang.converters.ConversionException;
import com.sylelix.lang.converters.NullInputException;

import java.net.URL;

public class FTPResourceConverter extends AbstractConverter {
	
	public FTPResourceConverter() {}
	
	public FTPResourceConverter(Object defaultValueAsNullInput, Object defaultValueAsFailure) {
		super(defaultValueAsNullInput, defaultValueAsFailure);
	}

	public FTPResourceConverter(Object defaultValueAsNullInput) {
		super(defaultValueAsNullInput);
	}

	public Object convert(Class type, Object value) {
		if(value == null) {
			if(_useDefaultAsNullInput) {
				return _defaultValueAsNullInput;
			}
			throw new NullInputException("No value specified", null);
		}
		
		// A non-ftp URL fails the constructor's check and lands in the catch, giving the failure
		// default or a ConversionException with the value in its message; an exception from url()
		// on another resource ends the same way.
		try {
			if(value instanceof String) {
				return new FTPResource((String)value);
			}
			if(value instanceof URL) {
				return new FTPResource((URL)value);
			}
			if(value instanceof Resource) {
				return new FTPResource(((Resource)value).url());
			}
			return new FTPResource(value.toString());
		}
		catch(Throwable t) {
			if(_useDefaultAsFailure) {
				return _defaultValueAsFailure;
			}
			throw new ConversionException(new StringBuffer("Can not convert to ").append(
					FTPResource.class.getName())
				.append(":").append(value).toString(), t);
		}
	}
}
