package com.quavotro.lib.sms;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Wraps reading and writing the system SMS provider, and keeps per-id first-run flags in a private
 * SharedPreferences file.
 */
public class SMSSystem {
	
	private Context context;
    private SharedPreferences pref;
	
	/* Keys for the SharedPreferences */
	// Prefix for the run id. SharedPreferences will save a flag for each run id.
	private final static String PREF_ID_FIRST_RUN_PREFIX 	= "pifr";
	
	/**
	 * SMSSystem constructor.
	 * @param context The Context to save sms.
	 */
	public SMSSystem(Context context){
        this.context 	= context;
        
        // The file name uses the runtime class, so in an app with package com.example.app it is
        // "com.example.app.SMSSystem"; a subclass would get its own file and its own first-run
        // flags.
        this.pref = this.context.getSharedPreferences(
                this.context.getPackageName() + "." + this.getClass().getSimpleName(),
                Context.MODE_PRIVATE);
	}
	
	/**
	 * Save a sms to the database
	 * @param address Phone number
	 * @param body The body of the sms
	 * @param read Is already read or not?
	 * @param inbox Received or send. True for "receive" or False for "send".
	 * @return true on success or false on error
	 */
	public boolean saveSmsToSystem(String address, String body, boolean read, boolean inbox){
		// Any exception thrown while building or inserting the row is caught here and reported
		// only as a false return.
		try {
			
	        final ContentValues values = new ContentValues();
	        values.put("address", address);
	        values.put("body", body);  
	        // The read flag is stored as the string "1" or "0".
	        values.put("read", (read) ? "1" : "0");
	        final String folder = (inbox) ? "inbox" : "sent";
	        
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
	            Uri uri = Telephony.Sms.Sent.CONTENT_URI;
	            uri = (folder.equals("inbox")) ? Telephony.Sms.Inbox.CONTENT_URI : uri;
	            this.context.getContentResolver().insert(uri, values);
	        } else {
	        	this.context.getContentResolver().insert(Uri.parse("content://sms/" + folder), values);
	        }
	        
	        return true;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Read the inbox and sent sms lists from the phone. This is going to run once in app life time.
	 * @return The inbox sms followed by the sent sms; empty after the first run.
	 */
	public ArrayList<HashMap<String, Object>> loadListSmsFromSystem(){
		ArrayList<HashMap<String, Object>> listSms = new ArrayList<HashMap<String, Object>>();
		// isFirstRun clears the flag for id 0 before either read starts, so later calls skip both
		// reads even if a read throws.
		if (this.isFirstRun(0)){	
			
			// Load inbox
			listSms.addAll(this.readListSmsFromSystem(true, -1));
			
			// Load sent
			listSms.addAll(this.readListSmsFromSystem(false, -1));
			
		}
		return listSms;
	}
	
	/**
	 * Read sms from the system.
	 * @param inbox Receive or Send sms. true for "receive"
	 * @param limit Limit the reading. -1 for disable.
	 * @return The list of the sms.
	 */
	public ArrayList<HashMap<String, Object>> readListSmsFromSystem(boolean inbox, int limit){
		ArrayList<HashMap<String, Object>> listSms = new ArrayList<HashMap<String, Object>>();
		
		Cursor cur = null;
		try {
			
			final ContentResolver cr = this.context.getContentResolver();
			
			final String column[] = { "_id", "address", "body", "date", "type"};
			final Uri uri = Uri.parse(inbox ? "content://sms/inbox" : "content://sms/sent");
			
			// The sort order also carries the row limit, e.g. limit 50 gives " date DESC limit
			// 50"; a limit of 0 or below means no limit.
			StringBuffer sbuf = new StringBuffer(" date DESC");
			if (limit > 0){
				sbuf.append(" limit ");
				sbuf.append(limit);
			}
			
			cur = cr.query(uri, column, null, null, sbuf.toString());
			// On an empty result the cursor is already after the last row, so the loop body never
			// runs and an empty list is returned.
			cur.moveToFirst();
			
			while (!cur.isAfterLast()){
				HashMap<String, Object> sms = new HashMap<String, Object>();
				
				final String address = cur.getString(cur.getColumnIndexOrThrow("address"));
				final String body 	 = cur.getString(cur.getColumnIndexOrThrow("body"));
				final String date    = cur.getString(cur.getColumnIndexOrThrow("date"));
				final int type 		 = cur.getInt(cur.getColumnIndexOrThrow("type"));
				
				// If the date column is not a number, the current time is used instead.
				long dateInMillis = System.currentTimeMillis();
				try {
					dateInMillis = Long.parseLong(date);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				
				sms.put("address", address);
				sms.put("body", body);
				sms.put("date", dateInMillis);
				sms.put("type", type);
				
				// Add the sms to list
				listSms.add(sms);
				
				cur.moveToNext();
			}
			cur.close();
			
		} finally {
			// Exceptions from the query or a column lookup are not caught; they reach the caller,
			// and this still closes the cursor.
			if (cur != null) {
				cur.close();
			}
		}
		
		return listSms;
	}

    /**
     * Returns true if this is the first run for an id. It also returns true
     * every time it is run for the first time after the clear data command.
     */
    public boolean isFirstRun(int id) {
    	// Id 0 is accepted; only negative ids throw.
    	if (id < 0){
    		throw new IllegalArgumentException("id must be greater than 0");
    	}
    	String key = PREF_ID_FIRST_RUN_PREFIX + id;
        boolean isFirstRun = pref.getBoolean(key, true);
        if (isFirstRun) {
            // commit writes synchronously, so a second call with the same id returns false even
            // right away.
            pref.edit().putBoolean(key, false).commit();
        }
        return isFirstRun;
    }
    
}
