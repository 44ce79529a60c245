/*
 * Exercises the entry screen for a Mods entry: downloading its files into external storage's
 * Download folder, keeping files already there, failing on a file that can't be fetched, raising
 * the download count, and then the review dialog, whose choices store a like or dislike with a
 * comment. Helpers open the screen from an intent with id and type, tap a view and drain the main
 * looper, and read a database value through a value listener.
 */
package com.welmevan.minecraftmodspe;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmevan.minecraftmodspe.util.Helper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/** Download an entry's files, with no ad loaded, and review it. */
@RunWith(RobolectricTestRunner.class)
public class McAddonDetailActivityTest {
    /**
     * The folder the downloads land in. It may not exist yet, so a test that writes a file there
     * first creates it.
     */
    private final File downloads = new File(Environment.getExternalStorageDirectory(), "Download");

    private McAddonDetailActivity open(String id) {
        // Every test opens a Mods entry, and the id picks which one of mod1 to mod5.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), McAddonDetailActivity.class)
                .putExtra("id", id).putExtra("type", "Mods");
        return Robolectric.buildActivity(McAddonDetailActivity.class, intent).setup().get();
    }

    private static void tap(McAddonDetailActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Draining the looper after the click runs posted database events and any other
        // main-thread work the click queued, so the assertions see their results.
        shadowOf(getMainLooper()).idle();
    }

    private static String text(McAddonDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The listener fires on the main thread only during idle(), so value[0] is filled before it is
     * returned. The one-element array lets the anonymous class write the result, and the listener
     * stays registered afterwards.
     */
    private static Object read(String path) {
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        shadowOf(getMainLooper()).idle();
        return value[0];
    }

    @Test
    public void downloadFetchesEveryFileCountsItAndAsksForAReview() throws Exception {
        // mod1 has two files, and both must be written in full.
        McAddonDetailActivity activity = open("mod1");
        tap(activity, R.id.layoutDownload);

        assertEquals("Sample object Mods/furniture_behaviour.mcpack of the Firebase Storage stand-in.\n",
                new String(Files.readAllBytes(new File(downloads, "furniture_behaviour.mcpack").toPath())));
        assertTrue(new File(downloads, "furniture_resources.mcpack").length() > 0);
        // The latest toast is the full path of the behaviour file.
        assertEquals(new File(downloads, "furniture_behaviour.mcpack").getPath(), ShadowToast.getTextOfLatestToast());
        // The shared dialog reached 100 and was dismissed once the files were in.
        assertEquals(100, Helper.mProgressDialog.getProgress());
        assertFalse(Helper.mProgressDialog.isShowing());
        // Once the entry is downloaded, the button says so and loses its click listener, so
        // another tap starts nothing.
        assertEquals(" Already downloaded ", text(activity, R.id.textDownloadBtn));
        assertFalse(activity.findViewById(R.id.layoutDownload).hasOnClickListeners());
        // The count is stored as a string, like every field McAddon maps.
        assertEquals("42", read("Mods/mod1/downloads"));
        // The review dialog shows after the download, and btnRate is what marks it as that dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnRate) != null);
    }

    @Test
    public void downloadSkipsPresentFilesAndStopsOnAFailure() throws Exception {
        // A present furniture_resources.mcpack with other bytes is left untouched, yet the
        // download still counts once.
        downloads.mkdirs();
        Files.write(new File(downloads, "furniture_resources.mcpack").toPath(), "mine".getBytes());
        tap(open("mod1"), R.id.layoutDownload);
        assertEquals("mine", new String(Files.readAllBytes(new File(downloads, "furniture_resources.mcpack").toPath())));
        assertEquals("42", read("Mods/mod1/downloads"));

        // A freshly opened screen already shows the downloaded state when the files are present,
        // before any tap.
        McAddonDetailActivity present = open("mod1");
        assertEquals(" Already downloaded ", text(present, R.id.textDownloadBtn));
        assertFalse(present.findViewById(R.id.layoutDownload).hasOnClickListeners());

        // mod4's lucky_blocks.mcaddon can't be fetched. A toast starting "Failure: " appears, no
        // file is left, the count stays 5 and the button keeps its Download label.
        McAddonDetailActivity missing = open("mod4");
        tap(missing, R.id.layoutDownload);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failure: "));
        assertFalse(new File(downloads, "lucky_blocks.mcaddon").exists());
        assertEquals("5", read("Mods/mod4/downloads"));
        assertEquals(" Download ", text(missing, R.id.textDownloadBtn));
    }

    @Test
    public void reviewSavesADislikeOrRatesALike() {
        McAddonDetailActivity activity = open("mod2");
        tap(activity, R.id.layoutDownload);
        Dialog popup = ShadowDialog.getLatestDialog();
        // Thumbs down swaps in the filled down icon and the outlined up icon, and Later then
        // closes the dialog and saves the dislike.
        popup.findViewById(R.id.image_thumbs_down).performClick();
        assertEquals(R.drawable.thumb_down, shadowOf(((ImageView) popup.findViewById(R.id.image_thumbs_down)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.thumb_up_outlined, shadowOf(((ImageView) popup.findViewById(R.id.image_thumbs_up)).getDrawable()).getCreatedFromResId());
        popup.findViewById(R.id.btnLater).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(popup.isShowing());
        // Dislikes go from none to 1 on screen and in the database. A comment is saved under the
        // comments node, and the test reads its first value.
        assertEquals("1", text(activity, R.id.textDislikes));
        assertEquals("1", read("Mods/mod2/dislikes"));
        Map<?, ?> comments = (Map<?, ?>) read("Mods/mod2/comments");
        assertEquals("Not Recommended!", ((Map<?, ?>) comments.values().iterator().next()).get("recommends"));

        McAddonDetailActivity rated = open("mod3");
        tap(rated, R.id.layoutDownload);
        // With no thumb tapped, Rate stores a like: likes becomes "31" and a "Recommended!"
        // comment is saved. It then opens the store through a market: link.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRate).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("31", read("Mods/mod3/likes"));
        assertEquals("Recommended!", ((Map<?, ?>) ((Map<?, ?>) read("Mods/mod3/comments")).values().iterator().next()).get("recommends"));
        assertEquals("market://details?id=com.welmevan.minecraftmodspe", shadowOf(rated).getNextStartedActivity().getDataString());

        // With no store app to take market: links, Rate opens the store's web page.
        McAddonDetailActivity web = open("mod5");
        tap(web, R.id.layoutDownload);
        // With checkActivities on, startActivity fails for an intent that no activity resolves, so
        // the market: link fails and the screen falls back to the web URL.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.welmevan.minecraftmodspe"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Browser";
        // Only the web URL gets a resolving activity, so the market: intent still has none.
        shadowOf(web.getPackageManager()).addResolveInfoForIntent(page, browser);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRate).performClick();
        assertEquals(page.getDataString(), shadowOf(web).getNextStartedActivity().getDataString());
        // The like is saved on the web path too.
        assertEquals("21", read("Mods/mod5/likes"));
    }
}
