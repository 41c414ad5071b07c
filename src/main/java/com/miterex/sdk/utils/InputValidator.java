/*
 * Checks user-entered form fields one at a time. On the first rule a field breaks, it shows a
 * notice dialog through DialogUtils with a message from ResourceProvider and returns false; a
 * passing field returns true and shows no dialog. All methods run on one lazily created shared
 * instance that holds the compiled patterns. The username and PIN checks store their matcher in an
 * instance field, so each call overwrites the matcher left by the previous call.
 */
package com.miterex.sdk.utils;

import android.content.Context;
import android.util.Patterns;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.data.ResourceProvider;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputValidator {

	private static InputValidator instance = null;

	/**
	 * The strict pattern allows 6 to 64 ASCII letters or digits, the alphanumeric one any count of
	 * them including zero, and the PIN one 6 to 32.
	 */
	private Pattern strictUsernamePattern;
	private Pattern alphanumericPattern;
	private Pattern pinPattern;
	private Matcher usernameMatcher, pinMatcher;

	private InputValidator() {
		strictUsernamePattern = Pattern.compile("^[a-z0-9A-Z]{6,64}$");
		alphanumericPattern = Pattern.compile("^[a-z0-9A-Z]*$");
		pinPattern = Pattern.compile("^[a-z0-9A-Z]{6,32}$");
	}

	/**
	 * The unlocked test skips the lock once the instance exists. The second test inside the lock
	 * stops two threads that both saw null from each building an instance.
	 */
	public static InputValidator getInstance() {
		if (instance == null) {
			synchronized (InputValidator.class) {
				if (instance == null) {
					instance = new InputValidator();
				}
			}
		}
		return instance;
	}

	/**
	 * Only length is checked, 6 to 64 inclusive, with no character rules. For example, "abc" gets
	 * the too-short message and a 65-character password gets the too-long one.
	 */
	public boolean validatePassword(String password, Context context) {
		if (password == null || password.isEmpty()) {
			DialogUtils
					.showDialog(context, ResourceProvider.getInstance()
							.getString(R.string.notice), ResourceProvider
							.getInstance().getString(R.string.empty_password),
							null);
		} else if (password.length() < 6) {
			DialogUtils.showDialog(context, ResourceProvider.getInstance()
					.getString(R.string.notice), ResourceProvider
					.getInstance().getString(R.string.too_short_password), null);
		} else if (password.length() > 64) {
			DialogUtils.showDialog(context, ResourceProvider.getInstance()
					.getString(R.string.notice), ResourceProvider
					.getInstance().getString(R.string.too_long_password), null);
		} else {
			return true;
		}
		return false;

	}

	/**
	 * isUFMPlayer drops the minimum length and switches to the unbounded alphanumeric pattern, so
	 * "ab12" passes for such a player but gets too-short otherwise. Because isNullOrEmpty already
	 * rejects blank input and the text "null", the alphanumeric pattern never sees an empty string
	 * here.
	 */
	public boolean validateUsername(String username, Context context,
			boolean isUFMPlayer) {
		if (MiscUtils.isNullOrEmpty(username)) {
			DialogUtils
					.showDialog(context, ResourceProvider.getInstance()
							.getString(R.string.notice), ResourceProvider
							.getInstance().getString(R.string.empty_username),
							null);
		} else if (username.trim().length() < 6 && !isUFMPlayer) {
			DialogUtils.showDialog(context, ResourceProvider.getInstance()
					.getString(R.string.notice), ResourceProvider
					.getInstance().getString(R.string.too_short_username), null);
		} else if (username.trim().length() > 64) {
			DialogUtils.showDialog(context, ResourceProvider.getInstance()
					.getString(R.string.notice), ResourceProvider
					.getInstance().getString(R.string.too_long_username), null);
		} else {
			// Length is measured on the trimmed text but the pattern runs on the raw text, so "
			// abcdef" passes the length checks and then fails here with the invalid-username
			// message.
			if (!isUFMPlayer) {
				usernameMatcher = strictUsernamePattern.matcher(username);
			} else {
				usernameMatcher = alphanumericPattern.matcher(username);
			}
			if (!usernameMatcher.matches()) {
				DialogUtils.showDialog(context, ResourceProvider.getInstance()
						.getString(R.string.notice), ResourceProvider
						.getInstance().getString(R.string.invalid_username),
						null);
			} else {
				return true;
			}
		}

		return false;

	}

	/**
	 * Null or empty input gets the empty-email message; anything else must match the platform
	 * EMAIL_ADDRESS pattern.
	 */
	public boolean validateEmail(String email, Context context) {
		if (email != null && !email.isEmpty()) {
			if (email != null
					&& android.util.Patterns.EMAIL_ADDRESS.matcher(email)
							.matches())
				return true;
			else
				DialogUtils
						.showDialog(context, ResourceProvider.getInstance()
								.getString(R.string.notice), ResourceProvider
								.getInstance().getString(R.string.invalid_email),
								null);
		} else {
			DialogUtils.showDialog(context, ResourceProvider.getInstance()
					.getString(R.string.notice), ResourceProvider
					.getInstance().getString(R.string.empty_email), null);
		}

		return false;
	}

	/**
	 * The trimmed number must be 9 to 11 characters long; for example, "0123456789" has 10. Only
	 * then is the untrimmed text matched against the platform PHONE pattern, and a mismatch shows
	 * the same invalid-phone message as a bad length.
	 */
	public boolean validatePhone(String phoneNumber, Context context) {
		if (MiscUtils.isNullOrEmpty(phoneNumber)) {
			DialogUtils
					.showDialog(context, ResourceProvider.getInstance()
							.getString(R.string.notice), ResourceProvider
							.getInstance().getString(R.string.empty_phone),
							null);
		} else if (phoneNumber.trim().length() < 9
				|| phoneNumber.trim().length() > 11) {
			DialogUtils
					.showDialog(context, ResourceProvider.getInstance()
							.getString(R.string.notice), ResourceProvider
							.getInstance().getString(R.string.invalid_phone),
							null);
		} else if (!MiscUtils.isNullOrEmpty(phoneNumber)
				&& Patterns.PHONE.matcher(phoneNumber).matches()) {
			return true;
		} else {
			DialogUtils
					.showDialog(context, ResourceProvider.getInstance()
							.getString(R.string.notice), ResourceProvider
							.getInstance().getString(R.string.invalid_phone),
							null);
		}
		return false;

	}

	/**
	 * Only presence is checked. A string of spaces passes, since isEmpty does not trim.
	 */
	public boolean validateAddress(String address, Context context) {
		if (address != null && !address.isEmpty()) {
			return true;
		} else {
			DialogUtils
					.showDialog(context, ResourceProvider.getInstance()
							.getString(R.string.notice), ResourceProvider
							.getInstance().getString(R.string.empty_address),
							null);
		}
		return false;
	}

	/**
	 * Only presence is checked, with no date format, so whitespace-only text also passes.
	 */
	public boolean validateDob(String dob, Context context) {
		if (dob != null && !dob.isEmpty()) {
			return true;
		} else {
			DialogUtils.showDialog(context, ResourceProvider.getInstance()
					.getString(R.string.notice), ResourceProvider
					.getInstance().getString(R.string.empty_dob), null);
		}
		return false;
	}
	
	/**
	 * The length checks give specific messages first. By the time the pattern runs the length is
	 * already 6 to 32, so the pattern only rejects characters other than ASCII letters and digits;
	 * for example, "12345!" fails with invalid-pin.
	 */
	public boolean validatePin(String pin, Context context) {
		if (pin == null || pin.isEmpty()) {
			DialogUtils
					.showDialog(context, ResourceProvider.getInstance()
							.getString(R.string.notice), ResourceProvider
							.getInstance().getString(R.string.empty_pin),
							null);
		} else if (pin.length() < 6) {
			DialogUtils.showDialog(context, ResourceProvider.getInstance()
					.getString(R.string.notice), ResourceProvider
					.getInstance().getString(R.string.too_short_pin), null);
		} else if (pin.length() > 32) {
			DialogUtils.showDialog(context, ResourceProvider.getInstance()
					.getString(R.string.notice), ResourceProvider
					.getInstance().getString(R.string.too_long_pin), null);
		} else {
			pinMatcher = pinPattern.matcher(pin);
			if (!pinMatcher.matches()) {
				DialogUtils.showDialog(context, ResourceProvider.getInstance()
						.getString(R.string.notice), ResourceProvider
						.getInstance().getString(R.string.invalid_pin),
						null);
			} else {
				return true;
			}
		}

		return false;

	}


}
