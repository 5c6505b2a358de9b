/*
 * Lets the user build an ordered list of transfer places, each a code of up to three characters,
 * in a checkable SWT table, and copies that list into a Documento. Call setUbicacion first, then
 * getTransbordos, which creates the group, entry field, buttons and table that every other method
 * uses, and for some id values fills the table from the documentWrapper. The Buscar buttons open a
 * country dialog and then a location dialog, and the chosen code goes to the main field or the
 * edit dialog's field depending on the shared campo value. Agregar, modificar and eliminar edit
 * the rows, and setTransbordos reads them back into a TransbordosType.
 */
package ga.gui.componentes;

import ProcesadorDocumentos.XMLHelpers.AttrContainer;
import ProcesadorDocumentos.XMLHelpers.ContainerItem;
import ProcesadorDocumentos.XMLHelpers.documentWrapper;

import aereo.util.Campo;
import aereo.util.Util;

import ga.schema.Documento;
import ga.schema.DocumentoType;
import ga.schema.ObjectFactory;

import java.util.Enumeration;
import java.util.Properties;

import locacion.inicio.Locacion;
import locacion.inicio.Pais;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Componente gráfico para el manejo de los Transbordos de una Guía Aérea.
 */
public class Transbordos {
	private Composite parent;
	private int x;
	private int y;
	private Campo lugar;
	private Table grilla;
	/**
	 * Sequence number for the next row, shown in column 0; adding, loading and deleting rows keep
	 * it at the row count plus one.
	 */
	private int proximaSecuencia = 1;
	private int posicion;
	private Shell shell;
	/**
	 * Field of the edit dialog; it exists only after modificar has opened that dialog.
	 */
	private Campo lugar2;
	private int secuencia;
	private Documento documento;
	private int id;
	private Group comp;
	private Pais pais;
    private Shell shellPais;
    private Shell shellLocacion;
    private Locacion loc;
    /**
     * Target of a location search: 1 writes to lugar, 2 to lugar2; set by getPais and read by
     * setLocacion.
     */
    private int campo;
    private documentWrapper docW;
    private TableColumn tcLugar;
    private Font tpFuente;
	
	/**
	 * Constructor principal del componente.
	 * @param parent Parent contenedor del componente.
	 * @param documento Objeto para la persistencia de los datos.
	 * @param id ID que indica si deben cargarse los datos existentes.
	 * @param docW Objeto para la carga y generación de los documentos.
	 * @param tpFuente Fuente usada en botones y grilla.
	 */
	public Transbordos(Composite parent, Documento documento, int id, documentWrapper docW, Font tpFuente){
		this.parent = parent;
        this.documento = documento;
        this.id = id;
        this.docW = docW;
        this.tpFuente = tpFuente;
	}
	
	/**
     * Ubicación del Componente
     */
    public void setUbicacion(int x, int y){
        this.x = x;
        this.y = y;
    }
    
    /**
     * Builds the whole widget tree; the group's bounds use the x and y stored by setUbicacion, so
     * that call must come first.
     */
    public void getTransbordos(){
    	comp = new Group(parent, SWT.NONE);
		comp.setBounds(new Rectangle(x,y, 400, 145));
		comp.setText("Transbordos");
		comp.setFont(Util.getFuente(parent.getDisplay(), 7, SWT.BOLD));
		
    	lugar = new Campo(comp);
		lugar.setPropiedades(5, 20, 100, 50);
		lugar.setEtiqueta("Lugar (cod. IATA)");
		// The field accepts at most three characters, the length of an IATA code.
		lugar.getCaja().setTextLimit(3);	
		
		Button buscar = new Button(comp, SWT.NONE);
		buscar.setSize(40, 20);
		buscar.setLocation(160, 17);
		buscar.setText("Buscar");
		buscar.setFont(tpFuente);
		buscar.addListener(SWT.Selection, new Listener () {
			public void handleEvent (Event event) {
				getPais(1);
			}
		});
		
		Button agregar = new Button(comp, SWT.NONE);
		agregar.setSize(100, 20);
		agregar.setLocation(25, 43);
		agregar.setText("Agregar Trans");
		agregar.setFont(tpFuente);
		agregar.addListener(SWT.Selection, new Listener () {
			public void handleEvent (Event event) {
				agregar();
			}
		});
		
		Button modificar = new Button(comp, SWT.NONE);
		modificar.setSize(100, 20);
		modificar.setLocation(150, 43);
		modificar.setText("Modificar Trans");
		modificar.setFont(tpFuente);
		modificar.addListener(SWT.Selection, new Listener () {
			public void handleEvent (Event event) {
				modificar();
			}
		});
		
		Button eliminar = new Button(comp, SWT.NONE);
		eliminar.setSize(100, 20);
		eliminar.setLocation(275, 43);
		eliminar.setText("Eliminar Trans");
		eliminar.setFont(tpFuente);
		eliminar.addListener(SWT.Selection, new Listener () {
			public void handleEvent (Event event) {
				eliminar();
			}
		});
		
		grilla = new Table (comp, SWT.CHECK | SWT.BORDER);
		grilla.setBounds(10, 66, 380, 65);
		grilla.setHeaderVisible(true);
		grilla.setLinesVisible(true);
		grilla.setFont(tpFuente);
		//Creacion de columnas
		TableColumn secuencia = new TableColumn (grilla, SWT.LEFT);
		secuencia.setText("Secuencia");
		secuencia.setWidth(100);
		tcLugar = new TableColumn (grilla, SWT.LEFT);
		tcLugar.setText("Lugar");
		tcLugar.setWidth(276);
		
		// Only id values 2, 4, 5 and 7 load existing rows; for any other id the table starts
		// empty.
		if(id == 2 || id == 4 || id == 5 || id == 7)
    		cargaDocumentWrapper();
    }
    
