/*
 * Shows the members of any object as a three-column tree (name, value, description), with a
 * context menu to copy selected rows as text or export the tree to Excel. show() wraps the bean in
 * a Root and showChildren walks its members recursively. A metadata Repository for each value's
 * class turns member names into titles and tooltips, and getRepository falls back to a
 * RuntimeRepository when none is registered. The copy action uses a clipboard that the view owns
 * and disposes along with itself.
 */
package com.sylelix.facet.swt;

import com.sylelix.facet.ControlInfo;
import com.sylelix.io.ClassPathResource;
import com.sylelix.lang.LogFactory;
import com.sylelix.lang.eval.objs.Member;
import com.sylelix.lang.eval.objs.Root;
import com.sylelix.metadata.Attributes;
import com.sylelix.metadata.Repositories;
import com.sylelix.metadata.Repository;
import com.sylelix.metadata.RepositoryNotFoundException;
import com.sylelix.metadata.RuntimeRepository;

import org.apache.commons.logging.Log;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class BeanView extends Composite
{
	
	protected static Log LOG = LogFactory.getLog(BeanView.class.getName());
	Tree _tree;
	/**
	 * Created later in the constructor and disposed by the view's dispose listener.
	 */
	Clipboard _clipboard;

	public BeanView(Composite parent, int style)
	{
		super(parent, style);

		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);

		_tree = new Tree(this, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION); 
		_tree.setBackground(Colors.WHITE);
		_tree.setHeaderVisible(true);
		_tree.setLinesVisible(true);
		_tree.setLayoutData(new GridData(GridData.FILL_BOTH));
		TreeColumn column = new TreeColumn(_tree, SWT.LEFT, 0);
		column.setText(MessageUtil.getMessage("swt.edit.mapentry.name"));
		column.setWidth(150);
		column.setResizable(true);
		column.setMoveable(true);

		column = new TreeColumn(_tree, SWT.LEFT, 1);
		column.setText(MessageUtil.getMessage("swt.edit.mapentry.value"));
		column.setWidth(150);
		column.setResizable(true);
		column.setMoveable(true);

		column = new TreeColumn(_tree, SWT.LEFT, 2);
		column.setText(MessageUtil.getMessage("swt.edit.mapentry.description"));
		column.setWidth(150);
		column.setResizable(true);
		column.setMoveable(true);
		
		Menu menu = new Menu(_tree);
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(MessageUtil.getMessage("swt.edit.copy"));
		item.setImage(ImageUtil.getImage(new ClassPathResource("com/sylelix/images/copy.gif")));
		
		item.addSelectionListener(new SelectionAdapter() 
		{
		  public void widgetSelected(SelectionEvent e) 
		  {
		  	// Each selected row becomes "name\t=\tvalue", and rows are joined by CRLF; rows a/1
		  	// and b/2 give "a\t=\t1\r\nb\t=\t2". Only columns 0 and 1 are copied, not the
		  	// description.
		  	TreeItem[] items = _tree.getSelection();
		  	String text = "";
		  	for(int i = 0; i < items.length; i++)
		  	{
		  		if(text.length() > 0)
		  		{
			  		text += "\r\n";
		  		}
		  		text += items[i].getText(0) + "\t=\t" + items[i].getText(1);
		  	}
		  	_clipboard.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance()});
		  }
		});

		new MenuItem(menu, SWT.SEPARATOR);

		item = new MenuItem(menu, SWT.PUSH);
		item.setText(MessageUtil.getMessage("ToExcel.export.title"));
		item.setImage(ImageUtil.getImage(new ClassPathResource("com/sylelix/images/excel.jpg")));
		
		item.addSelectionListener(new SelectionAdapter() 
		{
		  public void widgetSelected(SelectionEvent e) 
		  {
		  	// Exports the tree as it is currently expanded and filled.
		  	new TreeToExcel(_tree, null).convert();
		  }
		});

		_clipboard = new Clipboard(_tree.getDisplay());
		addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				_clipboard.dispose();
			}
		});

		_tree.setMenu(menu);
	
		menu.addMenuListener(new MenuAdapter()
		{
			public void menuShown(MenuEvent e)
			{
				// Item 0 is the copy action. It is re-enabled or disabled each time the menu
				// opens, depending on whether any row is selected; the export item is always
				// enabled.
				if(_tree.getSelectionCount() == 0 )
				{
					((Menu)e.getSource()).getItem(0).setEnabled(false);
				}
				else
				{
					((Menu)e.getSource()).getItem(0).setEnabled(true);
				}
			}
		});
	}

	public void show(Object bean)
	{
		// Clearing happens before the null check, so show(null) leaves an empty tree.
		_tree.removeAll();
		if(bean == null)
		{
			return;
		}
		Root root = new Root("", bean);
		Repository rep = getRepository(bean.getClass().getName());
		showChildren(null, "", rep, root.getChildren());
	}
	
	/**
	 * Member names are full paths; a row's label strips parentName and a leading dot, so child
	 * "address.city" under parent "address" shows "city". Titles and descriptions are looked up in
	 * ar, the repository of the parent's value class. A null value shows "[null]" in red. Rows
	 * whose value could not be read are logged and left blank with no children.
	 */
	private void showChildren(TreeItem parentItem, String parentName, Repository ar, Member[] children)
	{
		if(children != null && children.length != 0)
		{
			int len = children.length;
			for(int i = 0; i < len; i++)
			{
				TreeItem item = null;
				if(parentItem == null)
				{
					item = new TreeItem(_tree, SWT.NONE);
				}
				else
				{
					item = new TreeItem(parentItem, SWT.NONE);
				}
				
				String name = children[i].getName().substring(parentName.length());
				if(name.startsWith("."))
				{
					name = name.substring(1);
				}
				item.setText(0, getTitle(ar, name));
				item.setText(2, getDescription(ar, name));
				String text = "";
				// The value column starts blank and is filled at the end only for leaf rows, so
				// rows that expand into children show no value text.
				item.setText(1, text);
				Repository childRepository = null;
				try
				{
					Object value = children[i].getValue();
					text = value == null ? "[null]" : value.toString();
					if(value == null)
					{
						item.setForeground(1, Colors.RED);
					}
					if(value != null)
					{
						// childRepository stays null when the value is null or reading it threw,
						// and such rows are then given no children.
						childRepository = getRepository(value.getClass().getName());
					}
				}
				catch(Throwable t)
				{
					LOG.error(children[i].getName(), t);
				}
				Member[] grandChildren = new Member[0];
				if(childRepository != null)
				{
					try
					{
						grandChildren = children[i].getChildren();
					}
					catch(Throwable t)
					{
						LOG.error(children[i].getName(), t);
					}
				}
				if(grandChildren == null || grandChildren.length == 0)
				{
					item.setText(1, text);
				}
				// With an empty grandChildren array this call adds nothing, which ends the
				// recursion for leaf rows.
				showChildren(item, children[i].getName(), childRepository, grandChildren);
			}
		}
	} 
	
	/**
	 * A class with no registered repository, or any other lookup failure (logged), gets a
	 * RuntimeRepository built for that class name instead.
	 */
	private Repository getRepository(String className)
	{
		try
		{
			return Repositories.getRepository(className);
		}
		catch(RepositoryNotFoundException e)
		{
			return new RuntimeRepository(className);
		}
		catch(Throwable t)
		{
			LOG.error(className, t);
		}
		return new RuntimeRepository(className);
	}

	/**
	 * Falls back to the raw property name when the property has no attributes, no ControlInfo, or
	 * a null title text.
	 */
	private String getTitle(Repository ar, String propertyName)
	{
		Attributes attrs = ar.getPropertyAttributes(propertyName);
		if(attrs == null)
		{
			return propertyName;
		}
		ControlInfo info = (ControlInfo)attrs.getAttribute(ControlInfo.class);
		if(info == null)
		{
			return propertyName;
		}
		String text = info.getTitle().getText(null);
		if(text == null)
		{
			return propertyName;
		}
		return text;
	}
	
	/**
	 * Same lookup as getTitle but reads the tooltip, and falls back to an empty string so the
	 * description column is simply blank.
	 */
	private String getDescription(Repository ar, String propertyName)
	{
		Attributes attrs = ar.getPropertyAttributes(propertyName);
		if(attrs == null)
		{
			return "";
		}
		ControlInfo info = (ControlInfo)attrs.getAttribute(ControlInfo.class);
		if(info == null)
		{
			return "";
		}
		String text = info.getTooltip().getText(null);
		if(text == null)
		{
			return "";
		}
		return text;
	}
}
