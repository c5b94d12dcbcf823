/*
 * Sets the loop flag of a chart editor event from a yes/no answer, then redraws the property panel
 * for the stored row and column.
 */
package app.callbacks;

import com.ralvetix.landelor.game.ColorEvent;
import com.ralvetix.landelor.game.LineEvent;
import com.ralvetix.landelor.game.MoveEvent;
import com.ralvetix.landelor.game.SpeedEvent;
import com.ralvetix.landelor.game.TimedEvent;
import com.ralvetix.landelor.ui.ChartEditorActivity;

public final class LoopSettingListener implements BoolCallback {
	public final ChartEditorActivity editor;
	public final int column;
	public final int row;
	public final Object event;

	public LoopSettingListener(ChartEditorActivity editor, Object event, int row, int column) {
		this.editor = editor;
		this.event = event;
		this.row = row;
		this.column = column;
	}

	@Override
	public final void onResult(boolean loop) {
		ChartEditorActivity editor = this.editor;
		editor.getClass();
		Object event = this.event;
		// Earlier branches win when an object matches several classes, so TimedEvent is tried only
		// last. An object of no listed class stays unchanged, yet the panel is still shown.
		if (event instanceof SpeedEvent) {
			((SpeedEvent) event).loop = loop;
		} else if (event instanceof MoveEvent) {
			((MoveEvent) event).loop = loop;
		} else if (event instanceof LineEvent) {
			((LineEvent) event).loop = loop;
		} else if (event instanceof ColorEvent) {
			((ColorEvent) event).loop = loop;
		} else if (event instanceof TimedEvent) {
			((TimedEvent) event).loop = loop;
		}
		editor.showEventProperties(this.row, this.column);
	}
}
