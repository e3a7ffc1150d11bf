/*
 * Adds view, edit and search behaviour to a pageable bean list and delegates it to an optional
 * DataModel. Without a model it falls back to simple defaults. Titles are the property names
 * themselves. HTML fragments are a non-breaking space, and validation scripts are empty. Editable
 * names are the writable properties of the first bean, and searchable names are the viewable ones.
 * Sorting uses a comparator that reads each sort property from both beans and compares them in
 * turn until one differs.
 */
package com.sylelix.cache;

import com.sylelix.beans.AbstractBeanComparator;
import com.sylelix.beans.BeanComparator;
import com.sylelix.beans.PropertyComparator;
import com.sylelix.lang.reflect.BeanClass;
import com.sylelix.lang.reflect.BeanClassUtil;
import com.sylelix.lang.reflect.Property;
import com.sylelix.lang.reflect.SelfDescribed;

import javax.servlet.http.HttpServletRequest;

public class DataCache extends GenericPageable {

	protected DataModel model;

	public DataModel getModel() {
		return model;
	}

	public void setModel(DataModel model) {
		this.model = model;
	}

	public String titleOf(String pName) {

		if (getModel() == null) {
			return pName;
		}

		return model.titleOf(pName);
	}

	public String[] viewable() {

		if (getModel() != null) {
			return getModel().viewable();
		}
		return super.viewable();
	}

	public String toViewText(String pName, Object bean, int index) {

		if (getModel() != null) {
			return getModel().toViewText(pName, bean, index);
		}
		return super.toViewText(pName, bean, index);
	}

	public String toViewHtml(
		String pName,
		Object bean,
		int index,
		HttpServletRequest request) {

		if (getModel() == null) {
			return "&nbsp;";
		}
		return getModel().toViewHtml(pName, bean, index, request);
	}

	public String[] editable() {

		if (getModel() == null) {
			if (size() == 0)
				return new String[0];
			// Only the first bean is introspected, so the editable names reflect that bean's class
			// alone.
			Object first = getAll()[0];
			BeanClass bc = null;
			// A SelfDescribed bean supplies its own BeanClass, while any other bean is
			// introspected by class name. A failure there is logged and gives no editable names.
			if (first instanceof SelfDescribed) {
				bc = ((SelfDescribed) first).introspect();
			} else {
				try {
					bc =
						BeanClassUtil.getBeanClass(
							first.getClass().getName());
				} catch (Throwable t) {
					LOG.error(first.getClass().getName(), t);
					return new String[0];
				}
			}
			Property[] ps = bc.writable();
			int len = ps.length;
			String[] names = new String[len];
			for (int i = 0; i < len; i++) {
				names[i] = ps[i].getName();
			}
			return names;
		}

		return getModel().editable();
	}

	public String[] searchable() {

		if (getModel() == null) {
			return viewable();
		}

		return getModel().searchable();
	}

	public String toEditHtml(
		String pName,
		Object bean,
		HttpServletRequest request) {

		if (getModel() == null) {
			return "&nbsp;";
		}
		return getModel().toEditHtml(pName, bean, request);
	}

	public String toEditValidateScript(
		String pName,
		HttpServletRequest request) {

		if (getModel() == null) {
			return "";
		}
		return getModel().toEditValidateScript(pName, request);
	}

	public String toSearchHtml(
		String pName,
		Object bean,
		HttpServletRequest request) {

		if (getModel() == null) {
			return "&nbsp;";
		}
		return getModel().toSearchHtml(pName, bean, request);
	}

	public boolean isDeprecated(String pName) {

		if (getModel() == null) {
			return false;
		}
		return getModel().isDeprecated(pName);
	}

	public BeanComparator getBeanComparatorForSort() {
		// The comparator is created once and kept in the inherited field, so later sorts reuse it.
		if (beanComparator == null) {
			beanComparator = new DataCacheBeanComparator();
		}
		return beanComparator;
	}

	private class DataCacheBeanComparator extends AbstractBeanComparator {

		public int compare(Object o1, Object o2) {

			if (o1 == o2) {
				return 0;
			}

			// A null bean sorts before a non-null one.
			if (o1 == null && o2 != null) {
				return -1;
			}

			if (o1 != null && o2 == null) {
				return 1;
			}

			if (o1 == null && o2 == null) {
				return 0;
			}

			PropertyComparator[] pcs = getPropertyComparators();
			int len = pcs.length;
			// With no sort properties, every pair counts as equal.
			if (len == 0)
				return 0;
			BeanClass bc1 = null;
			BeanClass bc2 = null;

			try {
				bc1 =
					(o1 instanceof SelfDescribed)
						? ((SelfDescribed) o1).introspect()
						: BeanClassUtil.getBeanClass(
							o1.getClass().getName());
				bc2 =
					(o2 instanceof SelfDescribed)
						? ((SelfDescribed) o2).introspect()
						: BeanClassUtil.getBeanClass(
							o2.getClass().getName());
			} catch (Throwable t) {
				// If either bean cannot be introspected, the pair is treated as equal and the sort
				// carries on.
				DataCache.this.LOG.warn("Parse class", t);
				return 0;
			}

			// String properties are compared by their view text
			for (int i = 0; i < pcs.length; i++) {
				Object v1 = null;
				Object v2 = null;
				try {
					Property p1 = bc1.get(pcs[i].getName());
					Property p2 = bc2.get(pcs[i].getName());
					// A property name the bean class does not have is compared by its view text,
					// which toViewText produces with index 0.
					if (p1 != null) {
						if (!"java.lang.String".equals(
							p1.getType().getQulifiedName())) {
							v1 = p1.read(o1);
						} else {
							v1 =
								DataCache.this.toViewText(
									pcs[i].getName(),
									o1,
									0);
						}
					} else {
						v1 = DataCache.this.toViewText(pcs[i].getName(), o1, 0);
					}

					if (p2 != null) {
						if (!"java.lang.String".equals(
							p2.getType().getQulifiedName())) {
							v2 = p2.read(o2);
						} else {
							v2 =
								DataCache.this.toViewText(
									pcs[i].getName(),
									o2,
									0);
						}
					} else {
						v2 = DataCache.this.toViewText(pcs[i].getName(), o2, 0);
					}
				} catch (Throwable t) {
					// A property that cannot be read is logged and skipped, so the next sort
					// property decides the order.
					DataCache.this.LOG.warn(pcs[i].getName(), t);
					continue;
				}
				// For example, with sort properties name then age, two beans that differ only in
				// age tie on name, and the age comparison decides.
				int result = pcs[i].compare(v1, v2);
				if (result != 0) {
					return result;
				}
			}

			return 0;
		}
	}
}
