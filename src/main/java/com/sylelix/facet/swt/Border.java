/*
 * Draws a frame around its content: a single-column grid whose margins let the composite's own
 * background colour show around the children. The constructors differ only in margin sizes and
 * colour. The first call to setLayoutData also makes every child present at that moment fill the
 * cell.
 */
package com.sylelix.facet.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class Border extends Composite
{
	/**
	 * Set after the first child pass, so later setLayoutData calls leave children alone and
	 * children added afterwards keep their own layout data.
	 */
	private boolean layoutChildren = false;
	
	/**
	 * One-pixel margin on every side with no colour set, so the frame uses the composite's default
	 * background.
	 */
	public Border(Composite parent)
	{
		super(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginHeight = 1;
		layout.marginWidth = 1;
		super.setLayout(layout);
	}

	public Border(Composite parent, Color color) 
	{
		super(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginHeight = 1;
		layout.marginWidth = 1;
		super.setLayout(layout);
		if(color != null)
		{
			this.setBackground(color);
		}
	}

	public Border(Composite parent, Color color, int marginWidth, int marginHeight) 
	{
		super(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginHeight = marginHeight;
		layout.marginWidth = marginWidth;
		super.setLayout(layout);
		if(color != null)
		{
			this.setBackground(color);
		}
	}

	public Border(Composite parent, Color color, boolean horizontal) 
	{
		// Defaults to a one-pixel margin on the chosen axis.
		this(parent, color, horizontal, 1);
	}

	public Border(Composite parent, Color color, boolean horizontal, int margin) 
	{
		super(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		// horizontal puts the margin only on the left and right; with margin 3 that gives 3-pixel
		// side strips and none at top and bottom. Otherwise only the top and bottom get it.
		if(horizontal)
		{
			layout.marginWidth = margin;
			layout.marginHeight = 0;
		}
		else
		{
			layout.marginWidth = 0;
			layout.marginHeight = margin;
		}
		super.setLayout(layout);
		if(color != null)
		{
			this.setBackground(color);
		}
	}
	
	/**
	 * Gives each current child a FILL_BOTH GridData, replacing whatever it had. This runs once
	 * only.
	 */
	private void layoutChildren()
	{
		if(layoutChildren)
		{
			return;
		}
		Control[] children = getChildren();
		if(children != null)
		{
			for(int i = 0; i < children.length; i++)
			{
				children[i].setLayoutData(new GridData(GridData.FILL_BOTH));
			}
		}
		this.layoutChildren = true;
	}
	
	/**
	 * Children must therefore exist before the border's own layout data is set if they are to be
	 * stretched.
	 */
	public void setLayoutData(Object layoutData)
	{
		super.setLayoutData(layoutData);
		layoutChildren();
	}
}
