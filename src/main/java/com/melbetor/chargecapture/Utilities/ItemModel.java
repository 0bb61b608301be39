/*
 * Immutable holder for one question-and-answer item with its status, category and a
 * TimeInterpolator.
 */
package com.melbetor.chargecapture.Utilities;

import android.animation.TimeInterpolator;

public class ItemModel {
    public final String id, answer, question, status, category;

    public final TimeInterpolator interpolator;


    /**
     * Takes question before answer, the reverse of the field declaration order.
     */
    public ItemModel(String id, String question, String answer, String status, String category, TimeInterpolator interpolator) {
        this.id = id;
        this.question = question;
        this.answer = answer;
        this.status = status;
        this.category = category;
        this.interpolator = interpolator;
    }
}
