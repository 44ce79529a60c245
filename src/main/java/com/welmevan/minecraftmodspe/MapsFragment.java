/*
 * Lists the entries stored under the Maps node of the Firebase Realtime Database in a vertical
 * list, with a banner ad below it and native ads inside some rows. onCreateView inflates the
 * layout, builds the database reference and requests the banner. onStart, which the fragment
 * lifecycle runs after it, builds a fresh FirebaseRecyclerAdapter on that reference and starts it
 * listening, and onStop stops it. Tapping a row opens McAddonDetailActivity with the row's
 * database key as "id" and "Maps" as "type".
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

public class MapsFragment extends Fragment {
    /**
     * Only this adapter's getItemViewType and onCreateViewHolder compare against these two codes,
     * so all that matters is that they differ.
     */
    private static final int AD_TYPE = 6166;
    private static final int CONTENT_TYPE = 6167;
    private RecyclerView recyclerMaps;
    private DatabaseReference mapsRef;
    private AdView mAdView;
    /**
     * Replaced on every onStart; the field holds the adapter that onStop must stop.
     */
    private FirebaseRecyclerAdapter<McAddon, RecyclerView.ViewHolder> firebaseRecyclerAdapter;

    /**
     * The framework re-creates fragments through a public no-argument constructor, so this one has
     * to stay.
     */
    public MapsFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_maps, container, false);

        // Built here because onStart reads it to build the adapter's query, and onCreateView runs
        // before onStart.
        mapsRef = FirebaseDatabase.getInstance()
                .getReference()
                .child("Maps");

        recyclerMaps = view.findViewById(R.id.recycler_maps);
        recyclerMaps.setLayoutManager(new LinearLayoutManager(getContext()));

        mAdView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        return view;
    }

    /**
     * Holds the views of a plain entry row from mcaddon_item; they are looked up once here and
     * reused on each bind.
     */
    public static class ProductsViewHolder extends RecyclerView.ViewHolder {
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

    /**
     * An ad row from item_ads has the same entry views as a plain row next to the native ad
     * template, so an ad row still shows one database entry and no entry is skipped in the list.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {
        TemplateView adTemplate;
        CardView cardView;
        TextView textName, textDescription, textLikes, textDownloads;
        ImageView imageMcAddon;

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

    @Override
    public void onStart() {
        super.onStart();

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.loading);

        // Once startListening is called, the adapter mirrors the children of Maps in query order
        // and keeps updating as they change.
        FirebaseRecyclerOptions<McAddon> options = new FirebaseRecyclerOptions.Builder<McAddon>()
                .setQuery(mapsRef, McAddon.class)
                .build();

        firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<McAddon, RecyclerView.ViewHolder>(options) {
            @Override
            protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull final McAddon model) {
                // The row type decides the holder class: onCreateViewHolder made a
                // ProductsViewHolder for CONTENT_TYPE and an AdViewHolder for AD_TYPE, so these
                // casts match.
                if (getItemViewType(position) == CONTENT_TYPE) {
                    ProductsViewHolder productsViewHolder = (ProductsViewHolder)holder;

                    productsViewHolder.textName.setText(model.getName());
                    productsViewHolder.textDescription.setText(model.getDescription());
                    productsViewHolder.textLikes.setText(model.getLikes());
                    productsViewHolder.textDownloads.setText(model.getDownloads());

                    Glide.with(getContext())
                            .load(model.getImage1())
                            .apply(requestOptions)
                            .into(productsViewHolder.imageMcAddon);

                    // The position is read when tapped, not captured at bind time, so the key
                    // still matches the row if entries were added or removed after binding; getRef
                    // gives that child's reference, and its key becomes the detail screen's id.
                    productsViewHolder.itemView.setOnClickListener(view -> {
                        String id = getRef(productsViewHolder.getAdapterPosition()).getKey();
                        startActivity(new Intent(getContext(), McAddonDetailActivity.class).putExtra("id", id).putExtra("type", "Maps"));
                    });

                } else if (getItemViewType(position) == AD_TYPE) {
                    AdViewHolder adViewHolder = (AdViewHolder) holder;
                    adViewHolder.textName.setText(model.getName());
                    adViewHolder.textDescription.setText(model.getDescription());
                    adViewHolder.textLikes.setText(model.getLikes());
                    adViewHolder.textDownloads.setText(model.getDownloads());

                    Glide.with(getContext())
                            .load(model.getImage1())
                            .apply(requestOptions)
                            .into(adViewHolder.imageMcAddon);

                    // Same navigation as a plain row, but bound to the card view inside the ad
                    // layout rather than to the whole row.
                    adViewHolder.cardView.setOnClickListener(view -> {
                        String id = getRef(adViewHolder.getAdapterPosition()).getKey();
                        startActivity(new Intent(getContext(), McAddonDetailActivity.class).putExtra("id", id).putExtra("type", "Maps"));
                    });


                    // Every bind of an ad row starts its own AdLoader, so scrolling an ad row back
                    // into view requests a new ad; when one arrives, the callback fills the
                    // template of the holder captured here.
                    AdLoader adLoader = new AdLoader.Builder(getContext(), getString(R.string.native_ads_id))
                            .forUnifiedNativeAd(unifiedNativeAd -> {
                                NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();

                                TemplateView template = adViewHolder.adTemplate;
                                template.setStyles(styles);
                                template.setNativeAd(unifiedNativeAd);

                            }).build();

                    adLoader.loadAd(new AdRequest.Builder().build());

                }
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Any viewType other than AD_TYPE falls through to a plain entry row.
                if (viewType == AD_TYPE) {
                    return new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ads, parent, false));
                }
                return new ProductsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mcaddon_item, parent, false));
            }

            // Every third item also carries a native ad
            @Override
            public int getItemViewType(int position) {
                if (position % 3 == 0) {
                    return AD_TYPE;
                }
                return CONTENT_TYPE;
            }
        };

        recyclerMaps.setAdapter(firebaseRecyclerAdapter);

        // Without this call the adapter receives no data and the list stays empty.
        firebaseRecyclerAdapter.startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStart builds a new adapter, so the one of this start stops listening here.
        firebaseRecyclerAdapter.stopListening();
    }
}
