/*
 * Tests Form against FormBean and its metadata. setBean fills each control from the bean and
 * returns a bean through which setter calls update the controls. Edits in the controls are written
 * back to the bean and reported as property changes through the GenericEventWrapper, and
 * setBean(null) empties the controls. Further tests check the number verifiers' limits and sign
 * rule, and BindingFactory's choice of binding for a Combo and its refusal of a Label.
 */
package com.sylelix.facet.swt;

import static org.junit.Assert.*;

import com.sylelix.beans.GenericEventWrapper;
import com.sylelix.facet.BindingException;
import com.sylelix.facet.swt.example.Contact;
import com.sylelix.io.ClassPathResource;
import com.sylelix.io.Resource;
import com.sylelix.lang.Options;
import com.sylelix.lang.reflect.BeanClassUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FormTest {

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
	 * Gives every property except hidden a non-default value, so each control's display can be
	 * checked.
	 */
	private static FormBean bean() {
		FormBean bean = new FormBean();
		bean.setName("Ann");
		bean.setSecret("pw");
		bean.setCount(7);
		bean.setLines(new String[] {"a", "b"});
		bean.setItems(new String[] {"x", "y"});
		bean.setFlag(true);
		bean.setSlide(30);
		bean.setLevel(4);
		bean.setCity("BJ");
		// Copies into a HashMap because Map.of is immutable and the map editor adds an entry.
		bean.setProps(new HashMap(Map.of("k", "v")));
		bean.setFile(new ClassPathResource("com/sylelix/facet/swt/message.xml"));
		bean.setChild(new Contact());
		bean.setNote("read only");
		return bean;
	}

	private static String[] lines(Text text) {
		// Accepts either CRLF or LF, whichever line break the platform's Text returns.
		return text.getText().split("\r?\n");
	}

	@Test
	public void formShowsTheBeanInItsControlsAndWritesEditsBack() {
		FormBean bean = bean();
		GenericEventWrapper wrapper = new GenericEventWrapper();
		final List<String> fired = new ArrayList<String>();
		// Collects the name of each property change event the wrapper fires.
		wrapper.addPropertyChangeListener(evt -> fired.add(evt.getPropertyName()));
		Form form = new Form(shell, SWT.NONE, FormBean.class, wrapper, true);
		// Edits through the returned proxy show up in the controls, as the asserts after the edits
		// check.
		FormBean proxy = (FormBean) form.setBean(bean);

		// the metadata decides the rows, titles, descriptions and the button column
		assertNull(form.getControl("hidden"));
		assertEquals("Name", form.getTitleLabel("name").getText());
		assertEquals("About name", form.getDescriptionLabel("name").getText());
		assertArrayEquals(new String[] {"note"}, form.getPropertiesWithButton());
		assertNotNull(form.getButton("note"));

		Text name = (Text) form.getControl("name");
		Text count = (Text) form.getControl("count");
		Text lines = (Text) form.getControl("lines");
		CList items = (CList) form.getControl("items");
		Button flag = (Button) form.getControl("flag");
		Slider slide = (Slider) form.getControl("slide");
		Scale level = (Scale) form.getControl("level");
		CCombo city = (CCombo) form.getControl("city");
		MapEditor props = (MapEditor) form.getControl("props");
		CResource file = (CResource) form.getControl("file");
		CDyna child = (CDyna) form.getControl("child");
		CLabel note = (CLabel) form.getControl("note");

		assertEquals("Ann", name.getText());
		assertEquals('*', ((Text) form.getControl("secret")).getEchoChar());
		assertEquals("7", count.getText());
		assertArrayEquals(new String[] {"a", "b"}, lines(lines));
		assertArrayEquals(new String[] {"x", "y"}, items.getList().getItems());
		assertTrue(flag.getSelection());
		assertEquals(30, slide.getSelection());
		assertEquals(4, level.getSelection());
		// The bean holds the code "BJ", while the combo shows the matching label.
		assertEquals("Beijing", city.getText());
		assertEquals("v", props._table.getItem(0).getText(1));
		assertSame(bean.getFile(), file.getResource());
		assertSame(bean.getChild(), child.getObject());
		assertEquals("read only", note.getText());

		name.setText("Bob");
		count.setText("42");
		lines.setText("p\nq");
		flag.setSelection(false);
		// setSelection does not fire Selection by itself, so click sends it and the binding writes
		// the value back.
		SWTSupport.click(flag);
		slide.setSelection(50);
		SWTSupport.click(slide);
		level.setSelection(9);
		SWTSupport.click(level);
		// Index 0 is the option whose code is "SH", which the bean receives.
		city.select(0);
		Resource res = new ClassPathResource("com/sylelix/dev/message.xml");
		file.setResource(res);
		Contact other = new Contact();
		child.setObject(other);
		SWTSupport.drive(s -> {
			// The first Text is stored first so that the second search can skip it; the two Texts
			// take the key and the value.
			Text[] texts = {SWTSupport.find(s, Text.class, t -> true), null};
			texts[1] = SWTSupport.find(s, Text.class, t -> t != texts[0]);
			texts[0].setText("k2");
			texts[1].setText("v2");
			SWTSupport.press(s, "OK");
		});
		// Menu item 0 opens the dialog that was queued above and adds k2=v2 to the map.
		SWTSupport.click(props._menu.getItem(0));

		assertEquals("Bob", bean.getName());
		assertEquals(42, bean.getCount());
		assertArrayEquals(new String[] {"p", "q"}, bean.getLines());
		assertFalse(bean.isFlag());
		assertEquals(50, bean.getSlide());
		assertEquals(9, bean.getLevel());
		assertEquals("SH", bean.getCity());
		assertEquals(Map.of("k", "v", "k2", "v2"), bean.getProps());
		assertSame(res, bean.getFile());
		assertSame(other, bean.getChild());
		// containsAll, so any further events do not fail the test.
		assertTrue(fired.containsAll(List.of("name", "count", "lines", "flag", "slide", "level", "city", "props", "file", "child")));

		// a change made through the bean the form returned shows in the controls
		proxy.setName("Cy");
		proxy.setCount(5);
		proxy.setLines(new String[] {"m", "n"});
		proxy.setItems(new String[] {"z"});
		proxy.setNote("changed");
		assertEquals("Cy", name.getText());
		assertEquals("5", count.getText());
		assertArrayEquals(new String[] {"m", "n"}, lines(lines));
		assertArrayEquals(new String[] {"z"}, items.getList().getItems());
		assertEquals("changed", note.getText());

		// no bean: the controls are emptied
		assertNull(form.setBean(null));
		// The name Text is emptied and the list has no items.
		assertEquals("", name.getText());
		assertEquals(0, items.getList().getItemCount());
	}

	@Test
	public void verifiersRefuseTextThatIsNoNumberOfTheirType() {
		FormBean bean = bean();
		Form form = new Form(shell, SWT.NONE, FormBean.class, new GenericEventWrapper(), false);
		form.setBean(bean);
		Text count = (Text) form.getControl("count");
		count.setText("12");
		count.setText("12x");
		count.setText("-3");
		// "12x" is not a number, and "-3" is refused because signs are not allowed by default, so
		// both are rejected and "12" remains in the control and in the bean.
		assertEquals("12", count.getText());
		assertEquals(12, bean.getCount());

		Verifier[] vs = {new ShortVerifier(), new IntegerVerifier(), new LongVerifier(), new FloatVerifier(),
			new DoubleVerifier(), new BigIntegerVerifier(), new BigDecimalVerifier()};
		// Each pair is an accepted value and a refused one: the first three sit at and one past
		// each type's maximum, and BigInteger refuses the decimal "1.5".
		String[][] cases = {{"32767", "32768"}, {"2147483647", "2147483648"}, {"9223372036854775807", "9223372036854775808"},
			{"1.5", "1.5x"}, {"2.5e3", "e"}, {"123456789012345678901234567890", "1.5"}, {"1.25", "1.2.5"}};
		for (int i = 0; i < vs.length; i++) {
			String type = vs[i].getClass().getSimpleName();
			assertNull(type, vs[i].isValid(cases[i][0]));
			assertNotNull(type, vs[i].isValid(cases[i][1]));
			// By default every verifier here refuses a sign and returns this message.
			assertEquals(type, Verifier.NOT_ALLOW_SIGNED, vs[i].isValid("-1"));
			vs[i].setAllowSigned(true);
			assertNull(type, vs[i].isValid("-1"));
			// After signs are allowed, a lone "-" passes so the user can start typing a negative
			// number.
			assertNull(type, vs[i].isValid("-"));
		}
		assertEquals("Negative numbers are not allowed.", Verifier.NOT_ALLOW_SIGNED);
		ByteVerifier bytes = new ByteVerifier();
		// A new ByteVerifier accepts -128 without setAllowSigned, while 128 exceeds the byte
		// maximum of 127.
		assertNull(bytes.isValid("-128"));
		assertNotNull(bytes.isValid("128"));
	}

	@Test
	public void bindingFactoryBindsAComboAndRefusesAControlItCannotBind() throws Exception {
		FormBean bean = bean();
		Combo combo = new Combo(shell, SWT.READ_ONLY);
		// Label=code pairs separated by ";": "Shanghai" maps to SH and "Beijing" to BJ.
		Options options = Options.decode("Shanghai=SH;Beijing=BJ");
		// The options are stored on the combo as its data and its items show their labels.
		combo.setData(options);
		combo.setItems(options.labels());
		com.sylelix.lang.reflect.Property city = BeanClassUtil.getBeanClass(FormBean.class.getName()).get("city");
		com.sylelix.facet.Binding binding = BindingFactory.create(combo, city, new GenericEventWrapper(), true, null);
		assertTrue(binding instanceof ComboBinding);
		binding.bind();
		binding.setBean(bean);
		assertEquals("Beijing", combo.getText());
		combo.select(0);
		// select does not fire Modify, so the event is sent by hand for the binding to write "SH".
		combo.notifyListeners(SWT.Modify, new org.eclipse.swt.widgets.Event());
		assertEquals("SH", bean.getCity());

		try {
			// A Label cannot be bound to the property, and the exception message names the
			// property.
			BindingFactory.create(new Label(shell, SWT.NONE), city, new GenericEventWrapper(), true, null);
			fail();
		} catch (BindingException e) {
			assertTrue(e.getMessage().contains("city"));
		}
	}
}
