/*
 * Builds an SWT group of seven participant rows (Emisor, Emisor Documento, Consignante,
 * Consignatario, Notify, Almacenista, Compañía Aérea), each with an identification field, an
 * id-type list and a name field. The rows are prefilled from the "Participaciones" container of a
 * documentWrapper or from conf/emisor.xml, and they are written back into the JAXB Documento on
 * save. Call setUbicacion, then getParticipantes, before load or setParticipantes, because only
 * getParticipantes creates the widget fields that the others read. Two static flags record whether
 * the last save used the id type "otro", and they are shared by every instance.
 */
package ga.gui.componentes;

import ProcesadorDocumentos.XMLHelpers.AttrContainer;
import ProcesadorDocumentos.XMLHelpers.ContainerItem;
import ProcesadorDocumentos.XMLHelpers.documentWrapper;

import aereo.util.Campo;
import aereo.util.Lista;
import aereo.util.Operador;
import aereo.util.Util;

import ga.schema.Documento;
import ga.schema.DocumentoType;
import ga.schema.ObjectFactory;

import java.io.File;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Rows are numbered by field suffix, not by screen order: 4 is EMI, 5 is EMIDO, 1 is CNTE, 2 is
 * CONS, 3 is NOTI, 6 is ALM and 7 is CAER, which are the codes used in the document's
 * participation items.
 */
public class Participantes {

	private Composite parent;
	/**
	 * Top-left corner of the group inside parent; it is read only when getParticipantes builds the
	 * group, so it stays 0,0 unless setUbicacion runs first.
	 */
	private int x, y;
	/**
	 * Identification text per row; RUT values are reformatted in place during setParticipantes, so
	 * the user sees the formatted form even when the save is rejected.
	 */
	private Campo valorId1, valorId2, valorId3, valorId4, valorId5, valorId6,
			valorId7;
	/**
	 * Id-type lists for the rows, each filled from tipo-id.properties; the text "RUT" triggers
	 * formatting and validation, and "otro" sets the static flags.
	 */
	private Lista tpId1, tpId2, tpId3, tpId4, tpId5, tpId6, tpId7;
	private Campo nombre1, nombre2, nombre3, nombre4, nombre5, nombre6, nombre7;
	/**
	 * JAXB target: setParticipantes reads its operation direction, operation type and reference
	 * number, and replaces its participations only on a fully valid save.
	 */
	private Documento documento;
	/**
	 * Selects the prefill source in getParticipantes: values 2, 4, 5 and 7 read docW, and any
	 * other value reads the emisor configuration.
	 */
	private int id;
	private documentWrapper docW;
	/**
	 * Static, so a save in any instance changes what every caller of isTPID_CONS_OTRO and
	 * isTPID_CNTE_OTRO sees; each flag keeps its old value when the branch that sets it is not
	 * reached.
	 */
	private static boolean TPID_CONS_OTRO = false;
	private static boolean TPID_CNTE_OTRO = false;
	private OpTransporte opt;
	/**
	 * Font applied to the row labels, the links and the buttons of the search dialog.
	 */
	private Font tpFuente;

	public Participantes(Composite parent, Documento documento, int id, documentWrapper docW, OpTransporte opt, Font tpFuente) {
		this.parent = parent;
		this.documento = documento;
		this.id = id;
		this.docW = docW;
		this.opt = opt;
		this.tpFuente = tpFuente;
	}

