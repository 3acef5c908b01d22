/*
 * Checks the preview screen's buttons. The second button opens a dialog with its title and amount,
 * and the dialog's cancel button closes it. The back button starts MainActivity and then finishes
 * the preview.
 */
package com.dorsafen.money.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import com.dorsafen.money.HostTestBase;
import com.dorsafen.money.MainActivity;
import com.dorsafen.money.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class PreviewActivityTest extends HostTestBase {

    @Test
    public void buttonsOpenTheirDialogAndBackOpensTheMainScreen() {
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class).setup().get();

        activity.findViewById(R.id.btn2).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog is the latest one Robolectric saw; its fields are read by the ids of its
        // custom layout.
        assertEquals("报销", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("+100.00", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());

        activity.findViewById(R.id.backLaunch).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Finishing is checked only after 100 ms of main-looper time, which lets the activity
        // finish from a posted or delayed step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(activity.isFinishing());
    }
}
