package com.sylelix.cache;

import com.sylelix.beans.PropertyComparator;

import java.io.Serializable;

/**
 * 可分页对象接口
 * 
 *
 */
public interface Pageable extends Serializable{
	
	void sort(String name);
	
	PropertyComparator getCurrentPropertyComparator();
	
	int search(final String[] names, final Object obj);
	
	/**
	 * 是否启用分页
	 * 
	 */
	boolean isPaging();

	/**
	 * 启用/禁用分页
	 * 
	 * @param paging
	 *            true表示启用分页功能, false表示禁用分页功能
	 */
	void setPaging(boolean paging);

	/**
	 * 每页显示的记录条数
	 * 
	 */
	int getRecordsPerPage();

	/**
	 * 修改每页显示的记录条数，会尝试更新页索引，使修改前后页的第一条记录索引的位置尽量保持不变
	 * 
	 * @param records
	 *            待设置的每页显示的记录条数
	 */
	void setRecordsPerPage(int records);

	/**
	 * 获取当前页索引(索引从0开始)
	 * 
	 */
	int getPageIndex();

	/**
	 * 设置当前页索引(索引从0开始)
	 * 
	 * @param index
	 *            待设置的当前页索引
	 */
	void setPageIndex(int index);

	/**
	 * 获取所有记录元素
	 * 
	 */
	Object[] getAll();

	/**
	 * 设置所有记录元素,设置完成后会尝试更新当前页索引，使其不超过最大页索引
	 * 
	 * @param newData
	 *            待设置的所有记录元素列表
	 */
	void setAll(Object[] newData);

	/**
	 * 获取当前页选中的记录索引,如果未选中则返回-1
	 * 
	 */
	int getRecordIndex();

	/**
	 * 设置当前页选中的记录索引
	 * 
	 * @param index
	 *            索引值
	 */
	void setRecordIndex(int index);

	/**
	 * 获取记录缓存集合的大小
	 * 
	 */
	int size();

	/**
	 * 计算总页数
	 * 
	 */
	int computPageCount();

	/**
	 * 计算指定页中第一条记录在记录缓存中的位置索引
	 * 
	 */
	int computPageBaseRecordIndex(int pageIndex);

	/**
	 * 计算指定的记录所在页的页索引
	 * 
	 */
	int computPageIndex(final int recordIndex);

	/**
	 * 跳至第一页
	 * 
	 */
	void fristPage();

	/**
	 * 跳至上一页
	 * 
	 */
	void prevPage();

	/**
	 * 跳至下一页
	 * 
	 */
	void nextPage();

	/**
	 * 跳至最后一页
	 * 
	 */
	void lastPage();
	
	/**
	 * 获取当前页的所有记录
	 * 
	 */
	Object[] currentPageRecords();

	/**
	 * 获取当前页中选中的记录，如果未选中则返回null
	 * 
	 */
	Object currentRecord();

	/**
	 * 获取指定位置的记录
	 * 
	 * @param index
	 *            记录的位置索引
	 */
	Object recordAt(int index);
	
	/**
	 * 获取指定位置的记录列表
	 * 
	 * @param indexes
	 *            记录的位置索引列表
	 */
	Object[] recordsAt(int[] indexes);

	/**
	 * 获取当前页的选中状态(索引对应当前页中记录的位置索引)
	 * 
	 */
	boolean[] isCheckedOfCurrentPageRecords();

	/**
	 * 设置记录的选中状态
	 * 
	 */
	void setChecked(int index,boolean checked);
	
	/**
	 * 设置当前页中所有记录的选中状态
	 * 
	 * @param checked
	 *            选中状态
	 */
	void setCheckedOfCurrentPage(boolean checked);
	
	/**
	 * 设置所有记录的选中状态
	 * 
	 * @param checked
	 *            选中状态
	 */
	void setCheckedOfAll(boolean checked);
	
	/**
	 * 当前页的记录是否都已经被选中
	 * 
	 */
	boolean isCheckedOfCurrentPage();
	
	/**
	 * 获取所有选中的记录集合
	 * 
	 */
	Object[] getChecked();
	
	/**
	 * 过滤记录
	 * 
	 */
	void filter(String propName, String propValue) throws Throwable;
}
