/*
 * Holds an in-memory array of records and serves it as pages, alongside a parallel boolean array
 * of check marks, a selected record index and a lazily created sort comparator. setAll replaces
 * the records, clears checks and selection, re-sorts with any existing comparator and clamps the
 * page index. sort, search, filter and the page moves all work on that same buffer. Page
 * arithmetic comes from recordsPerPage and size(); with paging off, the whole buffer counts as one
 * page. The checked array must stay the same length as buffer, or getChecked returns null.
 */
package com.sylelix.cache;

import com.sylelix.beans.BeanComparator;
import com.sylelix.beans.GenericPropertyComparator;
import com.sylelix.beans.PropertyComparator;
import com.sylelix.beans.SimpleBeanComparator;
import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.LogFactory;
import com.sylelix.lang.StringUtil;
import com.sylelix.lang.converters.ConvertUtil;
import com.sylelix.lang.match.ConventionMatcher;
import com.sylelix.lang.match.Matcher;
import com.sylelix.lang.reflect.BeanClass;
import com.sylelix.lang.reflect.BeanClassUtil;
import com.sylelix.lang.reflect.Property;
import com.sylelix.lang.reflect.SelfDescribed;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.logging.Log;

@SuppressWarnings("unchecked")
public class GenericPageable implements Pageable{
	
	protected Log LOG = LogFactory.getLog(getClass().getName());
	
	protected boolean paging = true;
	
	protected int recordsPerPage = 10;
	
	/**
	 * Raw page number; getPageIndex reports -1 for an empty buffer and 0 with paging off, whatever
	 * this holds.
	 */
	protected int pageIndex = 0;
	
	/**
	 * Position in the whole buffer, not within the page; -1 means nothing is selected.
	 */
	protected int recordIndex = -1;
	
	protected Object[] buffer = null;
	
	/**
	 * One flag per buffer slot; setAll and sort reallocate it to size().
	 */
	protected boolean[] checked = null;

	/**
	 * Stays null until getBeanComparatorForSort is first called, so setAll sorts only after a sort
	 * has been requested.
	 */
	protected BeanComparator beanComparator = null;
	
	public BeanComparator getBeanComparatorForSort() {
		if (beanComparator == null)
			beanComparator = createBeanComparator();
		return beanComparator;
	}
	
	protected BeanComparator createBeanComparator() {
		return new SimpleBeanComparator();
	}
	
	public void sort(final String name) {
		if (name == null || name.length() == 0)
			return;
		BeanComparator c = getBeanComparatorForSort();
		// Sorting again by the active property flips its direction; a new name discards all
		// earlier property comparators and installs a single ascending, case-insensitive one.
		PropertyComparator pc = c.findPropertyComparator(name);
		if (pc != null)
			pc.setDescent(!pc.isDescent());
		else {
			c.setPropertyComparators(null);
			GenericPropertyComparator gpc = new GenericPropertyComparator();
			gpc.setName(name);
			gpc.setCaseSensitive(false);
			gpc.setDescent(false);
			c.addPropertyComparator(gpc);
		}
		// Checked records are captured as objects before sorting, because sorting moves them and
		// the old boolean positions would then mark different records.
		Object[] chk = getChecked();
		if (getRecordIndex() == -1) {
			if (buffer != null)
				Arrays.sort(buffer, c);
		}
		else {
			if (buffer != null) {
				// The selected record is held by reference so that, after sorting, it can be found
				// by identity and the selection and page can follow it.
				Object sel = getAll()[getRecordIndex()];
				Arrays.sort(buffer, c);
				int len = buffer.length;
				for (int i = 0; i < len; i++)
					if (buffer[i] == sel) {
						setRecordIndex(i);
						setPageIndex(computPageIndex(i));
						break;
					}
			}
		}
		int size = size();
		// Check marks are rebuilt by identity. For example, a checked record that moves from slot
		// 0 to slot 3 ends with checked[3] true; if getChecked returned null, all marks end
		// cleared.
		checked = new boolean[size];
		if (chk != null && chk.length > 0) {
			int len = chk.length;
			for (int i = 0; i < len; i++) {
				Object sel = chk[i];
				for (int k = 0; k < size; k++) {
					if (buffer[k] == sel)
						checked[k] = true;
				}
			}
		}
	}

