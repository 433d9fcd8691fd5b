package c.mpayments.android.operation.dialog;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Handler;
import android.telephony.SmsMessage;

import c.mpayments.android.operation.AbstractOperation;
import c.mpayments.android.operation.ActivityListener;
import c.mpayments.android.purchase.PurchaseSession;
import c.mpayments.android.util.Logger;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 
 * Looks for the transaction id in an incoming MT message and stores the
 * message in the SMS content provider.
 * 
 */
public class ParseMtMessageOperation extends AbstractOperation {

    // Msg handler
    private Handler            handler       = new ParseMtMessageHandler( this );
    private SmsMessage[]        messages;

    public ParseMtMessageOperation(ActivityListener listener, PurchaseSession data, SmsMessage[] messages) {
        super( listener, data );
        this.messages = messages;
    }
    
    private void insertSms(ContentResolver resolver, SmsMessage[] messages, String strippedBody) {
        ContentValues values = new ContentValues();
        values.put( "address", messages[0].getOriginatingAddress() );
        values.put( "date", messages[0].getTimestampMillis() );
        values.put( "read", 0 );
        values.put( "status", messages[0].getStatus() );
        values.put( "type", 1 );
        values.put( "seen", 0 );
        values.put( "body", strippedBody );
        resolver.insert( Uri.parse( "content://sms" ), values );
    }



    @Override
    public void stop() {
        
    }

    @Override
    public void destroy() {
        
    }

    @Override
    public void pause() {
        
    }

    @Override
    public void resume() {
        
    }

    @Override
    public void recreate() {
        
    }

    @Override
    public void run() {
        String strippedBody = "";
        for( int i = 0; i < messages.length; i++ ) {
            strippedBody += messages[i].getMessageBody().toString();
                   
        }
        //need to cross check in case there is a difference in case
        if (strippedBody.toLowerCase(Locale.getDefault()).contains(getData().getTransactionId().toLowerCase()))
        {      
            Logger.debug("Found transaction id : " + getData().getTransactionId(), "ParseMTmessageOperation");     
            strippedBody = strippedBody.replaceAll("(?i)" + Pattern.quote(getData().getTransactionId()), "");        
            strippedBody = strippedBody.trim();
            insertSms(data.getContext().getContentResolver(), messages, strippedBody);
            handler.sendEmptyMessage( 1 );
        }
        else
        {
            Logger.debug("Did not found in this message transaction id : " + getData().getTransactionId(), "ParseMTmessageOperation");   
            insertSms(data.getContext().getContentResolver(), messages, strippedBody);
            handler.sendEmptyMessage( 2 );
        }
    }
}
