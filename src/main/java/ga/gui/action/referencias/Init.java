/*
 * Modal application window for reference search that builds a Visualizador from component objects
 * held in static fields. Callers pass those components in through the static setters before
 * calling main. main opens the window, blocks until it closes, and disposes the display only when
 * it was started without arguments. createContents sizes and centres the shell, then hands the
 * arguments from main and five of the components to Visualizador.
 */
package ga.gui.action.referencias;

import aereo.util.Util;

import ga.gui.componentes.Cargos;
import ga.gui.componentes.Fechas;
import ga.gui.componentes.Items;
import ga.gui.componentes.Locaciones;
import ga.gui.componentes.Observaciones;
import ga.gui.componentes.OpTransporte;
import ga.gui.componentes.Participantes;
import ga.gui.componentes.Referencias;
import ga.gui.componentes.Transbordos;

import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;

public class Init extends ApplicationWindow {

	/**
	 * Arguments from main; stays null when main gets none, and is passed on to Visualizador.
	 */
	private static String[] sms = null;

	private static OpTransporte opt;
	private static Participantes par;
	private static Fechas fec;
	private static Locaciones loc;
	private static Referencias ref;
	private static Observaciones obs;
	private static Transbordos transb;
	private static Cargos car;
	private static Items its;

	public Init() {
		super(null);
		setShellStyle(SWT.CLOSE | SWT.MIN | SWT.RESIZE | SWT.APPLICATION_MODAL);

	}

	/**
	 * Main Method
	 */

	public static void main(String[] args) {
		if (args.length > 0) {
			sms = args;
		}
		Init principal = new Init();
		// Blocking open makes open return only once the window has closed, so the dispose below
		// runs after the window is gone.
		principal.setBlockOnOpen(true);
		principal.addMenuBar();
		principal.open();

		// dispone los recursos
		if (args.length == 0) {
			// Only a launch with no arguments disposes the current display; with arguments the
			// display is left to the caller.
			Display.getCurrent().dispose();
		}
	}

	@Override
	public Control createContents(Composite parent) {

		ventanaAp(parent);
		visualizador(parent);

		return parent;

	}

	private void ventanaAp(Composite parent) {
		// Especificamos el tamano y el titulo de la ventana
		parent.getShell().setSize(795, 600);
		parent.getShell().setText("Búsqueda de Referencia");
		parent.getShell().setImage(Util.getImagen(parent.getDisplay(), "logo_ventana_smdt_16px.gif"));

		// Centra la ventana en el monitor principal
		Monitor primary = parent.getShell().getDisplay().getPrimaryMonitor();
		Rectangle bounds = primary.getBounds();
		Rectangle rect = parent.getShell().getBounds();

		// Example: a 1920x1080 primary monitor at the origin and the 795x600 shell give x = 562
		// and y = 240.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;

		parent.getShell().setLocation(x, y);

	}

	private void visualizador(Composite parent) {
		new Visualizador(parent, sms, opt, par, fec, loc, ref);

	}

	@Override
	public boolean close() {
		return super.close();
	}

	public static void setFec(Fechas fec) {
		Init.fec = fec;
	}

	public static void setLoc(Locaciones loc) {
		Init.loc = loc;
	}

	public static void setOpt(OpTransporte opt) {
		Init.opt = opt;
	}

	public static void setPar(Participantes par) {
		Init.par = par;
	}

	public static void setRef(Referencias ref) {
		Init.ref = ref;
	}

	public static void setObs(Observaciones obs) {
		Init.obs = obs;
	}

	public static void setCargos(Cargos car) {
		Init.car = car;
	}

	public static void setTrans(Transbordos transb) {
		Init.transb = transb;
	}

	public static void setIts(Items its) {
		Init.its = its;
	}
}
