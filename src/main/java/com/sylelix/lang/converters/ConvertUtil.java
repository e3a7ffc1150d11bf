/*
 * Keeps a registry that maps classes to Converter objects, and routes string-to-object and
 * object-to-string conversions through it. Each public static method fetches an Actor from the
 * LocalReference REF and delegates to it. The Actor holds two HashMaps, one keyed by non-array
 * classes and one keyed by the base component type of array classes. Building an Actor clears both
 * maps and registers the built-in converters, loading each needed Class once into static cache
 * fields that all Actors share. Lookups pick the map by Class.isArray, so array and non-array
 * registrations never overwrite each other.
 */
package com.sylelix.lang.converters;

import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.Assert;
import com.sylelix.lang.Cleaner;
import com.sylelix.lang.LocalReference;
import com.sylelix.lang.SingletonClassLoader;

import java.util.HashMap;

/**
 * Convenience methods for working with type-conversions.
 * Each thread obtains its own Actor instance through a local reference;
 * the Actor holds the mappings for all class and array class conversions.
 */
public class ConvertUtil 
{
    
    // --------------------------------------------------------- Public Methods
    
    /**
     * Lookup and return any registered Converter for the specified Class.
     */
    public static Converter lookup(Class clazz) 
    {
        // Array classes are looked up by base component type, so int[][] finds the int[]
        // registration when ArrayUtil reduces both to the same key. A null class is rejected by
        // Assert.notNull inside the Actor.
        return getActor().lookup(clazz);
    }
    
    /**
     * Lookup and return any registered Converter for the named class;
     * returns <code>null</code> if the class cannot be loaded.
     */
    public static Converter lookup(String className) 
    {
        // Rejects a null or empty name before any loading is tried, so the catch below only
        // handles names that actually reach the class loader.
        Assert.hasLength(className, "className");
        try {
            // The class is loaded through SingletonClassLoader rather than Class.forName, so which
            // names resolve depends on that loader. A null result therefore means either that the
            // class was not found or that no Converter is registered for it, and callers cannot
            // tell which.
            return getActor().lookup(SingletonClassLoader.getInstance().loadClass(className));
        }catch(ClassNotFoundException e) {
            // A name such as "no.such.Type" ends here with null rather than an exception.
            return null;
        }
    }
    
    /**
     * Replaces any existing mapping, but only in the Actor that REF currently returns. An array
     * class is stored under its base component type in a separate map, so registering String and
     * String[] keeps both entries.
     */
    public static void register(Class clazz, Converter converter) 
    {
        getActor().register(clazz, converter);
    }
    
    /**
     * Removing an array class removes the entry under its base component type, and every array
     * class sharing that base is looked up by that same entry. Removing a class that was never
     * registered changes nothing.
     */
    public static void deregister(Class clazz) 
    {
        getActor().deregister(clazz);
    }
    
    /**
     * Unlike its neighbours this is an instance method, so it is reached through a ConvertUtil
     * object. It discards every custom registration in the current Actor and restores the built-in
     * set by running the same routine the Actor constructor runs.
     */
    public void deregister() 
    {
        getActor().deregister();
    }
    
    /**
     * Returns null for null and the array's default toString for arrays. Any other value becomes
     * the String produced by the Converter registered for String.
     */
    public static String convert(Object value) 
    {
        return getActor().convert(value);
    }
    
    /**
     * Uses the Converter found for String[] in the array map, which the built-in set provides as
     * an ArrayConverter; null input returns null.
     */
    public static String[] convert(Object[] values) 
    {
        return getActor().convert(values);
    }
    
    /**
     * Looks up the Converter for clazz (arrays by base component type) and passes it both clazz
     * and the raw string. Fails with ConversionException when nothing is registered.
     */
    public static Object convert(String value, Class clazz) 
    {
        return getActor().convert(value, clazz);
    }
    
    /**
     * Only array target types are accepted. For example, clazz int[] with {"1","2"} goes to the
     * Converter registered for int arrays, and whatever that converter builds is returned as
     * Object.
     */
    public static Object convert(String[] values, Class clazz) 
    {
        return getActor().convert(values, clazz);
    }
    
