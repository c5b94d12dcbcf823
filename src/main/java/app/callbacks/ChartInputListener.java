/*
 * Applies a number typed in the chart editor to one field of an event, picked by type: 0 the start
 * value, 1 the end value, any other the end time. The text is parsed as a double and written to
 * whichever of the four event classes the object belongs to. The editor view is then redrawn.
 */
package app.callbacks;

import com.ralvetix.landelor.game.ColorEvent;
import com.ralvetix.landelor.game.LineEvent;
import com.ralvetix.landelor.game.MoveEvent;
import com.ralvetix.landelor.game.SpeedEvent;
import com.ralvetix.landelor.ui.ChartEditorActivity;

public final class ChartInputListener implements ResultCallback {
	public final int type;
	public final ChartEditorActivity editor;
	public final Object event;

	public ChartInputListener(ChartEditorActivity editor, Object event, int i, int type) {
		this.type = type;
		this.editor = editor;
		this.event = event;
	}

	@Override
	public final void onResult(String input) {
		int type = this.type;
		ChartEditorActivity editor = this.editor;
		Object event = this.event;
		switch (type) {
			case 0: {
				editor.getClass();
				try {
					// Unparsable or null input throws, and the catch swallows it, so the event
					// stays unchanged and no redraw happens. For example, "abc" does nothing,
					// while "2.5" sets a MoveEvent's start to 2.5.
					double val = Double.parseDouble(input);
					// For a ColorEvent only the red start channel takes the value, narrowed to
					// float. An object of none of the four classes is left as it is, but the view
					// is still redrawn.
					if (event instanceof SpeedEvent) {
						((SpeedEvent) event).value = val;
					} else if (event instanceof MoveEvent) {
						((MoveEvent) event).start = val;
					} else if (event instanceof LineEvent) {
						((LineEvent) event).start = val;
					} else if (event instanceof ColorEvent) {
						((ColorEvent) event).startR = (float) val;
					}
					editor.editorView.invalidate();
				}
				catch (Exception ignored) {
				}
				return;
			}
			case 1: {
				editor.getClass();
				try {
					double val = Double.parseDouble(input);
					if (event instanceof SpeedEvent) {
						((SpeedEvent) event).endValue = val;
					} else if (event instanceof MoveEvent) {
						((MoveEvent) event).end = val;
					} else if (event instanceof LineEvent) {
						((LineEvent) event).end = val;
					} else if (event instanceof ColorEvent) {
						((ColorEvent) event).endR = (float) val;
					}
					editor.editorView.invalidate();
				}
				catch (Exception ignored) {
				}
				return;
			}
			default: {
				editor.getClass();
				try {
					double val = Double.parseDouble(input);
					if (event instanceof SpeedEvent) {
						((SpeedEvent) event).endTime = val;
					} else if (event instanceof MoveEvent) {
						((MoveEvent) event).endTime = val;
					} else if (event instanceof LineEvent) {
						((LineEvent) event).endTime = val;
					} else if (event instanceof ColorEvent) {
						((ColorEvent) event).endTime = val;
					}
					editor.editorView.invalidate();
				}
				catch (Exception ignored) {
				}
				return;
			}
		}
	}
}
