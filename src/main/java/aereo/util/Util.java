/*
 * Static helpers shared by the forms. They read ordered lists from conf/ under the working
 * directory and cache SWT images, fonts and colours per Display. They also run strict dd-MM-yyyy
 * date checks, decimal and RUT format checks, and the air waybill number check. No state is held
 * here: cached resources live in the Display's data map and are disposed with it, so callers must
 * not dispose them themselves.
 */
package aereo.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Properties;
import java.util.function.Supplier;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

/**
 * Utilidades comunes de los formularios: listas de conf/, fechas, RUT y números de guía.
 */
public class Util {

	/** Carpeta del programa, donde están conf/ y src/img/: se ejecuta desde ella. */
	public static String getPATH() {
		return System.getProperty("user.dir");
	}

	/** Lee conf/&lt;archivo&gt;; un archivo que falta da una lista vacía. */
	public static Properties getPropiedades(String archivo) {
		Properties prop = new Properties();
		// A missing or unreadable file raises an IOException, which is printed and ends with an
		// empty Properties.
		try (InputStream in = new FileInputStream(getPATH() + "/conf/" + archivo)) {
			prop.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return prop;
	}

	/** Valores de conf/&lt;archivo&gt;, cuyas claves 1, 2, 3... dan el orden en pantalla. */
	public static String[] getListado(String archivo) {
		Properties prop = getPropiedades(archivo);
		// The count comes from size(), and keys are read as 1..n. With keys 1, 2 and 4, size is 3,
		// key 3 gives "" and key 4 is never read.
		String[] listado = new String[prop.size()];
		for (int i = 0; i < listado.length; i++)
			listado[i] = prop.getProperty(String.valueOf(i + 1), "");
		return listado;
	}

	/** Posición del valor en la lista del archivo, o -1 si no está. */
	public static int getSelected(String valor, String archivo) {
		// An exact, case-sensitive match; the file is reread on every call.
		return Arrays.asList(getListado(archivo)).indexOf(valor);
	}

	/** Imagen de src/img/&lt;archivo&gt;: una por Display, compartida y liberada con él. */
	public static Image getImagen(Display display, String archivo) {
		// Keys carry a kind prefix ("img:", "Tahoma:", "rgb:"), so an image and a font can never
		// share a Display slot.
		return recurso(display, "img:" + archivo, () -> new Image(display, "src/img/" + archivo));
	}

	/** Fuente Tahoma del alto y estilo dados: una por Display, como getImagen. */
	public static Font getFuente(Display display, int alto, int estilo) {
		return recurso(display, "Tahoma:" + alto + ":" + estilo, () -> new Font(display, "Tahoma", alto, estilo));
	}

	/** Color de los valores dados: uno por Display, como getImagen. */
	public static Color getColor(Display display, int rojo, int verde, int azul) {
		return recurso(display, "rgb:" + rojo + "," + verde + "," + azul, () -> new Color(display, rojo, verde, azul));
	}

	@SuppressWarnings("unchecked")
	private static <T extends Resource> T recurso(Display display, String clave, Supplier<T> crea) {
		// The unchecked cast holds because each key prefix is only ever stored with one resource
		// type.
		T recurso = (T) display.getData(clave);
		if (recurso == null) {
			T nuevo = crea.get();
			// Storing the resource before returning lets the next call with the same key reuse it;
			// disposeExec disposes it when the Display is disposed.
			display.setData(clave, nuevo);
			display.disposeExec(nuevo::dispose);
			recurso = nuevo;
		}
		return recurso;
	}

	public static void centraVentana(Shell shell) {
		Rectangle pantalla = shell.getDisplay().getPrimaryMonitor().getBounds();
		Rectangle ventana = shell.getBounds();
		// Integer halves of the free space; a window larger than the monitor gets an origin left
		// of or above it.
		shell.setLocation(pantalla.x + (pantalla.width - ventana.width) / 2,
				pantalla.y + (pantalla.height - ventana.height) / 2);
	}

	public static void cleanGrilla(Table grilla) {
		grilla.removeAll();
	}

	/** Formato 3: "dd-MM-yyyy", el único que usan los formularios. */
	public static String getDate(int formato, Calendar fecha) {
		if (formato != 3)
			throw new IllegalArgumentException("Formato de fecha desconocido: " + formato);
		return new SimpleDateFormat("dd-MM-yyyy").format(fecha.getTime());
	}

	private static DateTimeFormatter formato(String patron) {
		// With STRICT resolving, yyyy is year-of-era and needs an era to resolve a date, so no
		// date would parse; uuuu is the plain year. STRICT also rejects day 31 in a 30-day month.
		return DateTimeFormatter.ofPattern(patron.replace("yyyy", "uuuu")).withResolverStyle(ResolverStyle.STRICT);
	}

	/** Fecha estricta: el texto completo debe calzar con el patrón y ser una fecha que existe. */
	public static boolean isFechaValida(String texto, String patron) {
		try {
			// parse must consume the whole text, so trailing characters fail. Any runtime
			// exception, including null text, yields false.
			formato(patron).parse(texto);
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** Desde y hasta (dd-MM-yyyy) válidas, desde no posterior a hasta, a lo más maxDias de distancia. */
	public static boolean isRangoFcValid(int maxDias, String desde, String hasta) {
		if (!isFechaValida(desde, "dd-MM-yyyy") || !isFechaValida(hasta, "dd-MM-yyyy"))
			return false;
		// Counts whole days from desde to hasta; a hasta one day before desde gives -1 and fails,
		// and equal dates give 0 and pass.
		long dias = ChronoUnit.DAYS.between(LocalDate.parse(desde, formato("dd-MM-yyyy")),
				LocalDate.parse(hasta, formato("dd-MM-yyyy")));
		return dias >= 0 && dias <= maxDias;
	}

	/** Una fecha dd-MM-yyyy válida en la forma en que se guarda, que es la misma. */
	public static String transformaFecha(String fecha) {
		// Strict parsing demands two-digit day and month, so the result equals the trimmed input;
		// invalid text throws DateTimeParseException.
		return LocalDate.parse(fecha.trim(), formato("dd-MM-yyyy")).format(formato("dd-MM-yyyy"));
	}

	public static String validaFormFecha(String fecha) {
		return isFechaValida(fecha, "dd-MM-yyyy") ? fecha : "";
	}

	public static int contCaracteres(String texto, char caracter) {
		// Counts UTF-16 char units.
		return (int) texto.chars().filter(c -> c == caracter).count();
	}

	/** Número con a lo más "enteros" dígitos y, si lleva punto, entre 1 y "decimales" decimales. */
	public static boolean esFormatoDecimal(String texto, int enteros, int decimales) {
		// Must match the whole string. With enteros 5 and decimales 2, "300.5" passes, while
		// "300.", ".5" and "-1" fail.
		return texto.matches("\\d{1," + enteros + "}(\\.\\d{1," + decimales + "})?");
	}

	/** Deja el RUT como 12345678-5: sin puntos ni espacios, K mayúscula, guión antes del dígito verificador. */
	public static String formateaRut(String rut) {
		// "12.345.678-k" becomes "12345678K" and then "12345678-K"; input under two characters is
		// returned cleaned but without a hyphen.
		String limpio = rut.replaceAll("[.\\s-]", "").toUpperCase();
		if (limpio.length() < 2)
			return limpio;
		return limpio.substring(0, limpio.length() - 1) + "-" + limpio.charAt(limpio.length() - 1);
	}

	/** RUT 12345678-5 cuyo dígito verificador calza con el módulo 11. */
	public static boolean isRutValido(String rut) {
		// Only the shape formateaRut produces is accepted: dots, spaces or a lowercase k fail
		// here.
		if (rut == null || !rut.matches("\\d{1,8}-[\\dK]"))
			return false;
		int suma = 0, factor = 2;
		// Walks the body right to left with factors 2..7 repeating. For 12345678-5 the sum is 138,
		// 138 % 11 is 6 and 11 - 6 gives 5, which matches.
		for (int i = rut.indexOf('-') - 1; i >= 0; i--) {
			suma += (rut.charAt(i) - '0') * factor;
			factor = factor == 7 ? 2 : factor + 1;
		}
		int resto = 11 - suma % 11;
		// A sum divisible by 11 gives resto 11 and digit '0'; resto 10 gives 'K'.
		char dv = resto == 11 ? '0' : resto == 10 ? 'K' : (char) ('0' + resto);
		return rut.charAt(rut.length() - 1) == dv;
	}

	/**
	 * Guía madre: prefijo de 3 dígitos de la aerolínea y 8 dígitos (con o sin guión), cuyo último
	 * dígito es el resto de los siete primeros divididos por 7.
	 */
	public static boolean esGuiaMadre(String nro) {
		if (nro == null || !nro.trim().matches("\\d{3}-?\\d{8}"))
			return false;
		// Dropping the hyphen and the three-digit prefix leaves eight digits. For 045-11111111,
		// 1111111 % 7 is 1 and the last digit is 1, so it counts as a madre.
		String serie = nro.trim().replace("-", "").substring(3);
		return Integer.parseInt(serie.substring(0, 7)) % 7 == serie.charAt(7) - '0';
	}

	public static boolean isGAHija(String nro) {
		// Null or badly formed numbers also count as hija, since esGuiaMadre returns false for
		// them.
		return !esGuiaMadre(nro);
	}
}