    /** Support to register and unregister converters for each threads. **/
    private static final LocalReference REF = new LocalReference() 
    {
        // Called by LocalReference when it needs a new instance; the Actor constructor fills the
        // maps with the built-ins at once, so a new Actor is ready to convert.
        @Override
        protected Object createInstance() 
        {
            // Actor is a non-static inner class, so Java needs an enclosing ConvertUtil object to
            // create one. A throwaway instance serves that purpose and holds no state of its own.
            return (new ConvertUtil()).new Actor();
        }
    };
    
    /**
     * Cache of Class object.
     **/
    static Class bigDecimalClass;
    /**
     * These package-private statics are shared by every Actor. Each one is set by Class.forName
     * the first time a deregister or convert call finds it null, then reused by all later calls.
     */
    static Class bigDecimalArrayClass;
    static Class bigIntegerClass;
    static Class bigIntegerArrayClass;
    static Class booleanClass;
    static Class booleanArrayClass;
    static Class booleanWrapperClass;
    static Class booleanWrapperArrayClass;
    static Class byteClass;
    static Class byteArrayClass;
    static Class byteWrapperClass;
    static Class byteWrapperArrayClass;
    static Class charClass;
    static Class charArrayClass;
    static Class characterWrapperClass;
    static Class characterWrapperArrayClass;
    static Class classClass;
    static Class classArrayClass;
    static Class dateClass;
    static Class dateArrayClass;
    static Class doubleClass;
    static Class doubleArrayClass;
    static Class doubleWrapperClass;
    static Class doubleWrapperArrayClass;
    static Class fileClass;
    static Class fileArrayClass;
    static Class gregorianCalendarClass;
    static Class gregorianCalendarArrayClass;
    static Class floatClass;
    static Class floatArrayClass;
    static Class floatWrapperClass;
    static Class floatWrapperArrayClass;
    static Class intClass;
    static Class intArrayClass;
    static Class integerWrapperClass;
    static Class integerWrapperArrayClass;
    static Class longClass;
    static Class longArrayClass;
    static Class longWrapperClass;
    static Class longWrapperArrayClass;
    static Class shortClass;
    static Class shortArrayClass;
    static Class shortWrapperClass;
    static Class shortWrapperArrayClass;
    static Class sqlDateClass;
    static Class sqlDateArrayClass;
    static Class sqlTimeClass;
    static Class sqlTimeArrayClass;
    static Class sqlTimestampClass;
    static Class sqlTimestampArrayClass;
    static Class stringClass;
    static Class stringArrayClass;
    static Class stringBufferClass;
    static Class stringBufferArrayClass;
    static Class urlClass;
    static Class urlArrayClass;
    static Class localeClass;
    static Class localeArrayClass;
    static Class internetAddressClass;
    static Class internetAddressArrayClass;
    static Class newsAddressClass;
    static Class newsAddressArrayClass;
    static Class colorClass;
    static Class colorArrayClass;
    static Class optionsClass;
    static Class optionsArrayClass;
    static Class scaleClass;
    static Class scaleArrayClass;
    
    // ---------------------------------------------------- Get/Set Methods ----
    
    private static Actor getActor() 
    {
        // The cast relies on createInstance above, which returns only Actor objects. Every static
        // entry point reaches the converter maps through this method.
        return (Actor) REF.get();
    }

    // ----------------------------------------------------------- Actor Class ----
    
    private class Actor 
    {
    
        // ------------------------------------------ Constructors ----
        
        private Actor() 
        {
            // Field initializers for the two HashMaps run before this constructor body, so
            // deregister finds both maps present. If a class cannot be loaded,
            // NoClassDefFoundError escapes the constructor and no Actor is produced.
            deregister();
        }
    
        // -------------------------------------------------- Methods ----
        
        /**
         * Delegated method to the underlying converter instance : Lookup and return any registered
         * Converter for the specified Class; if there is no such registered
         * Converter, return <code>null</code>.
         *
         */
        private Converter lookup(Class clazz) 
        {
            // Picks the map by isArray: lookup(String[].class) reads _arrayConverters under the
            // base component type, while lookup(String.class) reads _nonarrayConverters. A missing
            // key yields null from HashMap.get.
            Assert.notNull(clazz, "Class");
            if (clazz.isArray()) {
                return (Converter) _arrayConverters.get(ArrayUtil.getBaseComponentType(clazz));
            }
            return (Converter) _nonarrayConverters.get(clazz);
        }
    
