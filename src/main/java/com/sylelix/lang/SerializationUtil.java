package com.sylelix.lang;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Methods for cloning and serialization 
 */
public class SerializationUtil {
    /**
     * clone a instance
     *
     * @param src a instance
     * @return the new instance
     * @throws SerializationException
     */
    public static Object clone(Serializable src) throws SerializationException {
		if (src == null) {
			return null;
		}
		
		return deserialize(serialize(src));
    }

    /**
     * Serializes an <code>Object</code>
     *
     * @param obj          an serialized instance
     * @param outputStream an OutputStream
     * @throws SerializationException
     */
    public static void serialize(final Serializable obj,
			final OutputStream outputStream) throws SerializationException {
		Assert.notNull(outputStream, "outputStream");
		
		ObjectOutputStream out = null;
		
		try {
			out = new ObjectOutputStream(outputStream);
			out.writeObject(obj);
			out.close();
		} catch (Throwable t) {
			throw new SerializationException(t);
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
    }

    /**
     * Serializes an <code>Object</code>
     *
     * @param obj  an serialized instance
     * @param file a file
     * @throws SerializationException
     * @throws FileNotFoundException
     */
    public static void serialize(final Serializable obj, File file)
			throws SerializationException, FileNotFoundException {
		Assert.notNull(file, "File");
		
		serialize(obj, new FileOutputStream(file));
    }

    /**
     * Serializes an <code>Object</code> to a byte array for storage/serialization.
     *
     * @param obj an serialized instance
     * @return a byte array with the serialized data
     * @throws SerializationException
     */
    public static byte[] serialize(final Serializable obj)
			throws SerializationException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(512);
		serialize(obj, out);
		
		return out.toByteArray();
    }

    /**
     * deserialize an instance from InputStream
     *
     * @param inputStream an InputStream
     * @return an instance
     * @throws SerializationException
     */
    public static Object deserialize(InputStream inputStream)
			throws SerializationException {
		Assert.notNull(inputStream, "InputStream");
		
		ObjectInputStream in = null;
		
		try {
			in = new ObjectInputStream(inputStream);
			
			return in.readObject();
		} catch (Throwable t) {
			throw new SerializationException(t);
		} finally {
			try {
				if (in != null) {
					in.close();
				} else {
					inputStream.close();
				}
			} catch (IOException e) {
			}
		}
    }

    /**
     * Deserializes an <code>Object</code> from the specified file.
     *
     * @param file a file
     * @return serialized into an <code>Object</code>
     * @throws SerializationException
     * @throws FileNotFoundException
     */
    public static Object deserialize(final File file)
			throws SerializationException, FileNotFoundException {
		Assert.notNull(file, "File");
		
		return deserialize(new FileInputStream(file));
    }

    /**
     * Deserializes a single <code>Object</code> from an array of bytes.
     *
     * @param data The serialized data
     * @return the deserialized Object
     * @throws SerializationException
     */
    public static Object deserialize(final byte[] data)
			throws SerializationException {
		Assert.notNull(data, "byte[]");
		
		ByteArrayInputStream buffer = new ByteArrayInputStream(data);
		
		return deserialize(buffer);
    }
}
