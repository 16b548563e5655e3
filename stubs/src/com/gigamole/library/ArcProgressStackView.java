package com.gigamole.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for gigamole's ArcProgressStackView (not served on Maven Central): draws each model
 * as a ring, its background colour all round and its progress colour over progress percent.
 */
public class ArcProgressStackView extends View {

    public static class Model {
        private final String title;
        private final float progress;
        private final int bgColor;
        private final int progressColor;

        public Model(String title, float progress, int bgColor, int progressColor) {
            this.title = title;
            this.progress = progress;
            this.bgColor = bgColor;
            this.progressColor = progressColor;
        }

        public String getTitle() {
            return title;
        }

        public float getProgress() {
            return progress;
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private List<Model> models = new ArrayList<>();

    public ArcProgressStackView(Context context) {
        this(context, null);
    }

    public ArcProgressStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public List<Model> getModels() {
        return models;
    }

    public void setModels(List<Model> models) {
        this.models = models;
        invalidate();
    }

    /**
     * Draws only the rings, outermost first and 1.2 strokes apart; model titles are never drawn,
     * though the library writes each title along its arc.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10f;
        paint.setStrokeWidth(stroke);
        for (int i = 0; i < models.size(); i++) {
            Model model = models.get(i);
            float inset = stroke / 2 + i * stroke * 1.2f;
            oval.set(inset, inset, size - inset, size - inset);
            paint.setColor(model.bgColor);
            canvas.drawArc(oval, 0, 360, false, paint);
            paint.setColor(model.progressColor);
            canvas.drawArc(oval, -90, 360 * model.progress / 100f, false, paint);
        }
    }
}
