/*
 * Converts values to ClassPathResource for the converter framework it extends. A null value gives
 * the null-input default or a NullInputException. Any other value becomes a new ClassPathResource.
 * A failure gives the failure default or a ConversionException that wraps the cause.
 */
package com.sylelix.io;

import com.sylelix.lang.converters.AbstractConverter;
import com.sylelix.lang.converters.ConversionException;
import com.sylelix.lang.converters.NullInputException;

public class ClassPathResourceConverter extends AbstractConverter {

	public ClassPathResourceConverter() {}
	
	public ClassPathResourceConverter(Object defaultValueAsNullInput, Object defaultValueAsFailure) {
		super(defaultValueAsNullInput, defaultValueAsFailure);
	}
	
	public ClassPathResourceConverter(Object defaultValueAsNullInput) {
		super(defaultValueAsNullInput);
	}

	public Object convert(Class type, Object value) {
		if(value == null) {
			if(_useDefaultAsNullInput) {
				return this._defaultValueAsNullInput;
			}
			throw new NullInputException("No value specified", null);
		}
		
		try {
			if(value instanceof String) {
				return new ClassPathResource((String)value);
			}
			if(value instanceof ClassPathResource) {
				// An existing resource is not returned as is; a fresh one is built from its string
				// form.
				return new ClassPathResource(((ClassPathResource)value).toString());
			}
			return new ClassPathResource(value.toString());
		}
		catch(Throwable t) {
			if(_useDefaultAsFailure) {
				return this._defaultValueAsFailure;
			}
			throw new ConversionException(new StringBuffer("Can not convert to ").append(
					ClassPathResource.class.getName())
				.append(":").append(value).toString(), t);
		}
	}
}