        /**
         * Delegated method to the underlying converter instance : Register a Class to be handled by the specified Converter,
         * automatically overwriting any previous registration.
         *
         */
        private void register(Class clazz, Converter converter) 
        {
            // Both arguments are checked before any map is touched, so a failed check leaves the
            // maps unchanged. HashMap.put replaces an older converter under the same key.
            Assert.notNull(converter, "Converter");
            Assert.notNull(clazz, "Class");
            if (clazz.isArray()) {
                // Registering int[] and int[][] both write the key ArrayUtil computes, so when
                // those keys match the later call wins.
                _arrayConverters.put(ArrayUtil.getBaseComponentType(clazz), converter);
            } else {
                _nonarrayConverters.put(clazz, converter);
            }
        }
    
        /**
         * Delegated method to the underlying converter instance : Deregister a Class that is being handled by any Converter,
         * If no such registration exists, this method does nothing.
         *
         */
        private void deregister(Class clazz) 
        {
            // HashMap.remove does nothing for an absent key, which is why removing an unregistered
            // class has no effect.
            Assert.notNull(clazz, "Class");
            if (clazz.isArray()) {
                _arrayConverters.remove(ArrayUtil.getBaseComponentType(clazz));
            } else {
                _nonarrayConverters.remove(clazz);
            }
        }

