package com.sylelix.pool;

import java.io.Serializable;

/**
 * Poolable工厂接口。
 * 
 */
public interface PoolableFactory extends Serializable{

	/**
	 * 创建Poolable对象。
	 * @return 创建出的Poolable对象。
	 * @throws ConstructionException 创建异常。
	 */
	public Poolable createPoolable() throws ConstructionException;
}
