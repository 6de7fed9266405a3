/*
 * Runs one database job off the main thread and hands its result back through a Handler. The
 * caller builds it with a Context, a Handler and a WebserviceMess whose id picks the job, may call
 * setProgressBar, then executes it. doInBackground switches on that id to read categories, topics
 * or all phrases from EnglishKidsDB, or to copy the bundled database from assets onto storage at
 * start-up. onPostExecute sends the returned WebserviceMess to the Handler as a Message whose what
 * is the request id, then closes the progress dialog.
 */
package com.jalnotia.arabicbeginner.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.jalnotia.arabicbeginner.common.Def;
import com.jalnotia.arabicbeginner.database.EnglishKidsDB;

import eaglecs.lib.common.UtilStorage;
import eaglecs.lib.common.WebserviceMess;

import java.io.File;

public class ServerDataController  extends AsyncTask<Void, Void, Object> {

	protected static final String TAG = "ServerDataController";

	private String progressTitle;
	private String progressContent;
	private ProgressDialog progress = null;

	private final Context context;

	private final Handler handler;
	private final WebserviceMess reqMessage;
	
	private Boolean showProgressBar;
	
	
	public ServerDataController(final Context context, final Handler _handler, final WebserviceMess _reqMessage) {
		this.context = context;
		this.handler = _handler;
		this.reqMessage = _reqMessage;
		
		// No dialog is shown unless setProgressBar is called before execute.
		this.showProgressBar = false;
		
		System.gc();
	}
	
	public void setProgressBar(final String _title, final String _content) {
		this.showProgressBar = true;
		this.progressTitle = _title;
		this.progressContent = _content;
	}
	
	/**
	 * Same as the String overload, with the content text loaded from a string resource.
	 */
	public void setProgressBar(final String _title, final int _strID) {
		this.showProgressBar = true;
		this.progressTitle = _title;
		this.progressContent = this.context.getString(_strID);
	}
	
	@Override
    protected void onPreExecute() {	            	
    	try {
			// If the dialog cannot be built, the method returns early and the task runs without
			// one.
			this.progress = new ProgressDialog(this.context);
		} catch (Exception e) {
			return;
		}
			
		if (this.showProgressBar) {
			this.progress.setTitle(this.progressTitle);
			this.progress.setMessage(this.progressContent);
			this.progress.show();
			// The user cannot close the dialog; it stays until dismissDialog runs after the result
			// is delivered.
			this.progress.setCancelable(false);
		
			this.progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
		
				@Override
				public void onCancel(DialogInterface dialog) {
					ServerDataController.this.cancel(true);
					ServerDataController.this.dismissDialog();
				}
			});
		}		
	
		super.onPreExecute();
    }
	
	@Override
	protected void onCancelled() {
		
		super.onCancelled();
	}

	
	@Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        
        // A cancelled task sends nothing to the handler.
        if (this.isCancelled()) return;
        
        if (this.handler != null) {
	        // The reply's what is the request id, so one Handler can tell the results of different
	        // jobs apart; obj carries the WebserviceMess built in doInBackground.
	        final Message msg = this.handler.obtainMessage(this.reqMessage.getMessId());
	        msg.obj = result;
	        msg.sendToTarget();
        }
        
        dismissDialog();
    }
	
	private void dismissDialog(){	
		if (this.progress != null) {
			// Dismissing is skipped while the owning Activity is finishing, and any exception from
			// dismiss is swallowed so a closed window does not crash the callback.
			if (this.context != null && this.context instanceof Activity) {
				if (((Activity) this.context).isFinishing()) {
					return;
				}
			}
	
			try {
				this.progress.dismiss();
			} catch (Exception e) {
			}
			
		}
	}

	@Override
	protected Object doInBackground(Void... arg0) {

		WebserviceMess retMessage = new WebserviceMess();
        
        switch (reqMessage.getMessId()) {

            case Def.MESS_ID_CHECK_DB_ON_START_UP:
                retMessage = homeCopyDB();
            break;

            case Def.MESS_ID_GET_ALL_LIST_PHRASE:
                retMessage = getAllListPharse();
                break;

			case Def.MESS_ID_GET_LIST_CATEGORY:
				retMessage = getListCategory();
				break;

			case Def.MESS_ID_GET_LIST_TOPIC:
				retMessage = getListTopic();
				break;

            // An unknown id returns the fresh WebserviceMess created above, with nothing set on
            // it.
            default:
                break;
                
        }
        
        return retMessage;
	}

    private WebserviceMess getAllListPharse() {
        WebserviceMess message = new WebserviceMess();
        message.setMessId(reqMessage.getMessId());

        // get all list phrase from database
        EnglishKidsDB mController = new EnglishKidsDB(context);
        message.setData(mController.getAllListPharse());
        return message;
    }

	private WebserviceMess getListTopic() {
		WebserviceMess message = new WebserviceMess();
		message.setMessId(reqMessage.getMessId());

		// get topic with category id from database
		EnglishKidsDB mController = new EnglishKidsDB(context);
		// The request data must be the Integer category id; the list comes from getListPharse for
		// that id.
		message.setData(mController.getListPharse((Integer) reqMessage.getData()));
		return message;
	}

	private WebserviceMess getListCategory() {
		WebserviceMess message = new WebserviceMess();
		message.setMessId(reqMessage.getMessId());

		// get list category from database
		EnglishKidsDB mController = new EnglishKidsDB(context);
		message.setData(mController.getListCategory());
		return message;
	}

    /**
     * The error code stays RST_CODE_OK when the current database is already in cache and after the
     * copy; only a missing storage directory with 2 MB (2,097,152 bytes) free sets
     * RST_CODE_FAIL_SDCARD. The assets data folder is copied into the chosen directory, and then
     * the previous database file is deleted.
     */
    private WebserviceMess homeCopyDB() {

        WebserviceMess message = new WebserviceMess();
        message.setMessId(reqMessage.getMessId());
        message.setErrorCode(Def.RST_CODE_OK);

        // check exist db file in cache
        File fileCheck = UtilStorage.getCacheFile(context, Def.SDCARD_FOLDER + File.separator + Def.SDCARD_DATA_FOLDER, Def.SDCARD_DB_NEW);
        // exist -> return
        if (fileCheck != null) return message;

        // get external cache dir with minimun space is 2MB
        File dataFolder = UtilStorage.getStorageDirByMinFreeSpace(context, Def.SDCARD_FOLDER, 1024L * 1024 * 2, true);

        // folder cache is not exists -> return
        if (dataFolder == null) {
            message.setErrorCode(Def.RST_CODE_FAIL_SDCARD);
            return message;
        }
        // copy data folder to folder cache
        UtilStorage.copyFileOrDir(context.getAssets(), context, Def.SDCARD_DATA_FOLDER, dataFolder.getAbsolutePath());

        // delete old db
        deleteDBOld();


        return message;
    }

    /**
     * Removes the previous database version's file from cache when it is found; the result of
     * delete is ignored.
     */
    private void deleteDBOld(){
        File dbOldFile = UtilStorage.getCacheFile(context, Def.SDCARD_FOLDER + File.separator + Def.SDCARD_DATA_FOLDER, Def.SDCARD_DB_OLD);
        if (dbOldFile != null) {
            dbOldFile.delete();
        }
    }
}
