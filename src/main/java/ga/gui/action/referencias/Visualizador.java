/*
 * Lets the user search reference documents through the sms.soap.Start service and add one of them
 * to the guide, as the confirmation message puts it. init builds a results table with Buscar,
 * Agregar Ref and Cerrar buttons. Buscar opens a modal window that looks up one reference number
 * or a date range for a chosen document type, then resizes columns and fills the table through
 * load. Agregar Ref fetches the selected row's approved XML in getDocumento and passes it to the
 * Referencias component, and to the OpTransporte, Participantes, Fechas and Locaciones components
 * for MFTOA or GA, then closes the parent shell.
 */
package ga.gui.action.referencias;

import ProcesadorDocumentos.XMLHelpers.documentWrapper;

import aereo.util.BarraEstado;
import aereo.util.Campo;
import aereo.util.Lista;
import aereo.util.SWTCalendarDialog;
import aereo.util.Util;

import ga.gui.componentes.Fechas;
import ga.gui.componentes.Locaciones;
import ga.gui.componentes.OpTransporte;
import ga.gui.componentes.Participantes;
import ga.gui.componentes.Referencias;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import sms.soap.Start;

/**
 * Keeps the widgets of the main panel and of the current search window in fields, so that the
 * listeners built in init and buscar, and the helper methods, can reach them.
 */
public class Visualizador {																								// Inicio de clase

	private Composite parent;
	private Composite composite;
	private ScrolledComposite sComposite;
	private Table grilla;
	/**
	 * Passed to Start.main in the constructor, before each search and before each document fetch.
	 */
	private String sms[];
	/**
	 * Replaced on every Buscar click; getCalendario opens its date dialog over the current one.
	 */
	private Shell shellBuscar;
	
	/**
	 * Date fields of the latest search window; getCalendario writes the picked date into them.
	 */
	private Campo fcDesde;
	private Campo fcHasta;
	private Button agregar;
	private Lista tpDoc;
	@SuppressWarnings("unused")
	private Lista versionTpDoc;
	@SuppressWarnings("unused")
	private String selection;
	/**
	 * Document type of the last search, read from tpDoc when Aceptar runs.
	 */
	private String tipoDoc;
	/**
	 * Column 7, holding the service id that getDocumento sends to fetch the XML; its width shrinks
	 * for long result lists.
	 */
	private TableColumn tc_idDoc;
	private Label titulo;
	private OpTransporte opt;
	private Participantes par;
	public Fechas fec;
	private Locaciones loc;
	private Referencias ref;
	/**
	 * Every search sets a new width for this column, so the layout follows the last document type
	 * searched.
	 */
	private TableColumn tcPadre;
	private TableColumn tcEmisor;
	/**
	 * Created in the constructor before init, which sets it on the table, on Cerrar and on search
	 * labels.
	 */
	private Font tpFuente;
	
	public Visualizador(Composite parent, String[] sms, OpTransporte opt, Participantes par, Fechas fec, Locaciones loc, Referencias ref){
		this.parent = parent;
		this.sms = sms;
		this.opt = opt;
		this.par = par;
		this.fec = fec;
		this.loc = loc;
		this.ref = ref;
		
		// Must run before init, which reads tpFuente.
		tpFuente = Util.getFuente(parent.getDisplay(), 8, SWT.NORMAL);  
		// Start.main gets the sms array here and again before each later service call.
		Start g = new Start();
		g.main(sms);
		
		init();
	}
	
