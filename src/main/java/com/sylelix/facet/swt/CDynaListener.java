/*
 * Callback given the CDyna control and its new object each time setObject runs.
 */
package com.sylelix.facet.swt;

public interface CDynaListener {	

	public  void modifyValue(CDyna source,Object newValue);

}
