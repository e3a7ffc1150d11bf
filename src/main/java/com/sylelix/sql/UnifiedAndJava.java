/*
 * Keeps two fixed tables between unified type names such as "INT" or "VAR_CHARS" and Java classes,
 * and offers each name set as a sorted option list. The static block fills the name-to-class
 * table, then the class-to-name table, and only then builds the two Options lists from their keys.
 * The tables are not mirror images: several unified names share one class and each class maps back
 * to a single name. BLOB and CLOB resolve to this package's cached classes, but map back from the
 * java.sql interfaces. After class initialization the lookups only read the shared maps.
 */
package com.sylelix.sql;

import com.sylelix.lang.Assert;
import com.sylelix.lang.Options;
import com.sylelix.lang.OptionsGenerator;
import com.sylelix.lang.SingletonClassLoader;
import com.sylelix.lang.converters.ConvertUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class UnifiedAndJava {

  /**
   * Unified name to Java class; read by unifiedToJava and the source of the UNIFIEDS labels.
   */
  private static Map UtoJ = new HashMap();

  /**
   * Java class to unified name, with primitive and wrapper sharing a name; read by both
   * javaToUnified overloads and the source of the JAVAS labels.
   */
  private static Map JtoU = new HashMap();

  /**
   * Sorted unified names, with label equal to value; one instance shared by every generator from
   * unifiedOptionsGenerator.
   */
  private static Options UNIFIEDS;

  /**
   * Sorted text forms of the JtoU keys, with label equal to value; shared by every generator from
   * javaOptionsGenerator.
   */
  private static Options JAVAS;
  
  static {
    defaultUnifiedToJavaMapping();
    defaultJavaToUnifiedMapping();
    {
      Object[] args = UtoJ.keySet().toArray();
      // The keys are Strings, so natural ordering gives an alphabetical list, e.g. BIGDECIMAL,
      // then BLOB, then BOOLEAN.
      Arrays.sort(args);
      UNIFIEDS = new Options();
      if (args != null) {
        int len = args.length;
        Options.Option[] items = new Options.Option[len];
        for (int i = 0; i < len; i++) {
          items[i] = UNIFIEDS.new Option();
          items[i].setLabel(ConvertUtil.convert(args[i]));
          items[i].setValue(items[i].getLabel());
        }
        UNIFIEDS.setItems(items);
      }
    }
    {
      Object[] args = JtoU.keySet().toArray();
      JAVAS = new Options();
      if (args != null) {
        int len = args.length;
        // Class keys are not Comparable, so sorting them directly would throw ClassCastException;
        // their ConvertUtil text is sorted instead.
        String[] texts = new String[len];
        for (int i = 0; i < len; i++) {
          texts[i] = ConvertUtil.convert(args[i]);
        }
        Arrays.sort(texts);
        Options.Option[] items = new Options.Option[len];
        for (int i = 0; i < len; i++) {
          items[i] = JAVAS.new Option();
          items[i].setLabel(texts[i]);
          items[i].setValue(items[i].getLabel());
        }
        JAVAS.setItems(items);
      }
    }
  }

  public static Class unifiedToJava(String unifiedType) {
    Assert.notNull(unifiedType, "unifiedType");
    // An unknown name yields null; "LONG_CHARS" yields String.class, though String maps back to
    // "VAR_CHARS".
    return (Class) UtoJ.get(unifiedType);
  }

  public static String javaToUnified(String javaClassName) {
    Assert.notNull(javaClassName, "javaClassName");
    // A name the shared loader cannot find gives null rather than an exception, like an unmapped
    // class.
    try {
      return javaToUnified(SingletonClassLoader.getInstance()
          .loadClass(javaClassName));
    } catch (ClassNotFoundException e) {
      return null;
    }
  }
  
  /**
   * Also set while the static block fills JtoU; it has no initializer because static initializers
   * run in textual order after that block, so one here would reset the value.
   */
  static Class blobType;
  
  static Class clobType;

  /**
   * Implementations of java.sql.Blob, then java.sql.Clob, map to BLOB or CLOB, so a class
   * implementing both gets BLOB; every other class needs an exact key, so java.util.Date or an
   * unmapped subclass gives null.
   */
  public static String javaToUnified(Class javaType) {
    Assert.notNull(javaType, "javaType");
    Class cls;
    if ((cls = blobType) == null) {
      try {
        cls = Class.forName("java.sql.Blob");
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
      blobType = cls;
    }
    if (cls.isAssignableFrom(javaType)) {
      if ((cls = blobType) == null) {
        try {
          cls = Class.forName("java.sql.Blob");
        } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        blobType = cls;
      }
      // Looks up the interface key, not javaType, because implementing classes are not keys in
      // JtoU.
      return (String) JtoU.get(cls);
    }
    if ((cls = clobType) == null) {
      try {
        cls = Class.forName("java.sql.Clob");
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
      clobType = cls;
    }
    if (cls.isAssignableFrom(javaType)) {
      if ((cls = clobType) == null) {
        try {
          cls = Class.forName("java.sql.Clob");
        } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        clobType = cls;
      }
      return (String) JtoU.get(cls);
    }
    return (String) JtoU.get(javaType);
  }
  
  public static OptionsGenerator unifiedOptionsGenerator() {
    // Each call makes a new generator, but all return the same UNIFIEDS object, so a change to its
    // items is seen by every caller.
    return new OptionsGenerator() {
      public Options toOptions() {
        return UNIFIEDS;
      }
    };
  }
  
  public static OptionsGenerator javaOptionsGenerator() {
    return new OptionsGenerator() {
      public Options toOptions() {
        return JAVAS;
      }
    };
  }

  /**
   * Class caches filled by the static block; each ternary below loads a class only while its field
   * is still null, so both tables share one Class object per name.
   */
  static Class booleanWrapperType;
  static Class byteWrapperType;
  static Class byteArrayType;
  static Class byteWrapperArrayType;
  static Class shortWrapperType;
  static Class integerWrapperType;
  static Class longWrapperType;
  static Class floatWrapperType;
  static Class doubleWrapperType;
  static Class bigDecimalType;
  static Class stringType;
  static Class dateType;
  static Class timeType;
  static Class timestampType;
  static Class cachedBlobType;
  static Class cachedClobType;

  // Loads a class by name, turning a missing class into a NoClassDefFoundError.
  private static Class create(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  
  private static void defaultUnifiedToJavaMapping() {
    UtoJ.put("BOOLEAN", boolean.class);
    UtoJ.put("BYTE", byte.class);
    // "[B" is the binary name of byte[]; all three byte names resolve to it.
    UtoJ.put("FIXED_BYTES", byteArrayType == null ? (byteArrayType = create("[B")) : byteArrayType);
    UtoJ.put("VAR_BYTES", byteArrayType == null ? (byteArrayType = create("[B")) : byteArrayType);
    UtoJ.put("LONG_BYTES", byteArrayType == null ? (byteArrayType = create("[B")) : byteArrayType);
    UtoJ.put("SHORT", short.class);
    UtoJ.put("INT", int.class);
    UtoJ.put("LONG", long.class);
    UtoJ.put("FLOAT", float.class);
    UtoJ.put("DOUBLE", double.class);
    UtoJ.put("BIGDECIMAL", bigDecimalType == null ? (bigDecimalType = create("java.math.BigDecimal")) : bigDecimalType);
    UtoJ.put("FIXED_CHARS", stringType == null ? (stringType = create("java.lang.String")) : stringType);
    UtoJ.put("VAR_CHARS", stringType == null ? (stringType = create("java.lang.String")) : stringType);
    UtoJ.put("LONG_CHARS", stringType == null ? (stringType = create("java.lang.String")) : stringType);
    UtoJ.put("DATE", dateType == null ? (dateType = create("java.sql.Date")) : dateType);
    UtoJ.put("TIME", timeType == null ? (timeType = create("java.sql.Time")) : timeType);
    UtoJ.put("TIMESTAMP", timestampType == null ? (timestampType = create("java.sql.Timestamp")) : timestampType);
    // Loaded by name from this package; the reverse table keys the java.sql interfaces instead.
    UtoJ.put("BLOB", cachedBlobType == null ? (cachedBlobType = create("com.sylelix.sql.CachedBlob")) : cachedBlobType);
    UtoJ.put("CLOB", cachedClobType == null ? (cachedClobType = create("com.sylelix.sql.CachedClob")) : cachedClobType);
  }

  private static void defaultJavaToUnifiedMapping() {
    JtoU.put(boolean.class, "BOOLEAN");
    // Primitive and wrapper each get an entry, so boolean and Boolean both give "BOOLEAN".
    JtoU.put(booleanWrapperType == null ? (booleanWrapperType = create("java.lang.Boolean")) : booleanWrapperType, "BOOLEAN");
    JtoU.put(byte.class, "BYTE");
    JtoU.put(byteWrapperType == null ? (byteWrapperType = create("java.lang.Byte")) : byteWrapperType, "BYTE");
    JtoU.put(byteArrayType == null ? (byteArrayType = create("[B")) : byteArrayType, "VAR_BYTES");
    // Byte[] also maps to VAR_BYTES, although unifiedToJava("VAR_BYTES") returns byte[].
    JtoU.put(byteWrapperArrayType == null ? (byteWrapperArrayType = create("[Ljava.lang.Byte;")) : byteWrapperArrayType, "VAR_BYTES");
    JtoU.put(short.class, "SHORT");
    JtoU.put(shortWrapperType == null ? (shortWrapperType = create("java.lang.Short")) : shortWrapperType, "SHORT");
    JtoU.put(int.class, "INT");
    JtoU.put(integerWrapperType == null ? (integerWrapperType = create("java.lang.Integer")) : integerWrapperType, "INT");
    JtoU.put(long.class, "LONG");
    JtoU.put(longWrapperType == null ? (longWrapperType = create("java.lang.Long")) : longWrapperType, "LONG");
    JtoU.put(float.class, "FLOAT");
    JtoU.put(floatWrapperType == null ? (floatWrapperType = create("java.lang.Float")) : floatWrapperType, "FLOAT");
    JtoU.put(double.class, "DOUBLE");
    JtoU.put(doubleWrapperType == null ? (doubleWrapperType = create("java.lang.Double")) : doubleWrapperType, "DOUBLE");
    JtoU.put(bigDecimalType == null ? (bigDecimalType = create("java.math.BigDecimal")) : bigDecimalType, "BIGDECIMAL");
    // String is recorded only as VAR_CHARS; FIXED_CHARS and LONG_CHARS have no reverse entry.
    JtoU.put(stringType == null ? (stringType = create("java.lang.String")) : stringType, "VAR_CHARS");
    JtoU.put(dateType == null ? (dateType = create("java.sql.Date")) : dateType, "DATE");
    JtoU.put(timeType == null ? (timeType = create("java.sql.Time")) : timeType, "TIME");
    JtoU.put(timestampType == null ? (timestampType = create("java.sql.Timestamp")) : timestampType, "TIMESTAMP");
    // Keyed by the interface that javaToUnified tests with isAssignableFrom.
    JtoU.put(blobType == null ? (blobType = create("java.sql.Blob")) : blobType, "BLOB");
    JtoU.put(clobType == null ? (clobType = create("java.sql.Clob")) : clobType, "CLOB");
  }

}
