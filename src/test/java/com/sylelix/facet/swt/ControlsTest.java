/*
 * Drives the custom SWT controls and dialogs through real widgets on the shared Display. Each test
 * gets a fresh shell from SWTSupport and disposes it afterwards. A modal dialog is answered by
 * queueing an action with SWTSupport.drive before the call that blocks; the action runs on the
 * dialog once it is visible, and answerInput wraps this for single-text input dialogs. Excel
 * exports are checked by reading the written file back with readSheet and cell.
 */
package com.sylelix.facet.swt;

import static org.junit.Assert.*;

import com.sylelix.beans.GenericEventWrapper;
import com.sylelix.excel.Workbook;
import com.sylelix.facet.Binding;
import com.sylelix.facet.swt.example.Contact;
import com.sylelix.io.ClassPathResource;
import com.sylelix.lang.reflect.BeanClassUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ControlsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The parent for every control under test, recreated before each test.
	 */
	private Shell shell;

	@Before
	public void open() {
		shell = SWTSupport.shell();
	}

	@After
	public void close() {
		shell.dispose();
	}

	/**
	 * This must be called before the click that opens the dialog, because the click blocks until
	 * the dialog closes; the text goes into the first Text found in the dialog.
	 */
	private static void answerInput(final String text) {
		SWTSupport.drive(s -> {
			SWTSupport.find(s, Text.class, t -> true).setText(text);
			SWTSupport.press(s, "OK");
		});
	}

	/**
	 * Reads the first sheet of a written file; try-with-resources closes the stream even when
	 * parsing fails.
	 */
	private static HSSFSheet readSheet(File file) throws Exception {
		try (InputStream in = new FileInputStream(file)) {
			return new Workbook(in).getHSSFWorkbook().getSheetAt(0);
		}
	}

	private static String cell(HSSFSheet sheet, int row, int col) {
		// The row and the cell must exist; the column is narrowed to short because that is the
		// cell index type used here.
		return sheet.getRow(row).getCell((short) col).getStringCellValue();
	}

	@Test
	public void beanDialogEditsACopyAndReturnsTheBeanOnOkOnly() {
		Contact contact = new Contact();
		contact.setName("Ann");
		// A one-element array, because the lambdas need a final reference while the dialog is
		// replaced later.
		final BeanDialog[] dialog = {new BeanDialog(shell, Contact.class, new GenericEventWrapper(), false)};
		SWTSupport.drive(s -> {
			((Text) dialog[0].getForm().getControl("name")).setText("Bob");
			// While the dialog is open the original contact still holds "Ann", so the form edits a
			// copy.
			assertEquals("Ann", contact.getName());
			SWTSupport.press(s, "OK");
		});
		// On OK, open returns the same contact object, now carrying the edited name.
		assertSame(contact, dialog[0].open(contact));
		assertEquals("Bob", contact.getName());

		dialog[0] = new BeanDialog(shell, Contact.class, new GenericEventWrapper(), false);
		SWTSupport.drive(s -> {
			((Text) dialog[0].getForm().getControl("name")).setText("Cy");
			SWTSupport.press(s, "Cancel");
		});
		// On Cancel, open returns null and the contact keeps "Bob".
		assertNull(dialog[0].open(contact));
		assertEquals("Bob", contact.getName());
	}

	@Test
	public void cdynaAndCResourceEditTheirValueInABeanDialog() {
		CDyna dyna = new CDyna(shell, SWT.NONE);
		final Object[] seen = new Object[1];
		// The listener records the last value the control reports.
		dyna.addCDynaListener((source, value) -> seen[0] = value);
		Contact contact = new Contact();
		dyna.setObject(contact);
		SWTSupport.drive(s -> {
			SWTSupport.find(s, Text.class, t -> true).setText("Dora");
			SWTSupport.press(s, "OK");
		});
		// MouseUp on the third child opens the bean dialog that drive has already queued an answer
		// for. The edited object replaces the control's object, and the listener receives it. The
		// original contact keeps its default "", so CDyna edits a copy.
		dyna.getChildren()[2].notifyListeners(SWT.MouseUp, new Event());
		assertEquals("Dora", ((Contact) dyna.getObject()).getName());
		assertSame(dyna.getObject(), seen[0]);
		assertEquals("", contact.getName());

		CResource resource = new CResource(shell, SWT.NONE);
		SWTSupport.drive(s -> {
			CCombo type = SWTSupport.find(s, CCombo.class, c -> true);
			type.select(type.indexOf("classpath"));
			// This picks the editable Text that is not the CCombo's own text field.
			SWTSupport.find(s, Text.class, t -> t.getParent() != type && t.getEditable()).setText("com/sylelix/dev/message.xml");
			SWTSupport.press(s, "OK");
		});
		// A double-click on the first child opens the resource dialog that was answered above.
		resource.getChildren()[0].notifyListeners(SWT.MouseDoubleClick, new Event());
		assertTrue(resource.getResource() instanceof ClassPathResource);
		assertTrue(resource.getResource().exists());
	}

	@Test
	public void clistAddsEditsCutsCopiesPastesAndDeletesItsItems() throws Exception {
		CList list = new CList(shell, SWT.NONE);
		FormBean bean = new FormBean();
		bean.setItems(new String[] {"a", "b"});
		// Binds FormBean's items property to the list, so every menu action is checked on the
		// bean's array.
		Binding binding = BindingFactory.create(list,
			BeanClassUtil.getBeanClass(FormBean.class.getName()).get("items"), new GenericEventWrapper(), true, null);
		binding.bind();
		binding.setBean(bean);
		// From the asserts below: item 0 adds, 2 edits the selection, 4 cuts, 5 copies, 6 pastes
		// before the selection or at the end when nothing is selected, and 7 deletes after a
		// confirmation.
		org.eclipse.swt.widgets.Menu menu = list.getMenu();

		// The answer "c" is appended to {"a","b"}.
		answerInput("c");
		SWTSupport.click(menu.getItem(0));
		assertArrayEquals(new String[] {"a", "b", "c"}, bean.getItems());

		list.getList().select(0);
		answerInput("A");
		SWTSupport.click(menu.getItem(2));
		assertArrayEquals(new String[] {"A", "b", "c"}, bean.getItems());

		list.getList().select(2);
		SWTSupport.click(menu.getItem(5));
		list.getList().select(0);
		SWTSupport.click(menu.getItem(6));
		// "c" was copied from index 2 and pasted before index 0, giving c, A, b, c.
		assertArrayEquals(new String[] {"c", "A", "b", "c"}, bean.getItems());

		list.getList().select(1);
		SWTSupport.click(menu.getItem(4));
		// Cutting the selected "A" removes it and keeps it for pasting.
		assertArrayEquals(new String[] {"c", "b", "c"}, bean.getItems());
		list.getList().deselectAll();
		SWTSupport.click(menu.getItem(6));
		// With nothing selected, the paste appends the cut "A" at the end.
		assertArrayEquals(new String[] {"c", "b", "c", "A"}, bean.getItems());

		list.getList().select(0);
		SWTSupport.drive(s -> SWTSupport.press(s, "Cancel"));
		// Cancel on the confirmation leaves all 4 items.
		SWTSupport.click(menu.getItem(7));
		assertEquals(4, bean.getItems().length);
		SWTSupport.drive(s -> SWTSupport.press(s, "OK"));
		SWTSupport.click(menu.getItem(7));
		// OK removes the selected first item.
		assertArrayEquals(new String[] {"b", "c", "A"}, bean.getItems());
	}

	@Test
	public void clistShowsANullArrayAsAnEmptyList() throws Exception {
		CList list = new CList(shell, SWT.NONE);
		Binding binding = BindingFactory.create(list,
			BeanClassUtil.getBeanClass(FormBean.class.getName()).get("items"), new GenericEventWrapper(), true, null);
		binding.bind();
		FormBean bean = new FormBean();
		bean.setItems(new String[] {"a", "b"});
		binding.setBean(bean);
		bean = new FormBean();
		bean.setItems(null);
		// AUTOMATED_MODE keeps JFace error dialogs from blocking the test; the finally block
		// restores it so other tests are unaffected.
		ErrorDialog.AUTOMATED_MODE = true;
		try {
			binding.setBean(bean);
		} finally {
			ErrorDialog.AUTOMATED_MODE = false;
		}
		// A null array shows as an empty list, and the earlier "a" and "b" are removed.
		assertEquals(0, list.getList().getItemCount());
	}

	@Test
	public void beanViewShowsTheBeanWithItsMetadataAndTreeToExcelWritesIt() throws Exception {
		FormBean bean = new FormBean();
		bean.setName("Ann");
		Contact child = new Contact();
		child.setName("Kid");
		bean.setChild(child);
		BeanView view = new BeanView(shell, SWT.NONE);
		view.show(bean);

		Map<String, TreeItem> rows = new HashMap<String, TreeItem>();
		// Indexes the top-level rows by their first column, the property title.
		for (TreeItem item : view._tree.getItems()) {
			rows.put(item.getText(0), item);
		}
		assertEquals("Ann", rows.get("Name").getText(1));
		assertEquals("About name", rows.get("Name").getText(2));
		// A null secret shows as "[null]" in red.
		assertEquals("[null]", rows.get("Secret").getText(1));
		assertEquals(Colors.RED, rows.get("Secret").getForeground(1));
		TreeItem kid = rows.get("Child");
		assertTrue(kid.getItemCount() > 0);
		TreeItem kidName = null;
		for (TreeItem item : kid.getItems()) {
			// Keeps the last child row titled "Name".
			kidName = "Name".equals(item.getText(0)) ? item : kidName;
		}
		assertEquals("Kid", kidName.getText(1));

		File file = new File(tmp.getRoot(), "view.xls");
		new TreeToExcel(view._tree, file).convert();
		HSSFSheet sheet = readSheet(file);
		assertEquals("Name", cell(sheet, 0, 0));
		assertEquals("Description", cell(sheet, 0, 2));
		int rowsInTree = view._tree.getItemCount() + kid.getItemCount();
		// Row 0 holds the headers and getLastRowNum is zero-based, so the last index equals the
		// number of tree rows: the top-level rows plus the expanded children of Child.
		assertEquals(rowsInTree, sheet.getLastRowNum());
	}

	@Test
	public void tableToExcelWritesTheTableAndAsksBeforeOverwriting() throws Exception {
		MapEditor editor = new MapEditor(shell, SWT.NONE);
		Map map = new HashMap();
		map.put("host", "127.0.0.1");
		editor.setMap(map);
		Table table = editor._table;

		File file = new File(tmp.getRoot(), "map.xls");
		// The first export creates the file without asking.
		new TableToExcel(table, file).convert();
		HSSFSheet sheet = readSheet(file);
		assertEquals("Name", cell(sheet, 0, 0));
		assertEquals("Value", cell(sheet, 0, 1));
		assertEquals("host", cell(sheet, 1, 0));
		assertEquals("127.0.0.1", cell(sheet, 1, 1));

		long size = file.length();
		map.put("port", "3306");
		editor.refresh();
		// The file now exists, so the export asks first; Cancel leaves the file at its old size.
		SWTSupport.drive(s -> SWTSupport.press(s, "Cancel"));
		new TableToExcel(table, file).convert();
		assertEquals(size, file.length());
		SWTSupport.drive(s -> SWTSupport.press(s, "OK"));
		new TableToExcel(table, file).convert();
		// After OK the file is overwritten: a header plus two map entries gives a last row index
		// of 2.
		assertEquals(2, readSheet(file).getLastRowNum());
	}

	@Test
	public void confirmAndSelectionDialogsReturnTheUsersAnswer() {
		SWTConfirmDialog confirm = new SWTConfirmDialog(shell);
		// The answer is queued before open blocks.
		SWTSupport.drive(s -> SWTSupport.press(s, "OK"));
		assertTrue(confirm.open("Title", "Sure?"));
		SWTSupport.drive(s -> SWTSupport.press(s, "Cancel"));
		assertFalse(confirm.open("Title", "Sure?"));

		SWTSelectionDialog select = new SWTSelectionDialog(shell, "Pick", "Tables");
		select.setSelections(new String[] {"a", "b", "c"});
		SWTSupport.drive(s -> {
			Table table = SWTSupport.find(s, Table.class, t -> true);
			assertEquals(3, table.getItemCount());
			table.getItem(1).setChecked(true);
			SWTSupport.press(s, "OK");
		});
		// show returns only the checked labels.
		assertArrayEquals(new String[] {"b"}, select.show());
		SWTSupport.drive(s -> SWTSupport.press(s, "Cancel"));
		// Cancel makes show return null.
		assertNull(select.show());
	}

	@Test
	public void serializableTransferCarriesObjectsOverTheClipboard() {
		Clipboard clipboard = new Clipboard(SWTSupport.display());
		try {
			Serializable[] objects = {"text", Integer.valueOf(5), new java.util.Date(0)};
			// The Serializable[] itself is the clipboard data for the one transfer type.
			clipboard.setContents(new Object[] {objects}, new Transfer[] {SerializableTransfer.getInstance()});
			Object back = clipboard.getContents(SerializableTransfer.getInstance());
			// The objects come back as an equal array, compared element by element.
			assertArrayEquals(objects, (Object[]) back);
		} finally {
			clipboard.dispose();
		}
	}
}
