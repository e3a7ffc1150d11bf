/*
 * Shows a Map as a two-column name/value table and edits that map in place through a context menu.
 * Add and Modify open an EditBox dialog, while Cut, Copy, Paste and Delete act on the selected
 * rows through the system clipboard. After every change, refresh rebuilds all rows from the map
 * and fireMapEditorEvent notifies the registered MapEditorListeners. The menu's items are enabled
 * each time it is shown, based on _enabled, whether a map is set, the selection and the clipboard
 * contents.
 */
package com.sylelix.facet.swt;

import com.sylelix.io.ClassPathResource;
import com.sylelix.lang.Cleaner;
import com.sylelix.lang.Options;
import com.sylelix.lang.converters.ConvertUtil;

import java.util.ArrayList;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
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
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class MapEditor extends Composite {

	/**
	 * Column 0 holds the converted key text and column 1 the value text. Cut and delete remove
	 * entries by that column 0 text.
	 */
	Table _table;

	Menu _menu;

	/**
	 * Edited directly rather than copied. While it is null the table is empty and every menu item
	 * is disabled.
	 */
	Map _map;

	Clipboard _clipboard;

	private ArrayList _listeners = new ArrayList();

	/**
	 * Read only by menuShown. setEnabled just flips this flag and does not call
	 * Composite.setEnabled, so the table itself stays usable.
	 */
	boolean _enabled = true;

	/**
	 * Dialog for a single entry. When edit is false it adds a new name; when edit is true it
	 * prefills from the first selected row and lets only the value change.
	 */
	static class EditBox extends Dialog {

		private boolean _edit;

		private Text _name;

		private Text _value;

		final MapEditor editor;

		public EditBox(MapEditor editor, Shell parentShell, boolean edit) {
			super(parentShell);
			this.editor = editor;
			this.setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE);
			_edit = edit;
		}

		protected Control createDialogArea(Composite parent) {
			Composite composite = (Composite) super.createDialogArea(parent);
			GridLayout layout = new GridLayout();
			layout.numColumns = 2;
			layout.horizontalSpacing = 5;
			layout.verticalSpacing = 5;
			layout.marginHeight = 15;
			layout.marginWidth = 30;
			composite.setLayout(layout);
			composite.setLayoutData(new GridData(GridData.FILL_BOTH));

			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.widthHint = 400;
			FontData fd = new FontData();
			fd.setName("宋体");
			fd.setHeight(10);
			// The font is an OS resource owned by this dialog area, so the dispose listener frees
			// it when the composite goes away.
			final Font font = new Font(null, fd);
			composite.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					font.dispose();
				}
			});

			Label label = new Label(composite, SWT.NONE);
			label.setText(MessageUtil.getMessage("swt.edit.mapentry.name"));
			_name = new Text(new Border(composite, Colors.WHITE), SWT.SINGLE);
			_name.getParent().setLayoutData(gd);
			// The name is read-only when modifying, because it is the key of the entry being
			// replaced.
			_name.setEditable(_edit == false);
			_name.setFont(font);

			gd = new GridData(GridData.FILL_BOTH);
			gd.widthHint = 400;
			gd.heightHint = 80;

			label = new Label(composite, SWT.NONE);
			label.setText(MessageUtil.getMessage("swt.edit.mapentry.value"));
			_value = new Text(new Border(composite, Colors.GRAY),
					SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
			_value.getParent().setLayoutData(gd);
			_value.setFont(font);
			if (_edit) {
				// Needs at least one selected row; menuShown disables Modify when nothing is
				// selected.
				TableItem[] items = editor._table.getSelection();
				_name.setText(items[0].getText(0));
				_value.setText(items[0].getText(1));
			}
			return composite;
		}

		protected void configureShell(Shell newShell) {
			GridLayout layout = new GridLayout();
			layout.numColumns = 1;
			layout.horizontalSpacing = 0;
			layout.verticalSpacing = 0;
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			newShell.setLayout(layout);
			if (_edit) {
				newShell.setText(MessageUtil.getMessage("swt.edit.modify"));
			} else {
				newShell.setText(MessageUtil.getMessage("swt.edit.add"));
			}
			newShell.setImage(ImageUtil.getImage(new ClassPathResource(
					"com/sylelix/images/property.gif")));
		}

		/**
		 * Makes flat push buttons. Each button keeps its id as its data, and the shared listener
		 * hands that id to buttonPressed. numColumns is raised first so each new button gets its
		 * own column in the button bar.
		 */
		protected Button createButton(Composite parent, int id, String label,
				boolean defaultButton) {
			((GridLayout) parent.getLayout()).numColumns++;

			Button button = new Button(parent, SWT.PUSH | SWT.FLAT);
			button.setText(label);
			button.setFont(JFaceResources.getDialogFont());
			button.setData(new Integer(id));
			button.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					buttonPressed(((Integer) event.widget.getData())
							.intValue());
				}
			});
			if (defaultButton) {
				Shell shell = parent.getShell();
				if (shell != null) {
					shell.setDefaultButton(button);
				}
			}
			setButtonLayoutData(button);
			return button;
		}

		/**
		 * Modify overwrites the value under the unchanged name. Add rejects an empty name or one
		 * already in the map, and returning before super.okPressed keeps the dialog open. On
		 * success the rows are rebuilt and listeners notified before the dialog closes.
		 */
		protected void okPressed() {
			if (_edit) {
				editor._map.put(_name.getText(), _value.getText());
			} else {
				String name = _name.getText();
				if (name == null || name.length() == 0) {
					DialogUtil.showError(getShell(), getShell().getText(),
							MessageUtil
									.getMessage("swt.edit.mapentry.noname"),
							null);
					return;
				}
				if (editor._map.containsKey(name)) {
					DialogUtil.showError(getShell(), getShell().getText(),
							MessageUtil.getMessage("swt.edit.mapentry.exits")
									+ name, null);
					return;
				}

				editor._map.put(name, _value.getText());
			}
			editor.refresh();
			editor.fireMapEditorEvent();
			super.okPressed();
		}
	}

	public MapEditor(Composite parent, int style) {
		super(parent, style);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		this.setLayout(layout);

		_table = new Table(this, SWT.FULL_SELECTION | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.MULTI);
		_table.setLayoutData(new GridData(GridData.FILL_BOTH));
		_table.setLinesVisible(true);
		_table.setHeaderVisible(true);

		TableColumn column = new TableColumn(_table, SWT.LEFT, 0);
		column.setText(MessageUtil.getMessage("swt.edit.mapentry.name"));
		column.setWidth(150);
		column.setResizable(true);
		column.setMoveable(true);

		column = new TableColumn(_table, SWT.LEFT, 1);
		column.setText(MessageUtil.getMessage("swt.edit.mapentry.value"));
		column.setWidth(150);
		column.setResizable(true);
		column.setMoveable(true);

		// menuShown addresses items by index and separators count as items: 0 Add, 1 separator, 2
		// Modify, 3 separator, 4 Cut, 5 Copy, 6 Paste, 7 Delete, 8 separator, 9 Export. Inserting
		// or reordering items means updating those indexes.
		_menu = new Menu(_table);

		MenuItem item = new MenuItem(_menu, SWT.PUSH);
		item.setText(MessageUtil.getMessage("swt.edit.add"));
		item.setImage(ImageUtil.getImage(new ClassPathResource(
				"com/sylelix/images/add.gif")));
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				EditBox dialog = new EditBox(MapEditor.this, getShell(), false);
				dialog.open();
			}
		});

		item = new MenuItem(_menu, SWT.SEPARATOR);
		item = new MenuItem(_menu, SWT.PUSH);
		item.setText(MessageUtil.getMessage("swt.edit.modify"));
		item.setImage(ImageUtil.getImage(new ClassPathResource(
				"com/sylelix/images/edit.gif")));
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				EditBox dialog = new EditBox(MapEditor.this, getShell(), true);
				dialog.open();
			}
		});

		item = new MenuItem(_menu, SWT.SEPARATOR);
		item = new MenuItem(_menu, SWT.PUSH);
		item.setText(MessageUtil.getMessage("swt.edit.cut"));
		item.setImage(ImageUtil.getImage(new ClassPathResource(
				"com/sylelix/images/cut.gif")));
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Joins the selected rows as name, tab, "=", tab, value, separated by CRLF; rows
				// a/1 and b/2 give "a\t=\t1\r\nb\t=\t2". Each selected key is then removed from
				// the map.
				TableItem[] items = _table.getSelection();
				String str = "";
				for (int i = 0; i < items.length; i++) {
					if (str.length() > 0)
						str += "\r\n";
					str = str + items[i].getText(0) + "\t=\t"
							+ items[i].getText(1);
				}
				_clipboard.setContents(new Object[] { str },
						new Transfer[] { TextTransfer.getInstance() });
				for (int i = 0; i < items.length; i++) {
					_map.remove(items[i].getText(0));
				}
				// Rebuilds and notifies only when at least one row was selected.
				if (items.length > 0) {
					refresh();
					fireMapEditorEvent();
				}
			}
		});

		item = new MenuItem(_menu, SWT.PUSH);
		item.setText(MessageUtil.getMessage("swt.edit.copy"));
		item.setImage(ImageUtil.getImage(new ClassPathResource(
				"com/sylelix/images/copy.gif")));
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TableItem[] items = _table.getSelection();
				String str = "";
				for (int i = 0; i < items.length; i++) {
					if (str.length() > 0)
						str += "\r\n";
					str = str + items[i].getText(0) + "\t=\t"
							+ items[i].getText(1);
				}
				_clipboard.setContents(new Object[] { str },
						new Transfer[] { TextTransfer.getInstance() });
			}
		});

		item = new MenuItem(_menu, SWT.PUSH);
		item.setText(MessageUtil.getMessage("swt.edit.paste"));
		item.setImage(ImageUtil.getImage(new ClassPathResource(
				"com/sylelix/images/paste.gif")));
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Each decoded option's label becomes a key and its value the entry's value; put
				// overwrites any existing entry with the same name.
				String str = (String) _clipboard
						.getContents(TextTransfer.getInstance());
				Options.Option[] items = Options.decode(str).getItems();
				for (int i = 0; i < items.length; i++) {
					_map.put(items[i].getLabel(), items[i].getValue());
				}
				if (items.length > 0) {
					refresh();
					fireMapEditorEvent();
				}
			}
		});
		item = new MenuItem(_menu, SWT.PUSH);
		item.setText(MessageUtil.getMessage("swt.edit.delete"));
		item.setImage(ImageUtil.getImage(new ClassPathResource(
				"com/sylelix/images/delete.gif")));
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Nothing is removed unless the user confirms.
				if (MessageDialog.openConfirm(getShell(), MessageUtil
						.getMessage("swt.edit.delete"), MessageUtil
						.getMessage("swt.edit.delete.confirm"))) {
					TableItem[] items = _table.getSelection();
					for (int i = 0; i < items.length; i++) {
						_map.remove(items[i].getText(0));
					}
					if (items.length > 0) {
						refresh();
						fireMapEditorEvent();
					}
				}
			}
		});
		item = new MenuItem(_menu, SWT.SEPARATOR);
		item = new MenuItem(_menu, SWT.PUSH);
		item.setText(MessageUtil.getMessage("ToExcel.export.title"));
		item.setImage(ImageUtil.getImage(new ClassPathResource(
				"com/sylelix/images/excel.jpg")));
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TableToExcel exporter = new TableToExcel(_table, null);
				exporter.convert();
			}
		});

		_table.setMenu(_menu);
		_menu.addMenuListener(new MenuAdapter() {
			public void menuShown(MenuEvent e) {
				// With editing disabled or no map set, every item is disabled and the selection
				// and clipboard are not checked.
				if (_enabled == false || _map == null) {
					MenuItem[] items = _menu.getItems();
					for (int i = 0; i < items.length; i++) {
						items[i].setEnabled(false);
					}
					return;
				}
				MenuItem[] items = _menu.getItems();
				for (int i = 0; i < items.length; i++) {
					items[i].setEnabled(true);
				}
				// Without a selection the row actions are disabled: Modify, Cut, Copy and Delete.
				if (_table.getSelectionCount() == 0) {
					items[2].setEnabled(false); // Modify
					items[4].setEnabled(false); // Cut
					items[5].setEnabled(false); // Copy
					items[7].setEnabled(false); // Delete
				}
				// Paste is offered only while the clipboard holds text.
				if (_clipboard.getContents(TextTransfer.getInstance()) == null) {
					items[6].setEnabled(false); // Paste
				}
			}
		});

		// The menu listeners read _clipboard only when invoked, so creating it here is early
		// enough. It is disposed together with this composite.
		_clipboard = new Clipboard(_table.getDisplay());
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				_clipboard.dispose();
			}
		});
	}

	public boolean isEnabled() {
		return _enabled;
	}

	public void setEnabled(boolean enabled) {
		_enabled = enabled;
	}

	/**
	 * Colors and the menu are delegated to the table, so they apply to the visible rows rather
	 * than the surrounding composite.
	 */
	public Color getBackground() {
		return _table.getBackground();
	}

	public Color getForeground() {
		return _table.getForeground();
	}

	public void setBackground(Color color) {
		_table.setBackground(color);
	}

	public void setForeground(Color color) {
		_table.setForeground(color);
	}

	public Menu getMenu() {
		return _table.getMenu();
	}

	/**
	 * Replaces the table's menu. The built-in _menu is still the one that menuShown updates.
	 */
	public void setMenu(Menu menu) {
		_table.setMenu(menu);
	}

	/**
	 * Keeps the caller's map as is, rebuilds the rows and notifies listeners, even when the same
	 * map is set again.
	 */
	public void setMap(Map map) {
		_map = map;
		refresh();
		fireMapEditorEvent();
	}

	public Map getMap() {
		return _map;
	}

	/**
	 * A listener already registered is not added twice, so it is notified once per change.
	 */
	public void addMapEditorListener(MapEditorListener listener) {
		if (_listeners.contains(listener) == false)
			_listeners.add(listener);
	}

	public void removeMapEditorListener(MapEditorListener listener) {
		_listeners.remove(listener);
	}

	/**
	 * Iterates over an array snapshot, so a listener may add or remove listeners inside mapChanged
	 * without disturbing the loop.
	 */
	final void fireMapEditorEvent() {
		MapEditorListener[] listeners = (MapEditorListener[]) _listeners
				.toArray(new MapEditorListener[0]);
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].mapChanged(this);
		}
	}

	/**
	 * Clears all rows, then adds one row per entry in the map's iteration order. Keys and values
	 * go through ConvertUtil.convert and then String.valueOf, so a null result shows as the text
	 * "null".
	 */
	public void refresh() {
		_table.removeAll();
		if (_map == null) {
			return;
		}

		int size = _map.size();
		Map.Entry[] keys = (Map.Entry[]) _map.entrySet().toArray(
				new Map.Entry[0]);

		for (int i = 0; i < size; i++) {
			TableItem item = new TableItem(_table, SWT.NONE);
			item.setText(0, String.valueOf((Object) ConvertUtil.convert(keys[i].getKey())));
			item.setText(1, String.valueOf((Object) ConvertUtil.convert(keys[i].getValue())));
		}
	}

	/**
	 * Cleans the listener list through Cleaner before normal widget disposal, which also runs the
	 * dispose listener that frees the clipboard.
	 */
	public void dispose() {
		Cleaner.clean(_listeners);
		super.dispose();
	}

}
