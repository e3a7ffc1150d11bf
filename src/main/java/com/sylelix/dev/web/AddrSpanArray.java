/*
 * Presents either the white list or the black list of an AddrControl as an editable array of
 * AddrSpan entries, with the white flag choosing the list once at construction. On each change the
 * array is written back into that same list and announced as an "array" property event through the
 * optional EventWrapper. New entries start as disabled single-address spans, and single entries
 * are edited in a dialog that works on a copy.
 */
package com.sylelix.dev.web;

import com.sylelix.beans.Copy;
import com.sylelix.beans.EventWrapper;
import com.sylelix.beans.GenericEventWrapper;
import com.sylelix.beans.WrappableArray;
import com.sylelix.facet.swt.BeanDialog;
import com.sylelix.io.ClassPathResource;
import com.sylelix.io.Resource;
import com.sylelix.lang.Assert;
import com.sylelix.lang.LocalSystem;
import com.sylelix.mast.security.AddrControl;
import com.sylelix.mast.security.AddrSpan;

import java.beans.PropertyChangeEvent;
import java.util.Arrays;

import org.eclipse.swt.widgets.Shell;

public class AddrSpanArray extends WrappableArray {
	private static final Resource CHK_IMG_URL = new ClassPathResource("com/sylelix/images/checked.gif");

	/**
	 * Element class, resolved by name on first use and shared by all instances.
	 */
	static Class addrSpanClass;

	private AddrControl _addrControl;
	private boolean _white;
	private EventWrapper _wrapper;

	public AddrSpanArray(AddrControl addrControl, boolean white,
			EventWrapper wrapper) throws ClassNotFoundException {
		super(loadAddrSpanClass());

		Assert.notNull(addrControl, "addrControl");

		if (white)
			set(addrControl.getWhiteList());
		else
			set(addrControl.getBlackList());

		this._addrControl = addrControl;
		this._white = white;
		this._wrapper = wrapper;
	}

	/**
	 * A missing class is rethrown as NoClassDefFoundError, an unchecked Error, so the super call
	 * in the constructor need not catch it.
	 */
	private static Class loadAddrSpanClass() {
		if (addrSpanClass == null) {
			try {
				addrSpanClass = Class
						.forName("com.sylelix.mast.security.AddrSpan");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		return addrSpanClass;
	}

	protected void changed() {
		if (_addrControl != null) {
			if (_white)
				_addrControl
						.setWhiteList((AddrSpan[]) get());
			else
				_addrControl
						.setBlackList((AddrSpan[]) get());
		}
		// The event's old value is null, so listeners receive only the new array.
		if (_wrapper != null)
			_wrapper.firePropertyChange(new PropertyChangeEvent(this, "array",
					null, get()));
	}

	/**
	 * Only effective spans get the checked image; others get no image.
	 */
	public Resource getImage(int i) {
		AddrSpan span = (AddrSpan) get(i);
		if (span.isEffective())
			return CHK_IMG_URL;

		return null;
	}

	public Object newElement() {
		AddrSpan span = new AddrSpan();
		span.setEffective(false);
		span.setStart(LocalSystem.getProperty("com.sylelix.sys.localhost",
				"127.0.0.1"));
		span.setEnd(span.getStart());
		span.validate();
		return span;
	}

	/**
	 * Sorts by AddrSpan's natural ordering, then reloads the array from a fresh read of the chosen
	 * list.
	 */
	public void sort() {
		if (_white) {
			Arrays.sort(_addrControl.getWhiteList());
			set(_addrControl.getWhiteList());
		} else {
			Arrays.sort(_addrControl.getBlackList());
			set(_addrControl.getBlackList());
		}
	}

	public void modify(int index, Shell shell) {
		AddrSpan[] spans = (AddrSpan[]) get();

		AddrSpan sel = spans[index];
		AddrSpan bean = new AddrSpan();
		// Editing a copy means a cancelled dialog, which returns null, leaves the stored span
		// unchanged; the copy is validated before it replaces the entry.
		Copy.to(sel, bean);

		BeanDialog dlg = new BeanDialog(shell, loadAddrSpanClass(),
				new GenericEventWrapper(), false);
		if (null == dlg.open(bean))
			return;

		bean.validate();

		set(index, bean);
	}
}
