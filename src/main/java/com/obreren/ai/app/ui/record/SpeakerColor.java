/*
 * Holds background and text color pairs for speakers. Each pair is parsed once from ARGB hex
 * strings into packed int colors. getColor picks an entry from a fixed palette of 20 pairs by
 * index, cycling through it.
 */
package com.obreren.ai.app.ui.record;

import android.graphics.Color;

public class SpeakerColor {
    public final int bgColor;
    public final int textColor;

    public SpeakerColor(String bgHex, String textHex) {
        // Color.parseColor throws IllegalArgumentException on a malformed string. The #AARRGGBB
        // form used below includes an alpha channel.
        bgColor = Color.parseColor(bgHex);
        textColor = Color.parseColor(textHex);
    }

    /**
     * The order of these 20 entries decides which pair each index receives.
     */
    public static final SpeakerColor[] COLORS = {
            new SpeakerColor("#FFEEF3F6", "#FF5B7C8A"), // 冷灰蓝
            new SpeakerColor("#FFF3EFEA", "#FF8A6F5B"), // 暖米棕
            new SpeakerColor("#FFF1EEF5", "#FF75658A"), // 淡雾紫
            new SpeakerColor("#FFEDF3EF", "#FF5F7F6A"), // 灰绿
            new SpeakerColor("#FFF5EEEE", "#FF8A5F5F"), // 雾粉
            new SpeakerColor("#FFEEF4F3", "#FF5B7F7A"), // 青灰绿
            new SpeakerColor("#FFF5F0E8", "#FF8A7456"), // 奶油
            new SpeakerColor("#FFF2EEF4", "#FF7A6685"), // 藕荷
            new SpeakerColor("#FFEAF1EE", "#FF55776A"), // 薄荷灰
            new SpeakerColor("#FFF5EEF2", "#FF8A5F75"), // 豆沙
            new SpeakerColor("#FFEAF2F5", "#FF56798A"), // 烟蓝
            new SpeakerColor("#FFF4F1E6", "#FF857650"), // 米黄
            new SpeakerColor("#FFF3EEF1", "#FF856878"), // 鼠尾草粉
            new SpeakerColor("#FFEEF3E8", "#FF6F8155"), // 淡橄榄
            new SpeakerColor("#FFF5ECEC", "#FF8A5555"), // 雾玫瑰
            new SpeakerColor("#FFEAF4F4", "#FF557D7D"), // 湖蓝灰
            new SpeakerColor("#FFF4F1EE", "#FF7A6E66"), // 亚麻
            new SpeakerColor("#FFEEF0F6", "#FF5D668A"), // 雾蓝紫
            new SpeakerColor("#FFEAF2EE", "#FF557A66"), // 水八绿
            new SpeakerColor("#FFF5EFE8", "#FF8A6A50"), // 暖沙
    };

    public static SpeakerColor getColor(int index) {
        // Wraps by modulo, so index 20 reuses entry 0 and 23 gives entry 3. The index must be
        // non-negative, because Java's % keeps the sign, so -1 stays -1 and falls outside the
        // array.
        return COLORS[index % COLORS.length];
    }
}
