/*
 * Lists deletion proposals on the reviewer screen. Each row shows what would be deleted, who
 * proposed it and when, the vote tally and status, and approve, reject and browse buttons. Whether
 * the current user may vote is recomputed on every bind from the proposal's status, proposer and
 * approvals list together with the logged-in username.
 */
package app.callbacks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.landelor.support.AppUtils;
import app.core.LayoutIds;
import app.core.ViewIds;

import com.ralvetix.landelor.ui.ReviewActivity;
import com.ralvetix.landelor.util.ReviewApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class ReviewProposalAdapter extends RecyclerView.Adapter {
    public final ReviewActivity activity;
    public final List proposals;

    public ReviewProposalAdapter(ReviewActivity activity, ArrayList proposals) {
        this.activity = activity;
        this.proposals = proposals;
    }

    @Override
    public final int getItemCount() {
        return proposals.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = activity.getLayoutInflater().inflate(LayoutIds.item_review_proposal, parent, false);
        return new ReviewProposalViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ReviewApi.Proposal proposal = (ReviewApi.Proposal) proposals.get(position);
        // The holder keeps no references, so each bind looks up the child views with findViewById.
        View view = holder.itemView;
        TextView kindText = view.findViewById(ViewIds.tv_kind);
        TextView content = view.findViewById(ViewIds.tv_content);
        TextView meta = view.findViewById(ViewIds.tv_meta);
        TextView votes = view.findViewById(ViewIds.tv_votes);
        Button browse = view.findViewById(ViewIds.btn_browse);
        Button approve = view.findViewById(ViewIds.btn_approve);
        Button reject = view.findViewById(ViewIds.btn_reject);

        // Proposals of kind comment show user and text, with ? and (空) standing in for empty
        // values; any other kind is treated as a video and shows title, or vid when title is
        // empty.
        if ("comment".equals(proposal.kind)) {
            kindText.setText("评论删除");
            kindText.setTextColor(-1533124);
            String user = proposal.commentUser.isEmpty() ? "?" : proposal.commentUser;
            String text = proposal.commentText.isEmpty() ? "(空)" : proposal.commentText;
            content.setText(user + "：" + text);
        } else {
            kindText.setText("视频删除");
            kindText.setTextColor(-42406);
            content.setText(proposal.title.isEmpty() ? proposal.vid : proposal.title);
        }

        long proposedAt = proposal.proposedAt;
        activity.getClass();
        // Relative time for the last 30 days, a date after that
        String ago;
        // A missing or zero timestamp leaves nothing after the separator.
        if (proposedAt <= 0L) {
            ago = "";
        } else {
            // Integer division rounds down, so 150000 ms gives 2 分钟前 and 7200000 ms gives 2 小时前; a
            // timestamp in the future makes elapsed negative and shows 刚刚.
            long elapsed = System.currentTimeMillis() - proposedAt;
            if (elapsed < 60000L) ago = "刚刚";
            else if (elapsed < 3600000L) ago = elapsed / 60000L + " 分钟前";
            else if (elapsed < 86400000L) ago = elapsed / 3600000L + " 小时前";
            else if (elapsed < 2592000000L) ago = elapsed / 86400000L + " 天前";
            else ago = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(proposedAt));
        }
        meta.setText("发起者 " + proposal.proposer + "  ·  " + ago);

        // The required count is fixed at 2 here and is only displayed, never compared with the
        // vote counts.
        int need = 2;
        votes.setText("同意 " + proposal.approvalCount + "  /  拒绝 " + proposal.rejectionCount + "  （需 " + need + " 名）");

        boolean done = "approved".equals(proposal.status);
        boolean blocked = "rejected".equals(proposal.status);
        boolean pending = "open".equals(proposal.status);
        String me = AppUtils.getUsername(activity);
        // String.equals with a null username is false, so without a logged-in name no proposer or
        // voter match is found.
        boolean amProposer = proposal.proposer.equals(me);
        boolean alreadyVoted = false;
        for (String voter : proposal.approvals) {
            if (voter.equals(me)) { alreadyVoted = true; break; }
        }

        // Only open proposals can be voted on, and not by their proposer or by anyone already in
        // the approvals list; buttons that cannot be used drop to 40% opacity.
        boolean canVote = pending && !amProposer && !alreadyVoted;
        approve.setEnabled(canVote && !done && !blocked);
        reject.setEnabled(canVote && !done && !blocked);
        approve.setAlpha(canVote ? 1.0f : 0.4f);
        reject.setAlpha(canVote ? 1.0f : 0.4f);

        if (done) {
            votes.setText(votes.getText() + "  ✓ 已通过");
            votes.setTextColor(-11751600);
        } else if (blocked) {
            votes.setText(votes.getText() + "  ✗ 已拒绝");
            votes.setTextColor(-42406);
        } else {
            votes.setTextColor(-6645090);
        }

        browse.setOnClickListener(new ActionClickListener(11, this, proposal));
        approve.setOnClickListener(new ReviewButtonListener(this, proposal, holder, position, 0));
        reject.setOnClickListener(new ReviewButtonListener(this, proposal, holder, position, 1));
    }
}
