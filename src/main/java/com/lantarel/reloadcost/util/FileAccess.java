/*
 * Copies the app's SQLite database out to a user-chosen document and back, and writes or reads
 * shared loads as CSV, all through the Storage Access Framework document pickers. Each public
 * starter opens a picker with startActivityForResult under its own request code. processIntent
 * takes the picker's result and passes it, by that code, to one of four private handlers. The
 * handlers work on state held by MainActivity: the database file and its connection, which are
 * closed before a copy and relinked after, and the aSharingSelectedPtrs list, which export reads
 * and import refills. Failures reach the user through Utils.alert and are not thrown to callers.
 */
package com.lantarel.reloadcost.util;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import com.lantarel.reloadcost.MainActivity;
import com.lantarel.reloadcost.SqlHelper;
import com.lantarel.reloadcost.Utils;
import com.lantarel.reloadcost.dialogs.SharedLoad;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.List;

public class FileAccess {
    /**
     * Appended to a load's title on import whenever one of its cells cannot be applied, so the
     * user can see that the load lost values.
     */
    private final static String BAD_DATA = " {bad values ignored}";
    /**
     * The four request codes are distinct, so processIntent can tell from the returned code which
     * picker produced a result.
     */
    private final static int BACKUP_DB = 2;
    private final static int RESTORE_DB = 3;
    private final static int EXPORT_FILE = 4;
    private final static int IMPORT_FILE = 5;
    /**
     * Owning activity, used to launch pickers, open content URIs, reach the database file and
     * handles, and show alerts.
     */
    private MainActivity mainActivity;

    public FileAccess(MainActivity activity) {
        mainActivity = activity;
    }

    /* Backup DB functions */
    public void backupDB() {
        // Proposes a file name carrying a date-time stamp, so successive backups do not suggest
        // the same name; the user may still change it in the picker.
        String dbName = "Reload_" + Utils.getDateTimeStamp() + ".db";
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The SQLite MIME type is only a hint to the picker about the kind of document being
        // created; the bytes are copied later by processBackup.
        intent.setType("application/x-sqlite3");
        intent.putExtra(Intent.EXTRA_TITLE, dbName);
        try {
            // Only launches the picker; the copy happens once the result comes back through
            // processIntent with BACKUP_DB.
            mainActivity.startActivityForResult(intent, BACKUP_DB);
        } catch (Exception e) {
            Utils.alert("Backup failed: Error=" + e.getMessage(), mainActivity);
        }
    }

