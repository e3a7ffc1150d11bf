package com.sylelix.mast.upload;

import java.io.Serializable;

/**
 * 已上传的文件: the user's file name, the name it was stored under and its absolute path.
 */
public class UploadedFile implements Serializable {

	private String originName;

	private String realName;

	private String realPath;

	public UploadedFile(String originName, String realName, String realPath) {
		this.originName = originName;
		this.realName = realName;
		this.realPath = realPath;
	}

	public String getOriginName() {
		return originName;
	}

	public String getRealName() {
		return realName;
	}

	public String getRealPath() {
		return realPath;
	}

	public String toString() {
		return originName + " -> " + realPath;
	}
}
