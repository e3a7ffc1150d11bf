/*
 * An SWT drag-and-drop and clipboard Transfer that carries arrays of Serializable objects as
 * bytes. The static block sets up the logger, takes the type name from the Serializable
 * interface's class name, registers that name with SWT to get the platform type id, and creates
 * the single shared instance. javaToNative serializes the whole array with SerializationUtil and
 * passes the bytes to ByteArrayTransfer; nativeToJava reads the bytes back and deserializes them.
 * Failures are logged rather than thrown, and nativeToJava then returns null.
 */
package com.sylelix.facet.swt;

import com.sylelix.lang.LogFactory;
import com.sylelix.lang.SerializationUtil;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * 可序列化对象总线。<br>
 * 
 */
public class SerializableTransfer extends ByteArrayTransfer {
    /**
     * 日志记录器。
     */
    private static Log LOG;

    private static final String TYPENAME;

    private static final int TYPEID;

    private static SerializableTransfer _instance;

    /**
     * Transfer类。
     */
    static Class transferClass;

    /**
     * Serializable类。
     */
    static Class serializableClass;

    static {
	// The Class objects are cached in package fields, so a later Class.forName is skipped if they
	// are already set; a missing class becomes a NoClassDefFoundError during class initialization.
	Class clazz = transferClass;
	if (clazz == null) {
	    try {
		transferClass = clazz = Class
			.forName("com.sylelix.facet.swt.SerializableTransfer");
	    } catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	    }
	}

	LOG = LogFactory.getLog(clazz.getName());

	clazz = serializableClass;
	if (clazz == null) {
	    try {
		serializableClass = clazz = Class.forName("java.io.Serializable");
	    } catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	    }
	}

	TYPENAME = clazz.getName();
	// The name and id are set before the instance is created, so getTypeIds and getTypeNames on
	// the shared instance return the registered values.
	TYPEID = registerType(TYPENAME);

	_instance = new SerializableTransfer();
    }

    /**
     * 构造函数。<br>
     *  
     */
    private SerializableTransfer() {
    }

    /**
     * 返回实例。
     * 
     * @return 实例
     */
    public static SerializableTransfer getInstance() {
	return _instance;
    }

    /**
     * 返回支持的数据类型代码。
     * 
     * @return 数据类型代码
     */
    protected int[] getTypeIds() {
	return new int[] { TYPEID };
    }

    /**
     * 返回支持的类型数据名称。
     * 
     * @return 数据类型名称
     */
    protected String[] getTypeNames() {
	return new String[] { TYPENAME };
    }

    /**
     * 返回支持的数据类型信息。
     * 
     * @return 数据类型信息
     */
    public TransferData[] getSupportedTypes() {
	return super.getSupportedTypes();
    }

    /**
     * 校验对象。
     * 
     * @param object 对象
     * @return 校验结果
     */
    protected boolean validate(Object object) {
	return super.validate(object);
    }

    /**
     * 校验数据类型。
     * 
     * @param transferData 数据类型
     * @return 校验结果
     */
    public boolean isSupportedType(TransferData transferData) {
	return super.isSupportedType(transferData);
    }

    /**
     * 将Java对象转换成本地数据。
     * 
     * @param object Java对象
     * @param transferData 本地数据
     */
    public void javaToNative(Object object, TransferData transferData) {
	// Anything other than a Serializable array, including a single Serializable object, is ignored
	// and no data is placed.
	if (object == null || !(object instanceof Serializable[]))
	    return;

	try {
	    Serializable[] serializables = (Serializable[]) object;
	    byte[] buffer = SerializationUtil.serialize(serializables);
	    super.javaToNative(buffer, transferData);
	} catch (Throwable t) {
	    LOG.error("fail to native", t);
	}
    }

    /**
     * 将本地数据转换成Java对象。<br>
     * 
     * @param transferData 本地数据
     * @return Java对象
     */
    public Object nativeToJava(TransferData transferData) {
	try {
	    byte[] buffer = (byte[]) super.nativeToJava(transferData);
	    // No native bytes for this type gives a null result without trying to deserialize.
	    if (buffer == null)
		return null;

	    return SerializationUtil.deserialize(buffer);
	} catch (Throwable t) {
	    LOG.error("fail to java", t);

	    return null;
	}
    }
}
