package aereo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Drives the program as a user would: the program runs on the UI thread while a script on another
 * thread finds its widgets, types, clicks and answers its message boxes (needs a window manager, so
 * that a message box takes the keyboard).
 */
public class Gui {

	/**
	 * Display.getDefault() creates the display on the thread that first loads Gui, and SWT serves
	 * a display only from that thread, so that thread must be the one that calls ejecutar.
	 */
	public static final Display display = Display.getDefault();

	public interface Guion {
		void run() throws Exception;
	}

	/** Runs the program on this (UI) thread and the script beside it; closes what is left open. */
	public static void ejecutar(Runnable programa, Guion guion) throws Throwable {
		AtomicReference<Throwable> error = new AtomicReference<>();
		AtomicBoolean terminado = new AtomicBoolean();
		Thread t = new Thread(() -> {
			try {
				guion.run();
			} catch (Throwable e) {
				error.set(e);
			} finally {
				// After the script ends or fails, this presses Escape and closes shells every 500
				// ms until the program returns, at most 20 times (about 10 s), so a dialog left
				// open does not keep the join waiting; after that the join waits for as long as
				// the program runs.
				for (int i = 0; i < 20 && !terminado.get(); i++) {
					tecla(SWT.ESC, (char) 27);
					display.asyncExec(() -> {
						for (Shell s : display.getShells())
							if (!terminado.get() && !s.isDisposed())
								s.close();
					});
					pausa(500);
				}
			}
		});
		t.start();
		// The program runs on this thread because it owns the display.
		programa.run();
		// Set before the join so the closing loop stops.
		terminado.set(true);
		t.join();
		if (error.get() != null)
			throw error.get();
	}

