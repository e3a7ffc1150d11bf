/*
 * Builds a white, gap-free grid of child panels once in the constructor; callers then fetch the
 * panels by index and fill them. A horizontal layout puts all size children in one row, while a
 * vertical one stacks them in a single column, and each child gets its own one-column grid with
 * the given margin.
 */
package com.sylelix.facet.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Composite holding a fixed number of child composites laid out in a row or a column.
 */
public class MultiComposite extends Composite {
	private Composite[] _children;

	public MultiComposite(Composite parent, boolean horizontal, int size,
			int margin) {
		super(parent, SWT.NONE);

		// layout
		GridLayout layout = new GridLayout();
		if (horizontal) {
			layout.numColumns = size;
		} else {
			layout.numColumns = 1;
		}
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);
		setBackground(Colors.WHITE);

		// The parent's layout reads this GridData, so the parent is expected to use a GridLayout.
		setLayoutData(new GridData(GridData.FILL_BOTH));

		// create the children
		_children = new Composite[size];
		for (int i = 0; i < size; i++) {
			_children[i] = createChild(margin, horizontal);
		}
	}

	/**
	 * Overridable hook called from the constructor, so an override runs before the subclass's own
	 * field initializers.
	 */
	protected Composite createChild(int margin, boolean horizontal) {
		Composite child = new Composite(this, SWT.NONE);

		// layout
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;

		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginHeight = margin;
		layout.marginWidth = margin;
		child.setLayout(layout);
		child.setBackground(Colors.WHITE);

		child.setLayoutData(new GridData(GridData.FILL_BOTH));

		return child;
	}

	public Composite getChild(int index) {
		return _children[index];
	}

	public int getChildCount() {
		return _children.length;
	}
}
