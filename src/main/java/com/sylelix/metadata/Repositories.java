/*
 * Static entry point for metadata repositories keyed by target class name. Each API method takes
 * an Actor from REF and delegates to it. The Actor keeps a WeakHashMap cache. On a cache miss,
 * getRepository loads an XMLRepository from a class path resource and caches it; the add methods
 * fill the cache from a factory or one repository at a time.
 */
package com.sylelix.metadata;

import com.sylelix.io.ClassPathResource;
import com.sylelix.lang.Assert;
import com.sylelix.lang.LocalReference;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

// 元数据仓库管理类。
public class Repositories{
    //================================================================[API    BGN]
    // 定义得到指定类的元数据仓库的方法。
    public static Repository getRepository(String className)
    throws RepositoryNotFoundException{
        // Every API call goes through getActor(), so all of them act on whatever Actor REF.get()
        // yields.
        return getActor().getRepository(className);
    }

    // 定义添加元数据仓库集合到缓存中的方法。
    public static void addRepositories(RepositoryFactory factory, boolean overwrite){
        getActor().addRepositories(factory, overwrite);
    }

    // 定义添加指定元数据仓库到缓存中的方法。
    public static void addRepository(Repository repository)
    throws RepositoryExistsException{
        getActor().addRepository(repository);
    }

    // 定义移除指定类的元数据仓库。
    public static Repository removeRepository(String className){
        return getActor().removeRepository(className);
    }
    //================================================================[API    END]

    // 定义元数据仓库操作。
    private class Actor{
        /**
         * WeakHashMap keys are target class names; an entry can be dropped once its key string is
         * no longer strongly reachable, after which getRepository loads the repository again.
         */
        private Map _cache = new WeakHashMap();

        private Repository getRepository(String className)
        throws RepositoryNotFoundException{
            Assert.notNull(className, "className");
            Repository r = (Repository)_cache.get(className);
            if(r == null){
                try{
                    // For example com.foo.Bar maps to the class path resource
                    // com/foo/Bar.metadata.
                    String path = className.replace('.', '/') + ".metadata";
                    r = new XMLRepository(new ClassPathResource(path));
                    // If the key is already present, the RepositoryExistsException is caught with
                    // nothing done, and the freshly loaded r is still returned without being
                    // cached.
                    addRepository(r);
                }catch(RepositoryExistsException e){
                }catch(Throwable t){
                    // Any other load or parse failure is wrapped together with the class name.
                    throw new RepositoryNotFoundException(className, t);
                }
            }
            return r;
        }

        private void addRepositories(RepositoryFactory factory, boolean overwrite){
            Assert.notNull(factory, "factory");
            // The factory must return a non-null array with non-null entries, since each entry's
            // getTarget() is called.
            Repository[] rs = factory.create();
            int len = rs.length;
            for(int i=0; i<len; i++){
                // With overwrite false, repositories already cached for a target are kept; with
                // true they are replaced.
                if(overwrite || !_cache.containsKey(rs[i].getTarget())){
                    _cache.put(rs[i].getTarget(), rs[i]);
                }
            }
        }

        private void addRepository(Repository repository)
        throws RepositoryExistsException{
            Assert.notNull(repository, "repository");
            // A second repository for the same target is rejected, not replaced.
            if(_cache.containsKey(repository.getTarget())){
                throw new RepositoryExistsException(repository.getTarget());
            }else{
                _cache.put(repository.getTarget(), repository);
            }
        }

        private Repository removeRepository(String className){
            // A null class name returns null instead of failing an assertion.
            if(className == null){
                return null;
            }else{
                return (Repository)_cache.remove(className);
            }
        }

        // 在垃圾收集前释放缓存的元数据仓库。
        public void finalize() throws Throwable{
            // Each cached repository is cleared before the map itself is emptied.
            Iterator it = _cache.values().iterator();
            while(it.hasNext()){
                ((Repository)it.next()).clear();
            }
            _cache.clear();
            super.finalize();
        }
    }

    // 按需创建元数据仓库操作实例。
    private static final LocalReference REF = new LocalReference(){
        protected Object createInstance(){
            // Actor is an inner class, so it needs an enclosing Repositories instance to be
            // created.
            return (new Repositories()).new Actor();
        }
    };

    private static Actor getActor(){
        return (Actor)REF.get();
    }
}
