/*
 * Calls each formula by name through formulacalc and checks its result, checks that an unknown
 * name throws, and runs formulas.main to its end.
 */
package reusableLibrary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

// Rules of the formulas as FORM: test data reaches them through actionKeyword.formulacalc
public class formulasTest {

	actionKeyword keywordLib = new actionKeyword();

	@Test
	public void caldateAddsYearsMonthsAndDays() {
		// October 14, 2019 plus one year, month and day gives 2020-11-15.
		assertEquals("2020-11-15", keywordLib.formulacalc("caldate", new String[] { "October 14, 2019", "+1", "+1", "+1" }));
		assertEquals("2018-09-13", keywordLib.formulacalc("caldate", new String[] { "October 14, 2019", "-1", "-1", "-1" }));
	}

	@Test
	public void sdateRandnoAndTotAmtVal() {
		assertEquals("2019-10-14", keywordLib.formulacalc("sdate", new String[] { "October 14, 2019" }));
		// randno takes no parameters, so null is passed.
		long number = Long.parseLong(keywordLib.formulacalc("randno", null));
		assertTrue(number >= 10000 && number < 200000000, "" + number);
		// 10.50 times 3 gives 31.50, kept to two decimals.
		assertEquals("31.50", keywordLib.formulacalc("totAmtVal", new String[] { "SCN_1", "10.50", "3" }));
	}

	@Test
	public void unknownFormulaFails() {
		// The exception leaves formulacalc itself; only the step executor turns it into a failure
		// string.
		assertThrows(IllegalArgumentException.class, () -> keywordLib.formulacalc("nosuch", null));
	}

	@Test
	public void formulasMainRunsToItsEnd() throws Exception {
		formulas.main(new String[0]);
	}
}
