/*
 * Shows a white, full-width strip holding one bold label whose background is an image loaded from
 * the class path. The constructor builds the layout, font and label, and setText/getText then go
 * straight to that label. The bold font is created here and released by a dispose listener on the
 * composite, so it lives exactly as long as the banner.
 */
package com.sylelix.facet.swt;

import com.sylelix.io.ClassPathResource;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class Banner extends Composite
{
	private CLabel _label;

	public Banner(Composite parent, String text) 
	{
		super(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);
		setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		setBackground(Colors.WHITE);

		FontData fd = new FontData();
		fd.setStyle(SWT.BOLD);
		// The banner owns this font and must dispose it itself; the listener below does that when
		// the composite is disposed.
		final Font font = new Font(null, fd);
		addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				font.dispose();
			}
		});
		
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		// Fixed size hints keep the label at 600 by 27 pixels whatever its text length, so the
		// background image area stays the same.
		gd.widthHint = 600;
		gd.heightHint = 27;
		_label = new CLabel(this, SWT.NONE);
		_label.setBackground(ImageUtil.getImage(new ClassPathResource("com/sylelix/images/banner.gif")));
		_label.setFont(font);
		_label.setLayoutData(gd);
		
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 2;
		
		// Must run after _label is created, because setText writes straight to the label.
		setText(text);
	}

	public void setText(String text)
	{
		_label.setText(text);
	}

	public String getText()
	{
		return _label.getText();
	}
}
