/*
 * Click handler for a proposal's vote buttons: mode 0 votes for and any other mode votes against.
 * Each click starts a new thread running a VoteRunnable with the adapter's activity, the proposal
 * and the stored position, so the vote does not run on the UI thread.
 */
package app.callbacks;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvetix.landelor.ui.ReviewActivity;
import com.ralvetix.landelor.util.ReviewApi;

public final class ReviewButtonListener implements View.OnClickListener {
        public final ReviewProposalAdapter owner;
        public final ReviewApi.Proposal proposal;
        public final int position;
        public final int mode;

        /**
         * position is captured at construction, so the vote refers to the row the button was bound
         * for.
         */
        public ReviewButtonListener(ReviewProposalAdapter owner, ReviewApi.Proposal proposal, RecyclerView.ViewHolder holder, int position, int mode) {
            this.mode = mode;
            this.owner = owner;
            this.proposal = proposal;
            this.position = position;
        }

        public void onClick(View view) {
            int i = this.mode;
            int flag = this.position;
            ReviewApi.Proposal proposal = this.proposal;
            ReviewProposalAdapter adapter = this.owner;
            ReviewActivity activity;

            switch (i) {
                case 0: {
                    activity = adapter.activity;

                    // A fresh thread per click means two quick taps start two votes.
                    Thread voteThread = new Thread(
                            new VoteRunnable(activity, proposal, true, flag)
                    );
                    voteThread.start();
                    return;
                }

                default: {
                    activity = adapter.activity;

                    Thread voteThread = new Thread(
                            new VoteRunnable(activity, proposal, false, flag)
                    );
                    voteThread.start();
                    return;
                }
            }
        }
    }
