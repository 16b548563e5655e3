/*
 * Holds a keyword label: its text, how many grid cells it takes, a color resource and whether it
 * reacts to clicks. Both constructors compute the cell count with cmpCount. The one-argument form
 * is always clickable, while the typed form is clickable only for TYPE_RECOMMEND.
 */
package com.dg11185.ui;

import com.dg11185.car.R;

/**
 * 描述：自定义关键字设置，有关键字内容，关键字占用的格数，颜色，是否可点击
 */
class Keyword {
    public static final int TYPE_REMIND = 0;
    public static final int TYPE_RECOMMEND = 1;
    public String  content;
    public int count;
    public int color;
    public boolean isClickable;

    public Keyword(String content){
        this.content = content;
        this.count = cmpCount(content);// 按内容长度计算占用的格数
        this.isClickable = true;
        this.color = R.color.secondary_text_dark;
    }

    public Keyword(String content, int type){
        this.content = content;
        this.count = cmpCount(content);// 按内容长度计算占用的格数
        this.color = R.color.primary;
        this.isClickable = (type == TYPE_RECOMMEND ? true : false);
    }

    /**
     * Two cells need non-null content with more than 10 bytes in the default charset and more than
     * 4 characters: an 11-letter ASCII word gives 2, and any 4-character string gives 1.
     */
    static int cmpCount(String content){// 内容较长时占用2格，否则1格
        if(content != null && (content.getBytes().length > 10) && (content.length() > 4)){
            return 2;
        }else{
            return 1;
        }
    }
}
