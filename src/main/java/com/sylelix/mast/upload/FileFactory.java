package com.sylelix.mast.upload;

import java.io.File;

/**
 * 文件生成器。用于为上传的文件在磁盘上生成一个有效的文件。
 * 
 */
public interface FileFactory {

	/**
	 * 为指定上传文件生成磁盘文件。
	 * 实现类应该保证返回的文件是有效的。
	 * 
	 * @param index int 位于该次上传文件的顺序号，从0开始。
	 * @param originName String 原始文件名，用户的文件名。
	 * @return File 生成的有效文件
	 */
	File create(int index, String originName);
}