	public PropertyComparator getCurrentPropertyComparator() {
		// After sort picks a new name, the first comparator is the only one.
		if (getBeanComparatorForSort().getPropertyComparators().length == 0)
			return null;
		else
			return getBeanComparatorForSort().getPropertyComparators()[0];
	}

	public int search(final String[] names, final Object obj) {
		if (buffer == null || buffer.length == 0)
			return -1;
		// With no names, records are compared with equals, and a null record matches a null obj.
		if (names == null || names.length == 0) {
			for (int i = 0; i < buffer.length; i++) {
				if (buffer[i] != null && buffer[i].equals(obj))
					return i;
				else if (buffer[i] == null && obj == null)
					return i;
			}
		} else {
			// A fresh comparator is built here, so searching leaves the sort order untouched; the
			// first record comparing equal to obj on all the named properties, ignoring case,
			// wins.
			BeanComparator c = createBeanComparator();
			for (int i = 0; i < names.length; i++) {
				GenericPropertyComparator gpc = new GenericPropertyComparator();
				gpc.setName(names[i]);
				gpc.setCaseSensitive(false);
				gpc.setDescent(false);
				c.addPropertyComparator(gpc);
			}
			for (int i = 0; i < buffer.length; i++) {
				if (c.compare(buffer[i], obj) == 0)
					return i;
			}
		}
		return -1;
	}
	
	/**
	 * 是否启用分页
	 *
	 */
	public boolean isPaging() {
		return paging;
	}

	/**
	 * 启用/禁用分页
	 * 
	 * @param paging
	 *            true表示启用分页功能, false表示禁用分页功能
	 */
	public void setPaging(final boolean paging) {
		this.paging = paging;
	}

	/**
	 * 每页显示的记录条数
	 *
	 */
	public int getRecordsPerPage() {
		return recordsPerPage;
	}

	/**
	 * 修改每页显示的记录条数，会尝试更新页索引，使修改前后页的第一条记录索引的位置尽量保持不变
	 * 
	 * @param records
	 *            待设置的每页显示的记录条数
	 */
	public void setRecordsPerPage(final int records) {
		// Zero or negative sizes are ignored.
		if (records <= 0)
			return;
		if (getPageIndex() <= 0) {
			recordsPerPage = records;
			return;
		}
		// Keeps the old page's first record visible: on page 2 at 10 per page the base is 20;
		// switching to 15 per page gives page 20/15 = 1, which covers records 15 to 29.
		int baseIndex = computPageBaseRecordIndex(getPageIndex());
		recordsPerPage = records;
		setPageIndex(computPageIndex(baseIndex));
	}

	/**
	 * 获取当前页索引(索引从0开始)
	 *
	 */
	public int getPageIndex() {
		if (size() == 0)
			return -1;
		if (!isPaging())
			return 0;
		return pageIndex;
	}

	/**
	 * 设置当前页索引(索引从0开始)
	 * 
	 * @param index
	 *            待设置的当前页索引
	 */
	public void setPageIndex(final int index) {
		// Out-of-range requests are ignored, so prevPage on the first page and nextPage on the
		// last do nothing, and with an empty buffer every index is rejected.
		if (index < 0 || index >= computPageCount())
			return;
		pageIndex = index;
	}

	/**
	 * 获取所有记录元素
	 *
	 */
	public Object[] getAll() {
		return buffer;
	}

