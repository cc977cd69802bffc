package com.prisario.mix.image;

import android.content.Context;

import com.bumptech.glide.c_2;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.k_2;

import k3.a_2;

import network.HttpClientProvider;

/**
 * Hands the registry an OkHttpUrlLoader factory built on the shared HttpClientProvider client.
 */
public class MyGlideModule extends a_2 {
    @Override
    public final void b(Context context, c_2 glide, k_2 registry) {
        registry.l(new OkHttpUrlLoader.Factory(HttpClientProvider.getInstance().client));
    }

}
