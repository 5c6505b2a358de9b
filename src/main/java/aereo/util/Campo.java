package aereo.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Campo de texto con su etiqueta a la izquierda; la caja empieza donde termina la etiqueta.
 */
public class Campo {
	private Label etiqueta;
	private Text caja;

	public Campo(Composite parent) {
		etiqueta = new Label(parent, SWT.NONE);
		caja = new Text(parent, SWT.BORDER);
	}

	/**
	 * Ubica la etiqueta en (x, y) con el ancho dado y la caja a continuación.
	 */
	public void setPropiedades(int x, int y, int anchoEtiqueta, int anchoCaja) {
		// Label 2 px lower and 15 high so its text lines up with the 20-high box.
		etiqueta.setBounds(x, y + 2, anchoEtiqueta, 15);
		// Box starts where the label ends: x 10 with label width 100 puts the box at 110.
		caja.setBounds(x + anchoEtiqueta, y, anchoCaja, 20);
	}

	public void setEtiqueta(String texto) {
		etiqueta.setText(texto);
	}

	public Label getEtiqueta() {
		return etiqueta;
	}

	public Text getCaja() {
		return caja;
	}

	public String getText() {
		return caja.getText();
	}

	/** Un valor ausente (null) deja la caja vacía. */
	public void setText(String texto) {
		// SWT Text rejects null, so a missing value is stored as "".
		caja.setText(texto == null ? "" : texto);
	}

	public void setEditable(boolean editable) {
		caja.setEditable(editable);
	}

	public void setVisible(boolean visible) {
		etiqueta.setVisible(visible);
		caja.setVisible(visible);
	}
}
