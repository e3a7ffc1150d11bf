package com.sylelix.mail.javamail;

import com.sylelix.mail.MailException;

/**
 * javax.mail.Store的连接池位置.
 *<p><code>
 * StorePoolLocator storeLocator = ...
 * StorePool pool = storeLocator.getStorePool();
 * PoolableStore poolableStore = null;
 * try {
 *     poolableStore = pool.getPoolableStore();
 *     
 *     //execute some command
 * 
 * } finally {
 *     if (poolableStore != null) {
 *         PoolUtil.release(poolableStore);
 *     }
 * }
 * </code></p>
 * <p>这个接口的实现类有如下功能：<br>
 * <ul> 
 *   <li>可以从公共资源些得到StorePool.
 * </ul></p>
 */
public interface StorePoolLocator {
    /**
     * 得到Store连接池
     * @return 得到Store连接池
     */
    public StorePool getStorePool() throws MailException;
}
