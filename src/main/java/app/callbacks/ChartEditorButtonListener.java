/*
 * Handles clicks on the chart editor's toolbar buttons, choosing the action by the mode number
 * fixed at construction. Modes 0 to 3 change state held on the activity and its editor view (paste
 * readiness, drag mode, box selection mode and pick mode) and restyle the matching button. Drag
 * and box modes are kept mutually exclusive, each turning the other off when it switches on. Any
 * other mode opens a popup menu whose five items each get a ChartEditorMenuListener carrying its
 * own index.
 */
package app.callbacks;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.Toast;

import app.core.DrawableRes;

import com.ralvetix.landelor.ui.ChartEditorActivity;

public final class ChartEditorButtonListener implements View.OnClickListener {
    /**
     * Chooses the onClick branch; any value outside 0 to 3 opens the popup menu.
     */
    public final int mode;
    public final ChartEditorActivity editor;
    public final ImageButton button;

    public ChartEditorButtonListener(ChartEditorActivity editor, ImageButton button, int mode) {
        this.mode = mode;
        this.editor = editor;
        this.button = button;
    }

    @Override public void onClick(View v) {
        final ChartEditorActivity editor = this.editor;
        final ImageButton button = this.button;
        switch (mode) {
            case 0:
                // Paste needs something to copy: a selected note, a selected object, or a
                // non-empty box or event selection. Without any of these, only a toast appears and
                // no state changes.
                if (editor.editorView.selectedNote == null && editor.editorView.selectedObj == null && editor.editorView.boxSelection.isEmpty() && editor.editorView.boxEventSelection.isEmpty())
                    Toast.makeText(editor, "请先选中音符或事件", Toast.LENGTH_SHORT).show();
                else {
                    // This only turns pastePending on. Nothing in this listener turns it off.
                    editor.editorView.pastePending = true; editor.editorView.invalidate();
                    button.setBackgroundResource(DrawableRes.bg_icon_active);
                    button.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_ATOP);
                    Toast.makeText(editor, "已就绪：拖动选中内容即复制一份", Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                // Flips the activity's drag flag and pushes it to the view before restyling, so
                // the flag, the view mode and the button look agree.
                editor.dragMode = !editor.dragMode;
                editor.editorView.setDragMode(editor.dragMode);
                button.setBackgroundResource(editor.dragMode ? DrawableRes.bg_icon_active : DrawableRes.bg_icon);
                button.setColorFilter(editor.dragMode ? 0xFFFFFFFF : 0xFF0D1016, PorterDuff.Mode.SRC_ATOP);
                // Turning drag on while box mode is on switches box mode off and resets the
                // separate box button, which is null-checked here.
                if (editor.dragMode && editor.boxMode) {
                    editor.boxMode = false;
                    editor.editorView.setBoxMode(false);
                    if (editor.boxModeButton != null) {
                        editor.boxModeButton.setBackgroundResource(DrawableRes.bg_icon);
                        editor.boxModeButton.setColorFilter(0xFF0D1016, PorterDuff.Mode.SRC_ATOP);
                    }
                }
                editor.showPlaceHint();
                break;
            case 2:
                editor.boxMode = !editor.boxMode;
                editor.editorView.setBoxMode(editor.boxMode);
                // Box mode restyles editor.boxModeButton, while this listener's own button is the
                // one reset below when drag mode is cleared.
                editor.boxModeButton.setBackgroundResource(editor.boxMode ? DrawableRes.bg_icon_active : DrawableRes.bg_icon);
                editor.boxModeButton.setColorFilter(editor.boxMode ? 0xFFFFFFFF : 0xFF0D1016, PorterDuff.Mode.SRC_ATOP);
                if (editor.boxMode && editor.dragMode) {
                    editor.dragMode = false;
                    editor.editorView.setDragMode(false);
                    button.setBackgroundResource(DrawableRes.bg_icon);
                    button.setColorFilter(0xFF0D1016, PorterDuff.Mode.SRC_ATOP);
                }
                // The placement hint appears only when box mode turns on; turning it off shows
                // nothing.
                if (editor.boxMode) editor.showPlaceHint();
                break;
            case 3: {
                // Pick mode lives only on the view, and the next state is read from it, so
                // repeated clicks alternate on and off.
                boolean pick = !editor.editorView.pickMode;
                editor.editorView.setPickMode(pick);
                button.setBackgroundResource(pick ? DrawableRes.bg_icon_active : DrawableRes.bg_icon);
                button.setColorFilter(pick ? 0xFFFFFFFF : 0xFF0D1016, PorterDuff.Mode.SRC_ATOP);
                if (pick) Toast.makeText(editor, "拾取模式：点击任意位置查看该处信息", Toast.LENGTH_SHORT).show();
                else editor.showPlaceHint();
                break;
            }
            default:
                // 菜单按钮
                PopupMenu popup = new PopupMenu(editor, button);
                // Items are built afresh on each click, and each listener gets the index 0 to 4
                // matching its title: load chart, import chart, zoom in, zoom out, back.
                popup.getMenu().add("载入谱面").setOnMenuItemClickListener(new ChartEditorMenuListener(editor, 0));
                popup.getMenu().add("导入谱面").setOnMenuItemClickListener(new ChartEditorMenuListener(editor, 1));
                popup.getMenu().add("放大").setOnMenuItemClickListener(new ChartEditorMenuListener(editor, 2));
                popup.getMenu().add("缩小").setOnMenuItemClickListener(new ChartEditorMenuListener(editor, 3));
                popup.getMenu().add("返回").setOnMenuItemClickListener(new ChartEditorMenuListener(editor, 4));
                popup.show();
                break;
        }
    }
}
