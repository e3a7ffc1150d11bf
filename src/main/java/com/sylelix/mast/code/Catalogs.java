package com.sylelix.mast.code;

import java.io.Serializable;

/**
 * 代码的命名空间管理
 *
 * <p>系统通过命名空间对代码进行管理
 */
public interface Catalogs extends Serializable, Cloneable
{
	/**
	 * 获得全部的代码命名空间的对象
	 *
	 * @return Catalog对象数组
	 */
	public Catalog[] getCatalogs();

	/**
	 * 通过唯一名称表示的命名空间对象
	 *
	 * @param catalogId 命名空间的唯一名称标识
	 * @return Catalog   命名空间对象
	 */
	public Catalog getCatalogById( String catalogId );

	/**
	 * 通过显示名称表示的命名空间对象
	 *
	 * @param catalogName 命名空间的显示名称
	 * @return Catalog   命名空间对象
	 */
	public Catalog getCatalogByName( String catalogName );

	/**
	 * 新建命名空间
	 *
	 * @param catalog 要新建的命名空间
	 * @throws StorageException 存储错误异常
	 */
	public void addCatalog( Catalog catalog ) throws StorageException;

	/**
	 * 删除指定的命名空间
	 *
	 * @param catalog    要删除的命名空间
	 * @param removeData 是否同时删除数据
	 * @throws StorageException 存储错误异常
	 */
	public boolean removeCatalog( Catalog catalog, boolean removeData ) throws StorageException;


	/**
	 * 获得分类的持久化工厂
	 *
	 * @param catalogId 分类的唯一标志符
	 * @return 分类的StorageFactory对象
	 */
	public StorageFactory getStorageFactory( String catalogId );

	/**
	 * 把分类数据写入持久化设备
	 */
	public void store() throws StoreCatalogsException;
}
