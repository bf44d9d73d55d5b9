/*
 * Checks user-entered phone numbers, email addresses and passwords with regular expressions and
 * length rules, each as a static method that returns false when the value to check is null. The
 * phone check that takes an area code trims the code and drops one leading plus sign, then looks
 * it up in a table filled once during class initialization. When the code has no entry, it falls
 * back to a plain rule of 6 to 15 digits. The one-argument phone check and the email check hand
 * the input to the Android platform's Patterns regexes instead. Both password checks share an
 * 8-to-16 length rule, and the second also limits the characters to three classes and needs at
 * least two of those classes.
 */
package com.obreren.ai.app.util;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Only the static block writes to the table; every method below only reads it or uses its own
 * local state.
 */
public class ValidationUtils {

    /**
     * Keys are area codes as digit strings without a plus sign and are matched exactly, so "86"
     * and "086" are different keys. Values match only the subscriber part, never the code itself.
     * A repeated key in the static block would replace the earlier pattern, because put
     * overwrites.
     */
    private static final Map<String, Pattern> PHONE_PATTERN_MAP = new HashMap<>();
    /**
     * Used when the normalized code has no table entry, including a null or blank code. It accepts
     * 6 to 15 digits, so "123456" passes and "12345" fails. Java's \d without flags matches only
     * the ASCII digits 0-9, here and in every table entry.
     */
    private static final Pattern FALLBACK_PHONE_PATTERN = Pattern.compile("^\\d{6,15}$");

