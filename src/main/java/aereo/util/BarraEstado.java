package aereo.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * Barra de progreso que ocupa el ancho de la ventana de espera.
 */
public class BarraEstado {
	private ProgressBar pb;

	public BarraEstado(Shell shell, int maximo) {
		pb = new ProgressBar(shell, SWT.HORIZONTAL | SWT.SMOOTH);
		pb.setMaximum(maximo);
		// Leaves a 10-px margin plus room for the border: a 400-wide shell gives a 370-wide bar.
		pb.setBounds(10, 10, shell.getSize().x - 30, 18);
	}

	public ProgressBar getPb() {
		return pb;
	}
}
