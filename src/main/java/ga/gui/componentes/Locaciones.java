/*
 * Builds an SWT group with two airport code fields of up to three characters, one for landing
 * ("Desembarque") and one for boarding ("Embarque"), fills them from a document wrapper, and
 * writes them back into a Documento. Each field's Buscar button opens a modal country dialog,
 * whose Aceptar opens a second modal location dialog on top; accepting there copies the chosen
 * code into the field recorded in campo and closes both dialogs. setUbicacion must precede
 * getLocaciones, and getLocaciones must run before load or setLocaciones, because only it creates
 * the fields those methods write and read.
 */
package ga.gui.componentes;

import ProcesadorDocumentos.XMLHelpers.AttrContainer;
import ProcesadorDocumentos.XMLHelpers.ContainerItem;
import ProcesadorDocumentos.XMLHelpers.documentWrapper;

import aereo.util.Campo;
import aereo.util.Util;

import ga.schema.Documento;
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

public class Locaciones {

private Composite parent;
private int x, y;
/**
 * Landing and boarding code fields; they stay null until getLocaciones creates them.
 */
private Campo ptoDes, ptoEmb;
private Documento documento;
private int id;
private Group comp;
private Pais pais;
/**
 * Both dialogs are kept as fields so the inner dialog's Aceptar listener can close the outer one
 * as well.
 */
private Shell shell,shell2;
private Locacion loc;
/**
 * Set by getPais: 1 sends the picked code to ptoDes, and any other value sends it to ptoEmb.
 */
private int campo;
private documentWrapper docW;
private Button buscarPD,buscarPE;
private Font tpFuente;

	
public Locaciones(Composite padre, Documento documento, int id, documentWrapper dw, Font tpFuente) {
	this.parent=padre;
	this.documento=documento;
	this.id=id;	
	this.docW=dw;
	this.tpFuente=tpFuente;
}

/**
 * Leaves every field at its default, so parent, documento and docW stay null.
 */
public Locaciones() {
}

/**
 * Only stores the position; getLocaciones reads it when it places the 200 by 75 group.
 */
public void setUbicacion(int x, int y) {
	this.x=x;
	this.y=y;
}

public void getLocaciones(){
	comp = new Group(parent, SWT.NULL);
	comp.setBounds(new Rectangle(x, y, 200, 75));
	comp.setText("Locaciones");
	comp.setFont(Util.getFuente(parent.getDisplay(), 7, SWT.BOLD));

	
	ptoDes = new Campo(comp);
	ptoDes.setPropiedades(10, 20, 80, 50);
	ptoDes.setEtiqueta("Desembarque");
	// Codes are limited to three characters here, and setLocaciones later trims and uppercases
	// whatever was typed.
	ptoDes.getCaja().setTextLimit(3);

	buscarPD = new Button(comp, SWT.NONE);
	buscarPD.setSize(40, 20);
	buscarPD.setLocation(145, 17);
	buscarPD.setText("Buscar");
	buscarPD.setFont(tpFuente);
	buscarPD.addListener(SWT.Selection, new Listener() {
	public void handleEvent (Event e) {
		getPais(1);
	}});
	
	ptoEmb = new Campo(comp);
	ptoEmb.setPropiedades(10, 45, 80, 50);
	ptoEmb.setEtiqueta("Embarque");
	ptoEmb.getCaja().setTextLimit(3);

	buscarPE = new Button(comp, SWT.NULL);
	buscarPE.setSize(40, 20);
	buscarPE.setLocation(145, 42);
	buscarPE.setText("Buscar");
	buscarPE.setFont(tpFuente);
	buscarPE.addListener(SWT.Selection, new Listener() {
	public void handleEvent (Event e) {
		getPais(2);
	}});
	// Only these id values prefill the fields, using the wrapper passed to the constructor; it
	// must run after both fields exist.
	if(id==2 || id==4 || id==5 || id==7)
		cargaDocumentWrapper();
}

/**
 * Opens the first modal dialog, where a Pais widget picks the country; this dialog stays open
 * beneath the location dialog that its Aceptar opens.
 */
private void getPais(int campo) {
	this.campo=campo;
	Display display = comp.getDisplay();
	shell = new Shell(display, SWT.CLOSE | SWT.APPLICATION_MODAL);
	shell.setSize(300, 155);
	shell.setText("B\u00fasqueda de Aeropuerto");
	
	Util.centraVentana(shell);
	shell.setImage(Util.getImagen(display, "logo_ventana_smdt_16px.gif"));

	pais=new Pais(shell, "de la Locaci\u00f3n");

	Button seleccionar = new Button(shell, SWT.NULL);
	seleccionar.setSize(80, 25);
	seleccionar.setLocation(65, 90);
	seleccionar.setText("Aceptar");
	seleccionar.addListener(SWT.Selection, new Listener() {
		public void handleEvent (Event e) {
			getLocacion();
	}});

	Button cerrar = new Button(shell, SWT.NULL);
	cerrar.setSize(80, 25);
	cerrar.setLocation(150, 90);
	cerrar.setText("Cancelar");
	cerrar.addListener(SWT.Selection, new Listener() {
		public void handleEvent (Event e) {
				shell.close();
	}});

	shell.open();
}

/**
 * The country code is read from pais when Aceptar is pressed, so the Locacion widget lists
 * locations for that country.
 */
private void getLocacion() {
	shell2=new Shell(comp.getDisplay(), SWT.CLOSE | SWT.APPLICATION_MODAL);
	shell2.setSize(250, 155);
	shell2.setText("Aeropuerto");
	Util.centraVentana(shell2);
	shell2.setImage(Util.getImagen(parent.getDisplay(), "logo_ventana_smdt_16px.gif"));
	loc= new Locacion(shell2, pais.getCDPais(),"el Aeropuerto");
	
	Button seleccionar = new Button(shell2, SWT.NULL);
	seleccionar.setSize(80, 25);
	seleccionar.setLocation(40, 90);
	seleccionar.setText("Aceptar");
	seleccionar.addListener(SWT.Selection, new Listener() {
		public void handleEvent (Event e) {
			// The code is copied before closing, while loc's widgets under shell2 still exist;
			// then both dialogs close, inner first.
			setLocacion();
			shell2.close();
			shell.close();
	}});

	Button cerrar = new Button(shell2, SWT.NULL);
	cerrar.setSize(80, 25);
	cerrar.setLocation(125, 90);
	cerrar.setText("Cancelar");
	cerrar.addListener(SWT.Selection, new Listener() {
	public void handleEvent (Event e) {
		shell2.close();
	}});

	shell2.open();
}
 

