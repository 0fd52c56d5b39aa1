/*
 * Parses dates written as "Month d, yyyy" into year-month-day strings and shifts them by signed
 * year, month and day offsets. It also multiplies two decimal strings exactly and returns a
 * pseudo-random integer as text. caldate calls sdate first and then splits its unpadded "yyyy-m-d"
 * result on hyphens, so the two methods must agree on that layout. main runs the same parsing
 * steps on sample values, splits a "FORM:name(p1|p2|...)" string into a method name and a
 * parameter array, and passes both to the shared actionKeyword instance's formulacalc.
 */
package reusableLibrary;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.Month;
import java.util.Arrays;

public class formulas {
	dbRepository dbRepo = new dbRepository();
	/**
	 * A single static instance shared by every formulas object; main uses it to dispatch a formula
	 * by name.
	 */
	static actionKeyword keywordLib = new actionKeyword();

	public static void main(String[] args) throws Exception {
		formulas form1 = new formulas();
		
		String mydate = "November 11, 2019";
        int mo = 0, day = 0, yr =0;
        // The month is the text before the comma with everything but letters removed, so "November
        // 11" becomes "NOVEMBER" and Month.valueOf gives 11; a misspelled month makes valueOf
        // throw IllegalArgumentException.
        mo = Month.valueOf(mydate.split(",")[0].replaceAll("[^A-Za-z]+", "").trim().toUpperCase()).getValue();
        day = Integer.valueOf(mydate.split(",")[0].replaceAll("[^0-9]+", "").trim());
        yr = Integer.valueOf(mydate.split(",")[1].trim());
        System.out.println(yr+"/"+mo+"/"+day);
        // The offsets are applied in order: 2019-11-11 minus one year is 2018-11-11, minus one
        // month is 2018-10-11, and minus twelve days is 2018-09-29.
        LocalDate newDate5= LocalDate.of(yr, mo, day).plusYears(-1).plusMonths(-1).plusDays(-12);
        System.out.println(newDate5);
        
        String formcalc="FORM:caldate(VAR:brdate,0,-1,+1)";
        // Text after "FORM:" and before the first "(" is the method name, so "caldate" comes out
        // here and "VAR:brdate,0,-1,+1" is what the next line takes from between the parentheses.
        String mthName = (formcalc.split("FORM:")[1]).split("\\(")[0];
        String params = (formcalc.split("FORM:")[1]).split("\\(")[1].split("\\)")[0];
        
      String[] formpara = params.split(",");
        System.out.println(mthName+" | "+params+" | "+formpara.toString());
	
		String str =  "VAR:a|b|c";
		String myvar="";
		
		String[] formpara1 = str.split("\\|");
		int len=formpara1.length;
		System.out.println(Arrays.toString(formpara1));
		
		// Joins the pieces back with "|" and no trailing separator, so "VAR:a|b|c" is rebuilt
		// unchanged.
		for(int i=0;i<len;i++) {
        	if(i<len-1) myvar = myvar + formpara1[i] + "|"; else myvar = myvar + formpara1[i];
        }
		System.out.println("parameter string: "+myvar);
		System.out.println("Array: "+Arrays.toString(formpara1));
		String[] par = {"October 14, 2019", "-1","-1","-10"};
		form1.caldate(par);
		
		String ttd = "FORM:randno";
		String[] formpar=null;
		String tmptd = "FORM:caldate(October 14, 2019|0|-1|+1)";
		
		mthName = (tmptd.split("FORM:")[1]).split("\\(")[0];
		// Without a parenthesis there is no parameter list, so formpar stays null and formulacalc
		// receives null.
		if (tmptd.contains("(") | tmptd.contains(")")) {
			params = (tmptd.split("FORM:")[1]).split("\\(")[1].split("\\)")[0];
			formpar = params.split("\\|");
		}else System.out.println("No Parameters Found...");
		
		System.out.println(formpar);
		tmptd =  keywordLib.formulacalc(mthName, formpar);

	}

	// datestring: base date ("Month d, yyyy"), then years, months and days to add
	public String caldate(String[] datestring) {
		// Example: {"October 14, 2019","-1","-1","-10"} becomes "2019-10-14", then 2018-10-14,
		// then 2018-09-14, and finally 2018-09-04. Offsets may carry a sign, such as "+1", which
		// Long.parseLong accepts. Because years are applied before months and months before days,
		// a month shift that lands past a month's end is clamped first, so January 31 plus one
		// month gives the last day of February.
		String cdate = sdate(datestring[0]);
		String  years = datestring[1], months = datestring[2], days = datestring[3];
		
		String yy = cdate.split("-")[0], mm = cdate.split("-")[1], dd = cdate.split("-")[2];
		LocalDate Date = LocalDate.of(Integer.parseInt(yy), Integer.parseInt(mm), Integer.parseInt(dd)).plusYears(Long.parseLong(years)).plusMonths(Long.parseLong(months)).plusDays(Long.parseLong(days));
		System.out.println("Calculated Date: " + Date);
		return (Date.toString());
	}

	public String sdate(String datestring) {
		int mo = 0, day = 0, yr =0;
		mo = Month.valueOf(datestring.split(",")[0].replaceAll("[^A-Za-z]+", "").trim().toUpperCase()).getValue();
		day = Integer.valueOf(datestring.split(",")[0].replaceAll("[^0-9]+", "").trim());
		yr = Integer.valueOf(datestring.split(",")[1].trim());
		// Parts are not zero-padded ("2019-3-5"), so the result suits caldate's hyphen split but
		// not LocalDate.parse.
		String sdate = (yr + "-" + mo + "-" + day);
		System.out.println("Converted Date: " + sdate);
		return sdate;
	}
	
	public String totAmtVal (String scenario, String param1, String param2) {
		String actVal = "";
		// Write code here on logic of amount calculation using price and product quantity
		actVal = new BigDecimal(param1.trim()).multiply(new BigDecimal(param2.trim())).toPlainString();
		return actVal;
	}
	
	public String randno () {
		// Math.random is in [0,1), so k ranges from 10000 up to 199999999 after truncation.
		int k = (int) (Math.random() * 199990000 + 10000);
		
		return String.valueOf(k);
	}
}
