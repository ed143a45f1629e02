/*
 * Checks the backup and restore flows end to end: the CloudNote dialog for each mode, the document
 * picker it launches, and what the main screen and Find list show afterwards. Backup must write a
 * byte-for-byte copy of the approved database to a created document whose suggested name matches
 * Reload_ plus fourteen digits. Restore must replace all loads with those in the picked file. A
 * plain-text file, a file damaged past its first page, or a cancelled picker must each raise its
 * own alert and leave the current loads in place.
 */
package com.lantarel.reloadcost;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackupRestoreTest extends AppTestBase {

    /**
     * Picked documents live in the cache folder, apart from the database path.
     */
    private File document(String name) {
        return new File(activity.getCacheDir(), name);
    }

    @Test
    public void backupCopiesTheDatabaseToThePickedDocument() throws Exception {
        saveLoads(approvedDB(), new Object[]{".308", "Range", 168.0, "HPBT"});
        start();
        menu(R.id.menu_backup);
        assertTrue(text(dialog(), R.id.cloud_note).startsWith("Backup saves"));
        press(AlertDialog.BUTTON_POSITIVE);

        File backup = document("backup.db");
        Intent picker = answerPicker(backup);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        assertTrue(picker.getStringExtra(Intent.EXTRA_TITLE).matches("Reload_\\d{14}\\.db"));
        // Whole-file comparison: the backup must be an exact copy.
        assertArrayEquals(Files.readAllBytes(approvedDB().toPath()), Files.readAllBytes(backup.toPath()));
        // Backup leaves the screen on the same load.
        assertEquals(".308", screen(SqlHelper.FLD_CALIBER_NAME));
    }

    @Test
    public void restoreReplacesTheLoadsWithTheBackups() {
        File backup = new File(RuntimeEnvironment.getApplication().getCacheDir(), "earlier.db");
        saveLoads(backup, new Object[]{"45 ACP", "Match", 230.0, "RN"});
        saveLoads(approvedDB(), new Object[]{".308", "Range", 168.0, "HPBT"}, new Object[]{"9mm", "Plinking", 115.0, "FMJ"});
        start();
        menu(R.id.menu_restore);
        assertTrue(text(dialog(), R.id.cloud_note).startsWith("Restore replaces"));
        press(AlertDialog.BUTTON_POSITIVE);

        assertEquals(Intent.ACTION_OPEN_DOCUMENT, answerPicker(backup).getAction());
        // Both earlier loads are gone: the restored load is now first, and the Find list below has
        // only its row.
        assertEquals("45 ACP", screen(SqlHelper.FLD_CALIBER_NAME));
        menu(R.id.menu_find);
        // The expected text is the Find row for the one restored load, its views joined by
        // rowText.
        assertEquals(Collections.singletonList("45 ACP|230 RN  Match|1"), listRows(dialog().findViewById(R.id.llLoad)));
    }

    @Test
    public void restoreRefusesAFileThatIsNotADatabase() throws Exception {
        saveLoads(approvedDB(), new Object[]{".308", "Range", 168.0, "HPBT"});
        start();
        File notes = document("notes.txt");
        Files.write(notes.toPath(), "Not a database, just some notes".getBytes());
        menu(R.id.menu_restore);
        press(AlertDialog.BUTTON_POSITIVE);
        answerPicker(notes);

        // The refusal comes before any copy: the screen and the Find list still hold the one
        // original load.
        assertEquals("Could not restore DB. Error=Restore file not DB", alertMessage());
        assertEquals(".308", screen(SqlHelper.FLD_CALIBER_NAME));
        menu(R.id.menu_find);
        assertEquals(1, ((ListView) dialog().findViewById(R.id.llLoad)).getAdapter().getCount());

        File damaged = document("damaged.db");
        saveLoads(damaged, new Object[]{"45 ACP", "Match", 230.0, "RN"});
        byte[] bytes = Files.readAllBytes(damaged.toPath());
        // Keeps the first 4096 bytes, which hold SQLite's header page, and overwrites the rest, so
        // the file still starts like a database but its contents are broken.
        Arrays.fill(bytes, 4096, bytes.length, (byte) 0xFF);
        Files.write(damaged.toPath(), bytes);
        menu(R.id.menu_restore);
        press(AlertDialog.BUTTON_POSITIVE);
        answerPicker(damaged);

        assertEquals("Could not restore DB. Error=DB corrupted", alertMessage());
        assertEquals(".308", screen(SqlHelper.FLD_CALIBER_NAME));
    }

    @Test
    public void cloudNoteHasOkOnly() {
        start();
        menu(R.id.menu_cloud);
        assertTrue(text(dialog(), R.id.cloud_note).startsWith("This app keeps its loads"));
        assertEquals(View.VISIBLE, dialog().getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        // The warning mode offers OK only, and OK starts no picker.
        assertEquals(View.GONE, dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        press(AlertDialog.BUTTON_POSITIVE);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void aClosedPickerOrACancelledNoteChangesNothing() throws Exception {
        saveLoads(approvedDB(), new Object[]{".308", "Range", 168.0, "HPBT"});
        start();
        byte[] before = Files.readAllBytes(approvedDB().toPath());
        menu(R.id.menu_restore);
        press(AlertDialog.BUTTON_NEGATIVE);
        // Cancel in the note starts no picker at all.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        menu(R.id.menu_restore);
        press(AlertDialog.BUTTON_POSITIVE);
        answerPicker(null);
        // A cancelled picker gives a generic failure alert, and the database bytes stay identical.
        assertEquals("Request failed. Try again later.", alertMessage());
        assertArrayEquals(before, Files.readAllBytes(approvedDB().toPath()));
        assertEquals(".308", screen(SqlHelper.FLD_CALIBER_NAME));
    }
}
