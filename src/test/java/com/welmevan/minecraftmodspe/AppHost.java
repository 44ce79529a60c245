/*
 * Starts the launcher under Robolectric and, for each tab in turn, prints the tab title and then
 * one line per laid-out row made of all that row's TextView texts, found depth first. It asserts
 * nothing and only shows what the lists hold.
 */
package com.welmevan.minecraftmodspe;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the launcher activity under Robolectric, the app's host here, and
 * prints the rows that each list shows. Run with `mvn test -Dtest=AppHost`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        // The two arrays pair up by index: the tab at i shows the list whose id is at i.
        int[] items = {R.id.nav_mods, R.id.nav_maps, R.id.nav_skins};
        int[] lists = {R.id.recycler_mods, R.id.recycler_maps, R.id.recycler_skins};
        for (int i = 0; i < items.length; i++) {
            navigation.setSelectedItemId(items[i]);
            // Running queued main-thread work lets the fragment transaction commit and the list
            // fill before it is read.
            shadowOf(getMainLooper()).idle();
            System.out.println("== " + navigation.getMenu().findItem(items[i]).getTitle());
            RecyclerView list = activity.findViewById(lists[i]);
            // getChildCount counts only the rows laid out on screen, not every entry of the
            // adapter.
            for (int row = 0; row < list.getChildCount(); row++) {
                StringBuilder texts = new StringBuilder();
                collectTexts(list.getChildAt(row), texts);
                System.out.println(texts);
            }
        }
    }

    /**
     * Appends each TextView's text in view order, each one preceded by a space; other leaf views
     * add nothing.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            texts.append(' ').append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
