/*
 * Checks the Util rules with fixed examples: RUT formatting and check digit, strict date parsing,
 * date ranges, decimal format, master guide numbers and the lists read from conf.
 */
package aereo.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The rules the groups check before a guide is saved. */
public class UtilTest {

	@Test
	void rut() {
		// Dots are removed, a hyphen goes before the last character and a lowercase k is raised.
		assertEquals("12345678-5", Util.formateaRut("12.345.678-5"));
		assertEquals("10000013-K", Util.formateaRut("10000013k"));
		assertTrue(Util.isRutValido("12345678-5"));
		assertTrue(Util.isRutValido("10000013-K"));
		assertTrue(Util.isRutValido("20000008-0"));
		// Only the check digit differs from a valid RUT; validation also needs the formatted form,
		// without dots and with the hyphen.
		assertFalse(Util.isRutValido("12345678-6"));
		assertFalse(Util.isRutValido("12345678"));
		assertFalse(Util.isRutValido("12.345.678-5"));
	}

	@Test
	void fechasEstrictas() {
		// 2028 is a leap year and 2026 is not; one-digit days, trailing text and hour 24 fail as
		// well.
		assertTrue(Util.isFechaValida("29-02-2028", "dd-MM-yyyy"));
		assertFalse(Util.isFechaValida("29-02-2026", "dd-MM-yyyy"));
		assertFalse(Util.isFechaValida("1-12-2026", "dd-MM-yyyy"));
		assertFalse(Util.isFechaValida("01-12-2026 10:00", "dd-MM-yyyy"));
		assertTrue(Util.isFechaValida("01-12-2026 23:59", "dd-MM-yyyy HH:mm"));
		assertFalse(Util.isFechaValida("01-12-2026 24:00", "dd-MM-yyyy HH:mm"));
		assertEquals("05-03-2026", Util.validaFormFecha(Util.transformaFecha(" 05-03-2026")));
	}

	@Test
	void rangoDeSieteDias() {
		assertTrue(Util.isRangoFcValid(7, "01-12-2026", "08-12-2026"));
		// The range may cross a year; 1 to 8 December is seven days and passes, 1 to 9 is eight
		// and fails, as do a reversed range and another date format.
		assertTrue(Util.isRangoFcValid(7, "28-12-2026", "03-01-2027"));
		assertFalse(Util.isRangoFcValid(7, "01-12-2026", "09-12-2026"));
		assertFalse(Util.isRangoFcValid(7, "05-12-2026", "04-12-2026"));
		assertFalse(Util.isRangoFcValid(7, "05-12-2026", "2026-12-06"));
	}

	@Test
	void formatoDecimal() {
		// At most 12 integer and 2 decimal digits; a trailing point or an empty string fails.
		assertTrue(Util.esFormatoDecimal("123456789012.25", 12, 2));
		assertTrue(Util.esFormatoDecimal("7", 12, 2));
		assertFalse(Util.esFormatoDecimal("1234567890123", 12, 2));
		assertFalse(Util.esFormatoDecimal("1.125", 12, 2));
		assertFalse(Util.esFormatoDecimal("1.", 12, 2));
		assertFalse(Util.esFormatoDecimal("", 12, 2));
	}

	@Test
	void guiaMadreEHija() {
		assertTrue(Util.esGuiaMadre("045-12345675"));
		assertTrue(Util.esGuiaMadre("04512345675"));
		assertFalse(Util.esGuiaMadre("045-12345676"));
		assertFalse(Util.esGuiaMadre("45-12345675"));
		assertTrue(Util.isGAHija("HAWB-0001"));
		assertFalse(Util.isGAHija("045-12345675"));
	}

	@Test
	void listasDeConf() {
		assertArrayEquals(new String[] { "GRAL", "MOT", "METND" }, Util.getListado("tipo-obs-ga.properties"));
		assertEquals(1, Util.getSelected("S", "sentido-operacion.properties"));
		assertEquals(-1, Util.getSelected("X", "sentido-operacion.properties"));
	}
}
