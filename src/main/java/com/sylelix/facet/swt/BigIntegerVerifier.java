/*
 * Applies the same rules as the BigDecimal verifier, but for whole numbers via BigInteger. isValid
 * returns null or an error message, and verifyText cancels any edit whose resulting text isValid
 * rejects.
 */
package com.sylelix.facet.swt;

import java.math.BigInteger;

import org.eclipse.swt.events.VerifyEvent;

public class BigIntegerVerifier implements Verifier 
{
	private boolean allowSigned = false;

	public String isValid(String newText) 
	{
	  try
	  {
	    if (allowSigned == false) 
	    {
		    // "5" passes, "-5" returns NOT_ALLOW_SIGNED, and "1.5", "" or "-" fail to parse and
		    // return the exception message.
		    if(new BigInteger(newText).compareTo(BigInteger.ZERO) >= 0)
		    {
		    	return null;
		    }
		    return NOT_ALLOW_SIGNED;
	    } 
	    else 
	    {
	    	// Signed mode accepts a bare "-" as the start of a negative number without parsing it.
	    	if(!"-".equals(newText))
	    	{
	    		new BigInteger(newText);
	    	}
				return null;
	    }
	  } 
	  catch (Throwable t) 
	  {
	    return t.getLocalizedMessage();
	  }
	}

	public void verifyText(VerifyEvent e) 
	{
		e.doit = isValid(VerifierUtil.getText(e)) == null;
	}

	public boolean isAllowSigned() 
	{
    return allowSigned;
  }
	
	public void setAllowSigned(boolean allowSigned) 
	{
    this.allowSigned = allowSigned;
  }
}
