/*
 * Parses an XML string into a DOM and keeps only its root element, which every other method reads
 * or changes in memory. Attributes are read and set directly on the root, and a container is the
 * first child element of the root with the given name, wrapped so that its own child elements
 * become the items.
 */
package ProcesadorDocumentos.XMLHelpers;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Lectura de un documento XML: atributos de la raíz y sus contenedores (elementos hijos de la
 * raíz).
 */
public class documentWrapper {
	private Element raiz;

	public documentWrapper(String xml) {
		try {
			raiz = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getDocumentElement();
		} catch (Exception e) {
			// Malformed input and parser setup errors both end up here, wrapped with their cause.
			throw new IllegalArgumentException("Documento XML inválido", e);
		}
	}

	public String getDocType() {
		return raiz.getAttribute("tipo-documento");
	}

	public boolean existAttribute(String nombre) {
		return raiz.hasAttribute(nombre);
	}

	public String getAttribute(String nombre) {
		return raiz.getAttribute(nombre);
	}

	public void setAttribute(String nombre, String valor) {
		raiz.setAttribute(nombre, valor);
	}

	public boolean existContainer(String nombre) {
		return AttrContainer.hijo(raiz, nombre) != null;
	}

	public AttrContainer getContainer(String nombre) {
		Element contenedor = AttrContainer.hijo(raiz, nombre);
		return contenedor == null ? null : new AttrContainer(contenedor);
	}
}
