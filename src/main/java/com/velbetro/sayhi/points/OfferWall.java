package com.velbetro.sayhi.points;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * The offers of the offer wall: apps to install for points. The list is shared by all offer pages
 * and stays null until the first load.
 */
public final class OfferWall {

    public static ArrayList<Offer> offers = null;

    private OfferWall() {
    }

    public static final class Offer {
        /** Package name of the offered app. */
        public final String id;
        public final String title;
        public final String description;
        public final String iconUrl;
        /** Store page of the app, opened on a tap. */
        public final String url;
        public final int points;

        public Offer(Context context, String id, String description, String iconUrl, int points) {
            this.id = id;
            this.title = id;
            this.description = description;
            this.iconUrl = iconUrl;
            this.url = "market://details?id=" + id;
            this.points = points;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Offer && TextUtils.equals(id, ((Offer) o).id);
        }

        @Override
        public int hashCode() {
            return id == null ? 0 : id.hashCode();
        }
    }
}