    /**
     * Carga los datos que se encuentran dentro del Container
     */
    private void cargaDocumentWrapper(){
    	try {
    		if(docW.existContainer("Transbordos")){
	    		AttrContainer atc = docW.getContainer("Transbordos");
	        	Enumeration enm = atc.getItems();
	        	while (enm.hasMoreElements()){
	        		ContainerItem ci = (ContainerItem)enm.nextElement();
	        		Properties prop = ci.getAttributes();
	        		// Loaded rows are numbered from proximaSecuencia in the container's order, not
	        		// from any value stored in the container.
	        		TableItem item = new TableItem (grilla, SWT.NONE);
					item.setText (0, String.valueOf(proximaSecuencia));
					// A missing "cod-lugar" attribute gives null here, which SWT's setText rejects
					// with an exception; the catch below then stops loading the remaining items.
					item.setText (1, (String)prop.get("cod-lugar"));
					
					grilla.setItemCount(proximaSecuencia);
					// With three or more rows the place column shrinks from 276 to 258; eliminar
					// restores 276 when the count drops below three.
					if(grilla.getItemCount() > 2)
						tcLugar.setWidth(258);
					proximaSecuencia++;
	        	}
    		}    	
        } catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Se obtiene el código del País donde se encuentra el Lugar
     * @param campo El campo donde se encuentra el Lugar
     */
    private void getPais(int campo){
    	// Stored so that setLocacion, run later from the location dialog, knows which field to
    	// fill.
    	this.campo = campo;
    	Display display = comp.getDisplay();
        shellPais = new Shell(display, SWT.CLOSE | SWT.APPLICATION_MODAL);
        shellPais.setSize(300, 155);
        shellPais.setText("Búsqueda de Lugar");
        Util.centraVentana(shellPais);
        shellPais.setImage(Util.getImagen(display, "logo_ventana_smdt_16px.gif"));
        pais = new Pais(shellPais, "del Transbordo");
        Button seleccionar = new Button(shellPais, SWT.NONE);
        seleccionar.setSize(80, 25);
        seleccionar.setLocation(65, 90);
        seleccionar.setText("Aceptar");
        seleccionar.addListener(SWT.Selection, new Listener () {
			public void handleEvent (Event event) {
				// The country dialog stays open while the location dialog runs, so cancelling the
				// location returns the user to the country choice.
				getLocacion();
			}
		});
        Button cerrar = new Button(shellPais, SWT.NONE);
        cerrar.setSize(80, 25);
        cerrar.setLocation(150, 90);
        cerrar.setText("Cancelar");
        cerrar.addListener(SWT.Selection, new Listener () {
			public void handleEvent (Event event) {
				shellPais.close();
			}
		});
        
        shellPais.open();
    }
    
    /**
     * Se obtiene el código de la locación
     */
    private void getLocacion(){
        shellLocacion = new Shell(comp.getDisplay(), SWT.CLOSE | SWT.APPLICATION_MODAL);
        shellLocacion.setSize(250, 155);
        shellLocacion.setText("Lugar");
        Util.centraVentana(shellLocacion);
        shellLocacion.setImage(Util.getImagen(parent.getDisplay(), "logo_ventana_smdt_16px.gif"));
        // The location widget is built from the country code read from the country widget at the
        // moment Aceptar is pressed.
        loc = new Locacion(shellLocacion, pais.getCDPais(), "el Lugar");
        Button seleccionar = new Button(shellLocacion, SWT.NONE);
        seleccionar.setSize(80, 25);
        seleccionar.setLocation(40, 90);
        seleccionar.setText("Aceptar");
        seleccionar.addListener(SWT.Selection, new Listener () {
			public void handleEvent (Event event) {
				// The code is written first, then both modal dialogs are closed, location first,
				// ending the search.
				setLocacion();
				shellLocacion.close();
				shellPais.close();
			}
		});
        Button cerrar = new Button(shellLocacion, SWT.NONE);
        cerrar.setSize(80, 25);
        cerrar.setLocation(125, 90);
        cerrar.setText("Cancelar");
        cerrar.addListener(SWT.Selection, new Listener () {
			public void handleEvent (Event event) {
				shellLocacion.close();
			}
		});
        
        shellLocacion.open();
    }
    
    /**
     * Se despachan los datos al campo correspondiente impactado
     */
    private void setLocacion(){
        // Any campo value other than 1 writes to lugar2, which is only created by the edit
        // dialog's Buscar.
        if(campo == 1)
        	lugar.setText(loc.getCDLocacion());
        else
        	lugar2.setText(loc.getCDLocacion());
    }
    
    /**
     * Método que agrega un item de Transbordos a la grilla
     */
    private void agregar(){
    	// Blank input only shows a warning. Example: with two rows and proximaSecuencia 3, typing
    	// "abc" adds row "3 | ABC", the count reaches 3 so the column narrows, and
    	// proximaSecuencia becomes 4.
    	if(!lugar.getText().equals("")){
    		TableItem item = new TableItem (grilla, SWT.NONE);
			item.setText (0, String.valueOf(proximaSecuencia));
			item.setText (1, lugar.getText().toUpperCase());
			
			grilla.setItemCount(proximaSecuencia);
			lugar.setText("");
			if(grilla.getItemCount() > 2)
				tcLugar.setWidth(258);
			proximaSecuencia++;
    	} else {
    		MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
    		msnBox.setText("Transbordos");
    		msnBox.setMessage("Debe ingresar un Transbordo");
    		msnBox.open();
    	}
    }
    
    /**
     * Método que modifica un item de los Transbordos
     */
    private void modificar(){
    	
    	if(grilla.getItemCount() > 0){
    		TableItem tbi;
    		int cont = 0;
    		
    		// The first pass counts the checked rows; the edit dialog opens only when exactly one
    		// row is checked.
    		for(int i=0; i < grilla.getItemCount(); i++){
    			tbi = grilla.getItem(i);
    			if(tbi.getChecked()) cont++;
    		}
    		
    		if(cont == 1){
    			// The second pass finds the single checked row; since cont is 1, only one dialog
    			// is opened.
    			for(int indice=0; indice < grilla.getItemCount(); indice++){
    				final TableItem tbi2 = grilla.getItem(indice);
					
					if(tbi2.getChecked()){
						shell = new Shell(parent.getDisplay(), SWT.CLOSE | SWT.APPLICATION_MODAL);
						shell.setSize(230, 120);
						shell.setText("Modificar Transbordo");
						Util.centraVentana(shell);
						shell.setImage(Util.getImagen(parent.getDisplay(), "logo_ventana_smdt_16px.gif"));
						
				    	lugar2 = new Campo(shell);
						lugar2.setPropiedades(10, 20, 100, 50);
						lugar2.setEtiqueta("Lugar (cod. IATA)");
						lugar2.getCaja().setTextLimit(3);		
						// The dialog starts with the row's current place so the user edits rather
						// than retypes it.
						lugar2.setText(tbi2.getText(1));
						
						Button buscar = new Button(shell, SWT.NONE);
						buscar.setSize(40, 20);
						buscar.setLocation(165, 18);
						buscar.setText("Buscar");
						buscar.setFont(tpFuente);
						buscar.addListener(SWT.Selection, new Listener () {
							public void handleEvent (Event event) {
								getPais(2);
							}
						});
						
						Button modificar = new Button(shell, SWT.NONE);
				        modificar.setSize(80, 25);
				        modificar.setLocation(32, 55);
				        modificar.setText("Modificar");
				        modificar.setFont(tpFuente);
				        modificar.addListener(SWT.Selection, new Listener () {
							public void handleEvent (Event event) {
								MessageBox msnBox = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
								msnBox.setText("Modificar");
								msnBox.setMessage("¿Está seguro de Modificar el " +
										"Transbordo?");
								if(msnBox.open() == SWT.YES){
									// The sequence cell keeps its value; only the place is
									// replaced, in upper case.
									tbi2.setText(0, tbi2.getText(0));
									tbi2.setText(1, lugar2.getText().toUpperCase());
									shell.close();
								}
							}
						});
				        
				        // The same variable is reused for the Cancel button; the Modificar button
				        // keeps the listener it was given above.
				        modificar = new Button(shell, SWT.NONE);
				        modificar.setSize(80, 25);
				        modificar.setLocation(118, 55);
				        modificar.setText("Cancelar");
				        modificar.setFont(tpFuente);
				        modificar.addListener(SWT.Selection, new Listener () {
							public void handleEvent (Event event) {
								shell.close();
							}
						});
						shell.open();
					}
    			}
    		} else {
    			// Separate warnings for too many checked rows and for none.
    			if (cont > 1){
    				MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
    				msnBox.setText("Transbordos");
    				msnBox.setMessage("Debe seleccionar sólo un Transbordo");
    				msnBox.open();
    			} else if(cont < 1){
    				MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
    				msnBox.setText("Transbordos");
    				msnBox.setMessage("Debe seleccionar un Transbordo");
    				msnBox.open();
    			}
    		}
    	} else {
    		// An empty table gets its own warning before any selection check.
    		MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
    		msnBox.setText("Transbordos");
    		msnBox.setMessage("Debe ingresar Transbordos");
    		msnBox.open();
    	}
    }
    
    /**
     * Método para eliminar un item de los Transbordos
     */
    private void eliminar(){
    	TableItem tbi;
    	int cont = 0;
    	int i;
    	
    	if(grilla.getItemCount() != 0){
			// The loop runs from the last row to the first, so disposing a row does not shift the
			// indices still to be visited.
			for(i=grilla.getItemCount() - 1; i >= 0; i--){
				tbi = grilla.getItem(i);
				if(tbi.getChecked()){
					cont++;
					// Each checked row asks for its own confirmation; answering No keeps that row
					// but still counts it as selected.
					MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
					msnBox.setText("Transbordo");
					msnBox.setMessage("¿Está seguro de Eliminar el " +
							"Transbordo?");
					if(msnBox.open() == SWT.YES){
						tbi.dispose();
						if(grilla.getItemCount() < 3)
							tcLugar.setWidth(276);
						// Resets the next sequence from the remaining row count rather than
						// decrementing, so several deletions in one pass stay consistent.
						proximaSecuencia = grilla.getItemCount() + 1;
					}	
				}
			}
    	}
		
    	// Rows are renumbered 1..n after any selection. Example: deleting row 2 of 1, 2, 3 leaves
    	// rows numbered 1 and 2, and proximaSecuencia is 3.
    	if(cont != 0){
    		for(i=0; i < grilla.getItemCount(); i++){
    			TableItem item = grilla.getItem(i);
    			item.setText(0, String.valueOf(i+1));
    		}
    		
    	} else {
    		// Also shown when the table is empty, because cont stays 0.
    		MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.YES);
			msnBox.setText("Transbordo");
			msnBox.setMessage("Debe seleccionar un Transbordo");
			msnBox.open();
    	}
    }
    
