package com.image.loader;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * Stand-in for the image-loading library com.image.loader, which no registry serves. It hands the
 * work on to Picasso: with(context) is Picasso.with(context), whose load(String) and
 * into(ImageView) fetch and show the image.
 */
public class ImageLoader {
    public static Picasso with(Context context) {
        return Picasso.with(context);
    }
}
