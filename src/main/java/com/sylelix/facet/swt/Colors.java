/*
 * Shared colour constants, created once with a null device when the interface is first used, for
 * widget backgrounds.
 */
package com.sylelix.facet.swt;

import org.eclipse.swt.graphics.Color;

public interface Colors {
	Color WHITE = new Color(null, 255, 255, 255);
	Color BLACK = new Color(null, 0, 0, 0);
	Color HBLUE=new Color(null,0,0,160);
	Color BLUE = new Color(null, 152, 170, 203);
	Color DBLUE=new Color(null,15, 91, 161);
	Color GRAY = new Color(null, 155, 155, 155);
	Color HGRAY=new Color(null,212, 206, 200);
	Color RED = new Color(null, 160, 0, 0);
}
