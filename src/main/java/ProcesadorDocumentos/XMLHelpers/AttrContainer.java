package ProcesadorDocumentos.XMLHelpers;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Contenedor de un documento: sus elementos hijos son los items.
 */
public class AttrContainer {
	private Vector<ContainerItem> items = new Vector<ContainerItem>();

	AttrContainer(Element contenedor) {
		// Only element children become items, so text, whitespace and comments between them are
		// skipped and items keep document order.
		for (Node n = contenedor.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				items.add(new ContainerItem((Element) n));
	}

	/** Primer elemento hijo con ese nombre, o null. */
	static Element hijo(Element padre, String nombre) {
		// Searches direct children only, never deeper descendants; the first match wins.
		for (Node n = padre.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && n.getNodeName().equals(nombre))
				return (Element) n;
		return null;
	}

	public Enumeration<ContainerItem> getItems() {
		return items.elements();
	}

	public int size() {
		return items.size();
	}
}
