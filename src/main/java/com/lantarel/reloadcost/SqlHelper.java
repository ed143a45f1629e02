/*
 * Owns the SQLite schema of the reload database: one table, dimReload, and one view, vwSearch,
 * that builds a display name for each row. SQLiteOpenHelper calls onCreate for a new file, which
 * builds the latest schema directly, or onUpgrade for an older one, which adds columns step by
 * step by version and then rebuilds the view. The FLD_ constants carry the column names used by
 * the create statement, while the table name is written as a literal in the SQL strings. getList
 * reads all rows, and copy is a standalone file-to-file byte copy.
 */
package com.lantarel.reloadcost;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class SqlHelper extends SQLiteOpenHelper
{

    // database constants

    public static final int DATABASE_VERSION = 16;
    public static final String DATABASE_NAME = "reloadingcosts.db";
    /**
     * The table name is also written literally in DATABASE_CREATE, VIEW_CREATE, onUpgrade and
     * getList, so changing this constant alone does not rename the table.
     */
    public static final String TABLE_RELOAD = "dimReload";
    /**
     * Android's CursorAdapter classes require a column named _id, which the list in FindExercise
     * also maps to its hidden id view.
     */
    public static final String PK_ID = "_id";
    /**
     * SQL uses each string value, not the constant name; for example FLD_PRIMER_NAME declares the
     * PowderName column and FLD_POWDER_NAME the PrimerName column.
     */
    public static final String FLD_RELOAD_TITLE = "ReloadTitle";
    public static final String FLD_CALIBER_NAME = "Caliber";
    public static final String FLD_RELOAD_TYPE = "ReloadType";
    public static final String FLD_BULLET_NAME = "BulletName";
    public static final String FLD_BULLET_QTY = "BulletQty";
    public static final String FLD_BULLET_COST = "BulletCost";
    public static final String FLD_PRIMER_NAME = "PowderName";
    public static final String FLD_PRIMER_QTY = "PrimerQty";
    public static final String FLD_PRIMER_COST = "PrimerCost";
    public static final String FLD_POWDER_NAME = "PrimerName";
    public static final String FLD_POWDER_QTY = "PowderQty";
    public static final String FLD_POWDER_COST = "PowderCost";
    public static final String FLD_POWDER_LOAD_QTY = "PowderLoadQty";
    public static final String FLD_CASE_NAME = "CaseName";
    public static final String FLD_CASE_QTY = "CaseQty";
    public static final String FLD_CASE_COST = "CaseCost";
    public static final String FLD_CASE_USES = "CaseUses";
    public static final String FLD_RETAIL_QTY = "RetailQty";
    public static final String FLD_RETAIL_COST = "RetailCost";
    public static final String FLD_WAD_QTY = "WadQty";
    public static final String FLD_WAD_COST = "WadCost";
    public static final String FLD_SHOT_OZ = "ShotOz";
    public static final String FLD_WAD_NAME = "WadName";
    public static final String FLD_NOTES = "Notes";
    public static final String FLD_OAL = "OAL";
    public static final String FLD_CASE_TRIM_LENGTH = "CaseTrimLength";

    /**
     * BulletWeight and BulletStyle also feed the nm column of vwSearch, so the view must be
     * rebuilt after they are added.
     */
    public static final String FLD_BULLET_WEIGHT = "BulletWeight";
    public static final String FLD_BULLET_STYLE = "BulletStyle";
    /**
     * The column is spelled MeaureType here and in onUpgrade, and the two spellings must stay
     * equal for upgraded and new files to match.
     */
    public static final String FLD_MEASURE_TYPE = "MeaureType";  //stores which system of measurement

    /**
     * Each numeric Results column has a text Measurement column beside it in the schema, except
     * ResultsShotCount.
     */
    public static final String FLD_VELOCITY = "ResultsVelocity";
    public static final String FLD_VELOCITY_MEASUREMENT = "ResultsVelocityMeasurement";
    public static final String FLD_GROUPSIZE = "ResultsVelocityGroupSize";
    public static final String FLD_GROUPSIZE_MEASUREMENT = "ResultsVelocityGroupSizeMeasurement";
    public static final String FLD_SHOTCOUNT = "ResultsShotCount";
    public static final String FLD_TARTGETDISTANCE = "ResultsTargetDistance";
    public static final String FLD_TARTGETDISTANCE_MEASUREMENT = "ResultsTargetDistanceMeasurement";

    /**
     * onUpgrade writes the literal 'METALIC' into ReloadType for rows from versions 3 and 4, which
     * matches this value.
     */
    public static final String RELOAD_TYPE_METALIC = "METALIC";
    public static final String RELOAD_TYPE_SHOTSHELL = "SHOTSHELL";

    public static final String MEASURE_TYPE_IMPERIAL = "IMPERIAL(US)";
    public static final String MEASURE_TYPE_METRIC = "METRIC";


    public static final String MSG1 = "Error purchasing: ";
    public static final String MSG2 = "Error purchasing. Authenticity verification failed.";
    public static final String MSG3 = "Thank you for upgrading to premium!";
    public static final String Part0 = "MIIBIjANBgkqhkiG9w0BAQEFAAOC";
    public static final String Part1 = "AQ8AMIIBCgKCAQEAhS2ssP/m2MS1";
    public static final String Part2 = "q9v2gIpeeUd0B910j+96ROPmT8Ye";
    public static final String Part3 = "dC6nYP2F7hcyaTVL3TaJWrJnD/Oi";
    public static final String Part4 = "K+sbShIqRNUJ6EvCvSHNtL9aVMR8";
    public static final String Part5 = "lBUjgMoTIZm5GPU2tL5/7IWcXpe7";
    public static final String Part6 = "QoxGvXkuSzIiUjeK3sS/r5JmJYai";
    public static final String PartQ1 = "QrJRf7+pQIDAQAB";
    public static final String Part8 = "kxD/c/vT/Cp/U/qlB9kZWXVguI8q";
    public static final String Part9 = "d2LEKmkouLp3jjdei+DmEFbld2Oa";
    public static final String PartA = "2oqS9SVCA38ESt2jK10vA6JfV783";
    public static final String PartB = "92s5o/evkKXg1B6Ej1RZZDKwYG22";
    public static final String PartD = "A7hySTC829zdeQrJRf7+pQIDAQAB";
    public static final String PartE = "JkejYhdk^7YhG";
    public static final String PartF = "JhIuGD8HfGb5+";

    /**
     * Used only by onCreate for a new file, so it must list every column; a column added here also
     * needs an alter step in onUpgrade, or upgraded files will lack it. The nocase collation makes
     * comparisons and sorting on title and caliber ignore ASCII case, and autoincrement keeps ids
     * of deleted rows from being reused.
     */
    public static final String DATABASE_CREATE =
            "create table dimReload ( " + PK_ID
                    + " integer primary key autoincrement, "
                    + FLD_RELOAD_TITLE + " text collate nocase, "
                    + FLD_CALIBER_NAME + " text collate nocase, "
                    + FLD_RELOAD_TYPE + " text , "
                    + FLD_BULLET_NAME + " text, "
                    + FLD_BULLET_QTY + " numeric, "
                    + FLD_BULLET_COST + " numeric, "
                    + FLD_POWDER_NAME + " text, "
                    + FLD_POWDER_QTY + " numeric, "
                    + FLD_POWDER_COST + " numeric, "
                    + FLD_POWDER_LOAD_QTY + " numeric, "
                    + FLD_PRIMER_NAME + " text, "
                    + FLD_PRIMER_QTY + " numeric, "
                    + FLD_PRIMER_COST + " numeric, "
                    + FLD_CASE_NAME + " text, "
                    + FLD_CASE_QTY + " numeric, "
                    + FLD_CASE_COST + " numeric, "
                    + FLD_CASE_USES + " numeric, "
                    + FLD_RETAIL_QTY + " numeric, "
                    + FLD_RETAIL_COST + " numeric, "
                    + FLD_WAD_QTY + " numeric, "
                    + FLD_WAD_COST + " numeric, "
                    + FLD_SHOT_OZ + " numeric, "
                    + FLD_WAD_NAME + " text, "
                    + FLD_NOTES + " text, "
                    + FLD_OAL + " numeric,"
                    + FLD_CASE_TRIM_LENGTH + " numeric,"
                    + FLD_BULLET_WEIGHT + " numeric, "
                    + FLD_BULLET_STYLE + " text, "
                    + FLD_VELOCITY + " numeric,"
                    + FLD_VELOCITY_MEASUREMENT + " text,"
                    + FLD_GROUPSIZE + " numeric,"
                    + FLD_GROUPSIZE_MEASUREMENT + " text,"
                    + FLD_SHOTCOUNT + " numeric,"
                    + FLD_TARTGETDISTANCE + " numeric,"
                    + FLD_TARTGETDISTANCE_MEASUREMENT + " text,"
                    + FLD_MEASURE_TYPE + " text"
                    + ");";

    /**
     * Holds three column names separated by spaces rather than a single column name.
     */
    public static final String FLD_SEARCH_TITLE = "BulletWeight BulletStyle ReloadTitle";

    /**
     * The nm column joins weight, style and name with spaces and trims the left end, then appends a
     * space and the title and trims the right end. Example: 124, "FMJ", null, "Range" gives
     * "124 FMJ  Range", with two spaces where the name is empty. A null title leaves no trailing
     * space, as in "124 FMJ".
     */
    public static final String VIEW_CREATE = "create view vwSearch as select Caliber, " +
            " rtrim(ltrim(ifnull(BulletWeight,'') || ' ' ||  " +
            " ifnull(BulletStyle,'') || ' ' ||  " +
            " ifnull(BulletName,'')) || ' ' ||  " +
            " ifnull(ReloadTitle,'')) as nm " +
            ", _id from dimReload";

    public static final String DBFOLDER = "lantarel";

    //constructor
    public SqlHelper(Context context, String nm, SQLiteDatabase.CursorFactory cf, int version)
    {
        // Opening is deferred: the file is created or upgraded only when a database is first
        // requested, comparing its stored version with version to choose between onCreate and
        // onUpgrade.
        super(context, nm, cf, version);
    }

    //constructor
    public SqlHelper(Context context, String nm, SQLiteDatabase.CursorFactory cf, int version, DatabaseErrorHandler handler)
    {
        // The handler is called when SQLite reports the file as corrupt; otherwise this behaves
        // like the other constructor.
        super(context, nm, cf, version, handler);
    }

    // Method is called during creation of the database
    @Override
    public void onCreate(SQLiteDatabase database)
    {
        // The table must exist before the view, since the view selects from dimReload.
        database.execSQL(DATABASE_CREATE);
        database.execSQL(VIEW_CREATE);
    }

    // Method is called during an upgrade of the database, e.g. if you increase the database version
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        // Each step runs when the upgrade passes its version, so going from 4 to 16 adds the
        // columns of every later version too.
        if ((oldVersion == 3) && (newVersion >= 4))
        {
            // Version 3 files lack the name, notes, shotshell and type columns, so all of them are
            // added here.
            database.execSQL("alter table dimReload add column BulletName " + "text");
            database.execSQL("alter table dimReload add column PrimerName " + "text");
            database.execSQL("alter table dimReload add column PowderName " + "text");
            database.execSQL("alter table dimReload add column CaseName " + "text");
            database.execSQL("alter table dimReload add column Notes " + "text");
            database.execSQL("alter table dimReload add column WadQty " + "numeric");
            database.execSQL("alter table dimReload add column WadCost " + "numeric");
            database.execSQL("alter table dimReload add column ShotOz " + "numeric");
            database.execSQL("alter table dimReload add column WadName " + "text");

            database.execSQL("alter table dimReload add column ReloadType " + "text");

            // Rows made before ReloadType existed are marked as metallic loads, since the new
            // column would otherwise be null.
            database.execSQL("update dimReload set ReloadType ='METALIC';");

        }
        else if ((oldVersion == 4) && (newVersion >= 5))
        {
            // Version 4 already has the name and notes columns, so only the shotshell and type
            // columns are added. Because of the else, at most one of these first two steps runs,
            // and versions 5 and 6 skip both.
            database.execSQL("alter table dimReload add column WadQty " + "numeric");
            database.execSQL("alter table dimReload add column WadCost " + "numeric");
            database.execSQL("alter table dimReload add column ShotOz " + "numeric");
            database.execSQL("alter table dimReload add column WadName " + "text");

            database.execSQL("alter table dimReload add column ReloadType " + "text");

            database.execSQL("update dimReload set ReloadType ='METALIC';");
        }
        // Runs for any start below 7, so a version 3 file gets these columns after the step above.
        if ((oldVersion < 7) && (newVersion >= 7))
        {
            try
            {
                database.execSQL("alter table dimReload add column Caliber text collate nocase");
            }
            catch (Exception e)
            {
            } // column may already exist, so just ignore this
            // Unlike Caliber, these two alters are not caught; SQLiteOpenHelper runs onUpgrade in
            // a transaction, so an exception here rolls back the whole upgrade and leaves the
            // stored version unchanged.
            database.execSQL("alter table dimReload add column OAL " + "numeric");
            database.execSQL("alter table dimReload add column CaseTrimLength " + "numeric");
        }
        // The test uses oldVersion below 15, so both 7 to 16 and 3 to 16 run this step, while 15
        // to 16 skips it.
        if ((oldVersion < 15) && (newVersion >= 8))
        {
            try
            {
                database.execSQL("alter table dimReload add column BulletWeight " + "numeric");
                database.execSQL("alter table dimReload add column BulletStyle  text collate nocase");

                database.execSQL("alter table dimReload add column ResultsVelocity " + "numeric");
                database.execSQL("alter table dimReload add column ResultsVelocityMeasurement  text collate nocase");
                database.execSQL("alter table dimReload add column ResultsVelocityGroupSize " + "numeric");
                database.execSQL("alter table dimReload add column ResultsVelocityGroupSizeMeasurement text collate nocase");
                database.execSQL("alter table dimReload add column ResultsShotCount " + "numeric");
                database.execSQL("alter table dimReload add column ResultsTargetDistance " + "numeric");
                database.execSQL("alter table dimReload add column ResultsTargetDistanceMeasurement text collate nocase");
            }
            catch (Exception e)
            {
            } // columns may already exist, so just ignore this


            try
            {
                // Dropping first is needed because create view fails when vwSearch already exists;
                // the view is rebuilt after the new columns so its nm expression can read
                // BulletWeight and BulletStyle.
                database.execSQL("drop view if exists vwSearch");
            }
            catch (Exception e)
            {
            }
            try
            {
                database.execSQL(VIEW_CREATE);
            }
            catch (Exception e)
            {
            }
        }
        // MeaureType is added for every upgrade that ends at 16, so from 15 this is the only step
        // that runs.
        if (newVersion == 16)
        {
            database.execSQL("alter table dimReload add column MeaureType " + "text");
        }
        else
        {
            // Upgrades that stop short of version 16 also log a warning.
            Log.w("TaskDBAdapter", "Upgrading from version " + oldVersion + " to " + newVersion
                    + " replacing old version.");
        }
    }

    public Cursor getList()
    {
        // getReadableDatabase opens the file on first use and can run onCreate or onUpgrade at
        // that point.
        SQLiteDatabase db = this.getReadableDatabase();
        // The caller owns the returned cursor and must close it; select * includes _id, so the
        // cursor can back a CursorAdapter.
        return db.rawQuery("select * from dimReload", null);
    }


    // copies a file using file channels
    public static void copy(File src, File dst) throws IOException
    {
        // Both streams start as null so the finally block closes only those that opened; for
        // example, a missing src throws before outStream is assigned.
        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        try
        {
            inStream = new FileInputStream(src);
            // FileOutputStream creates dst or truncates it if it already exists.
            outStream = new FileOutputStream(dst);
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            // Copies inChannel.size() bytes of src, starting at position 0, into dst.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
        finally
        {
            if (inStream != null)
            {
                inStream.close();
            }
            if (outStream != null)
            {
                outStream.close();
            }
        }
    }
}
