/*
 * Shows a preview screen with three image buttons. Each button opens a non-cancelable dialog
 * showing the name and amount stored at that button's index in two parallel static arrays. A back
 * view, when the layout has one, starts MainActivity without animation and finishes this activity
 * shortly afterwards. The button list is filled once in onCreate, and the order in which buttons
 * are added decides which array entry each one shows.
 */
package com.dorsafen.money.preview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.xubo.statusbarutils.StatusBarUtils;
import com.dorsafen.money.MainActivity;
import com.dorsafen.money.R;

import java.util.ArrayList;
import java.util.List;

public class PreviewActivity extends Activity {
    /**
     * Parallel to moneys: entry i of each array belongs to the button added i-th to btns, so both
     * arrays need at least as many entries as there are buttons.
     */
    private static String[] names = new String[]{"学习", "报销", "还款"};
    private static String[] moneys = new String[]{"-30.00", "+100.00", "50.00"};
    private List<ImageView> btns = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            StatusBarUtils.setStatusBarTransparenLight(this);
        } catch (Exception ex) {
            Log.e("LaunchActivity", "setStatusBarError", ex);
        }
        setContentView(R.layout.app_preview);

        View back = findViewById(R.id.backLaunch);
        if(back != null){
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goLaunchActivity();
                }
            });
        }
        // Adding order fixes the index: btn1 shows entry 0, btn2 entry 1 and btn3 entry 2.
        btns.add(findViewById(R.id.btn1));
        btns.add(findViewById(R.id.btn2));
        btns.add(findViewById(R.id.btn3));

        for(int i= 0; i < btns.size(); ++i){
            // A per-iteration copy, because the anonymous listener can capture only an effectively
            // final local and not the loop counter.
            int index = i;
            btns.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSwitchDlg(index);
                }
            }
            );
        }
    }

    private void showSwitchDlg(int index){
        String name = names[index];
        try {
            // No dialog is built once the activity is finishing, for example after the back view
            // has started MainActivity.
            if (isFinishing())
                return;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            View alertLayout = View.inflate(this, R.layout.preview_alert, null);
            builder.setView(alertLayout);
            final AlertDialog dialog = builder.create();
            dialog.show();
            try {
                // The dialog width comes from the activity's own launch_window view, not from the
                // dialog layout: a 1000 px wide view gives an 800 px dialog. Without that view the
                // dialog keeps its default size.
                View view = findViewById(R.id.launch_window);
                if (view != null) {
                    int width = (int)(view.getWidth() * 0.8);
                    int height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    dialog.getWindow().setLayout(width, height);
                }
            } catch (Exception e) {
                Log.e("PreviewActivity", "setDialog width error", e);
            }
            View btn_cancel = alertLayout.findViewById(R.id.btn_cancel);
            View btn_accept = alertLayout.findViewById(R.id.btn_accept);
            TextView message = alertLayout.findViewById(R.id.message);
            TextView title = alertLayout.findViewById(R.id.title);
            if (message != null)
                message.setText(moneys[index]);
            if(title != null)
                title.setText(names[index]);
            // Both buttons only close the dialog; nothing else depends on which one is pressed.
            if (btn_cancel != null) {
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
            if (btn_accept != null) {
                btn_accept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        } catch (Exception e) {
            Log.e("PreviewActivity", "showSCActivity error", e);
        }
    }

    private void goLaunchActivity() {
        Intent intent = new Intent(PreviewActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        // Finishing is posted 100 ms later on the main thread, after MainActivity has been asked
        // to start.
        new Handler().postDelayed(() -> finish(), 100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
