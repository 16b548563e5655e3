/*
 * Holds a title, content and link, and on share sends them as plain text through the system
 * chooser. The link is appended to the content after a space because a text/plain share has a
 * single body.
 */
package com.dg11185.car.util;

import android.app.Activity;
import android.content.Intent;

/**
 * 分享：标题、内容和链接交给系统的分享面板（微信等在面板中选择）
 */
public class ShareUtil {
    private Activity activity;
    private String title;
    private String content;
    private String url;

    public ShareUtil(Activity activity, String title, String content, String url) {
        this.activity = activity;
        this.title = title;
        this.content = content;
        this.url = url;
    }

    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content + " " + url);
        // The title serves as both the subject extra and the chooser heading.
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
