/*
 * Drives the Crear form through the aereo.Gui helpers. Each ejecutar call gets the Crear action
 * and a script over the windows it opens. The assertions after it read the XML that Guardar left
 * in tramitados/. llenaFormulario gives every required group a value, so a test can change one
 * field and see whether the save still happens. The saved file has a fixed name from the typed
 * reference and is deleted after each test, so one test's file cannot satisfy another.
 */
package ga.gui;

import static aereo.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import ProcesadorDocumentos.XMLHelpers.AttrContainer;
import ProcesadorDocumentos.XMLHelpers.ContainerItem;
import ProcesadorDocumentos.XMLHelpers.documentWrapper;

import ga.gui.action.GACrearAction;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Crear › GA: a guide typed in full, with no transshipment, is saved to tramitados/; a group's
 * mistake saves nothing.
 */
public class CrearGuiaTest {

	/**
	 * Named after the reference typed in llenaFormulario, because Guardar names the file after the
	 * stored reference.
	 */
	static final File GUIA = new File("tramitados/045-11111111.xml");

	@AfterEach
	void borra() {
		GUIA.delete();
	}

	/** Fills every group but Transbordos, through its calendar, airport and operator pickers. */
	static Shell llenaFormulario() {
		Shell f = ventana("Guía Aérea - Crear");
		escribir(texto(f, "N° Referencia"), "045-11111111");
		escribir(texto(f, "N° Vuelo"), "AP0612");

		escribir(texto(f, "Manifiesto"), "2026-0001234");
		// Calendar pickers are the only Buttons carrying an image; index 1 is skipped.
		List<Button> calendarios = en(() -> de(f, Button.class).stream().filter(b -> b.getImage() != null).collect(Collectors.toList()));
		for (int i : new int[] { 0, 2, 3 }) { // Fc. Emisión of the manifest, Emisión, Arribo/Zarpe
			clic(calendarios.get(i));
			clic(boton(ventana("Calendario"), "Aceptar"));
		}

		// Country Chile and airport SCL are picked in two dialogs; the test later expects SCL in
		// Desembarque.
		clic(boton(f, "Buscar"));
		Shell pais = ventana("Búsqueda de Aeropuerto");
		elegir(de(pais, Combo.class).get(0), "Chile");
		clic(boton(pais, "Aceptar"));
		Shell aeropuerto = ventana("Aeropuerto");
		elegir(de(aeropuerto, Combo.class).get(0), "SCL");
		clic(boton(aeropuerto, "Aceptar"));
		// Typed in lowercase; the saved Locaciones entry is expected as "MIA".
		escribir(texto(f, "Embarque"), "mia");

		escribir(texto(f, "Valor Flete"), "1500");

		// Nombre fields are found by position; position 6 belongs to the Compañía Aérea, which the
		// picker below fills.
		escribir(campo(f, "Nombre", 1), "Exportadora del Norte S.A.");
		escribir(campo(f, "Nombre", 3), "Importadora Central Ltda.");
		clic(control(f, Link.class, "<a>Almacenista:</a>"));
		clic(boton(ventana("Búsqueda de Almacenista"), "Aceptar"));
		clic(control(f, Link.class, "<a>Compañía Aérea:</a>"));
		clic(boton(ventana("Búsqueda de Compañía Aérea"), "Aceptar"));

		// Two items whose bultos add to 6 + 4 = 10 and whose weights add to 300.5 + 180 = 480.5,
		// the totals checked in the saved file.
		teclear(texto(f, "Nº Bultos"), "6");
		teclear(texto(f, "Peso Bruto"), "300.5");
		teclear(texto(f, "Volumen"), "1.8");
		escribir(texto(f, "Descripción"), "Repuestos");
		teclear(texto(f, "Cantidad"), "6");
		clic(boton(f, "Agregar Item"));
		teclear(texto(f, "Nº Bultos"), "4");
		teclear(texto(f, "Peso Bruto"), "180");
		clic(boton(f, "Agregar Item"));

		// The observation text field has no label, so it is found by its x position of 135.
		escribir(en(() -> de(f, Text.class).stream().filter(t -> t.getBounds().x == 135).findFirst().get()), "Carga consolidada");
		clic(boton(f, "Agregar Obs"));
		return f;
	}