	/**
	 * 设置所有记录元素,设置完成后会尝试更新当前页索引，使其不超过最大页索引
	 * 
	 * @param data
	 *            待设置的所有记录元素列表
	 */
	public void setAll(final Object[] data) {
		buffer = data;
		checked = new boolean[size()];
		// The caller's array is sorted in place, because buffer refers to it directly.
		if (buffer != null && beanComparator != null)
			Arrays.sort(buffer, beanComparator);
		// Old positions mean nothing in the new data, so the selection is cleared.
		recordIndex = -1;
		if (!isPaging())
			return;
		int pageCount = computPageCount();
		// A page past the end is pulled back to the last page: page 4 with 25 new records at 10
		// per page becomes page 2.
		if (getPageIndex() >= pageCount) {
			if (pageCount == 0)
				pageIndex = 0;
			else
				pageIndex = pageCount - 1;
		}
	}

	/**
	 * 获取当前页选中的记录索引,如果未选中则返回-1
	 *
	 */
	public int getRecordIndex() {
		return recordIndex;
	}

	/**
	 * 设置当前页选中的记录索引
	 * 
	 * @param index
	 *            索引值
	 */
	public void setRecordIndex(int index) {
		if (index < 0 || index >= size())
			return;
		recordIndex = index;
	}

	/**
	 * 获取记录缓存集合的大小
	 *
	 */
	public int size() {
		if (getAll() == null)
			return 0;
		return getAll().length;
	}

	/**
	 * 计算总页数
	 *
	 */
	public int computPageCount() {
		if (size() == 0)
			return 0;
		if (!isPaging())
			return 1;
		final int len = size();
		// Ceiling division: 25 records at 10 per page gives 2, and because 25 > 20 the count
		// becomes 3.
		int count = len / getRecordsPerPage();
		if (len > count * getRecordsPerPage())
			count++;
		return count;
	}

	/**
	 * 计算指定页中第一条记录在记录缓存中的位置索引
	 *
	 */
	public int computPageBaseRecordIndex(final int pageIndex) {
		// Negative input, such as the -1 reported for an empty buffer, maps to record 0.
		if (pageIndex < 0)
			return 0;
		return pageIndex * getRecordsPerPage();
	}

	/**
	 * 计算指定的记录所在页的页索引
	 *
	 */
	public int computPageIndex(final int recordIndex) {
		if (recordIndex < 0)
			return 0;
		if (size() == 0)
			return 0;
		if (!isPaging())
			return 0;
		return recordIndex / getRecordsPerPage();
	}

	/**
	 * 跳至第一页
	 *
	 */
	public void fristPage() {
		setPageIndex(0);
	}

	/**
	 * 跳至上一页
	 *
	 */
	public void prevPage() {
		setPageIndex(getPageIndex() - 1);
	}

	/**
	 * 跳至下一页
	 *
	 */
	public void nextPage() {
		setPageIndex(getPageIndex() + 1);
	}

	/**
	 * 跳至最后一页
	 *
	 */
	public void lastPage() {
		setPageIndex(computPageCount() - 1);
	}

	/**
	 * 获取当前页的所有记录
	 *
	 */
	public Object[] currentPageRecords() {
		// With paging off, the buffer itself is returned rather than a copy.
		final int size = size();
		if (size == 0)
			return null;
		if (!isPaging())
			return getAll();
		final int start = computPageBaseRecordIndex(getPageIndex());
		final int limit = getRecordsPerPage();
		int count = 0;
		int i = start;
		// count ends as min(limit, size - start): page 2 of 25 records at 10 per page gives start
		// 20 and count 5.
		while (i < size && count < limit) {
			i++;
			count++;
		}
		if (count == 0)
			return null;
		// The result is typed by the first record's class, so every record on the page must be
		// assignable to it.
		Object[] result = (Object[]) Array.newInstance(getAll()[0].getClass(),
				count);
		System.arraycopy(getAll(), start, result, 0, count);
		return result;
	}

	/**
	 * 获取当前页中选中的记录，如果未选中则返回null
	 *
	 */
	public Object currentRecord() {
		return recordAt(getRecordIndex());
	}

