/*
 * Names an uploaded file as the next Sequencer.numberSequence() value followed by the original
 * name's extension, ignoring the index.
 */
package com.sylelix.mast.upload;

import com.sylelix.io.FileUtil;
import com.sylelix.utils.Sequencer;

/**
 * 默认文件名生成器实现。<p>
 * 如果有扩展名则附上。
 * 
 * @see com.sylelix.mast.upload.NameFactory
 */
public class DefaultNameFactory implements NameFactory{

	public String create(int index, String originName) {
		return new StringBuffer()
			.append(Sequencer.numberSequence())
			.append(FileUtil.getExtension(originName))
			.toString();
	}

}
