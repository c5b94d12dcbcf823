/*
 * Runs on the review screen after a vote request. A non-empty err string is shown as a toast and
 * nothing else changes. Otherwise a toast reports approval or rejection according to the flag, the
 * proposal takes its status and both counts from the result, and that row is redrawn.
 */
package app.callbacks;

import android.widget.Toast;

import com.ralvetix.landelor.ui.ReviewActivity;
import com.ralvetix.landelor.util.ReviewApi;

/** Shows the vote error, or applies the returned tally to the proposal and refreshes its row. */
public final class VoteResultTask implements Runnable {
    public final ReviewActivity activity;
    public final ReviewApi.VoteResult result;
    public final boolean approved;
    public final ReviewApi.Proposal proposal;
    public final int position;

    public VoteResultTask(ReviewActivity host, ReviewApi.VoteResult voteResult, boolean selected,
                   ReviewApi.Proposal target, int row) {
        activity = host;
        result = voteResult;
        approved = selected;
        proposal = target;
        position = row;
    }

    @Override public void run() {
        ReviewActivity host = activity;
        ReviewApi.VoteResult r = result;
        // A null or empty err counts as success.
        if (r.err != null && !r.err.isEmpty()) {
            Toast.makeText(host, r.err, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(host, approved ? "已同意" : "已拒绝", Toast.LENGTH_SHORT).show();
            proposal.status = r.status;
            proposal.approvalCount = r.approvals;
            proposal.rejectionCount = r.rejections;
            // notifyItemChanged redraws only this row, so position must still be this proposal's
            // index in the list.
            host.reviewList.getAdapter().notifyItemChanged(position);
        }
    }
}
