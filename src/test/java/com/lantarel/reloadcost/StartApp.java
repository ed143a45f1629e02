package com.lantarel.reloadcost;

import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here, and prints the main screen and the menu.
 * Left out of the plain test run; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("== " + activity.getTitle() + " ==");
        ViewGroup fields = activity.findViewById(R.id.llFields);
        for (int i = 0; i < fields.getChildCount(); i++) {
            System.out.println(((TextView) fields.getChildAt(i)).getText());
        }
        Menu menu = shadowOf(activity).getOptionsMenu();
        System.out.println("== Menu ==");
        for (int i = 0; i < menu.size(); i++) {
            System.out.println(menu.getItem(i).getTitle());
        }
    }
}
