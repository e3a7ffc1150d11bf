package com.sylelix.metadata;

// 元数据仓库集合创建接口。
public interface RepositoryFactory{

    // 定义得到元数据仓库集合的方法。
    public Repository[] create();
}
