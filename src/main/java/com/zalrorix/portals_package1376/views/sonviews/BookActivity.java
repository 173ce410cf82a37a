/*
 * Collects a quantity and a remark for the product named by the "productId" extra and submits them
 * as a booking. The book button rejects a blank quantity; otherwise it builds a BookParse with the
 * user's number and hands it to Constants.netWork together with ntri and the progress dialog. ntri
 * receives the parsed answer, shows a result dialog whose title depends on whether the result is
 * "yes", and closes the progress dialog.
 */
package com.zalrorix.portals_package1376.views.sonviews;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrorix.framework.dialog.MyProgressDialog;
import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.net.NetTaskResultInterface;
import com.zalrorix.portals_package1376.R;
import com.zalrorix.portals_package1376.constants.Constants;
import com.zalrorix.portals_package1376.entity.mBaseEntity;
import com.zalrorix.portals_package1376.parse.book.BookParse;

public class BookActivity extends Activity {
	private MyProgressDialog myProgressDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_book);
		myProgressDialog = new MyProgressDialog(BookActivity.this, getString(R.string.loading));
		// Declared final so that the click listener below can read it.
		final String productId = getIntent().getStringExtra("productId");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.book).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String bookCount  = ((EditText)findViewById(R.id.book_count)).getText().toString().trim();
				String bookRemark  = ((EditText)findViewById(R.id.book_remark)).getText().toString().trim();
				// Only emptiness is checked; any other text is sent as typed.
				if (bookCount.equals("")){
					Toast.makeText(BookActivity.this, R.string.book_count_, Toast.LENGTH_SHORT).show();
				} else {
					BookParse bookParse = new BookParse(productId,Constants.mobileNumber,bookCount,bookRemark);
					Constants.netWork(ntri, bookParse, myProgressDialog, BookActivity.this);
				}
			}
		});
	}
	/**
	 * Tapping outside only closes this dialog, while OK also finishes the activity.
	 */
	private void showResultDialog(int idString,String msg){
		View mView = getLayoutInflater().inflate(R.layout.book_result_dialog, null);
		Dialog dlg = new Dialog(this, R.style.reset_pwd);
		((TextView)mView.findViewById(R.id.titlestr)).setText(idString);
		((TextView)mView.findViewById(R.id.msg)).setText(msg);
		Button mButton = (Button)mView.findViewById(R.id.ok);
		mButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		dlg.setContentView(mView);
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
	}
	
	private NetTaskResultInterface ntri = new NetTaskResultInterface() {
		public void netTaskResultInterface(BaseEntity myBaseEntity) {
			// An answer of any other type shows no dialog but still closes the progress dialog
			// below.
			if (myBaseEntity instanceof mBaseEntity) {
				mBaseEntity bookResult = (mBaseEntity) myBaseEntity;
				int idString = R.string.book_fail;
				// Only the exact string "yes" counts as success; anything else shows the failure
				// title with the server's message.
				if (bookResult.getResult().equals("yes")){
					idString = R.string.book_succ;
				} 
				showResultDialog(idString,bookResult.getMsg());
			}
			myProgressDialog.closeProgressDialog();
		}
	};
}
