/*
 * Click handler shared by two buttons of ChartHomeFragment. Mode 0 opens NewChartActivity to make
 * a new chart, and any other mode launches the fragment's import launcher to pick a file.
 */
package app.callbacks;

import android.view.View;

import com.ralvetix.landelor.ui.ChartHomeFragment;
import com.ralvetix.landelor.ui.NewChartActivity;

public final class ChartCreateClickListener implements View.OnClickListener {
    public final int mode;
    public final ChartHomeFragment fragment;

    public ChartCreateClickListener(ChartHomeFragment fragment, int mode) {
    this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {

                    switch (mode) {
            case 0:
            
        fragment.startActivity(new android.content.Intent(fragment.requireContext(), NewChartActivity.class));
    
            break;
            default:
            
        // The single wildcard MIME type lets the picker offer files of any type.
        fragment.importLauncher.launch(new String[]{"*/*"});
    
            break;
        }
    }
}
