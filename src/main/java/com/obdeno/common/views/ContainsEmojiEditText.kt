package com.obdeno.common.views

import android.content.Context
import android.text.InputFilter
import android.text.Spanned
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * EditText that drops emoji (and other characters outside the Basic Multilingual Plane or in the
 * symbol/pictograph ranges) as they are typed or pasted. setEtCoustomLength limits the length.
 */
class ContainsEmojiEditText : AppCompatEditText {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private val emojiFilter = InputFilter { source: CharSequence, start: Int, end: Int, _: Spanned, _: Int, _: Int ->
        val kept = StringBuilder()
        var changed = false
        var i = start
        while (i < end) {
            val cp = Character.codePointAt(source, i)
            val n = Character.charCount(cp)
            if (isEmoji(cp)) changed = true else kept.appendCodePoint(cp)
            i += n
        }
        if (changed) kept else null
    }

    init {
        // Filters from XML (android:maxLength) are kept.
        filters = filters + emojiFilter
    }

    /** Caps the text at [length] characters, replacing any earlier length limit. */
    fun setEtCoustomLength(length: Int) {
        filters = filters.filter { it !is InputFilter.LengthFilter }.toTypedArray() + InputFilter.LengthFilter(length)
    }

    private fun isEmoji(cp: Int): Boolean =
            cp > 0xFFFF ||                       // supplementary planes: most emoji
            cp in 0x2600..0x27BF ||              // misc symbols, dingbats
            cp in 0x2B00..0x2BFF ||              // arrows, stars
            cp in 0xFE00..0xFE0F ||              // variation selectors
            cp == 0x200D || cp == 0x20E3         // joiner, keycap
}
