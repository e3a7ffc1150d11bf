package com.sylelix.lang;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Methods for arrays: each change returns a new array of the given component type, and the
 * multi-dimensional helpers walk an array through flat positions and subscript arrays.
 */
public class ArrayUtil {

	/**
	 * Returns a new array holding the elements of array (null counts as empty) followed by element.
	 */
	public static Object[] addElement(Object[] array, Object element, Class componentType) {
		int len = array == null ? 0 : array.length;
		Object[] result = (Object[]) Array.newInstance(componentType, len + 1);
		if (len > 0) {
			System.arraycopy(array, 0, result, 0, len);
		}
		result[len] = element;
		return result;
	}

	/**
	 * Returns a new array holding the elements of array followed by those of elements; either may
	 * be null.
	 */
	public static Object[] addElements(Object[] array, Object[] elements, Class componentType) {
		int len1 = array == null ? 0 : array.length;
		int len2 = elements == null ? 0 : elements.length;
		Object[] result = (Object[]) Array.newInstance(componentType, len1 + len2);
		if (len1 > 0) {
			System.arraycopy(array, 0, result, 0, len1);
		}
		if (len2 > 0) {
			System.arraycopy(elements, 0, result, len1, len2);
		}
		return result;
	}

	/**
	 * Returns a new array without the element at index. An index out of range, or a null array,
	 * returns the array unchanged.
	 */
	public static Object[] removeElement(Object[] array, int index, Class componentType) {
		if (array == null || index < 0 || index >= array.length) {
			return array;
		}
		Object[] result = (Object[]) Array.newInstance(componentType, array.length - 1);
		System.arraycopy(array, 0, result, 0, index);
		System.arraycopy(array, index + 1, result, index, array.length - index - 1);
		return result;
	}

	/**
	 * Returns a new array without the elements at the given indexes; indexes out of range are
	 * ignored.
	 */
	public static Object[] removeElement(Object[] array, int[] indexes, Class componentType) {
		if (array == null || indexes == null || indexes.length == 0) {
			return array;
		}
		boolean[] removed = new boolean[array.length];
		int count = 0;
		for (int i = 0; i < indexes.length; i++) {
			int idx = indexes[i];
			if (idx >= 0 && idx < array.length && !removed[idx]) {
				removed[idx] = true;
				count++;
			}
		}
		if (count == 0) {
			return array;
		}
		Object[] result = (Object[]) Array.newInstance(componentType, array.length - count);
		for (int i = 0, k = 0; i < array.length; i++) {
			if (!removed[i]) {
				result[k++] = array[i];
			}
		}
		return result;
	}

	/**
	 * Returns a new array without the first element equal to element; unchanged if none is.
	 */
	public static Object[] removeElement(Object[] array, Object element, Class componentType) {
		Integer index = indexOf(array, element);
		if (index == null) {
			return array;
		}
		return removeElement(array, index.intValue(), componentType);
	}

	/**
	 * Swaps two elements in place. False, with nothing changed, when the array is null or an index
	 * is out of range.
	 */
	public static boolean swap(Object[] array, int index1, int index2) {
		if (array == null || index1 < 0 || index2 < 0 || index1 >= array.length || index2 >= array.length) {
			return false;
		}
		Object o = array[index1];
		array[index1] = array[index2];
		array[index2] = o;
		return true;
	}

	/**
	 * The index of the first element equal to element (null matches null), or null when none is.
	 */
	public static Integer indexOf(Object[] array, Object element) {
		if (array == null) {
			return null;
		}
		for (int i = 0; i < array.length; i++) {
			if (Equal.to(array[i], element)) {
				return new Integer(i);
			}
		}
		return null;
	}

	public static boolean contains(Object[] array, Object element) {
		return indexOf(array, element) != null;
	}

	/**
	 * A modifiable list holding the elements of array (empty for null).
	 */
	public static List asList(Object[] array) {
		List list = new ArrayList();
		if (array != null) {
			list.addAll(Arrays.asList(array));
		}
		return list;
	}

	/**
	 * Sorts a copy of array with the comparator and returns it.
	 */
	public static Object[] sort(Object[] array, Comparator comparator) {
		if (array == null) {
			return null;
		}
		Object[] result = array.clone();
		Arrays.sort(result, comparator);
		return result;
	}

	/**
	 * The lengths of each dimension of array (taken from the first element of each level), e.g.
	 * {2, 3} for new int[2][3]. A null or non-array gives an empty array.
	 */
	public static int[] getLengths(Object array) {
		if (array == null || !array.getClass().isArray()) {
			return new int[0];
		}
		int dims = 0;
		for (Class c = array.getClass(); c.isArray(); c = c.getComponentType()) {
			dims++;
		}
		int[] lens = new int[dims];
		Object o = array;
		for (int i = 0; i < dims; i++) {
			if (o == null || !o.getClass().isArray()) {
				break;
			}
			lens[i] = Array.getLength(o);
			o = lens[i] > 0 ? Array.get(o, 0) : null;
		}
		return lens;
	}

	/**
	 * The total element count over the lengths (their product); 0 for no lengths.
	 */
	public static int getSize(int[] lengths) {
		if (lengths == null || lengths.length == 0) {
			return 0;
		}
		int size = 1;
		for (int i = 0; i < lengths.length; i++) {
			size *= lengths[i];
		}
		return size;
	}

	/**
	 * Turns a flat position into a subscript array, the last dimension varying fastest.
	 */
	public static int[] getIndexes(int position, int[] lengths) {
		int[] indexes = new int[lengths.length];
		int p = position;
		for (int i = lengths.length - 1; i >= 0; i--) {
			if (lengths[i] > 0) {
				indexes[i] = p % lengths[i];
				p = p / lengths[i];
			}
		}
		return indexes;
	}

	public static Object getElement(Object array, int[] indexes) {
		Object o = array;
		for (int i = 0; i < indexes.length; i++) {
			o = Array.get(o, indexes[i]);
		}
		return o;
	}

	public static void setElement(Object array, int[] indexes, Object value) {
		Object o = array;
		for (int i = 0; i < indexes.length - 1; i++) {
			o = Array.get(o, indexes[i]);
		}
		Array.set(o, indexes[indexes.length - 1], value);
	}

	/**
	 * Subscript text, e.g. "[2][3]" for {2, 3}.
	 */
	public static String indexesToString(int[] indexes) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < indexes.length; i++) {
			buf.append('[').append(indexes[i]).append(']');
		}
		return buf.toString();
	}

	/**
	 * The component type under all array levels, e.g. int for int[][].
	 */
	public static Class getBaseComponentType(Class clazz) {
		Class c = clazz;
		while (c.isArray()) {
			c = c.getComponentType();
		}
		return c;
	}

	/**
	 * The name of an array class as written in source, e.g. "java.lang.String[][]".
	 */
	public static String getDefineName(Class clazz) {
		StringBuffer buf = new StringBuffer(getBaseComponentType(clazz).getName());
		for (Class c = clazz; c.isArray(); c = c.getComponentType()) {
			buf.append("[]");
		}
		return buf.toString();
	}
}
