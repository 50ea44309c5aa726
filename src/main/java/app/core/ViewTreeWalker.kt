/*
 * Builds a lazy pre-order sequence over a view hierarchy, so a caller can stop early without
 * visiting the rest.
 */
package app.core

import android.view.View
import android.view.ViewGroup

/**
 * 深度优先遍历 View 树：先 yield 当前 View，再递归子节点。
 *
 * 用法：
 * ```
 * view.viewTreeWalker().forEach { visitor.visit(it) }
 * ```
 */
fun View.viewTreeWalker(): Sequence<View> = sequence {
    yield(this@viewTreeWalker)
    when (this@viewTreeWalker) {
        is ViewGroup -> {
            val g = this@viewTreeWalker
            for (i in 0 until g.childCount) {
                // Each level nests one more sequence, so hierarchy depth sets how many generators
                // are chained.
                yieldAll(g.getChildAt(i).viewTreeWalker())
            }
        }
        else -> {}
    }
}
