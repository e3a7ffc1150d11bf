package com.sylelix.mast.security;

/**
 * <p>An visitor does visiting on Resource object.</p>
 */
public interface ResVisitor{

	/**
	 * <p>Visits a resource object.</p>
	 * @return You should return true if you want to continue the loop.
	 */
	boolean visit(Res res);

}//end of interface ResVisitor
