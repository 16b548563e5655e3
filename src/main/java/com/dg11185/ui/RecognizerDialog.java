/*
 * Runs one voice-recognition session in a full-screen dialog and turns the spoken phrase into an
 * expense entry: a category, its 1-based number, an amount and the recognized text. The
 * constructor creates and configures the speech recognizer, show starts listening, and volume
 * callbacks swap a level icon. On a result the words are joined, a keyword match against TYPES
 * picks the category, and LDataFormat derives the amount before the dialog closes and the listener
 * is called. Errors, end of speech, a touch and dismissal each stop the recognizer if it is still
 * listening.
 */
package com.dg11185.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dg11185.car.R;
import com.dg11185.car.record.ifytek.LDataFormat;
import com.dg11185.car.util.Tools;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecognizerDialog extends Dialog implements DialogInterface.OnDismissListener {

    private static final String[] NUM_CHN = {"零", "一", "二", "三", "四", "五",
            "六", "七", "八", "九"};
    /**
     * Each row is one category: its first entry is the name reported to the listener and its
     * position plus one is the type number. Rows are searched in order, so a keyword in two rows,
     * such as 刹车皮 in rows 4 and 5 or 罚款 in rows 6 and 7, resolves to the earlier row.
     */
    private static final String[][] TYPES = {
            {"洗车"},
            {"停车"},
            {
                    "通行",
                    "高速费",
                    "过路费",
                    "过桥费",
                    "路费",
                    "油费"},
            {
                    "加油",
                    "加气",
                    "92号汽油",
                    "95号汽油",
                    "98号汽油",
                    "充电",
                    "汽油"},
            {
                    "保养",
                    "换机油",
                    "四轮平衡",
                    "四轮定位",
                    "轮胎",
                    "抛光",
                    "打蜡",
                    "除臭",
                    "刹车皮",
                    "发动机清理",
                    "冷却液",
                    "刹车液",
                    "波箱油"},
            {
                    "维修",
                    "积碳",
                    "爆缸",
                    "爆胎",
                    "空调",
                    "刹车皮",
                    "吃胎",
                    "蓄电池",
                    "喷漆",
                    "离合",
                    "刹车",
                    "拉缸",
                    "开锅",
                    "避震器"},
            {
                    "罚款",
                    "违章",
                    "超速",
                    "逆行",
                    "指示灯",
                    "单行道",
                    "红绿灯",
                    "压线",
                    "变道"},
            {
                    "保险",
                    "商业险",
                    "罚款",
                    "第三者责任险",
                    "交强险",
                    "车损险",
                    "玻璃险",
                    "乘客险",
                    "车险"},
            {
                    "年检", "代理年检"},
            {
                    "装饰", "坐垫", "靠垫", "脚垫", "枕头", "挂件", "平安福", "香水",
                    "木炭包", "除臭剂", "防潮剂",},
            {
                    "其他",
                    "其它"},
    };
    private ImageView mVolume;
    private SpeechRecognizer mAsr;
    private OnRecognizeFinishListener mRecognizeFinishListener;
    private int[] volume_pic = {R.drawable.icon_toast_volume_0,
            R.drawable.icon_toast_volume_1,
            R.drawable.icon_toast_volume_2,
            R.drawable.icon_toast_volume_3,
            R.drawable.icon_toast_volume_4,
            R.drawable.icon_toast_volume_5,
            R.drawable.icon_toast_volume_6,
            R.drawable.icon_toast_volume_7,
            R.drawable.icon_toast_volume_8,
            R.drawable.icon_toast_volume_9,
            R.drawable.icon_toast_volume_10,};
    /**
     * Becomes true only when the recognizer reports init code 0; show uses it to choose between
     * starting at once and after a delay.
     */
    private boolean init = false;
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            if (code == 0) {
                init = true;
            }
        }
    };
    private RecognizerListener mRecoListener = new RecognizerListener() {

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // Maps the level to one of the 11 icons, e.g. volume 14 gives 14 / 3 = 4, so
            // icon_toast_volume_4.
            int x = volume / 3;
            mVolume.setBackgroundResource(volume_pic[x]);
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // The recognizer is torn down before parsing; onEndOfSpeech and onDismiss repeat the
            // same stop, cancel, destroy sequence.
            if (mAsr.isListening()) {
                mAsr.stopListening();
                mAsr.cancel();
                mAsr.destroy();
            }

            Log.d("RecognizerListener", "result:" + results.getResultString());

            JSONObject oril = null;

            try {
                oril = new JSONObject(results.getResultString());
                Log.i("Result", oril.toString());
                // Each ws entry is one word whose cw array lists candidates; only the first
                // candidate's w text is used. An empty ws array ends processing with no dismissal
                // and no callback.
                JSONArray ws = oril.getJSONArray("ws");
                if (ws.length() > 0) {
                    int index = -1;
                    JSONObject value;
                    JSONArray cw;
                    String str_value = "";
                    // Matches digit-only strings, including the empty string, so numbers and empty
                    // words are never looked up as types.
                    Pattern p = Pattern.compile("[0-9]*");
                    int count = ws.length();

                    StringBuilder str_total = new StringBuilder();
                    for (int i = 0; i < count; i++) {
                        value = ws.getJSONObject(i);
                        cw = value.getJSONArray("cw");
                        JSONObject w_value = (JSONObject) cw.get(0);
                        str_value = w_value.getString("w");
                        str_total.append(w_value.getString("w"));
                        Matcher matcher = p.matcher(str_value);
                        // Only the first non-numeric word that hits a keyword sets index. A
                        // non-numeric word with no match leaves index at -1, so later words are
                        // still tried; for 加油 followed by more words, index becomes 3 and later
                        // words are skipped.
                        if (!matcher.matches() && index == -1) {
                            index = getIndex(str_value);
                        }
                    }
                    Log.i("str_total", str_total.toString());
                    String total = str_total.toString();
                    // The first 脚 in the joined text is replaced by the money unit 角 before
                    // LDataFormat.format extracts the amount.
                    if (total.contains("脚")) {
                        total = LDataFormat.replaceCurrIndex(total, total.indexOf('脚'), "角");
                    }
                    String money = LDataFormat.format(total);
                    // The dialog closes before either outcome is reported, which also runs
                    // onDismiss.
                    RecognizerDialog.this.dismiss();
                    if (index == -1) {
                        Tools.showToast("没有此费用类型，请重新录入");
                    } else {
                        if (mRecognizeFinishListener != null) {
                            Log.i("RecognizerDialog", str_total.toString());
                            String temp;
                            // Text longer than 30 characters is cut to its first 29.
                            if (str_total.length() > 30) {
                                temp = str_total.toString().substring(0, 29);
                            } else {
                                temp = str_total.toString();
                            }
                            // Reports the row's first name and its 1-based number, e.g. index 3
                            // gives 加油 and 4.
                            mRecognizeFinishListener.onSuccess(TYPES[index][0], index + 1, money, temp);
                        }
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON is only printed; it fails before dismiss, so the dialog stays
                // open.
                e.printStackTrace();
            } catch (NumberFormatException e) {
                // Number-format and stack-overflow errors during processing end in a retry toast
                // without calling the listener.
                Tools.showToast("识别出错，请重试");
            } catch (StackOverflowError e) {
                Tools.showToast("识别出错，请重试");
            }
        }

        @Override
        public void onError(SpeechError error) {
            Log.d("RecognizerListener", "error:" + error.getPlainDescription(true));
            // Every error closes the dialog; code 10118 gets a no-speech toast, 20001 to 20003 a
            // network toast, and any other code a generic speech-component toast.
            RecognizerDialog.this.dismiss();
            if (error.getErrorCode() == 10118) {
                Tools.showToast("您好像没有说话哦");
            } else if (error.getErrorCode() == 20003 || error.getErrorCode() == 20002 || error.getErrorCode() == 20001) {
                Tools.showToast("网络出现错误，请检查后重试");
            } else {
                Tools.showToast("语音组件发生错误，请重试");
            }
        }

        @Override
        public void onEndOfSpeech() {
            if (mAsr.isListening()) {
                mAsr.stopListening();
                mAsr.cancel();
                mAsr.destroy();
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }

        @Override
        public void onBeginOfSpeech() {
        }

    };

    public RecognizerDialog(Context context, int theme) {
        super(context, theme);

        setContentView(R.layout.dialog_voice_recording);
        // The context must be an Activity, since it is cast to read the display size; the
        // container is then stretched to the full screen in pixels.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.container);
        relativeLayout.setLayoutParams(new FrameLayout.LayoutParams(dm.widthPixels, dm.heightPixels));
        mVolume = (ImageView) findViewById(R.id.record_volume);

        mAsr = SpeechRecognizer.createRecognizer(context, mInitListener);

        // The first call clears earlier parameters; the rest request cloud recognition, JSON
        // results and Mandarin, with vad_bos and vad_eos as the silence limits in milliseconds
        // before speech starts and after it ends.
        mAsr.setParameter("params", null);

        mAsr.setParameter("engine_type", "cloud");

        mAsr.setParameter("result_type", "json");

        mAsr.setParameter("language", "zh_cn");

        mAsr.setParameter("vad_bos", "3000");

        mAsr.setParameter("vad_eos", "1500");

        // Registering itself means every dismissal, whether from a touch, a result or an error,
        // stops a recognizer that is still listening.
        setOnDismissListener(this);
    }

    public void setRecognizeFinishListener(
            OnRecognizeFinishListener recognizeFinishListener) {
        mRecognizeFinishListener = recognizeFinishListener;
    }

    @Override
    public void show() {
        // Before init succeeds, listening starts once after 100 ms on the calling thread's looper
        // without checking init again; the dialog is shown either way.
        if (init) {
            startListening();
        } else {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    startListening();
                }
            }, 100);

        }

        super.show();
    }

    private void startListening() {
        mAsr.startListening(mRecoListener);
    }

    /**
     * Passes a raw recognizer parameter through, overriding the constructor's values for sessions
     * started afterwards.
     */
    public void setParameter(String parameter, String value) {
        mAsr.setParameter(parameter, value);
    }

    /**
     * Returns the first row with a keyword contained anywhere in the word, or -1; e.g. 95号汽油费
     * contains 油费 and so returns row 2, not row 3.
     */
    private int getIndex(String type) {
        for (int i = 0; i < TYPES.length; i++) {
            for (int j = 0; j < TYPES[i].length; j++) {
                if (type.contains(TYPES[i][j])) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch closes the dialog, which stops listening through onDismiss.
        this.dismiss();
        return super.onTouchEvent(event);

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mAsr.isListening()) {
            mAsr.stopListening();
            mAsr.cancel();
            mAsr.destroy();
        }
    }

    private int getChnNumIndex(String chn) {
        for (int i = 0; i < NUM_CHN.length; i++) {
            if (NUM_CHN[i].equals(chn)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Receives the category name, its 1-based number, the amount from LDataFormat and the
     * recognized text, cut to 29 characters when over 30.
     */
    public interface OnRecognizeFinishListener {
        public void onSuccess(String type, int typeNo, String money, String content);
    }
}
