/*
 * Accepts text only if Byte.decode parses it: values -128 to 127 in decimal, hex (0x or #) or
 * octal (leading 0), so "0x7F" passes and "200" fails. isValid returns null or the parse message,
 * and verifyText cancels a failing edit. setAllowSigned does nothing and isAllowSigned always
 * reports false.
 */
package com.sylelix.facet.swt;

import org.eclipse.swt.events.VerifyEvent;

public class ByteVerifier implements Verifier 
{

	public void verifyText(VerifyEvent e) 
	{
		try
		{
			Byte.decode(VerifierUtil.getText(e));
			e.doit = true;
		}
		catch(Throwable t)
		{
			e.doit = false;
		}
	}

	public String isValid(String newText) 
	{
	  try
	  {
			Byte.decode(newText);
			return null;
	  } 
	  catch (Throwable t) 
	  {
	    return t.getLocalizedMessage();
	  }
	}

	public boolean isAllowSigned() 
	{
    return false;
  }
	
	public void setAllowSigned(boolean allowSigned) 
	{
  }
}
