/*
 * Generates lookup text files for a fixed range of years in both directions, with java.time's Umm
 * al-Qura chronology as the only source of dates. The first loop walks every Gregorian day from
 * 1980 to 2050 and records its Hijri date. The second walks every Hijri day from 1400 to 1472 and
 * records its Gregorian date. Each year's twelve month lines go into one file, and any file left
 * by an earlier run is overwritten.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.chrono.HijrahChronology;
import java.time.chrono.HijrahDate;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.List;

/**
 * Build step: writes the calendar tables the app reads from its assets, from java.time's
 * Umm al-Qura calendar. e2a/<year>.txt has, for each Gregorian month, the Hijri date of each day;
 * a2e/<year>.txt has, for each Hijri month, the Gregorian date of each day. One line a month,
 * unpadded y-m-d entries joined by commas.
 */
public class CalendarTables {
    public static void main(String[] args) throws IOException {
        // The single argument is the output root; createDirectories does nothing when the folders
        // already exist.
        Path out = Path.of(args[0]);
        Files.createDirectories(out.resolve("e2a"));
        Files.createDirectories(out.resolve("a2e"));
        for (int year = 1980; year <= 2050; year++) {
            List<String> lines = new ArrayList<>();
            for (int month = 1; month <= 12; month++) {
                List<String> days = new ArrayList<>();
                // The loop stops once plusDays crosses into the next month, so February gets 28 or
                // 29 entries without a table of month lengths.
                for (LocalDate d = LocalDate.of(year, month, 1); d.getMonthValue() == month; d = d.plusDays(1)) {
                    days.add(text(HijrahDate.from(d)));
                }
                lines.add(String.join(",", days));
            }
            // Lines are joined without a trailing newline, so splitting a file on newlines gives
            // exactly twelve lines.
            Files.writeString(out.resolve("e2a/" + year + ".txt"), String.join("\n", lines));
        }
        for (int year = 1400; year <= 1472; year++) {
            List<String> lines = new ArrayList<>();
            for (int month = 1; month <= 12; month++) {
                List<String> days = new ArrayList<>();
                HijrahDate first = HijrahChronology.INSTANCE.date(year, month, 1);
                // The same stop rule applies in the Hijri calendar: a 29-day or 30-day month
                // yields that many entries.
                for (HijrahDate d = first; d.get(ChronoField.MONTH_OF_YEAR) == month; d = d.plus(1, java.time.temporal.ChronoUnit.DAYS)) {
                    LocalDate g = LocalDate.from(d);
                    days.add(g.getYear() + "-" + g.getMonthValue() + "-" + g.getDayOfMonth());
                }
                lines.add(String.join(",", days));
            }
            Files.writeString(out.resolve("a2e/" + year + ".txt"), String.join("\n", lines));
        }
    }

    static String text(HijrahDate d) {
        return d.get(ChronoField.YEAR) + "-" + d.get(ChronoField.MONTH_OF_YEAR) + "-" + d.get(ChronoField.DAY_OF_MONTH);
    }
}