    /**
     * Opens a picker for any file type, since stored backups may not carry a SQLite MIME type;
     * processRestore checks the content itself.
     */
    public void restoreDB() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        try {
            mainActivity.startActivityForResult(intent, RESTORE_DB);
        } catch (Exception e) {
            Utils.alert("Backup failed: Error=" + e.getMessage(), mainActivity);
        }
    }

    /* Export and Import functions */
    public void exportSharedLoads() {
        // Starts the export by asking for a CSV document to create; the rows are written in
        // processExport from the loads already in aSharingSelectedPtrs.
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/csv");
        intent.putExtra(Intent.EXTRA_TITLE, "shared_loads.csv");
        try {
            mainActivity.startActivityForResult(intent, EXPORT_FILE);
        } catch (Exception e) {
            Utils.alert("Export failed: Error=" + e.getMessage(), mainActivity);
        }
    }

    /**
     * Starts an import by asking for any document; processImport parses it as CSV and checks the
     * header.
     */
    public void importSharedLoads() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        try {
            mainActivity.startActivityForResult(intent, IMPORT_FILE);
        } catch (Exception e) {
            Utils.alert("Import failed: Error=" + e.getMessage(), mainActivity);
        }
    }

    /* Process request values */
    public void processIntent(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including the user backing out of the picker, only
        // shows a retry alert and touches no state.
        if (resultCode == Activity.RESULT_OK) {
            // A RESULT_OK result with a code not listed here falls through every branch and does
            // nothing.
            if(requestCode == BACKUP_DB) {
                processBackup(data);
            } else if(requestCode == RESTORE_DB) {
                processRestore(data);
            } else if(requestCode == EXPORT_FILE) {
                processExport(data);
            } else if(requestCode == IMPORT_FILE) {
                processImport(data);
            }
        } else {
            Utils.alert("Request failed. Try again later.", mainActivity);
        }
    }

    /* Process file requests */
    private void processBackup(Intent data) {
        // The picker normally returns the chosen document in data.getData(); a null intent or a
        // null URI stops the backup with an alert before the database is closed.
        Uri uri;
        if (data == null) {
            Utils.alert("File destination not selected.", mainActivity);
        } else {
            uri = data.getData();
            if (uri == null) {
                Utils.alert("File destination not valid.", mainActivity);
            } else {
                FileChannel src = null;
                FileChannel dst = null;
                FileOutputStream f = null;
                try {
                    // The database is closed before its file is read, so the copy is not taken
                    // while the connection may still be writing to it.
                    mainActivity.closeDatabase();
                    // fileApprovedDB is the database file in use, and can change after a
                    // successful restore.
                    src = new FileInputStream(mainActivity.fileApprovedDB).getChannel();
                    ParcelFileDescriptor pfd = mainActivity.getContentResolver().openFileDescriptor(uri, "w");
                    f = new FileOutputStream(pfd.getFileDescriptor());
                    dst = f.getChannel();
                    // Copies src.size() bytes into the destination starting at offset 0; opening
                    // the descriptor in "w" mode gives a writable target.
                    dst.transferFrom(src, 0, src.size());
                } catch (Exception e) {
                    Utils.alert("Could not transfer DB to backup. Error=" + e.getMessage(), mainActivity);
                } finally {
                    // Each close has its own try, so a failure closing one channel does not keep
                    // the other from closing or skip the relink.
                    try {
                        if(src != null) { src.close(); }
                    } catch (Exception ignored) { }
                    try {
                        if(dst != null) {
                            dst.close();
                            f.close();
                        }
                    } catch (Exception ignored) { }
                    // Relinks the database in finally, so the app gets its connection back whether
                    // the copy succeeded or failed.
                    mainActivity.linkDatabase();
                }
            }
        }
    }

    /**
     * Copies the chosen file to tmp.db, checks the header, opens it, and runs an integrity check
     * before replacing the live database. A file failing any check is discarded and the current
     * database is left in place.
     */
    private void processRestore(Intent data) {
        Uri uri;
        if (data == null) {
            Utils.alert("File source not selected.", mainActivity);
        } else {
            uri = data.getData();
            if (uri == null) {
                Utils.alert("File source not valid.", mainActivity);
            } else {
                FileChannel src = null;
                FileChannel dst = null;
                FileInputStream f = null;
                SqlHelper helperDB = null;
                SQLiteDatabase dbTest = null;
                File testDb = null;
                try {
                    // tmp.db sits beside the live database in sdkExternalFilePath; any leftover
                    // copy from an earlier attempt is deleted first, so the checks always see this
                    // file.
                    testDb = new File(mainActivity.sdkExternalFilePath + "/tmp.db");
                    if (testDb.exists()) { testDb.delete(); }
                    testDb.createNewFile();
                    // The helper is closed here and reopened in the outer finally before the
                    // database is relinked, so every path out of this method restores it.
                    mainActivity.closeSqlHelper();
                    dst = new FileOutputStream(testDb).getChannel();
                    ParcelFileDescriptor pfd = mainActivity.getContentResolver().openFileDescriptor(uri, "r");
                    f = new FileInputStream(pfd.getFileDescriptor());
                    src = f.getChannel();
                    // Channels are closed and nulled at once, so the reads below see the whole
                    // file and the outer finally does not close them a second time.
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                    src = null;
                    dst = null;
                    //Check that the DB is actually readable
                    FileReader fr = null;
                    try {
                        // Any failure in this inner block is reported as a restore error and never
                        // touches the current database.
                        if (!testDb.exists() || !testDb.canRead()) {
                            throw new Exception("Cannot read restore file.");
                        }
                        fr = new FileReader(testDb);
                        // Reads the first 13 characters and compares them with "SQLite format",
                        // the start of the standard SQLite file header. A shorter file leaves '\0'
                        // characters in the buffer, so the comparison fails and the file is
                        // rejected.
                        char buf[] = new char[13];
                        fr.read(buf, 0, 13);
                        String dbCheck = String.valueOf(buf);
                        fr.close();
                        if (!dbCheck.equals("SQLite format")) {
                            throw new Exception("Restore file not DB");
                        }
                        File dbFile = new File(mainActivity.sdkExternalFilePath + File.separator + SqlHelper.DATABASE_NAME);
                        // Opening through SqlHelper confirms tmp.db can be opened as a database;
                        // the readable and integrity checks run on it before the current DB file
                        // is touched. The error handler leaves a corrupted tmp.db in place, so
                        // opening it fails instead of starting a new, empty database.
                        helperDB = new SqlHelper(mainActivity, testDb.getAbsolutePath(), null, SqlHelper.DATABASE_VERSION, dbObj -> { });
                        dbTest = helperDB.getReadableDatabase();
                        if (dbTest == null) {
                            throw new Exception("DB not writeable");
                        }
                        // isDatabaseIntegrityOk runs SQLite's integrity check over the opened
                        // copy; a corrupted file throws here and reaches the catch below.
                        if (!dbTest.isDatabaseIntegrityOk()) {
                            throw new Exception("DB corrupted");
                        }
                        helperDB.close();
                        // Only a file that passed the checks replaces the current DB file:
                        // tmp.db is renamed to reloadingcosts.db and fileApprovedDB repointed.
                        mainActivity.fileApprovedDB.delete();
                        testDb.renameTo(dbFile);
                        mainActivity.fileApprovedDB = dbFile;
                    } catch (Exception testException) {
                        Utils.alert("Could not restore DB. Error=" + testException.getMessage(), mainActivity);
                    } finally {
                        try {
                            if (helperDB != null) { helperDB.close(); }
                        } catch (Exception ignored) { }
                        try {
                            if (dbTest != null) { dbTest.close(); }
                        } catch (Exception ignored) { }
                        try {
                            if (fr != null) { fr.close(); }
                        } catch (Exception ignored) { }
                        try {
                            // After a successful rename, tmp.db no longer exists at this path, so
                            // this delete only removes the copy when a check failed.
                            if (testDb != null) { testDb.delete(); }
                        } catch (Exception ignored) { }
                    }
                } catch (Exception e) {
                    Utils.alert("Could not transfer DB from source. Error=" + e.getMessage(), mainActivity);
                } finally {

                    try {
                        if (dst != null) {
                            dst.close();
                        }
                    } catch (Exception ignored) {
                    }
                    try {
                        if (src != null) {
                            src.close();
                        }
                    } catch (Exception ignored) { }
                    try {
                        if (f != null) {
                            f.close();
                        }
                    } catch (Exception ignored) {
                    }
                    // Reopens the helper before linking the database, so the link uses a fresh
                    // helper on whichever file is current: the restored one or the old one.
                    mainActivity.openSqlHelper();
                    mainActivity.linkDatabase();
                }
            }
        }
    }

    private void processExport(Intent data) {
        Uri uri;
        // The array is written first as the header row and then reused as the row buffer for every
        // load; each cell is overwritten before each writeNext, and the column order must match
        // these names.
        String[] headers = {
                "_id",
                "ReloadTitle",
                "Caliber",
                "ReloadType",
                "BulletName",
                "BulletQty",
                "BulletCost",
                "PrimerName",
                "PowderQty",
                "PowderCost",
                "PowderLoadQty",
                "PowderName",
                "PrimerQty",
                "PrimerCost",
                "CaseName",
                "CaseQty",
                "CaseCost",
                "CaseUses",
                "RetailQty",
                "RetailCost",
                "WadQty",
                "WadCost",
                "ShotOz",
                "WadName",
                "Notes",
                "OAL",
                "CaseTrimLength",
                "BulletWeight",
                "BulletStyle",
                "ResultsVelocity",
                "ResultsVelocityMeasurement",
                "ResultsVelocityGroupSize",
                "ResultsVelocityGroupSizeMeasurement",
                "ResultsShotCount",
                "ResultsTargetDistance",
                "ResultsTargetDistanceMeasurement",
                "MeaureType",
        };
        if (data == null) {
            Utils.alert("File not selected.", mainActivity);
        } else {
            uri = data.getData();
            if (uri == null) {
                Utils.alert("File not valid.", mainActivity);
            } else {
                ParcelFileDescriptor pfd = null;
                CSVWriter csvWriter = null;
                try {
                    pfd = mainActivity.getContentResolver().openFileDescriptor(uri, "w");
                    csvWriter = new CSVWriter(new FileWriter(pfd.getFileDescriptor()));
                    csvWriter.writeNext(headers);
                    // Writes one row for each SharedLoad the user picked for sharing; an empty
                    // list yields a file with only the header row.
                    for (SharedLoad l : mainActivity.aSharingSelectedPtrs) {
                        // Numeric values are written with Double.toString, such as "12.5" or
                        // "0.0"; import reads them back with Float.parseFloat.
                        headers[0] = Long.toString(l.getPK_ID());
                        // Text values go through Utils.adjustString before writing.
                        headers[1] = Utils.adjustString(l.getFLD_RELOAD_TITLE());
                        headers[2] = Utils.adjustString(l.getFLD_CALIBER_NAME());
                        headers[3] = Utils.adjustString(l.getFLD_RELOAD_TYPE());
                        headers[4] = Utils.adjustString(l.getFLD_BULLET_NAME());
                        headers[5] = Double.toString(l.getFLD_BULLET_QTY());
                        headers[6] = Double.toString(l.getFLD_BULLET_COST());
                        // The name columns use the same pairing that processImport reads back, so
                        // a file written here returns each name to the field it came from.
                        headers[7] = Utils.adjustString(l.getFLD_POWDER_NAME());
                        headers[8] = Double.toString(l.getFLD_POWDER_QTY());
                        headers[9] = Double.toString(l.getFLD_POWDER_COST());
                        headers[10] = Double.toString(l.getFLD_POWDER_LOAD_QTY());
                        headers[11] = Utils.adjustString(l.getFLD_PRIMER_NAME());
                        headers[12] = Double.toString(l.getFLD_PRIMER_QTY());
                        headers[13] = Double.toString(l.getFLD_PRIMER_COST());
                        headers[14] = Utils.adjustString(l.getFLD_CASE_NAME());
                        headers[15] = Double.toString(l.getFLD_CASE_QTY());
                        headers[16] = Double.toString(l.getFLD_CASE_COST());
                        headers[17] = Double.toString(l.getFLD_CASE_USES());
                        headers[18] = Double.toString(l.getFLD_RETAIL_QTY());
                        headers[19] = Double.toString(l.getFLD_RETAIL_COST());
                        headers[20] = Double.toString(l.getFLD_WAD_QTY());
                        headers[21] = Double.toString(l.getFLD_WAD_COST());
                        headers[22] = Double.toString(l.getFLD_SHOT_OZ());
                        headers[23] = Utils.adjustString(l.getFLD_WAD_NAME());
                        headers[24] = Utils.adjustString(l.getFLD_NOTES());
                        headers[25] = Double.toString(l.getFLD_OAL());
                        headers[26] = Double.toString(l.getFLD_CASE_TRIM_LENGTH());
                        // A bullet weight of 0 is written as a null cell, so the column holds no
                        // number. On import an empty cell is skipped, leaving the new load's
                        // default weight.
                        if (l.getFLD_BULLET_WEIGHT() != 0) {
                            headers[27] = Double.toString(l.getFLD_BULLET_WEIGHT());
                        } else {
                            headers[27] = null;
                        }
                        headers[28] = Utils.adjustString(l.getFLD_BULLET_STYLE());
                        headers[29] = Double.toString(l.getFLD_VELOCITY());
                        headers[30] = Utils.adjustString(l.getFLD_VELOCITY_MEASUREMENT());
                        headers[31] = Double.toString(l.getFLD_GROUPSIZE());
                        headers[32] = Utils.adjustString(l.getFLD_GROUPSIZE_MEASUREMENT());
                        headers[33] = Double.toString(l.getFLD_SHOTCOUNT());
                        headers[34] = Double.toString(l.getFLD_TARTGETDISTANCE());
                        headers[35] = Utils.adjustString(l.getFLD_TARTGETDISTANCE_MEASUREMENT());
                        headers[36] = Utils.adjustString(l.getFLD_MEASURE_TYPE());
                        csvWriter.writeNext(headers);
                    }
                    // Flushed and closed inside the try, so the success alert appears only after
                    // writing ended without an exception.
                    csvWriter.flush();
                    csvWriter.close();
                    Utils.alert("Shared Loads saved.", mainActivity);
                } catch (Exception e) {
                    Utils.alert("Failed to export loads. Error=" + e.getMessage(), mainActivity);
                } finally {
                    // Closed on the error path too; a second close after the one above does
                    // nothing.
                    try {
                        if (csvWriter != null) { csvWriter.close(); }
                    } catch (Exception ignored) { }
                    try {
                        // The descriptor is closed separately from the writer, so its handle is
                        // released even when creating the writer failed.
                        if (pfd != null) { pfd.close(); }
                    } catch (Exception ignored) { }
                }
            }
        }
    }

    /**
     * Rebuilds aSharingSelectedPtrs from a CSV file whose first row names the columns; the header
     * must pass checkFields before any row is read. Rows are matched to fields by column name, so
     * column order in the file does not matter.
     */
    private void processImport(Intent data) {
        // The list is cleared before the picker result is checked, so a cancelled or invalid
        // selection also leaves it empty.
        mainActivity.aSharingSelectedPtrs.clear();
        Uri uri;
        if (data == null) {
            Utils.alert("File not selected.", mainActivity);
        } else {
            uri = data.getData();
            if (uri == null) {
                Utils.alert("File not valid.", mainActivity);
            } else {
                InputStream is = null;
                InputStreamReader isr = null;
                CSVReader csvReader = null;
                try {
                    ParcelFileDescriptor pfd = mainActivity.getContentResolver().openFileDescriptor(uri, "r");
                    is = new FileInputStream(pfd.getFileDescriptor());
                    isr = new InputStreamReader(is);
                    csvReader = new CSVReader(isr);
                    // readAll loads the whole file into memory, one String array per row.
                    List<String[]> records = csvReader.readAll();
                    String[] fieldNames;
                    // An empty file or one with only a header row throws here, and the catch shows
                    // the message as the alert.
                    if (records.size() <= 1) {
                        throw new Exception("File empty - nothing to load.");
                    } else {
                        fieldNames = records.get(0);
                        // checkFields throws before any row is parsed, so a bad header adds no
                        // loads to the list.
                        checkFields(fieldNames);
                    }
                    for (int i = 1; i < records.size(); i++) {
                        String[] recordRow = records.get(i);
                        SharedLoad newLoad = new SharedLoad();
                        // A row with more cells than the header throws on fieldNames[j]; the inner
                        // catch turns that into the same bad-value marker on the title.
                        for (int j = 0; j < recordRow.length; j++) {
                            try {
                                // Empty cells are skipped, leaving the SharedLoad's default for
                                // that field, such as the null bullet weight written on export.
                                if (recordRow[j] == null || recordRow[j].isEmpty()) { continue; }
                                // Columns with no case here, including "_id" and any extra column,
                                // are ignored, so imported loads do not take the source row ids.
                                switch (fieldNames[j]) {
                                    case "ReloadTitle":
                                        newLoad.setFLD_RELOAD_TITLE(recordRow[j]);
                                        break;
                                    case "Caliber":
                                        newLoad.setFLD_CALIBER_NAME(recordRow[j]);
                                        break;
                                    case "ReloadType":
                                        newLoad.setFLD_RELOAD_TYPE(recordRow[j]);
                                        break;
                                    case "BulletName":
                                        newLoad.setFLD_BULLET_NAME(recordRow[j]);
                                        break;
                                    case "BulletQty":
                                        // Numbers are parsed as float; a cell such as "abc" throws
                                        // NumberFormatException, which the catch below records on
                                        // the title.
                                        newLoad.setFLD_BULLET_QTY(Float.parseFloat(recordRow[j]));
                                        break;
                                    case "BulletCost":
                                        newLoad.setFLD_BULLET_COST(Float.parseFloat(recordRow[j]));
                                        break;
                                    // The name columns are mapped in the same pairing
                                    // processExport writes them, so a file exported by this class
                                    // reads back into the same fields.
                                    case "PrimerName":
                                        newLoad.setFLD_POWDER_NAME(recordRow[j]);
                                        break;
                                    case "PowderQty":
                                        newLoad.setFLD_POWDER_QTY(Float.parseFloat(recordRow[j]));
                                        break;
                                    case "PowderCost":
                                        newLoad.setFLD_POWDER_COST(Float.parseFloat(recordRow[j]));
                                        break;
                                    case "PowderLoadQty":
                                        newLoad.setFLD_POWDER_LOAD_QTY(Float.parseFloat(recordRow[j]));
                                        break;
                                    case "PowderName":
                                        newLoad.setFLD_PRIMER_NAME(recordRow[j]);
                                        break;
                                    case "PrimerQty":
                                        newLoad.setFLD_PRIMER_QTY(Float.parseFloat(recordRow[j]));
                                        break;
                                    case "PrimerCost":
                                        newLoad.setFLD_PRIMER_COST(Float.parseFloat(recordRow[j]));
                                        break;
                                    case "CaseName":
                                        newLoad.setFLD_CASE_NAME(recordRow[j]);
                                        break;
                                    case "CaseQty":
                                        newLoad.setFLD_CASE_QTY(Float.parseFloat(recordRow[j]));
                                        break;
                                    case "CaseCost":
                                        newLoad.setFLD_CASE_COST(Float.parseFloat(recordRow[j]));
                                        break;
                                    case "CaseUses":
                                        newLoad.setFLD_CASE_USES(Float.parseFloat(recordRow[j]));
                                        break;
                                    case "RetailQty":
                                        newLoad.setFLD_RETAIL_QTY(Float.parseFloat(recordRow[j]));
                                        break;
                                    case "RetailCost":
                                        newLoad.setFLD_RETAIL_COST(Float.parseFloat(recordRow[j]));
                                        break;
                                    case "WadQty":
                                        newLoad.setFLD_WAD_QTY(Float.parseFloat(recordRow[j]));
                                        break;
                                    case "WadCost":
                                        newLoad.setFLD_WAD_COST(Float.parseFloat(recordRow[j]));
                                        break;
                                    case "ShotOz":
                                        newLoad.setFLD_SHOT_OZ(Float.parseFloat(recordRow[j]));
                                        break;
                                    case "WadName":
                                        newLoad.setFLD_WAD_NAME(recordRow[j]);
                                        break;
                                    case "Notes":
                                        newLoad.setFLD_NOTES(recordRow[j]);
                                        break;
                                    case "OAL":
                                        newLoad.setFLD_OAL(Float.parseFloat(recordRow[j]));
                                        break;
                                    case "CaseTrimLength":
                                        newLoad.setFLD_CASE_TRIM_LENGTH(Float.parseFloat(recordRow[j]));
                                        break;
                                    case "BulletWeight":
                                        newLoad.setFLD_BULLET_WEIGHT(Float.parseFloat(recordRow[j]));
                                        break;
                                    case "BulletStyle":
                                        newLoad.setFLD_BULLET_STYLE(recordRow[j]);
                                        break;
                                    case "ResultsVelocity":
                                        newLoad.setFLD_VELOCITY(Float.parseFloat(recordRow[j]));
                                        break;
                                    case "ResultsVelocityMeasurement":
                                        newLoad.setFLD_VELOCITY_MEASUREMENT(recordRow[j]);
                                        break;
                                    case "ResultsVelocityGroupSize":
                                        newLoad.setFLD_GROUPSIZE(Float.parseFloat(recordRow[j]));
                                        break;
                                    case "ResultsVelocityGroupSizeMeasurement":
                                        newLoad.setFLD_GROUPSIZE_MEASUREMENT(recordRow[j]);
                                        break;
                                    case "ResultsShotCount":
                                        newLoad.setFLD_SHOTCOUNT(Float.parseFloat(recordRow[j]));
                                        break;
                                    case "ResultsTargetDistance":
                                        newLoad.setFLD_TARTGETDISTANCE(Float.parseFloat(recordRow[j]));
                                        break;
                                    case "ResultsTargetDistanceMeasurement":
                                        newLoad.setFLD_TARTGETDISTANCE_MEASUREMENT(recordRow[j]);
                                        break;
                                    case "MeaureType":
                                        newLoad.setFLD_MEASURE_TYPE(recordRow[j]);
                                        break;
                                }
                            } catch (Exception e) {
                                // Worked case: title "My Load" with BulletQty "abc" becomes "My
                                // Load {bad values ignored}", and a second bad cell appends the
                                // suffix again. If no title has been set yet, concatenation gives
                                // "null {bad values ignored}", and a ReloadTitle cell later in the
                                // row overwrites the marker.
                                newLoad.setFLD_RELOAD_TITLE(newLoad.getFLD_RELOAD_TITLE() + BAD_DATA);
                            }
                        }
                        // Gives every imported load a non-empty title, so it can still be shown
                        // and told apart in the import list.
                        if (newLoad.getFLD_RELOAD_TITLE() == null || newLoad.getFLD_RELOAD_TITLE().isEmpty()) {
                            newLoad.setFLD_RELOAD_TITLE("No Load Name from Source");
                        }
                        // Loads are added one row at a time, so rows handled before an unexpected
                        // error stay in the list.
                        mainActivity.aSharingSelectedPtrs.add(newLoad);
                    }
                } catch (Exception e) {
                    // The exception message is shown as the whole alert, so each throw site above
                    // carries user-facing text.
                    Utils.alert(e.getMessage(), mainActivity);
                } finally {
                    try {
                        if (csvReader != null) {
                            csvReader.close();
                        }
                    } catch (Exception ignored) {
                    }
                    try {
                        if (isr != null) {
                            isr.close();
                        }
                    } catch (Exception ignored) {
                    }
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception ignored) {
                    }
                    // Refreshes the import list in finally, so the screen shows the result even
                    // when parsing failed part way.
                    mainActivity.refreshImportList();
                }
            }
        }
    }

    /**
     * Checks that the header row names every column that processExport writes; extra columns are
     * allowed and order is ignored. It throws an exception whose message becomes the user alert in
     * processImport.
     */
    public void checkFields(String[] fieldNames) throws Exception {
        List<String> fields = Arrays.asList(fieldNames);
        // Each missing name is appended with a leading comma and counted, so the message can list
        // them and the count can pick which message to throw.
        String missingFields = "";
        int missing = 0;
        if (!fields.contains("_id")) { missingFields += ",_id";  missing++;}
        if (!fields.contains("ReloadTitle")) { missingFields += ",ReloadTitle"; missing++;}
        if (!fields.contains("Caliber")) { missingFields += ",Caliber"; missing++;}
        if (!fields.contains("ReloadType")) { missingFields += ",ReloadType"; missing++;}
        if (!fields.contains("BulletName")) { missingFields += ",BulletName"; missing++;}
        if (!fields.contains("BulletQty")) { missingFields += ",BulletQty"; missing++;}
        if (!fields.contains("BulletCost")) { missingFields += ",BulletCost"; missing++;}
        if (!fields.contains("PrimerName")) { missingFields += ",PrimerName"; missing++;}
        if (!fields.contains("PowderQty")) { missingFields += ",PowderQty"; missing++;}
        if (!fields.contains("PowderCost")) { missingFields += ",PowderCost"; missing++;}
        if (!fields.contains("PowderLoadQty")) { missingFields += ",PowderLoadQty"; missing++;}
        if (!fields.contains("PowderName")) { missingFields += ",PowderName"; missing++;}
        if (!fields.contains("PrimerQty")) { missingFields += ",PrimerQty"; missing++;}
        if (!fields.contains("PrimerCost")) { missingFields += ",PrimerCost"; missing++;}
        if (!fields.contains("CaseName")) { missingFields += ",CaseName"; missing++;}
        if (!fields.contains("CaseQty")) { missingFields += ",CaseQty"; missing++;}
        if (!fields.contains("CaseCost")) { missingFields += ",CaseCost"; missing++;}
        if (!fields.contains("CaseUses")) { missingFields += ",CaseUses"; missing++;}
        if (!fields.contains("RetailQty")) { missingFields += ",RetailQty"; missing++;}
        if (!fields.contains("RetailCost")) { missingFields += ",RetailCost"; missing++;}
        if (!fields.contains("WadQty")) { missingFields += ",WadQty"; missing++;}
        if (!fields.contains("WadCost")) { missingFields += ",WadCost"; missing++;}
        if (!fields.contains("ShotOz")) { missingFields += ",ShotOz"; missing++;}
        if (!fields.contains("WadName")) { missingFields += ",WadName"; missing++;}
        if (!fields.contains("Notes")) { missingFields += ",Notes"; missing++;}
        if (!fields.contains("OAL")) { missingFields += ",OAL"; missing++;}
        if (!fields.contains("CaseTrimLength")) { missingFields += ",CaseTrimLength"; missing++;}
        if (!fields.contains("BulletWeight")) { missingFields += ",BulletWeight"; missing++;}
        if (!fields.contains("BulletStyle")) { missingFields += ",BulletStyle"; missing++;}
        if (!fields.contains("ResultsVelocity")) { missingFields += ",ResultsVelocity"; missing++;}
        if (!fields.contains("ResultsVelocityMeasurement")) { missingFields += ",ResultsVelocityMeasurement"; missing++;}
        if (!fields.contains("ResultsVelocityGroupSize")) { missingFields += ",ResultsVelocityGroupSize"; missing++;}
        if (!fields.contains("ResultsVelocityGroupSizeMeasurement")) { missingFields += ",ResultsVelocityGroupSizeMeasurement"; missing++;}
        if (!fields.contains("ResultsShotCount")) { missingFields += ",ResultsShotCount"; missing++;}
        if (!fields.contains("ResultsTargetDistance")) { missingFields += ",ResultsTargetDistance"; missing++;}
        if (!fields.contains("ResultsTargetDistanceMeasurement")) { missingFields += ",ResultsTargetDistanceMeasurement"; missing++;}
        if (!fields.contains("MeaureType")) { missingFields += ",MeaureType"; missing++;}

        if (!missingFields.isEmpty()) {
            // More than five missing names suggests the file is not a load export at all, so only
            // the count is reported. Example: a file with 8 of the names missing gives "8 fields
            // are missing in the file. Probably not a load file."
            if(missing > 5) {
                throw new Exception(missing + " fields are missing in the file. Probably not a load file.");
            } else {
                // substring(1) drops the leading comma. Example: missing OAL and Notes gives
                // "Required fields are missing: Notes,OAL", in the order of the checks above.
                throw new Exception("Required fields are missing: " + missingFields.substring(1));
            }
        }
    }
}
