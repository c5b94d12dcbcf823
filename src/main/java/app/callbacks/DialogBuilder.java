/*
 * Builds a new LandelorDialog from public fields that must be set before show() runs: a title,
 * either an option list or a message, an optional custom view, and up to two buttons. When items
 * is set, the message and both buttons are skipped, and each option gets an OptionClickListener
 * carrying its index. Button clicks go to ClickDispatcher with index 0 for positive and 1 for
 * negative. The dialog's scrim and card are then animated toward their final look.
 */
package app.callbacks;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 轻量弹窗 Builder：填好各字段后调用 show() 显示，带淡入和缩放动画。
 */
public final class DialogBuilder {
    public final Context context;
    public String title;          // 标题
    public String message;        // 正文（可选）
    public String[] items;        // 选项（若非空则忽略 message，渲染为列表）
    public View customView;       // 自定义内容视图
    public String positiveText, negativeText;
    public LoginListener positiveStyle, negativeStyle;
    public MultiCallback dialog;
    public DialogBuilder(Context ctx) { this.context = ctx; }

    public final void show() {
        // Each call builds a new LandelorDialog with fresh views.
        LandelorDialog holder = new LandelorDialog(context);
        // 标题
        if (title != null && !title.isEmpty()) { holder.titleView.setText(title); holder.titleView.setVisibility(View.VISIBLE); }
        else holder.titleView.setVisibility(View.GONE);
        // 内容：选项列表 或 正文
        if (items != null) {
            holder.messageView.setVisibility(View.GONE);
            LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            list.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            for (int i = 0; i < items.length; i++) {
                // The helper adds a divider to the list before returning each option after the
                // first. For three items the list ends up as option, divider, option, divider,
                // option.
                TextView opt = pendingUpdate(holder, list, items, i);
                list.addView(opt);
            }
            // The option list takes the container that a custom view also uses. When both are set,
            // the list is added first and the custom view below it.
            holder.customContainer.addView(list);
            holder.customContainer.setVisibility(View.VISIBLE);
        } else if (message != null && !message.isEmpty()) {
            holder.messageView.setText(message); holder.messageView.setVisibility(View.VISIBLE);
        } else holder.messageView.setVisibility(View.GONE);
        // customView is added regardless of items or message and is stretched to the container's
        // width.
        if (customView != null) { customView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)); holder.customContainer.addView(customView); holder.customContainer.setVisibility(View.VISIBLE); }
        // 按钮
        if (items == null) {
            if (positiveText != null) { holder.positiveButton.setText(positiveText); holder.positiveButton.setVisibility(View.VISIBLE); holder.positiveButton.setOnClickListener(new ClickDispatcher(this, holder, 0)); } else holder.positiveButton.setVisibility(View.GONE);
            if (negativeText != null) { holder.negativeButton.setText(negativeText); holder.negativeButton.setVisibility(View.VISIBLE); holder.negativeButton.setOnClickListener(new ClickDispatcher(this, holder, 1)); } else holder.negativeButton.setVisibility(View.GONE);
            // When neither text is set, the whole button row is hidden, not just the two buttons.
            if (positiveText == null && negativeText == null) holder.buttonRow.setVisibility(View.GONE);
        } else holder.buttonRow.setVisibility(View.GONE);
        // 显示 + 动画
        holder.dialog.show();
        // The scrim animates to alpha 0.55 over 220 ms, while the card animates to alpha 1 and
        // scale 1 over 260 ms. The starting values come from LandelorDialog.
        holder.scrim.animate().alpha(0.55f).setDuration(220).start();
        holder.card.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(260).setInterpolator(new AccelerateDecelerateInterpolator()).start();
    }

    // 建一个选项视图；非首项先在列表里加一条分隔线
    private TextView pendingUpdate(LandelorDialog holder, LinearLayout list, String[] items, int index) {
        TextView opt = new TextView(context);
        opt.setText(items[index]);
        opt.setGravity(Gravity.CENTER);
        opt.setTextColor(Color.parseColor("#E6EAF0"));
        opt.setTextSize(15);
        // Gives 14 dp of vertical padding, converted with the display density and truncated. At
        // density 2.0 that is 28 px above and below.
        opt.setPadding(0, (int)(14*context.getResources().getDisplayMetrics().density), 0, (int)(14*context.getResources().getDisplayMetrics().density));
        // The divider is 1 dp high and spans the list's full width.
        if (index > 0) { View div = new View(context); div.setBackgroundColor(Color.parseColor("#2A313C")); list.addView(div, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(1*context.getResources().getDisplayMetrics().density))); }
        opt.setOnClickListener(new OptionClickListener(this, holder, index));
        return opt;
    }
}
