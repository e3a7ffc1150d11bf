/*
 * Plain fields behind getters and setters, used by FormTest and ControlsTest as the bean that
 * Form, CList and BeanView bind to. The only logic is the field defaults.
 */
package com.sylelix.facet.swt;

import com.sylelix.io.Resource;

import java.util.Map;

/**
 * One property for each kind of control a Form builds; FormBean.metadata declares the controls.
 */
public class FormBean {

	private String name;
	/**
	 * The form shows it with echo char '*', and BeanView shows a null value as "[null]" in red.
	 */
	private String secret;
	private int count;
	/**
	 * Starts empty rather than null, so a new bean shows no lines.
	 */
	private String[] lines = new String[0];
	/**
	 * Also starts empty; ControlsTest sets it to null explicitly to check that a null array shows
	 * as an empty list.
	 */
	private String[] items = new String[0];
	private boolean flag;
	private int slide;
	private int level;
	private String city;
	/**
	 * A raw Map edited by MapEditor; FormTest hands it a mutable HashMap because the editor adds
	 * entries.
	 */
	private Map props;
	private Resource file;
	/**
	 * Typed Object: CDyna edits it and BeanView expands its properties as child rows.
	 */
	private Object child;
	/**
	 * Shown as a label with a button column; the form only displays it, but changes made through
	 * the bean's setter still appear.
	 */
	private String note;
	/**
	 * Gets no control: FormTest expects getControl("hidden") to be null.
	 */
	private String hidden;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getSecret() { return secret; }
	public void setSecret(String secret) { this.secret = secret; }
	public int getCount() { return count; }
	public void setCount(int count) { this.count = count; }
	public String[] getLines() { return lines; }
	public void setLines(String[] lines) { this.lines = lines; }
	public String[] getItems() { return items; }
	public void setItems(String[] items) { this.items = items; }
	public boolean isFlag() { return flag; }
	public void setFlag(boolean flag) { this.flag = flag; }
	public int getSlide() { return slide; }
	public void setSlide(int slide) { this.slide = slide; }
	public int getLevel() { return level; }
	public void setLevel(int level) { this.level = level; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public Map getProps() { return props; }
	public void setProps(Map props) { this.props = props; }
	public Resource getFile() { return file; }
	public void setFile(Resource file) { this.file = file; }
	public Object getChild() { return child; }
	public void setChild(Object child) { this.child = child; }
	public String getNote() { return note; }
	public void setNote(String note) { this.note = note; }
	public String getHidden() { return hidden; }
	public void setHidden(String hidden) { this.hidden = hidden; }
}
