/*
 * Runs one of three kinds of work chosen by the kind number. Kind 0 acts on a tapped note in the
 * chart editor view. Kind 1 drives a once-per-second resend countdown on the login screen by
 * reposting itself through a Handler. Any other kind drains a DispatchQueue, running its tasks in
 * a loop and handing itself back to the queue's dispatcher when asked to. The argument field is
 * mutable because the drain loop replaces it with each next task.
 */
package app.callbacks;

import android.os.Handler;

import com.ralvetix.landelor.game.Note;
import com.ralvetix.landelor.ui.ChartEditorActivity;
import com.ralvetix.landelor.ui.EditorView;
import com.ralvetix.landelor.ui.LoginActivity;

import app.coroutines.DispatchQueue;
import app.dispatch.ExceptionHandling;
import app.dispatch.TaskDispatcher;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public Object argument;

    // kind 用于区分不同类型的任务
    public TaskRunnable(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: // 多选模式下切换音符的选中状态，否则删除音符
                final EditorView view = (EditorView) target;

                // In box mode the note's membership in boxSelection is toggled, and the listener
                // receives a copy, so later changes to the live list do not reach it.
                if (view.boxMode) {
                    final ArrayList<Note> olist = view.boxSelection;
                    if (olist.contains((Note) argument)) {
                        olist.remove((Note) argument);
                    } else {
                        olist.add((Note) argument);
                    }
                    if (view.listener != null) {
                        final ArrayList<Note> copyList = new ArrayList<Note>(olist);
                        ((ChartEditorActivity) view.listener).onMultiSelectionChanged(copyList);
                    }
                    view.invalidate();
                } else {
                    final List<Note> nl = view.getCurrentNotes();
                    // The chart is snapshotted before the removal, so the saved state still
                    // contains the note.
                    if (view.listener != null) {
                        ((ChartEditorActivity) view.listener).snapshotChart();
                    }
                    if (nl != null) {
                        nl.remove((Note) argument);
                    }
                    // Clears selectedNote when it is the removed note, so the view does not keep a
                    // selection that is no longer in the list.
                    if (view.selectedNote == (Note) argument) {
                        view.selectedNote = null;
                    }
                    if (view.listener != null) {
                        ((ChartEditorActivity) view.listener).onNotesChanged();
                        ((ChartEditorActivity) view.listener).refreshPanels();
                    }
                    view.invalidate();
                }
                break;

            case 1: // 更新发送验证码按钮的倒计时状态和文本
                LoginActivity activity = (LoginActivity) target;

                // codeCountdown holds the seconds left; each run shows the value, decrements it
                // and reposts itself a second later. For example, 3 shows 3, 2 and 1 over three
                // runs, and the fourth run re-enables the button.
                final int secondsLeft = activity.codeCountdown.get();
                if (secondsLeft <= 0) {
                    activity.sendCodeButton.setEnabled(true);
                    activity.sendCodeButton.setText("发送验证码");
                } else {
                    activity.sendCodeButton.setEnabled(false);
                    activity.sendCodeButton.setText(secondsLeft + " 秒后可重发");
                    activity.codeCountdown.decrementAndGet();
                    // The Handler used for the repost travels in argument for this kind.
                    final Handler h = (Handler) argument;
                    h.postDelayed(this, 1000L);
                }
                break;

            default: // 用于任务调度和执行
                // 连续执行队列中的任务，每满 16 个检查一次是否需要交回调度器重新分发
                DispatchQueue dq;
                int i = 0;
                TaskDispatcher dispatcher;
                while (true) {
                    try {
                        ((Runnable) argument).run();
                    } catch (Throwable t) {
                        // A failing task is reported and draining goes on to the next task.
                        ExceptionHandling.handle(EmptyCoroutineContext.INSTANCE, t);
                    }
                    dq = (DispatchQueue) target;
                    final Runnable nextTask = dq.nextTask();
                    if (nextTask != null) {
                        argument = nextTask;
                        i++;
                        // After 16 consecutive tasks the dispatcher is asked whether the queue
                        // should be handed back. The count is never reset, so if the answer is no,
                        // the question repeats after every later task.
                        if (i < 16) {
                            continue;
                        } else {
                            dispatcher = dq.dispatcher;
                            if (dispatcher.isDispatchNeeded(dq)) {
                                break;
                            } else {
                                continue;
                            }
                        }
                    } else {
                        // An empty queue ends the run without redispatching.
                        return;
                    }
                }
                // Dispatches this same runnable with argument already holding the next task, so
                // that task runs first when the runnable resumes.
                dispatcher.dispatch(dq, this);
                break;
        }
    }
}
