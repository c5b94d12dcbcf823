/*
 * Lists the charts ChartLibrary loads for the make kind as cards, and opens the chart editor for
 * them. onCreateView registers a document-open launcher, inflates the layout and wires the new and
 * import buttons. onResume then rebuilds every card each time the fragment returns to the front,
 * so charts saved or deleted elsewhere show up. Each listener and callback receives this fragment
 * plus an integer that tells its actions apart.
 */
package com.ralvetix.landelor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.List;

import app.core.LayoutIds;
import app.core.ViewIds;

import app.callbacks.ChartActionCallback;
import app.callbacks.ChartCreateClickListener;
import app.callbacks.ChartEntryClickListener;

public class ChartHomeFragment extends Fragment {

    /** Read by the fragment's listeners and tasks; its value is not used. */
    public static int DEFAULT_VALUE;

    public LinearLayout chartContainer;
    public TextView emptyView;
    public ActivityResultLauncher<String[]> importLauncher;

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Registered here, before the fragment is started, as registerForActivityResult requires;
        // OpenDocument is launched with an array of MIME types.
        importLauncher = registerForActivityResult(
                new ActivityResultContracts.OpenDocument(),
                new ChartActionCallback(this, 1));
        View v = inflater.inflate(LayoutIds.fragment_chart_home, container, false);
        chartContainer = v.findViewById(ViewIds.listContainer);
        emptyView = v.findViewById(ViewIds.tvEmptyChart);

        // Both buttons use the same listener type; only the integer differs, 0 for new and 1 for
        // import.
        v.findViewById(ViewIds.btnNew)
                .setOnClickListener(new ChartCreateClickListener(this, 0));
        v.findViewById(ViewIds.btnImport)
                .setOnClickListener(new ChartCreateClickListener(this, 1));

        return v;
    }

    @Override
    public final void onResume() {
        super.onResume();
        reloadCharts();
    }

    public final void reloadCharts() {
        // Returns when called before onCreateView has set the container.
        if (chartContainer == null) return;
        // Cards are rebuilt from scratch each time, so the old ones must go first or they would be
        // duplicated.
        chartContainer.removeAllViews();
        List<ChartLibrary.ChartEntry> entries = ChartLibrary.loadList(requireContext(), ChartLibrary.KIND_MAKE);
        if (entries.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        emptyView.setVisibility(View.GONE);
        for (ChartLibrary.ChartEntry entry : entries) {
            View card = LayoutInflater.from(requireContext())
                    .inflate(LayoutIds.item_chart_home_card, chartContainer, false);
            ((TextView) card.findViewById(ViewIds.tvName)).setText(entry.name);
            card.findViewById(ViewIds.btnEdit).setOnClickListener(new ChartEntryClickListener(this, entry, 0));
            card.findViewById(ViewIds.btnDelete).setOnClickListener(new ChartEntryClickListener(this, entry, 1));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Converts 12 dp to pixels and truncates: density 2.0 gives 24 px, density 1.5 gives
            // 18.
            int dp = (int)(12 * getResources().getDisplayMetrics().density);
            lp.topMargin = dp;
            card.setLayoutParams(lp);
            chartContainer.addView(card);
        }
    }

    /** name, when not null, names the chart instead of its folder. */
    public final void openChartEditor(String chartPath, String musicPath, String name) {
        Intent i = new Intent(requireContext(), ChartEditorActivity.class);
        i.putExtra("chart_path", chartPath);
        i.putExtra("chart_name", name);
        // The name is always put, even when null, but the music path only when non-empty, so the
        // editor reads null for a missing or empty path.
        if (musicPath != null && !musicPath.isEmpty()) {
            i.putExtra("music_path", musicPath);
        }
        startActivity(i);
    }

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory. listFiles returns
     * null for a plain file or on an I/O error, and then only f itself is deleted.
     */
    public static void deleteRecursively(File f) {
        if (f == null || !f.exists()) return;
        File[] c = f.listFiles();
        if (c != null) for (File x : c) { if (x.isDirectory()) deleteRecursively(x); else x.delete(); }
        // Delete results are ignored, so a child left behind makes this delete fail without
        // notice.
        f.delete();
    }
}