	/**
	 * 获取指定位置的记录
	 * 
	 * @param index
	 *            记录的位置索引
	 */
	public Object recordAt(final int index) {
		if (size() == 0)
			return null;
		if (index < 0 || index >= size())
			return null;
		return getAll()[index];
	}

	/**
	 * 获取指定位置的记录列表
	 * 
	 * @param indexes
	 *            记录的位置索引列表
	 */
	public Object[] recordsAt(final int[] indexes) {
		if (size() == 0)
			return null;
		if (indexes == null || indexes.length == 0)
			return null;
		Object[] result = (Object[]) Array.newInstance(getAll()[0].getClass(),
				indexes.length);
		// Indexes out of range yield null entries instead of failing.
		for (int i = 0; i < indexes.length; i++)
			result[i] = recordAt(indexes[i]);
		return result;
	}

	/**
	 * 获取当前页的选中状态(索引对应当前页中记录的位置索引)
	 *
	 */
	public boolean[] isCheckedOfCurrentPageRecords() {
		final int size = size();
		if (size == 0)
			return new boolean[0];
		if (!isPaging())
			return checked;
		final int start = computPageBaseRecordIndex(getPageIndex());
		final int limit = getRecordsPerPage();
		int count = 0;
		int i = start;
		while (i < size && count < limit) {
			i++;
			count++;
		}
		if (count == 0)
			return new boolean[0];
		boolean[] result = new boolean[count];
		System.arraycopy(checked, start, result, 0, count);
		return result;
	}

	/**
	 * 设置记录的选中状态
	 *
	 */
	public void setChecked(int index, boolean checked) {
		// index is a buffer position, not a page position, and must lie within 0 to size()-1.
		this.checked[index] = checked;
	}

	/**
	 * 设置当前页中所有记录的选中状态
	 * 
	 * @param checked
	 *            选中状态
	 */
	public void setCheckedOfCurrentPage(final boolean checked) {
		final int size = size();
		if (size == 0)
			return;
		if (!isPaging()) {
			for (int i = 0; i < size; i++)
				this.checked[i] = checked;
			return;
		}
		final int start = computPageBaseRecordIndex(getPageIndex());
		final int limit = getRecordsPerPage();
		int count = 0;
		int i = start;
		while (i < size && count < limit) {
			i++;
			count++;
		}
		if (count == 0)
			return;
		// Only the slots of the visible page are changed; other pages keep their marks.
		for (i = start; i < start + count; i++)
			this.checked[i] = checked;
	}

	/**
	 * 设置所有记录的选中状态
	 * 
	 * @param checked
	 *            选中状态
	 */
	public void setCheckedOfAll(final boolean checked) {
		final int size = size();
		if (size == 0)
			return;
		for (int i = 0; i < size; i++)
			this.checked[i] = checked;
	}

	/**
	 * 当前页的记录是否都已经被选中
	 *
	 */
	public boolean isCheckedOfCurrentPage() {
		boolean[] cks = isCheckedOfCurrentPageRecords();
		// An empty page counts as not checked.
		if (cks == null || cks.length == 0)
			return false;
		int len = cks.length;
		for (int i = 0; i < len; i++)
			if (!cks[i])
				return false;
		return true;
	}

	/**
	 * 获取所有选中的记录集合
	 *
	 */
	public Object[] getChecked() {
		// Returns null unless checked matches the buffer length; if nothing is checked, it returns
		// an empty array typed by the first record's class.
		if (checked == null || checked.length == 0
				|| checked.length != size())
			return null;
		int len = checked.length;
		Class clazz = getAll()[0].getClass();
		Object[] result = (Object[]) Array.newInstance(clazz, 0);
		for (int i = 0; i < len; i++) {
			if (checked[i])
				result = ArrayUtil.addElement(result, getAll()[i], clazz);
		}
		return result;
	}
	
	protected Matcher createMatcher() {
		return new ConventionMatcher();
	}

