/*
 * Menu action labelled GA that closes the current shell and relaunches Principal in ga mode with
 * the tramitados flag set and three arguments.
 */
package ga.gui.action;

import aereo.gui.principal.Principal;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.widgets.Composite;

public class GATramitadosAction extends Action {
	ApplicationWindow window;
	private Composite parent;

	public GATramitadosAction(ApplicationWindow w) {
		window = w;
		setText("GA");
	}

	public void setParent(Composite parent) {
		this.parent = parent;
	}

	@Override
	/**
	 * Action run method
	 */
	public void run() {
		Principal.setTramitados(true);
	
		// parent must be set through setParent before run; if it is null, getShell throws
		// NullPointerException.
		parent.getShell().close();
		String[] args = { "3", "0", "0" };
		Principal.setModo("ga");
		Principal.main(args);
	}
}
