/*
 * Runs the app's main screen over the reload table (SqlHelper.TABLE_RELOAD) of a local SQLite
 * database. onCreate places the database in the app's external files folder and starts a billing
 * ownership check. It then either opens the database or first asks for storage permission to copy
 * it from its older shared-storage location. linkDatabase fills curReloads and curSearch, and
 * bindRowToViews draws the current load as one labelled TextView per FIELDS entry. Menu items open
 * the dialogs, and document-picker results go to FileAccess through onActivityResult. The sharing
 * list hands ticked loads to FileAccess for export, or saves them as new rows on import and then
 * relinks the cursors.
 */
package com.lantarel.reloadcost;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lantarel.reloadcost.dialogs.Permissions;
import com.lantarel.reloadcost.dialogs.SharedLoad;
import com.lantarel.reloadcost.dialogs.SharingAdapter;
import com.lantarel.reloadcost.util.FileAccess;
import com.lantarel.reloadcost.util.GoogleBilling;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The main screen: shows one load of dimReload and starts every dialog from the options menu.
 */
public class MainActivity extends Activity
{
    /**
     * In-app product ids; IN_APP_SKU_CURRENT is the one that Upgrade buys.
     */
    private static final List<String> IN_APP_SKUS = Arrays.asList("premium_upgrade");
    /**
     * Index 0 picks premium_upgrade, the only entry in IN_APP_SKUS.
     */
    private static final int IN_APP_SKU_CURRENT = 0;
    /**
     * Request code for the storage permission request made by requestPermissions().
     */
    private static final int REQUEST_STORAGE = 1;

    /**
     * The main screen's rows: column, label, and how the value is read (text, number or cost).
     */
    private static final String[][] FIELDS = {
            {SqlHelper.FLD_RELOAD_TITLE, "Title", "text"},
            {SqlHelper.FLD_CALIBER_NAME, "Caliber", "text"},
            {SqlHelper.FLD_RELOAD_TYPE, "Type", "text"},
            {SqlHelper.FLD_MEASURE_TYPE, "Measurement", "text"},
            {SqlHelper.FLD_BULLET_NAME, "Bullet", "text"},
            {SqlHelper.FLD_BULLET_WEIGHT, "Bullet weight", "number"},
            {SqlHelper.FLD_BULLET_STYLE, "Bullet style", "text"},
            {SqlHelper.FLD_BULLET_QTY, "Bullets bought", "number"},
            {SqlHelper.FLD_BULLET_COST, "Bullet cost", "cost"},
            {SqlHelper.FLD_POWDER_NAME, "Powder", "text"},
            {SqlHelper.FLD_POWDER_QTY, "Powder bought", "number"},
            {SqlHelper.FLD_POWDER_COST, "Powder cost", "cost"},
            {SqlHelper.FLD_POWDER_LOAD_QTY, "Powder charge", "number"},
            {SqlHelper.FLD_PRIMER_NAME, "Primer", "text"},
            {SqlHelper.FLD_PRIMER_QTY, "Primers bought", "number"},
            {SqlHelper.FLD_PRIMER_COST, "Primer cost", "cost"},
            {SqlHelper.FLD_CASE_NAME, "Case", "text"},
            {SqlHelper.FLD_CASE_QTY, "Cases bought", "number"},
            {SqlHelper.FLD_CASE_COST, "Case cost", "cost"},
            {SqlHelper.FLD_CASE_USES, "Case uses", "number"},
            {SqlHelper.FLD_WAD_NAME, "Wad", "text"},
            {SqlHelper.FLD_WAD_QTY, "Wads bought", "number"},
            {SqlHelper.FLD_WAD_COST, "Wad cost", "cost"},
            {SqlHelper.FLD_SHOT_OZ, "Shot (oz)", "number"},
            {SqlHelper.FLD_RETAIL_QTY, "Retail box count", "number"},
            {SqlHelper.FLD_RETAIL_COST, "Retail box cost", "cost"},
            {SqlHelper.FLD_OAL, "OAL", "number"},
            {SqlHelper.FLD_CASE_TRIM_LENGTH, "Case trim length", "number"},
            {SqlHelper.FLD_VELOCITY, "Velocity", "number"},
            {SqlHelper.FLD_VELOCITY_MEASUREMENT, "Velocity unit", "text"},
            {SqlHelper.FLD_GROUPSIZE, "Group size", "number"},
            {SqlHelper.FLD_GROUPSIZE_MEASUREMENT, "Group size unit", "text"},
            {SqlHelper.FLD_SHOTCOUNT, "Shot count", "number"},
            {SqlHelper.FLD_TARTGETDISTANCE, "Target distance", "number"},
            {SqlHelper.FLD_TARTGETDISTANCE_MEASUREMENT, "Target distance unit", "text"},
            {SqlHelper.FLD_NOTES, "Notes", "text"},
    };

