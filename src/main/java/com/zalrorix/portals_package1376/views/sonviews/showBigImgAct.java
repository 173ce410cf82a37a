/*
 * Full-screen viewer that loads the image file named by the "path" extra in a background task and
 * shows it, with a back button that closes the screen.
 */
package com.zalrorix.portals_package1376.views.sonviews;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zalrorix.framework.local.LocalTaskLoadImageFromSDCard;
import com.zalrorix.framework.local.LocalTaskLoadImageFromSDCardInterface;
import com.zalrorix.portals_package1376.R;

/*
 * 显示大图片的activity.
 */
public class showBigImgAct extends Activity {

	ImageView iView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bigimg);
		Button backBtn=(Button)findViewById(R.id.back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showBigImgAct.this.finish();
				
			}
		});
		String path=this.getIntent().getStringExtra("path");
		iView=(ImageView)findViewById(R.id.bigimg);
		LocalTaskLoadImageFromSDCard localTask=new LocalTaskLoadImageFromSDCard();
		localTask.setBackInterface(new LocalTaskLoadImageFromSDCardInterface() {
			
			@Override
			public void localTaskLoadImageFromSDCardInterface(Bitmap bitmap) {
				// When the task yields no bitmap, the image view is left unchanged.
				if(bitmap!=null)
					iView.setImageBitmap(bitmap);
				
			}
		});
		localTask.execute(path);
	}

}
