/*
 * Checks how the app finds and keeps its database. A database left in the external storage folder
 * is offered for moving in a dialog that names both the old path and the approved one. It is moved
 * only after both storage permissions are granted, and a refusal finishes the activity. The later
 * tests build tables at versions 7, 15 and older, then check that starting the app or calling
 * onUpgrade directly adds the later columns, renews the search view and stores the current
 * version.
 */
package com.lantarel.reloadcost;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LegacyDatabaseTest extends AppTestBase {
    /**
     * The two permissions are requested and answered together; the result arrays passed below must
     * follow this order.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Puts a database with one load where the app looks for the old one; mkdirs makes the folder
     * if it is not there yet and does nothing if it already is.
     */
    private static File legacyDB() {
        File folder = new File(Environment.getExternalStorageDirectory(), SqlHelper.DBFOLDER);
        folder.mkdirs();
        File legacy = new File(folder, SqlHelper.DATABASE_NAME);
        saveLoads(legacy, new Object[]{"30-30", "Lever", 150.0, "RN"});
        return legacy;
    }

    /**
     * Checks that the dialog names both the source file and the target before accepting it;
     * accepting it leads to the permission request checked below.
     */
    private void startAndPressOk(File legacy) {
        start();
        String info = text(dialog(), R.id.permissions_info);
        assertTrue(info.contains(legacy.getAbsolutePath()));
        assertTrue(info.contains(approvedDB().getAbsolutePath()));
        press(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void theLegacyDatabaseMovesOnceStorageIsGranted() {
        startAndPressOk(legacyDB());
        // Accepting must have asked for both storage permissions, in the order of STORAGE.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(STORAGE, request.requestedPermissions);
        // Robolectric records the request without answering it, so the test delivers the user's
        // answer itself.
        activity.onRequestPermissionsResult(request.requestCode, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // After the grant, the approved file exists and holds the legacy row, so Find lists
        // exactly one load.
        assertTrue(approvedDB().exists());
        assertEquals("30-30", screen(SqlHelper.FLD_CALIBER_NAME));
        menu(R.id.menu_find);
        assertEquals(1, ((ListView) dialog().findViewById(R.id.llLoad)).getAdapter().getCount());
    }

    @Test
    public void refusedStorageEndsTheApp() {
        startAndPressOk(legacyDB());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // One denial of the two is enough to finish the activity and leave the database unmoved.
        activity.onRequestPermissionsResult(request.requestCode, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
        assertFalse(approvedDB().exists());
    }

    @Test
    public void heldPermissionsAreNotAskedAgain() {
        // With both permissions already held, accepting the dialog moves the file without any new
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        startAndPressOk(legacyDB());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals("30-30", screen(SqlHelper.FLD_CALIBER_NAME));
    }

    @Test
    public void noDialogWithoutALegacyDatabaseOrOnceMoved() {
        // Neither a missing legacy file nor one beside an approved database brings up the dialog.
        start();
        assertNull(ShadowDialog.getLatestDialog());

        saveLoads(approvedDB(), new Object[]{".308", "Range", 168.0, "HPBT"});
        // A legacy file exists now as well, but the approved database is the one used: its .308
        // row shows, not 30-30.
        legacyDB();
        start();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(".308", screen(SqlHelper.FLD_CALIBER_NAME));
    }

    /** A version 15 table: the version 16 one without MeaureType. */
    private static SQLiteDatabase version15(File file) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // This works only while DATABASE_CREATE contains the exact text ',MeaureType text';
        // otherwise the table keeps the column and no longer looks like version 15.
        db.execSQL(SqlHelper.DATABASE_CREATE.replace(",MeaureType text", ""));
        db.execSQL(SqlHelper.VIEW_CREATE);
        db.execSQL("insert into dimReload (Caliber, ReloadTitle) values ('243 Win', 'Varmint')");
        // The stored version is what the helper compares with DATABASE_VERSION to decide whether
        // onUpgrade runs.
        db.setVersion(15);
        return db;
    }

    @Test
    public void aVersion15DatabaseIsUpgraded() {
        // Closed before start so that the app opens the file afresh and upgrades it from 15.
        version15(approvedDB()).close();
        start();
        assertEquals("243 Win", screen(SqlHelper.FLD_CALIBER_NAME));
        // The MeaureType column added by the upgrade is empty for the old row.
        assertEquals("", screen(SqlHelper.FLD_MEASURE_TYPE));
        assertEquals(SqlHelper.DATABASE_VERSION, SQLiteDatabase.openDatabase(approvedDB().getPath(), null, SQLiteDatabase.OPEN_READONLY).getVersion());
    }

    @Test
    public void aVersion7DatabaseGetsEveryLaterColumn() {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(approvedDB(), null);
        // Cuts the create statement just before BulletWeight and closes the bracket, giving a
        // table without that column or any column after it.
        db.execSQL(SqlHelper.DATABASE_CREATE.substring(0, SqlHelper.DATABASE_CREATE.indexOf(",BulletWeight")) + ")");
        db.execSQL("create view vwSearch as select Caliber, ReloadTitle as nm, _id from dimReload");
        db.execSQL("insert into dimReload (Caliber, ReloadTitle, OAL) values ('30-06', 'Elk', 3.34)");
        db.setVersion(7);
        db.close();
        start();
        // OAL from version 7 survives the upgrade, while BulletWeight, added by a later step,
        // starts empty.
        assertEquals("3.34", screen(SqlHelper.FLD_OAL));
        assertEquals("", screen(SqlHelper.FLD_BULLET_WEIGHT));
        menu(R.id.menu_find);
        // This row has no weight or style, so the name from the search view is left as just '
        // Elk'.
        assertEquals(Collections.singletonList("30-06| Elk|1"), listRows(dialog().findViewById(R.id.llLoad)));
    }

    /** An older dimReload table with one row, in memory. */
    private static SQLiteDatabase older(String columns) {
        // A null path gives an in-memory database that is gone on close, so each call starts from
        // nothing.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("create table dimReload (_id integer primary key autoincrement, " + columns + ")");
        // One row, so that values the upgrade steps fill in can be read back.
        db.execSQL("insert into dimReload (Caliber) values ('22 LR')");
        return db;
    }

    @Test
    public void upgradeStepsAddTheirColumns() {
        // The null name is fine here because the helper is used only for onUpgrade, on databases
        // handed in directly.
        SqlHelper helper = new SqlHelper(RuntimeEnvironment.getApplication(), null, null, SqlHelper.DATABASE_VERSION);
        SQLiteDatabase db = version15(new File(RuntimeEnvironment.getApplication().getCacheDir(), "old.db"));
        // Only the step from 15 to 16 runs, and its column is added last.
        helper.onUpgrade(db, 15, 16);
        assertTrue(columns(db).endsWith(",MeaureType"));
        db.close();

        db = older("ReloadTitle text, Caliber text, BulletName text");
        db.execSQL("create view vwSearch as select Caliber, ReloadTitle as nm, _id from dimReload");
        helper.onUpgrade(db, 14, 15);
        assertEquals("_id,ReloadTitle,Caliber,BulletName,BulletWeight,BulletStyle,ResultsVelocity,ResultsVelocityMeasurement,"
                + "ResultsVelocityGroupSize,ResultsVelocityGroupSizeMeasurement,ResultsShotCount,ResultsTargetDistance,"
                + "ResultsTargetDistanceMeasurement", columns(db));
        db.execSQL("update dimReload set BulletWeight = 40, BulletStyle = 'LRN', ReloadTitle = 'Squirrel'");
        // Traces the renewed view: weight 40, style LRN and title Squirrel give '40 LRN
        // Squirrel', with two spaces before the title.
        assertEquals("40 LRN  Squirrel", first(db, "select nm from vwSearch"));
        db.close();

        db = older("ReloadTitle text, Caliber text");
        // The step from 3 to 4 gives existing rows the metallic reload type and adds the component
        // name, notes and wad columns.
        helper.onUpgrade(db, 3, 4);
        assertEquals(SqlHelper.RELOAD_TYPE_METALIC, first(db, "select ReloadType from dimReload"));
        assertTrue(columns(db).contains(",BulletName,PrimerName,PowderName,CaseName,Notes,WadQty,WadCost,ShotOz,WadName,"));
        db.close();

        db = older("ReloadTitle text, Caliber text, BulletName text");
        // A jump from 4 to 16 runs every step in between; the expected list shows the order in
        // which the steps add columns, which differs from the order in DATABASE_CREATE.
        helper.onUpgrade(db, 4, 16);
        assertEquals("_id,ReloadTitle,Caliber,BulletName,WadQty,WadCost,ShotOz,WadName,ReloadType,OAL,CaseTrimLength,BulletWeight,"
                + "BulletStyle,ResultsVelocity,ResultsVelocityMeasurement,ResultsVelocityGroupSize,ResultsVelocityGroupSizeMeasurement,"
                + "ResultsShotCount,ResultsTargetDistance,ResultsTargetDistanceMeasurement,MeaureType", columns(db));
        db.close();
    }

    /**
     * Reads the first column of the first row; the result of moveToFirst is not checked, so each
     * query used here must return a row.
     */
    private static String first(SQLiteDatabase db, String sql) {
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        return value;
    }

    private static String columns(SQLiteDatabase db) {
        // With limit 0 no rows come back, but the cursor still gives the column names in table
        // order.
        Cursor c = db.rawQuery("select * from dimReload limit 0", null);
        String names = String.join(",", c.getColumnNames());
        c.close();
        return names;
    }
}
