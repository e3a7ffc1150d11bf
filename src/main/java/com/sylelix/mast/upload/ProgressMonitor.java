/*
 * Receives Commons FileUpload progress callbacks and keeps the latest percentage and a status
 * line, which callers poll through getExponent and getStatus.
 */
package com.sylelix.mast.upload;

import java.text.DecimalFormat;

import org.apache.commons.fileupload.ProgressListener;

/**
 * 文件上传监听处理器
 * 
 */
public class ProgressMonitor implements ProgressListener{
	
	private static DecimalFormat formatter = new DecimalFormat("###,###,###,###,###,###,###,###");

	private String status;
	private int exponent;
	
	public void update(long pBytesRead, long pContentLength, int pItems) {
        String aBytesRead;

        String aContentLength;
        // DecimalFormat is not thread-safe and formatter is shared by all instances, so formatting
        // is synchronized on it.
        synchronized (formatter) {
            aBytesRead = formatter.format(pBytesRead / 1024) + "K";
            aContentLength = formatter.format(pContentLength / 1024) + "K";
        }

        // FileUpload reports -1 when the content length is unknown.
        if (pContentLength == -1) {
            aContentLength = "未知";
            exponent = 100;
        } else if(pContentLength == 0){
        	exponent = 100;
        }else {
            // Example: 512000 bytes read of 1024000 gives (int)(0.5 * 100) = 50.
            exponent= (int) (pBytesRead / (double) pContentLength * 100);
        }
        
        // An exponent of exactly 100 switches to the writing-to-disk message; an unknown or zero
        // length also reports 100.
        if(exponent != 100){
        	status = new StringBuffer("正在上传,已完成 ")
        		.append(aBytesRead).append("/").append(aContentLength).toString();
        }else{
        	status = new StringBuffer("已完成 ")
    		.append(aBytesRead).append("/").append(aContentLength).append(" ,正在写入磁盘...").toString();	
        }

    }
	
	public int getExponent() {
		return exponent;
	}

	public String getStatus() {
		return status;
	}

}