        /**
         * Delegated method to the underlying converter instance.
         * clear all mappings and then add in all the built-in mappings.
         */
        private void deregister() 
        {
            // Both maps are emptied first so the result holds exactly the built-ins below,
            // whatever was registered before. If a later step throws, the maps stay filled only up
            // to that point.
            _arrayConverters.clear();
            _nonarrayConverters.clear();
    
            // The Class is loaded once and cached. ClassNotFoundException becomes
            // NoClassDefFoundError, an unchecked Error, so it propagates out of this routine
            // without a checked exception on any signature.
            if (bigDecimalClass == null) {
                try {
                    bigDecimalClass = Class.forName("java.math.BigDecimal");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(bigDecimalClass, new BigDecimalConverter(null));
            
            if (bigDecimalArrayClass == null) {
                try {
                     // "[Ljava.math.BigDecimal;" is the JVM binary name for BigDecimal[].
                     // Class.forName accepts such array names, which is how each array class below
                     // is obtained.
                     bigDecimalArrayClass = Class.forName("[Ljava.math.BigDecimal;");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            // Each array class gets a new ArrayConverter(null). Because keys are base component
            // types, this entry is what a BigDecimal array lookup finds.
            register(bigDecimalArrayClass, new ArrayConverter(null));
            
            if (bigIntegerClass == null) {
                try {
                     bigIntegerClass = Class.forName("java.math.BigInteger");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(bigIntegerClass, new BigIntegerConverter(null));
            
            if (bigIntegerArrayClass == null) {
                try {
                     bigIntegerArrayClass = Class.forName("[Ljava.math.BigInteger;");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(bigIntegerArrayClass,new ArrayConverter(null));
            
            // Primitive classes come from the TYPE constants because Class.forName cannot load
            // names like boolean. Primitives get a non-null constructor argument such as
            // Boolean.FALSE, while the wrapper registrations below pass null or nothing.
            register(Boolean.TYPE, new BooleanConverter(Boolean.FALSE));
            
            if (booleanArrayClass == null) {
                try {
                     // "[Z" is the descriptor for boolean[]; likewise "[B", "[C", "[D", "[F",
                     // "[I", "[J" and "[S" below name byte[], char[], double[], float[], int[],
                     // long[] and short[].
                     booleanArrayClass = Class.forName("[Z");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(booleanArrayClass,new ArrayConverter(null));
            
            if (booleanWrapperClass == null) {
                try {
                     booleanWrapperClass = Class.forName("java.lang.Boolean");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            // Boolean uses the no-argument BooleanConverter constructor, the only built-in here
            // that is given no explicit argument.
            register(booleanWrapperClass, new BooleanConverter());
            
            if (booleanWrapperArrayClass == null) {
                try {
                     booleanWrapperArrayClass = Class.forName("[Ljava.lang.Boolean;");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(booleanWrapperArrayClass,new ArrayConverter(null));
            
            // Byte.TYPE gets a Byte holding 0 while Byte below gets null. The same split is used
            // for char, double, float, int, long and short.
            register(Byte.TYPE, new ByteConverter(new Byte((byte) 0)));
            
            if (byteArrayClass == null) {
                try {
                     byteArrayClass = Class.forName("[B");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(byteArrayClass,new ArrayConverter(null));
            
            if (byteWrapperClass == null) {
                try {
                     byteWrapperClass = Class.forName("java.lang.Byte");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(byteWrapperClass, new ByteConverter(null));
            
            if (byteWrapperArrayClass == null) {
                try {
                     byteWrapperArrayClass = Class.forName("[Ljava.lang.Byte;");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(byteWrapperArrayClass, new ArrayConverter(null));
            
            // The primitive char gets a Character holding the zero character '\0' as its argument.
            register(Character.TYPE, new CharacterConverter(new Character('\0')));
            
            if (charArrayClass == null) {
                try {
                     charArrayClass = Class.forName("[C");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(charArrayClass,new ArrayConverter(null));
            
            if (characterWrapperClass == null) {
                try {
                     characterWrapperClass = Class.forName("java.lang.Character");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(characterWrapperClass, new CharacterConverter(null));
            
            if (characterWrapperArrayClass == null) {
                try {
                     characterWrapperArrayClass = Class.forName("[Ljava.lang.Character;");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(characterWrapperArrayClass, new ArrayConverter(null));
            
            if (classClass == null) {
                try {
                     classClass = Class.forName("java.lang.Class");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(classClass, new ClassConverter(null));
            
            if (classArrayClass == null) {
                try {
                     classArrayClass = Class.forName("[Ljava.lang.Class;");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(classArrayClass, new ArrayConverter(null));
            
            if (dateClass == null) {
                try {
                     dateClass = Class.forName("java.util.Date");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            // Lookups match the exact Class key, so subclasses such as java.sql.Date, Time and
            // Timestamp need their own entries below rather than reaching this one.
            register(dateClass, new DateConverter(null));
            
            if (dateArrayClass == null) {
                try {
                     dateArrayClass = Class.forName("[Ljava.util.Date;");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(dateArrayClass, new ArrayConverter(null));
            
            register(Double.TYPE, new DoubleConverter(new Double(0.0)));
            
            if (doubleArrayClass == null) {
                try {
                     doubleArrayClass = Class.forName("[D");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(doubleArrayClass,new ArrayConverter(null));
            
            if (doubleWrapperClass == null) {
                try {
                     doubleWrapperClass = Class.forName("java.lang.Double");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(doubleWrapperClass, new DoubleConverter(null));
            
            if (doubleWrapperArrayClass == null) {
                try {
                     doubleWrapperArrayClass = Class.forName("[Ljava.lang.Double;");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(doubleWrapperArrayClass,new ArrayConverter(null));
            
            if (fileClass == null) {
                try {
                     fileClass = Class.forName("java.io.File");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(fileClass, new FileConverter(null));
            
            if (fileArrayClass == null) {
                try {
                     fileArrayClass = Class.forName("[Ljava.io.File;");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(fileArrayClass,new ArrayConverter(null));
            
            if (gregorianCalendarClass == null) {
                try {
                     gregorianCalendarClass = Class.forName("java.util.GregorianCalendar");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(gregorianCalendarClass, new GregorianCalendarConverter(null));
            
            if (gregorianCalendarArrayClass == null) {
                try {
                     gregorianCalendarArrayClass = Class.forName("[Ljava.util.GregorianCalendar;");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(gregorianCalendarArrayClass,new ArrayConverter(null));
            
            register(Float.TYPE, new FloatConverter(new Float(0.0F)));
            
            if (floatArrayClass == null) {
                try {
                     floatArrayClass = Class.forName("[F");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(floatArrayClass,new ArrayConverter(null));
            
            if (floatWrapperClass == null) {
                try {
                     floatWrapperClass = Class.forName("java.lang.Float");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(floatWrapperClass, new FloatConverter(null));
            
            if (floatWrapperArrayClass == null) {
                try {
                     floatWrapperArrayClass = Class.forName("[Ljava.lang.Float;");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(floatWrapperArrayClass,new ArrayConverter(null));
           
            register(Integer.TYPE, new IntegerConverter(new Integer(0)));
            
            if (intArrayClass == null) {
                try {
                     intArrayClass = Class.forName("[I");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(intArrayClass,new ArrayConverter(null));
            
            if (integerWrapperClass == null) {
                try {
                     integerWrapperClass = Class.forName("java.lang.Integer");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(integerWrapperClass, new IntegerConverter(null));
            
            if (integerWrapperArrayClass == null) {
                try {
                    integerWrapperArrayClass = Class.forName("[Ljava.lang.Integer;");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(integerWrapperArrayClass,new ArrayConverter(null));
            
            // Repeats the int, int[], Integer and Integer[] registrations made just above. Since
            // put overwrites and the cache fields are already set, the only effect is that these
            // newer converter instances replace the earlier ones.
            register(Integer.TYPE, new IntegerConverter(new Integer(0)));
            
            if (intArrayClass == null) {
                try {
                     intArrayClass = Class.forName("[I");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(intArrayClass,new ArrayConverter(null));
            
            if (integerWrapperClass == null) {
                try {
                     integerWrapperClass = Class.forName("java.lang.Integer");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(integerWrapperClass, new IntegerConverter(null));
            
            if (integerWrapperArrayClass == null) {
                try {
                    integerWrapperArrayClass = Class.forName("[Ljava.lang.Integer;");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(integerWrapperArrayClass,new ArrayConverter(null));
           
            register(Long.TYPE, new LongConverter(new Long(0L)));
            
            if (longArrayClass == null) {
                try {
                     longArrayClass = Class.forName("[J");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(longArrayClass,new ArrayConverter(null));
            
            if (longWrapperClass == null) {
                try {
                     longWrapperClass = Class.forName("java.lang.Long");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(longWrapperClass, new LongConverter(null));
            
            if (longWrapperArrayClass == null) {
                try {
                     longWrapperArrayClass = Class.forName("[Ljava.lang.Long;");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(longWrapperArrayClass,new ArrayConverter(null));
            
            register(Short.TYPE, new ShortConverter(new Short((short) 0)));
            
            if (shortArrayClass == null) {
                try {
                     shortArrayClass = Class.forName("[S");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(shortArrayClass,new ArrayConverter(null));
            
            if (shortWrapperClass == null) {
                try {
                     shortWrapperClass = Class.forName("java.lang.Short");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(shortWrapperClass, new ShortConverter(null));
            
            if (shortWrapperArrayClass == null) {
                try {
                     shortWrapperArrayClass = Class.forName("[Ljava.lang.Short;");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(shortWrapperArrayClass,new ArrayConverter(null));
            
            if (sqlDateClass == null) {
                try {
                     sqlDateClass = Class.forName("java.sql.Date");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            // java.sql.Date is keyed separately from java.util.Date, so a value whose class is
            // exactly java.sql.Date gets SqlDateConverter, not DateConverter.
            register(sqlDateClass,  new SqlDateConverter(null));
            
            if (sqlDateArrayClass == null) {
                try {
                     sqlDateArrayClass = Class.forName("[Ljava.sql.Date;");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(sqlDateArrayClass,new ArrayConverter(null));
            
            if (sqlTimeClass == null) {
                try {
                     sqlTimeClass = Class.forName("java.sql.Time");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(sqlTimeClass,  new SqlTimeConverter(null));
            
            if (sqlTimeArrayClass == null) {
                try {
                     sqlTimeArrayClass = Class.forName("[Ljava.sql.Time;");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(sqlTimeArrayClass,new ArrayConverter(null));
            
            if (sqlTimestampClass == null) {
                try {
                     sqlTimestampClass = Class.forName("java.sql.Timestamp");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(sqlTimestampClass, new SqlTimestampConverter(null));
            
            if (sqlTimestampArrayClass == null) {
                try {
                     sqlTimestampArrayClass = Class.forName("[Ljava.sql.Timestamp;");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(sqlTimestampArrayClass,new ArrayConverter(null));
            
            if (stringClass == null) {
                try {
                     stringClass = Class.forName("java.lang.String");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            // convert(Object) relies on this entry for every non-array value, so replacing or
            // removing it changes all object-to-string output.
            register(stringClass, new StringConverter(null));
            
            if (stringArrayClass == null) {
                try {
                     stringArrayClass = Class.forName("[Ljava.lang.String;");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            // This String[] entry is the one convert(Object[]) looks up.
            register(stringArrayClass,new ArrayConverter(null));
            
            if (stringBufferClass == null) {
                try {
                     stringBufferClass = Class.forName("java.lang.StringBuffer");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(stringBufferClass, new StringBufferConverter(null));
            
            if (stringBufferArrayClass == null) {
                try {
                     stringBufferArrayClass = Class.forName("[Ljava.lang.StringBuffer;");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(stringBufferArrayClass,new ArrayConverter(null));
            
            if (urlClass == null) {
                try {
                     urlClass = Class.forName("java.net.URL");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(urlClass, new URLConverter(null));
            
            if (urlArrayClass == null) {
                try {
                     urlArrayClass = Class.forName("[Ljava.net.URL;");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(urlArrayClass,new ArrayConverter(null));
            
            if (localeClass == null) {
                try {
                     localeClass = Class.forName("java.util.Locale");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(localeClass, new LocaleConverter(null));
            
            if (localeArrayClass == null) {
                try {
                     localeArrayClass = Class.forName("[Ljava.util.Locale;");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(localeArrayClass,new ArrayConverter(null));
            
            // These javax.mail classes, and java.awt.Color below, must be loadable through
            // Class.forName. If one is absent the routine stops with NoClassDefFoundError, and
            // every later registration is skipped.
            if (internetAddressClass == null) {
                try {
                     internetAddressClass = Class.forName("javax.mail.internet.InternetAddress");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(internetAddressClass, new InternetAddressConverter(null));
            
            if (internetAddressArrayClass == null) {
                try {
                     internetAddressArrayClass = Class.forName("[Ljavax.mail.internet.InternetAddress;");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(internetAddressArrayClass,new ArrayConverter(null));
            
            if (newsAddressClass == null) {
                try {
                     newsAddressClass = Class.forName("javax.mail.internet.NewsAddress");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(newsAddressClass, new NewsAddressConverter(null));
            
            if (newsAddressArrayClass == null) {
                try {
                     newsAddressArrayClass = Class.forName("[Ljavax.mail.internet.NewsAddress;");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(newsAddressArrayClass, new ArrayConverter(null));
            
            if (colorClass == null) {
                try {
                     colorClass = Class.forName("java.awt.Color");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(colorClass, new ColorConvertor(null));
            
            if (colorArrayClass == null) {
                try {
                     colorArrayClass = Class.forName("[Ljava.awt.Color;");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(colorArrayClass, new ArrayConverter(null));
            
            if (optionsClass == null) {
                try {
                     // The library's own Options and Scale types are loaded by name in the same
                     // way as the platform classes.
                     optionsClass = Class.forName("com.sylelix.lang.Options");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(optionsClass, new OptionsConverter(null));
            
            if (optionsArrayClass == null) {
                try {
                     optionsArrayClass = Class.forName("[Lcom.sylelix.lang.Options;");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(optionsArrayClass, new ArrayConverter(null));
            
            if (scaleClass == null) {
                try {
                     scaleClass = Class.forName("com.sylelix.lang.Scale");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            register(scaleClass, new ScaleConverter(null));
            
            if (scaleArrayClass == null) {
                try {
                     scaleArrayClass = Class.forName("[Lcom.sylelix.lang.Scale;");
                }catch(ClassNotFoundException e) {
                   throw new NoClassDefFoundError(e.getMessage()); 
                }
            }
            // This is the last registration; after it returns, each built-in class and its array
            // form has an entry.
            register(scaleArrayClass, new ArrayConverter(null));
        }
    
        /**
         * Convert the value to a String.  If the value is an array, its
         * <code>toString()</code> result is returned.
         *
         */
        private String convert(Object value) 
        {
            // A null value passes straight through as null without consulting any Converter.
            if (value == null) {
                return (null);
            } else if (value.getClass().isArray()) {
                 // Arrays bypass the registry. Object.toString on an array gives the type
                 // descriptor, '@' and a hex hash; an int[] gives text starting with "[I@", not
                 // its elements.
                 return value.toString();  
            } else {
                // stringClass is normally set already by deregister; this guard loads it when
                // needed so that lookup never receives null.
                if (stringClass == null) {
                    try {
                         stringClass = Class.forName("java.lang.String");
                    }catch(ClassNotFoundException e) {
                       throw new NoClassDefFoundError(e.getMessage()); 
                    }
                }
                // Looking up String rather than the value's own class means a single Converter
                // turns every non-array value into text. For example, an Integer 5 is passed to it
                // as convert(String.class, 5).
                Converter converter = lookup(stringClass);
                if (stringClass == null) {
                    try {
                         stringClass = Class.forName("java.lang.String");
                    }catch(ClassNotFoundException e) {
                       throw new NoClassDefFoundError(e.getMessage()); 
                    }
                }
                // Reached when the String entry has been removed, for example by
                // deregister(String.class), since register refuses a null converter.
                if (converter == null) {
                    throw new ConversionException("No Converter specified for type:"+stringClass);
                }
                // The cast assumes the String converter returns a String; any other result type
                // would surface here as ClassCastException.
                return ((String) converter.convert(stringClass, value));
            }
        }
    
        /**
         * Convert an array of values into an array of Strings.
         *
         */
        private String[] convert(Object[] values) 
        {
    
            // null in, null out, before any lookup is made.
            if (values == null) {
                return (null);
            }else {
                if (stringArrayClass == null) {
                    try {
                         stringArrayClass = Class.forName("[Ljava.lang.String;");
                    }catch(ClassNotFoundException e) {
                       throw new NoClassDefFoundError(e.getMessage()); 
                    }
                }
                // String[] is an array class, so this reads the array map under its base component
                // type, where the built-in set stores an ArrayConverter.
                Converter converter = lookup(stringArrayClass);
                if (stringArrayClass == null) {
                    try {
                         stringArrayClass = Class.forName("[Ljava.lang.String;");
                    }catch(ClassNotFoundException e) {
                       throw new NoClassDefFoundError(e.getMessage()); 
                    }
                }
                // Passing stringArrayClass tells the converter the target type. Its result is cast
                // to String[], so a converter returning another array type fails with
                // ClassCastException.
                return ((String[]) converter.convert(stringArrayClass, values));
            }
        }
    
        /**
         * Convert the specified value into an object of the specified type using
         * the registered Converter; throws ConversionException if none is registered.
         *
         */
        private Object convert(String value, Class clazz) {
    
            // clazz must not be null, since lookup asserts it. For an array class this finds the
            // array converter, so a single string can also be sent to an ArrayConverter.
            Converter converter = lookup(clazz);
            if (converter != null) {
                // The converter receives clazz together with the string, so one converter instance
                // can serve several target types.
                return converter.convert(clazz, value);
            } else {
                // A missing converter is reported as ConversionException, unlike the
                // String[]-returning conversion above, which does not check for a missing converter.
                throw new ConversionException("No Converter specified for type:"+clazz);
            }
    
        }
    
        /**
         * Convert an array of Strings into an array of the specified array type
         * using the Converter registered for its component type; throws
         * ConversionException if the type is not an array type or no Converter is registered.
         *
         */
        private Object convert(String[] values, Class clazz) {
    
            // The array check comes first, so a null clazz gets ConversionException here instead
            // of reaching the Assert in lookup. For example, Integer.class is rejected while
            // Integer[].class proceeds.
            if (clazz == null || (!clazz.isArray())) {
                throw new ConversionException("Invalid type for array conversion:"+clazz);
            }else {
                // For Integer[].class the built-ins supply the ArrayConverter stored under the
                // base component type; it receives the full array type and the string array.
                Converter converter = lookup(clazz);
                if (converter != null) {
                     return converter.convert(clazz, values);
                } else {
                    throw new ConversionException("No Converter specified for type:"+clazz);
                }     
            }        
        }
    
        /**
         * Runs when the garbage collector finalizes an unreachable Actor. Both maps are handed to
         * Cleaner before the superclass finalizer runs, and since the JVM decides when
         * finalization happens, nothing should depend on its timing.
         */
        public void finalize() throws Throwable 
        {
            Cleaner.clean(_arrayConverters);
            Cleaner.clean(_nonarrayConverters);
            super.finalize();
        }
        
        // ------------------------------------------------------- Instances Variables ----
        
        /**
         * Mappings from class to non-array Converters.
         */
        private HashMap _nonarrayConverters = new HashMap();
        
        /**
         * Mappings from base component type to array Converters.
         */
        private HashMap _arrayConverters = new HashMap();
    
    }
    
}
