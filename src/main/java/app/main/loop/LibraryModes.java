/*
 * Maps library options to a mode: type 123 gives 2, types 0 and 1 give 1, and null or any other
 * type gives 0.
 */
package app.main.loop;

import android.util.SparseArray;

import com.prisario.mix.activity.model.LibraryOptions;

import java.util.List;

public class LibraryModes {
    public static final SparseArray<List<ReflectiveCall>> plans = new SparseArray<>();

    public static int getLibraryMode(LibraryOptions libraryOptions) {
        if (libraryOptions == null) return 0;
        if (libraryOptions.type == 123) return 2;
        else if (libraryOptions.type == 0) return 1;
        else if (libraryOptions.type == 1) return 1;
        return 0;
    }
}
