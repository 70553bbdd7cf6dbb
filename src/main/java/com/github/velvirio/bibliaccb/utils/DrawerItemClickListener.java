/*
 * Handles taps in the navigation drawer, treating the tapped item's id as the menu position. Users
 * with the no-ads setting, or whose interstitial is missing or not yet loaded, go straight to
 * Global.navigateByMenuDrawer. Otherwise the position is stored in the session and the
 * interstitial is shown instead. The drawer is closed in every case, and setInterstitial lets the
 * owner swap in a newly loaded ad after construction.
 */
package com.github.velvirio.bibliaccb.utils;

import android.app.Activity;
import android.view.MenuItem;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.github.velvirio.bibliaccb.SessionApplication;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.navigation.NavigationView;

/**
 * menu drawer item click listener, interstitial and navigation
 */
public class DrawerItemClickListener implements NavigationView.OnNavigationItemSelectedListener {

   private Activity classActivity;
   private DrawerLayout drawerLayout;
   private Global global;
   private SessionApplication sessionApp;
   private InterstitialAd interstitial;

   public DrawerItemClickListener(DrawerLayout drawerLayout, SessionApplication sessionApp, InterstitialAd interstitial, Activity classActivity) {
      this.drawerLayout = drawerLayout;
      this.sessionApp = sessionApp;
      this.interstitial = interstitial;
      this.classActivity = classActivity;
      global = new Global(this.sessionApp, classActivity);
   }

   public void setInterstitial(InterstitialAd interstitial) {
      this.interstitial = interstitial;
   }

   @Override
   public boolean onNavigationItemSelected(MenuItem item) {
      int menuItemPosition = item.getItemId();
      dynamicNavigation(menuItemPosition);
      return true;
   }

   /**
    * Dynamic menu navigation
    *
    * @param menuPosition
    */
   public void dynamicNavigation(int menuPosition) {
      if (sessionApp.isNoAds()) {
         global.navigateByMenuDrawer(menuPosition);
      } else {
         if (this.interstitial != null) {
            if (this.interstitial.isLoaded()) {
               // Only this branch skips navigateByMenuDrawer; the target position is left in the
               // session rather than acted on here.
               sessionApp.setMenuPosition(menuPosition);
               global.showInterstitial(this.interstitial);
            } else {
               global.navigateByMenuDrawer(menuPosition);
            }
         } else {
            global.navigateByMenuDrawer(menuPosition);
         }
      }
      drawerLayout.closeDrawer(GravityCompat.START);
   }
}
