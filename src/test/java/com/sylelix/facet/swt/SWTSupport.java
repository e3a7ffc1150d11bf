package com.sylelix.facet.swt;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * One Display for every SWT test of the JVM (SWT allows one per thread, and ImageUtil caches images
 * made on it), plus helpers that answer modal dialogs: before the blocking call, drive() queues an
 * action that runs on the first new shell once it shows.
 */
public class SWTSupport {

	private static Display display;

	public static synchronized Display display() {
		if (display == null || display.isDisposed()) {
			display = Display.getDefault();
		}
		return display;
	}

	/** A fresh top-level shell; the caller disposes it. */
	public static Shell shell() {
		Shell shell = new Shell(display());
		shell.setSize(600, 500);
		return shell;
	}

	/** Runs action on the next shell that opens after this call, as soon as it is visible. */
	public static void drive(final Consumer<Shell> action) {
		final List<Shell> before = Arrays.asList(display().getShells());
		final long deadline = System.currentTimeMillis() + 10000;
		display().timerExec(50, new Runnable() {
			public void run() {
				Shell[] shells = display().getShells();
				for (int i = shells.length - 1; i >= 0; i--) {
					if (!before.contains(shells[i]) && !shells[i].isDisposed() && shells[i].isVisible()) {
						action.accept(shells[i]);
						return;
					}
				}
				if (System.currentTimeMillis() < deadline) {
					display().timerExec(50, this);
				}
			}
		});
	}

	/** Presses the push button of the shell with this label (mnemonics ignored). */
	public static void press(Shell shell, String label) {
		Button button = find(shell, Button.class, b -> label.equals(b.getText().replace("&", "")));
		if (button == null) {
			throw new AssertionError("No button " + label + " in " + shell.getText());
		}
		click(button);
	}

	public static void click(Widget widget) {
		widget.notifyListeners(SWT.Selection, new Event());
	}

	/** First control of the type under root (depth first) that passes the test. */
	public static <T extends Control> T find(Control root, Class<T> type, java.util.function.Predicate<T> test) {
		if (type.isInstance(root) && test.test(type.cast(root))) {
			return type.cast(root);
		}
		if (root instanceof Composite) {
			Control[] children = ((Composite) root).getChildren();
			for (int i = 0; i < children.length; i++) {
				T found = find(children[i], type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Lets queued events (such as async property refreshes) run. */
	public static void flush() {
		while (display().readAndDispatch()) {
		}
	}
}
