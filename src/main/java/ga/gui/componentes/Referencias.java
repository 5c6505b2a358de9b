/*
 * Builds a titled SWT group with manifest and master waybill number fields, their issue dates and
 * two calendar buttons, and moves its values between a documentWrapper and a Documento. The caller
 * sets the position with setUbicacion and then calls getReferencias, because load, setReferencias
 * and the calendar handlers all use the widgets that method creates. Input comes from the wrapper
 * given to the constructor (only for ids 2, 4, 5 and 7) or from a wrapper passed to load. Output
 * goes into the Documento through setReferencias, which returns 1 on success and 0 after showing
 * an error box.
 */
package ga.gui.componentes;

import ProcesadorDocumentos.XMLHelpers.AttrContainer;
import ProcesadorDocumentos.XMLHelpers.ContainerItem;
import ProcesadorDocumentos.XMLHelpers.documentWrapper;

import aereo.util.Campo;
import aereo.util.SWTCalendarDialog;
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
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;

public class Referencias {
	
	private Composite parent;
	private Group comp;
	/**
	 * Top-left corner of the group in the parent's coordinates; it is read only when
	 * getReferencias builds the group.
	 */
	private int x, y;
	private Campo manifiesto, guiaMadre, fcEmisionMFTO, fcEmisionGM;
	private Documento documento;
	/**
	 * Picks the mode: ids 2, 4, 5 and 7 make the date fields editable from the start and prefill
	 * the form from docW.
	 */
	private int id;
	private documentWrapper docW;
	private String[] sms;
	private Button c1, c2;
	
	
	public Referencias(Composite parent, Documento documento, int id, 
			documentWrapper docW, String[] sms){
		
		this.parent = parent;
		this.documento = documento;
		this.id = id;
		this.docW = docW;
		this.sms = sms;
	}
	
	
	public void setUbicacion(int x, int y){
		
		this.x = x;
		this.y = y;
	}
	
	public void getReferencias(){
		
		comp = new Group(parent, SWT.NONE);
		// The group has a fixed size of 400 by 75, and the child fields sit on two rows at y 20
		// and y 45 inside it.
		comp.setBounds(new Rectangle(x,y,400,75));
		comp.setText("Referencias");
		comp.setFont(Util.getFuente(parent.getDisplay(), 7, SWT.BOLD));
		
		manifiesto = new Campo(comp);
		manifiesto.setPropiedades(10, 20, 60, 100);
		manifiesto.setEtiqueta("Manifiesto");
		
		guiaMadre = new Campo(comp);
		guiaMadre.setPropiedades(10, 45, 60, 100);
		guiaMadre.setEtiqueta("Guía Madre");
		
		fcEmisionMFTO = new Campo(comp);
		fcEmisionMFTO.setPropiedades(190, 20, 60, 110);
		// For any other id the date starts read-only; getCalendario makes it editable again once a
		// date is picked.
		if(id != 2 && id != 4 && id != 5 && id != 7) {
			fcEmisionMFTO.setEditable(false);
		}
		fcEmisionMFTO.setEtiqueta("Fc. Emisión");
		// Ten characters is exactly the length of the dd-MM-yyyy format that setReferencias checks
		// against.
		fcEmisionMFTO.getCaja().setTextLimit(10);
		
		c1 = new Button(comp, SWT.NONE);
		c1.setSize(20, 20);
		c1.setLocation(363, 17);
		c1.setImage(Util.getImagen(parent.getDisplay(), "calendar3.jpg"));
		c1.addListener(SWT.Selection, new Listener() {
			
			public void handleEvent(Event event) {
				getCalendario(1);
				
			}
		});
		
		fcEmisionGM = new Campo(comp);
		fcEmisionGM.setPropiedades(190, 45, 60, 110);
		if(id!=2 && id != 4 && id != 5 && id != 7) {
			fcEmisionGM.setEditable(false);
		}
		fcEmisionGM.setEtiqueta("Fc. Emisión");
		fcEmisionGM.getCaja().setTextLimit(10);
		
		c2 = new Button(comp, SWT.NONE);
		c2.setSize(20, 20);
		c2.setLocation(363, 42);
		c2.setImage(Util.getImagen(parent.getDisplay(), "calendar3.jpg"));
		c2.addListener(SWT.Selection, new Listener() {
			
			@Override
			public void handleEvent(Event arg0) {
				getCalendario(2);
			}
		});
		
		// Only these ids prefill from the wrapper given to the constructor; the other modes rely
		// on a later call to load.
		if(id == 2 ||id == 4 || id == 5 || id == 7) {
			cargaDocumentWrapper();
		}
	}
	
