/*
 * Builds a "Cargos" group with a freight amount field and lists for payment condition and
 * currency, fills them from the wrapped document for some ids, and on save writes one freight
 * charge into the Documento. Callers set the position with setUbicacion, create the widgets with
 * getCargos, and only then call setCargos. setCargos reads those widgets and returns 1 on success,
 * or 0 after showing an error.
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.MessageBox;

public class Cargos 
{
	private Composite parent;
	private int x, y;
	private Campo valorFlete;
	private Lista moneda,condPago;
	private Documento documento;
	private int id;
	private documentWrapper docW;
	
	public Cargos(Composite parent, Documento documento, int id, documentWrapper docW)
	{
		this.parent = parent;
		this.documento = documento;
		this.id = id;
		this.docW = docW;
	}

	public void setUbicacion(int x, int y)
	{
		this.x = x;
		this.y = y;		
	}

	/**
	 * Creates the widgets at the position stored by setUbicacion, which is (0,0) if it was never
	 * called. For id 2, 4, 5 or 7 the values are then loaded from docW.
	 */
	public void getCargos()
	{		
		Group comp = new Group(parent, SWT.NONE);	
		comp.setBounds(new org.eclipse.swt.graphics.Rectangle(x,y,270,75));
		comp.setText("Cargos");
		comp.setFont(Util.getFuente(parent.getDisplay(), 7, SWT.BOLD));
		
		valorFlete = new Campo(comp);
		valorFlete.setPropiedades(10,20,70,80);
		valorFlete.setEtiqueta("Valor Flete");	
		
		condPago = new Lista(comp, Util.getListado("cond-pago.properties"));
		condPago.setPropiedades(10,45,70,50);
		condPago.setEtiqueta("Cond. Pago");
		
		moneda = new Lista(comp, Util.getListado("moneda.properties"));
		moneda.setPropiedades(160,45,50,50);
		moneda.setEtiqueta("Moneda");	
				
		if(id==2 || id==4 || id==5 || id==7)
		{
			cargaDocumentWrapper();
		}
		
	}
	
	/**
	 * Reads only the first item of the "Cargos" container and takes its "monto", "moneda" and
	 * "cond-pago" attributes. The list selections are mapped through the same properties files
	 * that fill the lists. Any exception is printed and the fields stay as they are.
	 */
	private void cargaDocumentWrapper()
	{
		try
		{
			if(docW.existContainer("Cargos"))
			{
				AttrContainer atc = docW.getContainer("Cargos");
				Enumeration enm = atc.getItems();
				ContainerItem ci = (ContainerItem)enm.nextElement();
				Properties prop = ci.getAttributes();
				
				valorFlete.setText((String) prop.get("monto"));
				moneda.setSeleccion(Util.getSelected((String) prop.get("moneda"), "moneda.properties"));
				condPago.setSeleccion(Util.getSelected((String) prop.get("cond-pago"), "cond-pago.properties"));	
			}
		}
		catch(Exception e){e.printStackTrace();}
	}
	
	public int setCargos()
	{
		ObjectFactory objFactory = new ObjectFactory();
		
		int valid = 0;
		int cont = 0;
		
		try
		{
			DocumentoType.CargosType cargsTp = objFactory.createDocumentoTypeCargosType();
			DocumentoType.CargosType.CargoType cargTp = objFactory.createDocumentoTypeCargosTypeCargoType();		
			// A charge is built only when both currency and payment condition are chosen. An empty
			// amount is still accepted and stored as an empty string.
			if(!moneda.getText().equals("") && !condPago.getText().equals(""))
			{	
				if(!valorFlete.getText().equals("")){
					cargTp.setMonto(valorFlete.getText().trim());
				}else{cargTp.setMonto("");}		
				cargTp.setMoneda(moneda.getText().trim());			
				cargTp.setCondPago(condPago.getText().trim());		
				cargTp.setTipoCargo("FLET");
				cargsTp.getCargo().add(cargTp);
				cont++;
			}
			
			// cont is 0 or 1 here, so the result is 1 exactly when the freight charge was added.
			// Otherwise documento's charges are left unchanged.
			if(cont!=0){					
				documento.setCargos(cargsTp);	
				valid = 1;	
			}
			else{
				MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES|SWT.ICON_ERROR);
				msnBox.setText("Cargos");
				msnBox.setMessage("Debe ingresar Cargos");
				msnBox.open();			
			}
		}catch(Exception e){e.printStackTrace();}	
		return valid;
	}
	
}
