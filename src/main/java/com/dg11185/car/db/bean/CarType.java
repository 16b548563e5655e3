/*
 * Vehicle model record whose getTitle and getContent build display lines, with parts separated by
 * three tabs. getTitle uses the brand and the model name, and getContent pulls the displacement
 * from the description, then adds year, seats and price. Both methods need their source strings to
 * be non-null.
 */
package com.dg11185.car.db.bean;

import java.util.Locale;

public class CarType {

    public String sessionId;
    public String jsonStr;

    public String model;
    public String modelName;
    public String modelNo;
    public String modelFamily;
    public String modelDescription;

    public String brandName;
    public String importFlag;
    public int newCarPrice;
    public String marketTime;
    public int gasOut;
    public int loadWeight;
    public int wholeWeight;
    public int limitLoadPerson;

    /**
     * An empty modelName falls back to model; otherwise its spaces become triple tabs, so "X Y"
     * turns into brand, tabs, X, tabs, Y.
     */
    public String getTitle() {
        StringBuilder builder = new StringBuilder();
        builder.append(brandName).append("\t\t\t");
        if(!modelName.equals("")) {
            builder.append(modelName.replaceAll(" ", "\t\t\t"));
        } else {
            builder.append(model);
        }

        return builder.toString();
    }

    /**
     * The second space-separated word of modelDescription is taken as the displacement. Price goes
     * from yuan to units of ten thousand: 158000 gives 参考价15.80万.
     */
    public String getContent() {
        StringBuilder builder = new StringBuilder();
        String[] buffer = modelDescription.split(" ");
        if(buffer.length >= 2) {
            // 排量
            builder.append(buffer[1]).append("\t\t\t");
        }
        // 年款
        if(marketTime.length() >= 4) {
            builder.append(marketTime.substring(0, 4)).append("年款\t\t\t");
        }
        // 描述中没有排量时按 gasOut 换算为 L
        if(buffer.length >= 2) {
            // When that word does not end in L, gasOut is added in litres as well: 1598 gives
            // 1.6L.
            if(!buffer[1].endsWith("L")) {
                if(gasOut > 0) {
                    builder.append(String.format(Locale.CHINA, "%.1fL\t\t\t", (double) gasOut / 1000));
                }
            }
        }
        // 座位数
        builder.append(limitLoadPerson).append("座\t\t\t");
        // 市场参考价
        builder.append(String.format(Locale.CHINA, "参考价%.2f万", (double) newCarPrice / 10000));

        return builder.toString();
    }

}
