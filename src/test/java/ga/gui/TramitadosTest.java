/*
 * Seeds tramitados/ with a stored guide from the test resources before each test and deletes it
 * after. The first test drives the list window, opening the guide with Aclarar, then with
 * Modificar, then reopening it to see what Modificar wrote. Checks read the file back through
 * documentWrapper, so tipo-accion shows whether a save happened. The last test builds an Items
 * group directly on a Shell to check item numbering on a loaded guide.
 */
package ga.gui;

import static aereo.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import ProcesadorDocumentos.XMLHelpers.documentWrapper;

import ga.gui.action.GACrearAction;
import ga.gui.componentes.Items;
import ga.schema.ObjectFactory;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Tramitados › GA lists the saved guides; Aclarar and Modificar reopen one filled from its file. */
public class TramitadosTest {

	/**
	 * The file name matches the reference the list shows in column 0, which abre looks for.
	 */
	static final File GUIA = new File("tramitados/045-22222222.xml");

	@BeforeEach
	void guarda() throws Exception {
		GUIA.getParentFile().mkdirs();
		try (InputStream in = getClass().getResourceAsStream("/tramitados/045-22222222.xml")) {
			// REPLACE_EXISTING resets the file to the fixture each time, so an "M" left by an
			// earlier Modificar does not carry over.
			Files.copy(in, GUIA.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	@AfterEach
	void borra() {
		GUIA.delete();
	}

	static documentWrapper guia() throws Exception {
		// Reread on every call, so it always reflects the latest save.
		return new documentWrapper(new String(Files.readAllBytes(GUIA.toPath()), "UTF-8"));
	}

	static String accion() throws Exception {
		return guia().getAttribute("tipo-accion");
	}

	/** Opens the saved guide from the list with the given button. */
	static Shell abre(String boton) {
		Shell lista = ventana("Guía Aérea - Tramitados");
		Table grilla = de(lista, Table.class).get(0);
		hacer(() -> {
			// Selects the row by the reference in column 0; if none matches, nothing is selected
			// and the list answers with its warning.
			for (int i = 0; i < grilla.getItemCount(); i++)
				if (grilla.getItem(i).getText(0).equals("045-22222222"))
					grilla.setSelection(i);
		});
		clic(boton(lista, boton));
		return ventana(boton.equals("Aclarar") ? "Guía Aérea - Aclarar" : "Guía Aérea - Modificar");
	}

	@Test
	void aclaraSinMotivoSeRechazaYModificarGuardaM() throws Throwable {
		ejecutar(() -> new GACrearAction(null).run(), () -> {
			// The list is reached from the Crear window's menu.
			menu(ventana("Guía Aérea - Crear"), "Tramitados", "GA");

			Shell a = abre("Aclarar");
			assertEquals("045-22222222", en(() -> texto(a, "N° Referencia").getText()));
			clic(boton(a, "Guardar"));
			responder(false);
			// Aclarar with no motive is refused, so the file keeps its original "I".
			assertEquals("I", accion());
			hacer(a::close);

			Shell m = abre("Modificar");
			assertEquals("AP0612", en(() -> texto(m, "N° Vuelo").getText()));
			assertEquals("2026-0001234", en(() -> texto(m, "Manifiesto").getText()));
			assertEquals("480.5", en(() -> texto(m, "Total Peso").getText()));
			assertEquals("300.5", en(() -> de(m, Table.class).get(0).getItem(0).getText(3)));
			assertEquals("Aerolíneas del Pacífico S.A.", en(() -> ((Text) campo(m, "Nombre", 6)).getText()));
			// A MOT observation and a GRU transshipment are added before saving as Modificar.
			elegir(lista(m, "Tipo Obs"), "MOT");
			escribir(en(() -> de(m, Text.class).stream().filter(t -> t.getBounds().x == 135).findFirst().get()), "Corrige el vuelo");
			clic(boton(m, "Agregar Obs"));
			escribir(texto(m, "Lugar (cod. IATA)"), "gru");
			clic(boton(m, "Agregar Trans"));
			clic(boton(m, "Guardar"));
			responder(false);
			assertEquals("M", accion());
			hacer(m::close);

			// what Guardar wrote comes back into the same groups
			Shell r = abre("Modificar");
			assertEquals("AP0612", en(() -> texto(r, "N° Vuelo").getText()));
			assertEquals("480.5", en(() -> texto(r, "Total Peso").getText()));
			// LIM comes from the fixture; GRU was typed in lowercase and comes back uppercased
			// after it.
			assertEquals("LIM", en(() -> de(r, Table.class).get(1).getItem(0).getText(1)));
			assertEquals("GRU", en(() -> de(r, Table.class).get(1).getItem(1).getText(1)));
			Table observaciones = en(() -> de(r, Table.class).get(2));
			assertEquals("MOT", en(() -> observaciones.getItem(1).getText(0)));
			assertEquals("Corrige el vuelo", en(() -> observaciones.getItem(1).getText(1)));
		});
	}

	/** A group built with id 7 on a guide that holds two items numbers the next one 3. */
	@Test
	void conId7ElSiguienteItemSigueALosCargados() throws Exception {
		// Built straight on the helpers' display without opening a window; the fixture holds two
		// items, so the next number is 3.
		Shell s = new Shell(display);
		new Items(s, new ObjectFactory().createDocumento(), 7, guia(), s.getFont()).getItems();
		assertEquals(2, de(s, Table.class).get(0).getItemCount());
		assertEquals("3", texto(s, "Nº Item").getText());
		s.dispose();
	}
}
