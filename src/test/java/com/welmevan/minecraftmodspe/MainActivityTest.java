/*
 * Drives the launcher against the sample database through tab switching, the mix of entry and ad
 * rows, live updates, listening tied to start and stop, and opening an entry from a row. Each test
 * gets a freshly set-up activity from start(). The h1000dp qualifier gives a tall screen, which
 * matters because findViewHolderForAdapterPosition returns null for a row that isn't laid out.
 */
package com.welmevan.minecraftmodspe;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Start, browse a list and open an entry, on the sample data of the database stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MainActivityTest {
    /**
     * Kept so that tests can drive the lifecycle past setup, for example pause, stop and restart.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // setup() runs create, start and resume and makes the activity visible, so the fragment's
        // list is attached and bound.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Reads a TextView in the row at an adapter position. It throws NullPointerException if that
     * row has no view holder, that is, if the row isn't laid out.
     */
    private String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void startsOnModsAndSwitchesToMapsThenSkins() {
        // Mods is shown on launch. Position 0 shows Furniture Mod even though it uses the ad view
        // holder.
        assertEquals("Furniture Mod", text(activity.findViewById(R.id.recycler_mods), 0, R.id.textName));

        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        // Selecting the item fires the activity's listener, which replaces the fragment. idle()
        // then runs the transaction and the posted database events.
        navigation.setSelectedItemId(R.id.nav_maps);
        shadowOf(getMainLooper()).idle();
        assertEquals("Parkour Tower", text(activity.findViewById(R.id.recycler_maps), 1, R.id.textName));

        navigation.setSelectedItemId(R.id.nav_skins);
        shadowOf(getMainLooper()).idle();
        assertEquals("Knight", text(activity.findViewById(R.id.recycler_skins), 0, R.id.textName));
    }

    @Test
    public void listsTheNodeWithAdRowsAndFollowsChanges() {
        RecyclerView mods = activity.findViewById(R.id.recycler_mods);
        // There is one row per entry under Mods, five here. Positions 0 and 3 use the ad view
        // holder but still show their entry's fields: position 3 is mod4, Lucky Blocks.
        assertEquals(5, mods.getAdapter().getItemCount());
        assertTrue(mods.findViewHolderForAdapterPosition(0) instanceof ModsFragment.AdViewHolder);
        assertTrue(mods.findViewHolderForAdapterPosition(1) instanceof ModsFragment.ProductsViewHolder);
        assertTrue(mods.findViewHolderForAdapterPosition(3) instanceof ModsFragment.AdViewHolder);
        assertEquals("Lucky Blocks", text(mods, 3, R.id.textName));
        assertEquals("Break one and see what comes out.", text(mods, 3, R.id.textDescription));
        assertEquals("12", text(mods, 0, R.id.textLikes));

        // A write to one field reaches the adapter through its listener. After idle(), row 1
        // (mod2) shows the new value without anything being re-created.
        FirebaseDatabase.getInstance().getReference().child("Mods/mod2/downloads").setValue("8");
        shadowOf(getMainLooper()).idle();
        assertEquals("8", text(mods, 1, R.id.textDownloads));
    }

    @Test
    public void eachListListensOnlyWhileStarted() {
        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        // Each pair is a tab's navigation id and the RecyclerView id that its fragment shows.
        int[][] tabs = {{R.id.nav_mods, R.id.recycler_mods}, {R.id.nav_maps, R.id.recycler_maps}, {R.id.nav_skins, R.id.recycler_skins}};
        for (int[] tab : tabs) {
            navigation.setSelectedItemId(tab[0]);
            shadowOf(getMainLooper()).idle();
            RecyclerView list = activity.findViewById(tab[1]);
            // Held from before the stop so that the first check reads this adapter's snapshots.
            // After the restart, the check reads the list's current adapter, which need not be the
            // same object.
            FirebaseRecyclerAdapter<?, ?> stopped = (FirebaseRecyclerAdapter<?, ?>) list.getAdapter();
            // Stopping must end the adapter's listening, and restarting and resuming must start it
            // again, on every tab.
            controller.pause().stop();
            assertFalse(stopped.getSnapshots().isListening());
            controller.restart().resume();
            assertTrue(((FirebaseRecyclerAdapter<?, ?>) list.getAdapter()).getSnapshots().isListening());
        }
    }

    @Test
    public void tappingARowOpensItsEntry() {
        RecyclerView mods = activity.findViewById(R.id.recycler_mods);
        // Row 1 is a normal entry row (mod2). Its click must start the detail screen with the
        // entry key as id and the node name as type.
        mods.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("mod2", intent.getStringExtra("id"));
        assertEquals("Mods", intent.getStringExtra("type"));

        // The recorded intent is used to build the detail activity directly, because Robolectric
        // only records started activities and doesn't launch them.
        ActivityController<McAddonDetailActivity> detailController = Robolectric.buildActivity(McAddonDetailActivity.class, intent).setup();
        McAddonDetailActivity detail = detailController.get();
        assertEquals("More Tools", ((TextView) detail.findViewById(R.id.textName)).getText().toString());
        assertEquals("840 KB", ((TextView) detail.findViewById(R.id.textFileSize)).getText().toString());
        assertEquals("7", ((TextView) detail.findViewById(R.id.textDownloads)).getText().toString());
        assertEquals("0", ((TextView) detail.findViewById(R.id.textDislikes)).getText().toString());
        // The label keeps its surrounding spaces. The detail test expects " Already downloaded "
        // in the same slot after a download.
        assertEquals(" Download ", ((TextView) detail.findViewById(R.id.textDownloadBtn)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.imageMcAddon2).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.imageMcAddon3).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.imageMcAddon4).getVisibility());

        ((ModsFragment.AdViewHolder) mods.findViewHolderForAdapterPosition(3)).cardView.performClick();
        assertEquals("mod4", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));

        // A closed entry no longer follows the database.
        detailController.pause().stop().destroy();
        FirebaseDatabase.getInstance().getReference().child("Mods/mod2/name").setValue("Renamed");
        shadowOf(getMainLooper()).idle();
        // The name still reads More Tools only if the destroyed screen's listener no longer ran
        // after the rename.
        assertEquals("More Tools", ((TextView) detail.findViewById(R.id.textName)).getText().toString());

        // A row that moved up when the entry above it was removed opens its own entry.
        FirebaseDatabase.getInstance().getReference().child("Mods/mod1").setValue(null);
        shadowOf(getMainLooper()).idle();
        // Removing mod1 moves mod3 (Pets) from position 2 to 1, so the click must use the row's
        // current position, not the one it was bound at.
        assertEquals("Pets", text(mods, 1, R.id.textName));
        mods.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("mod3", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
    }
}