	/**
	 * Subclasses override this to choose columns; here it returns every readable property name.
	 */
	public String[] displayable() {
		return viewable();
	}
	
	public String[] viewable() {
		if (size() == 0)
			return new String[0];
		// Column names come from the first record only, via its own introspect when SelfDescribed,
		// otherwise by class lookup; a lookup failure is logged and yields no names.
		Object o = getAll()[0];
		BeanClass bc = null;
		if (o instanceof SelfDescribed)
			bc = ((SelfDescribed) o).introspect();
		else {
			try {
				bc = BeanClassUtil.getBeanClass(o.getClass().getName());
			}
			catch (Throwable t) {
				LOG.error(o.getClass().getName(), t);
				return new String[0];
			}
		}
		Property[] ps = bc.readable();
		int len = ps.length;
		String[] names = new String[len];
		for (int i = 0; i < len; i++)
			names[i] = ps[i].getName();
		return names;
	}

	public String toViewText(final String pName, final Object bean, final int index) {
		// index is only checked for being non-negative and plays no other part.
		if (index < 0 || bean == null)
			return null;
		BeanClass bc = null;
		if (bean instanceof SelfDescribed)
			bc = ((SelfDescribed) bean).introspect();
		else {
			try {
				bc = BeanClassUtil.getBeanClass(bean.getClass().getName());
			}
			catch (Throwable t) {
				LOG.error(bean.getClass().getName(), t);
				return null;
			}
		}
		Object v = null;
		try {
			// A failed property read is logged and treated as no text.
			v = bc.get(pName).read(bean);
		}
		catch (Throwable t) {
			LOG.error(pName, t);
		}
		if (v == null)
			return null;
		if (v instanceof String)
			return (String) v;
		else {
			return ConvertUtil.convert(v);
		}
	}
	
	/**
	 * 过滤记录：propValue按空格拆分为多个模式，每个模式都须匹配某个属性的显示文本，记录才会保留
	 * 
	 */
	public void filter(final String propName, final String propValue) throws Throwable {
		if (size() == 0)
			return;
		if (propValue == null || propValue.length() == 0)
			return;
		if (propName == null || propName.length() == 0)
			return;
		String[] names = null;
		// "*" matches against every displayable column; any other name matches only that property.
		if ("*".equals(propName))
			names = displayable();
		else
			names = new String[]{propName};
		// One matcher per space-separated piece: for "ab cd", a record is kept when "ab" matches
		// some property text and "cd" matches some property text, possibly the same one.
		String[] pats = StringUtil.split(propValue, " ");
		int count = pats.length;
		Matcher[] matchers = new Matcher[count];
		for (int i = 0; i < count; i++) {
			matchers[i] = createMatcher();
			matchers[i].setPattern(pats[i]);
		}
		int size = names.length;
		Object[] items = getAll();
		int len = items.length;
		ArrayList list = new ArrayList();
		try {
			for (int i = 0; i < len; i++) {
				// ms records which patterns have already matched, so each pattern counts once per
				// record.
				boolean[] ms = new boolean[count];
				int match = 0;
				for (int j = 0; j < size; j++) {
					String s = toViewText(names[j], items[i], i);
					if (s != null)
						for (int k = 0; k < count; k++) {
							if (ms[k])
								continue;
							if (matchers[k].match(s)) {
								match++;
								ms[k] = true;
							}
							// Once all patterns match, pushing j and k to their limits ends both
							// loops early.
							if (match >= count) {
								j = size;
								k = count;
							}
						}
				}
				if (match >= count)
					list.add(items[i]);
			}
			// If nothing is removed, the buffer is left as it is, so selection and check marks
			// survive; otherwise setAll resets them.
			if (list.size() == size())
				return;
			Object o = getAll()[0];
			Object[] result = list.toArray((Object[]) Array
					.newInstance(o.getClass(), list.size()));
			setAll(result);
		}
		catch (Throwable t) {
			throw t;
		}
		finally {
			list.clear();
		}
	}
}
