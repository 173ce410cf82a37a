package com.zalrorix.portals_package1376.messbase;

import android.view.View;
import android.widget.TextView;

import com.zalrorix.portals_package1376.constants.Constants;

public class MsgManagerView {
	private TextView numText = null;
	private TextView Btn_Login = null;
	private TextView msgButton = null;
	private int num = 0;

	public MsgManagerView(TextView msgButton, TextView numText, int num,TextView Btn_Login) {
		this.msgButton = msgButton;
		this.numText = numText;
		this.num = num;
		this.Btn_Login=Btn_Login;
		Visible();
	}

	public int getNum() {
		return num;
	}

	public void Visible() {
		if (Constants.isLogIn) {
			if (msgButton != null) {
				msgButton.setVisibility(View.VISIBLE);
			}
			if (Btn_Login != null) {
				Btn_Login.setVisibility(View.GONE);
			}
			num(num);
		} else {
			if (msgButton != null) {
				msgButton.setVisibility(View.INVISIBLE);
			}
			if (Btn_Login != null) {
				Btn_Login.setVisibility(View.VISIBLE);
			}
			numText.setVisibility(View.INVISIBLE);
		}
	}

	public void num(int num) {
		if (num == 0) {
			numText.setVisibility(View.INVISIBLE);
		} else if (!Constants.isReadMsg) {
				numText.setText(num + "");
				numText.setVisibility(View.VISIBLE);
		} else {
			numText.setVisibility(View.INVISIBLE);
		}
	}
}
