/*
 * Holds app-wide constants: the shared-preferences file name, the server base URL (overridable
 * through the drugcontrol.server system property) and a set of numeric request codes.
 */
package com.telnonor.drugcontrol;

/**
 * 定义常量<br>
 */
public class Constant {
    /**
     * sp名称
     */
    public static final String APPLICATION_SP = "applicationSp";

    /**
     * 服务器的地址, 系统属性drugcontrol.server可指向别处
     */
    public static final String THE_SERVER_URL = System.getProperty("drugcontrol.server", "http://203.0.113.10/FHJD/");
    public static final int REQUEST_CODE_100 = 100;
    public static final int REQUEST_CODE_200 = 200;
    public static final int REQUEST_CODE_300 = 300;
    public static final int REQUEST_CODE_400 = 400;
    public static final int REQUEST_CODE_500 = 500;

}
