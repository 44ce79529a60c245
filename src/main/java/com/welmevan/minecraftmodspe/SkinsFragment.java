/*
 * Shows every child of the "Skins" node of the Firebase Realtime Database as a vertical list where
 * rows at positions 0, 3, 6 and so on use an ad layout, and loads a banner ad when the view is
 * created. onCreateView has to run first, since onStart queries the reference and fills the
 * RecyclerView set up there. Each onStart builds a new FirebaseRecyclerAdapter and starts it
 * listening, and onStop stops it, so the list tracks database changes only while the fragment is
 * started. Tapping a row opens McAddonDetailActivity with that row's database key and the section
 * name "Skins".
 */
package com.welmevan.minecraftmodspe;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class SkinsFragment extends Fragment {


    /**
     * Set up in onCreateView; receives a new adapter on every onStart.
     */
    private RecyclerView recyclerSkins;

    /**
     * Each child under this node is read as McAddon and shown as one row.
     */
    private DatabaseReference skinsRef;

    /**
     * Values returned by getItemViewType and compared in onCreateViewHolder and onBindViewHolder;
     * all that matters is that the two differ.
     */
    private static final int CONTENT_TYPE = 6167;

    private static final int AD_TYPE = 6166;

    /**
     * Banner ad loaded per view creation, separate from the native ads in list rows.
     */
    private AdView mAdView;
    /**
     * Reassigned in each onStart; onStop acts on the most recent one.
     */
    private FirebaseRecyclerAdapter<McAddon, RecyclerView.ViewHolder> adapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_skins, container, false);


        skinsRef = FirebaseDatabase.getInstance().getReference().child("Skins");

        recyclerSkins = v.findViewById(R.id.recycler_skins);
        // Without a layout manager the RecyclerView would lay out nothing.
        recyclerSkins.setLayoutManager(new LinearLayoutManager(getContext()));

        mAdView = v.findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();

        // The banner request has no custom settings and is sent as soon as the view exists.
        mAdView.loadAd(adRequest);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Glide shows the loading drawable in both row kinds until the real image arrives.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.loading);
        // The whole node is the query: all children appear, in the node's order, without paging.
        FirebaseRecyclerOptions<McAddon> options = new FirebaseRecyclerOptions.Builder<McAddon>()
                .setQuery(skinsRef, McAddon.class)
                .build();

        // An ad row takes a database item rather than sitting between items, so 5 children give ad
        // rows at positions 0 and 3 and plain rows at 1, 2 and 4.
        adapter = new FirebaseRecyclerAdapter<McAddon, RecyclerView.ViewHolder>(options) {

            @Override
            protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull McAddon model) {
                // The branch is chosen from the position again rather than from the holder's
                // class; both agree because getItemViewType uses nothing but the position.
                if (getItemViewType(position) == CONTENT_TYPE) {
                    ProductsViewHolder itemHolder = (ProductsViewHolder) holder;
                    itemHolder.textName.setText(model.getName());
                    itemHolder.textDescription.setText(model.getDescription());
                    itemHolder.textLikes.setText(model.getLikes());
                    itemHolder.textDownloads.setText(model.getDownloads());

                    // Loading into this ImageView replaces an image left by a recycled row.
                    Glide.with(getContext()).load(model.getImage1()).apply(requestOptions).into(itemHolder.imageMcAddon);

                    itemHolder.itemView.setOnClickListener(v -> {

                        // The key is looked up when the row is tapped, at the row's position then.
                        String mcAddonId = getRef(itemHolder.getAdapterPosition()).getKey();

                        Intent intent = new Intent(getContext(), McAddonDetailActivity.class);
                        intent.putExtra("id", mcAddonId);
                        intent.putExtra("type", "Skins");
                        startActivity(intent);
                    });
                } else if (getItemViewType(position) == AD_TYPE) {

                    // Besides the item fields shown in plain rows, ad rows also get a native ad.
                    AdViewHolder itemHolder = (AdViewHolder) holder;

                    itemHolder.textName.setText(model.getName());
                    itemHolder.textDescription.setText(model.getDescription());
                    itemHolder.textLikes.setText(model.getLikes());
                    itemHolder.textDownloads.setText(model.getDownloads());

                    Glide.with(getContext()).load(model.getImage1()).apply(requestOptions).into(itemHolder.imageMcAddon);


                    // The listener is on the card inside the ad layout rather than on itemView, so
                    // only taps on the card open details.
                    itemHolder.cardView.setOnClickListener(v -> {
                        String mcAddonId = getRef(itemHolder.getAdapterPosition()).getKey();

                        Intent intent = new Intent(getContext(), McAddonDetailActivity.class);
                        intent.putExtra("id", mcAddonId);
                        intent.putExtra("type", "Skins");
                        startActivity(intent);
                    });

                    // Every bind of an ad row sends a new native ad request, rebinds after
                    // scrolling included; the ad unit id is a string resource.
                    AdLoader adLoader = new AdLoader.Builder(getContext(), getString(R.string.native_ads_id))
                            .forUnifiedNativeAd(unifiedNativeAd -> {

                                NativeTemplateStyle styles = new
                                        NativeTemplateStyle.Builder().build();

                                // The template keeps default styles and shows the newly loaded ad
                                // in place of any earlier one.
                                TemplateView template = itemHolder.adTemplate;
                                template.setStyles(styles);
                                template.setNativeAd(unifiedNativeAd);


                            })
                            .build();

                    adLoader.loadAd(new AdRequest.Builder().build());


                }
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Any view type but AD_TYPE falls through to the plain item layout.
                if (viewType == AD_TYPE) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ads, parent, false);
                    return new AdViewHolder(view);
                } else {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mcaddon_item, parent, false);
                    return new ProductsViewHolder(view);
                }

            }

            @Override
            public int getItemViewType(int position) {
                // Positions divisible by 3 are ads: 0 and 3 give AD_TYPE, while 1, 2 and 4 give
                // CONTENT_TYPE.
                return position % 3 == 0 ? AD_TYPE : CONTENT_TYPE;

            }
        };

        recyclerSkins.setAdapter(adapter);
        // Data reaches the list through later database events, not within this call.
        adapter.startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStart builds a new adapter, so the one of this start stops listening here.
        adapter.stopListening();
    }

    /**
     * Ad row holder: the plain row's views, the card that takes taps, and the template for the
     * native ad.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {

        TextView textName, textDescription, textLikes, textDownloads;

        ImageView imageMcAddon;

        CardView cardView;

        TemplateView adTemplate;

        public AdViewHolder(@NonNull View itemView) {
            super(itemView);
            adTemplate = itemView.findViewById(R.id.my_template);
            cardView = itemView.findViewById(R.id.cardView);
            textName = itemView.findViewById(R.id.textName);
            textDescription = itemView.findViewById(R.id.textDescription);
            textLikes = itemView.findViewById(R.id.textLikes);
            textDownloads = itemView.findViewById(R.id.textDownloads);
            imageMcAddon = itemView.findViewById(R.id.imageMcAddon);
        }
    }

    //this class is used to display each single item in RecyclerView
    public static class ProductsViewHolder extends RecyclerView.ViewHolder {
        /**
         * Found once when the holder is built, so binding only assigns values.
         */
        TextView textName, textDescription, textLikes, textDownloads;
        ImageView imageMcAddon;

        public ProductsViewHolder(@NonNull View itemView) {
            super(itemView);

            textName = itemView.findViewById(R.id.textName);
            textDescription = itemView.findViewById(R.id.textDescription);
            textLikes = itemView.findViewById(R.id.textLikes);
            textDownloads = itemView.findViewById(R.id.textDownloads);
            imageMcAddon = itemView.findViewById(R.id.imageMcAddon);

        }
    }
}
