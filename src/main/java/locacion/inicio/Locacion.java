/*
 * Builds a read-only picker of the location codes whose value in locacion.properties equals the
 * given country code, sorted by code, with "Seleccione <que>:" above it and the first code
 * selected.
 */
package locacion.inicio;

import java.util.Properties;

import aereo.util.Util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Selector de los aeropuertos (código IATA) de un país, de conf/locacion.properties (IATA=país).
 */
public class Locacion {
	private Combo lista;

	public Locacion(Shell shell, String cdPais, String que) {
		Properties locaciones = Util.getPropiedades("locacion.properties");
		Label label = new Label(shell, SWT.NONE);
		label.setBounds(10, 15, 220, 15);
		label.setText("Seleccione " + que + ":");
		lista = new Combo(shell, SWT.READ_ONLY | SWT.DROP_DOWN);
		lista.setBounds(10, 40, 220, 25);
		locaciones.stringPropertyNames().stream().filter(cd -> locaciones.getProperty(cd).equals(cdPais))
				.sorted().forEach(lista::add);
		if (lista.getItemCount() > 0)
			lista.select(0);
	}

	/**
	 * Returns the shown code, or "" when no code matched the country and the combo is empty.
	 */
	public String getCDLocacion() {
		return lista.getText();
	}
}
