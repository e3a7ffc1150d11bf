package com.sylelix.facet.swt;

import org.eclipse.swt.events.VerifyEvent;

/**
 * 短整型输入的校验。<br>
 * 
 */
public class ShortVerifier implements Verifier {
    /**
     * 是否允许带符号。
     */
    private boolean allowSigned = false;

    /**
     * 校验是否正确。
     * 
     * @param newText 当前输入的文字
     * @return 如果在通过校验的情况下返回<code>null</code>，否则返回其中一个错误报告信息
     */
    public String isValid(String newText) {
	try {
	    if (allowSigned) {
		if (!"-".equals(newText))
		    new Short(newText);
		
		return null;
	    }

	    if (new Short(newText).shortValue() >= 0) {
		return null;
	    } else {
		return NOT_ALLOW_SIGNED;
	    }
	} catch (Throwable t) {
	    return t.getLocalizedMessage();
	}
    }

    /**
     * 校验，是否允许字符的改变。
     * 
     * @param e 事件
     */
    public void verifyText(VerifyEvent e) {
	e.doit = (isValid(VerifierUtil.getText(e)) == null);
    }

    /**
     * 返回<code>true</code> 允许带符号（正负），否则不允许带符号。<br>
     * 
     * @return <code>true</code> 允许带符号（正负），否则不允许带符号
     */
    public boolean isAllowSigned() {
	return allowSigned;
    }

    /**
     * 配置为 <code>true</code> 允许带符号（正负），否则不允许带符号。<br>
     * 
     * @param allowSigned <code>true</code> 允许带符号（正负），否则不允许带符号
     */
    public void setAllowSigned(boolean allowSigned) {
	this.allowSigned = allowSigned;
    }
}
