package com.sylelix.mast.upload;

/**
 * 文件名生成器。用于生成磁盘文件名和其他需要附加到文件名上的信息。
 * 
 */
public interface NameFactory {

	/**
	 * 为指定上传文件生成磁盘文件名。
	 * 
	 * @param index int 位于该次上传文件的顺序号，从0开始。
	 * @param originName String 原始文件名，用户的文件名。
	 * @return String 生成的文件名。
	 */
	String create(int index, String originName);
}
