/*
 * Menu action labelled GA that puts Principal into ga mode and runs its main entry point with one
 * argument.
 */
package ga.gui.action;

import aereo.gui.principal.Principal;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.widgets.Composite;

public class GACrearAction extends Action {
	ApplicationWindow window;
	private Composite parent;

	public GACrearAction(ApplicationWindow w) {
		window = w;
	setText("GA");
	}
	
	public void setParent(Composite parent){
	   this.parent = parent;
	}
	
	@Override
	/**
	 * Action run method
	 */
	public void run() {
		// The mode is set before main is called.
		String[] args = {"1"};
		Principal.setModo("ga");
		Principal.main(args);
	}
}
