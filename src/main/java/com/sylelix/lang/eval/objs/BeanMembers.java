/*
 * Lists a bean's properties as Members named "name.property", each reading and writing through
 * BeanMemberValue. Property descriptions come from the object itself when it is SelfDescribed, and
 * otherwise from BeanClassUtil by class name. The list is built once on the first getMembers call
 * and then cached.
 */
package com.sylelix.lang.eval.objs;

import com.sylelix.lang.LogFactory;
import com.sylelix.lang.reflect.BeanClass;
import com.sylelix.lang.reflect.BeanClassUtil;
import com.sylelix.lang.reflect.Property;
import com.sylelix.lang.reflect.SelfDescribed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;

/**
 * 解析JavaBean类型对象的属性。
 */
public class BeanMembers implements Members {
  private static final Log LOG = LogFactory
      .getLog(BeanMembers.class.getName());
  
  /**
   * 构造方法。
   * @param name JavaBean的名字。
   * @param bean JavaBean对象。
   */
  public BeanMembers(String name, Object bean) {
    _name = name;
    _bean = bean;
  }
  
  /**
   * 获取JavaBean的属性列表。
   * @return JavaBean的属性列表列表。
   */
  public Member[] getMembers() {
    if (_members == null)
      parse();
    return _members;
  }
  
  /**
   * 解析JavaBean的属性值列表，并放入缓存中。
   */
  protected void parse() {
    List list = new ArrayList();
    String prefix = "";
    if (_name != null && _name.length() > 0)
      prefix = new StringBuffer(String.valueOf(_name)).append(".").toString();
    try {
      BeanClass bc = null;
      // A SelfDescribed object supplies its own property set instead of the class-based lookup.
      if (_bean instanceof SelfDescribed)
        bc = ((SelfDescribed)_bean).introspect();
      else
        bc = BeanClassUtil.getBeanClass(_bean.getClass().getName());
      Iterator it = bc.all();
      while (it.hasNext()) {
        Property p = (Property)it.next();
        list.add(new MemberImpl(new StringBuffer(String.valueOf(prefix))
                                    .append(p.getName()).toString(),
                                new BeanMemberValue(_bean, p)));
      }
      _members = (Member[])list.toArray(new Member[0]);
    }
    catch (Throwable t) {
      // Any Throwable, such as a null bean or an introspection failure, is logged and leaves an
      // empty array. Because that array is non-null, parse is not tried again.
      LOG.error("Get "+ _name +"'s property values.", t);
      _members = new Member[0];
    }
    finally {
      // The array has already been copied out by toArray, so clearing the list here affects
      // neither path.
      list.clear();
    }
  }
  
  /** JavaBean的名字 */
  private String _name;
  
  /** JavaBean的对象 */
  private Object _bean;
  
  /** 当前JavaBean的子成员 */
  private Member[] _members;
}
