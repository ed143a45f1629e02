/*
 * Exercises sharing loads as CSV. Export lists the loads in a dialog of ticks and writes a header
 * plus one quoted row per ticked load to the document chosen. Import reads a file, lists its rows
 * for ticking and saves the ticked ones as new loads. The tests also check the messages for empty
 * files, missing columns and files of another kind, and that a full load sent through export and
 * import comes back unchanged apart from line endings.
 */
package com.lantarel.reloadcost;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends AppTestBase {
    /**
     * Every dimReload column, quoted, 37 in all; export must write exactly this line and import
     * expects these names.
     */
    private static final String HEADER = "\"_id\",\"ReloadTitle\",\"Caliber\",\"ReloadType\",\"BulletName\",\"BulletQty\","
            + "\"BulletCost\",\"PrimerName\",\"PowderQty\",\"PowderCost\",\"PowderLoadQty\",\"PowderName\",\"PrimerQty\","
            + "\"PrimerCost\",\"CaseName\",\"CaseQty\",\"CaseCost\",\"CaseUses\",\"RetailQty\",\"RetailCost\",\"WadQty\","
            + "\"WadCost\",\"ShotOz\",\"WadName\",\"Notes\",\"OAL\",\"CaseTrimLength\",\"BulletWeight\",\"BulletStyle\","
            + "\"ResultsVelocity\",\"ResultsVelocityMeasurement\",\"ResultsVelocityGroupSize\","
            + "\"ResultsVelocityGroupSizeMeasurement\",\"ResultsShotCount\",\"ResultsTargetDistance\","
            + "\"ResultsTargetDistanceMeasurement\",\"MeaureType\"";

    private File document(String name, String... lines) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        // Files.write ends each line, the last one included, with a line separator.
        Files.write(file.toPath(), Arrays.asList(lines));
        return file;
    }

    private static ListView shareList() {
        // The share dialog's whole content view is the list, so the cast holds.
        return (ListView) shadowOf(dialog()).getView();
    }

    private void importFile(File file) {
        menu(R.id.menu_share_import);
        // Import must ask for an existing document through ACTION_OPEN_DOCUMENT.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, answerPicker(file).getAction());
    }

    @Test
    public void exportWritesTheTickedLoads() throws Exception {
        saveLoads(approvedDB(), new Object[]{".308", "Range", 168.0, "HPBT"}, new Object[]{"9mm", "Plinking", 115.0, "FMJ"});
        start();
        menu(R.id.menu_share_export);
        ListView list = shareList();
        assertEquals(Arrays.asList(".308 HPBT Range", "9mm FMJ Plinking"), listRows(list));
        // Ticking row 0 twice clears it again, leaving only the second load ticked.
        clickRow(list, 0);
        clickRow(list, 1);
        clickRow(list, 0);
        assertFalse(((CheckedTextView) list.getAdapter().getView(0, null, list)).isChecked());
        assertTrue(((CheckedTextView) list.getAdapter().getView(1, null, list)).isChecked());
        press(AlertDialog.BUTTON_POSITIVE);
        // One ticked load gives one kept entry.
        assertEquals(1, activity.aSharingSelectedPtrs.size());

        File csv = new File(activity.getCacheDir(), "shared.csv");
        // Export asks for a new document through ACTION_CREATE_DOCUMENT.
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, answerPicker(csv).getAction());
        List<String> lines = Files.readAllLines(csv.toPath());
        assertEquals(2, lines.size());
        assertEquals(HEADER, lines.get(0));
        // The exported row keeps database id 2 and puts the title before the caliber, as in
        // HEADER.
        assertTrue(lines.get(1).startsWith("\"2\",\"Plinking\",\"9mm\","));
        assertEquals("Shared Loads saved.", alertMessage());
    }

    @Test
    public void importSavesTheTickedLoads() throws Exception {
        saveLoads(approvedDB(), new Object[]{".308", "Range", 168.0, "HPBT"});
        start();
        // Values for every column after the caliber, in HEADER order; substring(6) cuts off the
        // leading ',"",""' so that each line puts its own id, title and caliber in front.
        String row = ",\"\",\"\",\"METALIC\",\"\",\"100\",\"30\",\"\",\"1\",\"40\",\"5\",\"\",\"100\",\"8\",\"\",\"50\",\"20\","
                + "\"5\",\"50\",\"30\",\"0\",\"0\",\"0\",\"\",\"\",\"2.8\",\"2\",\"\",\"\",\"0\",\"\",\"0\",\"\",\"0\",\"0\",\"\",\"\"";
        importFile(document("in.csv", HEADER, "\"7\",\"Deer\",\"30-06\"" + row.substring(6), "\"8\",\"Steel\",\"38 Spl\"" + row.substring(6)));
        ListView list = shareList();
        // Rows are labelled by caliber and title, in file order.
        assertEquals(Arrays.asList("30-06 Deer", "38 Spl Steel"), listRows(list));
        clickRow(list, 1);
        press(AlertDialog.BUTTON_POSITIVE);

        assertEquals("38 Spl", screen(SqlHelper.FLD_CALIBER_NAME));
        // The ticked row's BulletCost of 30 shows as $30.00 and its OAL as 2.8.
        assertEquals("$30.00", screen(SqlHelper.FLD_BULLET_COST));
        assertEquals("2.8", screen(SqlHelper.FLD_OAL));
        menu(R.id.menu_find);
        // The imported load gets the next id, 2, not its file id 8, and its empty BulletWeight
        // comes out as 0 in '0   Steel'.
        assertEquals(Arrays.asList(".308|168 HPBT  Range|1", "38 Spl|0   Steel|2"), listRows(dialog().findViewById(R.id.llLoad)));
    }

    @Test
    public void importReportsFilesItCannotTake() throws Exception {
        start();
        importFile(document("empty.csv", HEADER));
        assertEquals("File empty - nothing to load.", alertMessage());

        // Dropping Notes and OAL from the header makes the message name them, in header order.
        importFile(document("few.csv", HEADER.replace(",\"Notes\",\"OAL\"", ""), "\"1\",\"Deer\""));
        assertEquals("Required fields are missing: Notes,OAL", alertMessage());

        importFile(document("other.csv", "\"name\",\"caliber\"", "\"Deer\",\"30-06\""));
        // None of the 37 expected names match these lowercase headers, so the message gives a
        // count and not the names.
        assertEquals("37 fields are missing in the file. Probably not a load file.", alertMessage());

        importFile(document("bad.csv", HEADER, "\"1\",\"Deer\",\"30-06\",\"METALIC\",\"\",\"lots\""));
        // The word 'lots' in the BulletQty column is not a number; the row is still offered, with
        // its label flagged.
        assertEquals(Arrays.asList("30-06 Deer {bad values ignored}"), listRows(shareList()));
    }

    @Test
    public void anExportedLoadComesBackTheSame() throws Exception {
        // A title holding quotes and a newline, and later a tab in Notes, put CSV quoting to the
        // test on the round trip.
        saveLoads(approvedDB(), new Object[]{".308", "Range \"A\"\nline two", 168.0, "HPBT"});
        SQLiteDatabase db = SQLiteDatabase.openDatabase(approvedDB().getPath(), null, 0);
        db.execSQL("update dimReload set ReloadType='METALIC', BulletName='SMK', BulletQty=100, PowderName='CCI',"
                + " PrimerName='Varget', PowderQty=1, PowderCost=39.99, PowderLoadQty=44.5, PrimerQty=1000, PrimerCost=89.5,"
                + " CaseName='Lapua', CaseQty=100, CaseCost=120, CaseUses=5, RetailQty=20, RetailCost=45, WadQty=1, WadCost=0.1,"
                + " ShotOz=1.125, WadName='W', Notes='Tab\there', OAL=2.8, CaseTrimLength=2.005, ResultsVelocity=2650,"
                + " ResultsVelocityMeasurement='fps', ResultsVelocityGroupSize=0.75, ResultsVelocityGroupSizeMeasurement='in',"
                + " ResultsShotCount=5, ResultsTargetDistance=100, ResultsTargetDistanceMeasurement='yd', MeaureType='IMPERIAL(US)'");
        db.close();
        start();
        // The first 36 children of llFields each carry their column name as a tag, and that tag is
        // used to read each field.
        String[] columns = new String[36];
        String[] shown = new String[36];
        ViewGroup fields = activity.findViewById(R.id.llFields);
        for (int i = 0; i < 36; i++) {
            columns[i] = (String) fields.getChildAt(i).getTag();
            shown[i] = screen(columns[i]);
        }
        menu(R.id.menu_share_export);
        clickRow(shareList(), 0);
        press(AlertDialog.BUTTON_POSITIVE);
        File csv = new File(activity.getCacheDir(), "trip.csv");
        answerPicker(csv);

        importFile(csv);
        clickRow(shareList(), 0);
        press(AlertDialog.BUTTON_POSITIVE);
        // The imported copy is saved as a new load, id 2, beside the original.
        assertEquals(2, activity.idReload);
        for (int i = 0; i < 36; i++) {
            // A newline in the title comes back as CRLF after export and import, so the expected
            // text is adjusted; every other field must match exactly.
            assertEquals(columns[i], shown[i].replace("\n", "\r\n"), screen(columns[i]));
        }
    }
}
