/*
 * Tracks whether a phone call is active and forwards each change to a focus listener as -100 when
 * a call starts and -101 when it ends. Two sources feed it: a PhoneStateListener and a phone-state
 * broadcast receiver, both attached by AudioFocusManager.requestFocus, which also sets listening.
 * Each compares a fresh isInCall reading with the cached callStateOn, so a change seen by both
 * sources is forwarded only once.
 */
package audio.focus;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.platform.Logger;

public class PhoneStateHelper {
    public final AudioManager.OnAudioFocusChangeListener focusListener;
    public final PhoneStateListener phoneStateListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            boolean callStateOn = isInCall();
            if (Logger.DEBUG) Log.e("TelephoneStateHelper", "onCallStateChanged callStateOn:" + callStateOn);
            // Only a change from the cached value is handled, so a state the broadcast receiver
            // already reported is not sent again.
            if (PhoneStateHelper.this.callStateOn != callStateOn) {
                PhoneStateHelper.this.callStateOn = callStateOn;
                // Before listening is set, changes still update the cache but are not forwarded.
                if (PhoneStateHelper.this.listening) {
                    focusListener.onAudioFocusChange(PhoneStateHelper.this.callStateOn ? -100 : -101);
                }
            }
        }
    };
    public boolean callStateOn;
    public final Context context;
    public boolean listening;
    public final BroadcastReceiver callStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean callStateOn = isInCall();
            if (Logger.DEBUG) Log.e("TelephoneStateHelper", "onReceive callStateOn:" + callStateOn);
            // Same comparison as the listener callback; whichever source sees the change first
            // updates the cache and reports it.
            if (PhoneStateHelper.this.callStateOn != callStateOn) {
                PhoneStateHelper.this.callStateOn = callStateOn;
                if (PhoneStateHelper.this.listening) {
                    focusListener.onAudioFocusChange(PhoneStateHelper.this.callStateOn ? -100 : -101);
                }
            }
        }
    };
    public final TelephonyManager telephonyManager;

    public PhoneStateHelper(Context context, AudioManager.OnAudioFocusChangeListener focusListener) {
        this.context = context;
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.focusListener = focusListener;
        // Seeded with the current state, so the first callback reports only a real change.
        this.callStateOn = isInCall();
    }

    @SuppressLint("MissingPermission")
    public final boolean isInCall() {
        // From API 31 the subscription-based query is used; any exception from it counts as not in
        // a call.
        if (Build.VERSION.SDK_INT >= 31) {
            try {
                return telephonyManager.getCallStateForSubscription() != TelephonyManager.CALL_STATE_IDLE;
            } catch (Exception e) {
                Logger.logException(PhoneStateHelper.class.getSimpleName(), e);
                return false;
            }
        }
        // Example: CALL_STATE_RINGING and CALL_STATE_OFFHOOK both count as in a call; only
        // CALL_STATE_IDLE does not.
        if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
            return true;
        }
        return false;
    }
}
