package com.sylelix.etl;

import java.io.Serializable;

public interface Extractor extends Serializable
{
	public String toDescription();
	
	public DataStruct inputStruct();
	
	/**
	 * 抽取数据，并交付进度状况
	 * @param disparties 抽取参数
	 * @param monitor 交付
	 * @return 数据集合
	 */
	public DataSet extract(String[] disparties,ProgressMonitor monitor);
}
