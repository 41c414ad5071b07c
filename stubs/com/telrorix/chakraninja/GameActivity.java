// Stand-in for the game's launcher activity (com.telrorix.chakraninja.GameActivity): plays the game's part
// towards the channel framework. On create it inits the channel's platform; once init succeeded it offers
// Login, Buy (the package id typed in) and Enter game (the server id and role name typed in), and it forwards
// the activity's lifecycle to the platform. Public fields show what the game has been told.
package com.telrorix.chakraninja;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.anychannel.framework.AnyChannel;
import com.anychannel.framework.callback.KLoginCallback;
import com.anychannel.framework.callback.KPayCallback;
import com.anychannel.framework.callback.KPlatformInitCallback;
import com.anychannel.framework.platform.AbsPlatform;
import com.anychannel.framework.platform.bean.KPayInfo;
import com.anychannel.framework.platform.bean.KRoleInfo;
import com.anychannel.framework.platform.bean.KUserInfo;

public class GameActivity extends Activity {
	public AbsPlatform platform;
	public volatile boolean initSucceeded, loggedOut;
	public volatile KUserInfo userInfo;
	public volatile String loginError;
	public EditText productInput, serverInput, roleInput;
	public Button loginButton, buyButton, enterGameButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		platform = AnyChannel.getInstance().getPlatform();
		platform.init(this, new KPlatformInitCallback() {
			@Override
			public void initSuccess() {
				initSucceeded = true;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showMenu();
					}
				});
			}

			@Override
			public void onUserLogout() {
				loggedOut = true;
				userInfo = null;
			}
		});
	}

	private void showMenu() {
		LinearLayout menu = new LinearLayout(this);
		menu.setOrientation(LinearLayout.VERTICAL);
		loginButton = addButton(menu, "Login");
		productInput = addInput(menu, "package id");
		buyButton = addButton(menu, "Buy");
		serverInput = addInput(menu, "server id");
		roleInput = addInput(menu, "role name");
		enterGameButton = addButton(menu, "Enter game");
		loginButton.setOnClickListener(v -> platform.login(new KLoginCallback() {
			@Override
			public void onSuccess(KUserInfo info, Object extra, boolean isNewLogin) {
				userInfo = info;
				loggedOut = false;
			}

			@Override
			public void onFailed(String message) {
				loginError = message;
			}
		}));
		buyButton.setOnClickListener(v -> platform.pay("order-" + System.currentTimeMillis(), null,
				new KPayInfo(productInput.getText().toString()), new KPayCallback() {}));
		enterGameButton.setOnClickListener(v -> platform.enterGame(
				new KRoleInfo(serverInput.getText().toString(), roleInput.getText().toString())));
		setContentView(menu);
	}

	private Button addButton(LinearLayout menu, String text) {
		Button button = new Button(this);
		button.setText(text);
		menu.addView(button);
		return button;
	}

	private EditText addInput(LinearLayout menu, String hint) {
		EditText input = new EditText(this);
		input.setHint(hint);
		menu.addView(input);
		return input;
	}

	@Override
	protected void onResume() {
		super.onResume();
		platform.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		platform.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		platform.onDestory(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		platform.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		platform.onActivityResult(this, requestCode, resultCode, data);
	}
}
