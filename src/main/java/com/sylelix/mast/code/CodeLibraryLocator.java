package com.sylelix.mast.code;

/**
 * The code library locator locate the only <code>CodeLibrary</code> instance.
 * 
 * <pre>
 * Sample usage:
 * 		// get the only one code library instance.
 * 		CodeLibrary library = locator.getCodeLibrary();
 * </pre>
 *
 * @see CodeLibrary
 */
public interface CodeLibraryLocator {
	/**
	 * Obtain the only one code library instance.
	 * @return code library instance
	 * @throws CodeException
	 * 
	 */
	public CodeLibrary getCodeLibrary() throws CodeException;
}
