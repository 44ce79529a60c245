/*
 * Builds the launcher screen and swaps one of three list fragments into a single container
 * whenever a bottom-navigation item is selected, starting on Mods.
 */
package com.welmevan.minecraftmodspe;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * The launcher: a bottom navigation that puts the Mods, Maps or Skins list into one container.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        BottomNavigationView bottomNavigation = findViewById(R.id.bottom_navigation);
        // Any item other than Maps or Skins falls back to Mods, and returning true marks the
        // tapped item as selected.
        bottomNavigation.setOnNavigationItemSelectedListener(item -> {
            if (item.getItemId() == R.id.nav_maps) {
                showFragment(new MapsFragment());
            } else if (item.getItemId() == R.id.nav_skins) {
                showFragment(new SkinsFragment());
            } else {
                showFragment(new ModsFragment());
            }
            return true;
        });

        // Skipped after recreation, because the fragment manager restores the shown fragment
        // itself and a second replace would throw it away.
        if (savedInstanceState == null) {
            showFragment(new ModsFragment());
        }
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }
}
