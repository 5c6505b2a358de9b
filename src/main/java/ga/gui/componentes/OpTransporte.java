/*
 * Builds the transport-operation strip of the form, with a reference number, a flight number, an
 * operation direction and a transit checkbox, and writes those values into the Documento.
 * setUbicacion positions the strip before getOpTransporte creates the widgets. For ids 2, 4, 5 and
 * 7 the fields are then filled from the wrapped document, and load can later fill and lock them
 * from a manifest. setOpTransporte validates the three required fields, stores them and sets the
 * document's action code from id, which Observaciones.setObservaciones reads.
 */
package ga.gui.componentes;

import ProcesadorDocumentos.XMLHelpers.AttrContainer;
import ProcesadorDocumentos.XMLHelpers.ContainerItem;
import ProcesadorDocumentos.XMLHelpers.documentWrapper;

import aereo.util.Campo;
import aereo.util.Lista;
import aereo.util.Util;

import ga.schema.Documento;
import ga.schema.DocumentoType;
import ga.schema.ObjectFactory;

import java.util.Enumeration;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;

public class OpTransporte {
	private Composite parent;
	private int x,y;
	private Campo nroRef;
	private Lista sentOp;
	private Campo nroVuelo;
	private Documento documento;
	private int id;
	private documentWrapper docW;
	
	private Button transito;
	/**
	 * Static, so getSentido returns the value last written by any instance; getOpTransporte stores
	 * the first character of the shown text, while cargaDocumentWrapper and load store the whole
	 * text.
	 */
	static private String SentidoOp;
	public OpTransporte(Composite parent, Documento documento, int id, documentWrapper docW ){
		this.parent = parent;
		this.documento = documento;
		this.id = id;
		this.docW = docW;
		
	}
	public void setUbicacion(int x, int y){
		this.x=x;
		this.y=y;
	}
	