    /**
     * Null until a paid ownership result arrives; later non-paid results leave it as it was.
     */
    public String order_id = null;
    public FileAccess fileAccess;
    /**
     * Every row of the reload table in SQLite's own order; its position is the load on screen.
     * closeDatabase closes it and linkDatabase replaces it.
     */
    public Cursor curReloads;
    /**
     * Caliber, nm and _id from the vwSearch view; opened and closed together with curReloads.
     */
    public Cursor curSearch;
    /**
     * _id of the load to show; 0 until linkDatabase finds a first row. saveLoads sets it to each
     * insert's returned row id, which is -1 when an insert fails.
     */
    public long idReload = 0;
    /**
     * Old location under the shared storage root in SqlHelper.DBFOLDER; it is only read as the
     * source of a one-time copy.
     */
    public File fileLegacyDB;
    /**
     * The only path openSqlHelper opens, inside the app's own external files folder.
     */
    public File fileApprovedDB;
    public String sdkExternalFilePath;
    /**
     * Export puts the ticked loads here before calling exportSharedLoads, and refreshImportList
     * shows whatever it holds.
     */
    public ArrayList<SharedLoad> aSharingSelectedPtrs = new ArrayList<>();

    private SqlHelper sqlHelper;
    private GoogleBilling billing;
    /**
     * True from upgradeApp until the next ownership result, so the thank-you alert follows a
     * purchase made now, not one found at start-up.
     */
    private boolean purchaseStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        sdkExternalFilePath = getExternalFilesDir(null).getAbsolutePath();
        fileApprovedDB = new File(sdkExternalFilePath, SqlHelper.DATABASE_NAME);
        fileLegacyDB = new File(Environment.getExternalStorageDirectory(), SqlHelper.DBFOLDER + File.separator + SqlHelper.DATABASE_NAME);
        fileAccess = new FileAccess(this);

        // The callback is passed through runOnUiThread because ownershipChecked shows alerts,
        // which must run on the main thread whatever thread calls back.
        billing = new GoogleBilling(this, IN_APP_SKUS, IN_APP_SKU_CURRENT)
        {
            @Override
            public void onOwnershipChecked(int status, String orderId, List<String> allSkus, String customMessage)
            {
                runOnUiThread(() -> ownershipChecked(status, orderId, customMessage));
            }
        };
        // Runs on every start; the answer arrives later through onOwnershipChecked.
        billing.checkOwnership();

