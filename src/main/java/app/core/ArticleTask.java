/*
 * Updates a DynamicDetailActivity from one value, and the mode picks which of two jobs to do. Mode
 * 0 stores the value as the activity's description and shows it as plain text, with runs of blank
 * lines collapsed. Any other mode treats the value as article HTML. It hides the progress bar,
 * normalizes the markup with a fixed sequence of literal and regex rewrites, splits the result
 * into text and image blocks, and rebuilds loadingContainer from those blocks. When the HTML is
 * empty or yields no blocks, the description stored by mode 0 or a failure string is shown
 * instead, so mode 0 must have run first for that fallback to have text.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvetix.bt.DynamicDetailActivity;
import com.elvetix.bt.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ArticleTask implements Runnable {
    /**
     * 0 selects the description path; every other value selects the article path under default.
     */
    public final int mode;
    public final DynamicDetailActivity activity;
    /**
     * Its value is cast to String on both paths, so it must hold a non-null String.
     */
    public final ValueHolder item;

    public ArticleTask(DynamicDetailActivity dynamicDetailActivity, ValueHolder valueHolder, int i) {
        this.mode = i;
        this.activity = dynamicDetailActivity;
        this.item = valueHolder;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String strHtmlToPlainText;
        switch (this.mode) {
            case 0:
                DynamicDetailActivity dynamicDetailActivity = this.activity;
                int i = DynamicDetailActivity.STATE_DEFAULT;
                // A finishing activity gets no update on the description path.
                if (dynamicDetailActivity.isFinishing()) {
                    return;
                }
                // Stored before the view check, so the article path can fall back to it even when
                // descriptionView is missing.
                dynamicDetailActivity.description = (String) this.item.value;
                TextView textView = dynamicDetailActivity.descriptionView;
                if (textView != null) {
                    textView.setVisibility(View.VISIBLE);
                    View rootView = dynamicDetailActivity.rootLayout;
                    // The spacer is looked up by tag under rootLayout and shown together with the
                    // text; with no root or no tagged view this step is skipped.
                    View viewFindViewWithTag = rootView != null ? rootView.findViewWithTag("desc_spacer") : null;
                    if (viewFindViewWithTag != null) {
                        viewFindViewWithTag.setVisibility(View.VISIBLE);
                    }
                    // Runs of two or more newlines become one: a, three newlines, b turns into a,
                    // one newline, b, so paragraphs are not separated by blank lines.
                    Pattern patternCompile = Pattern.compile("\\n{2,}");
                    UtilsKt.checkNotNullExpressionValue("compile(...)", patternCompile);
                    UtilsKt.checkNotNullParameter("input", (CharSequence) this.item.value);
                    strHtmlToPlainText = patternCompile.matcher((CharSequence) this.item.value).replaceAll("\n");
                    UtilsKt.checkNotNullExpressionValue("replaceAll(...)", strHtmlToPlainText);
                    // Leading and trailing whitespace is trimmed after the collapse.
                    textView.setText(StringUtils2.trim(strHtmlToPlainText).toString());
                    return;
                }
                return;
            default:
                DynamicDetailActivity dynamicDetailActivity2 = this.activity;
                // With no container the article HTML is not rendered at all, but the progress bar
                // below is still hidden.
                ViewGroup viewGroup = dynamicDetailActivity2.loadingContainer;
                View view = dynamicDetailActivity2.progressBar;
                // Hidden before any branch, so the spinner comes down whether rendering succeeds
                // or falls back.
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
                // Empty HTML skips parsing and goes to the description or failure-string branches
                // at the end.
                if (((CharSequence) this.item.value).length() > 0) {
                    String str = (String) this.item.value;
                    if (viewGroup != null) {
                        String strReplaceLiteral = StringUtils3.replaceLiteral(str, "src=\"//", "src=\"https://");
                        String strReplaceLiteral2 = StringUtils3.replaceLiteral(strReplaceLiteral, "src='//", "src='https://");
                        String strReplaceLiteral3 = StringUtils3.replaceLiteral(strReplaceLiteral2, "src=\"http://", "src=\"https://");
                        String strReplaceLiteral4 = StringUtils3.replaceLiteral(strReplaceLiteral3, "src='http://", "src='https://");
                        // Figure wrappers are dropped; the closing tag becomes a break so that
                        // what follows a figure starts on a new line.
                        String strReplaceLiteral5 = StringUtils3.replaceLiteral(strReplaceLiteral4, "<figure>", "");
                        String strReplaceLiteral6 = StringUtils3.replaceLiteral(strReplaceLiteral5, "</figure>", "<br/>");
                        // Removes paragraphs holding only whitespace, &nbsp;, line breaks or span
                        // tags. This must run before paragraph joins turn into breaks, or each
                        // empty paragraph would add a stray break.
                        Pattern patternCompile2 = Pattern.compile("(?i)<p[^>]*>(\\s|&nbsp;|<br\\s*/?>|</?span[^>]*>)*</p>");
                        UtilsKt.checkNotNullExpressionValue("compile(...)", patternCompile2);
                        String strReplaceAll = patternCompile2.matcher(strReplaceLiteral6).replaceAll("");
                        UtilsKt.checkNotNullExpressionValue("replaceAll(...)", strReplaceAll);
                        // Adjacent paragraphs merge into one break, e.g. </p> then whitespace then
                        // <p class=x> becomes <br/>. The first opening <p> and the last </p> stay
                        // for htmlToPlainText to handle.
                        Pattern patternCompile3 = Pattern.compile("(?i)</p>\\s*<p[^>]*>");
                        UtilsKt.checkNotNullExpressionValue("compile(...)", patternCompile3);
                        String strReplaceAll2 = patternCompile3.matcher(strReplaceAll).replaceAll("<br/>");
                        UtilsKt.checkNotNullExpressionValue("replaceAll(...)", strReplaceAll2);
                        // Layout container tags are removed while their content is kept.
                        Pattern patternCompile4 = Pattern.compile("(?i)</?(div|section|article|figcaption|header|footer)[^>]*>");
                        UtilsKt.checkNotNullExpressionValue("compile(...)", patternCompile4);
                        String strReplaceAll3 = patternCompile4.matcher(strReplaceAll2).replaceAll("");
                        UtilsKt.checkNotNullExpressionValue("replaceAll(...)", strReplaceAll3);
                        // Whitespace just before an image tag is removed, so the text segment that
                        // ends at that image carries no trailing whitespace.
                        Pattern patternCompile5 = Pattern.compile("(?i)\\s*<img");
                        UtilsKt.checkNotNullExpressionValue("compile(...)", patternCompile5);
                        String strReplaceAll4 = patternCompile5.matcher(strReplaceAll3).replaceAll("<img");
                        UtilsKt.checkNotNullExpressionValue("replaceAll(...)", strReplaceAll4);
                        // Closing img tags are dropped because the split below only needs the
                        // opening tag.
                        Pattern patternCompile6 = Pattern.compile("(?i)</img>");
                        UtilsKt.checkNotNullExpressionValue("compile(...)", patternCompile6);
                        String strReplaceAll5 = patternCompile6.matcher(strReplaceAll4).replaceAll("");
                        UtilsKt.checkNotNullExpressionValue("replaceAll(...)", strReplaceAll5);
                        // Three or more breaks, with optional whitespace between them, shrink to
                        // two, e.g. <br><br/><br /> becomes <br/><br/>.
                        Pattern patternCompile7 = Pattern.compile("(?i)(<br\\s*/?>\\s*){3,}");
                        UtilsKt.checkNotNullExpressionValue("compile(...)", patternCompile7);
                        String strReplaceAll6 = patternCompile7.matcher(strReplaceAll5).replaceAll("<br/><br/>");
                        UtilsKt.checkNotNullExpressionValue("replaceAll(...)", strReplaceAll6);
                        List blocks;
                        // Blank markup gives an empty block list, which takes the fallback at the
                        // render step.
                        if (StringUtils2.isBlank(strReplaceAll6)) {
                            blocks = EmptyList.INSTANCE;
                        } else {
                            // Split the article into text and image blocks in document order
                            ArrayList arrayList = new ArrayList();
                            blocks = arrayList;
                            // Group 1 is the quoted src value; (?is) makes the match
                            // case-insensitive and lets it span lines. Image tags without a quoted
                            // src do not match and stay inside the text segments.
                            Matcher matcher = Pattern.compile("(?is)<img[^>]*src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>").matcher(strReplaceAll6);
                            int position = 0;
                            while (matcher.find()) {
                                // Start of the current image tag; the text between the previous
                                // position and here becomes a text block.
                                int start = UtilsKt.until(matcher.start(), matcher.end()).first;
                                // No gap means two images sit back to back, so no empty text block
                                // is made.
                                if (start > position) {
                                    String before = strReplaceAll6.substring(position, start);
                                    UtilsKt.checkNotNullExpressionValue("substring(...)", before);
                                    String text = DynamicDetailActivity.htmlToPlainText(before);
                                    // Segments that convert to blank text are dropped, such as
                                    // ones holding only whitespace or leftover tags.
                                    if (!StringUtils2.isBlank(text)) {
                                        arrayList.add(new ArticleBlock(2, text, null));
                                    }
                                }
                                // The src value is trimmed, and a null group is treated as empty.
                                String imageSource = matcher.group(1);
                                String url;
                                if (imageSource != null) {
                                    url = StringUtils2.trim(imageSource).toString();
                                } else {
                                    url = null;
                                }
                                if (url == null) {
                                    url = "";
                                }
                                // An empty URL adds no block, yet position still moves past the
                                // tag below, so that tag also vanishes from the text.
                                if (url.length() > 0) {
                                    arrayList.add(new ArticleBlock(1, null, url));
                                }
                                // Resumes after the matched tag so the tag is never converted into
                                // text.
                                position = UtilsKt.until(matcher.start(), matcher.end()).last + 1;
                            }
                            // Text after the last image becomes the final block; with no images at
                            // all, position is still 0 and the whole markup becomes one text
                            // block.
                            if (position < strReplaceAll6.length()) {
                                String tail = strReplaceAll6.substring(position);
                                UtilsKt.checkNotNullExpressionValue("substring(...)", tail);
                                String tailText = DynamicDetailActivity.htmlToPlainText(tail);
                                if (!StringUtils2.isBlank(tailText)) {
                                    arrayList.add(new ArticleBlock(2, tailText, null));
                                }
                            }
                        }
                        // Existing children are removed first, so each run replaces the article
                        // instead of appending to it.
                        viewGroup.removeAllViews();
                        if (blocks.isEmpty()) {
                            // With no blocks, descriptionView itself is moved into the container,
                            // which requires it to have no parent at this point.
                            TextView textView2 = dynamicDetailActivity2.descriptionView;
                            if (textView2 != null) {
                                // Text is chosen in order: plain text of the normalized markup,
                                // then the stored description, then the failure string.
                                String strHtmlToPlainText2 = DynamicDetailActivity.htmlToPlainText(strReplaceAll6);
                                if (strHtmlToPlainText2.length() == 0) {
                                    strHtmlToPlainText2 = dynamicDetailActivity2.description;
                                    if (strHtmlToPlainText2.length() == 0) {
                                        strHtmlToPlainText2 = dynamicDetailActivity2.getString(R.string.dynamic_detail_article_failed);
                                        UtilsKt.checkNotNullExpressionValue("getString(...)", strHtmlToPlainText2);
                                    }
                                }
                                textView2.setText(strHtmlToPlainText2);
                                viewGroup.addView(textView2);
                            }
                        } else {
                            Iterator it = blocks.iterator();
                            while (it.hasNext()) {
                                ArticleBlock articleBlock = (ArticleBlock) it.next();
                                String str2 = articleBlock.text;
                                String str3 = articleBlock.imageUrl;
                                // Each block has either text or an image URL; text blocks become
                                // TextViews in a theme-dependent color.
                                if (str2 != null && !StringUtils2.isBlank(str2)) {
                                    TextView textView3 = new TextView(dynamicDetailActivity2);
                                    textView3.setText(str2);
                                    textView3.setTextColor(AppPrefs.isLightTheme() ? -1728053248 : -905969665);
                                    // Size is 20sp scaled by the app font scale, e.g. a scale of
                                    // 1.2 gives 24sp; the line-spacing multiplier also comes from
                                    // AppPrefs.
                                    ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 20.0f), textView3);
                                    textView3.setLineSpacing(0.0f, (float) AppPrefs.descLineSpacing());
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                                    // Bottom margin is 8 times getScale(), e.g. a scale of 2 gives
                                    // 16 px between blocks.
                                    layoutParams.bottomMargin = (int) (dynamicDetailActivity2.getScale() * 8);
                                    textView3.setLayoutParams(layoutParams);
                                    viewGroup.addView(textView3);
                                } else if (str3 != null && !StringUtils2.isBlank(str3)) {
                                    // Image width is 52% of the screen width but at least 160
                                    // times getScale(). With scale 2, a 1080 px screen gives 561,
                                    // which is above 320 and kept; a 480 px screen gives 249,
                                    // which is raised to 320.
                                    int i2 = (int) (dynamicDetailActivity2.getResources().getDisplayMetrics().widthPixels * 0.52f);
                                    int scale = (int) (dynamicDetailActivity2.getScale() * 160);
                                    if (i2 < scale) {
                                        i2 = scale;
                                    }
                                    FrameLayout frameLayout = new FrameLayout(dynamicDetailActivity2);
                                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
                                    layoutParams2.topMargin = (int) (dynamicDetailActivity2.getScale() * 4);
                                    layoutParams2.bottomMargin = (int) (dynamicDetailActivity2.getScale() * 6);
                                    frameLayout.setLayoutParams(layoutParams2);
                                    ImageView imageView = new ImageView(dynamicDetailActivity2);
                                    // With a fixed width, adjustViewBounds and FIT_CENTER let the
                                    // height follow the image's aspect ratio.
                                    imageView.setAdjustViewBounds(true);
                                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    // The theme-dependent background is visible behind the image
                                    // area, e.g. while the bitmap is still loading.
                                    imageView.setBackgroundColor(AppPrefs.isLightTheme() ? -2104859 : -13816531);
                                    imageView.setLayoutParams(new FrameLayout.LayoutParams(i2, -2, 1));
                                    frameLayout.addView(imageView);
                                    viewGroup.addView(frameLayout);
                                    if (!StringUtils2.isBlank(str3)) {
                                        // URLs without @ get a sized WebP suffix, e.g. a width of
                                        // 561 appends @561w.webp; URLs that already contain @ are
                                        // requested unchanged.
                                        if (!StringUtils2.contains(str3, "@", false)) {
                                            str3 = str3 + "@" + i2 + "w.webp";
                                        }
                                        ((ImageRequest2) com.bumptech.glide.Glide.with(dynamicDetailActivity2.getApplicationContext()).load(str3).overrideSize(i2, Integer.MIN_VALUE)).into(imageView);
                                    }
                                }
                            }
                        }
                    }
                } else if (dynamicDetailActivity2.description.length() > 0) {
                    // Empty HTML with a stored description shows that description in
                    // descriptionView and leaves the container untouched.
                    TextView textView4 = dynamicDetailActivity2.descriptionView;
                    if (textView4 != null) {
                        textView4.setText(dynamicDetailActivity2.description);
                    }
                } else {
                    // With neither HTML nor a description, the failure string is shown.
                    TextView textView5 = dynamicDetailActivity2.descriptionView;
                    if (textView5 != null) {
                        textView5.setText(dynamicDetailActivity2.getString(R.string.dynamic_detail_article_failed));
                    }
                }
                return;
        }
    }
}
