/*
 * Decodes an image file from a path on a background thread and hands the Bitmap to a callback on
 * the UI thread.
 */
package com.zalrorix.framework.local;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;

public class LocalTaskLoadImageFromSDCard extends AsyncTask<String, String, Bitmap>{

	private LocalTaskLoadImageFromSDCardInterface backInterface = null;
	

	

	public void setBackInterface(LocalTaskLoadImageFromSDCardInterface backinterface) {
		this.backInterface = backinterface;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		// setBackInterface must be called before execute; result is null when the file is missing
		// or cannot be decoded.
		backInterface.localTaskLoadImageFromSDCardInterface(result);
	}


	@Override
	protected Bitmap doInBackground(String... params) {
		String path = params[0];
		Bitmap map = null;
		File file = new File(path);		
        if (file.exists()) {
            BitmapFactory.Options opts = new BitmapFactory.Options(); 
            map = BitmapFactory.decodeFile(file.getPath(), opts);
        }
		return map;
	}

	
	
	
	
}
