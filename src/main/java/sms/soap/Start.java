/*
 * Calls four operations of a SOAP 1.1 service: each public method hands its operation name and
 * name/value pairs to listar or documento, which call llamar to build the envelope, POST it and
 * check the answer, then turn the response into rows or a document string. The URL sits in the
 * static url shared by all instances and set only by main, so main must run first; until then
 * every call fails with the missing-URL error.
 */
package sms.soap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Vector;

import aereo.util.Util;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SOAP 1.1 client of the customs document service (JDK only).
 *
 * Wire format: POST to the URL in conf/sms.properties, SOAPAction "urn:sms-aduana#op", body
 * {@code <op xmlns="urn:sms-aduana"><param>value</param>...</op>}. The answer is
 * {@code <opResponse>} holding {@code <fila .../>} rows (listings) or one {@code <documento>}
 * whose text is the document's XML (empty when there is no such document).
 */
public class Start {

	private static final String NS_SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String NS = "urn:sms-aduana";
	private static final String[] CAMPOS = {"nroRef", "tpDoc", "codEstado", "tipoAccion", "fecha", "usuario", "docRef", "idServ", "idImagen"};

	private static String url;

	/** Reads the service URL from conf/sms.properties; args are ignored. */
	public static void main(String[] args) {
		url = Util.getPropiedades("sms.properties").getProperty("url", "").trim();
	}

	public Vector<Object> getReferencia(String nroRef, String tipoDoc, String version) {
		return listar("getReferencia", "nroRef", nroRef, "tipoDoc", tipoDoc, "version", version);
	}

	public Vector<Object> getReferencias(String desde, String hasta, String tipoDoc, String version) {
		return listar("getReferencias", "desde", desde, "hasta", hasta, "tipoDoc", tipoDoc, "version", version);
	}

	public String getXMLDocAprobado(String idServ) {
		return documento("getXMLDocAprobado", "idServ", idServ);
	}

	public String getXMLDocAprobadoxId(String idServ, String parcial) {
		return documento("getXMLDocAprobadoxId", "idServ", idServ, "parcial", parcial);
	}

	// {"ok", row, row...}, or {"error", reason} when the call fails
	private Vector<Object> listar(String op, String... params) {
		Vector<Object> v = new Vector<>();
		try {
			Element resp = llamar(op, params);
			v.add("ok");
			for (Node n = resp.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && "fila".equals(n.getLocalName())) {
					Hashtable<String, String> fila = new Hashtable<>();
					for (String c : CAMPOS) {
						// getAttribute gives "" for a missing attribute, so every row has all nine
						// keys, with "---" for missing or blank values.
						String s = ((Element) n).getAttribute(c).trim();
						fila.put(c, s.isEmpty() ? "---" : s);
					}
					v.add(fila);
				}
			}
		} catch (Exception e) {
			// Dropping what was already added keeps "ok" and partial rows out of an error answer.
			v.clear();
			v.add("error");
			v.add(e.getMessage() != null ? e.getMessage() : e.toString());
		}
		return v;
	}

	// the document's XML, "" when there is none, "error" when the call fails
	private String documento(String op, String... params) {
		try {
			Element d = hijo(llamar(op, params), "documento");
			// Only the first documento element counts, and getTextContent joins all the text below
			// it.
			return d == null ? "" : d.getTextContent();
		} catch (Exception e) {
			return "error";
		}
	}

	// Sends the request and returns the <opResponse> element; throws on any failure or Fault.
	private Element llamar(String op, String... params) throws Exception {
		if (url == null || url.isEmpty())
			throw new IOException("Sin URL del servicio en conf/sms.properties");
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:soap=\"").append(NS_SOAP).append("\"><soap:Body>");
		sb.append('<').append(op).append(" xmlns=\"").append(NS).append("\">");
		// params alternate element name and value, e.g. ("idServ", "100101") gives
		// <idServ>100101</idServ>; names go in unescaped, and an odd count throws
		// ArrayIndexOutOfBoundsException, which the callers turn into a failure.
		for (int i = 0; i < params.length; i += 2)
			sb.append('<').append(params[i]).append('>').append(esc(params[i + 1])).append("</").append(params[i]).append('>');
		sb.append("</").append(op).append("></soap:Body></soap:Envelope>");
		byte[] cuerpo = sb.toString().getBytes(StandardCharsets.UTF_8);

		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		Document doc;
		int status;
		try {
			c.setConnectTimeout(10000);
			c.setReadTimeout(30000);
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// The action goes in quotes, e.g. "urn:sms-aduana#getReferencia" with its quotes.
			c.setRequestProperty("SOAPAction", "\"" + NS + "#" + op + "\"");
			// Sends a Content-Length of the exact byte count instead of buffering or chunking the
			// body.
			c.setFixedLengthStreamingMode(cuerpo.length);
			try (OutputStream os = c.getOutputStream()) {
				os.write(cuerpo);
			}
			status = c.getResponseCode();
			// On an error status the body, such as a SOAP Fault, comes on the error stream, which
			// may be null.
			InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
			if (in == null)
				throw new IOException("HTTP " + status);
			try (in) {
				DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
				// getLocalName and getNamespaceURI below return null unless the parser is
				// namespace aware.
				f.setNamespaceAware(true);
				f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				DocumentBuilder b = f.newDocumentBuilder();
				b.setErrorHandler(new DefaultHandler()); // fail quietly, no stderr output
				doc = b.parse(in);
			} catch (SAXException e) {
				// A body that is not XML on an error status is reported by its status rather than
				// by the parse message.
				throw new IOException(status != 200 ? "HTTP " + status : "Respuesta no es XML: " + e.getMessage());
			}
		} finally {
			c.disconnect();
		}

		Element env = doc.getDocumentElement();
		if (!"Envelope".equals(env.getLocalName()) || !NS_SOAP.equals(env.getNamespaceURI()))
			throw new IOException("Respuesta no es un sobre SOAP 1.1");
		Element body = hijo(env, "Body");
		// The first element of Body, whatever its name, is the answer or a Fault.
		Element r = body == null ? null : hijo(body, null);
		if (r == null)
			throw new IOException("Respuesta SOAP vacía");
		// The Fault check comes before the status check, so a Fault sent with HTTP 500 reports its
		// faultstring and not only the status.
		if ("Fault".equals(r.getLocalName()) && NS_SOAP.equals(r.getNamespaceURI())) {
			Element fs = hijo(r, "faultstring");
			throw new IOException("SOAP Fault: " + (fs == null ? "" : fs.getTextContent()));
		}
		if (status != 200)
			throw new IOException("HTTP " + status);
		// e.g. op getReferencia expects getReferenciaResponse.
		if (!(op + "Response").equals(r.getLocalName()))
			throw new IOException("Respuesta inesperada: " + r.getLocalName());
		return r;
	}

	// first child element with that local name (any name when null)
	private static Element hijo(Element padre, String nombre) {
		// Names match on local name, so any namespace prefix is accepted.
		for (Node n = padre.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (nombre == null || nombre.equals(n.getLocalName())))
				return (Element) n;
		return null;
	}

	private static String esc(String s) {
		// & is replaced first so the & of the later entities is not escaped again: "a<b" gives
		// "a&lt;b", not "a&amp;lt;b".
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
