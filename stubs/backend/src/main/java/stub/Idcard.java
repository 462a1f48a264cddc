// Part of the stand-in for the app's back-end (test double, not the real server).
package stub;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;

/** Resident ID numbers: the GB 11643-1999 check digit and a plausibility check. */
public final class Idcard {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK = "10X98765432";
    private static final DateTimeFormatter BIRTH = DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);

    private Idcard() {}

    /** The check character for the first 17 digits. */
    public static char checkChar(String first17) {
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (first17.charAt(i) - '0') * WEIGHTS[i];
        return CHECK.charAt(sum % 11);
    }

    public static String withChecksum(String first17) {
        return first17 + checkChar(first17);
    }

    /** 18 characters, 17 digits + digit/X, valid birth date not in the future, correct check digit. */
    public static boolean valid(String id) {
        if (id == null || !id.matches("[0-9]{17}[0-9X]")) return false;
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), BIRTH);
            if (birth.isAfter(LocalDate.now(Store.ZONE)) || birth.getYear() < 1900) return false;
        } catch (DateTimeParseException e) {
            return false;
        }
        return checkChar(id) == id.charAt(17);
    }

    /** Age in full years today, from the birth date in a valid ID number. */
    public static int age(String id) {
        LocalDate birth = LocalDate.parse(id.substring(6, 14), BIRTH);
        return java.time.Period.between(birth, LocalDate.now(Store.ZONE)).getYears();
    }

    /** "110105********0029" style masking for display. */
    public static String mask(String id) {
        return id == null || id.length() < 10 ? "" : id.substring(0, 6) + "********" + id.substring(id.length() - 4);
    }
}
