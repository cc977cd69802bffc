/*
 * Handles a failed consent-information update from the UMP SDK. It logs the error code and message
 * when logging is enabled, then reports result code 2 through the callback held in the
 * PolicyState.
 */
package privacy;

import android.util.Log;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

import app.platform.Logger;
import app.util.AppUtils.ConsentCallback;

public class ConsentFailureListener implements ConsentInformation.OnConsentInfoUpdateFailureListener {

    /**
     * The held callback must be a ConsentCallback, because the handler casts it before reporting.
     */
    public final PolicyState state;

    @Override
    public void onConsentInfoUpdateFailure(FormError formError) {
        if (Logger.enabled) {
            String str = "onConsentInfoUpdateFailure errorCode:" + formError.getErrorCode()
                    + " errorMessage:" + formError.getMessage();
            Log.e("PrivacyPolicyHelper", str);
        }
        ((ConsentCallback) state.callback).onConsentResult(2);
    }

    public ConsentFailureListener(PolicyState state) {
        this.state = state;
    }
}
