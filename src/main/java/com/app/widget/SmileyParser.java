package com.app.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The smileys of chat messages: a message carries each as a code such as "[微笑]", and parse()
 * shows the code as its emoji, keeping the text's other styling.
 */
public class SmileyParser {

    /** Code to emoji, in the order the smiley panel shows them. */
    static final Map<String, String> SMILEYS = new LinkedHashMap<>();

    static {
        String[] pairs = {
                "[微笑]", "\uD83D\uDE42", "[大笑]", "\uD83D\uDE04", "[偷笑]", "\uD83E\uDD2D", "[害羞]", "\uD83D\uDE0A",
                "[色]", "\uD83D\uDE0D", "[亲亲]", "\uD83D\uDE18", "[调皮]", "\uD83D\uDE1C", "[得意]", "\uD83D\uDE0E",
                "[流泪]", "\uD83D\uDE22", "[大哭]", "\uD83D\uDE2D", "[发怒]", "\uD83D\uDE20", "[惊讶]", "\uD83D\uDE32",
                "[尴尬]", "\uD83D\uDE05", "[睡]", "\uD83D\uDE34", "[再见]", "\uD83D\uDC4B", "[强]", "\uD83D\uDC4D",
                "[握手]", "\uD83E\uDD1D", "[玫瑰]", "\uD83C\uDF39", "[爱心]", "\u2764\uFE0F", "[心碎]", "\uD83D\uDC94",
        };
        for (int i = 0; i < pairs.length; i += 2) {
            SMILEYS.put(pairs[i], pairs[i + 1]);
        }
    }

    private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]{1,4}\\]");

    private static SmileyParser instance;

    public static synchronized SmileyParser getInstance(Context context) {
        if (instance == null) {
            instance = new SmileyParser();
        }
        return instance;
    }

    /** text with every known smiley code shown as its emoji. */
    public CharSequence parse(CharSequence text) {
        if (text == null) {
            return null;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = CODE.matcher(text);
        int shift = 0;
        while (matcher.find()) {
            String emoji = SMILEYS.get(matcher.group());
            if (emoji != null) {
                builder.replace(matcher.start() - shift, matcher.end() - shift, emoji);
                shift += matcher.group().length() - emoji.length();
            }
        }
        return builder;
    }
}
