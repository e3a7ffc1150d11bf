package com.sylelix.etl;

import java.io.Serializable;

public interface Loader extends Serializable
{
	public String toDescription();
	
	public DataStruct outputStruct();
	
	/**
	 * 装载数据，并交付进度状况
	 * @param dataSet 数据
	 * @param disparties 装载参数
	 * @param monitor 交付
	 */
	public void load(DataSet dataSet,String[] disparties,ProgressMonitor monitor);
}
