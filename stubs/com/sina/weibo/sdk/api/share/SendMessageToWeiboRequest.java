// Stand-in for the Weibo share SDK's send request: the text of one post.
package com.sina.weibo.sdk.api.share;

public class SendMessageToWeiboRequest {
	public String transaction;
	public String text;
}
