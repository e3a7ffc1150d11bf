package com.sylelix.mast;

/**
 * MAST 核心接口
 */
public interface Responser
{

}