	/**
	 * A tpFecha of 1 fills the manifest date and 2 fills the master waybill date, and any other
	 * value changes nothing. If the dialog returns null, both fields stay as they were. Otherwise
	 * only the first ten characters of the returned string are kept, so that string must be at
	 * least ten long.
	 */
	private void getCalendario(int tpFecha) {
		
		SWTCalendarDialog cal = new SWTCalendarDialog(comp);
		
		cal.open();
		
		if(cal.getCalendar()!=null) {
			
			switch(tpFecha) {
			case(1):
				fcEmisionMFTO.setEditable(true);
				fcEmisionMFTO.setText(cal.getCalendar().substring(0, 10));
				break;
			case(2):
				fcEmisionGM.setEditable(true);
				fcEmisionGM.setText(cal.getCalendar().substring(0,10));
			}
		}
		
	}
	
	/**
	 * Walks the items of the Referencias container. An MFTOA item fills the manifest row and a GA
	 * item fills the master row, and any other type is skipped. A later item of the same type
	 * overwrites an earlier one. If an item lacks tipo-documento, the equals call throws, the
	 * error is printed and the remaining items are not read.
	 */
	private void cargaDocumentWrapper() {
		
		try {
			
			if(docW.existContainer("Referencias"))
			
				{
						
					AttrContainer atc = docW.getContainer("Referencias");
						
					Enumeration enm = atc.getItems();
						
					while(enm.hasMoreElements()) {
								
						ContainerItem ci = (ContainerItem)enm.nextElement();
								
						Properties prop = ci.getAttributes();
							
						if (prop.get("tipo-documento").equals("MFTOA"))
						{
								manifiesto.setText(prop.getProperty("numero"));
								fcEmisionMFTO.setText(prop.getProperty("fecha"));
						} else if (prop.get("tipo-documento").equals("GA")) {
								guiaMadre.setText(prop.getProperty("numero"));
								fcEmisionGM.setText(prop.getProperty("fecha"));
						}
							
						}
						
	
					
				}
			
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * First, the FEM entry of the Fechas container fills the row that matches the wrapper's own
	 * document type, using its nro-aceptacion and valor. That row, including its calendar button,
	 * is then locked. For a GA document, every REF item pointing to an MFTOA also fills and locks
	 * the manifest row. Any exception is printed and stops the rest of the load.
	 */
	public void load(documentWrapper docW) {
		
		try {
			
			if(docW.existContainer("Fechas"))
			{
					
				AttrContainer atc = docW.getContainer("Fechas");
					
				Enumeration enm = atc.getItems();
					
				while(enm.hasMoreElements()) {
							
					ContainerItem ci = (ContainerItem)enm.nextElement();
							
					Properties prop = ci.getAttributes();
						
					if(prop.get("nombre").equals("FEM"))
						{
						 if(docW.getDocType().equals("MFTOA"))
							{
								manifiesto.setText(docW.getAttribute("nro-aceptacion"));
								fcEmisionMFTO.setText(prop.getProperty("valor"));
								manifiesto.setEditable(false);
								fcEmisionMFTO.setEditable(false);
								c1.setEnabled(false);
								
							} else if(docW.getDocType().equals("GA"))
							{
								guiaMadre.setText(docW.getAttribute("nro-aceptacion"));
								fcEmisionGM.setText(prop.getProperty("valor"));
								guiaMadre.setEditable(false);
								fcEmisionGM.setEditable(false);
								c2.setEnabled(false);
							}
						}
					}
			}
			
			if(docW.getDocType().equals("GA"))
			{
				if(docW.existContainer("Referencias"))
				{
						
					AttrContainer atc = docW.getContainer("Referencias");
						
					Enumeration enm = atc.getItems();
						
					while(enm.hasMoreElements()) {
								
						ContainerItem ci = (ContainerItem)enm.nextElement();
								
						Properties prop = ci.getAttributes();
							
						if(prop.get("tipo-referencia").equals("REF") 
								&& prop.get("tipo-documento").equals("MFTOA")) {
							manifiesto.setText((String)prop.get("numero"));
							fcEmisionMFTO.setText((String)prop.get("fecha"));
							manifiesto.setEditable(false);
							fcEmisionMFTO.setEditable(false);
							c1.setEnabled(false);
						}
							
					}
						
				}
			}
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
	}
	
	/**
	 * The do-while body runs once, because loop is set to 1 at its end, and every failure exits
	 * early with valid still 0. The manifest is checked first and is always required. The master
	 * waybill is optional unless Util.isGAHija accepts the document's reference number. For
	 * example, a manifest with a valid date and a blank master on a non-hija document adds one REF
	 * reference, so cont becomes 1 and the method returns 1.
	 */
	public int setReferencias() {
		
		ObjectFactory objFactory = new ObjectFactory();
		
		int valid = 0;
		int cont = 0;
		
		int loop = 0;
		
		try {
			
			DocumentoType.ReferenciasType referencias = objFactory.createDocumentoTypeReferenciasType();
			
			do
			{
			
				// The emptiness test uses the untrimmed text, while the stored number is trimmed.
				if(!fcEmisionMFTO.getText().equals("") && !manifiesto.getText().equals("")) {
					
					if(Util.isFechaValida(fcEmisionMFTO.getText(), "dd-MM-yyyy")) {
						
						
						DocumentoType.ReferenciasType.ReferenciaType referencia = objFactory.createDocumentoTypeReferenciasTypeReferenciaType();
						
						// The date text is converted by Util.transformaFecha and then
						// Util.validaFormFecha before it is stored in the reference.
						String f = Util.transformaFecha(fcEmisionMFTO.getText().trim());
						
						referencia.setFecha(Util.validaFormFecha(f));
						referencia.setNumero(manifiesto.getText().trim());
						referencia.setTipoDocumento("MFTOA");
						referencia.setTipoReferencia("REF");
						referencias.getReferencia().add(referencia);
						cont++;
						
					} else {
						
						MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.OK);
						msnBox.setText("Referencias");
						msnBox.setMessage("En Referencias, el formato de la Fecha de Emisión del Manifiesto es inválido. Debe ser [dd-MM-aaaa]");
						msnBox.open();
						
						return valid;
					}
				} else {
					
					MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.OK);
					msnBox.setText("Referencias");
					msnBox.setMessage("Debe ingresar Manifiesto y Fecha de Emisión");
					msnBox.open();
					return valid;
				}
				
				// If only one of the master number or its date is filled, the method falls to the
				// else branch as if both were blank.
				if(!fcEmisionGM.getText().equals("") && !guiaMadre.getText().equals("")) {
					
					if(Util.isFechaValida(fcEmisionGM.getText(), "dd-MM-yyyy")) {
						
						
						DocumentoType.ReferenciasType.ReferenciaType referencia1 = objFactory.createDocumentoTypeReferenciasTypeReferenciaType();
						
						String f1 = Util.transformaFecha(fcEmisionGM.getText().trim());
						
						referencia1.setFecha(Util.validaFormFecha(f1));
						referencia1.setNumero(guiaMadre.getText().trim());
						referencia1.setTipoDocumento("GA");
						referencia1.setTipoReferencia("MADRE");
						referencias.getReferencia().add(referencia1);
						cont++;
						
						
						
					} else {
						
						MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.OK);
						msnBox.setText("Referencias");
						msnBox.setMessage("En Referencias, el formato de la Fecha de Emisión de la Guía Madre es inválido. Debe ser [dd-MM-aaaa]");
						msnBox.open();
						
						return valid;
					}
				} else {
					if(Util.isGAHija(documento.getNumeroReferencia())) {
						
						MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.OK);
						msnBox.setText("Referencias");
						msnBox.setMessage("Si la Guía es Hija, debe ingresar Guía Madre y Fecha de Emisión");
						msnBox.open();
						
						return valid;
					}
				}
				
				// The Documento receives the references only on this path, so any rejected input
				// leaves it as it was.
				documento.setReferencias(referencias);
				valid = 1;
				loop = 1;
			
			}while(loop < 1);
		} catch (Exception e) {
			e.printStackTrace();
			
			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.OK);
			msnBox.setText("Referencias");
			msnBox.setMessage("Error en el ingreso de datos");
			msnBox.open();
			
		}
		
		return valid;
	}

}
