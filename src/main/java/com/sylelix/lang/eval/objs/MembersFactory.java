/*
 * Chooses how an object is split into members: null has none and arrays are handled by element.
 * Types ConvertUtil knows are leaves; after those come List, Map and other Collections, and any
 * remaining object is treated as a bean.
 */
package com.sylelix.lang.eval.objs;

import com.sylelix.lang.converters.ConvertUtil;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 数据对象解析器的工厂。
 */
public class MembersFactory {

  /**
   * 静态方法，用于获取数据对象的解析器。
   * @param name 代表当前取值对象的名字。
   * @param obj 数据对象
   * @return 成员列表。
   */
  public static Members getValues(String name, Object obj) {
    if (obj == null)
      return new NullReferenceMembers();
    if (obj.getClass().isArray())
      return new ArrayMembers(name, obj);
    else {
      // Order matters: a List is also a Collection, so List and Map are tested before the general
      // Collection case.
      if (ConvertUtil.lookup(obj.getClass()) != null)
        return new BasicMembers();
      else if (obj instanceof List)
        return new ListMembers(name, (List)obj);
      else if (obj instanceof Map)
        return new MapMembers(name, (Map)obj);
      else if (obj instanceof Collection)
        return new CollectionMembers(name, (Collection)obj);
      else
        return new BeanMembers(name, obj);
    }
  }
}
