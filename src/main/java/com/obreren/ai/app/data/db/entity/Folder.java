package com.obreren.ai.app.data.db.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.obreren.ai.app.ui.widget.SlimAdapter;

import java.util.Date;

@Entity(
        indices = {
                @Index(value = {"id"}),
        }
)
public class Folder implements SlimAdapter.Diffable {

    // Boxed Long, so a new Folder can be inserted with id left null and receive the generated key.
    @PrimaryKey(autoGenerate = true)
    public Long id;

    @ColumnInfo(name = "cloud_id")
    public String cloudId;

    @ColumnInfo(name = "name")
    public String name;

    @ColumnInfo(name = "color")
    public String color;

    @ColumnInfo(name = "create_time")
    public Date createTime;

    @ColumnInfo(name = "update_time")
    public Date updateTime;

    @Override
    public Object getDiffId() {
        return id;
    }
}
