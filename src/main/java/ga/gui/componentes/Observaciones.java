/*
 * Shows a grouped editor in which the user adds, edits and deletes typed observations as rows of a
 * checkable two-column table, then writes those rows into the document's Observaciones element.
 * setUbicacion must run before getObservaciones. getObservaciones builds the widgets and, for ids
 * 2, 4, 5 and 7, fills the table from the Observaciones container of the wrapped document. The
 * three buttons route to agregar, modificar and eliminar. setObservaciones later reads every row,
 * checks the rules that depend on the action code and the Participantes flags, and returns 1 only
 * when it accepts the rows.
 */
package ga.gui.componentes;

import ProcesadorDocumentos.XMLHelpers.AttrContainer;
import ProcesadorDocumentos.XMLHelpers.ContainerItem;
import ProcesadorDocumentos.XMLHelpers.documentWrapper;

import aereo.util.Lista;
import aereo.util.Util;

import ga.schema.Documento;
import ga.schema.DocumentoType;
import ga.schema.ObjectFactory;

import java.util.Enumeration;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class Observaciones {
	/**
	 * parent, x, y and tpObs are static, so they hold the values from the most recently
	 * constructed or positioned instance.
	 */
	private static Composite parent;
	private static int x, y;
	private static Lista tpObs;
	private Text obs;
	private Table grilla;
	/**
	 * Kept one past the number of rows in the table, so it starts at 1 for an empty table.
	 */
	private int proximaFila = 1;
	private Lista nombre;
	private Text contenido; //Cuadro de texto para observacion
	private int posicion;
	private Shell shell;
	private Documento documento;
	private int id;
	private documentWrapper docW;
	private TableColumn tcContenido;
	private Font tpFuente;
	/**
	 * Static and shared by all instances; set true whenever a METND row is loaded, added, edited
	 * in or serialized, and set false only when a METND row is deleted.
	 */
	private static boolean OBS_METND = false;
	private OpTransporte opTransporte;

	/**
	 * Constructor 
	 * @param parent
	 */
	public Observaciones(Composite parent, Documento documento, int id, documentWrapper docW, Font tpFuente) {
		Observaciones.parent = parent;
		this.documento = documento;
		this.id = id;
		this.docW = docW;
		this.tpFuente = tpFuente;
	}
	/**
	 * Se definen posiciones 
	 */
	public void setUbicacion(int x, int y) {
		// getObservaciones reads these, so this call has to come first or the group is placed at
		// whatever position was last set.
		Observaciones.x = x;
		Observaciones.y = y;
	}
	/**
	 * Componentes a nivel grafico
	 *
	 */
	public void getObservaciones() {
		// Crear Grupo
		Group comp = new Group(parent, SWT.NONE);
		comp.setBounds(new Rectangle(x, y, 400, 145));
		comp.setText("Observaciones");
		comp.setFont(Util.getFuente(parent.getDisplay(), 7, SWT.BOLD));

		// The type choices come from tipo-obs-ga.properties, the same file the edit dialog in
		// modificar uses, so both offer the same types.
		tpObs = new Lista(comp, Util.getListado("tipo-obs-ga.properties"));
		tpObs.setPropiedades(5, 19, 50, 80);
		tpObs.setEtiqueta("Tipo Obs");

		obs = new Text(comp, SWT.BORDER);
		obs.setBounds(new Rectangle(135, 16, 245, 21));

		// Boton en Observaciones
		Button agregar = new Button(comp, SWT.NONE);
		agregar.setSize(100, 20);
		agregar.setLocation(25, 43);
		agregar.setText("Agregar Obs");
		agregar.setFont(tpFuente);
		agregar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				agregar();
			}

		});
		// Boton en Observaciones
		Button modificar = new Button(comp, SWT.NONE);
		modificar.setSize(100, 20);
		modificar.setLocation(150, 43);
		modificar.setText("Modificar Obs");
		modificar.setFont(tpFuente);
		modificar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				modificar();
			}
		});
		// Boton en Observaciones
		Button eliminar = new Button(comp, SWT.NONE);
		eliminar.setSize(100, 20);
		eliminar.setLocation(275, 43);
		eliminar.setText("Eliminar Obs");
		eliminar.setFont(tpFuente);
		eliminar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				eliminar();
			}
		});
		// Crear tabla
		grilla = new Table(comp, SWT.BORDER | SWT.CHECK);
		grilla.setBounds(10, 66, 380, 65);
		grilla.setHeaderVisible(true);
		grilla.setLinesVisible(true);
		grilla.setFont(tpFuente);
		// Primera columna
		TableColumn nombre = new TableColumn(grilla, SWT.LEFT);
		nombre.setText("Nombre");
		nombre.setWidth(60);

		tcContenido = new TableColumn(grilla, SWT.LEFT);
		tcContenido.setText("Contenido");
		tcContenido.setWidth(316);

		// Ids 2, 4, 5 and 7 preload rows from the wrapped document; OpTransporte uses the same set
		// of ids.
		if (id == 2 || id == 4 || id == 5 || id == 7) {
			cargaDocumentWrapper();
		}
	}
	/**
	 * Se hace alusion a datos anterior ingresado al documento
	 */
	private void cargaDocumentWrapper() {
		try {
			if (docW.existContainer("Observaciones")) {
				AttrContainer atc = docW.getContainer("Observaciones");
				Enumeration enm = atc.getItems();
				while (enm.hasMoreElements()) {
					ContainerItem ci = (ContainerItem) enm.nextElement();
					Properties prop = ci.getAttributes();
					TableItem item = new TableItem(grilla, SWT.NONE);
					item.setText(0, (String)prop.get("nombre"));
					item.setText(1, (String)prop.get("contenido"));
					// A missing nombre attribute makes this equals call throw; the catch below
					// prints it and ends the loop, keeping the rows already added.
					if (prop.get("nombre").equals("METND")) OBS_METND = true;
					// proximaFila is one past the current row count, so setItemCount(proximaFila)
					// keeps the count that creating the TableItem already produced.
					grilla.setItemCount(proximaFila);
					// Above two rows the Contenido column narrows from 316 to 298; eliminar
					// restores 316 once fewer than three rows remain.
					if (grilla.getItemCount() > 2)
						tcContenido.setWidth(298);
					proximaFila++;
				}
			}
		} catch (Exception e) {e.printStackTrace();}
	}
	
	private void agregar() {
		// Mensaje de error si no se ingresa información
		if (!obs.getText().equals("")) {
			TableItem item = new TableItem(grilla, SWT.NONE);
			if (tpObs.getText().equals("METND")) OBS_METND = true;
			item.setText(0, tpObs.getText());
			item.setText(1, obs.getText());
			grilla.setItemCount(proximaFila);
			obs.setText("");
			if (grilla.getItemCount() > 2)
				tcContenido.setWidth(298);
			proximaFila++;
		} else {
			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
			msnBox.setText("Observaciones");
			msnBox.setMessage("Debe ingresar el contenido de la observación");
			msnBox.open();

		}
	}

	private void modificar() {
		int i;
		// Checked rows are counted first so the dialog opens only when exactly one is checked;
		// zero or several checked rows give a warning instead.
		if (grilla.getItemCount() > 0) {
			int cont = 0;
			for (i = 0; i < grilla.getItemCount(); i++) {
				TableItem tbi = grilla.getItem(i);
				if (tbi.getChecked()) cont++;
			}
			if (cont == 1) {
				for (int ia = 0; ia < grilla.getItemCount(); ia++) {
					// Final so the dialog's listeners can write the edited type and content back
					// into this same row.
					final TableItem tbi = grilla.getItem(ia);
					if (tbi.getChecked()) {
						// The dialog's shell, nombre and contenido are fields that each opening
						// replaces; the Modificar listener reads them when it is clicked.
						shell = new Shell(parent.getDisplay(), SWT.APPLICATION_MODAL | SWT.CLOSE);
						shell.setSize(400, 120);
						shell.setText("Modificar Observación");
						
						Util.centraVentana(shell);
						shell.setImage(Util.getImagen(parent.getDisplay(), "logo_ventana_smdt_16px.gif"));
						
						nombre = new Lista(shell, Util.getListado("tipo-obs-ga.properties"));
						nombre.setPropiedades(10, 20, 50, 80);
						nombre.setEtiqueta("Tipo Obs");
						// Util.getSelected maps the row's current type text to its position in the
						// properties list, so the dialog opens with that type chosen.
						nombre.setSeleccion(Util.getSelected(tbi.getText(0), "tipo-obs-ga.properties"));
						contenido = new Text(shell, SWT.BORDER);
						contenido.setBounds(new Rectangle(140, 17, 245, 21));
						contenido.setText(tbi.getText(1));
						// Boton en Modificar
						Button modificar = new Button(shell, SWT.NONE);
						modificar.setSize(80, 25);
						modificar.setLocation(117, 55);
						modificar.setText("Modificar");
						modificar.setFont(tpFuente);
						modificar.addListener(SWT.Selection, new Listener(){
							public void handleEvent(Event event) {
								MessageBox msnBox = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
								msnBox.setText("Modificar");
								msnBox.setMessage("¿Está seguro de Modificar la Observación?");
								
								// Answering No leaves the dialog open and the row unchanged.
								if (msnBox.open() == SWT.YES){
									if (nombre.getText().equals("METND")) OBS_METND = true;
									tbi.setText(0, nombre.getText());
									tbi.setText(1, contenido.getText());
									shell.close();
								} 
							}
						});
						// Boton en Cancelar
						modificar = new Button(shell, SWT.NONE);
						modificar.setSize(80, 25);
						modificar.setLocation(203, 55);
						modificar.setText("Cancelar");
						modificar.setFont(tpFuente);
						modificar.addListener(SWT.Selection, new Listener(){
							public void handleEvent(Event event) {
								shell.close();
							}
						});

						shell.open();
					}
				}
			} else if (cont > 1) {
				MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
				msnBox.setText("Observaciones");
				msnBox.setMessage("Debe seleccionar sólo una Observación");
				msnBox.open();
			} else if (cont < 1) {
				MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
				msnBox.setText("Observaciones");
				msnBox.setMessage("Debe seleccionar una Observación");
				msnBox.open();
			}
		} else {
			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
			msnBox.setText("Observaciones");
			msnBox.setMessage("Debe ingresar Observaciones");
			msnBox.open();
		}
	}

	/**
	 * Elimina fila 
	 */
	private void eliminar() {
		int cont = 0;
		if (grilla.getItemCount() != 0) {
			// Walking from the last row backwards means disposing a row never shifts the index of
			// a row still to be visited.
			for (int i = grilla.getItemCount()-1; i >=0; i--) {
				TableItem tbi = grilla.getItem(i);
				if (tbi.getChecked()) {
					// Counted whether or not the user confirms, so the warning below appears only
					// when nothing was checked; each checked row gets its own confirmation.
					cont++;
					// Mensaje para confirmar eliminación
					MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.NO | SWT.ICON_QUESTION);
					msnBox.setText("Observaciones");
					msnBox.setMessage("¿Está seguro de Eliminar la Observación?");
					if (msnBox.open() == SWT.YES) { // Verifica cliqueo en "Si"
						if (tbi.getText(0).equals("METND")) OBS_METND = false;
						tbi.dispose();
						if (grilla.getItemCount() < 3)
							tcContenido.setWidth(316);
						// Keeps proximaFila one past the row count so the next agregar stays
						// consistent after removals.
						proximaFila = grilla.getItemCount() + 1;
					}
				}
			}
		}
		if (cont == 0) { // Sin seleccionar ningún registro
			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
			msnBox.setText("Observaciones");
			msnBox.setMessage("Debe seleccionar una Observación");
			msnBox.open();
		}
	}

	/**
	 * Setea valores para uso en JAXB 
	 * @return valid
	 */
	public int setObservaciones() {
		// Returns 1 when the rows are accepted and 0 after showing an error. The action code it
		// reads is the one OpTransporte.setOpTransporte stores in the document, so it reflects
		// this form only if that ran first.
		ObjectFactory objFactory = new ObjectFactory();
		int valid = 0, cont = 0, oblig = 0, cnte = 0, cons = 0;
		try {
			DocumentoType.ObservacionesType obsTp = objFactory.createDocumentoTypeObservacionesType();
			if (grilla.getItemCount() > 0) {
				for (int i = 0; i < grilla.getItemCount(); i++) {
					TableItem item = grilla.getItem(i);
					DocumentoType.ObservacionesType.ObservacionType obTp = objFactory.createDocumentoTypeObservacionesTypeObservacionType();
					
					// oblig counts rows other than MOT under action M or A; if it equals the row
					// count there is no MOT row. For example, rows GRAL, METND, GRAL under action
					// M give oblig 3 of 3 and the error below. An empty table under M or A gives 0
					// of 0 and the same error.
					if ((documento.getTipoAccion().equals("M") || documento.getTipoAccion().equals("A")) && 
							!item.getText(0).equals("MOT"))
						oblig++;
					
					// cnte and cons apply the same test for a GRAL row when Participantes reports
					// the other-identification flag for the consignor or the consignee.
					if (Participantes.isTPID_CNTE_OTRO() && !item.getText(0).equals("GRAL")) 
						cnte++;
					if (Participantes.isTPID_CONS_OTRO() && !item.getText(0).equals("GRAL")) 
						cons++;
					if (item.getText(0).equals("METND")) OBS_METND = true;
					
					obTp.setNombre(item.getText(0).trim());
					obTp.setContenido(item.getText(1).trim());
					obsTp.getObservacion().add(obTp);
				}
				// cont only records that the table had at least one row.
				cont++;
			} else {
				documento.setObservaciones(null);
			}

			if (oblig == grilla.getItemCount() && (documento.getTipoAccion().equals("M") || documento.getTipoAccion().equals("A"))) {
				MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);
				msnBox.setText("Observaciones");
				msnBox.setMessage("Debe ingresar el motivo de la Modificación o Aclaración (Observaciones, Tipo Obs = MOT)");
				msnBox.open();
			} else if (cnte == grilla.getItemCount() && Participantes.isTPID_CNTE_OTRO()) {
				MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);
				msnBox.setText("Observaciones");
				msnBox.setMessage("Debe ingresar el tipo de Identificación del Consignante a través de una observación (Observaciones, Tipo Obs = GRAL)");
				msnBox.open();
			} else if (cons == grilla.getItemCount() && Participantes.isTPID_CONS_OTRO()) {
				MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);
				msnBox.setText("Observaciones");
				msnBox.setMessage("Debe ingresar el tipo de Identificación del Consignatario a través de una observación (Observaciones, Tipo Obs = GRAL)");
				msnBox.open();
			} else if (cont != 0) {
				documento.setObservaciones(obsTp);
				valid = 1;
			} else if (documento.getTipoAccion().equals("M") || documento.getTipoAccion().equals("A")) { }
			else
				valid = 1;
		} catch (Exception e) {
			e.printStackTrace();
			// Error al ingresar datos
			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);
			msnBox.setText("Observaciones");
			msnBox.setMessage("Error en el ingreso de datos");
			msnBox.open();
		}
		return valid;
	}
	
	/**
	 * Returns the flag shared by all instances, as last set by any of them.
	 */
	public static boolean isOBS_METND(){
		return OBS_METND;
	}
	
}
