/*
 * Output lifecycle: open with openPath or openStream, write the data, then call finish with the
 * outcome so the target closes its handles and keeps or removes its record.
 */
package app.audio.output;

import android.content.ContentValues;
import android.content.Context;

import java.io.FileNotFoundException;
import java.io.OutputStream;

public interface OutputTarget {

    String openPath(Context context) throws FileNotFoundException;

    OutputStream openStream(Context context) throws FileNotFoundException;

    void finish(Context context, ContentValues values, boolean success);

}
