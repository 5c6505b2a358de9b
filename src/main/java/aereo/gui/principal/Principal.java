/*
 * Opens one SWT window that shows the menu alone, the air waybill form or the list of saved
 * guides, depending on the static modo and tramitados flags and the first argument. main builds
 * the window and calls addMenuBar before open. That call creates the two menu actions, which
 * createContents then hands the parent to. The form builds nine groups over one shared Documento.
 * On Guardar it asks each group to write into it, then marshals it to tramitados/<reference>.xml.
 * The list reads every XML file in tramitados/ and reopens the chosen one by calling main again
 * with {screen, file, "0"}; that call blocks until the nested window closes.
 */
package aereo.gui.principal;

import ProcesadorDocumentos.XMLHelpers.documentWrapper;

import aereo.util.Util;

import ga.gui.action.GACrearAction;
import ga.gui.action.GATramitadosAction;
import ga.gui.action.referencias.Init;
import ga.gui.componentes.Cargos;
import ga.gui.componentes.Fechas;
import ga.gui.componentes.Items;
import ga.gui.componentes.Locaciones;
import ga.gui.componentes.Observaciones;
import ga.gui.componentes.OpTransporte;
import ga.gui.componentes.Participantes;
import ga.gui.componentes.Referencias;
import ga.gui.componentes.Transbordos;
import ga.schema.Documento;
import ga.schema.ObjectFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Ventana principal del programa. Con modo "ga" los argumentos eligen la pantalla: "1" una Guía
 * Aérea nueva, "3" (con tramitados) las guías guardadas, "4" y "5" una guía guardada para
 * modificarla o aclararla ({pantalla, archivo, estado}). Sin argumentos, sólo el menú.
 */
public class Principal extends ApplicationWindow {

	/**
	 * A relative folder, resolved against the working directory; both the save and the list use
	 * this one constant, so they always see the same files.
	 */
	private static final String TRAMITADOS = "tramitados";

	/**
	 * Static, so it must be set before main and is read by every window this class opens,
	 * including the nested ones opened from the list; only "ga" lets a screen other than the bare
	 * menu appear.
	 */
	private static String modo = "";
	private static boolean tramitados = false;

	/**
	 * args[0] picks the screen, args[1] is the guide file for screens 4 and 5, and args[2] is the
	 * state handed to Fechas ("" when absent).
	 */
	private String[] args;
	private GACrearAction crearGA;
	private GATramitadosAction tramitadosGA;

	public Principal(String[] args) {
		super(null);
		this.args = args;
	}

	public static void setModo(String modo) {
		Principal.modo = modo;
	}

	public static void setTramitados(boolean tramitados) {
		Principal.tramitados = tramitados;
	}

	public static void main(String[] args) {
		Principal principal = new Principal(args);
		// With blocking on, open runs the event loop until this window closes, so main returns
		// only then; a call from the list therefore waits for the reopened guide.
		principal.setBlockOnOpen(true);
		principal.addMenuBar();
		principal.open();

		// dispone los recursos
		if (args.length == 0) {
			// Only the argument-less top-level run disposes the Display; runs started from the
			// list always carry arguments and leave it alive for the list window. Disposing it
			// also frees every resource Util cached through disposeExec.
			Display.getCurrent().dispose();
		}
	}

	@Override
	protected MenuManager createMenuManager() {
		// addMenuBar in main calls this before open, which is what makes crearGA and tramitadosGA
		// non-null by the time createContents uses them.
		MenuManager barra = new MenuManager();
		MenuManager crear = new MenuManager("Crear");
		crearGA = new GACrearAction(this);
		crear.add(crearGA);
		MenuManager tramitadosMenu = new MenuManager("Tramitados");
		tramitadosGA = new GATramitadosAction(this);
		tramitadosMenu.add(tramitadosGA);
		barra.add(crear);
		barra.add(tramitadosMenu);
		return barra;
	}

	@Override
	protected Control createContents(Composite parent) {
		// Both actions get the content parent here, so the screens they open can be built on it.
		crearGA.setParent(parent);
		tramitadosGA.setParent(parent);
		parent.getShell().setImage(Util.getImagen(parent.getDisplay(), "logo_ventana_smdt_16px.gif"));
		// With modo "ga" and args {"4", "tramitados/x.xml", "0"}, pantalla is "4" and the form
		// opens in Modificar; any other modo gives "" and only the menu. "3" without the
		// tramitados flag also falls back to the plain window.
		String pantalla = modo.equals("ga") && args.length > 0 ? args[0] : "";
		if (pantalla.equals("1") || pantalla.equals("4") || pantalla.equals("5")) {
			// Only the literal strings "1", "4" and "5" reach here, so parseInt cannot fail.
			formulario(parent, Integer.parseInt(pantalla));
		} else if (pantalla.equals("3") && tramitados) {
			tramitados(parent);
		} else {
			parent.getShell().setText("Guía Aérea");
			parent.getShell().setSize(600, 400);
		}
		return parent;
	}

