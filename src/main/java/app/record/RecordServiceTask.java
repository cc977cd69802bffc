/*
 * Wraps a RecordService as a Runnable, so that its startForegroundNotification call can be posted
 * and run later.
 */
package app.record;

import com.prisario.mix.service.RecordService;

public class RecordServiceTask implements Runnable {

    public final RecordService service;

    public RecordServiceTask(RecordService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.startForegroundNotification();
    }
}
