/*
 * Integer codes used as Message.what values by Handlers for login, unlocking, network
 * configuration, list updates and returning. Where one Handler reads several of them, they must
 * stay distinct. Codes 1 and 8 are not defined here.
 */
package com.pritevo.anycam;

public class What {
    /**
     * 登录初始化的消息
     */
    final static public int LOGING_GETINFO_FLAG = 0;

    /**
     * 开锁超时
     */
    final static public int LOCKPASS_OVERTIME_FLAG = 2;

    /**
     * 开锁成功!
     */
    final static public int LOCKPASS_SUCESS_FLAG = 3;
    /**
     * 开锁失败
     */
    final static public int LOCKPASS_FAIL_FLAG = 4;
    /**
     * 返回主页面
     */
    final static public int LOCKPASS_RETURN_MAIN_FLAG = 5;
    /**
     * 配网成功
     */
    final static public int CONFIGNETWORACTIVITY_SUCCESS_FLAG = 6;
    /**
     * 配网过程超时！
     */
    final static public int CONFIGNETWORKE_OVERTIME_FLAG = 7;

    public static final int UPDATE_LIST = 9;

    public static final int UPDATE_LIST_PIC = 10;

    public static final int RETURN_ACTIVITY_FLAG = 91;
}