	public void getOpTransporte(){
		Group grupo = new Group(parent, SWT.NONE);
		grupo.setBounds(new Rectangle(x, y, 810, 40));
		nroRef = new Campo(grupo);
		nroRef.setPropiedades(10, 15, 75, 200);
		nroRef.setEtiqueta("N° Referencia");
		nroRef.getEtiqueta().setFont(Util.getFuente(parent.getDisplay(), 7, SWT.BOLD));
		nroRef.getCaja().setTextLimit(30);
		// Ids 4 and 5, which setOpTransporte maps to actions M and A, keep the preloaded reference
		// number read-only.
		if(id == 4 || id == 5)
			nroRef.setEditable(false);
		
		nroVuelo = new Campo(grupo);
		nroVuelo.setPropiedades(340, 15, 50, 80);
		nroVuelo.setEtiqueta("N° Vuelo");
		nroVuelo.getEtiqueta().setFont(Util.getFuente(parent.getDisplay(), 7, SWT.BOLD));
		
		sentOp = new Lista(grupo, Util.getListado("sentido-operacion.properties"));
		sentOp.setPropiedades(530, 15, 96, 50);
		sentOp.setEtiqueta("Sentido Operación");
		sentOp.getEtiqueta().setFont(Util.getFuente(parent.getDisplay(), 7, SWT.BOLD));
		
		// Read once here so SentidoOp has a value before any selection; the listener below
		// refreshes it on every change.
		SentidoOp = String.valueOf(sentOp.getText().charAt(0));
		sentOp.getLista().addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event) {
				SentidoOp = String.valueOf(sentOp.getText().charAt(0));
			}
		});
		
		Label l = new Label(grupo, SWT.LEFT);
		l.setBounds(740,15, 45, 15);
		l.setFont(Util.getFuente(parent.getDisplay(), 7, SWT.BOLD));
		l.setText("Tránsito");
		transito = new Button(grupo,  SWT.CHECK);
		transito.setBounds(788, 12, 20, 20);
		
		if (id == 2 || id == 4 || id == 5 || id == 7) {
			cargaDocumentWrapper();
		}
	}
	
	public static String getSentido() {
		return SentidoOp;
	}
	
	public Button getTransito(){
		return transito;
	}
	
	private void cargaDocumentWrapper() {
		try {
			if (docW.existAttribute("numero-referencia"))
				nroRef.setText(docW.getAttribute("numero-referencia"));
			// Each item of the OpTransporte container overwrites the direction, the flight number
			// and the transit state, so with several items the last one wins.
			if(docW.existContainer("OpTransporte")){
				AttrContainer atc = docW.getContainer("OpTransporte");
				Enumeration e = atc.getItems();
				while(e.hasMoreElements()){
					ContainerItem ci = (ContainerItem) e.nextElement();
					Properties prop = ci.getAttributes();
					sentOp.setSeleccion(Util.getSelected((String)prop.get("sentido-operacion"), "sentido-operacion.properties"));
					SentidoOp = sentOp.getText();
					nroVuelo.setText((String)prop.get("viaje"));
					
					if(prop.get("tipo-operacion") != null){
						String tipo_operacion = (String)prop.get("tipo-operacion");
						// The value is trimmed and upper-cased before the compare, so " tr " also
						// checks the box; an absent tipo-operacion leaves the box as it was.
						if(tipo_operacion.trim().toUpperCase().equals("TR"))
							transito.setSelection(true);
						else
							transito.setSelection(false);
					}
				}
			}
		} catch (Exception e) { 
			e.printStackTrace();
			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);
			msnBox.setText("Operación de Transporte");
			msnBox.setMessage("Error en la carga de Operación de Transporte");
			msnBox.open();
		}
	}
	/**
	 * Datos cargados a traves de arhcivo manifiesto
	 * @param docW
	 */
	public void load(documentWrapper docW) {
		try {
			// The direction is taken from tipo-manifiesto only for an MFTOA document; each field
			// filled in this method is made read-only so the manifest value stays fixed.
			if(docW.existAttribute("tipo-manifiesto") && docW.getDocType().equals("MFTOA")){
				sentOp.setSeleccion(Util.getSelected(docW.getAttribute("tipo-manifiesto"), "sentido-operacion.properties"));
				sentOp.setEditable(false);
				SentidoOp = sentOp.getText();
			}
			if(docW.existContainer("OpTransporte")){
				AttrContainer atc = docW.getContainer("OpTransporte");
				Enumeration enm = atc.getItems();
				while(enm.hasMoreElements()){
					ContainerItem ci = (ContainerItem) enm.nextElement();
					Properties prop = ci.getAttributes();
					if(prop.containsKey("viaje") && !prop.get("viaje").equals("")){
						nroVuelo.setText((String)prop.get("viaje"));
						nroVuelo.setEditable(false);
					}
					
					// sentido-operacion from the container is applied only for a GA document; an
					// absent or empty value leaves the field editable.
					if(prop.containsKey("sentido-operacion") && !prop.get("sentido-operacion").equals("") && docW.getDocType().equals("GA")){
						sentOp.setSeleccion(Util.getSelected((String)prop.get("sentido-operacion"), "sentido-operacion.properties"));
						sentOp.setEditable(false);
						SentidoOp = sentOp.getText();
					}
				}
			}
		} catch (Exception e) { e.printStackTrace();}
	}
	
	public int setOpTransporte(){
		ObjectFactory objFactory = new ObjectFactory();
		int valid = 0;
		try {
			// All three fields must be non-empty, otherwise nothing is written and 0 is returned;
			// an unchecked transit box sets no operation type.
			if(!nroRef.getText().equals("") && !sentOp.getText().equals("") && !nroVuelo.getText().equals("")){
				DocumentoType.OpTransporteType opTransTp =  objFactory.createDocumentoTypeOpTransporteType();
				DocumentoType.OpTransporteType.OptransporteType optransTp = objFactory.createDocumentoTypeOpTransporteTypeOptransporteType();
				optransTp.setSentidoOperacion(sentOp.getText().trim());
				optransTp.setViaje(nroVuelo.getText().trim());
				if (transito.getSelection()) 
					optransTp.setTipoOperacion("TR");
				opTransTp.setOptransporte(optransTp);
				documento.setNumeroReferencia(nroRef.getText().trim());
				
				// Id 4 gives action M, 5 gives A, 7 copies tipo-accion from the wrapped document,
				// and every other id gives I.
				switch (id) {
				case 4:
					documento.setTipoAccion("M");
					break;
				case 5:
					documento.setTipoAccion("A");
					break;
				case 7:
					documento.setTipoAccion(docW.getAttribute("tipo-accion"));
					break;
				default:
					documento.setTipoAccion("I");
					break;
				}
				documento.setOpTransporte(opTransTp);
				valid=1;
			} else {
				MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);
				msnBox.setText("Operación de Transporte");
				msnBox.setMessage("Debe ingresar Operación de Transporte");
				msnBox.open();
			}
		} catch (Exception e) { 
			e.printStackTrace(); 
			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.YES);
			msnBox.setText("Operación de Transporte");
			msnBox.setMessage("Error en el ingreso de datos");
			msnBox.open();
		}
		return valid;
	}
}
