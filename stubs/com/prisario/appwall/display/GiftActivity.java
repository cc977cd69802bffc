// Stand-in for the maker's app-wall kit: the gift (other apps) screen; with no wall data it is an empty screen that back
// closes. launch, open and start are the three names the callers use for opening it.
package com.prisario.appwall.display;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

public class GiftActivity extends Activity {
    public static void launch(Context context, int page) {
        Intent intent = new Intent(context, GiftActivity.class);
        intent.putExtra("page", page);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void open(Context context, int page) {
        launch(context, page);
    }

    public static void start(Context context, int page) {
        launch(context, page);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
