/*
 * Matches seven or more digits, each optionally preceded by one non-word character.
 */
package by.dramebex

import java.util.regex.Pattern

object PhoneNumberPattern : (() -> Pattern) {
    override fun invoke(): Pattern = Pattern.compile("(\\W?\\d){7,}")
}
