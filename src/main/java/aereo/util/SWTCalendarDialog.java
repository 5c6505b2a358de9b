/*
 * Shows a modal date-and-time dialog over the parent's shell. open blocks in its own event loop
 * until the shell is disposed by Aceptar, Cancelar or the window close. Only Aceptar writes
 * calendario, so getCalendar is read after open returns.
 */
package aereo.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Diálogo modal para elegir fecha y hora; getCalendar entrega "dd-MM-yyyy HH:mm", o null si se
 * canceló.
 */
public class SWTCalendarDialog {
	private Composite parent;
	/**
	 * Stays null until Aceptar is pressed; a later cancelled open keeps the previous value.
	 */
	private String calendario;

	public SWTCalendarDialog(Composite parent) {
		this.parent = parent;
	}

	public static String getActualDate() {
		return new SimpleDateFormat("dd-MM-yyyy HH:mm").format(Calendar.getInstance().getTime());
	}

	public void open() {
		final Shell shell = new Shell(parent.getShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText("Calendario");
		shell.setSize(300, 300);
		Util.centraVentana(shell);

		final DateTime fecha = new DateTime(shell, SWT.CALENDAR);
		fecha.setBounds(10, 10, 270, 180);
		final DateTime hora = new DateTime(shell, SWT.TIME | SWT.SHORT);
		hora.setBounds(10, 195, 120, 28);

		Button aceptar = new Button(shell, SWT.PUSH);
		aceptar.setText("Aceptar");
		aceptar.setBounds(60, 230, 80, 25);
		aceptar.addListener(SWT.Selection, e -> {
			// DateTime counts months from 0, hence the +1: 5 March 2026 at 9:07 gives "05-03-2026
			// 09:07", the same pattern as getActualDate.
			calendario = String.format("%02d-%02d-%04d %02d:%02d", fecha.getDay(), fecha.getMonth() + 1,
					fecha.getYear(), hora.getHours(), hora.getMinutes());
			shell.close();
		});
		Button cancelar = new Button(shell, SWT.PUSH);
		cancelar.setText("Cancelar");
		cancelar.setBounds(150, 230, 80, 25);
		cancelar.addListener(SWT.Selection, e -> shell.close());

		// Return in the dialog acts as Aceptar.
		shell.setDefaultButton(aceptar);
		shell.open();
		Display display = shell.getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	public String getCalendar() {
		return calendario;
	}
}
