/*
 * Builds a read-only country picker from pais.properties that shows the names sorted by name with
 * the first one selected, while codigos keeps each code at the same index as its name in the
 * combo.
 */
package locacion.inicio;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import aereo.util.Util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Selector de país, de conf/pais.properties (código=nombre), ordenado por nombre.
 */
public class Pais {
	private Combo lista;
	private List<String> codigos = new ArrayList<String>();

	public Pais(Shell shell, String sufijo) {
		Properties paises = Util.getPropiedades("pais.properties");
		Label label = new Label(shell, SWT.NONE);
		label.setBounds(10, 15, 270, 15);
		label.setText("País " + sufijo + ":");
		lista = new Combo(shell, SWT.READ_ONLY | SWT.DROP_DOWN);
		lista.setBounds(10, 40, 270, 25);
		paises.stringPropertyNames().stream()
				.sorted((a, b) -> paises.getProperty(a).compareTo(paises.getProperty(b)))
				.forEach(cd -> {
					codigos.add(cd);
					lista.add(paises.getProperty(cd));
				});
		if (!codigos.isEmpty())
			lista.select(0);
	}

	/**
	 * Maps the selected index back to its code; with no selection, as when the file is empty, it
	 * returns "".
	 */
	public String getCDPais() {
		return lista.getSelectionIndex() < 0 ? "" : codigos.get(lista.getSelectionIndex());
	}
}
