package com.sylelix.etl;

import com.sylelix.lang.ArrayUtil;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 数据集合
 */
public class DataSet implements Serializable
{
	private HashMap[] records;
	
	/**
	 * @return Returns the records.
	 */
	public HashMap[] getRecords()
	{
		return records;
	}
	/**
	 * @param records The records to set.
	 */
	public void setRecords(HashMap[] records)
	{
		this.records = records;
	}
	
	/**
	 * 增加一条记录
	 * @param r 记录
	 */
	public void add(HashMap r)
	{
		this.records = (HashMap[])ArrayUtil.addElement(
				this.records,r, HashMap.class); 
	}
	
	/**
	 * 数据集合的记录数
	 * @return 记录条数，空时返回0
	 */
	public int count()
	{
		return this.records == null? 0:this.records.length;
	}
	
	public void finalize()
		throws Throwable
	{
		records = null;
		super.finalize();
	}
}
