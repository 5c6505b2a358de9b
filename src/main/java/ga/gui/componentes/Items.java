/*
 * Builds an SWT group where cargo items are entered, listed in a checkbox table and totalled, then
 * written into a Documento. The constructor stores the context and, for ids 2, 4, 5 and 7, takes
 * the next item number from the wrapper's "Items" container. setUbicacion must be called before
 * getItems, which builds the widgets and, for those ids, loads the stored items and totals through
 * cargaDocumentWrapper. The add, modify and delete buttons change table rows, recompute the totals
 * through setTotales and dosDecimales, and renumber the rows. setItems then copies every row and
 * total into the document and returns 1 on success or 0 otherwise. All verify listeners share the
 * soloNumeros flag and the two dot counters.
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
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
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

public class Items {

	/**
	 * Container that receives the group; its shell owns every message box shown from the main
	 * form.
	 */
	private Composite parent;
	/**
	 * Top-left corner of the group, read by getItems, so setUbicacion has to run first.
	 */
	private int x;
	private int y;

	/**
	 * Entry fields of the main form; agregar copies their text into a new table row.
	 */
	private Campo nItem;
	private Lista cPeligrosa;
	private Campo nBultos;
	private Campo pBrutoCmp;
	private Lista pBrutoLst;
	private Campo volumenCmp;
	private Lista volumenLst;
	private Campo marca;
	private Campo cantCmp;
	private Lista cantLst;
	/**
	 * Checkbox table with ten columns in this order: number, hazardous flag, packages, weight,
	 * weight unit, volume, volume unit, description, quantity, quantity unit. Every method reads
	 * and writes rows by these indexes.
	 */
	private Table grilla;
	
	/**
	 * Totals fields; they are read-only and recomputed by setTotales unless Parcial is "S", in
	 * which case the user types them.
	 */
	private Campo tBultos;
	private Campo tPesoCmp;
	private Lista tPesoLst;
	private Campo tVolumenCmp;
	private Lista tVolumenLst;
	private Lista parcial;
	/**
	 * Created only in getItems for ids 4, 5 and 7, so it is null for any other id; every use is
	 * guarded by the same id test.
	 */
	private Campo corrParcial;
	
	/**
	 * Modal dialog opened by modificar; a new one is created each time a row is modified.
	 */
	private Shell shell;
	 
	/**
	 * Fields of the modify dialog, recreated with each dialog; setTotales(2), validaItems(2) and
	 * validaProdItem(2) read them.
	 */
	private Campo nItem2;
	private Lista cPeligrosa2;
	private Campo nBultos2;
	private Campo pBrutoCmp2;
	private Lista pBrutoLst2;
	private Campo volumenCmp2;
	private Lista volumenLst2;
	private Campo marca2;
	private Campo cantCmp2;
	private Lista cantLst2;

	private Documento documento;
	private int id;
	/**
	 * Number shown in nItem when the widgets are built; it starts at 1 and otherwise becomes the
	 * count of stored items plus one.
	 */
	private int nroItem;
	private documentWrapper docW;

	/**
	 * While true, every verify listener accepts any change; the button handlers set it around
	 * agregar and modificar.
	 */
	private boolean soloNumeros = false;
	/**
	 * Dot counter shared by the weight listeners; the packages and quantity listeners also reset
	 * it to zero.
	 */
	private int contPuntosP = 0;
	/**
	 * Separate dot counter for the volume fields, so a dot typed in the weight does not block one
	 * in the volume.
	 */
	private int contPuntosV = 0;
	
	/**
	 * Last column; it is narrowed to 53 once the table holds more than two rows and set back to 71
	 * when fewer than three remain.
	 */
	private TableColumn tcCantidad;
	private Font tpFuente;
	
	
	/**
	 * Example: with id 4 and a stored "Items" container of 3 entries, nroItem is 4; with id 1, or
	 * no container, it stays 1.
	 */
	public Items(Composite p, Documento d, int ID, documentWrapper dWrapper, Font font){
		parent = p;
		documento = d;
		id = ID;
		docW = dWrapper;
		tpFuente = font;
		nroItem = 1;
		if (id==2 || id==4 || id==5 || id==7){
			if (docW.existContainer("Items")) {	
				AttrContainer atc = docW.getContainer("Items");
				nroItem = atc.size() + 1;
			}
		}
	}

	/**
	 * Only stores the corner; the group is placed there when getItems runs.
	 */
	public void setUbicacion(int X, int Y){
		x = X;
		y = Y;
	}
	
	/**
	 * Builds the whole form once, with fixed coordinates; the fields and the table exist only
	 * after this call, so every other method depends on it.
	 */
	public void getItems() {

		Group comp = new Group(parent, SWT.NONE);
 		comp.setBounds(new Rectangle(x, y, 810, 200));
		comp.setText("Items");
		comp.setFont(Util.getFuente(parent.getDisplay(), 7, SWT.BOLD));


		nItem = new Campo(comp);
		nItem.setPropiedades(5, 20, 45, 50);
		nItem.setEditable(false);
		nItem.setEtiqueta("Nº Item");
		// If loading later fails, cargaDocumentWrapper sets this field back to "1".
		nItem.setText(String.valueOf(nroItem));
		
		// The list values come from "s-n.properties"; elsewhere the code compares this kind of
		// value with "S" and "N".
		cPeligrosa = new Lista(comp, Util.getListado("s-n.properties"));
		cPeligrosa.setPropiedades(120, 20, 83, 40);
		cPeligrosa.setEtiqueta("Carga Peligrosa");

		nBultos = new Campo(comp);
		nBultos.setPropiedades(263, 20, 52, 50);
		nBultos.setEtiqueta("Nº Bultos");
		nBultos.getCaja().addVerifyListener(new VerifyListener(){
			public void verifyText(VerifyEvent vEvent){
				// Every change starts rejected and is accepted only for a digit, a backspace, or
				// while soloNumeros is set.
				vEvent.doit = false;
				// soloNumeros is true only while the add or modify handlers run, so text set by
				// code (clearing fields) bypasses the digit filter. Backspace also resets the dot
				// counter.
				if (soloNumeros){
					vEvent.doit = true;
					contPuntosP = 0;
				}else if (vEvent.character == SWT.BS){
					vEvent.doit = true;
					contPuntosP = 0;
				}else{
					if (Character.isDigit(vEvent.character))
						vEvent.doit = true;
				}
			}
		});

		pBrutoCmp = new Campo(comp);
		pBrutoCmp.setPropiedades(385, 20, 60, 70);
		pBrutoCmp.setEtiqueta("Peso Bruto");
		// The limit of 15 characters fits the largest value the add check accepts: 12 integer
		// digits, one dot and 2 decimals.
		pBrutoCmp.getCaja().setTextLimit(15);
		pBrutoCmp.getCaja().addVerifyListener(new VerifyListener(){
			public void verifyText(VerifyEvent vEvent){
				// The counter does not look at the text already in the box, so the final format
				// check is still Util.esFormatoDecimal in agregar.
				vEvent.doit = false;
				if (soloNumeros){
					vEvent.doit = true;
					contPuntosP = 0;
				}else if (vEvent.character == SWT.BS){
					vEvent.doit = true;
					contPuntosP = 0;
				}else{
					if (Character.isDigit(vEvent.character))
						vEvent.doit = true;
					else{
						// Only one dot is allowed per edit, tracked by contPuntosP; that counter
						// is shared with the package and quantity fields, which reset it.
						if (vEvent.character == '.' && contPuntosP==0){
							vEvent.doit = true;
							contPuntosP++;
						}
					}
				}
			}
		});

		// Its selection is copied into the row's weight unit and, through setTotales, into the
		// total weight unit.
		pBrutoLst = new Lista(comp, Util.getListado("unidad-peso.properties"));
		pBrutoLst.setPropiedades(515, 20, 0, 60);
		pBrutoLst.setEditable(false);

		volumenCmp = new Campo(comp);
		volumenCmp.setPropiedades(595, 20, 60, 70);
		volumenCmp.setEtiqueta("Volumen");
		volumenCmp.getCaja().setTextLimit(15);
		// Same rules as the weight filter, but it counts dots with contPuntosV.
		volumenCmp.getCaja().addVerifyListener(new VerifyListener(){
			public void verifyText(VerifyEvent vEvent){
				vEvent.doit = false;
				if (soloNumeros){
					vEvent.doit = true;
					contPuntosV = 0;
				}else if (vEvent.character == SWT.BS){
					vEvent.doit = true;
					contPuntosV = 0;
				}else{
					if (Character.isDigit(vEvent.character))
						vEvent.doit = true;
					else{
						if (vEvent.character == '.' && contPuntosV==0){
							vEvent.doit = true;
							contPuntosV++;
						}
					}
				}
			}
		});
		
		volumenLst = new Lista(comp, Util.getListado("unidad-volumen.properties"));
		volumenLst.setPropiedades(725, 20, 0, 60);

		marca = new Campo(comp);
		marca.setPropiedades(120, 47, 83, 372);
		marca.setEtiqueta("Descripción");

		// Digits only, with no dot allowed; loading rejects a quantity that contains any dot, so
		// both rules agree.
		cantCmp = new Campo(comp);
		cantCmp.setPropiedades(595, 47, 60, 70);
		cantCmp.setEtiqueta("Cantidad");
		cantCmp.getCaja().addVerifyListener(new VerifyListener(){
			public void verifyText(VerifyEvent vEvent){
				vEvent.doit = false;
				if (soloNumeros){
					vEvent.doit = true;
					contPuntosP = 0;
				}else if (vEvent.character == SWT.BS){
					vEvent.doit = true;
					contPuntosP = 0;
				}else{
					if (Character.isDigit(vEvent.character))
						vEvent.doit = true;
				}
			}
		});
		
		cantLst = new Lista(comp, Util.getListado("unidad-medida.properties"));
		cantLst.setPropiedades(725, 47, 0, 60);

		Button agregar = new Button(comp, SWT.NONE);
		agregar.setSize(100, 20);
		agregar.setLocation(25, 70);
		agregar.setText("Agregar Item");
		agregar.setFont(tpFuente);
		agregar.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event){
				// The flag lets agregar clear the fields with setText(""). That change carries no
				// digit character, so the filters would reject it otherwise.
				soloNumeros = true;
				agregar();
				soloNumeros = false;
			}
		});

		Button modificar = new Button(comp, SWT.NONE);
		modificar.setSize(100, 20);
		modificar.setLocation(150, 70);
		modificar.setText("Modificar Item");
		modificar.setFont(tpFuente);
		modificar.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event1){
				// The flag covers only the time the dialog is being built and filled with the
				// row's values; its Modificar button runs later with the flag off.
				soloNumeros = true;
				modificar();
				soloNumeros = false;
			}
		});
			
		Button eliminar = new Button(comp, SWT.NONE);
		eliminar.setSize(100, 20);
		eliminar.setLocation(275, 70);
		eliminar.setText("Eliminar Item");
		eliminar.setFont(tpFuente);
		eliminar.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event){
				// No flag here, because deleting rows sets text only in the totals fields, which
				// have no verify listener.
				eliminar();
			} 
		});
		
		// SWT.CHECK gives each row a checkbox; modificar and eliminar act on checked rows, not on
		// the table selection.
		grilla = new Table(comp, SWT.BORDER | SWT.CHECK);
		grilla.setBounds(10, 93, 790, 65);
		grilla.setHeaderVisible(true);
		grilla.setLinesVisible(true);
		grilla.setFont(tpFuente);
		
		TableColumn nro = new TableColumn(grilla, SWT.LEFT);
		nro.setText("Nº");
		nro.setWidth(35);
		
		TableColumn carga = new TableColumn(grilla, SWT.LEFT);
		carga.setText("C. Peligrosa");
		carga.setWidth(70);

		TableColumn bultos = new TableColumn(grilla, SWT.LEFT);
		bultos.setText("Bultos");
		bultos.setWidth(45);

		TableColumn peso = new TableColumn(grilla, SWT.LEFT);
		peso.setText("Peso");
		peso.setWidth(40);
		
		TableColumn unidadPeso = new TableColumn(grilla, SWT.LEFT);
		unidadPeso.setText("U. Peso");
		unidadPeso.setWidth(55);

		TableColumn volumen = new TableColumn(grilla, SWT.LEFT);
		volumen.setText("Volumen");
		volumen.setWidth(55);
		
		TableColumn unidadVol = new TableColumn(grilla, SWT.LEFT);
		unidadVol.setText("U. Volumen");
		unidadVol.setWidth(70);
		
		TableColumn marcaG = new TableColumn(grilla, SWT.LEFT);
		marcaG.setText("Descripción");
		marcaG.setWidth(290);

		TableColumn cantidad = new TableColumn(grilla, SWT.LEFT);
		cantidad.setText("Cantidad");
		cantidad.setWidth(55);

		tcCantidad = new TableColumn(grilla, SWT.LEFT);
		tcCantidad.setText("U. Cant.");
		tcCantidad.setWidth(71);

		
		// The totals start at "0" and "0.0" and become editable only while Parcial is "S".
		tBultos = new Campo(comp);
		tBultos.setPropiedades(5, 170, 64, 70);
		tBultos.setEtiqueta("Total Bultos");
		tBultos.setEditable(false);
		tBultos.setText("0");
		
		tPesoCmp = new Campo(comp);
		tPesoCmp.setPropiedades(159, 170, 58, 70);
		tPesoCmp.setEtiqueta("Total Peso");
		tPesoCmp.setEditable(false);
		tPesoCmp.setText("0.0");

		tPesoLst = new Lista(comp, Util.getListado("unidad-peso.properties"));
		tPesoLst.setPropiedades(287, 170, 0, 60);
		tPesoLst.setEditable(false);

		tVolumenCmp = new Campo(comp);
		tVolumenCmp.setPropiedades(367, 170, 75, 70);
		tVolumenCmp.setEtiqueta("Total Volumen");
		tVolumenCmp.setEditable(false);
		tVolumenCmp.setText("0.0");
		
		tVolumenLst = new Lista(comp, Util.getListado("unidad-volumen.properties"));
		tVolumenLst.setPropiedades(512, 170, 0, 60);
		tVolumenLst.setEditable(false);
		
		parcial = new Lista(comp, Util.getListado("s-n.properties"));
		parcial.setPropiedades(592, 170, 39, 40);
		parcial.setEtiqueta("Parcial");
		// Changing Parcial switches the totals between read-only and user-editable at once.
		parcial.getLista().addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
			 	enableTotales();
			} 
		});
	
		if (id==4 || id==5 || id==7){
			corrParcial = new Campo(comp);
			corrParcial.setPropiedades(691, 170, 60, 49);
			corrParcial.setEtiqueta("Correlativo");
			corrParcial.setEditable(false);
		}
		
		// Stored items are loaded only for the same ids that set nroItem in the constructor, so
		// the shown number matches the rows loaded.
		if ((id==2 || id==4 || id==5 || id==7))
			cargaDocumentWrapper();
	}

	
	/**
	 * Copies each stored item into a table row, checking the number formats as it goes. On the
	 * first bad value it shows a message, passes the table to Util.cleanGrilla, sets the item
	 * number to "1" and stops, so no totals are loaded. Totals are read only when every item is
	 * accepted.
	 */
	private void cargaDocumentWrapper() {
		int invalid = 0;
		try{
			if (docW.existContainer("Items")){ 
				/* carga items */
				AttrContainer atc = docW.getContainer("Items");
				Enumeration enm = atc.getItems();
				while (enm.hasMoreElements()) {
					ContainerItem ci = (ContainerItem)enm.nextElement();
					Properties prop = ci.getAttributes();
	
					// The row is added before its values are checked, so a rejected item's row is
					// created too; it is then passed to Util.cleanGrilla with the rest.
					TableItem item = new TableItem(grilla, SWT.NULL);
					item.setText(0, (String)prop.get("numero-item"));
					item.setText(1, (String)prop.get("carga-peligrosa"));
					// Packages must be whole: "12.0" has one dot and is rejected. Weight and
					// volume only fail on more than one dot, so "3.5" passes and "3.5.1" fails.
					if (Util.contCaracteres((String)prop.get("cantidad"), '.')>=1){
						MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
						msnBox.setText("Items");
						msnBox.setMessage("El formato del tag <cantidad> del item [ " + prop.get("numero-item") + " ] es inválido. " +
								"Debe editar Items.");
						msnBox.open();
						Util.cleanGrilla(grilla);
						nItem.setText("1");
						invalid++;
						break;
					}
					item.setText(2, (String)prop.get("cantidad"));
					if (Util.contCaracteres((String)prop.get("peso-bruto"), '.')>1){
						MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
						msnBox.setText("Items");
						msnBox.setMessage("El formato del tag <peso-bruto> del item [ " + prop.get("numero-item") + " ] es inválido. " +
								"Debe editar Items.");
						msnBox.open();
						Util.cleanGrilla(grilla);
						nItem.setText("1");
						invalid++;
						break;
					}
					item.setText(3, (String)prop.get("peso-bruto"));
					item.setText(4, (String)prop.get("unidad-peso"));
					// Volume is optional; its unit is copied only when a volume is present and not
					// empty.
					if (prop.containsKey("volumen") && !prop.get("volumen").equals("")){
						if (Util.contCaracteres((String)prop.get("volumen"), '.')>1){
							MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
							msnBox.setText("Items");
							msnBox.setMessage("El formato del tag <volumen> del item [ " + prop.get("numero-item") + " ] es inválido. " +
									"Debe editar Items.");
							msnBox.open();
							Util.cleanGrilla(grilla);
							nItem.setText("1");
							invalid++;
							break;
						}
						item.setText(5, (String)prop.get("volumen"));
						if (prop.containsKey("unidad-volumen") &&!prop.get("unidad-volumen").equals(""))
							item.setText(6, (String)prop.get("unidad-volumen"));
					}
					
					
					// Only the first ProdItem entry is read, and it fills columns 7 to 9 only when
					// description, quantity and unit are all non-empty.
					AttrContainer atc2 = ci.getContainer("ProdItem");
					if (atc2 != null && atc2.size() > 0){
						Enumeration enum2 = atc2.getItems();
						ContainerItem ci2 = (ContainerItem)enum2.nextElement();
						Properties prop2 = ci2.getAttributes();
						if ((prop2.get("descripcion")!=null && !prop2.get("descripcion").equals("")) 
							&& (prop2.get("cantidad")!=null && !prop2.get("cantidad").equals("")) 
							&& (prop2.get("unidad-medida")!=null && !prop2.get("unidad-medida").equals(""))){
							item.setText(7, (String)prop2.get("descripcion"));
							if (Util.contCaracteres((String)prop2.get("cantidad"), '.')>=1){
								MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
								msnBox.setText("Items");
								msnBox.setMessage("El formato del tag <cantidad> (proditem) del item [ " + prop.get("numero-item") + " ] es inválido. " +
										"Debe editar Items.");
								msnBox.open();
								Util.cleanGrilla(grilla);
								nItem.setText("1");
								invalid++;
								break;
							}
							item.setText(8, (String)prop2.get("cantidad"));
							item.setText(9, (String)prop2.get("unidad-medida"));
						}
					}
					if (grilla.getItemCount()>2){
						tcCantidad.setWidth(53);
					}
				}
			}
			// The do-while runs exactly once, because loop goes from 1 to 2; a bad total leaves
			// through return, which resets the table, the totals and the item number.
			if (invalid==0){
				int loop = 1;
				do{
					if (docW.existAttribute("total-bultos")){
						// Total packages with any dot is rejected; total weight and total volume
						// fail only with more than one dot.
						if (Util.contCaracteres(docW.getAttribute("total-bultos"), '.')>=1){
							MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
							msnBox.setText("Items");
							msnBox.setMessage("El formato del tag <total-bultos> es inválido. No se cargarán Items");
							msnBox.open();
							Util.cleanGrilla(grilla);
							tBultos.setText("0");
							tPesoCmp.setText("0.0");
							tVolumenCmp.setText("0.0");
							nItem.setText("1");
							return;
						}
						tBultos.setText(docW.getAttribute("total-bultos"));
					}
					if (docW.existAttribute("total-peso")){
						if (Util.contCaracteres(docW.getAttribute("total-peso"), '.')>1){
							MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
							msnBox.setText("Items");
							msnBox.setMessage("El formato del tag <total-peso> es inválido. No se cargarán Items");
							msnBox.open();
							Util.cleanGrilla(grilla);
							tBultos.setText("0");
							tPesoCmp.setText("0.0");
							tVolumenCmp.setText("0.0");
							nItem.setText("1");
							return;
						}
						tPesoCmp.setText(docW.getAttribute("total-peso"));
					}
					if (docW.existAttribute("total-volumen")){
						if (Util.contCaracteres(docW.getAttribute("total-volumen"), '.')>1){
							MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
							msnBox.setText("Items");
							msnBox.setMessage("El formato del tag <total-volumen> es inválido. No se cargarán Items");
							msnBox.open();
							Util.cleanGrilla(grilla);
							tBultos.setText("0");
							tPesoCmp.setText("0.0");
							tVolumenCmp.setText("0.0");
							nItem.setText("1");
							return;
						}
						tVolumenCmp.setText(docW.getAttribute("total-volumen"));	
					}
					if (docW.existAttribute("unidad-peso"))
						tPesoLst.setSeleccion(Util.getSelected(docW.getAttribute("unidad-peso"), "unidad-peso.properties"));
					if (docW.existAttribute("unidad-volumen"))
						tVolumenLst.setSeleccion(Util.getSelected(docW.getAttribute("unidad-volumen"), "unidad-volumen.properties"));
					// A stored "S" also makes the totals editable, as picking "S" by hand would.
					if (docW.existAttribute("parcial")){
						parcial.setSeleccion(Util.getSelected(docW.getAttribute("parcial"), "s-n.properties"));
						if (docW.getAttribute("parcial").equals("S"))
							enableTotales();
					}
					// When no stored correlative exists, the field is hidden instead of left
					// empty.
					if (id==4 || id==5 || id==7){
						if (docW.existAttribute("correlativo-parcial"))
							corrParcial.setText(docW.getAttribute("correlativo-parcial"));
						else
							corrParcial.setVisible(false);
					}
					loop++; //sale 
				}while (loop==1);
			}
		}catch (Exception e){	
			e.printStackTrace();
			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
			msnBox.setText("Items");
			msnBox.setMessage("Error en la carga de Items. Debe editar Items.");
			msnBox.open();
			Util.cleanGrilla(grilla);
			nItem.setText("1");
		}
	}

	/**
	 * Only the exact text "S" unlocks the totals; any other value, including empty, locks them.
	 */
	private void enableTotales (){
		if (parcial.getText().equals("S")){
			tBultos.setEditable(true);
			tPesoCmp.setEditable(true);
			tVolumenCmp.setEditable(true);
		}else{
			tBultos.setEditable(false);
			tPesoCmp.setEditable(false);
			tVolumenCmp.setEditable(false);
		}
	}

	
	/**
	 * Checks run in a fixed order, and each failure has its own message: required fields,
	 * description and quantity together, matching units, then the weight format and the volume
	 * format. The volume may also be empty.
	 */
	private void agregar() {

		if (!nItem.getText().equals("") && !cPeligrosa.getText().equals("") &&
			!nBultos.getText().equals("") && (!pBrutoCmp.getText().equals("") && !pBrutoLst.getText().equals(""))){
			
			if (validaProdItem(1)){
				if (validaItems(1)){
					if (Util.esFormatoDecimal(pBrutoCmp.getText(), 12, 2)){
						if (Util.esFormatoDecimal(volumenCmp.getText(), 12, 2) || volumenCmp.getText().equals("")){
							// This must run before the new row is inserted. setTotales(1) adds the
							// field values to the sum of the existing rows, so inserting first
							// would count the new item twice. Example: rows with 2 and 3 packages
							// plus 4 in the field give 9.
							setTotales(1); // 1 agrega, 2 modifica

							TableItem item = new TableItem(grilla, SWT.NULL);
							item.setText(0, nItem.getText());
							item.setText(1, cPeligrosa.getText());
							item.setText(2, nBultos.getText());
							item.setText(3, pBrutoCmp.getText());
							item.setText(4, pBrutoLst.getText());
							// A volume of "0" is stored as empty, and the volume unit is then left
							// blank too, so the row shows no volume.
							if (!volumenCmp.getText().equals("0"))
								item.setText(5, volumenCmp.getText());
							else
								item.setText(5, "");
							if (!volumenCmp.getText().equals("") && !volumenCmp.getText().equals("0"))
								item.setText(6, volumenLst.getText());
							else
								item.setText(6, "");
							// The product columns are filled only when both description and
							// quantity are present; validaProdItem has already rejected having
							// only one of them.
							if (!marca.getText().equals("") && !cantCmp.getText().equals("")){
								item.setText(7, marca.getText());
								item.setText(8, cantCmp.getText());
								item.setText(9, cantLst.getText());
							}
							else{
								item.setText(7, "");
								item.setText(8, "");
								item.setText(9, "");
							}
							if (grilla.getItemCount()>2){
								tcCantidad.setWidth(53);
							}
							
							// Next number = row count + 1, for example "4" after the third row.
							nItem.setText(String.valueOf(grilla.getItemCount() + 1));
	
							// Clearing needs soloNumeros set by the caller. The unit lists are not
							// cleared, so the next item keeps the same units.
							nBultos.setText("");
							pBrutoCmp.setText("");
							volumenCmp.setText("");
							marca.setText("");
							cantCmp.setText("");
						}else{
							MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_WARNING);
							msnBox.setText("Items");
							msnBox.setMessage("El formato del Volumen es inválido. Debe tener, a lo más, 12 dígitos en la parte entera y 2 decimales");
							msnBox.open();
						}
					}else{
						MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_WARNING);
						msnBox.setText("Items");
						msnBox.setMessage("El formato del Peso es inválido. Debe tener, a lo más, 12 dígitos en la parte entera y 2 decimales");
						msnBox.open();					
					}
				}else{
					MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_WARNING);
					msnBox.setText("Items");
					msnBox.setMessage("Los items deben tener la misma Unidad de Medida para Peso y Volumen");
					msnBox.open();
				}
			}else{
				MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_WARNING);
				msnBox.setText("Items");
				msnBox.setMessage("Debe ingresar Descripción y Cantidad. De lo contrario, ninguno de ellos");
				msnBox.open();				
			}
		}else{
			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_WARNING);
			msnBox.setText("Items");
			msnBox.setMessage("Debe ingresar los datos del Item");
			msnBox.open();
		}
	}
	

	/**
	 * Counts the checked rows first. Exactly one opens the edit dialog, zero or several show a
	 * warning, and an empty table returns at once.
	 */
	private void modificar() {

		int cont = 0;
		if (grilla.getItemCount() > 0){
			for (int i = 0; i < grilla.getItemCount(); i++) {
				TableItem tbi = grilla.getItem(i);
				if (tbi.getChecked())
					cont++;
			}
		}else{
			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_WARNING);
			msnBox.setText("Items");
			msnBox.setMessage("Debe ingresar Items");
			msnBox.open();
			return;
		}
		if (cont==1){
			// Because exactly one row is checked, this loop opens a single dialog, for that row.
			for (int i = 0; i < grilla.getItemCount(); i++){
				final TableItem tbi = grilla.getItem(i);
				if (tbi.getChecked()){
					// The dialog is application-modal, so the main form cannot be edited until it
					// closes.
					shell = new Shell(parent.getDisplay(), SWT.APPLICATION_MODAL | SWT.CLOSE);
					shell.setSize(800, 155);
					shell.setText("Modificar Item");
					Util.centraVentana(shell);
					shell.setImage(Util.getImagen(parent.getDisplay(), "logo_ventana_smdt_16px.gif"));
		
					nItem2 = new Campo(shell);
					nItem2.setPropiedades(5, 20, 45, 50);
					nItem2.setEditable(false);
					nItem2.setEtiqueta("Nº Item");
					// The item number is shown read-only, so modifying never renumbers the row.
					nItem2.setText(tbi.getText(0));
					
					cPeligrosa2 = new Lista(shell, Util.getListado("s-n.properties"));
					cPeligrosa2.setPropiedades(120, 20, 83, 40);
					cPeligrosa2.setEtiqueta("Carga Peligrosa");
					cPeligrosa2.setSeleccion(Util.getSelected(tbi.getText(1), "s-n.properties"));
					
					nBultos2 = new Campo(shell);
					nBultos2.setPropiedades(263, 20, 52, 50);
					nBultos2.setEtiqueta("Nº Bultos");
					nBultos2.setText(tbi.getText(2));
					// Unlike the main form's filters, this one never resets a dot counter.
					nBultos2.getCaja().addVerifyListener(new VerifyListener(){
						public void verifyText(VerifyEvent vEvent){
							vEvent.doit = false;
							if (soloNumeros){
								vEvent.doit = true;
							}else if (vEvent.character == SWT.BS){
								vEvent.doit = true;
							}else{
								if (Character.isDigit(vEvent.character))
									vEvent.doit = true;
							}
						}
					});
	
					pBrutoCmp2 = new Campo(shell);
					pBrutoCmp2.setPropiedades(385, 20, 60, 70);
					pBrutoCmp2.setEtiqueta("Peso Bruto");
					pBrutoCmp2.setText(tbi.getText(3));
					pBrutoCmp2.getCaja().setTextLimit(15);
					pBrutoCmp2.getCaja().addVerifyListener(new VerifyListener(){
						public void verifyText(VerifyEvent vEvent){
							vEvent.doit = false;
							// Let through when the current text has no dot, or has one and the key
							// is not a dot. Example: in "3.5" a typed '.' is dropped, a '7' goes
							// on to the digit checks below.
							if ((Util.contCaracteres(pBrutoCmp2.getText(), '.') == 1 && vEvent.character!='.') ||
									(Util.contCaracteres(pBrutoCmp2.getText(), '.') < 1 && vEvent.character=='.') ||
									(Util.contCaracteres(pBrutoCmp2.getText(), '.') < 1 && vEvent.character!='.')){

								if (soloNumeros){
									vEvent.doit = true;
									contPuntosP = 0;
								}else if (vEvent.character == SWT.BS){
									vEvent.doit = true;
									contPuntosP = 0;
								}else{
									if (Character.isDigit(vEvent.character))
										vEvent.doit = true;
									else{
										if (vEvent.character == '.' && contPuntosP==0){
											vEvent.doit = true;
											contPuntosP++;
										}
									}
								}
							}
						}
					});

					pBrutoLst2 = new Lista(shell, Util.getListado("unidad-peso.properties"));
					pBrutoLst2.setPropiedades(515, 20, 0, 60);
					pBrutoLst2.setSeleccion(Util.getSelected(tbi.getText(4), "unidad-peso.properties"));
	
					volumenCmp2 = new Campo(shell);
					volumenCmp2.setPropiedades(595, 20, 60, 70);
					volumenCmp2.setEtiqueta("Volumen");
					volumenCmp2.setText(tbi.getText(5));
					volumenCmp2.getCaja().setTextLimit(15);
					volumenCmp2.getCaja().addVerifyListener(new VerifyListener(){
						public void verifyText(VerifyEvent vEvent){
							vEvent.doit = false;
							// Same rule as the dialog's weight field, applied to the current
							// volume text.
							if ((Util.contCaracteres(volumenCmp2.getText(), '.') == 1 && vEvent.character!='.') ||
									(Util.contCaracteres(volumenCmp2.getText(), '.') < 1 && vEvent.character=='.') ||
									(Util.contCaracteres(volumenCmp2.getText(), '.') < 1 && vEvent.character!='.')){
								if (soloNumeros){
									vEvent.doit = true;
									contPuntosV = 0;
								}else if (vEvent.character == SWT.BS){
									vEvent.doit = true;
									contPuntosV = 0;
								}else{
									if (Character.isDigit(vEvent.character))
										vEvent.doit = true;
									else{
										if (vEvent.character == '.' && contPuntosV==0){
											vEvent.doit = true;
											contPuntosV++;
										}
									}
								}
							}
						}
					});

					volumenLst2 = new Lista(shell, Util.getListado("unidad-volumen.properties"));
					volumenLst2.setPropiedades(725, 20, 0, 60);
					volumenLst2.setSeleccion(Util.getSelected(tbi.getText(6), "unidad-volumen.properties"));
					
					marca2 = new Campo(shell);
					marca2.setPropiedades(120, 47, 83, 375);
					marca2.setEtiqueta("Descripción");
					marca2.setText(tbi.getText(7));

					cantCmp2 = new Campo(shell);
					cantCmp2.setPropiedades(595, 47, 60, 70);
					cantCmp2.setEtiqueta("Cantidad");
					cantCmp2.setText(tbi.getText(8));
					cantCmp2.getCaja().addVerifyListener(new VerifyListener(){
						public void verifyText(VerifyEvent vEvent){
							vEvent.doit = false;
							if (soloNumeros){
								vEvent.doit = true;
								contPuntosP = 0;
							}else if (vEvent.character == SWT.BS){
								vEvent.doit = true;
								contPuntosP = 0;
							}else{
								if (Character.isDigit(vEvent.character))
									vEvent.doit = true;
							}
						}
					});

					cantLst2 = new Lista(shell, Util.getListado("unidad-medida.properties"));
					cantLst2.setSeleccion(Util.getSelected(tbi.getText(9), "unidad-medida.properties"));
					cantLst2.setPropiedades(725, 47, 0, 60);
		
					Button control = new Button(shell, SWT.NONE);
					control.setSize(80, 25);
					control.setLocation(317, 90);
					control.setText("Modificar");
					control.setFont(tpFuente);
					control.addListener(SWT.Selection, new Listener(){
						public void handleEvent(Event event){
							// Same check chain as agregar, but reading the dialog fields (tpAccion
							// 2), with a Yes/No confirmation before the row is changed.
							if (!nBultos2.getText().equals("") && ((!pBrutoCmp2.getText().equals("")))){
								if (validaProdItem(2)){
									if (validaItems(2)){
										if (Util.esFormatoDecimal(pBrutoCmp2.getText(), 12, 2)){
											if (Util.esFormatoDecimal(volumenCmp2.getText(), 12, 2) || volumenCmp2.getText().equals("")){
												MessageBox msnBox = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
												msnBox.setText("Modificar");
												msnBox.setMessage("¿Está seguro de Modificar el Item?");
								
												if (msnBox.open() == SWT.YES){
													// Runs before the row is rewritten: setTotales(2)
													// takes the dialog values in place of the checked
													// row, so the old values must still be in the table.
													setTotales(2);
													tbi.setText(0, nItem2.getText());
													tbi.setText(1, cPeligrosa2.getText());
													tbi.setText(2, nBultos2.getText());
													tbi.setText(3, pBrutoCmp2.getText());
													tbi.setText(4, pBrutoLst2.getText());
													if (!volumenCmp2.getText().equals("0"))
														tbi.setText(5, volumenCmp2.getText());
													else
														tbi.setText(5, "");
													if (!volumenCmp2.getText().equals("") && !volumenCmp2.getText().equals("0"))
														tbi.setText(6, volumenLst2.getText());
													else
														tbi.setText(6, "");
													if (!marca2.getText().equals("") && !cantCmp2.getText().equals("")){
														tbi.setText(7, marca2.getText());
														tbi.setText(8, cantCmp2.getText());
														tbi.setText(9, cantLst2.getText());
													}else{
														tbi.setText(7, "");
														tbi.setText(8, "");
														tbi.setText(9, "");
													}
									
													// Closes only after Yes; on No the dialog stays open
													// with its edits.
													shell.close();
												}
												}else{
													MessageBox msnBox = new MessageBox(shell, SWT.YES | SWT.ICON_WARNING);
													msnBox.setText("Items");
													msnBox.setMessage("El formato del Volumen es inválido. Debe tener, a lo más, 12 dígitos en la parte entera y 2 decimales");
													msnBox.open();
												}
										}else{
											MessageBox msnBox = new MessageBox(shell, SWT.YES | SWT.ICON_WARNING);
											msnBox.setText("Items");
											msnBox.setMessage("El formato del Peso es inválido. Debe tener, a lo más, 12 dígitos en la parte entera y 2 decimales");
											msnBox.open();					
										}
									}else{
										MessageBox msnBox = new MessageBox(shell, SWT.YES | SWT.ICON_WARNING);
										msnBox.setText("Items");
										msnBox.setMessage("Los items deben tener la misma Unidad de Medida para Peso y Volumen");
										msnBox.open();
									}
								}else{
									MessageBox msnBox = new MessageBox(shell, SWT.YES | SWT.ICON_WARNING);
									msnBox.setText("Items");
									msnBox.setMessage("Debe ingresar Descripción y Cantidad. De lo contrario, ninguno de ellos");
									msnBox.open();
								}
									
							}else{
								MessageBox msnBox = new MessageBox(shell, SWT.YES | SWT.ICON_WARNING);
								msnBox.setText("Items");
								msnBox.setMessage("Debe ingresar datos del Item");
								msnBox.open();
							}
						}
					});
								
					control = new Button(shell, SWT.NONE);
					control.setSize(80, 25);
					control.setLocation(403, 90);
					control.setText("Cancelar");
					control.setFont(tpFuente);
					control.addListener(SWT.Selection, new Listener(){
						public void handleEvent(Event event){
							shell.close();
						}
					});
					// open() does not block here; the application's display loop dispatches the
					// dialog's events, and this method returns at once.
					shell.open();
				}
			}
		}else if (cont > 1){
			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_WARNING);
			msnBox.setText("Items");
			msnBox.setMessage("Debe seleccionar sólo un Item");
			msnBox.open();
		}else if (cont < 1){
			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_WARNING);
			msnBox.setText("Items");
			msnBox.setMessage("Debe seleccionar un Item");
			msnBox.open();
		}
	}

	
	/**
	 * Deletes each checked row after its own confirmation and subtracts it from the totals when
	 * Parcial is "N". Rows are visited from last to first, so disposing one does not shift the
	 * indexes still to be visited.
	 */
	private void eliminar() {
		int cont = 0;
		try{
			if (grilla.getItemCount() > 0){
				for (int i = grilla.getItemCount()-1; i >=0; i--){
					TableItem tbi = grilla.getItem(i);
					if (tbi.getChecked()){
						cont++;
						MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.NO | SWT.ICON_QUESTION);
						msnBox.setText("Items");
						msnBox.setMessage("¿Está seguro de Eliminar el Item " + tbi.getText(0) + "?");
						if (msnBox.open() == SWT.YES){
							// With Parcial "N", the row's values are subtracted from the totals, all
							// read before any is set, so a total that is not a number changes none.
							// Example: total 10.5 minus a 2.5 row gives "8.0".
							if (parcial.getText().equals("N")){
								int b = Integer.parseInt(tbi.getText(2));
								double p = Double.parseDouble(tbi.getText(3));
								String tv = tVolumenCmp.getText();
								if (!tbi.getText(5).equals("")){
									double v = Double.parseDouble(tbi.getText(5));
									tv = dosDecimales(Double.parseDouble(tVolumenCmp.getText()) - v);
								}
								String tp = dosDecimales(Double.parseDouble(tPesoCmp.getText()) - p);
								tBultos.setText(String.valueOf(Integer.parseInt(tBultos.getText())- b));
								tPesoCmp.setText(tp);
								tVolumenCmp.setText(tv);
							}
							tbi.dispose();
							
							// Sets the last column back to its wide setting once fewer than three
							// rows remain.
							if (grilla.getItemCount()<3){
								tcCantidad.setWidth(71);
							}
						}
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
			msnBox.setText("Items");
			msnBox.setMessage("Error en el ingreso de datos");
			msnBox.open();
		}
		// After any checked row, remaining rows are renumbered 1..n so numbers stay
		// contiguous, also when a row above could not be deleted.
		if (cont != 0){
		// Next number after deleting: rows left + 1, for example 3 left gives "4".
		nItem.setText(String.valueOf(grilla.getItemCount() + 1));
		for (int i = 0; i < grilla.getItemCount(); i++) {
			TableItem item = grilla.getItem(i); 
		    item.setText(0,String.valueOf(i + 1));
		}
		}else{
			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_WARNING);
			msnBox.setText("Items");
			msnBox.setMessage("Debe seleccionar un Item");
			msnBox.open();
		}
	}
	
	
	/**
	 * Checks that the new or edited item uses the same units as the table. The reference weight
	 * unit is the last row's. The reference volume unit is the nearest non-empty one found
	 * scanning up from the last row. Example: row 0 has volume unit A and row 1 none, so the
	 * reference is A. An empty reference unit, or an empty or "0" volume in the form, passes.
	 */
	private boolean validaItems(int tpAccion){
		// Adding compares against any existing row; modifying needs at least two rows, because a
		// lone row has nothing to match. When modifying, the reference row may be the one being
		// edited.
		if ((grilla.getItemCount()>0 && tpAccion==1) || (grilla.getItemCount()>1 && tpAccion==2)){
			TableItem item = grilla.getItem(grilla.getItemCount()-1);
			String u_mPeso = item.getText(4);
			String u_mVol = item.getText(6);
			if (u_mVol.equals("")){
				for(int i=grilla.getItemCount()-2; i>-1; i--){
					item = grilla.getItem(i);
					u_mVol = item.getText(6);
					if (!u_mVol.equals(""))
						break;
				}
			}
			if (tpAccion==1){
				if ((u_mPeso.equals("") || u_mPeso.equals(pBrutoLst.getText())) && (u_mVol.equals("") || u_mVol.equals(volumenLst.getText())
						|| (volumenCmp.getText().equals("") || volumenCmp.getText().equals("0"))))
					return true;
			}else if ((u_mPeso.equals("") || u_mPeso.equals(pBrutoLst2.getText())) && (u_mVol.equals("") || u_mVol.equals(volumenLst2.getText())
					|| (volumenCmp2.getText().equals("") || volumenCmp2.getText().equals("0"))))
				return true;
			return false;
		}
		return true;
	}
	
	/**
	 * True when description and quantity are both filled or both empty; false when only one is
	 * filled, or for any tpAccion other than 1 or 2.
	 */
	private boolean validaProdItem(int tpAccion){
		if (tpAccion==1){ 
			if (!cantCmp.getText().equals("")){
				if (!marca.getText().equals(""))
					return true;
				else
					return false;
			}else if (!marca.getText().equals("")){
				if (!cantCmp.getText().equals(""))
					return true;
				else
					return false;
			}else
				return true;
		}else if (tpAccion==2){
			if (!cantCmp2.getText().equals("")){
				if (!marca2.getText().equals(""))
					return true;
				else
					return false;
			}else if (!marca2.getText().equals("")){
				if (!cantCmp2.getText().equals(""))
					return true;
				else
					return false;
			}else
				return true;
		}else
			return false;
	}
	
	
	/**
	 * Recomputes the totals only when Parcial is "N"; with "S" the totals the user typed are left
	 * as they are.
	 */
	private void setTotales(int tpAccion){
		if (parcial.getText().equals("N")){
			int tb = 0;
			double tp = 0;
			double tv = 0;
			if (grilla.getItemCount()>0){
				// Adding: sums every existing row, then adds the form values. Example: weights
				// 1.25 and 2.5 plus a new 0.3 give "4.05". The volume total changes only when the
				// volume field is not empty.
				if (tpAccion==1){
					for (int i=0; i<grilla.getItemCount(); i++){
						TableItem it = grilla.getItem(i);
						tb += Integer.parseInt(it.getText(2));
						tp += Double.parseDouble(it.getText(3));
						if (!it.getText(5).equals("")){
							tv += Double.parseDouble(it.getText(5));
						}
					}
					tBultos.setText(String.valueOf(tb + Integer.parseInt(nBultos.getText())));
					tPesoCmp.setText(dosDecimales(tp + Double.parseDouble(pBrutoCmp.getText())));
					tPesoLst.setSeleccion(Util.getSelected(pBrutoLst.getText(), "unidad-peso.properties"));
					if (!volumenCmp.getText().equals(""))
						tVolumenCmp.setText(dosDecimales(tv + Double.parseDouble(volumenCmp.getText())));
					tVolumenLst.setSeleccion(Util.getSelected(volumenLst.getText(), "unidad-volumen.properties"));
				}else{
					// Modifying: unchecked rows come from the table, and the dialog values replace
					// the single checked row. A dialog volume that is empty or "0" adds nothing.
					for (int i=0; i<grilla.getItemCount(); i++){
						TableItem it = grilla.getItem(i);
						if (!it.getChecked()){
							tb += Integer.parseInt(it.getText(2));
							tp += Double.parseDouble(it.getText(3));
							if (!it.getText(5).equals("")){
								tv += Double.parseDouble(it.getText(5));
							}
						}else{
							tb += Integer.parseInt(nBultos2.getText());
							tp += Double.parseDouble(pBrutoCmp2.getText());
							if (!volumenCmp2.getText().equals("") && !volumenCmp2.getText().equals("0"))
								tv += Double.parseDouble(volumenCmp2.getText());
						}
					}
					tBultos.setText(String.valueOf(tb));
					tPesoCmp.setText(dosDecimales(tp));
					tPesoLst.setSeleccion(Util.getSelected(pBrutoLst2.getText(), "unidad-peso.properties"));
					tVolumenCmp.setText(dosDecimales(tv));
					tVolumenLst.setSeleccion(Util.getSelected(volumenLst2.getText(), "unidad-volumen.properties"));
				}
			}else{
				// First item: the field texts are copied unformatted, so a weight typed as "5"
				// shows "5", not "5.0". This branch runs only from agregar, because modificar
				// needs at least one row.
				tBultos.setText(nBultos.getText());
				tPesoCmp.setText(pBrutoCmp.getText());
				tPesoLst.setSeleccion(Util.getSelected(pBrutoLst.getText(), "unidad-peso.properties"));
				tVolumenCmp.setText(volumenCmp.getText());
				tVolumenLst.setSeleccion(Util.getSelected(volumenLst.getText(), "unidad-volumen.properties"));
			}
		}
	}
	

	/** Weight and volume totals keep two decimals, so sums such as 0.1 + 0.2 show as 0.3. */
	private static String dosDecimales(double valor){
		// Trailing zeros are not padded, because the double is printed as is: 3.14159 gives
		// "3.14", 4.5 stays "4.5" and 8 becomes "8.0".
		return String.valueOf(Math.round(valor * 100) / 100.0);
	}

	/**
	 * Builds the document's item list from every row and sets the totals. Returns 1 when all
	 * checks pass and 0 otherwise. A bad weight or volume in any row stops with a message before
	 * the document is touched. For Parcial "S", the totals are written to the document before the
	 * final comparison, so a 0 from that comparison leaves them set.
	 */
	public int setItems() {
		ObjectFactory objFactory = new ObjectFactory();
		int valid = 0;
		int cont = 0;
		int quiebre = 0;
		try{
			DocumentoType.ItemsType itsTp = objFactory.createDocumentoTypeItemsType();
			double c = 0;
			double pb = 0;
			if (grilla.getItemCount() > 0){  
				for (int i = 0; i < grilla.getItemCount(); i++) { 
					TableItem item = grilla.getItem(i);
	
					DocumentoType.ItemsType.ItemType itTp = objFactory.createDocumentoTypeItemsTypeItemType();
					itTp.setNumeroItem(item.getText(0).trim());
					itTp.setCargaPeligrosa(item.getText(1).trim());
					itTp.setCantidad(item.getText(2).trim());
					// c and pb add up the packages and weights of the rows, for the Parcial "S"
					// comparison below.
					c += Double.parseDouble(item.getText(2).trim());
					if (Util.esFormatoDecimal(item.getText(3), 12, 2)){ 
						itTp.setPesoBruto(item.getText(3).trim());
						pb += Double.parseDouble(item.getText(3).trim());
						itTp.setUnidadPeso(item.getText(4).trim());
						if (!item.getText(5).equals("")){ 
							if (Util.esFormatoDecimal(item.getText(5), 12, 2)){ 
								itTp.setVolumen(item.getText(5).trim());
								itTp.setUnidadVolumen(item.getText(6).trim());
							}else{
								MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
								msnBox.setText("Items");
								msnBox.setMessage("El formato del Volumen del Item [" + item.getText(0) + "] es inválido ");
								msnBox.open();
								quiebre = 1;
								break;
							} 
						}
						
						if (!item.getText(7).equals("") && !item.getText(8).equals("")){
							DocumentoType.ItemsType.ItemType.ProdItemType.ProditemType proditemTp = objFactory.createDocumentoTypeItemsTypeItemTypeProdItemTypeProditemType();
							proditemTp.setDescripcion(item.getText(7).trim());
							proditemTp.setCantidad(item.getText(8).trim());
							proditemTp.setUnidadMedida(item.getText(9).trim());
		
							DocumentoType.ItemsType.ItemType.ProdItemType prodItemTp = objFactory.createDocumentoTypeItemsTypeItemTypeProdItemType();
							prodItemTp.getProditem().add(proditemTp);
							itTp.setProdItem(prodItemTp);
						}
						itsTp.getItem().add(itTp);
					}else{
						MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
						msnBox.setText("Items");
						msnBox.setMessage("El formato del Peso del Item [" + item.getText(0) + "] es inválido ");
						msnBox.open();
						quiebre = 1;
						break;
					}
				}
				// Reached only when the table has rows, so cont separates "no items" from the
				// other failures.
				cont++;
				
			}
			if (quiebre==0){
				if (cont != 0){
					if ((!tBultos.getText().equals("")) &&
						(!tPesoCmp.getText().equals("") && !tPesoLst.getText().equals("")) 
						&& !parcial.getText().equals("")){
						documento.setItems(itsTp);
						documento.setTotalBultos(tBultos.getText().trim());
						documento.setTotalPeso(tPesoCmp.getText().trim());
						documento.setUnidadPeso(tPesoLst.getText().trim());
						// The volume total is written only when it is not empty and not the
						// initial "0.0", with its unit.
						if (!tVolumenCmp.getText().equals("") && !tVolumenCmp.getText().equals("0.0")){
						documento.setTotalVolumen(tVolumenCmp.getText().trim());
						documento.setUnidadVolumen(tVolumenLst.getText().trim());}
						documento.setParcial(parcial.getText().trim());
						if (id==4 || id==5 || id==7){
							if (!corrParcial.getText().equals("")){
								documento.setCorrelativoParcial(corrParcial.getText());
							}
						}
						documento.setTotalItem(String.valueOf(grilla.getItemCount()));
						// A partial document needs totals strictly greater than the item sums.
						// Example: rows with 3 and 2 packages need a total of at least 6. Weight
						// is checked the same way.
						if (parcial.getText().equals("S")){
							if (Double.parseDouble(tBultos.getText())>c && Double.parseDouble(tPesoCmp.getText())>pb){
								valid = 1;
							}else{
								MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
								msnBox.setText("Items");
								msnBox.setMessage("En una Guía Parcial, el Total de Bultos y el Total del Peso " +
										"debe ser MAYOR que la suma de los Items respectivos"); 
								msnBox.open();
							}
						}else
							valid = 1;
					}else{
						MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
						msnBox.setText("Items");
						msnBox.setMessage("Debe ingresar todos los Totales de los Items"); 
						msnBox.open();
					}
				}else{
					MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
					msnBox.setText("Items");
					msnBox.setMessage("Debe ingresar Items");
					msnBox.open();
				}
			}
		}catch (Exception e){
			e.printStackTrace();
			MessageBox msnBox = new MessageBox(parent.getShell(), SWT.YES | SWT.ICON_ERROR);
			msnBox.setText("Items");
			msnBox.setMessage("Error en el ingreso de datos");
			msnBox.open();
		}
		return valid;
	}

}
