/*
 * Receives the banner drawable once Glide has loaded it and hands it to the owning MainUIView,
 * which then shows the banner.
 */
package com.brivatia.dynamictoken.ui;

import android.view.View;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

class BannerImageTarget extends SimpleTarget<GlideDrawable> {

    final MainUIView mainUIView;

    BannerImageTarget(MainUIView mainUIView) {
        this.mainUIView = mainUIView;
    }

    @Override
    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
        // Visibility is changed only when a resource arrives, so a load that never finishes leaves
        // the banner view as it was.
        mainUIView.bannerView.setVisibility(View.VISIBLE);
        mainUIView.bannerView.setImageDrawable(resource);
    }
}
