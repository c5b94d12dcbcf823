/*
 * Handles a spinner choice in the event editor by moving one event of the current judge line from
 * its old type list to the list of the chosen type. The spinner position is mapped to a type
 * through the activity's eventTypes array. The old event is removed and rebuilt as a new object of
 * the target type with the same start and end times, and its start value is clamped or defaulted
 * to the new type's range. The destination list is then sorted, the editor view's selection is
 * pointed at the new event, and the event editor is opened for it.
 */
package app.callbacks;

import android.view.View;
import android.widget.AdapterView;

import com.ralvetix.landelor.game.ChartParams;
import com.ralvetix.landelor.game.ColorEvent;
import com.ralvetix.landelor.game.JudgeLine;
import com.ralvetix.landelor.game.LineEvent;
import com.ralvetix.landelor.game.MoveEvent;
import com.ralvetix.landelor.game.SpeedEvent;
import com.ralvetix.landelor.game.TriggerEvent;
import com.ralvetix.landelor.ui.ChartEditorActivity;
import com.ralvetix.landelor.ui.EditorView;

import callbacks.ChartEditorCallback;

import java.util.Collections;
import java.util.List;

/** Moves an event to the newly selected type, carrying over its times and, where it fits, its start value. */
public final class ChartTypeChangeListener implements AdapterView.OnItemSelectedListener {
    public final ChartEditorActivity editor;
    public final int previousType;
    public final int eventIndex;

    public ChartTypeChangeListener(ChartEditorActivity host, int sourceType, int index) {
        editor = host;
        previousType = sourceType;
        eventIndex = index;
    }

    @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        ChartEditorActivity host = editor;
        int nextType = host.eventTypes[position];
        // Choosing the type the event already has changes nothing.
        if (nextType == previousType) return;

        JudgeLine line = host.currentLine();
        if (line == null || previousType == nextType) return;
        // When the lookup yields no List, the handler stops before anything is changed.
        Object sourceObject = ChartEditorActivity.eventListOf(line, previousType);
        if (!(sourceObject instanceof List)) return;
        List source = (List) sourceObject;
        // An index outside the source list also leaves the line untouched.
        if (eventIndex < 0 || eventIndex >= source.size()) return;
        Object oldEvent = source.get(eventIndex);
        if (oldEvent == null) return;

        // These three numbers are read before removal because they are all that carries over to
        // the rebuilt event.
        double startTime = EditorView.getEventStartTime(oldEvent);
        double endTime = EditorView.getEventEndTime(oldEvent);
        double startValue = EditorView.getEventStartValue(oldEvent);
        source.remove(eventIndex);

        Object replacement = null;
        switch (nextType) {
            case 1: {
                SpeedEvent event = new SpeedEvent();
                event.startTime = startTime;
                event.endTime = endTime;
                // Speed keeps a positive start value, otherwise 1.0, and uses it for both ends;
                // for example, 0 or -2 become 1.0 while 1.5 stays 1.5.
                event.value = event.endValue = startValue > 0.0 ? startValue : 1.0;
                replacement = event;
                break;
            }
            case 2: {
                MoveEvent event = new MoveEvent();
                event.startTime = startTime;
                event.endTime = endTime;
                // Position is clamped to -0.5..1.5 for both ends, so 2.0 becomes 1.5, while the
                // second coordinate is fixed at 0.5.
                double positionValue = EditorView.clamp(startValue, -0.5, 1.5);
                event.start = event.end = positionValue;
                event.start2 = event.end2 = 0.5;
                replacement = event;
                break;
            }
            // Types 3 and 6 both build a LineEvent clamped to -180..180, so 270 becomes 180.
            case 3:
            case 6: {
                LineEvent event = new LineEvent();
                event.startTime = startTime;
                event.endTime = endTime;
                event.start = event.end = EditorView.clamp(startValue, -180.0, 180.0);
                replacement = event;
                break;
            }
            case 4: {
                LineEvent event = new LineEvent();
                event.startTime = startTime;
                event.endTime = endTime;
                // Type 4 uses the narrower -1..1 range, so 0.3 stays and -4 becomes -1.
                event.start = event.end = EditorView.clamp(startValue, -1.0, 1.0);
                replacement = event;
                break;
            }
            case 5: {
                MoveEvent event = new MoveEvent();
                event.startTime = startTime;
                event.endTime = endTime;
                // Type 5 clamps to 0..3, so 4.2 becomes 3.0, and writes that value to all four
                // fields.
                double phiPosition = EditorView.clamp(startValue, 0.0, 3.0);
                event.start = event.end = event.start2 = event.end2 = phiPosition;
                replacement = event;
                break;
            }
            case 7: {
                ColorEvent event = new ColorEvent();
                event.startTime = startTime;
                event.endTime = endTime;
                // The start value is kept as a grey level only when it lies in 0..1; anything
                // outside, such as 2.5, gives white (1.0) in all six channels.
                float white = startValue >= 0.0 && startValue <= 1.0 ? (float) startValue : 1.0F;
                event.startR = event.startG = event.startB = event.endR = event.endG = event.endB = white;
                replacement = event;
                break;
            }
            case 8: {
                // A trigger keeps only the start time; the end time and value are dropped.
                ChartParams event = new TriggerEvent();
                event.time = startTime;
                replacement = event;
                break;
            }
        }
        // Types outside 1 to 8 build nothing, and the handler ends here.
        if (replacement == null) return;

        List destination = ChartEditorActivity.eventListOf(line, nextType);
        if (!(destination instanceof List)) return;
        destination.add(replacement);
        // Sorting can move the new event, so its index is looked up after the sort instead of
        // being taken as the end of the list.
        Collections.sort(destination, new ChartScoreComparator(host, 1));
        int selected = destination.indexOf(replacement);
        // Box selections are cleared because list indices have shifted in both the source and
        // destination lists.
        host.editorView.boxSelection.clear();
        host.editorView.boxEventSelection.clear();
        host.editorView.invalidate();

        // Select the moved event in the editor view.
        EditorView editorView = host.editorView;
        if (editorView.getCurrentLine() != null) {
            editorView.eventMode = nextType;
            editorView.selectedMode = nextType;
            editorView.selectedIndex = selected;
            Object selectedEvent = editorView.getEventAt(selected);
            editorView.selectedObj = selectedEvent;
            // dragOffset is the selected event's end value minus its start value, or 0 when
            // getEventAt finds nothing at the index.
            editorView.dragOffset = selectedEvent != null
                    ? EditorView.getEventEndValue(selectedEvent) - EditorView.getEventStartValue(selectedEvent) : 0.0;
            ChartEditorCallback listener = editorView.listener;
            // The listener is cast to ChartEditorActivity, so it must be one for the event editor
            // to open.
            if (listener != null) {
                ((ChartEditorActivity) listener).showEventEditor(nextType, selected);
            }
            editorView.invalidate();
        }
    }

    @Override public void onNothingSelected(AdapterView<?> parent) {}
}
