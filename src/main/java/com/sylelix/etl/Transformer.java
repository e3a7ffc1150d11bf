package com.sylelix.etl;

import java.io.Serializable;

public interface Transformer extends Serializable
{
	/**
	 * 转换数据，并交付进度状况
	 * @param extractor 输入端
	 * @param loader 输出端
	 * @param monitor 交付
	 */
	public void transform(Extractor extractor,Loader loader,ProgressMonitor monitor);
}
