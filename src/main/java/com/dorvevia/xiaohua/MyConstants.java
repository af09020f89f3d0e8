/*
 * Holds fixed keys, links and flags for sharing and for the download page.
 */
package com.dorvevia.xiaohua;

public class MyConstants {
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	public static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	
    // 新浪微博
    public static final boolean IS_DEBUG = true; // debug开关： true ,关闭调试 false
    public static final String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY"; // 替换为开发者的appkey
    public static final String REDIRECT_URL = "http://www.sina.com";
    
    // 爆笑饺子下载页
    public static final String APP_DOWNLOAD_URL = "http://tu.jokes.example";
    
    //自启动的标记文件
    public static final String AUTO_START_FLAG_FILE = "autostartflag";
}
