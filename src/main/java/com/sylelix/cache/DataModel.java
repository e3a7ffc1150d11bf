/*
 * Gives, for each property name, its title and the text or HTML used to view, edit and search
 * beans, along with validation scripts. It also lists which property names are viewable, editable
 * or searchable, and reports which ones are deprecated.
 */
package com.sylelix.cache;

import javax.servlet.http.HttpServletRequest;

public interface DataModel {

	public String[] viewable();

	public String toViewText(String pName, Object bean, int index);

	public String toViewHtml(
		String pName,
		Object bean,
		int index,
		HttpServletRequest request);

	public String[] editable();

	public String toEditHtml(
		String pName,
		Object bean,
		HttpServletRequest request);

	public String toEditValidateScript(
		String pName,
		HttpServletRequest request);

	public String[] searchable();

	public String toSearchHtml(
		String pName,
		Object bean,
		HttpServletRequest request);

	public String titleOf(String pName);

	public boolean isDeprecated(String pName);
}
