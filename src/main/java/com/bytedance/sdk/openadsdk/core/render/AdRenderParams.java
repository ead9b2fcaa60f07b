/*
 * Holds the position, size, timing, text and tracking values used to render one ad element.
 * Callers set values on the nested Builder through chained setters, each returning the same
 * Builder, then call build, whose private constructor copies every Builder field into a new
 * object. Most fields are final, but trackers, priority, style and extras can still be reassigned
 * after building. The trackers and extras references are assigned, not duplicated, so the built
 * object and its Builder share those instances.
 */
package com.bytedance.sdk.openadsdk.core.render;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.bytedance.sdk.component.adexpress.ExpressParams;

import org.json.JSONObject;

public class AdRenderParams implements ExpressParams {
    /**
     * 旋转角度
     */
    public final float angle;
    /**
     * 偏移量: 距离X轴的距离
     */
    public final float offsetX;
    /**
     * 偏移量: 距离Y轴的距离
     */
    public final float offsetY;
    /**
     * 缩放比例
     */
    public final float scale;
    /**
     * 结束时间点
     */
    public final long endTime;
    /**
     * 开始时间点
     */
    public final long startTime;

    // 尺寸

    public final int widthPx;
    public final int heightPx;

    /**
     * 重心
     */
    public final int gravity;
    /**
     * 最大行数
     */
    public final int maxLines;
    /**
     * 文本
     */
    public final String text;

    /**
     * 监控数据
     */
    public SparseArray<com.bytedance.sdk.openadsdk.core.tracker.model.TrackerInfo> trackers;
    // 基础参数结束

    // 扩展参数

    /**
     * 是否可点击的类型
     */
    public final boolean clickable;

    /**
     * 优先级
     */
    public int priority;


    /**
     * 样式
     */
    public int style;

    /**
     * 额外数据
     */
    public JSONObject extras;


    /**
     * Private, so instances come only from Builder.build. It copies field by field, so a field
     * added to the Builder also needs an assignment here, or it keeps its Java default.
     */
    private AdRenderParams(@NonNull Builder builder) {
        this.angle = builder.angle;
        this.offsetX = builder.offsetX;
        this.offsetY = builder.offsetY;
        this.scale = builder.scale;
        this.endTime = builder.endTime;
        this.startTime = builder.startTime;
        this.widthPx = builder.widthPx;
        this.heightPx = builder.heightPx;
        this.gravity = builder.gravity;
        this.maxLines = builder.maxLines;
        this.text = builder.text;
        // Only the SparseArray reference is shared with the Builder. Later changes made through
        // either side are visible to both, and every object built from one Builder shares the same
        // array.
        this.trackers = builder.trackers;

        this.clickable = builder.clickable;
        this.style = builder.style;
        this.extras = builder.extras;
        this.priority = builder.priority;
    }



    /**
     * Fields start at Java defaults: zero for numbers, false for clickable, and null for text and
     * extras. Scale therefore stays 0 unless setScale is called.
     */
    public static class Builder {
        private float angle;
        private float offsetX;
        private float offsetY;
        private float scale;
        private long endTime;
        private long startTime;


        private int widthPx;
        private int heightPx;

        private int gravity;
        private int maxLines;

        private String text;

        /**
         * Starts as an empty SparseArray, so the built trackers field is non-null unless
         * setTrackers is given null.
         */
        protected SparseArray<com.bytedance.sdk.openadsdk.core.tracker.model.TrackerInfo> trackers = new SparseArray<>();


        private boolean clickable;
        private int priority;

        private int style;
        private JSONObject extras;


        public Builder setAngle(float angle) {
            this.angle = angle;
            return this;
        }

        public Builder setOffsetX(float offsetX) {
            this.offsetX = offsetX;
            return this;
        }

        public Builder setOffsetY(float offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        public Builder setScale(float scale) {
            this.scale = scale;
            return this;
        }

        public Builder setEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        public Builder setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder setWidthPx(int widthPx) {
            this.widthPx = widthPx;
            return this;
        }

        public Builder setHeightPx(int heightPx) {
            this.heightPx = heightPx;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setMaxLines(int maxLines) {
            this.maxLines = maxLines;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        /**
         * Replaces the default array rather than adding to it. Passing null leaves the built
         * object's trackers null.
         */
        public Builder setTrackers(SparseArray<com.bytedance.sdk.openadsdk.core.tracker.model.TrackerInfo> trackers) {
            this.trackers = trackers;
            return this;
        }

        public Builder setClickable(boolean clickable){
            this.clickable = clickable;
            return this;
        }

        public Builder setPriority(int priority){
            this.priority = priority;
            return this;
        }

        public Builder setStyle(int style) {
            this.style = style;
            return this;
        }

        public Builder setExtras(JSONObject extras){
            this.extras = extras;
            return this;
        }


        /**
         * Can be called more than once. Each call yields a new object holding the Builder's
         * current values, sharing the same trackers and extras references.
         */
        public AdRenderParams build() {
            return new AdRenderParams(this);
        }
    }
}
