/*
 * Maps each DocumentFormatEnum ordinal to a case number, 1 to 4 for PDF, CSV, XLS and XLSX; any
 * other constant keeps 0.
 */
package app.ui;

import com.renrovel.mobile_terminal_4.model.reports.autoreports.DocumentFormat;

public class DocumentFormatSwitchMap {
	public static final int[] caseNumbers = new int[DocumentFormat.DocumentFormatEnum.values().length];

	static {
		// A constant missing at run time raises NoSuchFieldError, which is caught so the remaining
		// entries are still filled.
		try {
			caseNumbers[DocumentFormat.DocumentFormatEnum.PDF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			caseNumbers[DocumentFormat.DocumentFormatEnum.CSV.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			caseNumbers[DocumentFormat.DocumentFormatEnum.XLS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			caseNumbers[DocumentFormat.DocumentFormatEnum.XLSX.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
	}
}
