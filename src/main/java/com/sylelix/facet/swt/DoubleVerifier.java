/*
 * Checks text as a double for SWT verify events: isValid returns null for acceptable text or an
 * error message, and verifyText cancels the edit whenever isValid rejects the text from
 * VerifierUtil.getText; allowSigned decides whether negatives pass.
 */
package com.sylelix.facet.swt;

import org.eclipse.swt.events.VerifyEvent;

/**
 * 双精度数验证器
 */
public class DoubleVerifier implements Verifier
{
	private boolean allowSigned = false;

	public String isValid(String newText)
	{
		try
		{
			if (allowSigned)
			{
				// A lone "-" is accepted so a negative number can be typed one character at a
				// time; in unsigned mode "-" fails to parse instead.
				if (!"-".equals(newText))
				{
					new Double(newText);
				}
			}
			else if (new Double(newText).doubleValue() < 0)
			{
				// Example: unsigned "-5" parses to -5.0 and is refused here.
				return NOT_ALLOW_SIGNED;
			}
			return null;
		}
		catch (Throwable e)
		{
			return e.getLocalizedMessage();
		}
	}

	public void verifyText(VerifyEvent e)
	{
		e.doit = isValid(VerifierUtil.getText(e)) == null;
	}

	/**
	 * 验证输入是否允许为有符号数
	 * 
	 * @return 是否允许为有符号数
	 */
	public boolean isAllowSigned()
	{
		return allowSigned;
	}

	/**
	 * 设置验证输入是否允许为有符号数
	 * 
	 * @param allowSigned 是否允许为有符号数
	 */
	public void setAllowSigned(boolean allowSigned)
	{
		this.allowSigned = allowSigned;
	}
}