	/**
	 * Writes the chosen location code into the field selected by campo.
	 */
	private void setLocacion(){
		if(campo==1){
			ptoDes.setText(loc.getCDLocacion());
		}else{
			ptoEmb.setText(loc.getCDLocacion());
		}
	}

	/**
	 * Reads every item of the "Locaciones" container: a nombre of "PD" fills ptoDes, "PE" fills
	 * ptoEmb, and other names are ignored. If a name repeats, the later item wins. Any exception
	 * is printed, and fields already set keep their values.
	 */
	@SuppressWarnings("unchecked")
	private void cargaDocumentWrapper(){
		try{
			if(docW.existContainer("Locaciones")){
				AttrContainer atc=docW.getContainer("Locaciones");
				ContainerItem ci;
				Properties prop;
				Enumeration enm=atc.getItems();
				while(enm.hasMoreElements()){
					ci=(ContainerItem)enm.nextElement();
					prop=ci.getAttributes();
					if(prop.get("nombre").equals("PD"))
						ptoDes.setText((String)prop.get("codigo"));
					else if(prop.get("nombre").equals("PE"))
						ptoEmb.setText((String)prop.get("codigo"));							
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}	
	}
	
	/**
	 * Uses the wrapper passed in, not the docW field. For "GA" it works like cargaDocumentWrapper.
	 * For "MFTOA" it reads one code from "Locaciones" and takes the other from the itinerary,
	 * according to tipo-manifiesto. Other document types change nothing.
	 */
	@SuppressWarnings("unchecked")
	public void load(documentWrapper docW){
		try{
			if(docW.getDocType().equals("GA")){
				if(docW.existContainer("Locaciones")){
					AttrContainer atc=docW.getContainer("Locaciones");
					ContainerItem ci;
					Properties prop;
					Enumeration enm=atc.getItems();
					while(enm.hasMoreElements()){
						ci=(ContainerItem)enm.nextElement();
						prop=ci.getAttributes();		
						if(prop.get("nombre").equals("PD"))
							ptoDes.setText(prop.getProperty("codigo"));
						if(prop.get("nombre").equals("PE"))
							ptoEmb.setText(prop.getProperty("codigo"));
					}
				}
			}else 
			if(docW.getDocType().equals("MFTOA")){
				// For type "I", only PD is taken from Locaciones, and boarding comes from the
				// itinerary.
				if(docW.getAttribute("tipo-manifiesto").equals("I")){
					if(docW.existContainer("Locaciones")){
					AttrContainer atc=docW.getContainer("Locaciones");
					ContainerItem ci;
					Properties prop;
					Enumeration enm=atc.getItems();
						while(enm.hasMoreElements()){
							ci=(ContainerItem)enm.nextElement();
							prop=ci.getAttributes();		
							if(prop.get("nombre").equals("PD"))
								ptoDes.setText(prop.getProperty("codigo"));
						}
					}
					if(docW.existContainer("OpTransporte")){
					AttrContainer atc=docW.getContainer("OpTransporte");
					ContainerItem ci;
					Properties prop;
					Enumeration enm=atc.getItems();
						// Only the first OpTransporte item is read, and its "Itinerario"
						// sub-container supplies the legs.
						ci=(ContainerItem)enm.nextElement();
						atc=ci.getContainer("Itinerario");
						enm=atc.getItems();
						// the first leg of the itinerary gives the boarding point
						while(enm.hasMoreElements()){
							ci=(ContainerItem)enm.nextElement();
							prop=ci.getAttributes();		
							if(prop.get("secuencia").equals("1")){
								ptoEmb.setText((String)prop.get("lugar"));
								break;
							}
						}
					}
				}else if(docW.getAttribute("tipo-manifiesto").equals("S")){
					if(docW.existContainer("Locaciones")){
					AttrContainer atc=docW.getContainer("Locaciones");
					ContainerItem ci;
					Properties prop;
					Enumeration enm=atc.getItems();
						while(enm.hasMoreElements()){
							ci=(ContainerItem)enm.nextElement();
							prop=ci.getAttributes();		
							if(prop.get("nombre").equals("PE"))
								ptoEmb.setText(prop.getProperty("codigo"));
						}
					}
					if(docW.existContainer("OpTransporte")){
					AttrContainer atc=docW.getContainer("OpTransporte");
					ContainerItem ci;
					Properties prop;
					Enumeration enm=atc.getItems();
						ci=(ContainerItem)enm.nextElement();
						atc=ci.getContainer("Itinerario");
						enm=atc.getItems();
						// the last leg of the itinerary gives the landing point
						while(enm.hasMoreElements()){
							ci=(ContainerItem)enm.nextElement();
							prop=ci.getAttributes();		
							// The last leg is found by matching secuencia against the leg count;
							// with three legs, the leg whose secuencia is "3" gives ptoDes.
							if(prop.get("secuencia").equals(String.valueOf(atc.size()))){
								ptoDes.setText((String)prop.get("lugar"));
								break;
							}
						}
					}		
				}
				
			}
		}catch(Exception e){
			e.printStackTrace();
		}	
	}

/**
 * Returns 1 after storing both codes in documento, and 0 when a field is empty or an exception
 * occurs, in which case an error box is shown.
 */
public int setLocaciones(){
	ObjectFactory objFactory = new ObjectFactory();
	int valid=0, loop=0, oblig=0;
	
	
	try{
		ga.schema.DocumentoType.LocacionesType locaciones=objFactory.createDocumentoTypeLocacionesType();
		
		// single pass; break leaves on the first missing field
		do{
			if (!ptoDes.getText().equals("")){
				ga.schema.DocumentoType.LocacionesType.LocacionType locacion=objFactory.createDocumentoTypeLocacionesTypeLocacionType();
				locacion.setNombre("PD");
				// For example, " mex" is stored as "MEX".
				locacion.setCodigo((ptoDes.getText().trim()).toUpperCase());
				locaciones.getLocacion().add(locacion);
		   	}else { oblig=1; break;}
			if(!ptoEmb.getText().equals("")){
				ga.schema.DocumentoType.LocacionesType.LocacionType locacion1=objFactory.createDocumentoTypeLocacionesTypeLocacionType();
				locacion1.setNombre("PE");
				locacion1.setCodigo((ptoEmb.getText().trim()).toUpperCase());
				locaciones.getLocacion().add(locacion1);
		   	}else { oblig=2; break;}
	

		loop++;}while(loop < 1);
	
		// documento is changed only when both codes were present; otherwise the partly filled
		// LocacionesType is discarded.
		if (oblig ==0) {
		documento.setLocaciones(locaciones);
		valid=1;}
		else {
			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);
			msnBox.setText("Locaciones");
				switch (oblig) {
					case 1: msnBox.setMessage("Debe ingresar Aeropuerto de Desembarque"); break;
					case 2: msnBox.setMessage("Debe ingresar Aeropuerto de Embarque"); break;			
			}
			msnBox.open();
		}
	}catch(Exception e){ 
		e.printStackTrace();	
		MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);
		msnBox.setText("Locaciones");
		msnBox.setMessage("Error en el ingreso de datos");
		msnBox.open();}
	
	return valid;
}

}