        // The database is opened from its old home only once the user has let it move.
        if (fileLegacyDB.exists() && !fileApprovedDB.exists())
        {
            // While this dialog waits, sqlHelper stays null and no cursor exists, until
            // moveLegacyDB or exitApp runs.
            new Permissions(this).show();
        }
        else
        {
            // Otherwise open the approved path directly, whether or not a file is already there.
            openSqlHelper();
            linkDatabase();
        }
    }

    @Override
    protected void onDestroy()
    {
        // The billing connection is ended before the database and its cursors are closed.
        billing.endConnection();
        closeDatabase();
        super.onDestroy();
    }

    /**
     * Paid: record the order id, and thank the user only if upgradeApp started a purchase. Not
     * paid: show the message if one came, prefixed with SqlHelper.MSG1 only for OWNERSHIP_ERROR; a
     * null message stays silent. purchaseStarted is cleared in every case, so a later result
     * cannot thank the user again.
     */
    private void ownershipChecked(int status, String orderId, String message)
    {
        if (status == GoogleBilling.OWNERSHIP_PAID)
        {
            order_id = orderId;
            if (purchaseStarted)
            {
                Utils.alert(SqlHelper.MSG3, this);
            }
        }
        else if (message != null)
        {
            Utils.alert(status == GoogleBilling.OWNERSHIP_ERROR ? SqlHelper.MSG1 + message : message, this);
        }
        purchaseStarted = false;
    }

    /**
     * The flag is set before makePurchase so that the ownership result the purchase produces is
     * recognised as coming from it.
     */
    public void upgradeApp()
    {
        purchaseStarted = true;
        billing.makePurchase();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Each handled item opens its own dialog or flow and returns true; unknown ids go to the
        // framework.
        int id = item.getItemId();
        if (id == R.id.menu_find)
        {
            FindExercise find = new FindExercise(this);
            find.mainActivity = this;
            find.show();
        }
        else if (id == R.id.menu_help)
        {
            new Help(this).show();
        }
        else if (id == R.id.menu_about)
        {
            new About(this).show();
        }
        else if (id == R.id.menu_upgrade)
        {
            Upgrade upgrade = new Upgrade(this);
            upgrade.parent = this;
            upgrade.show();
        }
        else if (id == R.id.menu_backup)
        {
            // One CloudNote dialog serves backup, restore and a warning, chosen by the mode
            // string.
            new CloudNote(this, "BACKUP").show();
        }
        else if (id == R.id.menu_restore)
        {
            new CloudNote(this, "RESTORE").show();
        }
        else if (id == R.id.menu_cloud)
        {
            new CloudNote(this, "WARNING").show();
        }
        else if (id == R.id.menu_share_export)
        {
            showExportList();
        }
        else if (id == R.id.menu_share_import)
        {
            fileAccess.importSharedLoads();
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code is handed to FileAccess, which deals with the results of the pickers
        // it started for backup, restore, export and import.
        fileAccess.processIntent(requestCode, resultCode, data);
    }

    /* Database */
    public void openSqlHelper()
    {
        // Builds the helper on the approved path; nothing is read until linkDatabase asks for the
        // database.
        sqlHelper = new SqlHelper(this, fileApprovedDB.getAbsolutePath(), null, SqlHelper.DATABASE_VERSION);
    }

    public void closeSqlHelper()
    {
        // Also drops the helper, so openSqlHelper must run before linkDatabase again.
        closeDatabase();
        sqlHelper = null;
    }

    /**
     * Closes the cursors and the database; linkDatabase opens them again.
     */
    public void closeDatabase()
    {
        // The null checks let this run before anything was linked, for example from onDestroy
        // while the move dialog is still open.
        if (curReloads != null)
        {
            curReloads.close();
        }
        if (curSearch != null)
        {
            curSearch.close();
        }
        if (sqlHelper != null)
        {
            sqlHelper.close();
        }
    }

    /**
     * Opens curReloads and curSearch and shows the first load.
     */
    public void linkDatabase()
    {
        // Requires openSqlHelper first; a null sqlHelper would throw here.
        SQLiteDatabase db = sqlHelper.getWritableDatabase();
        // All columns, all rows, no sort order, so "first" means SQLite's row order.
        curReloads = db.query(SqlHelper.TABLE_RELOAD, null, null, null, null, null, null);
        curSearch = db.rawQuery("select Caliber, nm, _id from vwSearch", null);
        // On an empty table idReload keeps its previous value and the cursor sits on no row, which
        // bindRowToViews shows as empty values.
        if (curReloads.moveToFirst())
        {
            idReload = curReloads.getLong(curReloads.getColumnIndex(SqlHelper.PK_ID));
        }
        bindRowToViews(curReloads);
    }

    /**
     * Moves curReloads to the row whose _id is idReload.
     */
    public boolean findReload()
    {
        // Linear scan from the first row. Example: ids 3, 7, 9 with idReload 7 stop on the second
        // row. With no match the cursor ends after the last row and false tells callers not to
        // read it.
        int column = curReloads.getColumnIndex(SqlHelper.PK_ID);
        for (boolean more = curReloads.moveToFirst(); more; more = curReloads.moveToNext())
        {
            if (curReloads.getLong(column) == idReload)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the cursor's current row, a labelled line per column; with no row the values are empty.
     */
    public void bindRowToViews(Cursor cursor)
    {
        // Before the first or after the last row there is no current row, as with an empty table.
        boolean hasRow = !cursor.isBeforeFirst() && !cursor.isAfterLast();
        LinearLayout fields = findViewById(R.id.llFields);
        // Every row view is rebuilt on each call, so nothing from the previous load remains.
        fields.removeAllViews();
        for (String[] field : FIELDS)
        {
            String value = null;
            if (!hasRow)
            {
                value = "";
            }
            else if (field[2].equals("text"))
            {
                // getString gives null for a NULL column; the null check below shows that as an
                // empty value.
                value = cursor.getString(cursor.getColumnIndex(field[0]));
            }
            else if (field[2].equals("number"))
            {
                value = Utils.getCursorDoubleOrNull(cursor, field[0]);
            }
            else
            {
                value = Utils.getCursorCurrency(cursor, field[0]);
            }
            TextView row = new TextView(this);
            // The tag lets a value be looked up by column name.
            row.setTag(field[0]);
            row.setText(field[1] + ": " + (value == null ? "" : value));
            fields.addView(row);
        }
    }

    /* Legacy database move */
    public void requestPermissions()
    {
        // Both storage permissions are requested together. If they are already held the copy
        // starts at once; otherwise the answer comes to onRequestPermissionsResult.
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Utils.hasPermissions(this, storage))
        {
            moveLegacyDB();
        }
        else
        {
            // This is the platform's two-argument call, not this no-argument method.
            requestPermissions(storage, REQUEST_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granted only if at least one result came back and every result is granted. An empty
        // array, as from an interrupted request, counts as refused and closes the app.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults)
        {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted)
        {
            moveLegacyDB();
        }
        else
        {
            exitApp();
        }
    }

    private void moveLegacyDB()
    {
        // A failed copy only shows an alert; the approved path is opened either way.
        try
        {
            SqlHelper.copy(fileLegacyDB, fileApprovedDB);
        }
        catch (Exception e)
        {
            Utils.alert("Could not move DB. Error=" + e.getMessage(), this);
        }
        openSqlHelper();
        linkDatabase();
    }

    public void exitApp()
    {
        finish();
    }

    /* Sharing */
    private void showExportList()
    {
        ArrayList<SharedLoad> loads = new ArrayList<>();
        // Each row from getList is copied into a SharedLoad, and the cursor is closed before the
        // dialog opens, so the dialog holds no database state.
        Cursor cursor = sqlHelper.getList();
        while (cursor.moveToNext())
        {
            loads.add(toSharedLoad(cursor));
        }
        cursor.close();
        showSharingList(loads, "Export");
    }

    /**
     * Shows the loads that processImport put in aSharingSelectedPtrs.
     */
    public void refreshImportList()
    {
        // With nothing to choose from, no dialog is shown.
        if (!aSharingSelectedPtrs.isEmpty())
        {
            showSharingList(aSharingSelectedPtrs, "Import");
        }
    }

    /**
     * Lists the loads with a tick each; the button exports or imports the ticked ones.
     */
    private void showSharingList(ArrayList<SharedLoad> loads, String action)
    {
        SharingAdapter adapter = new SharingAdapter(this, loads);
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        // A tap flips the tick on the SharedLoad itself, and the button handler reads the ticks
        // from that same list.
        list.setOnItemClickListener((parent, view, position, id) -> {
            loads.get(position).setChecked(!loads.get(position).isChecked());
            adapter.notifyDataSetChanged();
        });

        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setTitle("Share Loads");
        alt_bld.setView(list);
        // Collects the ticked loads in list order. If none are ticked, export runs with an empty
        // list and import inserts nothing.
        alt_bld.setPositiveButton(action, (dialog, which) -> {
            ArrayList<SharedLoad> ticked = new ArrayList<>();
            for (SharedLoad load : loads)
            {
                if (load.isChecked())
                {
                    ticked.add(load);
                }
            }
            // action is both the button text and the mode, so the callers' strings must be exactly
            // "Export" or "Import".
            if (action.equals("Export"))
            {
                aSharingSelectedPtrs = ticked;
                fileAccess.exportSharedLoads();
            }
            else
            {
                saveLoads(ticked);
            }
        });
        alt_bld.setNegativeButton("Cancel", null);
        alt_bld.show();
    }

    private SharedLoad toSharedLoad(Cursor c)
    {
        // Copies the columns of the cursor's current row. Numbers use getDouble, which gives 0 for
        // a NULL column, so an empty number travels as 0. The row's _id is copied, but saveLoads
        // does not write it back.
        SharedLoad l = new SharedLoad();
        l.setPK_ID(c.getLong(c.getColumnIndex(SqlHelper.PK_ID)));
        l.setFLD_RELOAD_TITLE(c.getString(c.getColumnIndex(SqlHelper.FLD_RELOAD_TITLE)));
        l.setFLD_CALIBER_NAME(c.getString(c.getColumnIndex(SqlHelper.FLD_CALIBER_NAME)));
        l.setFLD_RELOAD_TYPE(c.getString(c.getColumnIndex(SqlHelper.FLD_RELOAD_TYPE)));
        l.setFLD_BULLET_NAME(c.getString(c.getColumnIndex(SqlHelper.FLD_BULLET_NAME)));
        l.setFLD_BULLET_QTY(c.getDouble(c.getColumnIndex(SqlHelper.FLD_BULLET_QTY)));
        l.setFLD_BULLET_COST(c.getDouble(c.getColumnIndex(SqlHelper.FLD_BULLET_COST)));
        l.setFLD_POWDER_NAME(c.getString(c.getColumnIndex(SqlHelper.FLD_POWDER_NAME)));
        l.setFLD_POWDER_QTY(c.getDouble(c.getColumnIndex(SqlHelper.FLD_POWDER_QTY)));
        l.setFLD_POWDER_COST(c.getDouble(c.getColumnIndex(SqlHelper.FLD_POWDER_COST)));
        l.setFLD_POWDER_LOAD_QTY(c.getDouble(c.getColumnIndex(SqlHelper.FLD_POWDER_LOAD_QTY)));
        l.setFLD_PRIMER_NAME(c.getString(c.getColumnIndex(SqlHelper.FLD_PRIMER_NAME)));
        l.setFLD_PRIMER_QTY(c.getDouble(c.getColumnIndex(SqlHelper.FLD_PRIMER_QTY)));
        l.setFLD_PRIMER_COST(c.getDouble(c.getColumnIndex(SqlHelper.FLD_PRIMER_COST)));
        l.setFLD_CASE_NAME(c.getString(c.getColumnIndex(SqlHelper.FLD_CASE_NAME)));
        l.setFLD_CASE_QTY(c.getDouble(c.getColumnIndex(SqlHelper.FLD_CASE_QTY)));
        l.setFLD_CASE_COST(c.getDouble(c.getColumnIndex(SqlHelper.FLD_CASE_COST)));
        l.setFLD_CASE_USES(c.getDouble(c.getColumnIndex(SqlHelper.FLD_CASE_USES)));
        l.setFLD_RETAIL_QTY(c.getDouble(c.getColumnIndex(SqlHelper.FLD_RETAIL_QTY)));
        l.setFLD_RETAIL_COST(c.getDouble(c.getColumnIndex(SqlHelper.FLD_RETAIL_COST)));
        l.setFLD_WAD_QTY(c.getDouble(c.getColumnIndex(SqlHelper.FLD_WAD_QTY)));
        l.setFLD_WAD_COST(c.getDouble(c.getColumnIndex(SqlHelper.FLD_WAD_COST)));
        l.setFLD_SHOT_OZ(c.getDouble(c.getColumnIndex(SqlHelper.FLD_SHOT_OZ)));
        l.setFLD_WAD_NAME(c.getString(c.getColumnIndex(SqlHelper.FLD_WAD_NAME)));
        l.setFLD_NOTES(c.getString(c.getColumnIndex(SqlHelper.FLD_NOTES)));
        l.setFLD_OAL(c.getDouble(c.getColumnIndex(SqlHelper.FLD_OAL)));
        l.setFLD_CASE_TRIM_LENGTH(c.getDouble(c.getColumnIndex(SqlHelper.FLD_CASE_TRIM_LENGTH)));
        l.setFLD_BULLET_WEIGHT(c.getDouble(c.getColumnIndex(SqlHelper.FLD_BULLET_WEIGHT)));
        l.setFLD_BULLET_STYLE(c.getString(c.getColumnIndex(SqlHelper.FLD_BULLET_STYLE)));
        l.setFLD_VELOCITY(c.getDouble(c.getColumnIndex(SqlHelper.FLD_VELOCITY)));
        l.setFLD_VELOCITY_MEASUREMENT(c.getString(c.getColumnIndex(SqlHelper.FLD_VELOCITY_MEASUREMENT)));
        l.setFLD_GROUPSIZE(c.getDouble(c.getColumnIndex(SqlHelper.FLD_GROUPSIZE)));
        l.setFLD_GROUPSIZE_MEASUREMENT(c.getString(c.getColumnIndex(SqlHelper.FLD_GROUPSIZE_MEASUREMENT)));
        l.setFLD_SHOTCOUNT(c.getDouble(c.getColumnIndex(SqlHelper.FLD_SHOTCOUNT)));
        l.setFLD_TARTGETDISTANCE(c.getDouble(c.getColumnIndex(SqlHelper.FLD_TARTGETDISTANCE)));
        l.setFLD_TARTGETDISTANCE_MEASUREMENT(c.getString(c.getColumnIndex(SqlHelper.FLD_TARTGETDISTANCE_MEASUREMENT)));
        l.setFLD_MEASURE_TYPE(c.getString(c.getColumnIndex(SqlHelper.FLD_MEASURE_TYPE)));
        return l;
    }

    /**
     * Saves the loads as new rows of dimReload and shows the last one saved.
     */
    private void saveLoads(List<SharedLoad> loads)
    {
        // PK_ID is not put, so SQLite gives each load a new _id, and an import adds copies instead
        // of replacing loads that have the same id.
        SQLiteDatabase db = sqlHelper.getWritableDatabase();
        for (SharedLoad l : loads)
        {
            ContentValues v = new ContentValues();
            v.put(SqlHelper.FLD_RELOAD_TITLE, l.getFLD_RELOAD_TITLE());
            v.put(SqlHelper.FLD_CALIBER_NAME, l.getFLD_CALIBER_NAME());
            v.put(SqlHelper.FLD_RELOAD_TYPE, l.getFLD_RELOAD_TYPE());
            v.put(SqlHelper.FLD_BULLET_NAME, l.getFLD_BULLET_NAME());
            v.put(SqlHelper.FLD_BULLET_QTY, l.getFLD_BULLET_QTY());
            v.put(SqlHelper.FLD_BULLET_COST, l.getFLD_BULLET_COST());
            v.put(SqlHelper.FLD_POWDER_NAME, l.getFLD_POWDER_NAME());
            v.put(SqlHelper.FLD_POWDER_QTY, l.getFLD_POWDER_QTY());
            v.put(SqlHelper.FLD_POWDER_COST, l.getFLD_POWDER_COST());
            v.put(SqlHelper.FLD_POWDER_LOAD_QTY, l.getFLD_POWDER_LOAD_QTY());
            v.put(SqlHelper.FLD_PRIMER_NAME, l.getFLD_PRIMER_NAME());
            v.put(SqlHelper.FLD_PRIMER_QTY, l.getFLD_PRIMER_QTY());
            v.put(SqlHelper.FLD_PRIMER_COST, l.getFLD_PRIMER_COST());
            v.put(SqlHelper.FLD_CASE_NAME, l.getFLD_CASE_NAME());
            v.put(SqlHelper.FLD_CASE_QTY, l.getFLD_CASE_QTY());
            v.put(SqlHelper.FLD_CASE_COST, l.getFLD_CASE_COST());
            v.put(SqlHelper.FLD_CASE_USES, l.getFLD_CASE_USES());
            v.put(SqlHelper.FLD_RETAIL_QTY, l.getFLD_RETAIL_QTY());
            v.put(SqlHelper.FLD_RETAIL_COST, l.getFLD_RETAIL_COST());
            v.put(SqlHelper.FLD_WAD_QTY, l.getFLD_WAD_QTY());
            v.put(SqlHelper.FLD_WAD_COST, l.getFLD_WAD_COST());
            v.put(SqlHelper.FLD_SHOT_OZ, l.getFLD_SHOT_OZ());
            v.put(SqlHelper.FLD_WAD_NAME, l.getFLD_WAD_NAME());
            v.put(SqlHelper.FLD_NOTES, l.getFLD_NOTES());
            v.put(SqlHelper.FLD_OAL, l.getFLD_OAL());
            v.put(SqlHelper.FLD_CASE_TRIM_LENGTH, l.getFLD_CASE_TRIM_LENGTH());
            v.put(SqlHelper.FLD_BULLET_WEIGHT, l.getFLD_BULLET_WEIGHT());
            v.put(SqlHelper.FLD_BULLET_STYLE, l.getFLD_BULLET_STYLE());
            v.put(SqlHelper.FLD_VELOCITY, l.getFLD_VELOCITY());
            v.put(SqlHelper.FLD_VELOCITY_MEASUREMENT, l.getFLD_VELOCITY_MEASUREMENT());
            v.put(SqlHelper.FLD_GROUPSIZE, l.getFLD_GROUPSIZE());
            v.put(SqlHelper.FLD_GROUPSIZE_MEASUREMENT, l.getFLD_GROUPSIZE_MEASUREMENT());
            v.put(SqlHelper.FLD_SHOTCOUNT, l.getFLD_SHOTCOUNT());
            v.put(SqlHelper.FLD_TARTGETDISTANCE, l.getFLD_TARTGETDISTANCE());
            v.put(SqlHelper.FLD_TARTGETDISTANCE_MEASUREMENT, l.getFLD_TARTGETDISTANCE_MEASUREMENT());
            v.put(SqlHelper.FLD_MEASURE_TYPE, l.getFLD_MEASURE_TYPE());
            // Only the last inserted id outlives the loop.
            idReload = db.insert(SqlHelper.TABLE_RELOAD, null, v);
        }
        // linkDatabase resets idReload to the first row, so the last inserted id is kept aside and
        // restored before the search.
        long saved = idReload;
        // Closing and relinking gives cursors that include the new rows.
        closeDatabase();
        linkDatabase();
        idReload = saved;
        // Example: the table holds ids 1 to 3 and two loads are imported, getting 4 and 5 from
        // SQLite's usual rowid choice; the screen ends on 5. With an empty import, the id shown
        // before is restored. If nothing matches, as after a failed insert returning -1, the first
        // row bound by linkDatabase stays on screen.
        if (findReload())
        {
            bindRowToViews(curReloads);
        }
    }
}
