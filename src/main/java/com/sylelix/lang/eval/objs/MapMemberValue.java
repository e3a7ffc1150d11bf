package com.sylelix.lang.eval.objs;

import com.sylelix.lang.eval.EvaluationException;

import java.util.Iterator;
import java.util.Map;

/**
 * Map类型值的成员。
 */
public class MapMemberValue implements MemberValue {
  /** 集合对象 */
  private Map _map;
  
  /** 成员对应的元素的下标 */
  private int _index;
  
  /**
   * 构造方法。
   * @param map 集合对象。
   * @param index 成员对应的元素的下标。
   */
  public MapMemberValue(Map map, int index) {
    _map = map;
    _index = index;
  }
  
  /**
   * 获取当前成员的值对象。
   * @return 当前成员的值对象。
   */
  public Object read() throws EvaluationException {
    // The entry is found by iteration position, so a member stays tied to one key only while the
    // map's iteration order is unchanged.
    Iterator it = _map.entrySet().iterator();
    Object value = null;
    for (int i = 0; i <= _index; i++)
      value = it.next();
    // This returns a wrapper, not the value. Change the value through Entry.setValue, because
    // write() always fails.
    return new Entry((Map.Entry)value);
  }
  
  /**
   * 修改当前成员的值对象。
   * @param value 当前成员的新值。
   * @exception EvaluationException 不允许修改。
   */
  public void write(Object value) throws EvaluationException {
    throw new EvaluationException("Unsupported method");
  }

  /**
   * 代表Map中的一条记录，提供修改Map记录值方法。
   */
  public class Entry {
    private Map.Entry _entry;
    private Entry(Map.Entry entry) {
      _entry = entry;
    }
    
    /**
     * 获取对应的KEY值。
     * @return KEY值。
     */
    public Object getKey() {
      return _entry.getKey();
    }
    
    /**
     * 获取对应的值。
     * @return 当前成员的值对象。
     */
    public Object getValue() {
      return _entry.getValue();
    }
    
    /**
     * 修改当前成员的值对象。
     * @param value 当前成员的新值。
     */
    public void setValue(Object value) {
      // Writes through to the map. A map that does not support this may throw
      // UnsupportedOperationException.
      _entry.setValue(value);
    }
  }
}