	/**
	 * Only stores the corner; it has no effect on a group that has already been built.
	 */
	public void setUbicacion(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Lays out an 810x200 group with rows 25 pixels apart starting at y=20 and columns at x=132
	 * (id), 305 (type) and 383 (name). The Consignante, Consignatario, Almacenista and Compañía
	 * Aérea labels are links that open the operator search for their row.
	 */
	public void getParticipantes() {

		final Group grupo = new Group(parent, SWT.NONE);
		grupo.setBounds(new Rectangle(x, y, 810, 200));
		grupo.setText("Participantes");
		grupo.setFont(Util.getFuente(parent.getDisplay(), 7, SWT.BOLD));

		Label label = new Label(grupo, SWT.NONE);
		label.setSize(100, 20);
		label.setLocation(10, 20);
		label.setText("Emisor:");
		label.setFont(tpFuente);

		valorId4 = new Campo(grupo);
		valorId4.setPropiedades(132, 20, 73, 100);
		valorId4.setEtiqueta("Identificación");

		tpId4 = new Lista(grupo, Util.getListado("tipo-id.properties"));
		tpId4.setPropiedades(305, 20, 0, 70);

		nombre4 = new Campo(grupo);
		nombre4.setPropiedades(383, 20, 45, 373);
		nombre4.setEtiqueta("Nombre");

		label = new Label(grupo, SWT.NONE);
		label.setSize(100, 20);
		label.setLocation(10, 45);
		label.setText("Emisor Documento:");
		label.setFont(tpFuente);

		valorId5 = new Campo(grupo);
		valorId5.setPropiedades(132, 45, 73, 100);
		valorId5.setEtiqueta("Identificación");

		tpId5 = new Lista(grupo, Util.getListado("tipo-id.properties"));
		tpId5.setPropiedades(305, 45, 0, 70);

		nombre5 = new Campo(grupo);
		nombre5.setPropiedades(383, 45, 45, 373);
		nombre5.setEtiqueta("Nombre");

		Link link = new Link(grupo, SWT.NONE);
		link.setSize(120, 20);
		link.setLocation(10, 70);
		link.setText("<a>Forwarder/Consignante:</a>");
		link.setFont(tpFuente);
		link.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// The listener reads the fields when it is clicked, not when it is registered, so
				// valorId1 and the others, assigned a few lines below, already exist by then.
				getOperadores(valorId1, tpId1, nombre1, "Consignante", "ff");
			}
		});

		valorId1 = new Campo(grupo);
		valorId1.setPropiedades(132, 70, 73, 100);
		valorId1.setEtiqueta("Identificación");

		tpId1 = new Lista(grupo, Util.getListado("tipo-id.properties"));
		tpId1.setPropiedades(305, 70, 0, 70);

		nombre1 = new Campo(grupo);
		nombre1.setPropiedades(383, 70, 45, 373);
		nombre1.setEtiqueta("Nombre");

		link = new Link(grupo, SWT.NONE);
		link.setSize(100, 20);
		link.setLocation(10, 95);
		link.setText("<a>Consignatario:</a>");
		link.setFont(tpFuente);
		link.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				getOperadores(valorId2, tpId2, nombre2, "Consignatario", "ff");
			}
		});

		valorId2 = new Campo(grupo);
		valorId2.setPropiedades(132, 95, 73, 100);
		valorId2.setEtiqueta("Identificación");

		tpId2 = new Lista(grupo, Util.getListado("tipo-id.properties"));
		tpId2.setPropiedades(305, 95, 0, 70);

		nombre2 = new Campo(grupo);
		nombre2.setPropiedades(383, 95, 45, 373);
		nombre2.setEtiqueta("Nombre");

		label = new Label(grupo, SWT.NONE);
		label.setSize(100, 20);
		label.setLocation(10, 120);
		label.setText("Notify:");
		label.setFont(tpFuente);

		valorId3 = new Campo(grupo);
		valorId3.setPropiedades(132, 120, 73, 100);
		valorId3.setEtiqueta("Identificación");

		tpId3 = new Lista(grupo, Util.getListado("tipo-id.properties"));
		tpId3.setPropiedades(305, 120, 0, 70);

		nombre3 = new Campo(grupo);
		nombre3.setPropiedades(383, 120, 45, 373);
		nombre3.setEtiqueta("Nombre");

		link = new Link(grupo, SWT.NONE);
		link.setSize(100, 20);
		link.setLocation(10, 145);
		link.setText("<a>Almacenista:</a>");
		link.setFont(tpFuente);
		link.addListener(SWT.Selection, new Listener( ) {
			public void handleEvent(final Event event) {
				// "alm" and, below, "caer" choose the operator kind that the search dialog lists;
				// the two Consignante/Consignatario links both use "ff".
				getOperadores(valorId6, tpId6, nombre6, "Almacenista", "alm");
			}
		});

		valorId6 = new Campo(grupo);
		valorId6.setPropiedades(132, 145, 73, 100);
		valorId6.setEtiqueta("Identificación");

		tpId6 = new Lista(grupo, Util.getListado("tipo-id.properties"));
		tpId6.setPropiedades(305, 145, 0, 70);

		nombre6 = new Campo(grupo);
		nombre6.setPropiedades(383, 145, 45, 373);
		nombre6.setEtiqueta("Nombre");

		link = new Link(grupo, SWT.NONE);
		link.setSize(100, 20);
		link.setLocation(10, 170);
		link.setText("<a>Compañía Aérea:</a>");
		link.setFont(tpFuente);
		link.addListener(SWT.Selection, new Listener() {
			public void handleEvent(final Event event) {
				getOperadores(valorId7, tpId7, nombre7, "Compañía Aérea",
						"caer");
			}
		});

		valorId7 = new Campo(grupo);
		valorId7.setPropiedades(132, 170, 73, 100);
		valorId7.setEtiqueta("Identificación");

		tpId7 = new Lista(grupo, Util.getListado("tipo-id.properties"));
		tpId7.setPropiedades(305, 170, 0, 70);

		nombre7 = new Campo(grupo);
		nombre7.setPropiedades(383, 170, 45, 373);
		nombre7.setEtiqueta("Nombre");

		// Estos tipos de documento cargan los datos del documento abierto;
		// el resto toma el emisor de la configuración
		if (id == 2 || id == 4 || id == 5 || id == 7)
			cargaDocumentWrapper();
		else
			setEmisorData();

	}

	/**
	 * Reflects only the most recent setParticipantes call of any instance that reached the
	 * Consignante branch.
	 */
	public static boolean isTPID_CNTE_OTRO() {
		return TPID_CNTE_OTRO;
	}

	/**
	 * Set true only by the import, non-master-guide Consignatario branch; the export and
	 * master-guide branches reset it to false.
	 */
	public static boolean isTPID_CONS_OTRO() {
		return TPID_CONS_OTRO;
	}

	/**
	 * Unmarshals conf/emisor.xml under Util.getPATH() with the JAXB context of package
	 * aereo.emisor.schema and copies its id, type and name into the Emisor row. Any failure,
	 * including a file that cannot be read or parsed, is only printed, and the row stays empty.
	 */
	@SuppressWarnings({ "unused", "static-access" })
	private void setEmisorData() {
		try {
			JAXBContext jc = JAXBContext.newInstance("aereo.emisor.schema");
			Unmarshaller u = jc.createUnmarshaller();
			if (!new File(Util.getPATH() + "/conf/emisor.xml").exists())
				new File(Util.getPATH() + "/conf/emisor.xml");
			aereo.emisor.schema.Documento documento = (aereo.emisor.schema.Documento) u
					.unmarshal(new File(Util.getPATH()
							+ "/conf/emisor.xml"));
			// A non-null observacion in the configuration leaves the Emisor row blank for manual
			// entry.
			if (documento.getObservacion() == null) {
				valorId4.setText(documento.getValorId());
				tpId4.setSeleccion(Util.getSelected(documento.getTipoId(),
						"tipo-id.properties"));
				nombre4.setText(documento.getNombre());
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	} 

	/**
	 * Opens an application-modal search window for one operator kind and, on Aceptar, copies the
	 * chosen id and name into the row passed in. shell.open returns at once, so this method ends
	 * while the window is still showing and the row changes later inside the listener; Cancelar
	 * closes without touching the row.
	 */
	private void getOperadores(final Campo id, final Lista tpId,
			final Campo nm, final String titulo, final String tpOp) {
		final Shell shell = new Shell(parent.getDisplay(), SWT.CLOSE
				| SWT.APPLICATION_MODAL);
		shell.setSize(400, 155);
		Util.centraVentana(shell);

		shell.setText("Búsqueda de " + titulo);
		shell.setImage(Util.getImagen(parent.getDisplay(), "logo_ventana_smdt_16px.gif"));

		final Operador op = new Operador(shell, tpOp);

		Button seleccionar = new Button(shell, SWT.NONE);
		seleccionar.setSize(80, 25);
		seleccionar.setLocation(117, 90);
		seleccionar.setText("Aceptar");
		seleccionar.setFont(tpFuente);
		seleccionar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(final Event event) {
				id.setText(op.getIDOp());
				// The type is always set to the RUT entry, whatever kind of operator was chosen.
				tpId.setSeleccion(Util
						.getSelected("RUT", "tipo-id.properties"));
				nm.setText(op.getNMOp());
				shell.close();
			}
		});

		Button cerrar = new Button(shell, SWT.NONE);
		cerrar.setSize(80, 25);
		cerrar.setLocation(203, 90);
		cerrar.setText("Cancelar");
		cerrar.setFont(tpFuente);
		cerrar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				shell.close();
			}
		});

		shell.open();
	}
	
	/**
	 * Walks every item of the "Participaciones" container and routes it by its "nombre" code to
	 * the matching row; a later item with the same code overwrites an earlier one. The type and
	 * value are set only when "valor-id" is present, while the name is always set. Any exception,
	 * such as an item without "nombre", ends the loop and shows an error box.
	 */
	@SuppressWarnings("unchecked")
	private void cargaDocumentWrapper() {
		try {
			// With no container, every row keeps the empty state that getParticipantes left it in.
			if (docW.existContainer("Participaciones")) {
				AttrContainer atc = docW.getContainer("Participaciones");
				Enumeration enm = atc.getItems();
				while (enm.hasMoreElements()) {
					ContainerItem ci = (ContainerItem) enm.nextElement();
					Properties prop = ci.getAttributes();
					if (prop.get("nombre").equals("EMI")) {
						if (prop.containsKey("valor-id")) {
							tpId4.setSeleccion(Util.getSelected(
									(String) prop.get("tipo-id"),
									"tipo-id.properties"));
							valorId4.setText((String) prop.get("valor-id"));
						}
						nombre4.setText((String) prop.get("nombres"));
					} else if (prop.get("nombre").equals("EMIDO")) {
						if (prop.containsKey("valor-id")) {
							tpId5.setSeleccion(Util.getSelected(
									(String) prop.get("tipo-id"),
									"tipo-id.properties"));
							valorId5.setText((String) prop.get("valor-id"));
						}
						nombre5.setText((String) prop.get("nombres"));
					} else if (prop.get("nombre").equals("CNTE")) {
						if (prop.containsKey("valor-id")) {
							tpId1.setSeleccion(Util.getSelected(
									(String) prop.get("tipo-id"),
									"tipo-id.properties"));
							valorId1.setText((String) prop.get("valor-id"));
						}
						nombre1.setText((String) prop.get("nombres"));
					} else if (prop.get("nombre").equals("CONS")) {
						if (prop.containsKey("valor-id")) {
							tpId2.setSeleccion(Util.getSelected(
									(String) prop.get("tipo-id"),
									"tipo-id.properties"));
							valorId2.setText((String) prop.get("valor-id"));
						}
						nombre2.setText((String) prop.get("nombres"));
					} else if (prop.get("nombre").equals("NOTI")) {
						if (prop.containsKey("valor-id")) {
							tpId3.setSeleccion(Util.getSelected(
									(String) prop.get("tipo-id"),
									"tipo-id.properties"));
							valorId3.setText((String) prop.get("valor-id"));
						}
						nombre3.setText((String) prop.get("nombres"));
					} else if (prop.get("nombre").equals("ALM")) {
						if (prop.containsKey("valor-id")) {
							tpId6.setSeleccion(Util.getSelected(
									(String) prop.get("tipo-id"),
									"tipo-id.properties"));
							valorId6.setText((String) prop.get("valor-id"));
						}
						nombre6.setText((String) prop.get("nombres"));
					} else if (prop.get("nombre").equals("CAER")) {
						if (prop.containsKey("valor-id")) {
							tpId7.setSeleccion(Util.getSelected(
									(String) prop.get("tipo-id"),
									"tipo-id.properties"));
							valorId7.setText((String) prop.get("valor-id"));
						}
						nombre7.setText((String) prop.get("nombres"));
					}
				}
			} else
				return;
		} catch (Exception e) {
			e.printStackTrace();
			MessageBox msnBox = new MessageBox(parent.getShell(),
					SWT.YES | SWT.ICON_ERROR);
			msnBox.setText("Participantes");
			msnBox.setMessage("Error en el contenido de Participantes");
			msnBox.open();
			return;
		}
	}

	/**
	 * Applied to a given wrapper, not the docW field, and locks the rows that the document already
	 * fixes. For CAER it locks the type and the id and looks up the airline name by id through
	 * Operador. For documents of type "GA" it also locks each non-empty ALM attribute. Empty
	 * attributes are skipped, so those fields stay editable, and errors are only printed.
	 */
	@SuppressWarnings("unchecked")
	public void load(documentWrapper docW) {
		try {
			if (docW.existContainer("Participaciones")) {
				AttrContainer atc = docW.getContainer("Participaciones");
				Enumeration enm = atc.getItems();
				while (enm.hasMoreElements()) {
					ContainerItem ci = (ContainerItem) enm.nextElement();
					Properties prop = ci.getAttributes();
					if (prop.containsKey("nombre")
							&& prop.get("nombre").equals("CAER")) {
						if (prop.containsKey("tipo-id")
								&& !prop.get("tipo-id").equals("")) {
							tpId7.setSeleccion(Util.getSelected(
									(String) prop.get("tipo-id"),
									"tipo-id.properties"));
							tpId7.setEditable(false);
						}
						if (prop.containsKey("valor-id")
								&& !prop.get("valor-id").equals("")) {
							valorId7.setText((String) prop.get("valor-id"));
							valorId7.setEditable(false);
							String nmCAER = new Operador().getNMOpxId((String) prop.get("valor-id"),"caer");
							nombre7.setText(nmCAER);
							// The name stays editable when the lookup finds no airline, so the
							// user can type it.
							if(!nmCAER.equals(""))
								nombre7.setEditable(false);
						}
					}
					if (docW.getDocType().equals("GA")) {
						if (prop.containsKey("nombre")
								&& prop.get("nombre").equals("ALM")) {
							if (prop.containsKey("tipo-id")
									&& !prop.get("tipo-id").equals("")) {
								tpId6.setSeleccion(Util.getSelected(
										(String) prop.get("tipo-id"),
										"tipo-id.properties"));
								tpId6.setEditable(false);
							}
							if (prop.containsKey("valor-id")
									&& !prop.get("valor-id").equals("")) {
								valorId6.setText((String) prop.get("valor-id"));
								valorId6.setEditable(false);
							}
							if (prop.containsKey("nombres")
									&& !prop.get("nombres").equals("")) {
								nombre6.setText((String) prop.get("nombres"));
								nombre6.setEditable(false);
							}
						}
					}
				}
			} else
				return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	// Retorna 0 no ingresado, 1 ingresado
	@SuppressWarnings({ "unchecked", "static-access" })
	public int setParticipantes() {
		// Checks the rows in a fixed order (EMI, EMIDO, CNTE, CONS, NOTI, ALM, CAER) and builds a
		// new participation list. The first rule broken sets oblig and breaks out, and that code's
		// message is shown after the loop. documento is updated, and 1 returned, only when every
		// row passes and no RUT is invalid.
		ObjectFactory objFactory = new ObjectFactory();
		int valid = 0;
		// Counts participations added to partsTp during this call.
		int cont = 0;
		// 0 means nothing missing; 1 to 9 select the message in the switch after the loop.
		int oblig = 0;
		int loop = 0;
		// Labels of rows whose RUT failed Util.isRutValido, in the order they were checked.
		Vector rutInvalido = new Vector();
		// Runs once, because loop is set to 1 after the body; it exists so that break can skip the
		// rest of the checks and jump to the oblig report.
		do {
			try {
				DocumentoType.ParticipacionesType partsTp = objFactory
						.createDocumentoTypeParticipacionesType();
				// If the operation chain is absent, the null dereference goes to the catch below
				// and the method returns 0.
				String sentOp = this.documento.getOpTransporte()
						.getOptransporte().getSentidoOperacion();
				String tipoOp = this.documento.getOpTransporte()
						.getOptransporte().getTipoOperacion();
				// The type list is not checked here, only the name and the value; a missing Emisor
				// skips every other row because all later checks sit inside the else.
				if (nombre4.getText().equals("") || valorId4.getText().equals("")) {
					oblig = 4;
				} else {
					DocumentoType.ParticipacionesType.ParticipacionType partTp = objFactory
							.createDocumentoTypeParticipacionesTypeParticipacionType();
					partTp.setNombre("EMI");
					partTp.setNombres(nombre4.getText().trim());
					if (!valorId4.getText().equals("")
							&& tpId4.getText().equals("RUT")) {
						// Formats first and then validates the formatted text, so a value such as
						// an unformatted RUT is shown back to the user in the formatted form.
						valorId4.setText(Util.formateaRut(valorId4.getText()
								.trim()));
						if (!Util.isRutValido(valorId4.getText())) {
							rutInvalido.add("Emisor");
						}
					}
					partTp.setTipoId(tpId4.getText().trim());
					partTp.setValorId(valorId4.getText().trim());
					partsTp.getParticipacion().add(partTp);
					cont++;
					DocumentoType.ParticipacionesType.ParticipacionType partTp1;
					// Export: a complete EMIDO row is added as is. An incomplete one is accepted
					// only when tipoOp is "TR" and a name exists, and is then added with just that
					// name plus id and type if a value was typed. For example, S with TR, name "X"
					// and an empty id adds EMIDO with only nombres, while S with tipoOp null gives
					// code 5.
					if (sentOp.equals("S")) {
						if (nombre5.getText().equals("")
								|| tpId5.getText().equals("")
								|| valorId5.getText().equals("")) {
							if (tipoOp == null) {
								oblig = 5;
								break;
							} else if (!tipoOp.equals("TR")) {
								oblig = 5;
								break;
							} else if (nombre5.getText().equals("")) {
								oblig = 8;
								break;
							} else {
								partTp1 = objFactory
										.createDocumentoTypeParticipacionesTypeParticipacionType();
								partTp1.setNombre("EMIDO");
								partTp1.setNombres(nombre5.getText().trim());
								if (!valorId5.getText().equals("")) {
									if (tpId5.getText().equals("RUT")) {
										valorId5.setText(Util
												.formateaRut(valorId5.getText()
														.trim()));
										if (!Util.isRutValido(valorId5.getText()))
											rutInvalido.add("Emisor Documento");
									}
									partTp1.setValorId(valorId5.getText()
											.trim());
									partTp1.setTipoId(tpId5.getText().trim());
								}
								partsTp.getParticipacion().add(partTp1);
								cont++;
							}
						} else {
							partTp1 = objFactory
									.createDocumentoTypeParticipacionesTypeParticipacionType();
							partTp1.setNombre("EMIDO");
							partTp1.setNombres(nombre5.getText().trim());
							if (tpId5.getText().equals("RUT")) {
								valorId5.setText(Util.formateaRut(valorId5
										.getText().trim()));
								if (!Util.isRutValido(valorId5.getText()))
									rutInvalido.add("Emisor Documento");
							}
							partTp1.setValorId(valorId5.getText().trim());
							partTp1.setTipoId(tpId5.getText().trim());
							partsTp.getParticipacion().add(partTp1);
							cont++;
						}
					} else if (sentOp.equals("I")) {
						if (nombre5.getText().equals("")) {
							oblig = 5;
							break;
						} else {
							partTp1 = objFactory
									.createDocumentoTypeParticipacionesTypeParticipacionType();
							partTp1.setNombre("EMIDO");
							partTp1.setNombres(nombre5.getText().trim());
							if (!valorId5.getText().equals("")) {
								if (tpId5.getText().equals("RUT")) {
									valorId5.setText(Util.formateaRut(valorId5
											.getText().trim()));
									if (!Util.isRutValido(valorId5.getText()))
										rutInvalido.add("Emisor Documento");
								}
								partTp1.setValorId(valorId5.getText().trim());
								partTp1.setTipoId(tpId5.getText().trim());
							}
							partsTp.getParticipacion().add(partTp1);
							cont++;
						}
					}
					// Consignante is all-or-none: all three filled adds CNTE, and a filled name
					// with a missing type or value, or a missing name with both type and value,
					// gives code 1. A missing name with only one of type or value matches no
					// branch and the row is left out with no message.
					if (!nombre1.getText().equals("")
							&& !tpId1.getText().equals("")
							&& !valorId1.getText().equals("")) {
						partTp1 = objFactory
								.createDocumentoTypeParticipacionesTypeParticipacionType();
						partTp1.setNombre("CNTE");
						partTp1.setNombres(nombre1.getText().trim());
						if (tpId1.getText().equals("RUT")) {
							valorId1.setText(Util.formateaRut(valorId1
									.getText().trim()));
							if (!Util.isRutValido(valorId1.getText()))
								rutInvalido.add("Consignante");
						}
						partTp1.setValorId(valorId1.getText().trim());
						partTp1.setTipoId(tpId1.getText().trim());
						// Updated only when CNTE is added, so a save that skips CNTE leaves the
						// value of an earlier save.
						if (tpId1.getText().equals("otro"))
							TPID_CNTE_OTRO = true;
						else
							TPID_CNTE_OTRO = false;
						partsTp.getParticipacion().add(partTp1);
						cont++;
					} else if (!nombre1.getText().equals("")
							&& tpId1.getText().equals("")
							&& valorId1.getText().equals("")) {
						oblig = 1;
						break;
					} else if (!nombre1.getText().equals("")
							&& !tpId1.getText().equals("")
							&& valorId1.getText().equals("")) {
						oblig = 1;
						break;
					} else if (!nombre1.getText().equals("")
							&& tpId1.getText().equals("")
							&& !valorId1.getText().equals("")) {
						oblig = 1;
						break;
					} else if (nombre1.getText().equals("")
							&& !tpId1.getText().equals("")
							&& !valorId1.getText().equals("")) {
						oblig = 1;
						break;
					}

					// Export Consignatario needs only a name, and its id and type are attached
					// when a value exists.
					if (sentOp.equals("S") ) {
						if (nombre2.getText().equals("")) {
							oblig = 2;
							break;
						}
						partTp1 = objFactory
								.createDocumentoTypeParticipacionesTypeParticipacionType();
						partTp1.setNombre("CONS");
						partTp1.setNombres(nombre2.getText().trim());
						if (!valorId2.getText().equals("")) {
							if (tpId2.getText().equals("RUT")) {
								valorId2.setText(Util.formateaRut(valorId2
										.getText().trim()));
								if (!Util.isRutValido(valorId2.getText()))
									rutInvalido.add("Consignatario");
							}
							partTp1.setValorId(valorId2.getText().trim());
							partTp1.setTipoId(tpId2.getText().trim());
						}
						partsTp.getParticipacion().add(partTp1);
						cont++;
						TPID_CONS_OTRO = false;
					} else if (sentOp.equals("I")) {
						// On import, a reference number that Util.esGuiaMadre accepts follows the
						// same name-only rule as export; any other reference needs both the name
						// and the id value.
						if (Util.esGuiaMadre(documento.getNumeroReferencia())) {
							if (nombre2.getText().equals("")) {
								oblig = 2;
								break;
							}
							partTp1 = objFactory
									.createDocumentoTypeParticipacionesTypeParticipacionType();
							partTp1.setNombre("CONS");
							partTp1.setNombres(nombre2.getText().trim());
							if (!valorId2.getText().equals("")) {
								if (tpId2.getText().equals("RUT")) {
									valorId2.setText(Util.formateaRut(valorId2
											.getText().trim()));
									if (!Util.isRutValido(valorId2.getText()))
										rutInvalido.add("Consignatario");
								}
								partTp1.setValorId(valorId2.getText().trim());
								partTp1.setTipoId(tpId2.getText().trim());
							}
							partsTp.getParticipacion().add(partTp1);
							cont++;
							TPID_CONS_OTRO = false;
						} else {
							if (nombre2.getText().equals("")
									|| valorId2.getText().equals("")) {
								oblig = 2;
								break;
							} else {
								partTp1 = objFactory
										.createDocumentoTypeParticipacionesTypeParticipacionType();
								partTp1.setNombre("CONS");
								partTp1.setNombres(nombre2.getText().trim());
								if (!valorId2.getText().equals("")) {
									if (tpId2.getText().equals("RUT")) {
										valorId2.setText(Util
												.formateaRut(valorId2.getText()
														.trim()));
										if (!Util.isRutValido(valorId2.getText()))
											rutInvalido.add("Consignatario");
									}
									partTp1
											.setValorId(valorId2.getText()
													.trim());
									partTp1.setTipoId(tpId2.getText().trim());
								}
								if (tpId2.getText().equals("otro"))
									TPID_CONS_OTRO = true;
								else
									TPID_CONS_OTRO = false;
								partsTp.getParticipacion().add(partTp1);
								cont++;
							}
						}
					}

					// Notify is optional, but once a name or id is typed the name becomes
					// mandatory (code 3), and the type and id go in only with a non-empty value.
					if (!nombre3.getText().equals("")
							|| !valorId3.getText().equals("")) {
						partTp1 = objFactory
								.createDocumentoTypeParticipacionesTypeParticipacionType();
						partTp1.setNombre("NOTI");
						if (nombre3.getText().equals("")) {
							oblig = 3;
							break;
						}
						partTp1.setNombres(nombre3.getText().trim());
						if (!valorId3.getText().equals("")) {
							if (tpId3.getText().equals("RUT")) {
								valorId3.setText(Util.formateaRut(valorId3
										.getText().trim()));
								if (!Util.isRutValido(valorId3.getText()))
									rutInvalido.add("Notify");
							}
						}
						if (!valorId3.getText().equals("")) {
							partTp1.setTipoId(tpId3.getText().trim());
							partTp1.setValorId(valorId3.getText().trim());
						}

						partsTp.getParticipacion().add(partTp1);
						cont++;
					}

					// Import Almacenista depends on Observaciones.isOBS_METND(). When that flag is
					// false, both name and id are required (code 6). When it is true, any
					// Almacenista data gives code 9, whose message says the cargo will not go to
					// an Almacenista, and a fully empty row is skipped.
					if (sentOp.equals("I")) {
						if (nombre6.getText().equals("")
								|| valorId6.getText().equals("")) {
							if (!Observaciones.isOBS_METND()) {
								oblig = 6;
								break;
							}
							if (!nombre6.getText().equals("")
									|| !valorId6.getText().equals("")) {
								oblig = 9;
								break;
							}
						} else {
							if (Observaciones.isOBS_METND()) {
								oblig = 9;
								break;
							} else {
								partTp1 = objFactory
										.createDocumentoTypeParticipacionesTypeParticipacionType();
								partTp1.setNombre("ALM");
								partTp1.setNombres(nombre6.getText().trim());
								if (tpId6.getText().equals("RUT")) {
									valorId6.setText(Util.formateaRut(valorId6
											.getText().trim()));
									if (!Util.isRutValido(valorId6.getText()))
										rutInvalido.add("Almacenista");
								}
								partTp1.setValorId(valorId6.getText().trim());
								partTp1.setTipoId(tpId6.getText().trim());
								partsTp.getParticipacion().add(partTp1);
								cont++;

							}
						}
					} else if (sentOp.equals("S")) {
						// Export Almacenista is optional and is added when a name or id is typed.
						// The else below has no braces, so only setNombres("") depends on it, and
						// the RUT check and the add run for every entry into this block.
						if (!nombre6.getText().equals("") || !valorId6.getText().equals("")) {
							partTp1 = objFactory
									.createDocumentoTypeParticipacionesTypeParticipacionType();
							partTp1.setNombre("ALM");
							if (!nombre6.getText().equals("")) {
								partTp1.setNombres(nombre6.getText().trim());
							} else 
								partTp1.setNombres("");
								if (!valorId6.getText().equals("")
										&& tpId6.getText().equals("RUT")) {
									valorId6.setText(Util.formateaRut(valorId6
											.getText().trim()));
									if (!Util.isRutValido(valorId6.getText()))
										rutInvalido.add("Almacenista");
								}
								if(!valorId6.getText().equals("")) {
									partTp1.setValorId(valorId6.getText().trim());
									partTp1.setTipoId(tpId6.getText().trim());
								}
								partsTp.getParticipacion().add(partTp1);
								cont++;
						} 
					}

					// The airline needs both name and value (code 7); the type is written even
					// when empty.
					if (nombre7.getText().equals("")
							|| valorId7.getText().equals("")) {
						oblig = 7;
						break;
					} else {
						partTp1 = objFactory
								.createDocumentoTypeParticipacionesTypeParticipacionType();
						partTp1.setNombre("CAER");
						partTp1.setNombres(nombre7.getText().trim());
						if (!valorId7.getText().equals("")) {
							if (tpId7.getText().equals("RUT")) {
								valorId7.setText(Util.formateaRut(valorId7
										.getText().trim()));
								if (!Util.isRutValido(valorId7.getText()))
									rutInvalido.add("Compañía Aérea");
							}
						}
						partTp1.setTipoId(tpId7.getText().trim());
						partTp1.setValorId(valorId7.getText().trim());
						partsTp.getParticipacion().add(partTp1);
					}
					cont++;
					if (cont != 0 ) {
						// An invalid RUT leaves documento unchanged and valid at 0, and shows one
						// box per label, for example "Emisor" then "Consignatario".
						if(rutInvalido.isEmpty()) {
							documento.setParticipaciones(partsTp);
							valid = 1;
						} else if (!rutInvalido.isEmpty()){ //Hay uno o más rut inválido
							for(int i=0; i<rutInvalido.size(); i++) {
								MessageBox msnBox = new MessageBox(parent
										.getShell(), SWT.YES | SWT.ICON_ERROR);
								msnBox.setText("Participantes");
								msnBox.setMessage("El Rut de "+rutInvalido.get(i)+" es Inválido");
								msnBox.open();
							}
						}
					} else {
						MessageBox msnBox = new MessageBox(parent.getShell(),
								SWT.YES | SWT.ICON_ERROR);
						msnBox.setText("Participantes");
						msnBox.setMessage("Debe ingresar Participantes");
						msnBox.open();
						return 0;
					}
				}
			} catch (Exception e) {
				// Any exception discards the partial list, and the widgets may already hold
				// reformatted RUT text.
				e.printStackTrace();
				MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
				msnBox.setText("Participantes");
				msnBox.setMessage("Error en el ingreso de datos");
				msnBox.open();
				return valid; // Si se captura una excepción en el ingreso, se
								// devolverá valid=0
			}
			loop = 1;
		} while (loop < 1);
		// Only one message is shown per call, for the first rule broken; valid is still 0 because
		// the break skipped the assignment to documento.
		if (oblig != 0) {
			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
			msnBox.setText("Participantes");
			switch (oblig) {
			case 1:
				msnBox
						.setMessage("Debe ingresar datos del Consignante/Forwarder");
				break;
			case 2:
				msnBox.setMessage("Debe ingresar datos del Consignatario");
				break;
			case 3:
				msnBox.setMessage("Debe ingresar Nombre del Notify");
				break;
			case 4:
				msnBox.setMessage("Debe ingresar datos del Emisor");
				break;
			case 5:
				msnBox.setMessage("Debe ingresar datos del Emisor Documento");
				break;
			case 6:
				msnBox.setMessage("Debe ingresar datos del Almacenista");
				break;
			case 7:
				msnBox.setMessage("Debe ingresar datos de la Compañía Aérea");
				break;
			case 8:
				msnBox.setMessage("Debe ingresar, al menos, Nombre de Emisor Documento");
				break;
			case 9:
				msnBox.setMessage("Esta Guía Aérea ampara carga que no será entregada a un Almacenista");
				break;
			}
			msnBox.open();
		}
		return valid;
	}

}
