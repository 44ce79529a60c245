package com.welmevan.minecraftmodspe;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Start, browse a list and open an entry, on the sample data of the database stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void startsOnModsAndSwitchesToMapsThenSkins() {
        assertEquals("Furniture Mod", text(activity.findViewById(R.id.recycler_mods), 0, R.id.textName));

        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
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
        assertEquals(5, mods.getAdapter().getItemCount());
        assertTrue(mods.findViewHolderForAdapterPosition(0) instanceof ModsFragment.AdViewHolder);
        assertTrue(mods.findViewHolderForAdapterPosition(1) instanceof ModsFragment.ProductsViewHolder);
        assertTrue(mods.findViewHolderForAdapterPosition(3) instanceof ModsFragment.AdViewHolder);
        assertEquals("Lucky Blocks", text(mods, 3, R.id.textName));
        assertEquals("Break one and see what comes out.", text(mods, 3, R.id.textDescription));
        assertEquals("12", text(mods, 0, R.id.textLikes));

        FirebaseDatabase.getInstance().getReference().child("Mods/mod2/downloads").setValue("8");
        shadowOf(getMainLooper()).idle();
        assertEquals("8", text(mods, 1, R.id.textDownloads));
    }

    @Test
    public void tappingARowOpensItsEntry() {
        RecyclerView mods = activity.findViewById(R.id.recycler_mods);
        mods.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("mod2", intent.getStringExtra("id"));
        assertEquals("Mods", intent.getStringExtra("type"));

        McAddonDetailActivity detail = Robolectric.buildActivity(McAddonDetailActivity.class, intent).setup().get();
        assertEquals("More Tools", ((TextView) detail.findViewById(R.id.textName)).getText().toString());
        assertEquals("840 KB", ((TextView) detail.findViewById(R.id.textFileSize)).getText().toString());
        assertEquals("7", ((TextView) detail.findViewById(R.id.textDownloads)).getText().toString());
        assertEquals("0", ((TextView) detail.findViewById(R.id.textDislikes)).getText().toString());
        assertEquals(" Download ", ((TextView) detail.findViewById(R.id.textDownloadBtn)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.imageMcAddon2).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.imageMcAddon3).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.imageMcAddon4).getVisibility());

        ((ModsFragment.AdViewHolder) mods.findViewHolderForAdapterPosition(3)).cardView.performClick();
        assertEquals("mod4", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
    }
}
