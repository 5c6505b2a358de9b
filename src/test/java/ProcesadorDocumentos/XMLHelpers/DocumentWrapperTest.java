/*
 * Parses one sample GA document and reads it the way the document classes are used: root
 * attributes, including one added in memory, then containers by name, their items, and containers
 * nested one and three levels down.
 */
package ProcesadorDocumentos.XMLHelpers;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/** How the groups read a document: root attributes, containers, their items and nested containers. */
public class DocumentWrapperTest {

	/**
	 * The newlines and spaces between the item elements are text nodes, which AttrContainer skips,
	 * so Items still counts 2.
	 */
	static final String GA = "<Documento tipo-documento=\"GA\" numero-referencia=\"045-12345675\" total-bultos=\"10\">"
			+ "<OpTransporte><optransporte sentido-operacion=\"I\" viaje=\"AP0612\">"
			+ "<Itinerario><tramo secuencia=\"1\" lugar=\"MIA\"/><tramo secuencia=\"2\" lugar=\"SCL\"/></Itinerario>"
			+ "</optransporte></OpTransporte>"
			+ "<Items>\n  <item numero-item=\"1\" cantidad=\"6\"><ProdItem><proditem descripcion=\"Repuestos\" cantidad=\"6\"/></ProdItem></item>\n"
			+ "  <item numero-item=\"2\" cantidad=\"4\"/>\n</Items></Documento>";

	@Test
	void leeAtributosContenedoresEItems() {
		documentWrapper docW = new documentWrapper(GA);
		assertEquals("GA", docW.getDocType());
		assertTrue(docW.existAttribute("total-bultos"));
		assertFalse(docW.existAttribute("total-peso"));
		assertEquals("045-12345675", docW.getAttribute("numero-referencia"));
		// setAttribute adds a new attribute that later reads see.
		docW.setAttribute("nro-aceptacion", "123");
		assertEquals("123", docW.getAttribute("nro-aceptacion"));

		assertTrue(docW.existContainer("Items"));
		assertFalse(docW.existContainer("Cargos"));
		// An absent container comes back as null, not as an empty container.
		assertNull(docW.getContainer("Cargos"));

		AttrContainer items = docW.getContainer("Items");
		assertEquals(2, items.size());
		List<ContainerItem> lista = Collections.list(items.getItems());
		assertEquals("6", lista.get(0).getAttributes().getProperty("cantidad"));
		assertEquals("Repuestos", lista.get(0).getContainer("ProdItem").getItems().nextElement().getAttributes().get("descripcion"));
		assertNull(lista.get(1).getContainer("ProdItem"));

		// Documento, then OpTransporte, its single optransporte item, Itinerario, and the two
		// tramo items.
		AttrContainer tramos = docW.getContainer("OpTransporte").getItems().nextElement().getContainer("Itinerario");
		assertEquals(2, tramos.size());
		assertEquals("SCL", Collections.list(tramos.getItems()).get(1).getAttributes().get("lugar"));
	}
}
