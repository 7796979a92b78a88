/*
 * The two lookups report back through a PresnenterCallBack, while resetQuAn takes user, question,
 * answer and new password and returns nothing.
 */
package com.pritevo.anycam.presenter;

import com.pritevo.anycam.activity.device.PresnenterCallBack;

/**
 * 忘记密码，修改密码相关
 */
public interface IForgetPswPresenter {
    void getSecurityQu(String userName,PresnenterCallBack callBack);
    void getPswfromAn(String user,String SecurityAn,PresnenterCallBack callBack);
    void resetQuAn(String userName,String SecurityQu,String SecurityAn,String NewPwd);
}
