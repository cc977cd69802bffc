/*
 * Runs the startup status check on its own thread and posts the result to the handler as message
 * 4, then clears its handler reference.
 */
package app.audio.scan;

import android.content.Context;
import android.os.Handler;

import app.startup.StartupManager;
import app.startup.StartupStatus;

public class ReplyThread extends Thread {

    public Handler handler;

    public ReplyThread(Context context, Handler handler) {
        this.handler = handler;
        context.getApplicationContext();
    }

    @Override
    public void run() {
        StartupStatus loadReply = StartupManager.getInstance().statusChecker.checkStatus(true);
        if (handler != null) {
            handler.obtainMessage(4, loadReply).sendToTarget();
        }
        handler = null;
    }
}
