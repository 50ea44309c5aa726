/*
 * Drives the interactive-video choice layer. Each edge passed to showEdge seeds the shared
 * variables map, rebuilds a horizontal path bar of story nodes, refreshes a status line of shown
 * variables and queues background loads of every choice's target edge. applyChoice runs a choice's
 * semicolon-separated assignments through parseValue against the same map, then hands the target
 * to the player callback and calls loadEdge. loadEdge shows a preloaded edge from edgeCache
 * directly or starts a background fetch. Views are created lazily, inside container or the
 * activity's content root, and are removed by the clear and hide methods, which release calls
 * together.
 */
package app.core;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.ExecutorService;

/**
 * 互动视频选项控制器 - 执行选项动作、条件评估、分支跳转、路径预览、变量状态显示
 */
public final class InteractiveChoiceController {

    // ── Dependencies ──
    public final Activity activity;
    /**
     * Runs only EdgeLoadTask instances in the shown code, for both preloads and direct fetches.
     * View work stays on the main thread.
     */
    public final ExecutorService bgExecutor;

    public final PlayerCommand pauseSource;
    public final PlayerCommand resumeSource;
    public final PlayerCommand ratioProvider;   // the current segment's length in ms
    public final PlayerCommand spareProvider;
    public final PlayerCommand colorProvider;    // 主题色
    public final PlayerCommand hintSource;
    public final PlayerCommand endAction;        // 无跳转目标时调用
    /**
     * Receives the target cid and edge id before loadEdge is called, from both applyChoice and
     * seekToNode.
     */
    public final ActivityAction player;          // (cid, edgeId) 跳转
    public final PlayerCommand edgeLoader;
    public final LinearLayout container;
    public final PlayerCommand titleProvider;
    public final PlayerCommand timeProvider;

    /**
     * Bound to the main looper. release drops every callback and message still queued on it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public boolean active;
    /**
     * Set from each edge passed to showEdge, alongside currentEdge.
     */
    public long currentEdgeId;

    // ── 内部状态 ──
    public InteractiveEdgeInfo currentEdge;
    /**
     * Shared by conditions, actions and the status line. Keys are looked up exactly as written, so
     * a "$name" token in an expression matches only a key stored with the same text. Values from
     * earlier edges survive because seeding never overwrites a key.
     */
    public final LinkedHashMap<String, Integer> variables = new LinkedHashMap<>();
    /**
     * A copy of the current edge's story list, replaced on each showEdge. visibleNodes and
     * seekToNode read from it.
     */
    public final ArrayList<InteractiveStoryNode> nodes = new ArrayList<>();
    /**
     * visibleNodes hides any node whose edge id is missing here, unless that node is the current
     * one.
     */
    public final LinkedHashSet<Long> visitedIds = new LinkedHashSet<>();
    public LinearLayout popupView;
    public boolean overlayShown;
    /**
     * Compared with a freshly joined label key so the path bar is rebuilt only when the node
     * labels change or the bar is gone.
     */
    public String lastLabelKey = "";         // 路径条上次构建时的节点 key
    public LinearLayout pathPreview;         // 浮动预览图
    /**
     * The value -1 means no preview is shown. refreshFocus rebuilds the preview only when the
     * focused node's edge id differs from this.
     */
    public long lastNodeId = -1;             // 当前预览对应的节点
    /**
     * Iterated by updateHighlight. clearOverlay resets it to the empty list, so highlighting then
     * touches nothing.
     */
    public Object baseViews = EmptyList.INSTANCE;
    public Object savedState = EmptyList.INSTANCE; // 选项 view 列表
    public boolean transitioning;
    public ValueAnimator popupAnimator;
    public LinearLayout choiceRow;
    public HorizontalScrollView scrollView; // 路径条横向滚动
    /**
     * One circle per node returned by visibleNodes, in the same order. refreshFocus relies on
     * index i here matching index i in that list.
     */
    public final ArrayList<View> choiceViews = new ArrayList<>();
    /**
     * A position in baseViews, not in choiceViews.
     */
    public int selectedIndex;
    /**
     * The value -1 means no focused circle. The focus only shows while focusActive is true.
     */
    public int focusIndex = -1;
    public boolean focusActive;
    public TextView statusText;
    /**
     * Holds preloaded edges by edge id. A ConcurrentHashMap allows access from the executor's
     * threads and the main thread at once. loadEdge removes an entry when it uses it, so each
     * preloaded edge is consumed once.
     */
    public final ConcurrentHashMap<Long, InteractiveEdgeInfo> edgeCache = new ConcurrentHashMap<>();

