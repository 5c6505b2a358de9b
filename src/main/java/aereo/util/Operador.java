/*
 * Builds a read-only operator picker on the shell from the properties file of one operator type,
 * whose keys are RUTs and whose values are names. The combo shows "name (RUT)" sorted by name, and
 * ruts keeps the RUTs in that same order, so a selection index maps straight to a RUT.
 */
package aereo.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Selector de operadores de un tipo (ff, alm o caer) leídos de conf/operador-&lt;tipo&gt;.properties
 * (RUT=nombre).
 */
public class Operador {
	private Combo lista;
	private List<String> ruts = new ArrayList<String>();
	private Properties operadores;

	/**
	 * Leaves lista and operadores null, so on such an instance only getNMOpxId works, since it
	 * reads the file itself.
	 */
	public Operador() {
	}

	public Operador(Shell shell, String tpOp) {
		operadores = Util.getPropiedades("operador-" + tpOp + ".properties");
		Label label = new Label(shell, SWT.NONE);
		label.setBounds(10, 15, 300, 15);
		label.setText("Seleccione el Operador:");
		lista = new Combo(shell, SWT.READ_ONLY | SWT.DROP_DOWN);
		lista.setBounds(10, 40, 370, 25);
		operadores.stringPropertyNames().stream()
				.sorted((a, b) -> operadores.getProperty(a).compareTo(operadores.getProperty(b)))
				.forEach(rut -> {
					ruts.add(rut);
					lista.add(operadores.getProperty(rut) + " (" + rut + ")");
				});
		if (!ruts.isEmpty())
			lista.select(0);
	}

	/**
	 * With no selection (index -1, as with an empty file) the answer is "".
	 */
	public String getIDOp() {
		return lista.getSelectionIndex() < 0 ? "" : ruts.get(lista.getSelectionIndex());
	}

	public String getNMOp() {
		return operadores.getProperty(getIDOp(), "");
	}

	/** Nombre del operador con ese RUT, o "" si no se conoce. */
	public String getNMOpxId(String id, String tpOp) {
		return Util.getPropiedades("operador-" + tpOp + ".properties").getProperty(id, "");
	}
}
