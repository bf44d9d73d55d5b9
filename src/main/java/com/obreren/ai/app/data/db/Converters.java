package com.obreren.ai.app.data.db;

import androidx.room.TypeConverter;

import java.util.Date;

/**
 * Room stores Date columns as epoch milliseconds (INTEGER); null stays null both ways.
 */
public class Converters {

    @TypeConverter
    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
