/*
 * Orders two non-null beans property by property. Each property comparator names a property; its
 * values are read from both beans through their introspected bean classes, then compared, and the
 * first nonzero result decides. With no property comparators, only same-class Comparable objects
 * get natural ordering, and anything else counts as equal.
 */
package com.sylelix.beans;

import com.sylelix.lang.LogFactory;
import com.sylelix.lang.reflect.BeanClass;
import com.sylelix.lang.reflect.BeanClassUtil;
import com.sylelix.lang.reflect.SelfDescribed;

import org.apache.commons.logging.Log;

/**
 * <p>这是一个简单的Bean比较器，它简单的使用内置的比较器比较相同类型的Bean。
 */
public class SimpleBeanComparator extends AbstractBeanComparator{

  private static Log LOG = LogFactory.getLog(SimpleBeanComparator.class.getName());

  /** SimpleBeanComparator */
  public SimpleBeanComparator( ) {
    super();
  }

  /**
   * @see Comparator#compare(Object, Object)
   */
  public int compare(Object o1, Object o2) {
    if( o1==o2 ) {
      return 0;
    } else if( o1==null && o2!=null ){
      return -1;
    } else if( o1!=null && o2==null ){
      return 1;
    } else if( o1==null && o2==null ){
      return 0;
    } else {
      PropertyComparator[] pcs = getPropertyComparators();
      if( pcs.length == 0 ) {
        // 如果两个都实现了Comparable接口
        if( o1 instanceof Comparable && o1.getClass().equals(o2.getClass()) ) {
          return ((Comparable)o1).compareTo(o2);
        } else {
          return 0;
        }
      }

      BeanClass bc1 = null;
      BeanClass bc2 = null;

      try {
        bc1 = o1 instanceof SelfDescribed
            ? ((SelfDescribed)o1).introspect()
            : BeanClassUtil.getBeanClass(o1.getClass().getName());
        bc2 = o2 instanceof SelfDescribed
            ? ((SelfDescribed)o2).introspect()
            : BeanClassUtil.getBeanClass(o2.getClass().getName());
      } catch (Throwable t) {
        LOG.warn("Parse class", t);
        // If either bean cannot be introspected, the pair is treated as equal rather than
        // throwing.
        return 0;
      }

      for( int i=0; i<pcs.length; i++ ) {
        int result = 0;
        Object v1 = null;
        Object v2 = null;

        try {
          v1 = bc1.get(pcs[i].getName()).read(o1);
          v2 = bc2.get(pcs[i].getName()).read(o2);
        } catch( Throwable t ) {
          LOG.warn( pcs[i].getName(), t );
          // A property that cannot be read is skipped, so later ones still decide: if the first
          // fails and the second differs, the second's result is returned.
          continue;
        }

        result = pcs[i].compare(v1, v2);

        if ( result != 0 ) {
          return result;
        }
      }

      return 0;
    }
  }

}
