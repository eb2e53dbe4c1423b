/*
 * Gson model of one auto-report, nested as holder, Definition, then Details and Type. The classes
 * have only getters, so the values are filled by reflection from JSON and read afterwards. Any
 * part missing from the JSON stays null.
 */
package app.ui;

import com.renrovel.mobile_terminal_4.model.reports.autoreports.DocumentFormat;
import com.renrovel.mobile_terminal_4.model.reports.autoreports.ReportType;

/**
 * An auto-report as Gson reads it: the push "report is ready" wraps one in object, and
 * GET autoreportdefinition answers a list of them, keyed by details.id.
 */
public class ReportFilter {
    private Definition object;

    public Definition getObject() {
        return object;
    }

    public static class Definition {
        private Details details;
        private Type type;

        public Details getDetails() {
            return details;
        }

        public Type getType() {
            return type;
        }
    }

    public static class Details {
        private String id;

        public String getId() {
            return id;
        }
    }

    public static class Type {
        /**
         * Enum fields parse only from matching constant names, and an unknown value in the JSON
         * leaves the field null.
         */
        private ReportType.ReportTypeEnum reportType;
        private DocumentFormat.DocumentFormatEnum documentFormat;

        public ReportType.ReportTypeEnum getReportType() {
            return reportType;
        }

        public DocumentFormat.DocumentFormatEnum getDocumentFormat() {
            return documentFormat;
        }
    }
}
