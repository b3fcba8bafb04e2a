/*
 * Builds a case-insensitive regex that matches any whole word listed in the black_list.txt asset,
 * even with separators between its letters.
 */
package by.dramebex

import bz.cyleria.libs.AppAccessor
import java.util.regex.Pattern

object BlackListPattern : (() -> Pattern) {
    override fun invoke(): Pattern {
        return AppAccessor.getApplication().assets
            .open("black_list.txt")
            .bufferedReader()
            .readLines()
            .joinToString("|", prefix = "\\b(", postfix = ")\\b", transform = NameNormalizer)
            .let { Pattern.compile(it, Pattern.CASE_INSENSITIVE) }
    }

    object NameNormalizer : ((String) -> String) {
        /**
         * For example "abc" becomes a\W?_?b\W?_?c, so "a-b_c" still matches.
         */
        override fun invoke(it: String): String = it.chunked(1).joinToString("\\W?_?")
    }
}
