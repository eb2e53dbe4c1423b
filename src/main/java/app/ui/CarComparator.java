package app.ui;

import com.renrovel.mobile_terminal_4.adapters.File_Explorer_adapter;

import java.util.Comparator;

import valvirel.Vehicle;

/**
 * The list orders the callers sort with.
 */
public final class CarComparator {
    // Vehicles by name, ignoring case; vehicles without a name come last.
    public static final Comparator<Vehicle> comparator = Comparator.comparing((Vehicle v) -> v.name,
            Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER));
    // Automatic reports, newest first, so the report list runs from the newest day back.
    public static final Comparator<AutoReportInfo> COMPARATOR = Comparator
            .comparingInt(AutoReportInfo::getMinGeneratingDate).reversed();
    // File explorer rows: the "up" row first, then folders, then files, each group by name.
    public static final Comparator<File_Explorer_adapter.FileItem> INSTANCE = Comparator
            .comparing((File_Explorer_adapter.FileItem f) -> f.type != File_Explorer_adapter.fileType.tBack)
            .thenComparing(f -> f.type != File_Explorer_adapter.fileType.tDir)
            .thenComparing(f -> f.name, String.CASE_INSENSITIVE_ORDER);
}