    /**
     * Only stores the collaborators. No view is built until showEdge, updateStatus or refreshFocus
     * needs one.
     */
    public InteractiveChoiceController(
            Activity activity,
            ExecutorService bgExecutor,
            PlayerCommand pauseSource,
            PlayerCommand resumeSource,
            PlayerCommand ratioProvider,
            PlayerCommand spareProvider,
            PlayerCommand colorProvider,
            PlayerCommand hintSource,
            PlayerCommand endAction,
            ActivityAction player,
            PlayerCommand edgeLoader,
            LinearLayout container,
            PlayerCommand titleProvider,
            PlayerCommand timeProvider) {
        this.activity = activity;
        this.bgExecutor = bgExecutor;
        this.pauseSource = pauseSource;
        this.resumeSource = resumeSource;
        this.ratioProvider = ratioProvider;
        this.spareProvider = spareProvider;
        this.colorProvider = colorProvider;
        this.hintSource = hintSource;
        this.endAction = endAction;
        this.player = player;
        this.edgeLoader = edgeLoader;
        this.container = container;
        this.titleProvider = titleProvider;
        this.timeProvider = timeProvider;
    }

    /**
     * Overlay and transition flags are reset first, so a new edge never inherits a popup state
     * from the previous one.
     */
    public final void showEdge(InteractiveEdgeInfo edge) {
        this.currentEdge = edge;
        this.currentEdgeId = edge.edgeId;
        this.overlayShown = false;
        this.transitioning = false;
        boolean isLeaf = edge.isLeaf;
        long edgeId = edge.edgeId;
        long cid = edge.cid;
        List<InteractiveQuestion> questions = edge.questions;
        Log.w("InteractiveVideo", "Edge loaded: id=" + edgeId + " cid=" + cid + " questions=" + questions.size() + " isLeaf=" + isLeaf);
        for (InteractiveQuestion q : questions) {
            long qId = q.id;
            int qType = q.type;
            long startTime = q.startTimeMs;
            int countdown = q.countdownMs;
            boolean pause = q.pauseVideo;
            int choiceCount = q.choices.size();
            Log.w("InteractiveVideo", "  Q id=" + qId + " type=" + qType + " startTimeMs=" + startTime + " countdownMs=" + countdown + " pause=" + pause + " choices=" + choiceCount);
        }
        // Seeds each hidden variable only if its key is absent. A value changed by an earlier
        // choice therefore carries across edges instead of being reset to the edge's default.
        for (InteractiveHiddenVar hv : (List<InteractiveHiddenVar>) edge.hiddenVars) {
            String idv2 = hv.idV2;
            if (!variables.containsKey(idv2)) {
                variables.put(hv.idV2, hv.value);
            }
        }
        nodes.clear();
        nodes.addAll(edge.storyList);
        // With zero or one story node there is no path to show, so the bar and any preview are
        // removed.
        if (nodes.size() <= 1) {
            hideChoices();
        } else {
            String key = CollectionUtils.joinTransformed(
                    nodes,
                    ",",
                    null,
                    new LabelFormatter(20),
                    30);
            // A rebuild also happens when scrollView is null, for example after hideChoices. In
            // that case an unchanged key still yields a new bar.
            if (!UtilsKt.areEqual(key, lastLabelKey) || scrollView == null) {
                lastLabelKey = key;
                int screenWidth = AppContextHolder.screenWidthPx;
                if (screenWidth <= 0) {
                    throw new IllegalStateException("ScreenAdapter not initialized — call init(context) first");
                }
                // Sizes are designed for a 960-unit-wide screen. On a 1920 px screen the scale is
                // 2.0, so the 26-unit circle becomes 52 px and the 10-unit padding becomes 20 px.
                float scale = screenWidth / 960f;
                int accent = ((Number) colorProvider.invoke()).intValue();
                Activity act = activity;
                // The wrapper, scroll view and row are created once and reused. Later rebuilds
                // only refill choiceRow.
                if (scrollView == null) {
                    FrameLayout chatWrapper = new FrameLayout(act);
                    chatWrapper.setClipChildren(false);
                    chatWrapper.setClipToPadding(false);

                    HorizontalScrollView sv = new HorizontalScrollView(act);
                    sv.setHorizontalScrollBarEnabled(false);
                    sv.setOverScrollMode(2);
                    sv.setClipChildren(false);
                    sv.setClipToPadding(false);

                    LinearLayout row = new LinearLayout(act);
                    row.setOrientation(0);
                    row.setGravity(Gravity.CENTER_VERTICAL);
                    row.setClipChildren(false);
                    row.setClipToPadding(false);
                    int sideP = (int) (10 * scale);
                    int vertP = (int) (8 * scale);
                    row.setPadding(sideP, vertP, sideP, vertP);

                    sv.addView(row, new LinearLayout.LayoutParams(-2, -2));

                    chatWrapper.addView(sv, new FrameLayout.LayoutParams(-2, -2, 1));
                    scrollView = sv;
                    choiceRow = row;

                    container.setClipChildren(false);
                    container.setClipToPadding(false);
                    // Inserted at index 0, so the path bar sits above everything else in
                    // container. updateStatus later finds this wrapper to place the status line
                    // after it.
                    container.addView(chatWrapper, 0, new LinearLayout.LayoutParams(-1, -2));
                }
                LinearLayout row = choiceRow;
                if (row != null) {
                    // Old circles and their references are dropped together, so choiceViews never
                    // holds views that are no longer in the row.
                    row.removeAllViews();
                    choiceViews.clear();
                    int circleDpBase = 26;
                    int circleSize = circleDpBase * 1;
                    int circleSizePx = (int) (circleSize * scale);
                    int dotDp = 20;
                    int dotW = dotDp * 1;
                    int dotWPx = (int) (dotW * scale);
                    int lineW = 2;
                    int lineHeightPx = (int) (lineW * scale);
                    List<InteractiveStoryNode> vn = visibleNodes();
                    int idx = 0;
                    // Iterates visibleNodes rather than nodes, so at most 12 circles appear,
                    // ending at the current node.
                    for (InteractiveStoryNode node : vn) {
                        // Adds a connector line before every circle except the first. With n
                        // circles there are n-1 lines.
                        if (idx > 0) {
                            View line = new View(act);
                            line.setBackgroundColor(accent);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotWPx, lineHeightPx);
                            lp.gravity = 16;
                            row.addView(line, lp);
                        }
                        // Only the last visible node counts as current. Every earlier one is a
                        // past choice with a full-accent check mark and a click handler. With
                        // three visible nodes, indexes 0 and 1 are clickable and index 2 is drawn
                        // with the solid accent fill.
                        boolean isChoice = idx < vn.size() - 1;
                        boolean isCurrent = idx == vn.size() - 1;
                        FrameLayout circle = new FrameLayout(act);
                        GradientDrawable cd = new GradientDrawable();
                        cd.setShape(1);
                        cd.setSize(circleSizePx, circleSizePx);
                        // Past nodes get the accent color with alpha 180, so the current node
                        // stands out at full opacity.
                        cd.setColor(isCurrent ? accent : withAlpha(accent, 180));
                        circle.setBackground(cd);
                        if (isChoice) {
                            circle.setOnClickListener(new ClickHandler(this, node, 11));
                        }
                        if (isCurrent) {
                            TextView icon = new TextView(act);
                            icon.setText("\ud83d\udccd");
                            ViewUtils.setTextSizeSp((float) 12, icon);
                            icon.setGravity(Gravity.CENTER);
                            icon.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                            circle.addView(icon);
                        } else if (isChoice) {
                            TextView check = new TextView(act);
                            check.setText("\u2713");
                            check.setTextColor(-1);
                            ViewUtils.setTextSizeSp((float) 13, check);
                            check.setGravity(Gravity.CENTER);
                            check.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                            circle.addView(check);
                        }
                        LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(circleSizePx, circleSizePx);
                        row.addView(circle, cp);
                        choiceViews.add(circle);
                        idx++;
                    }
                    if (!choiceViews.isEmpty() && scrollView != null) {
                        // Posted rather than run at once, so the scroll happens after the freshly
                        // added circles have been laid out.
                        scrollView.post(new ScrollAfterLayoutTask(this, 1));
                    }
                }
            }
        }
        // Runs even when the bar was hidden, because the status line depends on the edge's hidden
        // variables and not on the node count.
        updateStatus();
        // 预加载各选项的目标 edge
        for (InteractiveQuestion q : (List<InteractiveQuestion>) edge.questions) {
            for (InteractiveChoice c : (List<InteractiveChoice>) q.choices) {
                long targetEdge = c.targetEdgeId;
                // Ids of zero or less and edges already cached are skipped, so one edge is not
                // queued twice while it waits in edgeCache.
                if (targetEdge > 0 && !edgeCache.containsKey(targetEdge)) {
                    EdgeLoadTask task = new EdgeLoadTask(this, targetEdge, 0);
                    bgExecutor.execute(task);
                }
            }
        }
    }

    /** 设置颜色的 alpha */
    public static int withAlpha(int color, int alpha) {
        // Keeps the color's RGB and replaces only its alpha. Alpha is clamped to 0..255, so
        // withAlpha(c, 300) gives full opacity.
        return Color.argb(UtilsKt.coerceInInt(alpha, 0, 255), Color.red(color), Color.green(color), Color.blue(color));
    }

    /** === applyChoice: 应用选中的 choice — 执行 native_action 并跳转 === */
    public final void applyChoice(InteractiveChoice choice) {
        String text = choice.text;
        String action = choice.nativeAction;
        long targetCid = choice.targetCid;
        long targetEdge = choice.targetEdgeId;
        Log.w("InteractiveVideo", "Apply choice: text='" + text + "' action='" + action
                + "' targetEdge=" + targetEdge + " vars=" + variables);
        // 1. 执行 native_action — 变量调整
        if (action.length() > 0) {
            // A whitespace-only action skips the commands, but the variables are still logged and
            // updateStatus still runs below.
            if (!StringUtils2.isBlank(action)) {
                String[] parts = {";"};
                // Splits the action into independent commands. "$a+=1;$b=2" runs two updates, and
                // a failure in one does not stop the other.
                List<String> cmds = (List<String>) StringUtils2.split(action, parts, 6);
                for (String cmd : cmds) {
                    String trimmed = StringUtils2.trim(cmd).toString();
                    String op = null;
                    String varName;
                    String exprStr;
                    int operand;
                    try {
                        // The order matters. "=" also occurs inside "+=" and "-=", so the compound
                        // operators are searched first. In "$hp+=5" this yields variable "$hp"
                        // with operand 5 rather than variable "$hp+".
                        String[] ops = {"+=", "-=", "="};
                        List<String> opsList = (List<String>) ListUtils.listOf(ops);
                        int idx = -1;
                        for (String candidate : opsList) {
                            idx = StringUtils2.indexOfString(trimmed, candidate, 0, false, 6);
                            if (idx >= 0) {
                                op = candidate;
                                break;
                            }
                        }
                        if (op == null) {
                            Log.w("InteractiveVideo", "Unrecognized native_action: " + trimmed);
                            continue;
                        }
                        varName = trimmed.substring(0, idx);
                        varName = StringUtils2.trim(varName).toString();
                        // The expression starts right after the operator's full length, so both
                        // characters of "+=" or "-=" are skipped.
                        int line = idx + op.length();
                        exprStr = trimmed.substring(line);
                        exprStr = StringUtils2.trim(exprStr).toString();
                        // Only an expression that both starts with "random(" and ends with ")" is
                        // treated as a random draw. Anything else goes to parseValue.
                        if (StringUtils3.startsWith(exprStr, "random(", false) && StringUtils3.endsWith(exprStr, ")", false)) {
                            // random(min, max)
                            String inner = StringUtils2.removePrefix(exprStr, "random(");
                            inner = StringUtils2.removeSuffix(inner, ")");
                            String[] split = {","};
                            List<String> numStrs = (List<String>) StringUtils2.split(inner, split, 6);
                            // 各 element 转 Int
                            ArrayList<Integer> nums = new ArrayList<>(
                                    CollectionUtils.collectionSizeOrDefault(numStrs, 10));
                            // A non-integer bound makes parseInt throw. The outer catch then logs
                            // the command and skips it without changing any variable.
                            for (String s : numStrs) {
                                nums.add(Integer.valueOf(
                                        Integer.parseInt(StringUtils2.trim(s).toString())));
                            }
                            // Exactly two bounds are required. "random(1, 6)" draws from the 1..6
                            // range, while one or three bounds leave the operand at 0.
                            if (nums.size() == 2) {
                                IntRange2 range = new IntRange2(((Number) nums.get(0)).intValue(), ((Number) nums.get(1)).intValue());
                                RandomGenerator randomDefault = RandomSource.implementation;
                                try {
                                    operand = ActionDispatcher.randomIn(range);
                                } catch (IllegalArgumentException e) {
                                    // Rethrown as a different exception type, but it still lands
                                    // in the outer catch, so the command is skipped.
                                    throw new NoSuchElementException(e.getMessage());
                                }
                            } else {
                                operand = 0;
                            }
                        } else {
                            // The parsed double is truncated toward zero, so "2.9" becomes 2 and
                            // "-2.9" becomes -2.
                            operand = (int) parseValue(exprStr);
                        }
                    } catch (Exception e) {
                        Log.w("InteractiveVideo", "native_action exec failed, skipping: " + trimmed, e);
                        continue;
                    }
                    try {
                        Integer current = variables.get(varName);
                        // A variable that was never seeded counts as 0. For example, "$new+=3"
                        // stores 3.
                        int currentVal = current != null ? current : 0;
                        if (op.equals("+=")) {
                            // With $hp at 10, "$hp-=3" stores 7 and "$hp+=3" stores 13. A plain
                            // "=" stores the operand unchanged.
                            operand = currentVal + operand;
                        } else if (op.equals("-=")) {
                            operand = currentVal - operand;
                        }
                        variables.put(varName, operand);
                        Log.w("InteractiveVideo", "Var update: " + varName + " " + op + " " + exprStr + " → " + variables.get(varName));
                    } catch (Exception e) {
                        Log.w("InteractiveVideo", "native_action exec failed, skipping: " + trimmed, e);
                    }
                }
            }
            Log.w("InteractiveVideo", "Vars after action: " + variables);
            updateStatus();
        }
        // 2. 跳转：cid 与 edge 均无效时结束
        if (targetCid > 0 || targetEdge > 0) {
            player.invoke(targetCid, targetEdge);
            loadEdge(targetEdge);
        } else {
            endAction.invoke();
        }
    }

    /** === clearOverlay: clear popup + animation === */
    public final void clearOverlay() {
        // The animator is cancelled before the popup view is detached, and this happens even when
        // no popup exists.
        ValueAnimator oi = popupAnimator;
        if (oi != null) oi.cancel();
        popupAnimator = null;
        // Returns before resetting overlayShown, baseViews and savedState when there is no popup
        // view.
        if (popupView == null) return;
        ViewParent parent = popupView.getParent();
        FrameLayout vp = parent instanceof FrameLayout ? (FrameLayout) parent : null;
        if (vp != null) vp.removeView(popupView);
        popupView = null;
        overlayShown = false;
        baseViews = savedState = EmptyList.INSTANCE;
    }

    /** === clearPreview: clear floating preview === */
    public final void clearPreview() {
        // Reset before the null check, so the next refreshFocus rebuilds the preview even if no
        // view was attached.
        lastNodeId = -1;
        if (pathPreview == null) return;
        ViewParent parent = pathPreview.getParent();
        FrameLayout vp = parent instanceof FrameLayout ? (FrameLayout) parent : null;
        if (vp != null) vp.removeView(pathPreview);
        pathPreview = null;
    }

    /** === evaluateCondition: 条件评估 — &&/||/比较运算 === */
    public final boolean evaluateCondition(String cond) {
        try {
            // A blank or empty condition counts as true, so a choice without a condition stays
            // available.
            if (StringUtils2.isBlank(cond)) return true;
            // "&&" is checked first, and the text is split only on it. A condition with both
            // operators therefore has its "||" parts passed whole to compareOne. There is no
            // grouping.
            if (StringUtils2.containsText(cond, "&&", false)) {
                String[] p2 = {"&&"};
                List<String> parts = (List<String>) StringUtils2.split(cond, p2, 6);
                if (parts.isEmpty()) return true;
                for (String p : parts) {
                    String ps = StringUtils2.trim(p).toString();
                    // All parts must hold. "$a>=1 && $b<3" is false as soon as the first part
                    // fails.
                    if (!compareOne(ps)) return false;
                }
                return true;
            }
            if (StringUtils2.containsText(cond, "||", false)) {
                String[] p2 = {"||"};
                List<String> parts = (List<String>) StringUtils2.split(cond, p2, 6);
                if (parts.isEmpty()) return false;
                for (String p : parts) {
                    String ps = StringUtils2.trim(p).toString();
                    // Any part that holds is enough. For example, "$a==1 || $a==2" with $a equal
                    // to 2 is true.
                    if (compareOne(ps)) return true;
                }
                return false;
            }
            return compareOne(cond);
        } catch (Exception e) {
            // Any exception makes the condition true, so a malformed condition keeps its choice
            // available instead of hiding it.
            Log.w("InteractiveVideo", "Condition eval failed, defaulting true: " + cond, e);
            return true;
        }
    }

    /** === compareOne: 单条比较 === */
    public final boolean compareOne(String cond) {
        // Two-character operators come first, so the ">" in ">=" and the "<" in "<=" are not
        // matched on their own. "$x>=3" therefore splits into "$x" and "3" and uses ">=".
        String[] ops = {">=", "<=", "!=", "==", ">", "<"};
        for (String op : (List<String>) ListUtils.listOf(ops)) {
            // Only the first occurrence of the first operator found is used. The text on each side
            // goes through parseValue, so sides like "$a+1" are allowed.
            int idx = StringUtils2.indexOfString(cond, op, 0, false, 6);
            if (idx < 0) continue;
            String left = cond.substring(0, idx);
            double lv = parseValue(StringUtils2.trim(left).toString());
            String right = cond.substring(idx + op.length());
            double rv = parseValue(StringUtils2.trim(right).toString());
            // Double.compare gives the sign used by every branch below. With $x at 5, "$x>=3"
            // gives a positive cmp and the result is true.
            int cmp = Double.compare(lv, rv);
            switch (op.hashCode()) {
                case 60:  if (op.equals("<"))  return cmp < 0; break;
                case 62:  if (op.equals(">"))  return cmp > 0; break;
                case 1084: if (op.equals("!=")) return cmp != 0; break;
                case 1921: if (op.equals("<=")) return cmp <= 0; break;
                case 1952: if (op.equals("==")) return cmp == 0; break;
                case 1983: if (op.equals(">=")) return cmp >= 0; break;
            }
            // Unreachable for the six listed operators, but it keeps the method returning true if
            // a case does not match.
            return true;
        }
        // Text with no comparison operator, such as "$flag", counts as true.
        return true;
    }

    /** === updateHighlight: 高亮选中的选项 === */
    public final void updateHighlight() {
        int accent = ((Number) colorProvider.invoke()).intValue();
        // Each method that sizes views reads the screen width itself and throws until it has been
        // set to a positive value.
        int screenWidth = AppContextHolder.screenWidthPx;
        if (screenWidth <= 0) throw new IllegalStateException("ScreenAdapter not initialized — call init(context) first");
        float scale = screenWidth / 960f;
        int i = 0;
        // Positions here follow the order of baseViews (the views of savedState's choices), and
        // selectedIndex refers to that order.
        for (Object o : (Iterable<?>) baseViews) {
            View v = (View) o;
            Drawable bg = v.getBackground();
            GradientDrawable drawable = bg instanceof GradientDrawable ? (GradientDrawable) bg : null;
            if (drawable != null) {
                // The selected view gets the accent fill at alpha 200 and a 2-unit accent stroke.
                // The others get a fixed translucent fill and a thinner, faded stroke.
                if (i == selectedIndex) {
                    drawable.setColor(withAlpha(accent, 200));
                    drawable.setStroke((int) (2 * scale), accent);
                } else {
                    drawable.setColor(0x66000000);
                    drawable.setStroke((int) (1 * scale), withAlpha(accent, 150));
                }
            }
            // The index advances even for views without a GradientDrawable, so selectedIndex stays
            // aligned with baseViews positions.
            i++;
        }
    }

    /** === parseValue: 表达式求值 — 支持 $var, +, -, 常量 === */
    public final double parseValue(String expr) {
        // 从第 2 个字符开始查找，开头的符号不视为运算符
        int plusIdx = StringUtils2.indexOfChar(expr, '+', 1, 4);
        // Splitting at the first '+' evaluates "$a+2-1" as parseValue("$a") plus
        // parseValue("2-1"). With $a at 4 that gives 4 + 1 = 5.
        if (plusIdx > 0) return parseValue(expr.substring(0, plusIdx)) + parseValue(expr.substring(plusIdx + 1));
        // 取最后一个减号，使 a-b-c 按从左到右计算；紧跟在减号后的减号视为负号
        int minusIdx = expr.lastIndexOf('-');
        while (minusIdx > 0 && expr.charAt(minusIdx - 1) == '-') minusIdx--;
        // For "10-3-2" the split is at the last minus, giving parseValue("10-3") - 2 = 5. For
        // "5--3" the index steps back one, giving 5 - parseValue("-3") = 8.
        if (minusIdx > 0) return parseValue(expr.substring(0, minusIdx)) - parseValue(expr.substring(minusIdx + 1));
        if (StringUtils3.startsWith(expr, "$", false)) {
            // The whole expression, dollar sign included, is the map key. An unknown variable
            // yields 0.
            Integer v = variables.get(expr);
            return v != null ? v : 0;
        }
        Double d = NumberParsing.toDoubleOrNull(expr);
        // Text that is not a number, including an empty string, yields 0 instead of throwing.
        return d != null ? d : 0;
    }

    /** === scrollToChoice: scroll selected option to visible area === */
    public final void scrollToChoice(int index) {
        // An index outside choiceViews gives null, so an out-of-range request does nothing.
        View v = (View) CollectionUtils.getOrNull(index, choiceViews);
        if (v == null) return;
        HorizontalScrollView sv = scrollView;
        if (sv == null) return;
        // Posted so the scroll uses the view's laid-out position.
        sv.post(new ScrollToViewTask(v, sv));
    }

    /** === updateStatus: display variable status info === */
    public final void updateStatus() {
        InteractiveEdgeInfo edge = currentEdge;
        if (edge == null) return;
        List<InteractiveHiddenVar> hiddenVars = edge.hiddenVars;
        // filter with showVariable == true
        List<InteractiveHiddenVar> lines = new ArrayList<>();
        for (InteractiveHiddenVar v : hiddenVars) {
            // Only variables flagged for display are listed. If none are flagged, the status line
            // is removed.
            if (v.isShow) lines.add(v);
        }
        if (lines.isEmpty()) {
            hideStatus();
            return;
        }
        int screenWidth = AppContextHolder.screenWidthPx;
        if (screenWidth <= 0) throw new IllegalStateException("ScreenAdapter not initialized — call init(context) first");
        float scale = screenWidth / 960f;

        String text = CollectionUtils.joinTransformed(
                lines,
                "  ",
                null,
                new ActionDispatcher4(11, this),
                30);
        // The TextView is created once and then only has its text replaced on later calls.
        if (statusText == null) {
            Activity act = activity;
            TextView tv = new TextView(act);
            tv.setTextColor(0xBBFFFFFF);
            // Text size follows the app font scale. A scale of 1.2 gives 16.8 sp.
            ViewUtils.setTextSizeSp((float) (AppPrefs.INSTANCE.appFontScale() * 14.0), tv);
            tv.setGravity(Gravity.CENTER);
            int hP = (int) (10 * scale), vP = (int) (2 * scale);
            tv.setPadding(hP, vP, hP, vP);
            // 插入到路径条之后，没有路径条时放在最前
            View sc = scrollView;
            int idx = 0;
            if (sc != null) {
                ViewParent scParent = sc.getParent();
                // The path bar's position is looked up through the scroll view's parent, which is
                // the wrapper added to container. The status line goes right after it, or at index
                // 0 when the wrapper is not in container.
                int scIdx = container.indexOfChild(scParent instanceof View ? (View) scParent : null);
                idx = (scIdx >= 0) ? scIdx + 1 : 0;
            }
            container.addView(tv, idx, new LinearLayout.LayoutParams(-1, -2));
            statusText = tv;
        }
        TextView view = statusText;
        if (view != null) view.setText(text);
    }

    /** === hideStatus: remove status text === */
    public final void hideStatus() {
        TextView st = statusText;
        if (st == null) return;
        ViewParent parent = st.getParent();
        LinearLayout ll = parent instanceof LinearLayout ? (LinearLayout) parent : null;
        // Detaches the view only when its parent is a LinearLayout. The reference is cleared
        // either way, so the next updateStatus builds a fresh view.
        if (ll != null) ll.removeView(st);
        statusText = null;
    }

    public final void hideChoices() {
        // The preview is cleared first because it is anchored to a circle in the bar being
        // removed.
        clearPreview();
        View sv = scrollView;
        if (sv == null) return;
        ViewParent svP = sv.getParent();
        View wrap = svP instanceof FrameLayout ? (View) svP : null;
        // The wrapper is the child of container, so removing it takes the scroll view and row
        // along. Removing the scroll view alone would leave an empty wrapper behind.
        if (wrap != null) {
            ViewParent wp = wrap.getParent();
            LinearLayout pl = wp instanceof LinearLayout ? (LinearLayout) wp : null;
            if (pl != null) pl.removeView(wrap);
        } else {
            ViewParent svParent = sv.getParent();
            LinearLayout parent = svParent instanceof LinearLayout ? (LinearLayout) svParent : null;
            if (parent != null) parent.removeView(sv);
        }
        // With scrollView null, the next showEdge that has more than one node rebuilds the bar
        // even if the label key is unchanged.
        scrollView = null;
        choiceRow = null;
        choiceViews.clear();
    }

    /**
     * Overlay, preview and focus are all cleared before jumping, so nothing from the old edge
     * stays on screen.
     */
    public final void seekToNode(long nodeId) {
        clearOverlay();
        clearPreview();
        clearFocus();
        List<InteractiveStoryNode> n = nodes;
        InteractiveStoryNode node = null;
        int ni = 0, nj = n.size();
        while (ni < nj) {
            InteractiveStoryNode candidate = n.get(ni);
            ni++;
            if (candidate.edgeId == nodeId) {
                node = candidate;
                break;
            }
        }
        // A node id not found in nodes still triggers the jump, with cid 0.
        Long cid = node != null ? Long.valueOf(node.cid) : Long.valueOf(0L);
        player.invoke(cid, Long.valueOf(nodeId));
        loadEdge(nodeId);
    }

    public final void loadEdge(long edgeId) {
        // 优先使用预加载的 edge
        InteractiveEdgeInfo cached = edgeCache.remove(Long.valueOf(edgeId));
        if (cached != null) {
            showEdge(cached);
            return;
        }
        // On a cache miss the edge is fetched in the background with flag 1, which differs from
        // the flag 0 used by showEdge's preloads.
        EdgeLoadTask fetchTask = new EdgeLoadTask(this, edgeId, 1);
        bgExecutor.execute(fetchTask);
    }

    /** === clearFocus: clear focus state === */
    public final void clearFocus() {
        // focusActive is cleared before refreshFocus, so that call resets every circle to scale 1
        // with no stroke. focusIndex is reset only afterwards.
        focusActive = false;
        clearPreview();
        refreshFocus();
        focusIndex = -1;
    }

    /** === refreshFocus: focus state visual update === */
    public final void refreshFocus() {
        ((Number) colorProvider.invoke()).intValue();
        int screenWidth = AppContextHolder.screenWidthPx;
        if (screenWidth <= 0) throw new IllegalStateException("ScreenAdapter not initialized — call init(context) first");
        float scale = screenWidth / 960f;
        // Indexes in choiceViews and in this list refer to the same nodes, because showEdge built
        // the circles from visibleNodes.
        List<InteractiveStoryNode> vn = visibleNodes();
        int i = 0;
        for (Object cv : choiceViews) {
            View v = (View) cv;
            vn.size();
            boolean active = focusActive && i == focusIndex;
            // Only the focused circle grows, to 1.3 times its size, and gets a white stroke. Every
            // other circle returns to normal with its stroke width set to 0.
            float targetScale = active ? 1.3f : 1.0f;
            v.setScaleX(targetScale);
            v.setScaleY(targetScale);
            GradientDrawable stroke = null;
            View cv2 = v instanceof FrameLayout ? v : null;
            if (cv2 != null) {
                Drawable d = cv2.getBackground();
                stroke = d instanceof GradientDrawable ? (GradientDrawable) d : null;
            }
            if (stroke != null) {
                if (active) {
                    stroke.setStroke((int) (2 * scale), -1);
                } else {
                    stroke.setStroke(0, 0);
                }
            }
            i++;
        }
        // path preview for focused node
        if (focusActive) {
            if (focusIndex >= 0 && focusIndex < vn.size()) {
                InteractiveStoryNode node = vn.get(focusIndex);
                // Moving focus within the same node keeps the existing preview. A different node
                // replaces it.
                if (lastNodeId != node.edgeId) {
                    View fv = choiceViews.get(focusIndex);
                    clearPreview();
                    lastNodeId = node.edgeId;
                    String thumb = node.cover;
                    // A node without a cover shows no preview, but lastNodeId is still set, so the
                    // check is not repeated for that node.
                    if (thumb.length() != 0) {
                        int thumbWidth = AppContextHolder.screenWidthPx;
                        if (thumbWidth <= 0) throw new IllegalStateException("ScreenAdapter not initialized — call init(context) first");
                        float thumbScale = thumbWidth / 960f;
                        // The thumbnail keeps a 16:9 shape. At scale 2.0 it is 320 by 180 px.
                        int tw = (int) (160 * thumbScale), th = (int) (90 * thumbScale);
                        float thumbRadius = 6 * thumbScale;
                        Activity act = activity;
                        LinearLayout preview = UiHelper.createLinearLayout(act, 1, 1);
                        GradientDrawable pbg = new GradientDrawable();
                        pbg.setColor(-587202560);
                        pbg.setCornerRadius(thumbRadius);
                        preview.setBackground(pbg);
                        preview.setPadding((int) thumbRadius, (int) thumbRadius, (int) thumbRadius, (int) thumbRadius);
                        ImageView iv = new ImageView(act);
                        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        GradientDrawable iv2 = new GradientDrawable();
                        float ivRadius = (float) (4 * 1) * thumbScale;
                        iv2.setCornerRadius(ivRadius);
                        iv.setBackground(iv2);
                        Assertions.clipToRoundRect(iv, ivRadius);
                        preview.addView(iv, new LinearLayout.LayoutParams(tw, th));
                        TextView label = new TextView(act);
                        String lbl = node.title;
                        // Falls back to "Node " plus the node's cursor value when the title is
                        // empty.
                        label.setText(lbl.length() == 0 ? StringUtil.concatInt("Node ", node.cursor) : lbl);
                        label.setTextColor(-1);
                        ViewUtils.setTextSizeSp((float) 11, label);
                        label.setGravity(Gravity.CENTER);
                        label.setMaxLines(1);
                        label.setEllipsize(TextUtils.TruncateAt.END);
                        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(tw, -2);
                        ll.topMargin = (int) (3 * thumbScale);
                        preview.addView(label, ll);
                        FrameLayout root = (FrameLayout) act.findViewById(android.R.id.content);
                        FrameLayout.LayoutParams rp = new FrameLayout.LayoutParams(-2, -2);
                        // Added invisible to the activity's content root. The focused circle, the
                        // root and the preview then go to a task posted to run after layout.
                        preview.setVisibility(View.INVISIBLE);
                        root.addView(preview, rp);
                        pathPreview = preview;
                        preview.post(new AnchorPositionUpdater(fv, root, preview, thumbScale));
                        // A protocol-relative URL such as "//host/pic.jpg" gets "https:" in front.
                        // Other values pass to Glide unchanged.
                        String url = StringUtils3.startsWith(thumb, "//", false) ? "https:".concat(thumb) : thumb;
                        ((ImageRequest2) com.bumptech.glide.Glide.with(act.getApplicationContext())
                                .load(url)
                                .centerCrop()).into(iv);
                    }
                }
            } else {
                // A focus index outside the visible nodes removes any preview instead of showing a
                // stale one.
                clearPreview();
            }
        } else {
            clearPreview();
        }
    }

    public final void release() {
        // Besides clearing the flag, this tears down every view the controller added and forgets
        // preloaded edges.
        active = false;
        clearOverlay();
        hideChoices();
        hideStatus();
        // A null token removes every pending callback and message on the main handler.
        mainHandler.removeCallbacksAndMessages(null);
        ValueAnimator oi = popupAnimator;
        if (oi != null) oi.cancel();
        edgeCache.clear();
    }

    /** === visibleNodes: 路径条显示的节点 (截至第一个当前节点，仅已访问或当前节点，最多保留最后 12 个) === */
    public final List<InteractiveStoryNode> visibleNodes() {
        java.util.ArrayList<InteractiveStoryNode> n = nodes;
        // 截取到第一个当前节点 (含)
        int last = -1;
        for (int i = 0, sz = n.size(); i < sz; i++) {
            // Only nodes up to and including the first one flagged current are kept. Without such
            // a node, the whole list is used.
            if (n.get(i).isCurrentNode) { last = i; break; }
        }
        List<InteractiveStoryNode> seg = (last >= 0) ? n.subList(0, last + 1) : n;
        // 仅保留已访问或当前节点
        java.util.ArrayList<InteractiveStoryNode> visible = new java.util.ArrayList<>();
        for (Object o : (Iterable<?>) seg) {
            InteractiveStoryNode t = (InteractiveStoryNode) o;
            // A node stays if its edge id has been visited or if it is the current node itself.
            if (visitedIds.contains(Long.valueOf(t.edgeId)) || t.isCurrentNode) {
                visible.add(t);
            }
        }
        // 保留最后 12 个
        if (visible.size() <= 12) return visible;
        // Keeps the most recent 12. With 16 visible nodes, positions 4 to 15 remain, so the
        // current node is always last when it is present.
        return visible.subList(visible.size() - 12, visible.size());
    }

}