	private void init(){
		sComposite = new ScrolledComposite(this.parent, SWT.H_SCROLL|SWT.V_SCROLL);
		
		composite = new Composite(this.sComposite, SWT.NULL);
		// Fixed size for the scrolled content; the table at (20,40) sized 740x480 ends at 760x520,
		// inside it.
		composite.setSize(770, 550);
		
		titulo = new Label(composite, SWT.NULL);
		titulo.setSize(320, 15);
		titulo.setLocation(20, 20);
		titulo.setFont(Util.getFuente(composite.getDisplay(), 7, SWT.BOLD));
		titulo.setText("Documento(s):");
		
		// Single selection, so getDocumento gets at most one selected row.
		grilla = new Table(composite, SWT.SINGLE|SWT.FULL_SELECTION|SWT.BORDER);
		grilla.setBounds(20, 40, 740, 480);
		grilla.setHeaderVisible(true);
		grilla.setLinesVisible(false);
		grilla.setBackground(composite.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		
		// Enables Agregar Ref once a row is picked; each new search disables it again until a row
		// is selected.
		grilla.addListener(SWT.Selection, new Listener(){

			@Override
			public void handleEvent(Event event) {
				if(grilla.getItemCount() > 0){
					agregar.setEnabled(true);
				}
			}
			
		});
		
		grilla.setFont(tpFuente);
		
		// Eight columns that load and getDocumento address as indexes 0 to 7: number, reference,
		// type, status, date, issuer, docRef and id. Default widths add up to
		// 30+140+100+110+90+127+0+139 = 736, just under the 740 table width.
		TableColumn tc = new TableColumn(grilla, SWT.CENTER);
		tc.setText("Nº");
		tc.setWidth(30);
		
		tc = new TableColumn(grilla, SWT.CENTER);
		tc.setText("N° Referencia/Aceptación");
		tc.setWidth(140);
		
		tc = new TableColumn(grilla, SWT.CENTER);
		tc.setText("Tipo");
		tc.setWidth(100);
		
		tc = new TableColumn(grilla, SWT.CENTER);
		tc.setText("Estado");
		tc.setWidth(110);
		
		tc = new TableColumn(grilla, SWT.CENTER);
		tc.setText("Fecha");
		tc.setWidth(90);
		
		tcEmisor = new TableColumn(grilla, SWT.CENTER);
		tcEmisor.setText("Emisor");
		tcEmisor.setWidth(127);
		
		// Columna oculta salvo para documentos distintos de MFTOA
		tcPadre = new TableColumn(grilla, SWT.CENTER);
		tcPadre.setText("MFTOA");
		tcPadre.setWidth(0);
		
		tc_idDoc = new TableColumn(grilla, SWT.CENTER);
		tc_idDoc.setText("Id");
		tc_idDoc.setWidth(139);
		
		Button action = new Button(this.composite, SWT.CENTER|SWT.PUSH);
		action.setText("Buscar");
		action.setFont(Util.getFuente(this.composite.getDisplay(), 7, SWT.BOLD));
		action.setSize(80, 25);
		action.setLocation(530, 7);
		
		action.addListener(SWT.Selection, new Listener(){

			@Override
			public void handleEvent(Event event) {
				buscar();
			}
			
		});
		
		agregar = new Button(this.composite, SWT.CENTER|SWT.PUSH);
		agregar.setText("Agregar Ref");
		agregar.setFont(Util.getFuente(this.composite.getDisplay(), 7, SWT.BOLD));
		agregar.setSize(80, 25);
		agregar.setLocation(620, 7);
		agregar.setEnabled(false);
		
		agregar.addListener(SWT.Selection, new Listener(){

			@Override
			public void handleEvent(Event event) {
				MessageBox msnBox = new MessageBox(composite.getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
					msnBox.setText("Agregar Referencia");
					msnBox.setMessage("¿Está seguro de Agregar la Referencia a la Guía?");
					// Only YES fetches and loads the selected document.
					if (msnBox.open() == SWT.YES) {
						getDocumento();
					}
			}
		});
		
		action = new Button(this.composite, SWT.CENTER|SWT.PUSH);
		action.setText("Cerrar");
		action.setFont(tpFuente);
		action.setSize(50, 25);
		action.setLocation(710, 7);
		
		action.addListener(SWT.Selection, new Listener(){

			@Override
			public void handleEvent(Event event) {
				// Closes the whole parent shell, not just this panel.
				parent.getShell().close();
			}
			
		});
		
		sComposite.setContent(this.composite);
	}
	
	/**
	 * Builds a new modal search window on each call and points tpDoc, fcDesde and fcHasta at its
	 * widgets. The user picks a type and either a specific search by reference number or a global
	 * search by date range; Aceptar checks the chosen mode, calls the matching Start lookup while
	 * a progress window shows, sets columns for the type and hands the Vector to load.
	 */
	private void buscar(){
		shellBuscar = new Shell(parent.getDisplay(), SWT.APPLICATION_MODAL|SWT.CLOSE);
		shellBuscar.setSize(265, 370);
		Util.centraVentana(shellBuscar);
		shellBuscar.setText("Buscar");
		shellBuscar.setImage(Util.getImagen(parent.getDisplay(), "logo_ventana_smdt_16px.gif"));
		
		Label label = new Label(shellBuscar, SWT.NULL);
		label.setSize(200, 20);
		label.setLocation(10, 10);
		label.setFont(Util.getFuente(composite.getDisplay(), 7, SWT.BOLD));
		label.setText("Documento:");
		
		// Document types are read from tipo-documento.properties through Util.getListado.
		tpDoc = new Lista(shellBuscar, Util.getListado("tipo-documento.properties"));
		tpDoc.setPropiedades(20, 35, 50, 163);
		tpDoc.setEtiqueta("Tipo:");
		tpDoc.getLista().setBackground(Util.getColor(shellBuscar.getDisplay(), 255, 255, 215));
		
		Button unitario = new Button(shellBuscar, SWT.RADIO);
		unitario.setSize(120, 20);
		unitario.setLocation(10, 70);
		unitario.setFont(Util.getFuente(shellBuscar.getDisplay(), 7, SWT.BOLD));
		unitario.setText("Búsqueda específica");
		
		Group comp = new Group(shellBuscar, SWT.NULL);
		comp.setSize(240, 65);
		comp.setLocation(10, 95);
		
		label = new Label(comp, SWT.NULL);
		label.setSize(200, 20);
		label.setLocation(10, 10);
		label.setText("Ingrese N° Referencia/Aceptación:");
		label.setFont(tpFuente);
		
		final Campo nrRef = new Campo(comp);
		nrRef.setPropiedades(10, 35, 0, 220);
		// Read-only until the specific-search radio is chosen.
		nrRef.setEditable(false);
		
		Button masivo = new Button(shellBuscar, SWT.RADIO);
		masivo.setSize(120, 20);
		masivo.setLocation(10, 175);
		masivo.setFont(Util.getFuente(shellBuscar.getDisplay(), 7, SWT.BOLD));
		masivo.setText("Búsqueda global");
		
		Group comp2 = new Group(shellBuscar, SWT.NULL);
		comp2.setSize(240, 90);
		comp2.setLocation(10, 200);
		
		label = new Label(comp2, SWT.NULL);
		label.setSize(200, 20);
		label.setLocation(10, 10);
		label.setText("Ingrese Fechas (máx. 7 días):");
		label.setFont(tpFuente);
		
		fcDesde = new Campo(comp2);
		fcDesde.setPropiedades(30, 35, 40, 137);
		fcDesde.setEditable(false);
		fcDesde.getCaja().setTextLimit(16);
		// Both dates start at today; the date fields and calendar buttons stay disabled until
		// global search is chosen.
		fcDesde.setText(Util.getDate(3, Calendar.getInstance()));
		fcDesde.setEtiqueta("Desde:");
		
		final Button c1 = new Button(comp2, SWT.NULL);
		c1.setSize(20, 20);
		c1.setLocation(210, 32);
		c1.setImage(Util.getImagen(parent.getDisplay(), "calendar3.jpg"));
		c1.setEnabled(false);
		c1.addListener(SWT.Selection, new Listener(){

			public void handleEvent(Event event) {
					getCalendario(1);
			}
		});
		
		fcHasta = new Campo(comp2);
		fcHasta.setPropiedades(30, 60, 40, 137);
		fcHasta.setEditable(false);
		fcHasta.setEtiqueta("Hasta:");
		fcHasta.setText(Util.getDate(3, Calendar.getInstance()));
		fcHasta.getCaja().setTextLimit(16);
		
		final Button c2 = new Button(comp2, SWT.NULL);
		c2.setSize(20, 20);
		c2.setLocation(210, 57);
		c2.setImage(Util.getImagen(parent.getDisplay(), "calendar3.jpg"));
		c2.setEnabled(false);
		c2.addListener(SWT.Selection, new Listener(){

			public void handleEvent(Event event) {
					getCalendario(2);
			}
		});
		
		final Button aceptar = new Button(shellBuscar, SWT.NULL);
		aceptar.setSize(80, 25);
		aceptar.setLocation(49, 305);
		aceptar.setText("Aceptar");
		aceptar.setFont(tpFuente);
		// Disabled until a search mode radio is clicked.
		aceptar.setEnabled(false);
		
		aceptar.addListener(SWT.Selection, new Listener(){

			public void handleEvent(Event btn) {
				
				if(unitario.getSelection()){
					if(! nrRef.getText().equals("")){
						String n, v;
						
						n = nrRef.getText();
						tipoDoc = tpDoc.getText();
						// Version string sent with every lookup.
						v = "2.0";
						Vector retValue;
						// Progress window shown around the service call and closed once the result
						// returns.
						Shell shell = new Shell(parent.getDisplay(), SWT.APPLICATION_MODAL|SWT.CLOSE);
						barraEstado(shell);
						shell.open();
						
						Start g = new Start();
						g.main(sms);
						
						// Element 0 of the Vector is a status entry that load checks for "error"
						// and rows start at index 1, so a size above 1 means at least one match.
						retValue = g.getReferencia(n, tipoDoc, v);
						if(retValue.size() > 1){
							titulo.setText(tipoDoc+" ::: "+n);
						}
						else titulo.setText(tipoDoc+" ::: "+n+" (No encontrado)");
						
						agregar.setEnabled(false);
						shell.close();
						// MFTOA shows Emisor at 127 and hides column 6; other types show
						// Almacenista at 91 and column 6 at 72. Both layouts total 736. With more
						// than 32 elements, that is 32 or more rows, the id column loses 18
						// pixels, e.g. 139 to 121 or 103 to 85.
						if(tpDoc.getText().equals("MFTOA")){
							tcEmisor.setText("Emisor");
							tcEmisor.setWidth(127);
							tcPadre.setWidth(0);
							if(retValue.size() > 32){
								tc_idDoc.setWidth(121);
							} else tc_idDoc.setWidth(139);
						} else {
							tcEmisor.setText("Almacenista");
							tcEmisor.setWidth(91);
							tcPadre.setWidth(72);
							if(retValue.size() > 32){
								tc_idDoc.setWidth(85);
							} else tc_idDoc.setWidth(103);
						}
						// The search window closes before load, so load's messages are parented to
						// the main shell.
						shellBuscar.close();
						load(retValue);
					}
					else{
						MessageBox msnBox = new MessageBox(shellBuscar, SWT.ICON_WARNING | SWT.YES);
						msnBox.setText("Buscar");
						msnBox.setMessage("Debe ingresar N° Referencia");
						msnBox.open();
					}
				}
				else{
					if(masivo.getSelection()){
						if(! fcDesde.getText().trim().equals("") && ! fcHasta.getText().trim().equals("")){
							// Range checked by Util.isRangoFcValid with a limit of 7, as the label
							// states.
							if(Util.isRangoFcValid(7, fcDesde.getText(), fcHasta.getText())){
								String d, h, v;
								
								d = fcDesde.getText();
								h = fcHasta.getText();
								tipoDoc = tpDoc.getText();
								v = "2.0";
								Vector retValue;
								Shell shell = new Shell(parent.getDisplay(), SWT.APPLICATION_MODAL|SWT.CLOSE);
								barraEstado(shell);
								shell.open();
								
								Start g = new Start();
								g.main(sms);
								
								// Same Vector shape as getReferencia: a status entry, then one
								// Hashtable per row.
								retValue = g.getReferencias(d, h, tipoDoc, v);
								if(retValue.size() > 1){
									titulo.setText("Listado ::: "+tipoDoc);
								}
								else titulo.setText("Listado ::: "+tipoDoc+" (Sin registros)");
								
								agregar.setEnabled(false);
								shell.close();
								if(tpDoc.getText().equals("MFTOA")){
									tcEmisor.setText("Emisor");
									tcEmisor.setWidth(127);
									tcPadre.setWidth(0);
									if(retValue.size() > 32){
										tc_idDoc.setWidth(121);
									} else tc_idDoc.setWidth(139);
								} else {
									tcEmisor.setText("Almacenista");
									tcEmisor.setWidth(91);
									tcPadre.setWidth(72);
									if(retValue.size() > 32){
										tc_idDoc.setWidth(85);
									} else tc_idDoc.setWidth(103);
								}
								shellBuscar.close();
								load(retValue);
							}
							else{
                                MessageBox msnBox = new MessageBox(shellBuscar, SWT.ICON_WARNING | SWT.YES);
                                msnBox.setText("Buscar");
                                msnBox.setMessage("Debe ingresar un rango de Fechas válido (máx. 7 días)");
                                msnBox.open();
							}
						}
						else{
							MessageBox msnBox = new MessageBox(shellBuscar, SWT.ICON_WARNING | SWT.YES);
							msnBox.setText("Buscar");
							msnBox.setMessage("Debe ingresar un rango de Fechas");
							msnBox.open();
						}
					}
					else{
						MessageBox msnBox = new MessageBox(shellBuscar, SWT.ICON_WARNING | SWT.YES);
						msnBox.setText("Buscar");
						msnBox.setMessage("Debe seleccionar un tipo de búsqueda");
						msnBox.open();
					}
				}
			}
		});
				
		Button cancelar = new Button(shellBuscar, SWT.NULL);
		cancelar.setSize(80, 25);
		cancelar.setLocation(135, 305);
		cancelar.setText("Cancelar");
		cancelar.setFont(tpFuente);
		
		cancelar.addListener(SWT.Selection, new Listener(){

			public void handleEvent(Event event) {
				shellBuscar.close();
			}
		});
		
		// Switching mode changes which inputs are editable and enables Aceptar.
		unitario.addListener(SWT.Selection, new Listener(){

			public void handleEvent(Event event) {
				aceptar.setEnabled(true);
				nrRef.setEditable(true);
				fcDesde.setEditable(false);
				c1.setEnabled(false);
				fcHasta.setEditable(false);
				c2.setEnabled(false);
				selection = "U";
			}
			
		});
		
		masivo.addListener(SWT.Selection, new Listener(){

			public void handleEvent(Event event) {
				aceptar.setEnabled(true);
				nrRef.setEditable(false);
				fcDesde.setEditable(true);
				c1.setEnabled(true);
				fcHasta.setEditable(true);
				c2.setEnabled(true);
				selection = "M";
			}
			
		});
		
		shellBuscar.open();
	}
	
	/**
	 * Fills the table from a lookup result whose element 0 is a status entry and whose later
	 * elements are Hashtables keyed by nroRef, tpDoc, idImagen, codEstado, tipoAccion, fecha,
	 * usuario, docRef and idServ. A status of "error" shows a network error dialog, a size of 1 or
	 * less a no-records warning; any exception is only printed.
	 */
	private void load(Vector retValue){
		Hashtable ht;
		
		Util.cleanGrilla(grilla);
		try{
			if(retValue.size() > 1){
				if( ! retValue.get(0).toString().equals("error")){
					TableItem item;
					
					Util.cleanGrilla(grilla);
					grilla.setLinesVisible(true);
					grilla.setBackground(Util.getColor(composite.getDisplay(), 255, 255, 215));
					
					// Starts at 1 to skip the status entry; the shown row number equals the index,
					// so rows are numbered from 1.
					for(int i = 1; i < retValue.size(); i++){
						ht = (Hashtable)retValue.get(i);
						item = new TableItem(grilla, SWT.CENTER);
						
						String estado = (String)ht.get("codEstado");
						item.setText(0, String.valueOf(i));
						item.setText(1, (String)ht.get("nroRef") );
						// A GA row with idImagen "3" shows as "GA (Parcial:3)"; getDocumento reads
						// the value back from between ':' and ')'.
						if(ht.get("tpDoc").equals("GA") && ! ht.get("idImagen").equals("---")){
							item.setText(2, ht.get("tpDoc")+" (Parcial:"+ ht.get("idImagen") +")" );
						} else item.setText(2, (String)ht.get("tpDoc") );
						// Status codes are compared ignoring case: acp or mod give blue ACEPTADO
						// with the action, rec orange REC with the action, cmp, acl or cmpfp green
						// CONFORMADO, anu magenta ANU, and any other or missing code shows "---".
						if(estado != null && (estado.toLowerCase().equals("acp") || estado.toLowerCase().equals("mod"))){
							item.setForeground(Util.getColor(parent.getDisplay(), 0, 0, 180));
							item.setText(3, "ACEPTADO ("+ ht.get("tipoAccion") +")");
						}
						else if(estado != null && estado.toLowerCase().equals("rec")){
							item.setForeground(Util.getColor(parent.getDisplay(), 250, 120, 0));
							item.setText(3, estado.toUpperCase()+" ("+ht.get("tipoAccion")+")");
						}
						else if(estado != null && (estado.toLowerCase().equals("cmp") || estado.toLowerCase().equals("acl") || estado.toLowerCase().equals("cmpfp"))){
							item.setForeground(Util.getColor(parent.getDisplay(), 0, 130, 0));
							// acl always gets the (A) suffix; cmp and cmpfp get it only when
							// tipoAccion is "A".
							if(estado.toLowerCase().equals("acl") || ht.get("tipoAccion").equals("A")){
								item.setText(3, "CONFORMADO (A)");
							} else item.setText(3, "CONFORMADO");
						}
						else if(estado != null && estado.toLowerCase().equals("anu")){
							item.setForeground(Util.getColor(parent.getDisplay(), 200, 0, 200));
							item.setText(3, estado.toUpperCase());
						} else item.setText(3, "---");
						item.setText(4, (String)ht.get("fecha")   );
						item.setText(5, (String)ht.get("usuario") );
						item.setText(6, (String)ht.get("docRef")  );
						// An idServ of "0" shows as "---"; getDocumento sends this column's text
						// as the document id.
						String idServ = (String)ht.get("idServ");
						if(! idServ.equals("0")){
							item.setText(7, idServ);
						} else {
							item.setText(7, "---");
						}
					}
				}
				else{
					MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);
					msnBox.setText("Buscar");
					msnBox.setMessage("Error en respuesta del Servidor. Posiblemente usted no tiene servicio de red en este momento");
					msnBox.open();
				}
			}
			else{
					MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
					msnBox.setText("Buscar");
					msnBox.setMessage("No existen registros para los parámetros ingresados");
					msnBox.open();
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * tpFecha 1 fills Desde, 2 fills Hasta, any other value does nothing. Only the first 10
	 * characters of the picked value are kept, and a null result leaves both fields unchanged.
	 */
	private void getCalendario(int tpFecha) {
		SWTCalendarDialog cal = new SWTCalendarDialog(shellBuscar);
		
		cal.open();
		if(cal.getCalendar() != null){
			if(tpFecha == 1){
				fcDesde.setText( cal.getCalendar().substring(0, 10) );
			} else {
                if(tpFecha == 2){
                	fcHasta.setText( cal.getCalendar().substring(0, 10) );
                }
			}
		}
	}
	
	/**
	 * Sizes the given shell to 340x70, centres it on the primary monitor and adds a BarraEstado
	 * progress bar; callers open and close the shell themselves. On a 1920x1080 monitor at 0,0, x
	 * = (1920-340)/2 = 790 and y = (1080-70)/2 = 505.
	 */
	private void barraEstado(Shell shell){
		shell.setSize(340, 70);
		// Centrar en la pantalla
		Monitor primary = shell.getDisplay().getPrimaryMonitor();
		Rectangle bounds = primary.getBounds();
		Rectangle rect = shell.getBounds();
		int x = bounds.x + (bounds.width - rect.width)/2;
		int y = bounds.y + (bounds.height - rect.height)/2;
		shell.setLocation(x, y);
		shell.setText("Buscando...");
		shell.setImage(Util.getImagen(parent.getDisplay(), "logo_ventana_smdt_16px.gif"));
		BarraEstado be = new BarraEstado(shell, 100);
		be.getPb().setSelection(1400);
	}
	
	/**
	 * For a GA row, the partial value from column 2 and the id in column 7 go to
	 * getXMLDocAprobadoxId; other rows send only column 7 to getXMLDocAprobado. A reply of "error"
	 * shows a server error, and an empty or null reply a no-record warning.
	 */
	private void getDocumento(){
		try{
			TableItem[] tbi = grilla.getSelection();
			
			if(tbi.length > 0){
				String parcialValue;
		        for(int i=0; i<tbi.length; i++){
					Shell shell = new Shell(parent.getDisplay(), SWT.APPLICATION_MODAL|SWT.CLOSE);
					barraEstado(shell);
					shell.open();
		            
		            Start g = new Start();
		            g.main(sms);
		            
		            String retValue = "";
		            // Needs more than two characters, so a plain "GA" row without a partial suffix
		            // takes the other branch.
		            if(tbi[i].getText(2).trim().length() > 2 && tbi[i].getText(2).trim().substring(0, 2).toUpperCase().equals("GA")){
		            	parcialValue = tbi[i].getText(2).trim().substring(tbi[i].getText(2).indexOf(":")+1, tbi[i].getText(2).indexOf(")"));
		            	retValue = g.getXMLDocAprobadoxId( tbi[i].getText(7), parcialValue);
		            } else retValue = g.getXMLDocAprobado(tbi[i].getText(7));
		            shell.close();
		            // A null reply, like an empty one, is reported as no record.
		            if(! "error".equals(retValue)){
			            if(retValue != null && ! retValue.trim().equals("")){
							documentWrapper docW = new documentWrapper(retValue);
							// Stores the reference number from column 1 in the document before any
							// component reads it.
							docW.setAttribute("nro-aceptacion", tbi[i].getText(1));
							ref.load(docW);
							// Referencias loads every fetched document; the other four components
							// load it only for MFTOA or GA, with the same calls in both branches.
							if(docW.getDocType().equals("MFTOA")){
				            	opt.load(docW);
				            	par.load(docW);
				            	fec.load(docW);
				            	loc.load(docW);
				            } else if(docW.getDocType().equals("GA")){
                                    opt.load(docW);
                                    par.load(docW);
                                    fec.load(docW);
                                    loc.load(docW);
				            }
				            // Closes the parent shell only after a document loaded; after a
				            // warning or error it stays open for another try.
				            parent.getShell().close();
			            }
			            else{
							MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
							msnBox.setText("Agregar Referencia");
							msnBox.setMessage("No existe registro para el Documento seleccionado");
							msnBox.open();
						}
		            }
		            else{
		            	MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);
						msnBox.setText("Agregar Referencia");
						msnBox.setMessage("Error en respuesta del Servidor. Posiblemente usted no tiene servicio de red en este momento. Inténtelo más tarde");
						msnBox.open();
		            }
		        }
			} else {
				MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
                msnBox.setText("Agregar Referencia");
                msnBox.setMessage("Debe seleccionar un item");
                msnBox.open();
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
}// Fin de clase
