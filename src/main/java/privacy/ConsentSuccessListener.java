/*
 * Runs after a successful consent-information update and reduces the consent state to one result
 * code for the ConsentCallback held in PolicyState: 0 when ads can be requested, 2 otherwise. When
 * ads can't be requested yet and the activity is still alive, it asks the UMP SDK to load and show
 * the consent form if required. In that case the code is decided only once the form is dismissed.
 * A finishing or destroyed activity gets 2 at once.
 */
package privacy;

import android.app.Activity;
import android.util.Log;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import app.platform.Logger;
import app.util.AppUtils.ConsentCallback;

public class ConsentSuccessListener implements ConsentInformation.OnConsentInfoUpdateSuccessListener {

    public final ConsentInformation consentInfo;
    public final PolicyState state;
    public final Activity activity;

    @Override
    public void onConsentInfoUpdateSuccess() {
        if (Logger.enabled) {
            Log.e("PrivacyPolicyHelper", "onConsentInfoUpdateSuccess");
        }
        // When ads can already be requested, the callback gets 0 without showing a form.
        if (consentInfo.canRequestAds()) {
            ((ConsentCallback) state.callback).onConsentResult(0);
        } else if (!activity.isFinishing() && !activity.isDestroyed()) {
            // Showing the form needs a live activity, which is why the finishing and destroyed
            // checks come first. The dismissal callback may carry a FormError, which is only
            // logged.
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, new ConsentForm.OnConsentFormDismissedListener() {
                @Override
                public void onConsentFormDismissed(FormError formError) {
                    if (Logger.enabled) {
                        if (formError != null) {
                            String str = "onConsentFormDismissed errorCode:" + formError.getErrorCode()
                                    + " errorMessage:" + formError.getMessage();
                            Log.e("PrivacyPolicyHelper", str);
                        } else {
                            Log.e("PrivacyPolicyHelper", "onConsentFormDismissed");
                        }
                    }
                    int status;
                    // Consent is read again after dismissal, so a user who granted it gets 0 even
                    // when the form reported an error.
                    if (consentInfo.canRequestAds()) {
                        status = 0;
                    } else {
                        status = 2;
                    }
                    ((ConsentCallback) state.callback).onConsentResult(status);
                }
            });
        } else {
            ((ConsentCallback) state.callback).onConsentResult(2);
        }
    }

    public ConsentSuccessListener(ConsentInformation consentInfo, PolicyState state, Activity activity) {
        this.consentInfo = consentInfo;
        this.state = state;
        this.activity = activity;
    }

}
