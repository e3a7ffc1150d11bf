package com.sylelix.facet.swt.example;

import com.sylelix.beans.GenericEventWrapper;
import com.sylelix.facet.swt.Form;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * README example: a Shell with a Form bound to a Contact. Edits in the form go straight into the
 * bean, which is printed when the window closes.
 */
public class FormExample {

	public static void main(String[] args) {
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setText("Contact");
		shell.setLayout(new GridLayout());

		Contact contact = new Contact();
		contact.setName("Li Lei");
		contact.setAge(30);
		contact.setTags(new String[] {"friend", "work"});

		Form form = new Form(shell, 0, Contact.class, new GenericEventWrapper(), true);
		form.setBean(contact);

		shell.setSize(520, 360);
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
		System.out.println(contact.getName() + ", " + contact.getAge() + ", vip=" + contact.isVip()
			+ ", city=" + contact.getCity() + ", level=" + contact.getLevel() + ", tags="
			+ String.join("/", contact.getTags()));
	}
}
