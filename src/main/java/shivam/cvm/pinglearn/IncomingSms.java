package shivam.cvm.pinglearn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Receives SMS_RECEIVED and gives each message's text to the one bound listener (the sign-up and
 * forgot-password screens bind it to fill in the OTP).
 */
public class IncomingSms extends BroadcastReceiver {

    private static SmsListener mListener;

    public static void bindListener(SmsListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null || mListener == null) {
            return;
        }
        for (SmsMessage message : messages) {
            mListener.messageReceived(message.getMessageBody());
        }
    }
}
