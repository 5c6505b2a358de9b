// Local stand-in for the customs SOAP web service, which can't be had here. It answers the four
// operations used by sms.soap.Start from the files in stubs/datos/ (indice.xml + one XML per document).
//
// Start it from the repo root, no build needed:   java stubs/ServicioAduana.java [port]
// Port and path come from conf/sms.properties (key url); it binds 127.0.0.1 only.
//
// Wire format (SOAP 1.1, POST, text/xml; charset=utf-8, SOAPAction "urn:sms-aduana#op"):
//   request : <soap:Body><op xmlns="urn:sms-aduana"><param>value</param>...</op></soap:Body>
//   response: <opResponse xmlns="urn:sms-aduana"> with <fila nroRef=".." .../> rows (listings)
//             or one <documento> holding the document's XML as escaped text ("" if none).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

public class ServicioAduana {

	static final String NS_SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String NS = "urn:sms-aduana";
	static final String[] CAMPOS = {"nroRef", "tpDoc", "codEstado", "tipoAccion", "fecha", "usuario", "docRef", "idServ", "idImagen"};
	static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-uuuu").withResolverStyle(ResolverStyle.STRICT);
	static final Path DATOS = Path.of(System.getProperty("user.dir"), "stubs", "datos");

	public static void main(String[] args) throws Exception {
		Properties p = new Properties();
		try (Reader r = new InputStreamReader(new FileInputStream(System.getProperty("user.dir") + "/conf/sms.properties"), StandardCharsets.UTF_8)) {
			p.load(r);
		}
		URI uri = URI.create(p.getProperty("url", "http://localhost:8089/sms").trim());
		int puerto = args.length > 0 ? Integer.parseInt(args[0]) : (uri.getPort() > 0 ? uri.getPort() : 80);
		String ruta = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();

		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), puerto), 0);
		server.createContext(ruta, ServicioAduana::atender);
		server.start();
		System.out.println("ServicioAduana (simulado) escuchando en http://127.0.0.1:" + puerto + ruta + " con datos de " + DATOS);
	}

	static void atender(HttpExchange ex) {
		int status = 200;
		String cuerpo;
		try {
			if (!"POST".equals(ex.getRequestMethod())) {
				ex.getResponseHeaders().set("Allow", "POST");
				ex.sendResponseHeaders(405, -1);
				ex.close();
				return;
			}
			Element op;
			try (InputStream in = ex.getRequestBody()) {
				Element env = parsear(in).getDocumentElement();
				Element body = "Envelope".equals(env.getLocalName()) && NS_SOAP.equals(env.getNamespaceURI()) ? hijo(env, "Body") : null;
				op = body == null ? null : hijo(body, null);
			} catch (Exception e) {
				throw new Falla("soap:Client", "Petición no es un sobre SOAP 1.1 válido: " + e.getMessage());
			}
			if (op == null)
				throw new Falla("soap:Client", "Sobre SOAP sin operación en Body");
			String accion = ex.getRequestHeaders().getFirst("SOAPAction");
			if (accion == null)
				throw new Falla("soap:Client", "Falta el encabezado SOAPAction");
			accion = accion.replace("\"", "").trim();
			if (!accion.isEmpty() && !accion.equals(NS + "#" + op.getLocalName()))
				throw new Falla("soap:Client", "SOAPAction '" + accion + "' no corresponde a la operación " + op.getLocalName());
			cuerpo = responder(op);
		} catch (Falla f) {
			status = 500;
			cuerpo = "<soap:Fault><faultcode>" + f.codigo + "</faultcode><faultstring>" + esc(f.getMessage()) + "</faultstring></soap:Fault>";
		} catch (Exception e) {
			status = 500;
			cuerpo = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + esc(String.valueOf(e)) + "</faultstring></soap:Fault>";
		}
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + NS_SOAP + "\"><soap:Body>"
				+ cuerpo + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		try (OutputStream os = ex.getResponseBody()) {
			ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			ex.sendResponseHeaders(status, bytes.length);
			os.write(bytes);
		} catch (Exception e) {
			System.err.println("No se pudo enviar la respuesta: " + e);
		}
	}

	// Runs one operation and returns its <opResponse> element as text.
	static String responder(Element op) throws Exception {
		String nombre = op.getLocalName();
		List<Element> filas = new ArrayList<>();
		String documento = null;
		switch (nombre) {
			case "getReferencia": {
				String nro = param(op, "nroRef"), tipo = param(op, "tipoDoc");
				param(op, "version");
				for (Element f : indice())
					if (f.getAttribute("nroRef").equals(nro) && f.getAttribute("tpDoc").equals(tipo))
						filas.add(f);
				break;
			}
			case "getReferencias": {
				LocalDate desde = fecha(param(op, "desde")), hasta = fecha(param(op, "hasta"));
				String tipo = param(op, "tipoDoc");
				param(op, "version");
				for (Element f : indice()) {
					LocalDate d = fecha(f.getAttribute("fecha"));
					if (f.getAttribute("tpDoc").equals(tipo) && !d.isBefore(desde) && !d.isAfter(hasta))
						filas.add(f);
				}
				break;
			}
			case "getXMLDocAprobado":
				documento = leerDocumento(param(op, "idServ"), "---");
				break;
			case "getXMLDocAprobadoxId":
				documento = leerDocumento(param(op, "idServ"), param(op, "parcial"));
				break;
			default:
				throw new Falla("soap:Client", "Operación desconocida: " + nombre);
		}
		StringBuilder sb = new StringBuilder("<" + nombre + "Response xmlns=\"" + NS + "\">");
		if (documento != null) {
			sb.append("<documento>").append(esc(documento)).append("</documento>");
		}
		for (Element f : filas) {
			sb.append("<fila");
			for (String c : CAMPOS)
				sb.append(' ').append(c).append("=\"").append(esc(f.getAttribute(c)).replace("\"", "&quot;")).append('"');
			sb.append("/>");
		}
		return sb.append("</").append(nombre).append("Response>").toString();
	}

	// Rows of stubs/datos/indice.xml, read on every request.
	static List<Element> indice() throws Exception {
		List<Element> l = new ArrayList<>();
		try (InputStream in = new FileInputStream(DATOS.resolve("indice.xml").toFile())) {
			for (Node n = parsear(in).getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element && "fila".equals(n.getLocalName()))
					l.add((Element) n);
		}
		return l;
	}

	// The document of the row with that idServ and idImagen, without declaration, comments or
	// indentation; "" when there is no such row.
	static String leerDocumento(String idServ, String idImagen) throws Exception {
		for (Element f : indice()) {
			if (f.getAttribute("idServ").equals(idServ) && f.getAttribute("idImagen").equals(idImagen)) {
				Document d;
				try (InputStream in = new FileInputStream(DATOS.resolve(f.getAttribute("archivo")).toFile())) {
					d = parsear(in);
				}
				limpiar(d.getDocumentElement());
				var t = TransformerFactory.newInstance().newTransformer();
				t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
				StringWriter w = new StringWriter();
				t.transform(new DOMSource(d.getDocumentElement()), new StreamResult(w));
				return w.toString();
			}
		}
		return "";
	}

	static void limpiar(Node n) {
		for (Node c = n.getFirstChild(); c != null; ) {
			Node sig = c.getNextSibling();
			if (c.getNodeType() == Node.COMMENT_NODE || (c.getNodeType() == Node.TEXT_NODE && c.getNodeValue().isBlank()))
				n.removeChild(c);
			else
				limpiar(c);
			c = sig;
		}
	}

	static String param(Element op, String nombre) throws Falla {
		Element e = hijo(op, nombre);
		if (e == null)
			throw new Falla("soap:Client", "Falta el parámetro " + nombre + " en " + op.getLocalName());
		return e.getTextContent().trim();
	}

	static LocalDate fecha(String s) throws Falla {
		try {
			return LocalDate.parse(s.trim(), DMY);
		} catch (DateTimeParseException e) {
			throw new Falla("soap:Client", "Fecha inválida (dd-MM-yyyy): " + s);
		}
	}

	static Document parsear(InputStream in) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder b = f.newDocumentBuilder();
		b.setErrorHandler(new DefaultHandler()); // fail quietly, no stderr output
		return b.parse(in);
	}

	static Element hijo(Element padre, String nombre) {
		for (Node n = padre.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (nombre == null || nombre.equals(n.getLocalName())))
				return (Element) n;
		return null;
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static class Falla extends Exception {
		final String codigo;

		Falla(String codigo, String mensaje) {
			super(mensaje);
			this.codigo = codigo;
		}
	}
}
