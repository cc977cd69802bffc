/*
 * Makes Glide load every GlideUrl through an OkHttp loader built on the client from
 * HttpClientProvider, replacing Glide's default URL loader so image requests share that client's
 * setup.
 */
package com.prisario.mix.image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

import network.HttpClientProvider;

public class MyGlideModule extends AppGlideModule {
    @Override
    public final void registerComponents(Context context, Glide glide, Registry registry) {
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(HttpClientProvider.getInstance().client));
    }

}
