/*
 * Wraps one container element: getAttributes copies its attributes into a fresh Properties on each
 * call, so editing the result leaves the element unchanged, and getContainer wraps the first child
 * element of that name, or gives null when there is none.
 */
package ProcesadorDocumentos.XMLHelpers;

import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * Item de un contenedor: sus atributos, y los contenedores que lleva dentro.
 */
public class ContainerItem {
	private Element elemento;

	ContainerItem(Element elemento) {
		this.elemento = elemento;
	}

	public Properties getAttributes() {
		Properties prop = new Properties();
		NamedNodeMap atributos = elemento.getAttributes();
		for (int i = 0; i < atributos.getLength(); i++)
			prop.setProperty(atributos.item(i).getNodeName(), atributos.item(i).getNodeValue());
		return prop;
	}

	public AttrContainer getContainer(String nombre) {
		Element contenedor = AttrContainer.hijo(elemento, nombre);
		return contenedor == null ? null : new AttrContainer(contenedor);
	}
}
