/*
 * Drives the GA creation form through its reference search against a service process launched once
 * before all tests. @Order fixes the sequence: the third test stops the process, so running it
 * earlier would leave the others without a service. Each test runs GACrearAction on the UI thread
 * through Gui.ejecutar while its script finds windows by title and fields by label.
 */
package ga.gui.action.referencias;

import static aereo.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import ga.gui.action.GACrearAction;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import sms.soap.Start;

/**
 * "Buscar Referencia" from the GA form, against the local stand-in of the customs service (started
 * here, stopped for the last test).
 */
@TestMethodOrder(OrderAnnotation.class)
public class BusquedaReferenciaTest {

	static Process servidor;

	@BeforeAll
	static void iniciaServidor() throws Exception {
		// Runs the service source file with the java of the running JDK; error output is merged so
		// that a startup failure shows in the first line.
		servidor = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ServicioAduana.java")
				.redirectErrorStream(true).start();
		BufferedReader salida = new BufferedReader(new InputStreamReader(servidor.getInputStream()));
		// readLine blocks until the process prints a line, so tests start only once it reports it
		// is listening, or fail showing what it printed instead.
		String linea = salida.readLine();
		assertTrue(linea != null && linea.contains("escuchando"), "servidor: " + linea);
	}

	@AfterAll
	static void detieneServidor() {
		servidor.destroy();
	}

	/** Opens the search window from the form and runs the given search in its "Buscar" dialog. */
	static Shell busca(String tipo, String nro, String desde, String hasta) {
		clic(boton(ventana("Guía Aérea - Crear"), "Buscar Referencia"));
		Shell v = ventana("Búsqueda de Referencia");
		clic(boton(v, "Buscar"));
		Shell b = ventana("Buscar");
		elegir(lista(b, "Tipo:"), tipo);
		// The dialog's Text fields in creation order: number first, then the from and to dates.
		List<Text> campos = de(b, Text.class);
		if (nro != null) {
			// clic also selects a radio button before notifying it, so the search mode is switched
			// without a real mouse click.
			clic(boton(b, "Búsqueda específica"));
			escribir(campos.get(0), nro);
		} else {
			clic(boton(b, "Búsqueda global"));
			escribir(campos.get(1), desde);
			escribir(campos.get(2), hasta);
		}
		clic(boton(b, "Aceptar"));
		// Results appear in the search window, not in the dialog, so that window is returned.
		return v;
	}

	static List<String> columna(Table grilla, int col) {
		// Widgets may be read only on the UI thread, hence en.
		return en(() -> {
			List<String> l = new ArrayList<>();
			for (int i = 0; i < grilla.getItemCount(); i++)
				l.add(grilla.getItem(i).getText(col));
			return l;
		});
	}

	@Test
	@Order(1)
	void agregarUnManifiestoLlenaElFormulario() throws Throwable {
		ejecutar(() -> new GACrearAction(null).run(), () -> {
			Shell v = busca("MFTOA", "2026-0001234", null, null);
			Table grilla = de(v, Table.class).get(0);
			assertEquals(Arrays.asList("2026-0001234"), columna(grilla, 1));
			hacer(() -> {
				grilla.setSelection(0);
				grilla.notifyListeners(SWT.Selection, new Event());
			});
			clic(boton(v, "Agregar Ref"));
			// Tab then Return answers the confirmation with Yes.
			responder(true);
			assertFalse(abierta("Búsqueda de Referencia"));

			Shell f = ventana("Guía Aérea - Crear");
			assertEquals("2026-0001234", en(() -> texto(f, "Manifiesto").getText()));
			assertEquals("01-12-2026", en(() -> texto(f, "Fc. Emisión").getText()));
			assertEquals("AP0612", en(() -> texto(f, "N° Vuelo").getText()));
			assertEquals("I", en(() -> lista(f, "Sentido Operación").getText()));
			// campo counts labels from 0, so 6 picks the field after the seventh label with that
			// text.
			assertEquals("96555666-4", en(() -> ((Text) campo(f, "Identificación", 6)).getText()));
			assertEquals("Aerolíneas del Pacífico S.A.", en(() -> ((Text) campo(f, "Nombre", 6)).getText()));
			assertEquals("02-12-2026 06:30", en(() -> texto(f, "Arribo/Zarpe").getText()));
			assertEquals("SCL", en(() -> texto(f, "Desembarque").getText()));
			assertEquals("MIA", en(() -> texto(f, "Embarque").getText()));
		});
	}

	@Test
	@Order(2)
	void busquedaGlobalListaLasGuiasConSuEstado() throws Throwable {
		ejecutar(() -> new GACrearAction(null).run(), () -> {
			Shell v = busca("GA", null, "01-12-2026", "07-12-2026");
			Table grilla = de(v, Table.class).get(0);
			// Column 2 shows the document type, with the partial number when there is one; column
			// 3 shows the state.
			assertEquals(Arrays.asList("GA", "GA (Parcial:1)", "GA", "GA", "GA", "GA", "GA"), columna(grilla, 2));
			assertEquals(Arrays.asList("ACEPTADO (I)", "ACEPTADO (I)", "ACEPTADO (M)", "REC (I)", "CONFORMADO",
					"CONFORMADO (A)", "ANU"), columna(grilla, 3));
			List<RGB> colores = en(() -> {
				List<RGB> l = new ArrayList<>();
				for (int i = 0; i < grilla.getItemCount(); i++)
					l.add(grilla.getItem(i).getForeground().getRGB());
				return l;
			});
			// Text colour follows the state: blue for ACEPTADO, orange for REC, green for
			// CONFORMADO, magenta for ANU.
			assertEquals(Arrays.asList(new RGB(0, 0, 180), new RGB(0, 0, 180), new RGB(0, 0, 180), new RGB(250, 120, 0),
					new RGB(0, 130, 0), new RGB(0, 130, 0), new RGB(200, 0, 200)), colores);
			// No row is selected yet, so Agregar Ref stays disabled.
			assertFalse(en(() -> boton(v, "Agregar Ref").getEnabled()));
		});
	}

	@Test
	@Order(3)
	void sinServidorLaBusquedaDaError() throws Throwable {
		servidor.destroy();
		// Waiting for the exit makes sure the process is gone before the calls below.
		servidor.waitFor();
		Start g = new Start();
		// main reads the URL into the static field; it ignores its arguments, so null is accepted.
		Start.main(null);
		Vector<Object> respuesta = g.getReferencia("2026-0001234", "MFTOA", "2.0");
		assertEquals("error", respuesta.get(0));
		assertEquals("error", g.getXMLDocAprobado("100101"));

		ejecutar(() -> new GACrearAction(null).run(), () -> {
			Shell v = busca("MFTOA", "2026-0001234", null, null);
			// Return takes the message box's first button, leaving the search window open with an
			// empty table.
			responder(false);
			assertEquals(0, (int) en(() -> de(v, Table.class).get(0).getItemCount()));
			assertTrue(abierta("Búsqueda de Referencia"));
		});
	}
}