	@Test
	void guardaLaGuiaEscrita() throws Throwable {
		ejecutar(() -> new GACrearAction(null).run(), () -> {
			Shell f = llenaFormulario();
			assertEquals("SCL", en(() -> texto(f, "Desembarque").getText()));
			assertEquals("96555666-4", en(() -> ((Text) campo(f, "Identificación", 6)).getText()));
			assertEquals("Aerolíneas del Pacífico S.A.", en(() -> ((Text) campo(f, "Nombre", 6)).getText()));
			clic(boton(f, "Guardar"));
			responder(false);
		});
		// Checked after ejecutar returns, when the form has had its chance to write the file.
		assertTrue(GUIA.exists());
		documentWrapper docW = new documentWrapper(new String(Files.readAllBytes(GUIA.toPath()), "UTF-8"));
		assertEquals("I", docW.getAttribute("tipo-accion"));
		assertEquals("10", docW.getAttribute("total-bultos"));
		assertEquals("480.5", docW.getAttribute("total-peso"));
		assertEquals("N", docW.getAttribute("parcial"));
		Properties it = item(docW.getContainer("Items"), 0);
		assertEquals("300.5", it.getProperty("peso-bruto"));
		assertEquals("1.8", it.getProperty("volumen"));
		assertEquals("Repuestos", ((ContainerItem) docW.getContainer("Items").getItems().nextElement()).getContainer("ProdItem").getItems().nextElement().getAttributes().getProperty("descripcion"));
		assertEquals("AP0612", item(docW.getContainer("OpTransporte"), 0).getProperty("viaje"));
		assertEquals("SCL", item(docW.getContainer("Locaciones"), 0).getProperty("codigo"));
		assertEquals("MIA", item(docW.getContainer("Locaciones"), 1).getProperty("codigo"));
		assertFalse(docW.existContainer("Transbordos")); // none typed: they are optional
		assertEquals("Carga consolidada", item(docW.getContainer("Observaciones"), 0).getProperty("contenido"));
		List<ContainerItem> partes = Collections.list(docW.getContainer("Participaciones").getItems());
		// 79234567-0 fits the module-11 rule in Util.isRutValido: the weighted sum is 143, 143 %
		// 11 is 0 and resto 11 gives '0'.
		assertEquals("79234567-0", partes.get(0).getAttributes().getProperty("valor-id"));
		assertTrue(partes.stream().anyMatch(p -> "CAER".equals(p.getAttributes().getProperty("nombre"))
				&& "Aerolíneas del Pacífico S.A.".equals(p.getAttributes().getProperty("nombres"))));
		// The reference date is expected to be today in dd-MM-yyyy, the only format getDate
		// accepts.
		String hoy = aereo.util.Util.getDate(3, java.util.Calendar.getInstance());
		assertEquals(hoy, item(docW.getContainer("Referencias"), 0).getProperty("fecha"));
	}

	@Test
	void unErrorDeUnGrupoNoGuardaNada() throws Throwable {
		ejecutar(() -> new GACrearAction(null).run(), () -> {
			Shell f = llenaFormulario();
			// Clearing the airline name makes Participantes refuse, which stops Guardar before
			// anything is marshalled, so the form stays open and no file appears.
			escribir(campo(f, "Nombre", 6), ""); // no Compañía Aérea
			clic(boton(f, "Guardar"));
			responder(false);
			assertTrue(abierta("Guía Aérea - Crear"));
		});
		assertFalse(GUIA.exists());
	}

	@Test
	void losTotalesDelPesoQuedanEnDosDecimales() throws Throwable {
		ejecutar(() -> new GACrearAction(null).run(), () -> {
			Shell f = ventana("Guía Aérea - Crear");
			// As doubles, 0.1 + 0.2 is 0.30000000000000004, so a shown "0.3" proves the total is
			// rounded.
			for (String peso : new String[] { "0.1", "0.2" }) {
				teclear(texto(f, "Nº Bultos"), "1");
				teclear(texto(f, "Peso Bruto"), peso);
				clic(boton(f, "Agregar Item"));
			}
			assertEquals("0.3", en(() -> texto(f, "Total Peso").getText()));
			// Checks row 1, the 0.2 item, so removing it should leave 0.1.
			hacer(() -> de(f, Table.class).get(0).getItem(1).setChecked(true));
			clic(boton(f, "Eliminar Item"));
			responder(true);
			assertEquals("0.1", en(() -> texto(f, "Total Peso").getText()));
		});
	}

	/**
	 * Attributes of the n-th item; asking past the end throws IndexOutOfBoundsException.
	 */
	static Properties item(AttrContainer c, int n) {
		return Collections.list(c.getItems()).get(n).getAttributes();
	}
}