    static {
        //中国内地 中国香港 中国台湾 中国澳门 北美 加勒比 拉丁美洲 
        PHONE_PATTERN_MAP.put("86", Pattern.compile("^1[3-9]\\d{9}$"));
        // Every pattern counts the whole subscriber number including its first digit. Here the
        // first digit must be 5, 6 or 9 and seven more digits follow, so "51234567" (8 digits)
        // matches and "41234567" does not.
        PHONE_PATTERN_MAP.put("852", Pattern.compile("^[569]\\d{7}$"));
        // This entry requires the number to start with "09" and then 8 more digits, for 10 digits
        // in all; the same number typed without its leading 0 fails.
        PHONE_PATTERN_MAP.put("886", Pattern.compile("^09\\d{8}$"));
        PHONE_PATTERN_MAP.put("853", Pattern.compile("^6\\d{7}$"));

        // Accepts 10 or 11 digits with any leading digit, so this entry is looser than most. A
        // number written with spaces, dashes or parentheses fails here like everywhere else in the
        // table.
        PHONE_PATTERN_MAP.put("1", Pattern.compile("^\\d{10,11}$")); // 北美及加勒比
        PHONE_PATTERN_MAP.put("52", Pattern.compile("^\\d{10}$")); // 墨西哥
        PHONE_PATTERN_MAP.put("501", Pattern.compile("^\\d{7}$")); // 伯利兹
        PHONE_PATTERN_MAP.put("502", Pattern.compile("^\\d{8}$")); // 危地马拉
        PHONE_PATTERN_MAP.put("503", Pattern.compile("^\\d{8}$")); // 萨尔瓦多
        PHONE_PATTERN_MAP.put("504", Pattern.compile("^\\d{8}$")); // 洪都拉斯
        PHONE_PATTERN_MAP.put("505", Pattern.compile("^\\d{8}$")); // 尼加拉瓜

        PHONE_PATTERN_MAP.put("506", Pattern.compile("^\\d{8}$")); // 哥斯达黎加
        PHONE_PATTERN_MAP.put("507", Pattern.compile("^\\d{8}$")); // 巴拿马

        PHONE_PATTERN_MAP.put("509", Pattern.compile("^\\d{8}$")); // 海地

        PHONE_PATTERN_MAP.put("53", Pattern.compile("^\\d{8}$")); // 古巴

        PHONE_PATTERN_MAP.put("54", Pattern.compile("^\\d{10}$")); // 阿根廷
        PHONE_PATTERN_MAP.put("55", Pattern.compile("^\\d{10,11}$")); // 巴西
        PHONE_PATTERN_MAP.put("56", Pattern.compile("^9\\d{8}$")); // 智利
        PHONE_PATTERN_MAP.put("57", Pattern.compile("^3\\d{9}$")); // 哥伦比亚
        PHONE_PATTERN_MAP.put("58", Pattern.compile("^4\\d{9}$")); // 委内瑞拉
        PHONE_PATTERN_MAP.put("51", Pattern.compile("^9\\d{8}$")); // 秘鲁
        PHONE_PATTERN_MAP.put("591", Pattern.compile("^[67]\\d{7}$")); // 玻利维亚
        PHONE_PATTERN_MAP.put("592", Pattern.compile("^\\d{7}$")); // 圭亚那
        PHONE_PATTERN_MAP.put("593", Pattern.compile("^9\\d{8}$")); // 厄瓜多尔
        PHONE_PATTERN_MAP.put("594", Pattern.compile("^6\\d{8}$")); // 法属圭亚那
        PHONE_PATTERN_MAP.put("595", Pattern.compile("^9\\d{8}$")); // 巴拉圭
        PHONE_PATTERN_MAP.put("598", Pattern.compile("^9\\d{7}$")); // 乌拉圭

        // 欧洲
        PHONE_PATTERN_MAP.put("30", Pattern.compile("^69\\d{8}$")); // 希腊
        PHONE_PATTERN_MAP.put("31", Pattern.compile("^6\\d{8}$")); // 荷兰
        PHONE_PATTERN_MAP.put("32", Pattern.compile("^4[5-9]\\d{7}$")); // 比利时
        PHONE_PATTERN_MAP.put("33", Pattern.compile("^[67]\\d{8}$")); // 法国
        PHONE_PATTERN_MAP.put("34", Pattern.compile("^[6-9]\\d{8}$")); // 西班牙
        PHONE_PATTERN_MAP.put("36", Pattern.compile("^\\d{9}$")); // 匈牙利
        PHONE_PATTERN_MAP.put("39", Pattern.compile("^3\\d{8,9}$")); // 意大利
        PHONE_PATTERN_MAP.put("40", Pattern.compile("^7\\d{8}$")); // 罗马尼亚
        PHONE_PATTERN_MAP.put("41", Pattern.compile("^7[5-9]\\d{7}$")); // 瑞士
        PHONE_PATTERN_MAP.put("43", Pattern.compile("^6[4-9]\\d{7}$")); // 奥地利
        PHONE_PATTERN_MAP.put("44", Pattern.compile("^7\\d{9}$")); // 英国
        PHONE_PATTERN_MAP.put("45", Pattern.compile("^[2-9]\\d{7}$")); // 丹麦
        PHONE_PATTERN_MAP.put("46", Pattern.compile("^7\\d{8}$")); // 瑞典
        PHONE_PATTERN_MAP.put("47", Pattern.compile("^[4-9]\\d{7}$")); // 挪威
        PHONE_PATTERN_MAP.put("48", Pattern.compile("^[5-9]\\d{8}$")); // 波兰
        PHONE_PATTERN_MAP.put("49", Pattern.compile("^1[5-7]\\d{8,9}$")); // 德国

        PHONE_PATTERN_MAP.put("350", Pattern.compile("^\\d{8}$")); // 直布罗陀
        PHONE_PATTERN_MAP.put("351", Pattern.compile("^9\\d{8}$")); // 葡萄牙
        PHONE_PATTERN_MAP.put("352", Pattern.compile("^6\\d{8}$")); // 卢森堡
        PHONE_PATTERN_MAP.put("353", Pattern.compile("^8[5-9]\\d{7}$")); // 爱尔兰
        PHONE_PATTERN_MAP.put("354", Pattern.compile("^[6-9]\\d{7}$")); // 冰岛
        PHONE_PATTERN_MAP.put("355", Pattern.compile("^6[7-9]\\d{7}$")); // 阿尔巴尼亚
        PHONE_PATTERN_MAP.put("356", Pattern.compile("^[79]\\d{7}$")); // 马耳他
        PHONE_PATTERN_MAP.put("357", Pattern.compile("^9\\d{7}$")); // 塞浦路斯
        // Unlike most entries, this one demands a leading 0: "04", one more digit, then 6 or 7
        // digits, giving 9 or 10 digits in total.
        PHONE_PATTERN_MAP.put("358", Pattern.compile("^04[0-9]\\d{6,7}$")); // 芬兰
        PHONE_PATTERN_MAP.put("359", Pattern.compile("^[789]\\d{8}$")); // 保加利亚

        PHONE_PATTERN_MAP.put("370", Pattern.compile("^6\\d{7}$")); // 立陶宛
        PHONE_PATTERN_MAP.put("371", Pattern.compile("^2\\d{7}$")); // 拉脱维亚
        PHONE_PATTERN_MAP.put("372", Pattern.compile("^[5-9]\\d{7}$")); // 爱沙尼亚
        PHONE_PATTERN_MAP.put("373", Pattern.compile("^[67]\\d{7}$")); // 摩尔多瓦
        PHONE_PATTERN_MAP.put("374", Pattern.compile("^[4-9]\\d{7}$")); // 亚美尼亚
        PHONE_PATTERN_MAP.put("375", Pattern.compile("^[29]\\d{8}$")); // 白俄罗斯
        PHONE_PATTERN_MAP.put("376", Pattern.compile("^[36]\\d{7}$")); // 安道尔
        PHONE_PATTERN_MAP.put("377", Pattern.compile("^[46]\\d{7}$")); // 摩纳哥
        PHONE_PATTERN_MAP.put("378", Pattern.compile("^6\\d{7}$")); // 圣马力诺
        PHONE_PATTERN_MAP.put("379", Pattern.compile("^\\d{9}$")); // 梵蒂冈

        PHONE_PATTERN_MAP.put("380", Pattern.compile("^[3-9]\\d{8}$")); // 乌克兰
        PHONE_PATTERN_MAP.put("381", Pattern.compile("^6\\d{7,8}$")); // 塞尔维亚
        PHONE_PATTERN_MAP.put("382", Pattern.compile("^6\\d{7}$")); // 黑山
        PHONE_PATTERN_MAP.put("383", Pattern.compile("^[4-9]\\d{7}$")); // 科索沃
        PHONE_PATTERN_MAP.put("385", Pattern.compile("^9\\d{8}$")); // 克罗地亚
        PHONE_PATTERN_MAP.put("386", Pattern.compile("^[4-9]\\d{7}$")); // 斯洛文尼亚
        PHONE_PATTERN_MAP.put("387", Pattern.compile("^6[0-9]\\d{6}$")); // 波黑
        PHONE_PATTERN_MAP.put("389", Pattern.compile("^7[5-9]\\d{7}$")); // 北马其顿

        PHONE_PATTERN_MAP.put("420", Pattern.compile("^7\\d{8}$")); // 捷克
        PHONE_PATTERN_MAP.put("421", Pattern.compile("^9\\d{8}$")); // 斯洛伐克
        PHONE_PATTERN_MAP.put("423", Pattern.compile("^7\\d{6}$")); // 列支敦士登

        // 非洲
        PHONE_PATTERN_MAP.put("20", Pattern.compile("^1[0-2]\\d{8}$")); // 埃及
        PHONE_PATTERN_MAP.put("211", Pattern.compile("^[97]\\d{8}$")); // 南苏丹
        PHONE_PATTERN_MAP.put("212", Pattern.compile("^[5-9]\\d{8}$")); // 摩洛哥
        PHONE_PATTERN_MAP.put("213", Pattern.compile("^[5-7]\\d{8}$")); // 阿尔及利亚
        PHONE_PATTERN_MAP.put("216", Pattern.compile("^[2-9]\\d{7}$")); // 突尼斯
        PHONE_PATTERN_MAP.put("218", Pattern.compile("^9[1-9]\\d{7}$")); // 利比亚
        PHONE_PATTERN_MAP.put("220", Pattern.compile("^[2-9]\\d{6}$")); // 冈比亚
        PHONE_PATTERN_MAP.put("221", Pattern.compile("^7\\d{8}$")); // 塞内加尔
        PHONE_PATTERN_MAP.put("222", Pattern.compile("^[2-9]\\d{7}$")); // 毛里塔尼亚
        PHONE_PATTERN_MAP.put("223", Pattern.compile("^[67]\\d{7}$")); // 马里
        PHONE_PATTERN_MAP.put("224", Pattern.compile("^6\\d{8}$")); // 几内亚
        // The first-digit class includes 0, so a ten-digit number starting with 0 passes here,
        // while most entries reject a leading 0.
        PHONE_PATTERN_MAP.put("225", Pattern.compile("^[0-6]\\d{9}$")); // 科特迪瓦（10位版本）
        PHONE_PATTERN_MAP.put("226", Pattern.compile("^[67]\\d{7}$")); // 布基纳法索
        PHONE_PATTERN_MAP.put("227", Pattern.compile("^[89]\\d{7}$")); // 尼日尔
        PHONE_PATTERN_MAP.put("228", Pattern.compile("^[79]\\d{7}$")); // 多哥
        PHONE_PATTERN_MAP.put("229", Pattern.compile("^[4-9]\\d{7}$")); // 贝宁
        PHONE_PATTERN_MAP.put("230", Pattern.compile("^\\d{8}$")); // 毛里求斯
        PHONE_PATTERN_MAP.put("231", Pattern.compile("^[4-7]\\d{7}$")); // 利比里亚
        PHONE_PATTERN_MAP.put("232", Pattern.compile("^[2-79]\\d{7}$")); // 塞拉利昂
        PHONE_PATTERN_MAP.put("233", Pattern.compile("^[2345]\\d{8}$")); // 加纳
        PHONE_PATTERN_MAP.put("234", Pattern.compile("^[789]\\d{9}$")); // 尼日利亚（10位版本）
        PHONE_PATTERN_MAP.put("235", Pattern.compile("^[679]\\d{7}$")); // 乍得
        PHONE_PATTERN_MAP.put("236", Pattern.compile("^[67]\\d{7}$")); // 中非
        PHONE_PATTERN_MAP.put("237", Pattern.compile("^[23678]\\d{7}$")); // 喀麦隆
        PHONE_PATTERN_MAP.put("238", Pattern.compile("^9\\d{6}$")); // 佛得角
        PHONE_PATTERN_MAP.put("239", Pattern.compile("^9\\d{6}$")); // 圣多美和普林西比
        PHONE_PATTERN_MAP.put("240", Pattern.compile("^[237]\\d{7}$")); // 赤道几内亚
        PHONE_PATTERN_MAP.put("241", Pattern.compile("^[67]\\d{7}$")); // 加蓬
        // Requires a leading 0 followed by 6 or 7, then seven digits, nine digits in all.
        PHONE_PATTERN_MAP.put("242", Pattern.compile("^0[67]\\d{7}$")); // 刚果共和国
        PHONE_PATTERN_MAP.put("243", Pattern.compile("^[89]\\d{8}$")); // 刚果民主共和国（9位版本）
        PHONE_PATTERN_MAP.put("244", Pattern.compile("^9\\d{8}$")); // 安哥拉
        PHONE_PATTERN_MAP.put("245", Pattern.compile("^[79]\\d{6}$")); // 几内亚比绍
        PHONE_PATTERN_MAP.put("248", Pattern.compile("^[279]\\d{6}$")); // 塞舌尔
        PHONE_PATTERN_MAP.put("249", Pattern.compile("^9\\d{8}$")); // 苏丹
        PHONE_PATTERN_MAP.put("250", Pattern.compile("^7\\d{8}$")); // 卢旺达
        PHONE_PATTERN_MAP.put("251", Pattern.compile("^9\\d{8}$")); // 埃塞俄比亚
        PHONE_PATTERN_MAP.put("252", Pattern.compile("^[69]\\d{7}$")); // 索马里
        PHONE_PATTERN_MAP.put("253", Pattern.compile("^77\\d{6}$")); // 吉布提
        PHONE_PATTERN_MAP.put("254", Pattern.compile("^[79]\\d{8}$")); // 肯尼亚
        PHONE_PATTERN_MAP.put("255", Pattern.compile("^[67]\\d{8}$")); // 坦桑尼亚
        PHONE_PATTERN_MAP.put("256", Pattern.compile("^[79]\\d{8}$")); // 乌干达
        PHONE_PATTERN_MAP.put("257", Pattern.compile("^[79]\\d{7}$")); // 布隆迪
        PHONE_PATTERN_MAP.put("258", Pattern.compile("^8[2-5]\\d{7}$")); // 莫桑比克
        PHONE_PATTERN_MAP.put("260", Pattern.compile("^9[5-7]\\d{7}$")); // 赞比亚
        PHONE_PATTERN_MAP.put("261", Pattern.compile("^[234789]\\d{8}$")); // 马达加斯加（9位版本）
        PHONE_PATTERN_MAP.put("262", Pattern.compile("^69\\d{7}$")); // 留尼汪
        PHONE_PATTERN_MAP.put("263", Pattern.compile("^7[1-9]\\d{7}$")); // 津巴布韦
        PHONE_PATTERN_MAP.put("264", Pattern.compile("^[678]\\d{7}$")); // 纳米比亚
        PHONE_PATTERN_MAP.put("265", Pattern.compile("^[79]\\d{7}$")); // 马拉维
        PHONE_PATTERN_MAP.put("266", Pattern.compile("^[56]\\d{7}$")); // 莱索托
        PHONE_PATTERN_MAP.put("267", Pattern.compile("^7[123567]\\d{6}$")); // 博茨瓦纳
        PHONE_PATTERN_MAP.put("268", Pattern.compile("^[79]\\d{7}$")); // 斯威士兰
        PHONE_PATTERN_MAP.put("269", Pattern.compile("^[39]\\d{6}$")); // 科摩罗
        PHONE_PATTERN_MAP.put("27", Pattern.compile("^[6-9]\\d{8}$")); // 南非
        PHONE_PATTERN_MAP.put("291", Pattern.compile("^7\\d{6}$")); // 厄立特里亚

        // 大洋洲
        PHONE_PATTERN_MAP.put("61", Pattern.compile("^04\\d{8}$")); // 澳大利亚
        PHONE_PATTERN_MAP.put("673", Pattern.compile("^\\d{7}$")); // 文莱
        PHONE_PATTERN_MAP.put("675", Pattern.compile("^[67]\\d{7}$")); // 巴布亚新几内亚
        // Sets only a length range of 5 to 7 digits with no prefix rule, so "12345" and "1234567"
        // both pass.
        PHONE_PATTERN_MAP.put("676", Pattern.compile("^\\d{5,7}$")); // 汤加
        PHONE_PATTERN_MAP.put("677", Pattern.compile("^[79]\\d{5}$")); // 所罗门群岛
        PHONE_PATTERN_MAP.put("678", Pattern.compile("^[57]\\d{6}$")); // 瓦努阿图
        PHONE_PATTERN_MAP.put("679", Pattern.compile("^\\d{7}$")); // 斐济
        PHONE_PATTERN_MAP.put("685", Pattern.compile("^\\d{5,7}$")); // 萨摩亚
        PHONE_PATTERN_MAP.put("686", Pattern.compile("^\\d{5}$")); // 基里巴斯
        PHONE_PATTERN_MAP.put("687", Pattern.compile("^\\d{6}$")); // 新喀里多尼亚
        PHONE_PATTERN_MAP.put("689", Pattern.compile("^\\d{8}$")); // 法属波利尼西亚

        // 加勒比及南美其他地区
        PHONE_PATTERN_MAP.put("590", Pattern.compile("^\\d{9}$")); // 瓜德罗普
        PHONE_PATTERN_MAP.put("596", Pattern.compile("^\\d{9}$")); // 马提尼克
        PHONE_PATTERN_MAP.put("597", Pattern.compile("^\\d{6,7}$")); // 苏里南
        PHONE_PATTERN_MAP.put("599", Pattern.compile("^\\d{7,8}$")); // 荷属安地列斯

        // 亚洲
        PHONE_PATTERN_MAP.put("81", Pattern.compile("^0\\d{9,10}$"));     // 日本
        PHONE_PATTERN_MAP.put("82", Pattern.compile("^0\\d{9,10}$"));     // 韩国
        PHONE_PATTERN_MAP.put("850", Pattern.compile("^\\d{9,10}$"));     // 朝鲜
        PHONE_PATTERN_MAP.put("976", Pattern.compile("^[89]\\d{7}$"));    // 蒙古
        PHONE_PATTERN_MAP.put("60", Pattern.compile("^1[0-9]\\d{7,8}$")); // 马来西亚
        PHONE_PATTERN_MAP.put("62", Pattern.compile("^08\\d{8,10}$"));    // 印度尼西亚
        PHONE_PATTERN_MAP.put("63", Pattern.compile("^09\\d{9}$"));       // 菲律宾
        PHONE_PATTERN_MAP.put("64", Pattern.compile("^0[2-7]\\d{7,9}$")); // 新西兰
        PHONE_PATTERN_MAP.put("65", Pattern.compile("^[89]\\d{7}$"));     // 新加坡
        PHONE_PATTERN_MAP.put("66", Pattern.compile("^0[689]\\d{7,8}$")); // 泰国
        // The alternation requires one of five two-digit prefixes, then 7 or 8 digits, for a total
        // of 9 or 10; "0312345678" passes and "0212345678" does not.
        PHONE_PATTERN_MAP.put("84", Pattern.compile("^(03|05|07|08|09)\\d{7,8}$")); // 越南
        PHONE_PATTERN_MAP.put("855", Pattern.compile("^[69]\\d{7,8}$"));  // 柬埔寨
        PHONE_PATTERN_MAP.put("856", Pattern.compile("^[02]\\d{8,9}$"));  // 老挝
        PHONE_PATTERN_MAP.put("91", Pattern.compile("^[6-9]\\d{9}$"));   // 印度
        PHONE_PATTERN_MAP.put("92", Pattern.compile("^3\\d{9}$"));       // 巴基斯坦
        PHONE_PATTERN_MAP.put("93", Pattern.compile("^7\\d{8}$"));       // 阿富汗
        PHONE_PATTERN_MAP.put("94", Pattern.compile("^7\\d{8}$"));       // 斯里兰卡
        PHONE_PATTERN_MAP.put("95", Pattern.compile("^9\\d{8,9}$"));     // 缅甸
        PHONE_PATTERN_MAP.put("880", Pattern.compile("^1[3-9]\\d{8}$")); // 孟加拉国
        PHONE_PATTERN_MAP.put("90", Pattern.compile("^5\\d{9}$"));       // 土耳其
        PHONE_PATTERN_MAP.put("98", Pattern.compile("^9\\d{9}$"));       // 伊朗
        PHONE_PATTERN_MAP.put("960", Pattern.compile("^[79]\\d{6}$"));   // 马尔代夫
        PHONE_PATTERN_MAP.put("961", Pattern.compile("^[37]\\d{7}$"));   // 黎巴嫩
        PHONE_PATTERN_MAP.put("962", Pattern.compile("^7[5-9]\\d{7}$"));   // 约旦
        PHONE_PATTERN_MAP.put("963", Pattern.compile("^9\\d{8}$"));       // 叙利亚
        PHONE_PATTERN_MAP.put("964", Pattern.compile("^7[3-9]\\d{8}$"));   // 伊拉克
        PHONE_PATTERN_MAP.put("965", Pattern.compile("^[569]\\d{7}$"));    // 科威特
        PHONE_PATTERN_MAP.put("966", Pattern.compile("^5\\d{8}$"));        // 沙特阿拉伯
        PHONE_PATTERN_MAP.put("967", Pattern.compile("^7[3-7]\\d{7}$"));   // 也门
        PHONE_PATTERN_MAP.put("968", Pattern.compile("^9\\d{7}$"));        // 阿曼
        PHONE_PATTERN_MAP.put("970", Pattern.compile("^5[0-9]\\d{7}$"));   // 巴勒斯坦
        PHONE_PATTERN_MAP.put("971", Pattern.compile("^5\\d{8}$"));        // 阿联酋
        PHONE_PATTERN_MAP.put("972", Pattern.compile("^5\\d{8}$"));        // 以色列
        PHONE_PATTERN_MAP.put("973", Pattern.compile("^\\d{8}$"));         // 巴林
        PHONE_PATTERN_MAP.put("974", Pattern.compile("^[3-7]\\d{7}$"));     // 卡塔尔
        PHONE_PATTERN_MAP.put("975", Pattern.compile("^1[7-9]\\d{7}$"));    // 不丹
        PHONE_PATTERN_MAP.put("977", Pattern.compile("^9[78]\\d{8}$"));    // 尼泊尔
        PHONE_PATTERN_MAP.put("992", Pattern.compile("^9\\d{8}$"));       // 塔吉克斯坦
        PHONE_PATTERN_MAP.put("993", Pattern.compile("^6\\d{7}$"));         // 土库曼斯坦
        PHONE_PATTERN_MAP.put("994", Pattern.compile("^[4-9]\\d{8}$"));    // 阿塞拜疆
        PHONE_PATTERN_MAP.put("995", Pattern.compile("^5\\d{8}$"));       // 格鲁吉亚
        PHONE_PATTERN_MAP.put("996", Pattern.compile("^[57]\\d{8}$"));    // 吉尔吉斯斯坦
        PHONE_PATTERN_MAP.put("998", Pattern.compile("^9\\d{8}$"));       // 乌兹别克斯坦
        // Lookup is an exact string match, so this one-digit key is found only when the caller
        // passes "7" or "+7"; codes are never matched by prefix.
        PHONE_PATTERN_MAP.put("7", Pattern.compile("^[89]\\d{9}$"));       // 俄罗斯
    }

