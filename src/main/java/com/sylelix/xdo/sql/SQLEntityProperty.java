package com.sylelix.xdo.sql;

import com.sylelix.lang.Cleaner;
import com.sylelix.xdo.EntityProperty;

import java.util.Properties;

/**
 * One property of an entity class and the field it is mapped to. The appendix holds what the
 * comment patterns find in the description (under the APPENDIX_ keys) and the "virtual" flag of a
 * computed field, which is not written to the database.
 */
public class SQLEntityProperty implements EntityProperty {

	/** Set by RadioPattern: the field holds one of two choices. */
	public static String APPENDIX_RADIO = "${radio}";
	/** Set by CodePattern to "code:name" of the code table the field refers to. */
	public static String APPENDIX_CODE = "${code}";
	/** Set by NotePattern: the field is a note. */
	public static String APPENDIX_NOTE = "${note}";
	/** Set by ResvPattern: the field is reserved and not yet in use. */
	public static String APPENDIX_RESV = "${resv}";
	/** Set by TimePattern to the date format of the field's text. */
	public static String APPENDIX_TIME = "${time}";

	private String title;
	private String description;
	private String propertyName;
	private Class propertyType;
	private String fieldName;
	private String fieldType;
	private String fieldDeclarer;
	private String fieldDeclarerAlias;
	private boolean primary;
	private boolean nullable = true;
	private int displaySize;
	private int precision;
	private int scale;
	private Properties appendix;

	public SQLEntityProperty() {
	}

	/**
	 * A property is writeable unless its appendix marks it "virtual" (in any case).
	 */
	public boolean writeable() {
		return !"true".equalsIgnoreCase(getAppendix().getProperty("virtual", ""));
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public Class getPropertyType() {
		return propertyType;
	}

	public void setPropertyType(Class propertyType) {
		this.propertyType = propertyType;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public String getFieldDeclarer() {
		return fieldDeclarer;
	}

	public void setFieldDeclarer(String fieldDeclarer) {
		this.fieldDeclarer = fieldDeclarer;
	}

	public String getFieldDeclarerAlias() {
		return fieldDeclarerAlias;
	}

	public void setFieldDeclarerAlias(String fieldDeclarerAlias) {
		this.fieldDeclarerAlias = fieldDeclarerAlias;
	}

	public boolean isPrimary() {
		return primary;
	}

	public void setPrimary(boolean primary) {
		this.primary = primary;
	}

	public boolean isNullable() {
		return nullable;
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	public int getDisplaySize() {
		return displaySize;
	}

	public void setDisplaySize(int displaySize) {
		this.displaySize = displaySize;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	/**
	 * Created on first read, so this getter never returns null.
	 */
	public Properties getAppendix() {
		if (appendix == null)
			appendix = new Properties();
		return appendix;
	}

	public void setAppendix(Properties appendix) {
		this.appendix = appendix;
	}

	/**
	 * Only the appendix is cleaned; the other fields stay set.
	 */
	public void destroy() {
		Cleaner.clean(appendix);
	}
}
