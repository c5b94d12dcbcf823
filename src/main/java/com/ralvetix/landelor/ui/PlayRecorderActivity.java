/*
 * Starts a background UiTask for the chart whose id arrives in the "chartId" intent extra.
 */
package com.ralvetix.landelor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import app.callbacks.UiTask;

public class PlayRecorderActivity extends Activity {

    public static int DEFAULT_FLAG;

    public String chartId;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 从 Intent 获取谱面ID
        chartId = getIntent().getStringExtra("chartId");
        // A missing or empty id shows a toast and finishes, and the return keeps the task from
        // starting.
        if (chartId == null || chartId.isEmpty()) {
            Toast.makeText(this, "缺少谱面ID", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        
        new Thread(new UiTask(this,5)).start();
    }
}
