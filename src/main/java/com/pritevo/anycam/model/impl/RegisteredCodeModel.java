package com.pritevo.anycam.model.impl;

import com.pritevo.anycam.model.IRegistCodeModel;

/**
 * A verification-code request: the phone number or e-mail, the language, and the kind of code.
 */
public class RegisteredCodeModel implements IRegistCodeModel {
	private final int verifyCode;
	private final String languageType;
	private String userName;

	public RegisteredCodeModel(int verifyCode, String languageType) {
		this.verifyCode = verifyCode;
		this.languageType = languageType;
	}

	@Override
	public String getUserName() {
		return userName;
	}

	@Override
	public void setUserName(String value) {
		userName = value;
	}

	@Override
	public String getLanguageType() {
		return languageType;
	}

	@Override
	public int getVerifyCode() {
		return verifyCode;
	}
}
