package app.callbacks;

import com.ralvetix.landelor.ui.ChartLibrary;

import java.util.function.Predicate;

/**
 * Predicate keyed on value: kind 0 matches ChartEntry by id, and other kinds match a draft ChartEntry
 * by its video path (title). Other element types fail the cast.
 */
public final class ChartEntryFilter implements Predicate {
    public final int kind;
    public final String value;

    public ChartEntryFilter(String value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final boolean test(Object o) {
        int kind = this.kind;
        String value = this.value;
        switch (kind) {
            case 0: {
                ChartLibrary.ChartEntry entry = (ChartLibrary.ChartEntry) o;
                // Calls equals on value, so value must not be null here.
                return value.equals(entry.id);
            }
            default:
                // Calls equals on the draft's path, so a null path throws, and a null value matches
                // nothing.
                return ((ChartEntry) o).title.equals(value);
        }
    }
}