	/**
	 * Formulario de la Guía Aérea: los nueve grupos sobre un mismo Documento; con id 4 y 5 se
	 * llenan desde el archivo de args[1].
	 */
	private void formulario(Composite parent, int id) {
		parent.getShell().setText(id == 1 ? "Guía Aérea - Crear" : id == 4 ? "Guía Aérea - Modificar" : "Guía Aérea - Aclarar");
		parent.getShell().setSize(850, 760);
		ScrolledComposite scroll = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		Composite form = new Composite(scroll, SWT.NONE);
		// The form is taller than the shell's client area, so the ScrolledComposite shows a
		// vertical scroll bar.
		form.setSize(830, 785);
		scroll.setContent(form);

		Font tpFuente = Util.getFuente(parent.getDisplay(), 8, SWT.NORMAL);
		// One Documento is shared by all nine groups; each writes its part into it during Guardar,
		// and the whole object is then marshalled.
		Documento documento = new ObjectFactory().createDocumento();
		documentWrapper docW = null;
		String estado = args.length > 2 ? args[2] : "";
		if (id != 1) {
			try {
				// Screens 4 and 5 need args[1]. If reading fails, the method returns before any
				// group or button exists, so the window shows only the error and an empty scroll
				// area.
				docW = lee(new File(args[1]));
			} catch (Exception e) {
				e.printStackTrace();
				mensaje(parent, SWT.ICON_ERROR, "No se pudo leer la Guía " + args[1]);
				return;
			}
		}

		// Each group gets the screen id and the loaded guide (null for a new one), is placed, and
		// then builds its widgets; opt comes first because Participantes is given it.
		final OpTransporte opt = new OpTransporte(form, documento, id, docW);
		opt.setUbicacion(10, 10);
		opt.getOpTransporte();
		final Referencias ref = new Referencias(form, documento, id, docW, args);
		ref.setUbicacion(10, 55);
		ref.getReferencias();
		final Fechas fec = new Fechas(form, documento, id, docW, estado);
		fec.setUbicacion(415, 55);
		fec.getFechas();
		final Locaciones loc = new Locaciones(form, documento, id, docW, tpFuente);
		loc.setUbicacion(10, 135);
		loc.getLocaciones();
		final Cargos car = new Cargos(form, documento, id, docW);
		car.setUbicacion(215, 135);
		car.getCargos();
		final Participantes par = new Participantes(form, documento, id, docW, opt, tpFuente);
		par.setUbicacion(10, 215);
		par.getParticipantes();
		final Items its = new Items(form, documento, id, docW, tpFuente);
		its.setUbicacion(10, 420);
		its.getItems();
		final Transbordos transb = new Transbordos(form, documento, id, docW, tpFuente);
		transb.setUbicacion(10, 625);
		transb.getTransbordos();
		final Observaciones obs = new Observaciones(form, documento, id, docW, tpFuente);
		obs.setUbicacion(420, 625);
		obs.getObservaciones();

		// Init keeps the groups of the latest form statically; the Buscar Referencia button runs
		// Init.main with this window's args.
		Init.setOpt(opt);
		Init.setRef(ref);
		Init.setFec(fec);
		Init.setLoc(loc);
		Init.setCargos(car);
		Init.setPar(par);
		Init.setIts(its);
		Init.setTrans(transb);
		Init.setObs(obs);

		Button buscar = new Button(form, SWT.PUSH);
		buscar.setBounds(500, 150, 150, 25);
		buscar.setText("Buscar Referencia");
		buscar.setFont(tpFuente);
		buscar.addListener(SWT.Selection, e -> Init.main(args));

		Button guardar = new Button(form, SWT.PUSH);
		guardar.setBounds(500, 180, 150, 25);
		guardar.setText("Guardar");
		guardar.setFont(tpFuente);
		guardar.addListener(SWT.Selection, e -> {
			// Each group after OpTransporte reads what it set; the first one that refuses stops the save.
			// Transbordos are optional, so its result (0 when there are none) does not stop it.
			if (opt.setOpTransporte() == 0 || ref.setReferencias() == 0 || fec.setFechas() == 0
					|| loc.setLocaciones() == 0 || par.setParticipantes() == 0)
				return;
			// Its return value is ignored, so an empty or refused Transbordos never blocks the
			// save.
			transb.setTransbordos();
			if (its.setItems() == 0 || car.setCargos() == 0 || obs.setObservaciones() == 0)
				return;
			try {
				// mkdirs does nothing when the folder already exists.
				File carpeta = new File(TRAMITADOS);
				carpeta.mkdirs();
				// The file is named by the reference number stored by setReferencias, so saving
				// the same reference again rewrites that file.
				File archivo = new File(carpeta, documento.getNumeroReferencia() + ".xml");
				Marshaller m = JAXBContext.newInstance(Documento.class).createMarshaller();
				m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
				m.marshal(documento, archivo);
				mensaje(parent, SWT.ICON_INFORMATION, "La Guía Aérea fue guardada en " + TRAMITADOS + "/" + archivo.getName());
			} catch (Exception ex) {
				ex.printStackTrace();
				mensaje(parent, SWT.ICON_ERROR, "No se pudo guardar la Guía Aérea");
			}
		});
	}

