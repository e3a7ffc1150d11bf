package com.sylelix.mast.security;

import com.sylelix.mast.MastException;

/**
 * Supplies the AddrControl; how it is produced is left to implementations.
 */
public interface AddrControlLocator {

	public AddrControl getAddrControl()throws MastException;
	
}
