/*
 * Shared single empty Intent and Bundle instances, so anything put into them is seen by every
 * user.
 */
package app.util2;

import android.content.Intent;
import android.os.Bundle;

/**
 * 提供空参数
 */
public class EmptyHolder {

    public static final Intent EMPTY_INTENT = new Intent();
    public static final Bundle EMPTY_BUNDLE = new Bundle();

}
