/*
 * Covers exporting sessions to CSV and the best-rep rules. One rep is exported to a file in the
 * "Circuband" folder under external storage. A plain file in that folder's place makes the export
 * fail with a toast. Best values are taken per side, and over the whole session or only the latest
 * set depending on GraphFragment.LIMIT_BEST_REP_TO_SET.
 */
package com.jaldedex.CircubandApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class SessionTest extends AppHarness {

    @Test
    public void exportWritesTheSessionsRepsToCsv() throws Exception {
        GraphFragment.REPS_PER_SET = 1;
        rep(zeroedLeft(), 374);

        shadowOf(activity).clickMenuItem(R.id.export_csv);
        assertEquals("Session exported", ShadowToast.getTextOfLatestToast());
        File[] files = new File(Environment.getExternalStorageDirectory(), "Circuband").listFiles();
        List<String> lines = Files.readAllLines(files[0].toPath());
        assertEquals("Force Value,Band Side,Rate of Force Development,Set Number", lines.get(0));
        // The rate column is matched loosely because its value depends on timing; "E" allows the
        // scientific notation that Double.toString can produce.
        assertTrue(lines.get(1), lines.get(1).matches("10\\.0,LEFT,[0-9.E]+,1"));
        assertEquals(2, lines.size());
    }

    @Test
    public void exportFailureIsShown() throws Exception {
        // A plain file named Circuband sits where the export folder should be, so the export
        // cannot write there.
        new File(Environment.getExternalStorageDirectory(), "Circuband").createNewFile();
        shadowOf(activity).clickMenuItem(R.id.export_csv);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Export failed"));
    }

    @Test
    public void bestRepIsPerSideAndPerSetOrSession() {
        Session session = new Session(activity);
        session.addRep(new Repetition(10.0, 500L, 900L, Repetition.Side.LEFT), 1);
        session.addRep(new Repetition(8.0, 400L, 900L, Repetition.Side.RIGHT), 1);
        session.addRep(new Repetition(6.0, 300L, 900L, Repetition.Side.LEFT), 2);

        assertEquals(10.0, session.getBestRepValueLeft(), 0);
        // The left rate of 196 comes from the 10 kg rep in set 1, not from the 6 kg rep in set 2.
        assertEquals(196.0, session.getBestRepRateLeft(), 1e-9);
        assertEquals(8.0, session.getBestRepValueRight(), 0);
        assertEquals(10.0, session.getBestSessionRep(), 0);
        assertEquals(196.0, session.getBestSessionRFD(), 1e-9);

        GraphFragment.LIMIT_BEST_REP_TO_SET = true;
        // Limited to the latest set (set 2), the left best is the 6 kg rep, and the right side,
        // with no rep in that set, gives 0.0.
        assertEquals(6.0, session.getBestRepValueLeft(), 0);
        assertEquals(0.0, session.getBestRepValueRight(), 0);
        List<Repetition> shown = session.getRepSubArray();
        // The list has 12 entries although only three reps were added, and the newest rep comes
        // last.
        assertEquals(12, shown.size());
        assertEquals(6.0, shown.get(11).getValue(), 0);
    }
}
