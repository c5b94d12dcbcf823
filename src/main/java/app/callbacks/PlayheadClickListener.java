/*
 * Each instance holds one beat. The invalidate after setting the playhead makes the editor view
 * redraw with the new position.
 */
package app.callbacks;

import android.view.View;

import com.ralvetix.landelor.ui.ChartEditorActivity;

/**
 * Moves the editor's playhead to a fixed beat on click.
 */
public final class PlayheadClickListener implements View.OnClickListener {
   public PlayheadClickListener(ChartEditorActivity editor, double beat) {
      this.editor = editor; this.beat = beat;
   }
   @Override
   public void onClick(View v) {
      editor.editorView.setPlayheadBeat(beat);
      editor.editorView.invalidate();
   }
   public final ChartEditorActivity editor;
   public final double beat;
}
