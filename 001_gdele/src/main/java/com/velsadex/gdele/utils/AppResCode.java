/*
 * Holds the integer status codes used in response bodies: 201 marks success, 500 a server error,
 * 1xxx codes user problems and 2xxx codes account problems.
 */
package com.velsadex.gdele.utils;

public class AppResCode {

    //201是成功
    public static final int REQUEST_SUCCESS=201;
    //500服务器异常
    public static final int REQUEST_EXCEPTION=500;
    //1001用户不存在
    public static final int USER_NOT_EXIST=1001;
    //重复注册
    public static final int USER_REGISTED=1002;
    //密码错误
    public static final int USER_PASSWORD_ERROR=1003;
    //用户未激活
    public static final int USER_NOT_ACTIVED=1004;

    //2001账户不存在
    public static final int  ACCOUNT_NOT_EXIST=2001;
    //未绑定
    public static final int ACCOUNT_NOT_BIND=2002;
}
