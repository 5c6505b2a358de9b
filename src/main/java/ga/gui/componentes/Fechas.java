/*
 * Builds the "Fechas" group: a presentation date label preset to the current date, an emission
 * date field and an arrival/departure field, each field with a calendar button. Values come from
 * docW when the widgets are created for id 2, 4, 5 or 7, or later through load, which also locks
 * or unlocks fields by document type. setFechas validates the three dates, turns them into
 * FechaType entries named FPRES, FEM and FZARPE or FARRIBO, and stores them in the Documento. The
 * widgets must exist, so getFechas has to run before load or setFechas.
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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;

public class Fechas 
{
	private Composite parent;
	private Group comp;
	private int x, y;
	private Campo fcZarpe, fcEmision;
	private Documento documento;
	private int id;
	private documentWrapper docW;
	private Button c1,c2;
	/**
	 * Trimmed state code. When it starts with "REC", a stored presentation date is not shown.
	 */
	private String estadoDoc;
	/**
	 * This is a label, not an input, so the presentation date can only come from the current date
	 * or a stored FPRES value.
	 */
	private Label fcPresentacion;
	
	public Fechas(Composite parent, Documento documento, int id, documentWrapper docW, String estadoDoc)
	{
		this.parent = parent;
		this.documento = documento;
		this.id = id;
		this.docW = docW;
		
		// Only the first three characters of the state are kept; shorter states become "---".
		if(estadoDoc.length() >=3)
			this.estadoDoc = estadoDoc.substring(0,3);
		else
			this.estadoDoc = "---";
		
	}

	public void setUbicacion(int x, int y)
	{
		this.x = x;
		this.y = y;		
	}

	public void getFechas()
	{		
		comp = new Group(parent, SWT.NONE);	
		comp.setBounds(new org.eclipse.swt.graphics.Rectangle(x,y,325,75));
		comp.setText("Fechas");
		comp.setFont(Util.getFuente(parent.getDisplay(), 7, SWT.BOLD));
		
		Label labelFcPres = new Label(comp, SWT.NONE);
		labelFcPres.setBounds(10,20,70,15);
		labelFcPres.setText("Presen.:");
		labelFcPres.setFont(Util.getFuente(parent.getDisplay(), 8, SWT.NORMAL));
		

		fcPresentacion = new Label(comp, SWT.NONE);
		fcPresentacion.setBounds(80,20,100,15);
		fcPresentacion.setText(SWTCalendarDialog.getActualDate());
		fcPresentacion.setForeground(Util.getColor(comp.getDisplay(), 0, 0, 200));
		fcPresentacion.setFont(Util.getFuente(parent.getDisplay(), 8, SWT.NORMAL));
				
		fcEmision = new Campo(comp);		
		fcEmision.setPropiedades(185,20,39,75);		
		fcEmision.setEtiqueta("Emisión");
		// Fields start locked unless id is 0, 2, 4, 5 or 7. Choosing a date with the calendar
		// button unlocks them again.
		if(id!=0 && id!=2 && id!=4 && id!=5 && id!=7 ) fcEmision.setEditable(false);
		// Ten characters fit exactly the dd-MM-yyyy form that setFechas requires for emission.
		fcEmision.getCaja().setTextLimit(10);
		
		// c2 drives the emission field (type 1), and c1 below drives arrival/departure (type 2).
		c2 = new Button(comp, SWT.NONE);
		c2.setSize(20, 20);
		c2.setLocation(301,17);
		c2.setImage(Util.getImagen(parent.getDisplay(), "calendar3.jpg"));		
		c2.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event) {getCalendario(1);}
		});
		
		fcZarpe = new Campo(comp);				
		fcZarpe.setEtiqueta("Arribo/Zarpe");	
		fcZarpe.setPropiedades(10,45,65,104);
		if(id!=0 && id!=2 && id!=4 && id!=5 && id!=7) fcZarpe.setEditable(false);
		// Sixteen characters fit dd-MM-yyyy HH:mm, the longer of the two forms accepted for
		// arrival/departure.
		fcZarpe.getCaja().setTextLimit(16);
		
		c1 = new Button(comp, SWT.NONE);
		c1.setSize(20, 20);
		c1.setLocation(182,42);
		c1.setImage(Util.getImagen(parent.getDisplay(), "calendar3.jpg"));		
		c1.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event) {getCalendario(2);}
		});
				
		if(id==2 || id==4 || id==5 || id==7)
		{
			cargaDocumentWrapper();
		}		
	}
	
	/**
	 * Opens the calendar dialog and, when it returns a value, keeps the first 10 characters for
	 * the emission date or the first 16 for arrival/departure, matching the fields' text limits. A
	 * null result leaves both fields untouched.
	 */
	private void getCalendario(int tpFecha)
	{
		SWTCalendarDialog cal = new SWTCalendarDialog(comp);
		cal.open();
		if(cal.getCalendar()!=null)
		{
			switch (tpFecha)
			{
				case 1:
					fcEmision.setEditable(true);
					fcEmision.setText(cal.getCalendar().substring(0,10));					
					break;
				case 2:
					fcZarpe.setEditable(true);
					fcZarpe.setText(cal.getCalendar().substring(0,16));
					break;	
			}
		}
	}
	
	/**
	 * Walks every item of the "Fechas" container and routes it by its "nombre" attribute. FZARPE
	 * and FARRIBO both fill the same field, so whichever comes later wins. Any exception is
	 * printed and stops the remaining items.
	 */
	private void cargaDocumentWrapper()
	{
			Enumeration enm;
			ContainerItem ci;
			Properties prop;
			try
			{
				if(docW.existContainer("Fechas"))
				{
					AttrContainer atc = docW.getContainer("Fechas");
					enm = atc.getItems();
					
					while(enm.hasMoreElements())
					{
						ci = (ContainerItem)enm.nextElement();
						prop = ci.getAttributes();						
						if(prop.get("nombre").equals("FZARPE"))
						{
							fcZarpe.setText((String) prop.get("valor"));							
						}
						
						if(prop.get("nombre").equals("FPRES"))
						{
							// The stored presentation date replaces the current date only for id 7
							// with a state not starting with "REC". It is cut to 16 characters so
							// it matches dd-MM-yyyy HH:mm.
							if(!estadoDoc.trim().startsWith("REC") && id==7)
							{
								if(prop.get("valor").toString().length()>16)
									fcPresentacion.setText(prop.get("valor").toString().substring(0,16));
								else
									fcPresentacion.setText((String) prop.get("valor"));	
							}
						}
						
						if(prop.get("nombre").equals("FEM"))
						{
							fcEmision.setText((String) prop.get("valor"));							
						}	
						
						if(prop.get("nombre").equals("FARRIBO"))
						{
							fcZarpe.setText(prop.getProperty("valor"));
						}						
						
					}					
				}	
			}catch(Exception e){e.printStackTrace();}	
	}
	
	/**
	 * Reloads dates from another wrapper and sets editability by its type. For "GA", the
	 * arrival/departure value is locked with its calendar button disabled, while emission stays
	 * editable. For "MFTOA", only FZARPE is read and locked when "tipo-manifiesto" is "S";
	 * otherwise only FARRIBO is read and left editable. Other types change nothing.
	 */
	public void load(documentWrapper docW)
	{
		try
		{
			if(docW.getDocType().equals("GA"))
			{
				if(docW.existContainer("Fechas"))
				{
					AttrContainer atc = docW.getContainer("Fechas");
					Enumeration enm = atc.getItems();
					while(enm.hasMoreElements())
					{
						ContainerItem ci = (ContainerItem)enm.nextElement();
						Properties prop = ci.getAttributes();
						
						if(prop.get("nombre").equals("FZARPE"))
						{
							fcZarpe.setText(prop.getProperty("valor"));
							fcZarpe.setEditable(false);
							c1.setEnabled(false);
						}
						
						if(prop.get("nombre").equals("FARRIBO"))
						{							
							fcZarpe.setText(prop.getProperty("valor"));
							fcZarpe.setEditable(false);
							c1.setEnabled(false);
						}	
						
						if(prop.get("nombre").equals("FPRES"))
						{
							if(!estadoDoc.trim().startsWith("REC") && id==7)
							{
								if(prop.get("valor").toString().length()>16)
									fcPresentacion.setText(prop.get("valor").toString().substring(0,16));
								else
									fcPresentacion.setText((String) prop.get("valor"));				
							}							
						}
						
						if(prop.get("nombre").equals("FEM"))
						{
							fcEmision.setText(prop.getProperty("valor"));
							fcEmision.setEditable(true);
							c2.setEnabled(true);
						}
							
					}
				}
			}
			else if(docW.getDocType().equals("MFTOA"))
			{
				if(docW.getAttribute("tipo-manifiesto").equals("S"))
				{
					if(docW.existContainer("Fechas"))
					{					
						AttrContainer atc = docW.getContainer("Fechas");
						Enumeration enm = atc.getItems();
						while(enm.hasMoreElements())
						{
							ContainerItem ci = (ContainerItem)enm.nextElement();
							Properties prop = ci.getAttributes();
							
							if(prop.get("nombre").equals("FZARPE"))
							{
								fcZarpe.setText(prop.getProperty("valor"));
								fcZarpe.setEditable(false);
								c1.setEnabled(false);
							}
						}
					}
				}
				else
				{
					if(docW.existContainer("Fechas"))
					{					
						AttrContainer atc = docW.getContainer("Fechas");
						Enumeration enm = atc.getItems();
						while(enm.hasMoreElements())
						{
							ContainerItem ci = (ContainerItem)enm.nextElement();
							Properties prop = ci.getAttributes();
							
							if(prop.get("nombre").equals("FARRIBO"))
							{
								fcZarpe.setText(prop.getProperty("valor"));
								fcZarpe.setEditable(true);
								c1.setEnabled(true);
							}
						}
					}
				}	
			}
		}catch(Exception e){e.printStackTrace();}		
	}
	
	/**
	 * Returns 1 only after storing the dates in documento; otherwise it shows one error message
	 * and returns 0. oblig holds the error code shown at the end, and later checks overwrite
	 * earlier ones. For example, an empty presentation sets 5, an empty emission then sets 3, and
	 * a valid arrival/departure lets the loop finish, so the user sees code 3.
	 */
	public int setFechas()
	{
		ObjectFactory objFactory = new ObjectFactory();
		
		int valid = 0;
		int cont = 0;
		int oblig = 0;
		int loop = 0;
		
		try
		{
			DocumentoType.FechasType fchsTp = objFactory.createDocumentoTypeFechasType();
			// The operation direction read here decides the name of the arrival/departure entry.
			// Any exception while reading it ends in the generic "Error en el ingreso de datos"
			// message.
			String sentOp = documento.getOpTransporte().getOptransporte().getSentidoOperacion();
			System.out.println("Sentido Operacion en fechas_2   " + sentOp);
			
			// single pass; "break" leaves the validation early with the error code in oblig
			do
			{
				// FPRES is added only when emission is present and valid and the presentation text
				// parses as dd-MM-yyyy HH:mm. It never counts in cont, so it cannot by itself make
				// the dates valid.
				if(!fcPresentacion.getText().trim().equals(""))
				{
					if(!fcEmision.getText().trim().equals(""))
					{
						if(Util.isFechaValida(fcEmision.getText().trim(),"dd-MM-yyyy"))
						{
							DocumentoType.FechasType.FechaType fchTp = objFactory.createDocumentoTypeFechasTypeFechaType();
							fchTp.setNombre("FPRES");							
							if(!Util.isFechaValida(fcPresentacion.getText(), "dd-MM-yyyy HH:mm"))
							{oblig = 6;break;}
							fchTp.setValor(fcPresentacion.getText().trim());							
							fchsTp.getFecha().add(fchTp);
						}
						else
						{oblig = 1; break;}
					}					
				}
				else
				{oblig = 5;}
				
				if(!fcEmision.getText().trim().equals(""))
				{
					if(Util.isFechaValida(fcEmision.getText().trim(),"dd-MM-yyyy"))
					{
						DocumentoType.FechasType.FechaType fchTp = objFactory.createDocumentoTypeFechasTypeFechaType();
						fchTp.setNombre("FEM");
						// The emission value is stored in the form produced by
						// Util.transformaFecha and Util.validaFormFecha, not as typed.
						String f = Util.transformaFecha(fcEmision.getText().trim());
						fchTp.setValor(Util.validaFormFecha(f).trim());
						fchsTp.getFecha().add(fchTp);
						cont++;
					}
					else
					{
						oblig = 1; break;
					}				
				}
				else
					oblig = 3;			
			
				if(!fcZarpe.getText().trim().equals(""))
				{
					if(Util.isFechaValida(fcZarpe.getText().trim(),"dd-MM-yyyy") || Util.isFechaValida(fcZarpe.getText(), "dd-MM-yyyy HH:mm"))
					{
						DocumentoType.FechasType.FechaType fchTp = objFactory.createDocumentoTypeFechasTypeFechaType();
						
						// Direction "S" names the entry FZARPE; any other value, including null,
						// names it FARRIBO.
						if(sentOp!=null && sentOp.equals("S"))
							fchTp.setNombre("FZARPE");
						else
							fchTp.setNombre("FARRIBO");
						
						// A date without time, 10 characters as in dd-MM-yyyy, gets " 00:00"
						// appended so it is stored as dd-MM-yyyy 00:00.
						if(fcZarpe.getText().trim().length()>10)
							fchTp.setValor(fcZarpe.getText().trim());								
						else
							fchTp.setValor(fcZarpe.getText().trim()+" 00:00");
						fchsTp.getFecha().add(fchTp);
						cont++;	
						loop = 1;
					}
					else
					{
						oblig = 2; break;
					}
					
				}
				else
				{
					oblig = 4; break;
				}
			}while(loop<1);
			
			if(oblig==0)
			{
				if(cont!=0)
				{
					documento.setFechas(fchsTp);	
					valid = 1;	
				}
				else{
					MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES|SWT.ICON_ERROR);
					msnBox.setText("Fechas");
					msnBox.setMessage("Debe ingresar Fechas");
					msnBox.open();
				}
			}
			else
			{
				MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES|SWT.ICON_ERROR);
				msnBox.setText("Fechas");
				switch(oblig)
				{
					case 1:
						msnBox.setMessage("El formato de la Fecha de Emisión es inválido. Debe ser [dd-MM-aaaa]");
						break;
					case 2:
						msnBox.setMessage("El formato de la Fecha de Zarpe es inválido. Debe ser [dd-MM-aaaa] ó [dd-MM-aaaa HH:mm]");
						break;
					case 3:
						msnBox.setMessage("Debe ingresar Fecha de Emisión");
						break;	
					case 4:
						msnBox.setMessage("Debe ingresar Fecha de Arribo/Zarpe según corresponda");
						break;
					case 5:
						msnBox.setMessage("Debe ingresar Fecha de Presentación del Mensaje (Pres.)");
						break;
					case 6:
						msnBox.setMessage("El formato de la Fecha de Presentación es inválido. Debe ser [dd-MM-aaaa HH:mm]");
						break;	
					case 7:
						msnBox.setMessage("La Fecha de Emisión debe ser MENOR que la Fecha de Presentación");
						break;			
				}				
				msnBox.open();
			}
				
		}catch(Exception e){e.printStackTrace();
		// Any exception, whether from the widgets or the document, shows this generic message and
		// leaves valid at 0.
		MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES|SWT.ICON_ERROR);
		msnBox.setText("Fechas");
		msnBox.setMessage("Error en el ingreso de datos");
		msnBox.open();}	
		return valid;
	}		
}