    /**
     * Recorre la grilla para despachar los Transbordos al Documento
     */
    public int setTransbordos(){
    	ObjectFactory objFactory = new ObjectFactory();
    	int valid = 0;
    	int cont = 0;
    	
    	try{
    		DocumentoType.TransbordosType transTp = objFactory.createDocumentoTypeTransbordosType();
        	
	    	if(grilla.getItemCount() > 0){
				for(int i=0; i < grilla.getItemCount(); i++){
					TableItem item = grilla.getItem(i);
					DocumentoType.TransbordosType.TransbordoType tranTp = objFactory.createDocumentoTypeTransbordosTypeTransbordoType();
					// Places are trimmed and upper-cased again, so rows loaded from the container
					// are normalised too.
					tranTp.setCodLugar(item.getText(1).trim().toUpperCase());
					transTp.getTransbordo().add(tranTp);
				}
				// cont only marks that the table had rows; it is 0 or 1, never a row count.
				cont++;
			} else
			 	documento.setTransbordos(null);
	    	
	    	if(cont != 0){
	    		documento.setTransbordos(transTp);
	    		valid = 1;
	    	}
    	} catch (Exception e) {
			e.printStackTrace();
			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);
			msnBox.setText("Transbordos");
			msnBox.setMessage("Error en el ingreso de datos");
			msnBox.open();
		}
		return valid;
    }
}
