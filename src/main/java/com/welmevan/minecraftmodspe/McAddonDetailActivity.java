/*
 * Shows one database entry, chosen by the "type" and "id" extras, and downloads its files from
 * Firebase Storage into the external Download folder, usually after a rewarded ad. A value
 * listener on the entry fills the views and splits its link field into strFileNames.
 * checkDownloadedFile then either marks the entry as downloaded or arms the download button. A tap
 * runs showAds, then evaluateTheFiles, which fetches the files one by one from last to first.
 * After the first file, the download count rises and a popup records a like or dislike. The counts
 * written back are read from the text views, which the listener keeps current.
 */
package com.welmevan.minecraftmodspe;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.welmevan.minecraftmodspe.util.Helper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class McAddonDetailActivity extends AppCompatActivity {
    /**
     * Set once from the intent in onCreate; type names the top-level database node and id the
     * entry under it.
     */
    private String id, type;

    private DatabaseReference typeRef;
    private ValueEventListener entryListener;
    private TextView textName, textDescription, textDownloads, textFileSize, textLikes, textDislikes, textDownloadBtn;
    private ImageView imageMcAddon1, imageMcAddon2, imageMcAddon3, imageMcAddon4;
    private LinearLayout layoutDownload;
    /**
     * Storage paths from the entry's link field. Both checkDownloadedFile and downloadInLocalFile
     * read them, and they are replaced each time the listener fires.
     */
    private String[] strFileNames;
    private StorageReference mcAddonRef;
    /**
     * Built once in onCreate and reused by every review popup, so each reviewPopUp call re-binds
     * its buttons.
     */
    private Dialog customPopup;

    /**
     * Replaced by each loadAds call; showAds uses whichever one was loaded last.
     */
    private RewardedAd rewardedAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mc_addon_detail);

        loadAds();

        // getExtras() must be non-null; MapsFragment passes the entry's database key as id and
        // "Maps" as type.
        id = getIntent().getExtras().getString("id");
        type = getIntent().getExtras().getString("type");

        typeRef = FirebaseDatabase.getInstance()
                .getReference()
                .child(type)
                .child(id);

        textName = findViewById(R.id.textName);
        imageMcAddon1 = findViewById(R.id.imageMcAddon1);
        imageMcAddon2 = findViewById(R.id.imageMcAddon2);
        imageMcAddon3 = findViewById(R.id.imageMcAddon3);
        imageMcAddon4 = findViewById(R.id.imageMcAddon4);
        layoutDownload = findViewById(R.id.layoutDownload);
        textDescription = findViewById(R.id.textDescription);
        textDownloads = findViewById(R.id.textDownloads);
        textFileSize = findViewById(R.id.textFileSize);
        textLikes = findViewById(R.id.textLikes);
        textDislikes = findViewById(R.id.textDislikes);
        textDownloadBtn = findViewById(R.id.textDownloadBtn);

        customPopup = new Dialog(this);
        customPopup.setContentView(R.layout.review_popup);

        fetchData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener that fetchData registered; without this it would keep receiving
        // updates after the activity is gone.
        typeRef.removeEventListener(entryListener);
    }

    private void evaluateTheFiles() {
        // Starts at the last index because downloadInLocalFile counts down and treats index 0 as
        // the final step, the one that raises the download count. With three names, the files go
        // 2, 1, 0.
        downloadInLocalFile(strFileNames.length - 1);
    }

    /**
     * Called from onCreate and again when a rewarded ad closes, so a new rewarded ad is loaded for
     * the next download. Each call also requests a native ad for this screen's template. The load
     * callbacks do nothing, so showAds learns the result only through isLoaded.
     */
    private void loadAds() {
        rewardedAd = new RewardedAd(this, getString(R.string.rewarded_ads_id));
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {

            }

            @Override
            public void onRewardedAdFailedToLoad(LoadAdError adError) {

            }
        };

        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);

        AdLoader adLoader = new AdLoader.Builder(this, getString(R.string.native_ads_id))
                .forUnifiedNativeAd(unifiedNativeAd -> {
                    NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();

                    TemplateView template = findViewById(R.id.my_template);
                    template.setStyles(styles);
                    template.setNativeAd(unifiedNativeAd);

                }).build();

        adLoader.loadAd(new AdRequest.Builder().build());

    }

    private void showAds() {
        // If no rewarded ad has loaded yet, the download starts straight away. Otherwise it starts
        // once the reward is earned or the ad fails to show; closing the ad without earning the
        // reward only loads the next ad.
        if (rewardedAd.isLoaded()) {
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {

                }

                @Override
                public void onRewardedAdClosed() {
                    loadAds();
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem reward) {
                    evaluateTheFiles();
                }

                @Override
                public void onRewardedAdFailedToShow(AdError adError) {
                    evaluateTheFiles();
                }
            };

            rewardedAd.show(this, adCallback);
        } else {
            evaluateTheFiles();
        }
    }

    private void fetchData() {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.load);

        // Until onDestroy removes it, this listener fires again on every change under the entry,
        // including this activity's own writes to downloads, likes and dislikes. Each firing
        // re-splits the link and rechecks the files.
        entryListener = typeRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Each field is optional; a missing text field leaves its view as it was.
                if (snapshot.hasChild("name")) {
                    String name = snapshot.child("name").getValue().toString();
                    textName.setText(name);
                }

                if (snapshot.hasChild("description")) {
                    String description = snapshot.child("description").getValue().toString();
                    textDescription.setText(description);
                }

                if (snapshot.hasChild("image1")) {
                    String image1 = snapshot.child("image1").getValue().toString();
                    Glide.with(getApplicationContext())
                            .load(image1)
                            .apply(requestOptions)
                            .into(imageMcAddon1);
                }

                if (snapshot.hasChild("image2")) {
                    String image2 = snapshot.child("image2").getValue().toString();
                    Glide.with(getApplicationContext())
                            .load(image2)
                            .apply(requestOptions)
                            .into(imageMcAddon2);
                } else {
                    // Only images 2 to 4 are hidden when absent; image1 has no such branch.
                    imageMcAddon2.setVisibility(View.GONE);
                }

                if (snapshot.hasChild("image3")) {
                    String image3 = snapshot.child("image3").getValue().toString();
                    Glide.with(getApplicationContext())
                            .load(image3)
                            .apply(requestOptions)
                            .into(imageMcAddon3);
                } else {
                    imageMcAddon3.setVisibility(View.GONE);
                }

                if (snapshot.hasChild("image4")) {
                    String image4 = snapshot.child("image4").getValue().toString();
                    Glide.with(getApplicationContext())
                            .load(image4)
                            .apply(requestOptions)
                            .into(imageMcAddon4);
                } else {
                    imageMcAddon4.setVisibility(View.GONE);
                }

                if (snapshot.hasChild("link")) {
                    String fileNames = snapshot.child("link").getValue().toString();

                    // The link is a comma-separated list of storage paths with no trimming:
                    // "a.zip,b.zip" gives two names, while "a.zip, b.zip" gives a second name that
                    // starts with a space.
                    strFileNames = fileNames.split(",");

                    checkDownloadedFile();
                }

                if (snapshot.hasChild("fileSize")) {
                    String fileSize = snapshot.child("fileSize").getValue().toString();
                    textFileSize.setText(fileSize);
                }

                if (snapshot.hasChild("downloads")) {
                    String downloads = snapshot.child("downloads").getValue().toString();
                    textDownloads.setText(downloads);
                }

                if (snapshot.hasChild("likes")) {
                    String likes = snapshot.child("likes").getValue().toString();
                    textLikes.setText(likes);
                }

                if (snapshot.hasChild("dislikes")) {
                    String dislikes = snapshot.child("dislikes").getValue().toString();
                    textDislikes.setText(dislikes);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    private void checkDownloadedFile() {
        // Scans the names in order and stops at the first file missing from Download. For
        // ["a.zip","b.zip"] with only a.zip present, the first pass sets the label to already
        // downloaded, and the second sets it back to Download and arms the button. The button
        // reads as already downloaded only when every file exists, and in that case no click
        // listener is set here.
        File downloadPath = new File(Environment.getExternalStorageDirectory()+"/Download");

        for (String strFileName : strFileNames) {
            File fileName = new File(downloadPath, strFileName);
            // Only the last path segment is kept, so a name such as "maps/x.zip" is looked for as
            // Download/x.zip, the same place downloadInLocalFile saves it.
            File downloadFile = new File(downloadPath, fileName.getName());

            if (downloadFile.exists()) {
                textDownloadBtn.setText(" Already downloaded ");
            } else {
                textDownloadBtn.setText(" Download ");
                layoutDownload.setOnClickListener((View view) -> showAds());
                break;
            }
        }
    }

    // Downloads the files from index j down to 0, skipping those already present
    private void downloadInLocalFile(int j) {
        if (j < 0) {
            return;
        }

        // The full name is the storage path; only the local copy drops the directories.
        mcAddonRef = FirebaseStorage.getInstance().getReference().child(strFileNames[j]);

        File fileName = new File(strFileNames[j]);
        File downloadPath = new File(Environment.getExternalStorageDirectory()+"/Download");
        File downloadFile = new File(downloadPath, fileName.getName());

        try {
            // mkdir creates only the last directory, so the external storage root itself has to
            // exist.
            if (!downloadPath.exists()) {
                downloadPath.mkdir();
            }

            // An existing file is skipped. If it is the file at index 0, the completion step runs
            // here, as after its download below.
            if (downloadFile.exists()) {
                if (j == 0) {
                    textDownloadBtn.setText(" Already downloaded ");
                    layoutDownload.setOnClickListener(null);
                    increaseDownloadNumber();
                } else {
                    downloadInLocalFile(j - 1);
                }
                return;
            }

            // The empty file is created before the download. An IOException here is only printed,
            // and the download below still goes ahead.
            downloadFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        FileDownloadTask downloadTask = mcAddonRef.getFile(downloadFile);

        // One progress dialog per file; both the success and failure listeners dismiss it.
        Helper.initProgressDialog(McAddonDetailActivity.this);
        Helper.mProgressDialog.show();

        downloadTask.addOnSuccessListener(taskSnapshot -> {
            Helper.dismissProgressDialog();
            Toast.makeText(McAddonDetailActivity.this, downloadFile.getPath(), Toast.LENGTH_LONG).show();

            // Index 0 is the last file of the chain, so only its completion marks the entry as
            // downloaded, removes the click listener and raises the count; any other index moves
            // on to the next lower one.
            if (j == 0) {
                textDownloadBtn.setText(" Already downloaded ");
                layoutDownload.setOnClickListener(null);
                increaseDownloadNumber();
            } else {
                downloadInLocalFile(j - 1);
            }

        }).addOnFailureListener(e -> {
            // A failure stops the chain, and lower indexes are not attempted. The file created
            // above is deleted, so the next check finds it missing.
            downloadFile.delete();
            Helper.dismissProgressDialog();
            Toast.makeText(McAddonDetailActivity.this, String.format("Failure: %s", e.getMessage()), Toast.LENGTH_SHORT).show();
        }).addOnProgressListener(taskSnapshot -> {
            // Multiplies before dividing, in long arithmetic, so partial progress is not truncated
            // to 0: 512 of 2048 bytes gives 51200 / 2048 = 25.
            int progress = (int) (100*taskSnapshot.getBytesTransferred()/taskSnapshot.getTotalByteCount());
            Helper.setProgress(progress);
        });
    }

    private void increaseDownloadNumber() {
        // The base is the count on screen, which is the last value the listener showed, and that
        // text must parse as an int. "41" becomes 42 and is written back as the string "42"; that
        // write makes the listener fire again.
        int downloadNumber = Integer.parseInt(textDownloads.getText().toString()) + 1;

        typeRef.child("downloads").setValue(String.valueOf(downloadNumber));
        textDownloads.setText(String.valueOf(downloadNumber));

        reviewPopUp();
    }

    private void reviewPopUp() {
        // Lambdas cannot assign a captured local, so the choice lives in an AtomicBoolean. It
        // starts true, so if neither thumb is tapped the review counts as a recommendation.
        AtomicBoolean recommended = new AtomicBoolean(true);

        ImageView ivThumbsUp = customPopup.findViewById(R.id.image_thumbs_up);
        ImageView ivThumbsDown = customPopup.findViewById(R.id.image_thumbs_down);
        MaterialButton btnRate = customPopup.findViewById(R.id.btnRate);
        MaterialButton btnLater = customPopup.findViewById(R.id.btnLater);

        ivThumbsUp.setOnClickListener(view -> {
            ivThumbsUp.setImageResource(R.drawable.thumb_up);
            ivThumbsDown.setImageResource(R.drawable.thumb_down_outlined);
            recommended.set(true);
        });

        ivThumbsDown.setOnClickListener(view -> {
            ivThumbsDown.setImageResource(R.drawable.thumb_down);
            ivThumbsUp.setImageResource(R.drawable.thumb_up_outlined);
            recommended.set(false);
        });


        // Rate opens the store page and also saves the review. Later saves it without opening the
        // store, so both buttons record a like or a dislike.
        btnRate.setOnClickListener(view -> {
            rateMe();
            saveReview(recommended);
        });

        btnLater.setOnClickListener(view -> saveReview(recommended));
        customPopup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        customPopup.show();
    }

    private void saveReview(AtomicBoolean recommended) {
        // Each review gets its own child under comments, so reviews do not overwrite one another.
        String feedbackId = generateRandomId();

        // As in increaseDownloadNumber, the new count is the value on screen plus one, stored as a
        // string.
        if (recommended.get()) {
            int likeNumber = Integer.parseInt(textLikes.getText().toString()) + 1;

            typeRef.child("likes").setValue(String.valueOf(likeNumber));
            typeRef.child("comments").child(feedbackId).child("recommends").setValue("Recommended!");

            textLikes.setText(String.valueOf(likeNumber));
        } else {
            int dislikeNumber = Integer.parseInt(textDislikes.getText().toString()) + 1;

            typeRef.child("dislikes").setValue(String.valueOf(dislikeNumber));
            typeRef.child("comments").child(feedbackId).child("recommends").setValue("Not Recommended!");

            textDislikes.setText(String.valueOf(dislikeNumber));
        }

        customPopup.dismiss();
    }

    private void rateMe() {
        try {
            // The market scheme opens the store app. When no app handles it, the
            // ActivityNotFoundException falls back to the store's web page for the same package.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
        }
    }

    private String generateRandomId() {
        // This counts down in 10-second steps, so newer reviews get smaller ids. A time of
        // 1,700,000,000,000 ms gives 999999999 - 170000000 = 829999999. A random suffix keeps two
        // reviews in the same 10-second window apart.
        long tenSecondSteps = System.currentTimeMillis() / 10000;
        long countdown = 999999999 - tenSecondSteps;

        return countdown + "-" + UUID.randomUUID();
    }
}
