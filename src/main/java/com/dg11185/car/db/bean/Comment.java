/*
 * Review record whose getters supply fallbacks: an anonymous label when the user name is missing,
 * and a phrase for the rating when the text is missing.
 */
package com.dg11185.car.db.bean;

import java.util.List;

public class Comment {

    public int id;
    public String userName;
    public String userPortrait;
    public String content;
    public float score;
    public String date;

    public String shopName;
    public String shopResponse;

    public List<Picture> imageList;             // 点评图片列表

    public String getUserName() {
        return (userName != null && userName.length() != 0) ? userName : "匿名";
    }

    public String getContent() {
        if(content == null || content.length() == 0) {
            // The score is truncated, so 4.5 picks case 4; a score outside 1 to 5 falls through
            // and returns the null or empty content as it is.
            switch ((int) score) {
                case 1:
                    return "非常不满意";
                case 2:
                    return "不满意";
                case 3:
                    return "一般";
                case 4:
                    return "不错";
                case 5:
                    return "非常不错";
            }
        }
        return content;
    }
}
