// Stand-in for ExpandableTextView (com.ctetin.expandabletextviewlibrary.ExpandableTextView):
// a TextView whose http(s) links, @mentions and (when asked for) [text](rule) self-rules are
// tappable and reported to an OnLinkClickListener. Text longer than 4 lines is collapsed with
// a 展开 toggle; expanded, it shows a 收起 toggle when setNeedAlwaysShowRight(true).
package com.ctetin.expandabletextviewlibrary;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ctetin.expandabletextviewlibrary.app.LinkType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpandableTextView extends TextView {

    public interface OnLinkClickListener {
        /** selfContent is the rule of a SELF link, null for the other types. */
        void onLinkClickListener(LinkType type, String content, String selfContent);
    }

    private static final int COLLAPSED_LINES = 4;
    private static final int LINK_COLOR = Color.parseColor("#FF4A90E2");
    private static final Pattern SELF_PATTERN = Pattern.compile("\\[([^\\[\\]]+)\\]\\(([^()]+)\\)");
    private static final Pattern LINK_PATTERN =
            Pattern.compile("https?://[A-Za-z0-9\\-._~:/?#@!$&'*+,;=%]+");
    private static final Pattern MENTION_PATTERN = Pattern.compile("@[\\w\\u4e00-\\u9fa5\\-]+");

    private OnLinkClickListener linkClickListener;
    private boolean needSelf;
    private boolean needAlwaysShowRight;
    private String content;
    private SpannableStringBuilder fullText;
    private boolean expanded;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(Color.TRANSPARENT);
    }

    /** Shows this text, collapsed if long, with its links made tappable. */
    public void setContent(String content) {
        this.content = content;
        expanded = false;
        fullText = buildSpans(content == null ? "" : content);
        render();
    }

    public void setLinkClickListener(OnLinkClickListener listener) {
        linkClickListener = listener;
    }

    /** True: [text](rule) shows as a tappable "text" reported as LinkType.SELF with its rule. */
    public void setNeedSelf(boolean needSelf) {
        this.needSelf = needSelf;
        if (content != null) {
            setContent(content);
        }
    }

    /** True: expanded text keeps a 收起 toggle at its end. */
    public void setNeedAlwaysShowRight(boolean needAlwaysShowRight) {
        this.needAlwaysShowRight = needAlwaysShowRight;
        render();
    }

    private SpannableStringBuilder buildSpans(String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (needSelf) {
            Matcher self = SELF_PATTERN.matcher(text);
            int last = 0;
            while (self.find()) {
                builder.append(text, last, self.start());
                int start = builder.length();
                builder.append(self.group(1));
                builder.setSpan(new LinkSpan(LinkType.SELF, self.group(1), self.group(2)),
                        start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                last = self.end();
            }
            builder.append(text, last, text.length());
        } else {
            builder.append(text);
        }
        String plain = builder.toString();
        addLinkSpans(builder, LINK_PATTERN.matcher(plain), LinkType.LINK_TYPE);
        addLinkSpans(builder, MENTION_PATTERN.matcher(plain), LinkType.MENTION_TYPE);
        return builder;
    }

    /** Adds a span for each match that does not overlap a link already there. */
    private void addLinkSpans(SpannableStringBuilder builder, Matcher matcher, LinkType type) {
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            boolean overlaps = false;
            for (LinkSpan span : builder.getSpans(0, builder.length(), LinkSpan.class)) {
                if (builder.getSpanStart(span) < end && builder.getSpanEnd(span) > start) {
                    overlaps = true;
                }
            }
            if (!overlaps) {
                builder.setSpan(new LinkSpan(type, matcher.group(), null), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /** Sets the text as collapsed or expanded; until the view has a width, the whole text. */
    private void render() {
        if (fullText == null) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0 || lineCount(fullText, width) <= COLLAPSED_LINES) {
            setText(fullText);
            return;
        }
        SpannableStringBuilder shown;
        if (expanded) {
            shown = new SpannableStringBuilder(fullText);
            if (needAlwaysShowRight) {
                appendToggle(shown, " 收起");
            }
        } else {
            StaticLayout layout = makeLayout(fullText, width);
            int end = layout.getLineEnd(COLLAPSED_LINES - 1);
            do {
                shown = new SpannableStringBuilder(fullText.subSequence(0, end));
                while (shown.length() > 0 && shown.charAt(shown.length() - 1) == '\n') {
                    shown.delete(shown.length() - 1, shown.length());
                }
                shown.append("…");
                appendToggle(shown, " 展开");
                end--;
            } while (end > 0 && lineCount(shown, width) > COLLAPSED_LINES);
        }
        setText(shown);
    }

    private void appendToggle(SpannableStringBuilder builder, String label) {
        int start = builder.length();
        builder.append(label);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                expanded = !expanded;
                render();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(LINK_COLOR);
                ds.setUnderlineText(false);
            }
        }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private int lineCount(CharSequence text, int width) {
        return makeLayout(text, width).getLineCount();
    }

    @SuppressWarnings("deprecation")
    private StaticLayout makeLayout(CharSequence text, int width) {
        return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            post(new Runnable() {
                @Override
                public void run() {
                    render();
                }
            });
        }
    }

    private class LinkSpan extends ClickableSpan {
        private final LinkType type;
        private final String content;
        private final String selfContent;

        LinkSpan(LinkType type, String content, String selfContent) {
            this.type = type;
            this.content = content;
            this.selfContent = selfContent;
        }

        @Override
        public void onClick(@NonNull View widget) {
            if (linkClickListener != null) {
                linkClickListener.onLinkClickListener(type, content, selfContent);
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(LINK_COLOR);
            ds.setUnderlineText(false);
        }
    }
}
