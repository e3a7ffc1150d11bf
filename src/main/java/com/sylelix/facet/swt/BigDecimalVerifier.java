/*
 * Checks whether text typed into a field parses as a BigDecimal and rejects negative numbers
 * unless allowSigned is set. isValid returns null for valid text and an error message otherwise.
 * verifyText runs isValid on the text the edit would produce and cancels the edit when a message
 * comes back.
 */
package com.sylelix.facet.swt;

import java.math.BigDecimal;

import org.eclipse.swt.events.VerifyEvent;

public class BigDecimalVerifier implements Verifier 
{
	private static final BigDecimal ZERO = new BigDecimal(0);
	
	private boolean allowSigned = false;

	public String isValid(String newText) 
	{
	  try
	  {
	    if (allowSigned == false) 
	    {
		    // Unsigned mode: "0" passes, "-1" parses but yields NOT_ALLOW_SIGNED, and "" or "-"
		    // fail to parse and return the exception's message.
		    if(new BigDecimal(newText).compareTo(ZERO) >= 0)
		    {
		    	return null;
		    }
		    return NOT_ALLOW_SIGNED;
	    } 
	    else 
	    {
	    	// A lone "-" is let through in signed mode so the user can begin typing a negative
	    	// number; "-2.5" passes and "abc" returns the parse error.
	    	if(!"-".equals(newText))
	    	{
	    		new BigDecimal(newText);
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