	public static void pausa(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public static <T> T en(Supplier<T> s) {
		AtomicReference<T> r = new AtomicReference<>();
		// syncExec blocks until the UI thread has run s, the only thread allowed to read widgets;
		// r carries the value out of the lambda.
		display.syncExec(() -> r.set(s.get()));
		return r.get();
	}

	public static void hacer(Runnable r) {
		display.syncExec(r);
	}

	/** The newest open shell with that title, waiting for it to appear. */
	public static Shell ventana(String titulo) {
		// Polls 50 times at 200 ms, about 10 s, before failing.
		for (int i = 0; i < 50; i++) {
			Shell s = en(() -> {
				Shell[] shells = display.getShells();
				// Scanned from the end, so among shells with the same title the one latest in
				// getShells() wins.
				for (int j = shells.length - 1; j >= 0; j--)
					if (!shells[j].isDisposed() && shells[j].isVisible() && shells[j].getText().equals(titulo))
						return shells[j];
				return null;
			});
			if (s != null)
				return s;
			pausa(200);
		}
		throw new AssertionError("No se abrió la ventana " + titulo);
	}

	public static boolean abierta(String titulo) {
		return en(() -> {
			for (Shell s : display.getShells())
				if (!s.isDisposed() && s.isVisible() && s.getText().equals(titulo))
					return true;
			return false;
		});
	}

	/**
	 * Depth first, each control before its children, keeping the order of getChildren().
	 */
	private static void controles(Composite c, List<Control> todos) {
		for (Control hijo : c.getChildren()) {
			todos.add(hijo);
			if (hijo instanceof Composite)
				controles((Composite) hijo, todos);
		}
	}

	public static List<Control> todos(Composite raiz) {
		List<Control> lista = new ArrayList<>();
		// This is also called inside en(); syncExec on the UI thread runs the runnable at once, so
		// it does not deadlock.
		hacer(() -> controles(raiz, lista));
		return lista;
	}

	/** The controls of that type, in the order they were made. */
	public static <T extends Control> List<T> de(Composite raiz, Class<T> tipo) {
		List<T> lista = new ArrayList<>();
		for (Control c : todos(raiz))
			if (tipo.isInstance(c))
				lista.add(tipo.cast(c));
		return lista;
	}

	/** The control that follows the n-th (from 0) label with that text: a Campo's Text or a Lista's Combo. */
	@SuppressWarnings("unchecked")
	public static <T extends Control> T campo(Composite raiz, String etiqueta, int n) {
		return en(() -> {
			int vistos = 0;
			for (Control c : todos(raiz))
				if (c instanceof Label && ((Label) c).getText().equals(etiqueta) && vistos++ == n) {
					Control[] hermanos = c.getParent().getChildren();
					for (int i = 0; i < hermanos.length - 1; i++)
						if (hermanos[i] == c)
							return (T) hermanos[i + 1];
				}
			throw new AssertionError("No hay campo " + etiqueta + " #" + n);
		});
	}

	public static Text texto(Composite raiz, String etiqueta) {
		return campo(raiz, etiqueta, 0);
	}

	public static Combo lista(Composite raiz, String etiqueta) {
		return campo(raiz, etiqueta, 0);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Control> T control(Composite raiz, Class<T> tipo, String texto) {
		return en(() -> {
			for (Control c : todos(raiz))
				if (tipo.isInstance(c) && texto.equals(c instanceof Button ? ((Button) c).getText()
						: c instanceof Link ? ((Link) c).getText() : null))
					return (T) c;
			throw new AssertionError("No hay " + tipo.getSimpleName() + " " + texto);
		});
	}

	public static Button boton(Composite raiz, String texto) {
		return control(raiz, Button.class, texto);
	}

	/** Sends a selection to the widget on the UI thread without waiting for it (it may open a modal window). */
	public static void clic(Widget w) {
		display.asyncExec(() -> {
			// A radio or check button is selected first, because notifying Selection does not
			// change its state.
			if (w instanceof Button && (((Button) w).getStyle() & (SWT.RADIO | SWT.CHECK)) != 0)
				((Button) w).setSelection(true);
			w.notifyListeners(SWT.Selection, new Event());
		});
		// asyncExec returns at once; the pause gives the UI time to act or open its dialog.
		pausa(400);
	}

	public static void elegir(Combo lista, String valor) {
		hacer(() -> {
			// indexOf gives -1 for a value that is not listed, select ignores it, and Selection is
			// still sent.
			lista.select(lista.indexOf(valor));
			lista.notifyListeners(SWT.Selection, new Event());
		});
	}

	public static void escribir(Text t, String valor) {
		// Sets the whole text at once and sends no key events; fields that filter keys take
		// teclear.
		hacer(() -> t.setText(valor));
	}

	/** Types into a field that filters its keys. */
	public static void teclear(Text t, String valor) {
		// Posted keys go to the control with OS focus, so the field is focused first and given 100
		// ms.
		hacer(() -> t.setFocus());
		pausa(100);
		for (char c : valor.toCharArray())
			tecla(0, c);
		pausa(200);
	}

	public static void tecla(int codigo, char caracter) {
		Event e = new Event();
		e.type = SWT.KeyDown;
		e.keyCode = codigo;
		e.character = caracter;
		// The keys are OS-level events, which reach only the focused window; the same Event is
		// posted again as the release.
		display.post(e);
		e.type = SWT.KeyUp;
		display.post(e);
		pausa(30);
	}

	/** Answers the message box that is open: Return takes its first button, Tab moves to "Yes". */
	public static void responder(boolean si) {
		// Waits for the message box to open and take the keyboard.
		pausa(800);
		if (si)
			tecla(SWT.TAB, '\t');
		tecla(SWT.CR, '\r');
		pausa(500);
	}

	/** Runs an item of the window's menu bar, e.g. "Tramitados", "GA". */
	public static void menu(Shell ventana, String menu, String item) {
		display.asyncExec(() -> {
			for (MenuItem m : ventana.getMenuBar().getItems())
				if (m.getText().replace("&", "").equals(menu)) {
					Menu sub = m.getMenu();
					// A menu that fills or enables its items on SWT.Show gets that event before
					// they are searched.
					sub.notifyListeners(SWT.Show, new Event());
					for (MenuItem i : sub.getItems())
						if (i.getText().replace("&", "").equals(item))
							i.notifyListeners(SWT.Selection, new Event());
				}
		});
		pausa(500);
	}
}