    /**
     * 验证手机号码是否合法
     *
     * @param areaCode 国际区号（如 "86" 或 "+86"）
     * @param phone    待验证的手机号码（不含区号）
     * @return 手机号格式正确返回 true，否则返回 false
     */
    public static boolean isValidPhoneNumber(String areaCode, CharSequence phone) {
        // A null or empty phone returns false before any lookup, whatever the area code.
        if (phone == null || TextUtils.isEmpty(phone)) {
            return false;
        }

        // A null, blank or unlisted code gives a string with no table entry and takes the fallback
        // below. For example, "+86" becomes "86" and is found, but "0086" stays as it is and is
        // not.
        String code = normalizeAreaCode(areaCode);
        Pattern pattern = PHONE_PATTERN_MAP.get(code);
        // Any unknown code is judged by the 6-to-15-digit rule; for example, "999" with "1234567"
        // passes even though no table entry exists for it.
        if (pattern == null) {
            pattern = FALLBACK_PHONE_PATTERN;
        }
        // matches() requires the whole input to fit, so a trailing space or a plus sign inside
        // phone makes it fail. For example, code "+86" with "13900000000" passes: 1, then 3 from
        // [3-9], then nine digits, eleven in all.
        return pattern.matcher(phone).matches();
    }

    /**
     * Ignores area codes and the table and tests the whole input against the platform's general
     * Patterns.PHONE regex. A null input gives false because the && short-circuits before a
     * matcher is built.
     */
    public static boolean isValidPhoneNumber(CharSequence target) {
        return target != null && Patterns.PHONE.matcher(target).matches();
    }

