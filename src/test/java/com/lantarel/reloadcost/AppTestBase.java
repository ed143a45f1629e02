/*
 * Drives MainActivity end to end under Robolectric for the tests that extend it. A test seeds a
 * database file through SqlHelper, launches the activity through its lifecycle, clicks menu items
 * and presses buttons on the latest AlertDialog. It can then read dialog texts, main-screen values
 * and list rows, and answer the document picker the app launched. Helpers that trigger work end by
 * draining the main looper, so assertions see the finished result. Seeding must happen before
 * start, because onCreate opens and reads the database at once.
 */
package com.lantarel.reloadcost;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app as Android would and works its menu, dialogs and document picker. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected MainActivity activity;

    protected MainActivity start() {
        // setup takes the activity through create, start, resume and visible, so the ownership
        // check and the database link have run before the test continues.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    /**
     * The same path MainActivity uses as fileApprovedDB, so loads saved here are the ones the app
     * opens.
     */
    protected static File approvedDB() {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), SqlHelper.DATABASE_NAME);
    }

    /** Saves loads, given as caliber, title, bullet weight, bullet style, in a database at file. */
    protected static void saveLoads(File file, Object[]... loads) {
        // Bullet cost is fixed at 0.25 for every load and other columns are left unset. The helper
        // is closed so the app opens the file afresh.
        SqlHelper helper = new SqlHelper(RuntimeEnvironment.getApplication(), file.getAbsolutePath(), null, SqlHelper.DATABASE_VERSION);
        SQLiteDatabase db = helper.getWritableDatabase();
        for (Object[] load : loads) {
            ContentValues v = new ContentValues();
            v.put(SqlHelper.FLD_CALIBER_NAME, (String) load[0]);
            v.put(SqlHelper.FLD_RELOAD_TITLE, (String) load[1]);
            v.put(SqlHelper.FLD_BULLET_WEIGHT, (Double) load[2]);
            v.put(SqlHelper.FLD_BULLET_STYLE, (String) load[3]);
            v.put(SqlHelper.FLD_BULLET_COST, 0.25);
            db.insert(SqlHelper.TABLE_RELOAD, null, v);
        }
        helper.close();
    }

    protected void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    protected static void idle() {
        // Runs every task queued on the main looper, such as dialog click handlers, before
        // returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String alertMessage() {
        // Assumes the latest dialog was built with a message; otherwise getMessage is null and
        // this throws.
        return shadowOf(dialog()).getMessage().toString();
    }

    protected static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    protected static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** What the main screen shows for a column, after its label. */
    protected String screen(String column) {
        String row = ((TextView) activity.findViewById(R.id.llFields).findViewWithTag(column)).getText().toString();
        // Cuts after the first ": ", so "Caliber: .308" gives ".308".
        return row.substring(row.indexOf(": ") + 2);
    }

    /** The rows of the list in the latest dialog, each row's views' texts joined by '|'. */
    protected static List<String> listRows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(rowText(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /**
     * A TextView gives its text. Any other view is cast to a group and its children's texts are
     * joined with '|', with nested groups flattened in order. A view that is neither would fail
     * the cast.
     */
    private static String rowText(View row) {
        if (row instanceof TextView) {
            return ((TextView) row).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        ViewGroup group = (ViewGroup) row;
        for (int i = 0; i < group.getChildCount(); i++) {
            text.append(i > 0 ? "|" : "").append(rowText(group.getChildAt(i)));
        }
        return text.toString();
    }

    protected static void clickRow(ListView list, int position) {
        // getView builds a fresh row view, and the click goes through the list's item listener
        // with that position and the adapter's id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        idle();
    }

    /** Answers the document picker that the app started last with the file, or with a cancel. */
    protected Intent answerPicker(File file) {
        // Takes the next pending start-for-result, so each call answers one picker launch in
        // order, and the intent is returned for checks on its action and extras.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent data = file == null ? null : new Intent().setData(Uri.fromFile(file));
        // A null file answers RESULT_CANCELED with no data, as when the user backs out of the
        // picker.
        shadowOf(activity).receiveResult(started.intent, file == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        idle();
        return started.intent;
    }
}
