/*
 * Serializable, mutable record of one bought add-on pack: total and used speech durations as ints,
 * which cannot be null, plus an end time kept as text.
 */
package com.obreren.ai.app.data.entity;

import java.io.Serializable;

public class AddonPackBought implements Serializable {
    private static final long serialVersionUID = 1L;
    public int speechDuration;
    public int useDuration;
    public String endTime;

    public AddonPackBought(int speechDuration, int useDuration, String endTime) {
        this.speechDuration = speechDuration;
        this.useDuration = useDuration;
        this.endTime = endTime;
    }
}
