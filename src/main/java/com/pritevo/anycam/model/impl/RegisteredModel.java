/*
 * Holds the data of one registration: user name, password, token, language, phone type and a
 * security question with its answer. The constructor sets every field once, with no setters, so
 * each IRegisteredModle getter returns exactly the value passed in. Values are stored as given,
 * and null is accepted.
 */
package com.pritevo.anycam.model.impl;

import com.pritevo.anycam.model.IRegisteredModle;

public class RegisteredModel implements IRegisteredModle{

    private  String useraneme;
    private  String pwd;
    private String token;
    private String plang;
    private String phoneType;

    
    private String securityQu;
    private String securityAn;

    
    
    
    
    public RegisteredModel(String useraneme, String pwd, String token,
			String plang, String phoneType, String securityQu,
			String securityAn) {
		super();
		this.useraneme = useraneme;
		this.pwd = pwd;
		this.token = token;
		this.plang = plang;
		this.phoneType = phoneType;
		this.securityQu = securityQu;
		this.securityAn = securityAn;
	}

	@Override
    public String getSecurityAn() {
        return securityAn;
    }

    @Override
    public String getSecurityQu() {
        return securityQu;
    }

    @Override
    public String getUser() {
        return useraneme;
    }

    @Override
    public String getPwd() {
        return pwd;
    }
    
    @Override
    public String getToken() {
        return token;
    }

    
    @Override
    public String getPhoneType() {
        return phoneType;
    }

    
    /**
     * Returns the plang constructor argument.
     */
    @Override
    public String getlanguageType() {
        return plang;
    }

};