	/** Guías guardadas en tramitados/, para modificarlas o aclararlas. */
	private void tramitados(Composite parent) {
		parent.getShell().setText("Guía Aérea - Tramitados");
		parent.getShell().setSize(600, 400);
		final Composite lista = new Composite(parent, SWT.NONE);
		final Table grilla = new Table(lista, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
		grilla.setBounds(10, 10, 570, 280);
		grilla.setHeaderVisible(true);
		grilla.setLinesVisible(true);
		for (String titulo : new String[] { "N° Referencia", "Tipo Acción", "Archivo" }) {
			TableColumn tc = new TableColumn(grilla, SWT.LEFT);
			tc.setText(titulo);
			tc.setWidth(185);
		}
		cargaTramitados(grilla);

		// Each pair is a label and the screen id passed to main; buttons sit at x = 10 + 90 * i,
		// that is 10 and 100.
		String[][] botones = { { "Modificar", "4" }, { "Aclarar", "5" } };
		for (int i = 0; i < botones.length; i++) {
			final String pantalla = botones[i][1];
			Button boton = new Button(lista, SWT.PUSH);
			boton.setBounds(10 + 90 * i, 300, 80, 25);
			boton.setText(botones[i][0]);
			boton.addListener(SWT.Selection, e -> {
				if (grilla.getSelectionCount() == 0) {
					mensaje(parent, SWT.ICON_WARNING, "Debe seleccionar una Guía");
					return;
				}
				// Column 2 holds only the file name, so the path is rebuilt under tramitados/.
				String archivo = TRAMITADOS + "/" + grilla.getSelection()[0].getText(2);
				// Opens a nested window on the same Display and blocks until it closes; estado "0"
				// is passed as the third argument.
				main(new String[] { pantalla, archivo, "0" });
				// The list window may have been closed while the nested one ran, so the grid is
				// reloaded only if it still exists, to show any file the nested window changed.
				if (!grilla.isDisposed())
					cargaTramitados(grilla);
			});
		}
	}

	private void cargaTramitados(Table grilla) {
		// Clearing first keeps a reload from duplicating rows.
		grilla.removeAll();
		// listFiles gives null when tramitados/ does not exist yet; the table then stays empty.
		File[] archivos = new File(TRAMITADOS).listFiles((d, n) -> n.endsWith(".xml"));
		if (archivos == null)
			return;
		// Sorting by path gives a stable, name-ordered list.
		Arrays.sort(archivos);
		for (File archivo : archivos) {
			try {
				documentWrapper docW = lee(archivo);
				// The row is created only after lee succeeds, so an unreadable file is logged and
				// leaves no blank row.
				TableItem item = new TableItem(grilla, SWT.NONE);
				item.setText(new String[] { docW.getAttribute("numero-referencia"), docW.getAttribute("tipo-accion"), archivo.getName() });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static documentWrapper lee(File archivo) throws Exception {
		// Reads the whole file, decodes it as UTF-8 and lets documentWrapper parse it; any read or
		// parse error goes to the caller.
		return new documentWrapper(new String(Files.readAllBytes(archivo.toPath()), StandardCharsets.UTF_8));
	}

	private void mensaje(Composite parent, int icono, String texto) {
		// The box is modal and blocks until the user presses OK.
		MessageBox msnBox = new MessageBox(parent.getShell(), icono | SWT.OK);
		msnBox.setText("Guía Aérea");
		msnBox.setMessage(texto);
		msnBox.open();
	}
}