    /**
     * Trims surrounding whitespace and removes at most one leading plus sign. Inner spaces stay,
     * so "+ 86" becomes " 86", and "++86" becomes "+86"; neither is found.
     */
    private static String normalizeAreaCode(String areaCode) {
        if (areaCode == null) {
            // The empty string is not a table key, so a null area code always ends on the fallback
            // pattern.
            return "";
        }
        String trimmed = areaCode.trim();
        return trimmed.startsWith("+") ? trimmed.substring(1) : trimmed;
    }

    /**
     * 验证邮箱地址是否合法
     *
     * @param target 待验证的 CharSequence
     * @return 邮箱地址格式正确返回 true，否则返回 false
     */
    public static boolean isValidEmail(CharSequence target) {
        // Requires the whole input to match the platform's email regex; a null input
        // short-circuits to false.
        return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * 检查密码是否符合规则。
     *
     * @param password 待验证的字符串
     * @return 如果密码长度在8到16字符之间，返回 true；否则返回 false。
     */
    public static boolean isValidPassword(String password) {
        // Both bounds are inclusive and count UTF-16 chars, not code points: 7 chars fails, 8 and
        // 16 pass, and 17 fails. Any characters are allowed here, including spaces.
        return password != null && password.length() >= 8 && password.length() <= 16;
    }

    /**
     * 检查密码是否由英文字母（大小写）、数字和特殊字符(!@#$%^&*._-)中的两种及两种以上组成，并且密码长度在8到16个字符之间。
     *
     * @param password 待检查的密码字符串
     * @return 如果密码满足条件，返回true；否则返回false
     */
    public static boolean isValidPassword2(String password) {
        // 检查密码长度
        if (password == null || password.length() < 8 || password.length() > 16) {
            // The length is checked before the scan, so the loop never looks at more than 16
            // chars; the bounds are the same inclusive 8-to-16 as isValidPassword.
            return false;
        }

        // 定义特殊字符集合
        String specialChars = "!@#$%^&*._-";
        // 初始化类别计数器
        int typeCount = 0;
        // 标记英文字母（大小写）、数字和特殊字符的存在
        boolean hasLetter = false;
        boolean hasDigit = false;
        boolean hasSpecialChar = false;

        // 遍历密码字符串，检查每个字符的类别
        for (char c : password.toCharArray()) {
            // Only English letters A-Z and a-z and ASCII digits 0-9 count toward their class.
            // Non-Latin letters and non-ASCII digits fall through to the invalid branch.
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                // The flags record only whether a class is present, not how often, so a single
                // digit among letters is enough to count digits as a class.
                hasLetter = true;
            } else if (c >= '0' && c <= '9') {
                hasDigit = true;
            } else if (specialChars.indexOf(c) != -1) {
                // Membership is tested with indexOf against the eleven listed symbols. Any other
                // symbol, a space, or a non-ASCII letter or digit ends the check at once with
                // false, before the classes are counted.
                hasSpecialChar = true;
            } else {
                // 如果存在非法字符，直接返回false
                return false;
            }
        }

        // 更新类别计数器
        if (hasLetter) {
            // After the loop the count is 1 to 3, because a password of length 8 or more with no
            // rejected char has at least one class. For example, "abcdefgh" gives 1 and fails,
            // "abcd1234" gives 2 and passes, and "ab12!@cd" gives 3 and passes.
            typeCount++;
        }
        if (hasDigit) {
            typeCount++;
        }
        if (hasSpecialChar) {
            typeCount++;
        }

        // 检查是否满足至少两种类别
        return typeCount >= 2;
    }

}
