/*
 * Checks the main screen over the approved database. A first start creates the dimReload table and
 * the vwSearch view, shows empty fields and builds a nine-item menu. Find lists the saved loads
 * and shows the one picked, and Help and About show their texts.
 */
package com.lantarel.reloadcost;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestBase {

    @Test
    public void startsOnANewEmptyDatabase() {
        start();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(approvedDB().getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Ordering by name puts dimReload before vwSearch, which the two moveTo steps below rely
        // on.
        Cursor c = db.rawQuery("select type || ' ' || name from sqlite_master where name in ('dimReload', 'vwSearch') order by name", null);
        c.moveToFirst();
        assertEquals("table dimReload", c.getString(0));
        c.moveToNext();
        assertEquals("view vwSearch", c.getString(0));
        c.close();
        db.close();

        assertEquals("", screen(SqlHelper.FLD_CALIBER_NAME));
        assertEquals("", screen(SqlHelper.FLD_BULLET_COST));
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals(9, menu.size());
        assertEquals("Find", menu.getItem(0).getTitle().toString());
        assertEquals("Share import", menu.getItem(8).getTitle().toString());
    }

    @Test
    public void findListsTheLoadsAndShowsThePickedOne() {
        // The second load has no title and a long fraction, to check null handling and number
        // formatting.
        saveLoads(approvedDB(), new Object[]{".308", "Range", 168.0, "HPBT"}, new Object[]{"9mm", null, 1234.56789, "FMJ"});
        start();
        assertEquals(".308", screen(SqlHelper.FLD_CALIBER_NAME));
        assertEquals("$0.25", screen(SqlHelper.FLD_BULLET_COST));

        menu(R.id.menu_find);
        ListView list = dialog().findViewById(R.id.llLoad);
        assertEquals(Arrays.asList(".308|168 HPBT  Range|1", "9mm|1234.56789 FMJ|2"), listRows(list));

        // Row 1 is the second load, whose id is 2, as checked below.
        clickRow(list, 1);
        assertEquals("9mm", screen(SqlHelper.FLD_CALIBER_NAME));
        // 1234.56789 is shown with grouping and rounded to four decimals: 1,234.5679.
        assertEquals("1,234.5679", screen(SqlHelper.FLD_BULLET_WEIGHT));
        // The null title shows as an empty field.
        assertEquals("", screen(SqlHelper.FLD_RELOAD_TITLE));
        assertEquals(2, activity.idReload);
    }

    @Test
    public void helpAndAboutShowTheirTexts() {
        start();
        menu(R.id.menu_help);
        AlertDialog help = dialog();
        assertTrue(text(help, R.id.help_retire).startsWith("What's new"));
        assertTrue(text(help, R.id.help_fields).startsWith("Fields"));
        assertTrue(text(help, R.id.help_menu).startsWith("Menu"));

        menu(R.id.menu_about);
        AlertDialog about = dialog();
        assertTrue(text(about, R.id.about_info).startsWith("Version 1.95\nReloading Calculator works out"));
        assertTrue(text(about, R.id.about_legal).contains("estimates"));
        // No purchase is set up in this test, and the order id view stays invisible.
        assertEquals(View.INVISIBLE, about.findViewById(R.id.about_order_id).getVisibility());
    }
}
