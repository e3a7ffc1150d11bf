package com.sylelix.mast.upload;

import com.sylelix.mast.MastException;

/**
 * 文件上传异常: the request could not be parsed (message: the request URL) or a file could not be
 * written (message: its original name; the context holds the UploadedFile as "current").
 */
public class FileUploadException extends MastException {

	public FileUploadException(String message, Throwable cause) {
		super(message, cause);
	}
}
