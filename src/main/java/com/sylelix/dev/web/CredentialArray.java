/*
 * Exposes the items of a Credentials object as an editable array of Credential beans. On each
 * change the whole array is written back with setItems and an "array" property event is fired;
 * single entries are edited in a dialog.
 */
package com.sylelix.dev.web;

import com.sylelix.beans.Copy;
import com.sylelix.beans.EventWrapper;
import com.sylelix.beans.GenericEventWrapper;
import com.sylelix.beans.WrappableArray;
import com.sylelix.facet.swt.BeanDialog;
import com.sylelix.lang.Assert;
import com.sylelix.mast.security.Credential;
import com.sylelix.mast.security.Credentials;

import java.beans.PropertyChangeEvent;

import org.eclipse.swt.widgets.Shell;

public class CredentialArray extends WrappableArray {
	static Class credentialClass;

	private Credentials _credentials;
	private EventWrapper _wrapper;

	public CredentialArray(Credentials credentials,
			final EventWrapper wrapper)
			throws ClassNotFoundException {
		super(loadCredentialClass());

		Assert.notNull(credentials, "credentials");

		set(credentials.getItems());

		_credentials = credentials;
		_wrapper = wrapper;
	}

	/**
	 * Resolves the class once into the shared static field; a missing class becomes
	 * NoClassDefFoundError.
	 */
	private static Class loadCredentialClass() {
		if (credentialClass == null) {
			try {
				credentialClass = Class
						.forName("com.sylelix.mast.security.Credential");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		return credentialClass;
	}

	protected void changed() {
		if (_credentials != null)
			_credentials.setItems((Credential[]) get());
		if (_wrapper != null)
			_wrapper.firePropertyChange(new PropertyChangeEvent(this, "array",
					null, get()));
	}

	public void modify(int index, Shell shell) {
		Credential[] items = (Credential[]) get();

		Credential sel = items[index];
		Credential bean = new Credential();
		// Edits happen on a copy, so cancelling the dialog, which returns null, keeps the
		// original; on success the copy replaces the entry at index.
		Copy.to(sel, bean);

		BeanDialog dlg = new BeanDialog(shell, loadCredentialClass(),
				new GenericEventWrapper(), false);
		if (null == dlg.open(bean))
			return;

		set(index, bean);
	}
}
