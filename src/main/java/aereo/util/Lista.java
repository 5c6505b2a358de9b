package aereo.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Lista desplegable de solo lectura con su etiqueta; parte con el primer elemento seleccionado.
 * Con ancho de etiqueta 0 la lista va sin etiqueta.
 */
public class Lista {
	private Label etiqueta;
	private Combo lista;

	public Lista(Composite parent, String[] elementos) {
		etiqueta = new Label(parent, SWT.NONE);
		lista = new Combo(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
		lista.setItems(elementos);
		// An empty list starts with nothing selected, and getText then gives "".
		if (elementos.length > 0)
			lista.select(0);
	}

	public void setPropiedades(int x, int y, int anchoEtiqueta, int anchoLista) {
		etiqueta.setBounds(x, y + 2, anchoEtiqueta, 15);
		// Width 0 hides the label and the list starts at x itself.
		etiqueta.setVisible(anchoEtiqueta > 0);
		lista.setBounds(x + anchoEtiqueta, y, anchoLista, 20);
	}

	public void setEtiqueta(String texto) {
		etiqueta.setText(texto);
	}

	public Label getEtiqueta() {
		return etiqueta;
	}

	public Combo getLista() {
		return lista;
	}

	/**
	 * Read-only, so the text is always one of the items or "".
	 */
	public String getText() {
		return lista.getText();
	}

	/** Un índice fuera de la lista (-1) deja la selección como estaba. */
	public void setSeleccion(int indice) {
		lista.select(indice);
	}

	/** Una lista de solo lectura sólo se puede bloquear deshabilitándola. */
	public void setEditable(boolean editable) {
		lista.setEnabled(editable);
	}
}
