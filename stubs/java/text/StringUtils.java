package text;

import java.util.List;

import kotlin.text.StringsKt;

/** Stand-in (stubs/java) for a renamed Kotlin-stdlib helper used by AppUtils.kt; hands on to kotlin.text.StringsKt. */
public final class StringUtils {
    private StringUtils() {}

    public static List<String> lines(CharSequence value) {
        return StringsKt.lines(value);
    }

    public static boolean isBlank(CharSequence value) {
        return StringsKt.isBlank(value);
    }

    public static boolean startsWithAt(String value, String prefix, boolean ignoreCase, int startIndex) {
        return StringsKt.startsWith(value, prefix, startIndex, ignoreCase);
    }
}
